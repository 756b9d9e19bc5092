// Stand-in for the outside PDF SDK (com.seldavex.plugpdf.core), which no registry serves: its licence
// entry point. There is no licence server here, so every key is refused, and the calls that need a
// licence refuse to run.
package com.seldavex.plugpdf.core;

import android.content.Context;

public class PlugPDF {

    public static void init(Context context, String key) throws PlugPDFException {
        throw new PlugPDFException("licence key refused: " + key);
    }

    public static void deployAssetFontResource(Context context) {
        throw new IllegalStateException("not licensed");
    }

    public static void enableUncaughtExceptionHandler() {
        throw new IllegalStateException("not licensed");
    }

    public static void setUpdateCheckEnabled(boolean enabled) {
        throw new IllegalStateException("not licensed");
    }
}
