/*
 * Declares the screen side of a tab: URL bar text, progress and visibility, full-screen video
 * views with their poster and loading view, new windows, link menus, bookmark export, and
 * selecting or closing other tabs by id.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * What a tab (CustomWebView) reports to the screen that holds it.
 */
public interface BrowserCallbacks {
    void setUrlText(String url);

    void updateProgress(int progress);

    void onTitleChanged(String title, String url);

    void onReady();

    void requestFocusNode();

    void showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

    void hideCustomView();

    Bitmap getDefaultVideoPoster();

    View getVideoLoadingView();

    /**
     * Its parameters match the last two of WebChromeClient.onCreateWindow.
     */
    void onCreateWindow(boolean isUserGesture, Message resultMsg);

    Activity getActivity();

    void hideUrlBar();

    void showUrlBar();

    void showLinkMenu(String url);

    void exportBookmarks(WebView webView);

    void selectTabById(int id);

    void closeTab(int id);

    boolean isPersistent();

    boolean isUrlBarShown();
}
