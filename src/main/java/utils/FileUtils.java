/*
 * Reads and writes UTF-8 text files under the app's data folder, lists, copies and deletes
 * folders, and makes time-based file names. The settings path is derived afresh from the context
 * on every call, and readSettings and saveSettings go through the same readFile and writeText used
 * for label files. writeText creates missing parent folders and replaces existing content, while
 * copy is the shared byte loop for reading and copying.
 */
package utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * File functions for the app's data folder, and the one reader and writer of the label settings file.
 */
public class FileUtils {

    /** The app's local folder under the data root, where the editor also keeps its templates. */
    private static final String LOCAL_FOLDER = "/labelmaker/local";

    /**
     * The label settings file, built from the context at call time so that it also works before
     * AppConfig.init (for example while the application attaches its base context).
     */
    public static String settingsPath(Context context) {
        // The data root is the parent of the app's external files folder, so the file lands at
        // that parent plus "/labelmaker/local/labelSettings".
        return context.getExternalFilesDir(null).getParent() + LOCAL_FOLDER + "/labelSettings";
    }

    /** The saved label settings JSON, or null when nothing was saved yet. */
    public static String readSettings(Context context) {
        return readFile(context, settingsPath(context));
    }

    public static void saveSettings(Context context, String json) throws IOException {
        writeText(new File(settingsPath(context)), json);
    }

    /** The file's text, or null when it cannot be read. */
    public static String readFile(Context context, String path) {
        // A missing or unreadable file gives null instead of throwing; the whole file is read into
        // memory before decoding.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes a label file; relPath may hold a category folder ("A/f"). */
    public static void saveLabelFile(Context context, String dir, String relPath, String content) throws IOException {
        // Missing folders in relPath are created, so "A/f" under dir writes dir/A/f.
        writeText(new File(dir, relPath), content);
    }

    /** The full paths of the entries in dir, by name; empty when the folder does not exist. */
    public static ArrayList listFilePaths(Context context, String dir) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            // Files sort by their path names, lexicographically.
            Arrays.sort(files);
            for (File file : files) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** A new file name from the current time, e.g. "20240131235959123". */
    public static String generateFileName() {
        // Names are unique only to the millisecond; two calls within the same millisecond give the
        // same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static void deleteDirectory(File dir) {
        // Deletes depth-first because File.delete fails on a folder that still has entries; a
        // plain file lists as null and is simply deleted. Failed deletes are not reported.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirectory(file);
            }
        }
        dir.delete();
    }

    /** Copies src (a file or a folder tree) to dst; a missing src copies nothing. */
    public static void copyDir(File src, File dst) {
        try {
            // Each recursive call catches its own IOException, so a file that fails to copy is
            // logged and its siblings are still copied.
            if (src.isDirectory()) {
                dst.mkdirs();
                File[] files = src.listFiles();
                if (files != null) {
                    for (File file : files) {
                        copyDir(file, new File(dst, file.getName()));
                    }
                }
            } else if (src.isFile()) {
                // Creates the destination's parent folders and overwrites any existing file there.
                dst.getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                    copy(in, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeText(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads in 8 KB chunks until end of stream, writing only the bytes read each time.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
