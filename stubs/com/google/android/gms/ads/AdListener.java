// Stand-in for the Google Mobile Ads SDK's AdListener, which can't be had here: it only lets the
// app's listeners compile and run; the stand-in ads never call it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
