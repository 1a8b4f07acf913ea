/*
 * Stand-in for the analytics SDK's tracker, which can't be had here: a hit is written to the log
 * under the tag "Analytics", with the current screen name, and sent nowhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "screen=" + screenName + " " + hit);
    }
}
