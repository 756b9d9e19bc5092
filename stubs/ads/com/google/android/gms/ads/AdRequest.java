// Stand-in for Google's mobile ads SDK, an ad service that is not rebuilt: an ad request. Every load of
// this stand-in fails as ERROR_CODE_NO_FILL, posted to the main thread as a real answer would come.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    void failLater(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
