/*
 * Stand-in for the analytics SDK's entry point, which can't be had here: it hands out trackers
 * that write their hits to the log instead of sending them.
 */
package unnamed;

import android.content.Context;

public class Analytics {

    private static Analytics instance;

    private Analytics() {
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /** @param configRes the tracker's configuration (res/xml) */
    public AnalyticsTracker newTracker(int configRes) {
        return new AnalyticsTracker();
    }
}
