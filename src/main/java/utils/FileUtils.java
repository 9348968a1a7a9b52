package utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers for the app's data folder.
 */
public class FileUtils {

    /** The file's text, or null when it cannot be read. */
    public static String readText(Context context, String path) {
        return readText(path);
    }

    public static String readText(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
