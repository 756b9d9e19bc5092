/*
 * Fetches one URL on the AsyncTask background thread and stores the body under the given name in
 * MyConstant.PATH_PDF_WRITER. It returns true on success, or false after logging. A non-200
 * status, a stream error and a failed rename all land in the one catch, which removes the partial
 * file.
 */
package com.seldavex.plugpdf.sample.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] into MyConstant.PATH_PDF_WRITER under the name params[1], making the folder.
 * The data goes to a ".part" file first, so a failed download leaves the old file as it was.
 */
public class DownloadFileFromURL extends AsyncTask<String, Void, Boolean> {

    /**
     * Takes a context but keeps nothing from it.
     */
    public DownloadFileFromURL(Context context) {
    }

    @Override
    protected Boolean doInBackground(String... params) {
        File folder = new File(MyConstant.PATH_PDF_WRITER);
        // The result is ignored; when the folder cannot be made, opening the output stream fails
        // and is handled as an IOException.
        folder.mkdirs();
        File target = new File(folder, params[1]);
        File part = new File(folder, params[1] + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            try {
                // Any other status, such as 404, fails before any byte is written, so no ".part"
                // file is created.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + connection.getResponseCode());
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    // The whole body is buffered in memory and then written in one call.
                    out.write(Utils.readAll(in));
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            // Reached only after the body has been fully written and closed, so the old file is
            // removed only for a complete download.
            target.delete();
            if (!part.renameTo(target))
                throw new IOException("cannot rename " + part);
            return true;
        } catch (IOException e) {
            Log.e("PDFWriterApp", "download failed", e);
            part.delete();
            return false;
        }
    }
}
