/*
 * Static helpers for a network check and for whole-file reads; readAll is package-private so that
 * DownloadFileFromURL can share it.
 */
package com.seldavex.plugpdf.sample.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * True when the active network is connected.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network the manager gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns the file's text as UTF-8, or null when it cannot be read.
     */
    public static String readFileFromES(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return new String(readAll(in), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing file, a read error and a failed close all give null, so callers must check
            // for it.
            return null;
        }
    }

    /**
     * Reads to the end of the stream in 8 KB chunks and leaves closing to the caller. An empty
     * stream gives an empty array.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // read may fill less than the buffer, so only count bytes are copied; -1 marks the end.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
