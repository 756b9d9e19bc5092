// Stand-in for Google's mobile ads SDK, an ad service that is not rebuilt: what each ad of this stand-in
// does with a load. It fails as ERROR_CODE_NO_FILL, posted to the main thread as a real answer would
// come, and reaches the listener set by then.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class AdSlot {
    AdListener listener;

    void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
