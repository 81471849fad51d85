// Stand-in for the Google Mobile Ads view (an ad service): a plain, empty view that never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /** Sets the ad listener (the SDK's obfuscated name); no ad is ever loaded, so it is never called. */
    public void a(a_2 listener) {
    }
}
