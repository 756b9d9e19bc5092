/*
 * Holds app-wide constants: the output folder under external storage and a remote JSON data
 * location.
 */
package com.seldavex.plugpdf.sample.utils;

import android.os.Environment;

public class MyConstant {
    public static final String PATH_PDF_WRITER = Environment.getExternalStorageDirectory().getPath() + "/PDF Writer/";
    public static final String DROP_BOX_JSON_DATA = "https://storage.example/s/sample/pdf_writer.json?dl=1";
}
