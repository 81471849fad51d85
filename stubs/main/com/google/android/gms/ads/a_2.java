// Stand-in for the Google Mobile Ads listener base class (obfuscated name a_2): empty callbacks.
package com.google.android.gms.ads;

public class a_2 {
    public a_2() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
