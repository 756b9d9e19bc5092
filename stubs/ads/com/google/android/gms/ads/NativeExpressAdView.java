// Stand-in for Google's mobile ads SDK, an ad service that is not rebuilt: a native ad slot that never
// fills and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {
    private final AdSlot mSlot = new AdSlot();

    /**
     * Ignores the adSize XML attribute that the SDK requires.
     */
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        mSlot.listener = listener;
    }

    public void loadAd(AdRequest request) {
        mSlot.load();
    }
}
