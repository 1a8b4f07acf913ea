/*
 * Stand-in for the analytics SDK's entry point, which can't be had here: it hands out trackers
 * that write their hits to the log instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /** @param configRes the tracker's configuration (res/xml) */
    public Tracker newTracker(int configRes) {
        return new Tracker();
    }
}
