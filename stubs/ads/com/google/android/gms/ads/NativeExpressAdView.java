// Stand-in for Google's mobile ads SDK, an ad service that is not rebuilt: a native ad slot that never
// fills and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {
    private AdListener mListener;

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /** The listener is read when the answer comes, as a real slot would. */
    public void loadAd(AdRequest request) {
        request.failLater(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (mListener != null)
                    mListener.onAdFailedToLoad(errorCode);
            }
        });
    }
}
