/*
 * Static helpers for byte arrays, Gson parsing, stream reading and undoing JSON escapes. None of
 * them keeps any state.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

/**
 * Byte and text functions for the printer commands and the label JSON.
 */
public class JsonHelper {

    /**
     * Charset.forName throws for an unknown or illegal charset name.
     */
    public static byte[] getBytes(String text, String charset) {
        return text.getBytes(Charset.forName(charset));
    }

    /**
     * The result length is the sum of the two lengths, with second starting right after first. For
     * example, 3 bytes and 2 bytes give 5, with second at index 3.
     */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    /** The text after the last separator, e.g. ("a/b/c.json", "/") gives "c.json". */
    public static String getFileName(String path, String separator) {
        // When a one-character separator is absent, lastIndexOf gives -1, so -1 + 1 = 0 and the
        // whole path is returned.
        return path.substring(path.lastIndexOf(separator) + separator.length());
    }

    /** text without the leading prefix; text itself when it does not start with it. */
    public static String stripPrefix(String text, String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }

    /** A JSON array, e.g. of cloud keys, as a List. */
    public static List parseList(String json) {
        // With the raw List type, Gson keeps strings as String and turns numbers into Double.
        return new Gson().fromJson(json, List.class);
    }

    public static <T> T parse(String json, Type type) {
        return new Gson().fromJson(json, type);
    }

    /** A label in the older format: a JSON list of maps of strings. */
    public static List<HashMap<String, String>> parseTemplate(String json) {
        // The anonymous TypeToken subclass captures the full generic type, so Gson builds HashMaps
        // of strings.
        return parse(json, new TypeToken<List<HashMap<String, String>>>() {}.getType());
    }

    /**
     * Reads until end of stream but never closes in; the caller closes it.
     */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding happens only after all bytes are read, so a UTF-8 character split across two
        // buffer reads is not broken.
        return out.toString("UTF-8");
    }

    public static InputStream toInputStream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Undoes JSON string escapes (\n, \t, \", \\, \/, \ uXXXX) in text. */
    public static String decode(String text) {
        // Each escape turns two or more characters into at most two, so the output is never longer
        // than the input and this capacity is enough.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A trailing lone backslash has nothing to escape and is copied as is.
            if (c != '\\' || i + 1 >= text.length()) {
                out.append(c);
                continue;
            }
            // ++i consumes the escape character, so the loop resumes after it.
            char e = text.charAt(++i);
            switch (e) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u':
                    if (i + 4 < text.length()) {
                        try {
                            out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                            i += 4;
                            break;
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    // When the text is too short or the digits are not hex, the backslash and 'u'
                    // are kept and the following characters are copied as ordinary text.
                    out.append('\\').append(e);
                    break;
                // Covers \", \\ and \/, which map to themselves; any other escaped character
                // simply loses its backslash.
                default: out.append(e);
            }
        }
        return out.toString();
    }
}
