/*
 * Robolectric tests of MainActivity as a browser: the start page, the URL bar and its icon, tabs,
 * back and home, the popup menus, link and image menus with downloads, the file chooser, ad
 * blocking, fullscreen video, clearing data on exit, incoming intents, fetching server settings,
 * turning typed text into URLs, and closing tabs. launch() builds the activity, runs it through
 * setup and idles the main looper for a second, replacing the shared controller and activity
 * fields. Calls the page engine would make are made directly on the shadow WebView's WebViewClient
 * and WebChromeClient. Two tests start a local HttpServer on a free port and poll with
 * Thread.sleep, because the activity's network calls run off the main thread.
 */
package com.zenrolin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.AppUtils;
import unnamed.LinkHandler;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The start page the first tab loads; a tab from the new-tab button loads it without the
     * trailing slash, as one test checks.
     */
    private static final String START = "http://start.example/navi/";
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Launcher.offlineWithDownloadService("ZoomAnimationActivity");
    }

    private MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        activity = controller.setup().get();
        // Idling the looper for a second lets delayed posts from startup run, such as the first
        // tab's page load.
        idle(Duration.ofSeconds(1));
        return activity;
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private WebView page() {
        return UserActions.page(activity);
    }

    private ShadowWebView web() {
        return shadowOf(page());
    }

    private ViewGroup tabStrip() {
        return activity.findViewById(R.id.TabLayout);
    }

    private void type(String text) {
        UserActions.type(activity, text);
    }

    /** Android draws the page: start, progress, finish. */
    private void pageLoads(String url, int progress) {
        // Progress below 100 leaves the page counted as still loading, which decides what the
        // URL-bar icon does.
        web().getWebViewClient().onPageStarted(page(), url, null);
        web().getWebChromeClient().onProgressChanged(page(), progress);
        // Gives posted UI updates, such as the progress bar's visibility, 300 ms to run.
        idle(Duration.ofMillis(300));
    }

    private View popupView(int button, int item) {
        return UserActions.popupItem(activity, button, item);
    }

    private void tapUrlIcon() {
        AutoCompleteTextView urlInput = activity.findViewById(R.id.enterUrl);
        // Focus is cleared first so the touch reaches the icon's handling rather than the text
        // editor.
        urlInput.clearFocus();
        // x is the last pixel on the right and y is 5, a point inside the icon drawn at the
        // right-hand end of the bar; down and up share one timestamp.
        float x = urlInput.getWidth() - 1;
        long now = SystemClock.uptimeMillis();
        urlInput.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        urlInput.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void firstTabOpensStartPageOrThePendingUrlOnce() {
        launch(null);
        // With no pending URL stored, the first tab opens START.
        assertEquals(START, web().getLastLoadedUrl());
        AppUtils.setPendingUrl(app, "http://127.0.0.1:9/pending");
        launch(null);
        // A stored pending URL replaces the start page on the next launch.
        assertEquals("http://127.0.0.1:9/pending", web().getLastLoadedUrl());
        launch(null);
        // A third launch shows START again, so the pending URL was used only once.
        assertEquals(START, web().getLastLoadedUrl());
    }

    @Test
    public void urlBarLoadsAndItsIconStopsOrReloads() {
        launch(null);
        type("www.example.org/a");
        assertEquals("http://www.example.org/a", web().getLastLoadedUrl());
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        pageLoads("http://www.example.org/a", 40);
        // At 40 % progress the bar is still shown, so tapping the icon stops the load; the check
        // that follows finds the URL text emptied.
        assertEquals(View.VISIBLE, bar.getVisibility());
        tapUrlIcon();
        assertEquals("", ((TextView) activity.findViewById(R.id.enterUrl)).getText().toString());
        web().getWebChromeClient().onProgressChanged(page(), 100);
        idle(Duration.ofMillis(300));
        // At 100 % the bar is hidden, so the next tap reloads the page instead of stopping it.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        tapUrlIcon();
        assertEquals(1, web().getReloadInvocations());

        // a keyboard's action that is not in the list comes with no key event
        ((TextView) activity.findViewById(R.id.enterUrl)).onEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED);
    }

    @Test
    public void tabsOpenSelectCloseAndReopen() {
        launch(null);
        WebView first = page();
        activity.findViewById(R.id.action_new_tab).performClick();
        idle(Duration.ofSeconds(1));
        // The new-tab button adds a second tab to the strip and selects it.
        assertEquals(2, tabStrip().getChildCount());
        assertEquals("http://start.example/navi", web().getLastLoadedUrl());
        tabStrip().getChildAt(0).performClick();
        // Tapping the first tab's title makes its WebView the shown page again.
        assertEquals(first, page());
        // close the selected first tab from its title: its right-hand neighbour takes over
        tabStrip().getChildAt(0).performLongClick();
        // Two seconds of idling let the delayed close work finish before counting tabs.
        idle(Duration.ofSeconds(2));
        assertEquals(1, tabStrip().getChildCount());
        assertEquals("http://start.example/navi", web().getLastLoadedUrl());
        // a long press on the new-tab button reopens the closed tab, once
        activity.findViewById(R.id.action_new_tab).performLongClick();
        idle(Duration.ofSeconds(1));
        // The reopened tab is the closed first tab, which had loaded START.
        assertEquals(START, web().getLastLoadedUrl());
        activity.findViewById(R.id.action_new_tab).performLongClick();
        idle(Duration.ofSeconds(1));
        // A second long press opens nothing more, leaving two tabs.
        assertEquals(2, tabStrip().getChildCount());
    }

    @Test
    public void backForwardHomeAndBackKey() {
        launch(null);
        type("http://127.0.0.1:9/one");
        // Claiming history makes the back button call goBack instead of closing the tab.
        web().setCanGoBack(true);
        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(1, web().getGoBackInvocations());
        activity.findViewById(R.id.iv_home).performClick();
        // The home button loads this fixed address.
        assertEquals("http://www.google.com", web().getLastLoadedUrl());
        activity.onBackPressed();
        // With history, the back key also goes back, adding a second goBack call.
        assertEquals(2, web().getGoBackInvocations());
        // no history left: back closes the last tab and the screen
        web().setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void findCopyAndShareLink() {
        launch(null);
        type("http://127.0.0.1:9/page");
        popupView(R.id.options, R.id.tv_findinpage).performClick();
        // Find in page shows a dialog titled with the action_find string.
        AlertDialog find = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.action_find), shadowOf(find).getTitle().toString());

        popupView(R.id.options, R.id.tv_copylink).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts the current URL on the clipboard and confirms it with a toast.
        assertEquals("http://127.0.0.1:9/page", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.message_link_copied), ShadowToast.getTextOfLatestToast());

        popupView(R.id.menu, R.id.ll_sharelink).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing starts a chooser that wraps a send intent carrying the page URL as its text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1:9/page", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linkMenuOpensHereAndImageDownloadsThroughDownloadManagerAfterHead() throws Exception {
        // Port 0 binds to a free port, read back through getAddress when the URLs are built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc.pdf", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            // A length of -1 sends headers with no body; /doc.pdf deliberately reports text/plain.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/img", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The Content-Disposition filename is what the download's destination path must end
            // with.
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"cat.png\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img";
            launch(null);
            // a link: the page engine answers requestFocusNodeHref with the link's URL
            Message href = Message.obtain(new LinkHandler(activity));
            href.getData().putString("url", "http://127.0.0.1:9/link");
            href.sendToTarget();
            idle(Duration.ZERO);
            // The negative button of the link menu opens the link in the current tab.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(Duration.ZERO);
            assertEquals("http://127.0.0.1:9/link", web().getLastLoadedUrl());

            // An image hit result makes a long press show the image menu for that URL.
            web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
            // the page engine hands its long press to the WebView's listener
            assertTrue(web().getOnLongClickListener().onLongClick(page()));
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            // The neutral button starts the download; the name comes from a HEAD request to the
            // server, run off the main thread.
            menu.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle(Duration.ZERO);
            DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            // Polls for up to 100 × 50 ms, about 5 s, until DownloadManager holds a request.
            for (int i = 0; i < 100 && shadowOf(dm).getRequestCount() == 0; i++)
                Thread.sleep(50);
            assertEquals(1, shadowOf(dm).getRequestCount());
            DownloadManager.Request request = shadowOf(dm).getRequest(0);
            assertEquals(url, shadowOf(request).getUri().toString());
            // The destination file is named from the server's Content-Disposition header.
            assertTrue(shadowOf(request).getDestination().toString().endsWith("/cat.png"));

            // a plain-text type for a document's URL: the name keeps the type the request gets
            String doc = "http://127.0.0.1:" + server.getAddress().getPort() + "/doc.pdf";
            web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, doc));
            web().getOnLongClickListener().onLongClick(page());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle(Duration.ZERO);
            // Waits until a second request joins the first one.
            for (int i = 0; i < 100 && shadowOf(dm).getRequestCount() == 1; i++)
                Thread.sleep(50);
            request = shadowOf(dm).getRequest(1);
            // The server claimed text/plain, but the request's type follows the .pdf name.
            assertEquals("application/pdf", shadowOf(request).getMimeType());
            assertTrue(shadowOf(request).getDestination().toString().endsWith("/doc.pdf"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void fileChooserGetsThePickedFileOrNull() {
        launch(null);
        // A one-element holder lets the lambda record what the callback receives.
        final Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> got[0] = value;
        // Returning true means the activity took over the chooser and will answer the callback.
        assertTrue(web().getWebChromeClient().onShowFileChooser(page(), callback, null));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/1");
        // A picked file comes back as a one-element array holding its URI.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, got[0][0]);
        web().getWebChromeClient().onShowFileChooser(page(), callback, null);
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // Cancelling answers the callback with null rather than an empty array.
        assertNull(got[0]);
    }

    @Test
    public void bottomMenuTogglesChangePagesAndEntriesOpenTheirScreens() {
        launch(null);
        popupView(R.id.menu, R.id.ll_nightmode).performClick();
        // After the night-mode toggle, the test reads the latest popup's view to reach the other
        // toggles.
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.ll_noimage).performClick();
        menu.findViewById(R.id.ll_pcmode).performClick();
        menu.findViewById(R.id.ll_adblock).performClick();
        type("http://127.0.0.1:9/page");
        // Each toggle shows on the next page load: a hardware layer, images off, a desktop user
        // agent, and ad blocking stored as off.
        assertEquals(View.LAYER_TYPE_HARDWARE, page().getLayerType());
        assertFalse(page().getSettings().getLoadsImagesAutomatically());
        assertTrue(page().getSettings().getUserAgentString().contains("X11"));
        assertFalse(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("BlockAds", true));
        // After pause and resume, a later load still uses the desktop user agent.
        controller.pause().resume();   // desktop mode stays on when the screen comes back
        type("http://127.0.0.1:9/again");
        assertTrue(page().getSettings().getUserAgentString().contains("X11"));

        // Parallel arrays: entry i must start the screen at index i.
        int[] entries = {R.id.ll_downloads, R.id.ll_settings, R.id.ll_clearcache, R.id.ll_incognito};
        Class<?>[] screens = {DownloadsActivity.class, SettingsActivity.class, ClearDataActivity.class, MainActivityIncognito.class};
        for (int i = 0; i < entries.length; i++) {
            popupView(R.id.menu, entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.iv_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adRequestsAreBlockedAndCountedOutsideTheWhiteList() {
        launch(null);
        String ad = "http://ads.doubleclick.net/banner.js";
        pageLoads("http://news.test/", 50);
        // A non-null response means the request was blocked; a script from the page's own host
        // loads normally.
        assertNotNull(web().getWebViewClient().shouldInterceptRequest(page(), ad));
        assertNull(web().getWebViewClient().shouldInterceptRequest(page(), "http://news.test/app.js"));
        activity.findViewById(R.id.forward).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // The forward button opens a popup whose text counts one blocked ad for this page.
        assertEquals(" - Blocked 1 Ads on this page ", ((TextView) popup.findViewById(R.id.tv_adblocked)).getText().toString());

        // The white list is stored as a JSON array string; once the page's host news.test is on
        // it, its ads pass.
        app.getSharedPreferences("account_id_pref", Context.MODE_PRIVATE).edit().putString("host_list_white", "[\"news.test\"]").commit();
        assertNull(web().getWebViewClient().shouldInterceptRequest(page(), ad));
        pageLoads("http://s.test/", 50);   // a part of a listed host's name is not listed
        assertNotNull(web().getWebViewClient().shouldInterceptRequest(page(), ad));
        ((Switch) popup.findViewById(R.id.simpleSwitch)).setChecked(false);
        assertNull(web().getWebViewClient().shouldInterceptRequest(page(), ad));
    }

    @Test
    public void fullscreenVideoCoversTheScreenUntilHiddenOrBack() {
        launch(null);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        WebChromeClient chrome = web().getWebChromeClient();
        WebView tab = page();
        chrome.onShowCustomView(new FrameLayout(activity), () -> { });
        // The video view is added to the window's decor view and the tab is hidden until it ends.
        assertEquals(children + 1, decor.getChildCount());
        assertEquals(View.GONE, tab.getVisibility());
        chrome.onHideCustomView();
        assertEquals(children, decor.getChildCount());
        assertEquals(View.VISIBLE, tab.getVisibility());

        final boolean[] ended = {false};
        chrome.onShowCustomView(new FrameLayout(activity), () -> ended[0] = true);
        activity.onBackPressed();
        // Back calls the video's end callback and removes its view instead of closing the screen.
        assertTrue(ended[0]);
        assertEquals(children, decor.getChildCount());
        assertFalse(activity.isFinishing());

        // on a page with history, back ends the video, not the page
        web().setCanGoBack(true);
        chrome.onShowCustomView(new FrameLayout(activity), () -> { });
        activity.onBackPressed();
        assertEquals(children, decor.getChildCount());
        // No goBack call shows that back was used only to end the video.
        assertEquals(0, web().getGoBackInvocations());
    }

    @Test
    public void longPressOnBackClearsWhatTheSettingsSay() {
        // These three settings ask for the cache, history and cookies to be cleared on exit.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("cache", true)
                .putBoolean("clearHistoryExit", true).putBoolean("clearCookiesExit", true).commit();
        launch(null);
        // Creates the history database file so its deletion can be checked.
        app.openOrCreateDatabase("historyManager", 0, null).close();
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "a=1");
        ShadowWebView tab = web();
        // A long press on the back key clears what the settings name and then finishes the
        // activity.
        activity.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(tab.wasClearCacheCalled());
        assertFalse(app.getDatabasePath("historyManager").exists());
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void urlSentToTheAppOpensAtStartAndLater() {
        // A URL in the "URL" extra opens at start in place of the start page.
        launch(new Intent(app, MainActivity.class).putExtra("URL", "http://127.0.0.1:9/sent"));
        assertEquals("http://127.0.0.1:9/sent", web().getLastLoadedUrl());
        // A later ACTION_VIEW intent opens its URL in a new tab.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/view")));
        idle(Duration.ofSeconds(1));
        assertEquals(2, tabStrip().getChildCount());
        assertEquals("http://127.0.0.1:9/view", web().getLastLoadedUrl());
    }

    @Test
    public void dashboardThenWhiteListAreFetchedAndStored() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String[] posted = new String[1];
        server.createContext("/dashboard", exchange -> {
            posted[0] = new String(exchange.getRequestBody().readAllBytes());
            reply(exchange, "{\"message\":\"ok\",\"success\":\"1\",\"ads_display\":\"1\",\"white_list_ads_version\":\"3\",\"black_list_ads_version\":\"4\"}");
        });
        server.createContext("/white", exchange -> reply(exchange, "{\"message\":\"ok\",\"success\":\"1\",\"url_data\":[\"news.test\"]}"));
        server.start();
        try {
            // Reports a connected Wi-Fi network so the activity goes ahead with its network
            // requests.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            controller = Robolectric.buildActivity(MainActivity.class);
            // The endpoints are set on the instance before setup() runs onCreate, so the startup
            // requests go to the local server.
            controller.get().dashboardUrl = base + "/dashboard";
            controller.get().whiteListUrl = base + "/white";
            activity = controller.setup().get();
            SharedPreferences prefs = app.getSharedPreferences("account_id_pref", Context.MODE_PRIVATE);
            // Polls for about 5 s, idling the looper too, until the white list from the second
            // request is stored.
            for (int i = 0; i < 100 && !prefs.getString("host_list_white", "").contains("news.test"); i++) {
                Thread.sleep(50);
                idle(Duration.ofMillis(50));
            }
            // The white list is stored as the raw JSON array, and dashboard values are kept under
            // their own keys.
            assertEquals("[\"news.test\"]", prefs.getString("host_list_white", ""));
            assertEquals("1", prefs.getString("ads_display", null));
            assertEquals("4", prefs.getString("black_list_ads_version", null));
            // The dashboard request is a POST whose body includes the app version.
            assertTrue(posted[0], posted[0].contains("app_version=101"));
        } finally {
            server.stop(0);
        }
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // The declared length is the UTF-8 byte count, and closing the body stream ends the
        // exchange.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void navigateToAddsSchemesAndSearchesFormEncoded() {
        // Search index 3 picks the engine whose URL the last case expects.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("search", 3).commit();
        launch(null);
        String[][] cases = {
                {"ftp.example.org", "ftp://ftp.example.org"},
                {"example.org/x", "http://example.org/x"},
                {"https://example.org", "https://example.org"},
                {"192.168.0.1", "http://192.168.0.1"},
                {"a b&c", "http://www.bing.com/search?q=a+b%26c"},
        };
        for (String[] c : cases) {
            activity.navigateTo(c[0]);
            assertEquals(c[0], c[1], web().getLastLoadedUrl());
        }
        // With index 0 and a custom search URL using the ftp scheme, applySettings leaves searches
        // on the Google URL checked below.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("search", 0).putString("searchurl", "ftp://bad?q=").commit();
        activity.applySettings();
        activity.navigateTo("word");
        assertEquals("https://www.google.com/search?client=lightning&ie=UTF-8&oe=UTF-8&q=word", web().getLastLoadedUrl());
    }

    @Test
    public void closeTabPicksTheNeighbour() {
        launch(null);
        // With the first tab there are three tabs, at indexes 0 to 2, and the last one opened is
        // selected.
        activity.newTab(true, "http://127.0.0.1:9/b");
        activity.newTab(true, "http://127.0.0.1:9/c");
        idle(Duration.ofSeconds(1));
        // closing the rightmost, selected tab selects its left neighbour
        activity.closeTab(2);
        idle(Duration.ofSeconds(2));
        assertEquals("http://127.0.0.1:9/b", web().getLastLoadedUrl());
        // closing a tab left of the current one keeps the current one
        activity.closeTab(0);
        idle(Duration.ofSeconds(2));
        assertEquals("http://127.0.0.1:9/b", web().getLastLoadedUrl());
        assertEquals(1, tabStrip().getChildCount());
    }
}
