package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Receives the message that WebView.requestFocusNodeHref fills with the focused link ("url") and
 * shows the link menu for it.
 */
public class LinkHandler extends Handler {
    private final Context context;

    public LinkHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        String url = msg.getData().getString("url");
        if (context instanceof BrowserCallbacks)
            ((BrowserCallbacks) context).showLinkMenu(url);
    }
}
