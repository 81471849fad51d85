// Stand-in for the Google Mobile Ads view (an ad service): an empty container that never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    /** Sets the ad listener (the SDK's obfuscated name); no ad is ever loaded, so it is never called. */
    public void a(a_2 listener) {
    }
}
