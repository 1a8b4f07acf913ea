/*
 * Drives the settings, clear-data and incognito screens as a user would, then checks their effect
 * on the browser window, cookies, preferences and the history database. The settings and incognito
 * tests reach their screen through openFromTopMenu, which launches MainActivity, taps an item in
 * the options popup and returns the Intent the browser started. The test then builds that screen
 * from the Intent. The browser controller is kept in a field so the settings test can stop it
 * while settings is shown and restart it afterwards.
 */
package com.zenrolin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.HistoryDatabase;

/** The settings, clear-data and incognito screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openFromTopMenu and null until that runs, so any test that reads it must call it
     * first.
     */
    private ActivityController<MainActivity> browser;

    /** Launches the browser and opens a screen from its top menu. */
    private Intent openFromTopMenu(int item) {
        Launcher.offlineWithDownloadService("ZoomAnimationActivity");
        browser = Robolectric.buildActivity(MainActivity.class).setup();
        browser.get().findViewById(R.id.options).performClick();
        // The popup is not among the activity's views, so its item is found through the
        // application shadow's latest popup window.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // Takes the started Intent off the shadow's queue, so a later call sees only newer starts.
        return shadowOf(browser.get()).getNextStartedActivity();
    }

    @Test
    public void settingsChangedSearchEngineHomeAndSwitchesAreAppliedByTheBrowser() {
        Intent intent = openFromTopMenu(R.id.tv_settings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Stopping the browser before settings opens means the later restart and resume run the
        // browser's return path, where the new choices must show.
        browser.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity screen = settings.get();
        ((Spinner) screen.findViewById(R.id.spSearch)).setSelection(3);
        ((EditText) screen.findViewById(R.id.etHome)).setText("http://127.0.0.1:9/home.html");
        ((CheckBox) screen.findViewById(R.id.cbHideStatus)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.cbCookies)).setChecked(false);
        // The browser reads the choices only after settings has been paused, stopped and
        // destroyed, so they must be stored by then.
        settings.pause().stop().destroy();
        browser.restart().resume();

        MainActivity main = browser.get();
        // The window must carry FLAG_FULLSCREEN once the hide-status-bar box was ticked.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(CookieManager.getInstance().acceptCookie());
        // A query typed in the URL bar goes to the chosen engine, with the space encoded as a plus
        // sign.
        assertEquals("http://www.bing.com/search?q=red+fox", UserActions.type(main, "red fox"));
        // The home page is checked in the "settings" preferences file rather than by loading it.
        assertEquals("http://127.0.0.1:9/home.html", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("home", null));
    }

    /**
     * Sets all four boxes on every call, so a tick from an earlier call never carries over, then
     * taps clear-all.
     */
    private void clear(ClearDataActivity screen, boolean cache, boolean history, boolean passwords, boolean cookies) {
        ((CheckBox) screen.findViewById(R.id.cbClearCache)).setChecked(cache);
        ((CheckBox) screen.findViewById(R.id.cbClearHistory)).setChecked(history);
        ((CheckBox) screen.findViewById(R.id.cbClearPasswords)).setChecked(passwords);
        ((CheckBox) screen.findViewById(R.id.cbClearCookies)).setChecked(cookies);
        screen.findViewById(R.id.tv_clearall).performClick();
    }

    @Test
    public void clearDataClearsAndListsTheTickedKindsAndAsksWhenNoneIsTicked() throws Exception {
        // Seeds one item of each kind, a history row, a cache file and a cookie, so each clear can
        // be observed separately.
        String site = "http://127.0.0.1/";
        HistoryDatabase history = new HistoryDatabase(app);
        history.insert(site, "Local");
        history.close();
        File cached = new File(app.getCacheDir(), "page.cache");
        assertTrue(cached.createNewFile());
        CookieManager.getInstance().setCookie(site, "a=b");

        ClearDataActivity screen = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        // Cache and history only: the history database file and the cache file must go while the
        // cookie stays.
        clear(screen, true, true, false, false);
        assertEquals("Cleard :  Cache History", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getDatabasePath("historyManager").exists());
        assertFalse(cached.exists());
        assertNotNull(CookieManager.getInstance().getCookie(site));
        clear(screen, false, false, false, true);
        assertEquals("Cleard :  Cookies", ShadowToast.getTextOfLatestToast());
        assertNull(CookieManager.getInstance().getCookie(site));
        // With nothing ticked, no data is cleared and the screen asks for a choice instead.
        clear(screen, false, false, false, false);
        assertEquals("Please select option", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incognitoOpensFromTheMenuAndRecordsNoHistory() throws Exception {
        Intent intent = openFromTopMenu(R.id.tv_incognito);
        assertEquals(MainActivityIncognito.class.getName(), intent.getComponent().getClassName());
        MainActivityIncognito incognito = Robolectric.buildActivity(MainActivityIncognito.class, intent).setup().get();
        String url = "http://127.0.0.1:9/private.html";
        assertEquals(url, UserActions.type(incognito, url));
        WebView page = UserActions.page(incognito);
        // The title callback is fired by hand, as a loaded page would fire it, so any history
        // write it triggers gets its chance to happen.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Private");
        Thread.sleep(300); // the browser writes history on a thread of its own
        // The database is opened afresh, so the check reads what is on disk, and the history table
        // must have no rows.
        Cursor rows = new HistoryDatabase(app).getReadableDatabase().rawQuery("SELECT url FROM history", null);
        assertEquals(0, rows.getCount());
        rows.close();
    }
}
