/*
 * Maps a picked image's Uri to a file path according to its scheme and provider. Some cases are
 * resolved directly and others are looked up in the data column.
 */
package com.alrolio.tftc.zxing.decoding;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file behind a picked picture's Uri: a file Uri, a document of the external storage or
 * media providers, or a content Uri with a data column. Null when there is none.
 */
public final class UriPathResolver {

    private UriPathResolver() {
    }

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris are content Uris too, so the provider cases have to be tested before the
        // generic content branch.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids are read as prefix:rest. For primary:DCIM/a.jpg, split[1] is
            // DCIM/a.jpg, which gives the storage root plus /DCIM/a.jpg. The prefix itself is
            // ignored.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // For a media document, the part after the colon is the image's row id, matched
                // against _id in the external images table.
                return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row's data column is read. An empty result gives null, and the cursor
            // is closed either way.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
