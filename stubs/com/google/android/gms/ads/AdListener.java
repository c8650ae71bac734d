/*
 * Stand-in for Google Mobile Ads' AdListener. The stand-in loads no ad, so nothing calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
