package com.zenrolin.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;

import org.robolectric.RuntimeEnvironment;

/** What the tests do on the browser screen as a user would. */
public class UserActions {

    /** The WebView of the tab that shows. */
    public static WebView page(Activity browser) {
        ViewGroup holder = browser.findViewById(R.id.holder);
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i) instanceof WebView) {
                return (WebView) holder.getChildAt(i);
            }
        }
        return null;
    }

    /** Types into the URL bar (null types nothing) and returns the URL the shown tab loaded. */
    public static String type(Activity browser, String text) {
        AutoCompleteTextView urlInput = browser.findViewById(R.id.enterUrl);
        if (text != null) {
            urlInput.setText(text);
            urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(page(browser)).getLastLoadedUrl();
    }

    /** Taps the button that opens a popup and returns the popup's view with the item id. */
    public static View popupItem(Activity browser, int button, int item) {
        browser.findViewById(button).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
    }
}
