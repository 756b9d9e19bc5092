// Stand-in for Google's mobile ads SDK, an ad service that is not rebuilt: what an ad reports.
package com.google.android.gms.ads;

/**
 * Unlike the SDK's listener, this one has no onAdOpened or onAdClosed callbacks.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
