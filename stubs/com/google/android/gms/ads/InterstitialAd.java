// Stand-in for the Google Mobile Ads SDK's InterstitialAd. It serves no ad: isLoaded() is always
// false, loading does nothing and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Unlike the SDK after a successful load, this is never true here, so guarded show() calls
        // never run.
        return false;
    }

    public void show() {
    }
}
