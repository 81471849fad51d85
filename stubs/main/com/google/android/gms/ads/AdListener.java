// Stand-in for the Google Mobile Ads listener base class: empty callbacks.
package com.google.android.gms.ads;

public class AdListener {
    public AdListener() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
