package unnamed;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;

public class AppUtils {

    /**
     * Hands the URL to the system DownloadManager. DownloadStarter first asks the server (HEAD)
     * for the type and name, on its own thread. A private session sends no cookies.
     */
    public static void downloadFile(Activity activity, String url, String userAgent, String contentDisposition, boolean privateBrowsing) {
        String fileName = URLUtil.guessFileName(url, contentDisposition, null);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(fileName);
        String cookie = privateBrowsing ? null : CookieManager.getInstance().getCookie(url);
        if (cookie != null)
            request.addRequestHeader("Cookie", cookie);
        if (userAgent != null)
            request.addRequestHeader("User-Agent", userAgent);
        new DownloadStarter(activity, request, url, cookie, userAgent).start();
        showToast(activity, "Downloading " + fileName);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Deletes the browsing history database. */
    public static void clearHistory(Context context) {
        context.deleteDatabase("historyManager");
    }

    /** Deletes the cached files and the WebView's stored data. */
    public static void clearData(Context context) {
        deleteContents(context.getCacheDir());
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                deleteContents(file);
            file.delete();
        }
    }

    /** The URL to open at the next start, "" when there is none. */
    public static String getPendingUrl(Context context) {
        return context.getSharedPreferences("settings", 0).getString("pendingUrl", "");
    }

    public static void setPendingUrl(Context context, String url) {
        context.getSharedPreferences("settings", 0).edit().putString("pendingUrl", url).apply();
    }
}
