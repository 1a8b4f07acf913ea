/*
 * Robolectric tests that launch MainActivity against server addresses nothing listens on. They
 * check two outcomes: whether the popup menu shows an ad, depending on the stored ads_display
 * flag, and which analytics hits are logged under the Analytics tag. Before each test, the stored
 * status value is set and the download service is created.
 */
package com.zenrolin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenrolin.main.downloadmanager.DownLoadServiceKK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {

    @Before
    public void pastTheIntro() {
        RuntimeEnvironment.getApplication().getSharedPreferences("account_id_pref", Context.MODE_PRIVATE)
                .edit().putString("status", "ZoomAnimationActivity").commit();
        Launcher.createService(DownLoadServiceKK.class);
    }

    /** Connected, with the dashboard and white list servers at a closed port of this machine. */
    private static MainActivity launchOnline() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The URLs are set on the controller's activity before setup, so the activity's creation
        // already uses them.
        controller.get().dashboardUrl = "http://127.0.0.1:9/dashboard.php";
        controller.get().whiteListUrl = "http://127.0.0.1:9/white_list_data.php";
        return controller.setup().get();
    }

    private ViewGroup menuAd(String adsDisplay) {
        RuntimeEnvironment.getApplication().getSharedPreferences("account_id_pref", Context.MODE_PRIVATE)
                .edit().putString("ads_display", adsDisplay).commit();
        MainActivity activity = launchOnline();
        activity.findViewById(R.id.menu).performClick();
        // The menu opens as a popup window; Robolectric's application shadow returns the most
        // recent one.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return (ViewGroup) menu.findViewById(R.id.adView);
    }

    @Test
    public void anAdLoadsOnlyWhenTheDashboardSaidSo() {
        // Each call stores the flag and launches a new activity, so the second check sees a menu
        // built with ads_display set to 0.
        ViewGroup ad = menuAd("1");
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(1, ad.getChildCount());

        ad = menuAd("0");
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0, ad.getChildCount());
    }

    @Test
    public void theStartEventAndTheScreenViewReachTheTracker() {
        launchOnline();
        String hits = "";
        // The joined hits double as the assertion message, so a failure prints every Analytics log
        // line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            hits += item.msg + "\n";
        }
        assertTrue(hits, hits.contains("action=Share"));
        assertTrue(hits, hits.contains("screen=Image~Main Screen {type=screenview}"));
    }
}
