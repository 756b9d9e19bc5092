// Stand-in for Google's mobile ads SDK, an ad service that is not rebuilt: a full-screen ad that never
// fills, so show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener mListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        request.failLater(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (mListener != null)
                    mListener.onAdFailedToLoad(errorCode);
            }
        });
    }

    public void show() {
    }
}
