// Stand-in for the Flurry analytics SDK (a closed service): the calls the app makes, sending nothing anywhere.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    /**
     * Records nothing in this stub, unlike Flurry's SDK, which logs the event for its reports.
     */
    public static void logEvent(String eventId, boolean timed) {
    }

    public static void setReportLocation(boolean reportLocation) {
    }
}
