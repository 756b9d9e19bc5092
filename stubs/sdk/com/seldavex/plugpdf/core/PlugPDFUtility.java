// Stand-in for the outside PDF SDK (com.seldavex.plugpdf.core), which no registry serves: its helpers.
package com.seldavex.plugpdf.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class PlugPDFUtility {

    /** Locking keeps the orientation the activity has now; unlocking lets the device choose again. */
    public static void setRotationLock(Activity activity, boolean lock) {
        activity.setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
