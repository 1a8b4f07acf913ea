/*
 * Wraps one WebView as a browser tab, with a TextView label for the tab strip. The constructor
 * configures the WebView and attaches PageClient and ChromeClient, which pass page events on to
 * the BrowserCallbacks controller. It also wires the label's tap and long press to select and
 * close by id, so setId must run before those gestures fire. applySettings re-reads the settings
 * preferences on each load, reload, page start and activation. The foreground flag, set by
 * activate and cleared by deactivate, decides whether URL and progress updates reach the
 * controller.
 */
package com.zenrolin.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolin.main.application.PWApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AppUtils;
import unnamed.BrowserCallbacks;

/**
 * One browser tab: a WebView and its title in the tab strip. A tap on the title selects the tab,
 * a long press closes it. The page's events go to the controller. The "settings" preferences
 * (renderMode, noimages, agentchoose, BlockAds) are applied on every load.
 */
public class CustomWebView {
    /**
     * Sent in place of the WebView's own agent when agentchoose is 2.
     */
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
    /**
     * Colour matrix for night mode: red, green and blue each become 255 minus themselves and alpha
     * is kept, so white (255,255,255) is drawn black and a gray of 200 becomes 55.
     */
    private static final float[] NEGATIVE = {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0};
    /** Hosts whose requests are blocked as ads, read once from assets/adhosts.txt. */
    private static Set<String> adHosts;

