/*
 * Stand-in for Google Mobile Ads' NativeExpressAdView: like the AdView stand-in, an empty view
 * that never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
