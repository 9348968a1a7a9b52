/*
 * Maps a file or content Uri to a file-system path. File Uris give their path directly, document
 * Uris are resolved by provider authority into a path or a media query, and anything else is asked
 * for its _data column. query is the shared lookup and gives null when no row comes back.
 */
package util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked file's Uri into a file-system path.
 */
public class FilePathUtil {

    /** The path behind a file, document or media Uri, or null when the provider gives none. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form "type:rest", for example "image:42".
            String[] parts = DocumentsContract.getDocumentId(uri).split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // The volume name in parts[0] is not consulted, so "primary:Pictures/a.png"
                // becomes the external storage root plus "/Pictures/a.png".
                return Environment.getExternalStorageDirectory() + "/" + parts[1];
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A raw download id already holds the full path after the colon.
                if (parts[0].equals("raw")) {
                    return parts[1];
                }
                // Otherwise the last part is parsed as a numeric download id; a non-numeric id
                // throws NumberFormatException.
                return query(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(parts[parts.length - 1])), null, null);
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // Any type other than video or audio is looked up in the images table.
                Uri media = parts[0].equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : parts[0].equals("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return query(context, media, "_id=?", new String[]{parts[1]});
            }
        }
        return query(context, uri, null, null);
    }

    private static String query(Context context, Uri uri, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null)) {
            // Only the first row is read; the try block closes the cursor, and a missing _data
            // column throws.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        }
        return null;
    }
}