    private final Activity activity;
    private final WebView webView;
    private final TextView tabView;
    private final SharedPreferences prefs;
    /**
     * Read before applySettings can change it, so it holds the WebView's own agent and lets
     * leaving desktop mode restore it.
     */
    private final String defaultUserAgent;
    /**
     * Starts as the owning activity cast to BrowserCallbacks, so that activity must implement the
     * interface; setController can replace it.
     */
    private BrowserCallbacks controller;
    /**
     * The label's click and long-click handlers read this when they fire, so a later setId is
     * honoured.
     */
    private int id;
    private String title = "";
    /**
     * Stays 100 until loadUrl sets it to 0, then follows onProgressChanged.
     */
    private int progress = 100;
    private boolean foreground;
    /**
     * Written by onPageStarted and read by isBlockedAd from shouldInterceptRequest, which WebView
     * calls off the UI thread, hence volatile.
     */
    private volatile String pageHost = "";
    /**
     * Counts blocked requests for the current page; atomic because it is incremented from the
     * request-interception thread and reset at each page start.
     */
    private final AtomicInteger blockedAds = new AtomicInteger();
    /**
     * Non-null only while the page shows a full-screen custom view; consumesBack uses it to leave
     * that view.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    public CustomWebView(Activity activity, String url) {
        this.activity = activity;
        this.controller = (BrowserCallbacks) activity;
        // The same preference file the settings screen writes; it is read again on every
        // applySettings.
        prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Only the first tab reads the asset; later tabs reuse the static set.
        loadAdHosts();

        webView = new WebView(activity);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With multiple windows and automatic window opening enabled, window.open reaches
        // ChromeClient.onCreateWindow instead of replacing the current page.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        defaultUserAgent = settings.getUserAgentString();
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The name is guessed from the URL, Content-Disposition and MIME type; the user
                // agent and length given to this listener are not passed on.
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                PWApplication.getInstance().downloadService.startDownload(url, fileName, "");
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = webView.getHitTestResult();
                // With no hit, or no URL or image source under the finger, returning false lets
                // the default long-press handling run.
                if (result == null || result.getExtra() == null)
                    return false;
                // A link asks the page for its URL (the reply reaches the link handler); an image
                // is served from the hit test itself.
                if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)
                    controller.requestFocusNode();
                else
                    controller.showLinkMenu(null);
                return true;
            }
        });
        // In full screen the URL bar slides away while the page scrolls down and back when it
        // scrolls up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Equal positions, as in a purely horizontal scroll, change nothing.
                    if (scrollY > oldScrollY)
                        controller.hideUrlBar();
                    else if (scrollY < oldScrollY)
                        controller.showUrlBar();
                }
            });
        }

        tabView = new TextView(activity);
        // A fixed width of 140 dp, for example 280 px at density 2.0; longer titles are cut with
        // an ellipsis.
        int tabWidth = AppUtils.dpToPx(activity, 140);
        tabView.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        tabView.setSingleLine(true);
        tabView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        tabView.setGravity(Gravity.CENTER_VERTICAL);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = AppUtils.dpToPx(activity, 8);
        tabView.setPadding(pad, 0, pad, 0);
        tabView.setText(activity.getString(R.string.action_new_tab));
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.selectTabById(id);
            }
        });
        tabView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                controller.closeTab(id);
                return true;
            }
        });
        // New tabs start with the background look; the controller calls activate when it selects
        // one.
        deactivate();

        // A null or empty URL leaves a blank tab labelled with the new-tab string.
        if (url != null && !url.equals(""))
            loadUrl(url);
    }

    private void loadAdHosts() {
        // Already loaded by an earlier tab; the set is shared for the life of the process.
        if (adHosts != null)
            return;
        Set<String> hosts = new HashSet<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("adhosts.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped, so the asset may carry
                // comments.
                if (!line.equals("") && !line.startsWith("#"))
                    hosts.add(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stored even when empty, or partial after an IOException, so the asset is not read again.
        adHosts = hosts;
    }

    /**
     * Applies the menu's settings: night mode draws the page with inverted colours, no-images
     * stops image loading, agentchoose 2 sends a desktop user agent.
     */
    private void applySettings() {
        // Any renderMode other than 0 counts as night mode; the inversion is drawn through a
        // hardware layer's paint, and dropping to no layer removes it.
        if (prefs.getInt("renderMode", 0) != 0) {
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(NEGATIVE)));
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // Only the value 1 turns images off; both automatic loading and network image fetches
        // follow it.
        boolean noImages = prefs.getInt("noimages", 0) == 1;
        webView.getSettings().setLoadsImagesAutomatically(!noImages);
        webView.getSettings().setBlockNetworkImage(noImages);
        // agentchoose defaults to 1, and any value other than 2 restores the agent read at
        // construction.
        webView.getSettings().setUserAgentString(prefs.getInt("agentchoose", 1) == 2 ? DESKTOP_USER_AGENT : defaultUserAgent);
    }

    /**
     * True when the request goes to a listed ad host (or a subdomain of one), blocking is on and
     * the page's host is not in the white list.
     */
    private boolean isBlockedAd(String url) {
        // Blocking is on unless the preference is explicitly false.
        if (!prefs.getBoolean("BlockAds", true))
            return false;
        String host = Uri.parse(url).getHost();
        if (host == null)
            return false;
        // The white list is free text in another preference file. Splitting on runs of characters
        // other than letters, digits, underscore, dot and hyphen turns it into host names, so
        // "a.com, b.org" gives a.com and b.org. The page host must equal one entry exactly.
        String whiteList = activity.getSharedPreferences("account_id_pref", Context.MODE_PRIVATE).getString("host_list_white", "");
        if (!pageHost.equals("") && Arrays.asList(whiteList.split("[^\\w.-]+")).contains(pageHost))
            return false;
        // Walks up the domain: for ads.x.tracker.com it tests ads.x.tracker.com, x.tracker.com and
        // tracker.com, then stops at com because it has no dot.
        while (host.contains(".")) {
            if (adHosts.contains(host))
                return true;
            host = host.substring(host.indexOf('.') + 1);
        }
        return false;
    }

    /**
     * Ties page loads to tab state: records the host and resets the ad count at each start, labels
     * the tab, and answers blocked requests with an empty body.
     */
    private class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A URL without a host, such as about:blank, gives an empty pageHost, which turns off
            // the white-list check.
            String host = Uri.parse(url).getHost();
            pageHost = host != null ? host : "";
            // Restarted per page so getBlockedAdCount reports only the current page.
            blockedAds.set(0);
            // Applied here too, since links followed inside the page do not go through loadUrl.
            applySettings();
            if (foreground)
                controller.setUrlText(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Until onReceivedTitle supplies a title, the tab is labelled with the URL.
            if (title.equals(""))
                tabView.setText(url);
            if (foreground)
                controller.setUrlText(url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (isBlockedAd(url)) {
                blockedAds.incrementAndGet();
                // An empty text response replaces the blocked resource; returning null lets
                // WebView fetch it normally.
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
            }
            return null;
        }
    }

    /**
     * Passes title, progress, new-window, full-screen video and file-chooser events to the
     * controller, and keeps title, progress and customViewCallback current.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Stored even in the background so getProgress is right when the tab comes forward.
            progress = newProgress;
            if (foreground)
                controller.updateProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String newTitle) {
            // A null title becomes empty so the title.equals checks never throw; the controller is
            // told even when this tab is in the background.
            title = newTitle != null ? newTitle : "";
            tabView.setText(title.equals("") ? activity.getString(R.string.action_new_tab) : title);
            controller.onTitleChanged(title, getUrl());
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Returning true claims the window; the controller gets the message that carries the
            // transport for the new WebView.
            controller.onCreateWindow(isUserGesture, resultMsg);
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // This signature gives no orientation, so the activity's currently requested
            // orientation is passed on.
            customViewCallback = callback;
            controller.showCustomView(view, activity.getRequestedOrientation(), callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            customViewCallback = callback;
            controller.showCustomView(view, requestedOrientation, callback);
        }

        @Override
        public void onHideCustomView() {
            // Cleared so consumesBack no longer treats Back as leaving a custom view.
            customViewCallback = null;
            controller.hideCustomView();
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return controller.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return controller.getVideoLoadingView();
        }

        @Override
        public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> callback, FileChooserParams params) {
            ((BrowserActivity) controller).openFileChooser(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri uri) {
                    callback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                }
            });
            return true;
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public TextView getTabView() {
        return tabView;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The page's URL, "" before anything loaded. */
    public String getUrl() {
        String url = webView.getUrl();
        return url != null ? url : "";
    }

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    public String getUserAgent() {
        return webView.getSettings().getUserAgentString();
    }

    public int getBlockedAdCount() {
        return blockedAds.get();
    }

    public void loadUrl(String url) {
        // Settings go in before the load so the first request already carries the chosen user
        // agent and image policy.
        applySettings();
        // Dropped to 0 at once so getProgress shows the load as started before the first progress
        // event.
        progress = 0;
        webView.loadUrl(url);
    }

    public void reload() {
        applySettings();
        webView.reload();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void goForward() {
        webView.goForward();
    }

    public void find(String text) {
        webView.findAllAsync(text);
    }

    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    /**
     * WebView timers are process-wide, so this pauses JavaScript timers for every tab, not just
     * this one.
     */
    public void pauseTimers() {
        webView.pauseTimers();
    }

    public void resumeTimers() {
        webView.resumeTimers();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void destroy() {
        // Stops loading and removes the view from its parent before destroy, so no view hierarchy
        // keeps a destroyed WebView.
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup)
            ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }

    public void requestFocus() {
        if (!webView.hasFocus())
            webView.requestFocus();
    }

    public void setVisibility(int visibility) {
        webView.setVisibility(visibility);
    }

    public void activate() {
        foreground = true;
        tabView.setBackgroundColor(Color.WHITE);
        tabView.setTextColor(Color.BLACK);
        // Applied again because the settings may have changed while the tab was in the background.
        applySettings();
    }

    public void deactivate() {
        foreground = false;
        tabView.setBackgroundColor(Color.LTGRAY);
        tabView.setTextColor(Color.DKGRAY);
    }

    /** Selected and on screen: a full-screen video covers the page. */
    public boolean isForeground() {
        return foreground && webView.getVisibility() == View.VISIBLE;
    }

    public void prepareShow() {
        webView.setVisibility(View.VISIBLE);
    }

    public void finishShow() {
        requestFocus();
    }

    /** Back leaves a full-screen video first. */
    public boolean consumesBack() {
        // Acts only when a custom view is showing and the page is hidden under it. The WebView is
        // then told the view is gone, the callback is dropped and the controller removes the view.
        if (customViewCallback == null || webView.getVisibility() == View.VISIBLE)
            return false;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
        controller.hideCustomView();
        return true;
    }

    public void setController(BrowserCallbacks controller) {
        // Later callbacks, and the file chooser's cast, use the new controller.
        this.controller = controller;
    }
}
