/*
 * Stand-in for the analytics SDK's entry point, which can't be had here: it hands out trackers
 * that write their hits to the log instead of sending them.
 */
package unnamed;

import android.content.Context;

public class Analytics {

    private Analytics() {
    }

    public static Analytics getInstance(Context context) {
        return new Analytics();
    }

    /** @param configRes the tracker's configuration (res/xml) */
    public AnalyticsTracker newTracker(int configRes) {
        return new AnalyticsTracker();
    }
}
