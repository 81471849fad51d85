// Stand-in for the Google Mobile Ads view (an ad service): an empty container that never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    /** No ad is ever loaded, so the listener is never called. */
    public void setAdListener(AdListener listener) {
    }
}
