// Stand-in for the Android host's media store under Robolectric, which has none: a provider for the
// authority "media" that lists the files under external storage whose MIME type, found from the
// extension, matches "mime_type=?", with _id and _data as columns 0 and 1.
package com.seldavex.plugpdf.sample.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public class MediaStoreProvider extends ContentProvider {

    /** Registers the provider, and the MIME type of PDF files that a device knows. */
    public static void register() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the real media store, this ignores the uri, projection, selection text and sort
        // order, and reads only selectionArgs[0].
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
        addFiles(Environment.getExternalStorageDirectory(), selectionArgs[0], cursor);
        return cursor;
    }

    private void addFiles(File folder, String mimeType, MatrixCursor cursor) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(file, mimeType, cursor);
            } else {
                String name = file.getName();
                String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
                // A match gets its row position, counted from 1, as its _id, not the lasting id
                // the real store keeps.
                if (mimeType.equals(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)))
                    cursor.addRow(new Object[]{cursor.getCount() + 1, file.getAbsolutePath()});
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("media store stand-in: insert");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("media store stand-in: delete");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("media store stand-in: update");
    }
}
