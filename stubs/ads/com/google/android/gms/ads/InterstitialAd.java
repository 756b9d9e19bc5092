// Stand-in for Google's mobile ads SDK, an ad service that is not rebuilt: a full-screen ad that never
// fills, so show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final AdSlot mSlot = new AdSlot();

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here, though the SDK's loadAd throws without it.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mSlot.listener = listener;
    }

    public void loadAd(AdRequest request) {
        mSlot.load();
    }

    public void show() {
    }
}
