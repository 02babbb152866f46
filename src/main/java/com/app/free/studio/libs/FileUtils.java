package com.app.free.studio.libs;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the Uri an image picker returns into a file path.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * A file Uri gives its path; a content Uri gives the media DATA column of its row. Null when
     * the Uri names no file.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // The path is returned as it stands; whether the file exists is not checked.
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // query can give null, for example when no provider answers; the result is then null.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // Only the first row is read. A missing DATA column or an empty result gives null.
            if (index >= 0 && cursor.moveToFirst()) {
                return cursor.getString(index);
            }
            return null;
        } finally {
            // The cursor is closed on every path, including the return inside the try.
            cursor.close();
        }
    }
}
