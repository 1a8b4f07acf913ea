/*
 * Static helpers for the app's file and download handling, plus public static fields for server
 * addresses, request codes and intent extra keys. Opening a file picks a MIME type from substrings
 * of its path; downloads go through DownloadManager via DownloadStarter, and stored download
 * records are read from DownloadDatabaseHelper's table. The clear methods remove history, cache
 * and WebView databases, and the pending URL lives in the settings preferences.
 */
package unnamed;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;

public class AppUtils {
    /**
     * versionCheckUrl below is built from this once, when the class loads, so reassigning baseUrl
     * later does not change it.
     */
    public static String baseUrl = "http://app-server.example/media_app/api/v1/";
    public static String adminImageBaseUrl = "http://app-server.example/media_app/admin/images/";
    public static String thumbnailBaseUrl = "http://cdn.example/folderthumb/";
    public static String cdnBaseUrl = "http://cdn.example/";
    public static String pendingPath = "";
    public static String versionCheckUrl = baseUrl + "app_version.php";

    public static String fallbackVersionUrl = "http://203.0.113.47:8182/api/app_version.php";

    /**
     * Request codes 101 to 107, all distinct so their results can be told apart.
     */
    public static int requestCodeFirst = 101;
    public static int requestCodeSecond = 102;
    public static int requestCodeThird = 103;
    public static int requestCodeFourth = 104;
    public static int requestCodeFifth = 105;
    public static int requestCodeSixth = 106;
    public static int requestCodeSeventh = 107;

    /**
     * Intent extra keys; sender and receiver must use the same constant.
     */
    public static String extraPosition = "position";
    public static String extraCatId = "cat_id";
    public static String extraCatName = "cat_name";
    public static String extraData = "data";
    public static String extraDataFileList = "data_filelist";
    public static String extraListData = "list_data";
    public static String extraFromWhere = "from_where_intent";
    public static String extraCancelNotification = "cancel_notification";
    public static String extraCancelNotificationId = "cancel_notification_id";

    public static String extraDefaultPath = "default_path";
    public static String extraFromNotification = "IS_FROM_NOTIFICATION";
    public static String extraCatIdFromNotification = "CAT_ID_FROM_NOTIFICATION";

    public static String extraVideoUri = "video_uri";
    public static String extraVideoName = "video_name";

    public static String formatFileSize(Context context, long size) {
        String formattedSize = "";
        // A negative size gives an empty string; otherwise the platform formats the size with a
        // unit such as kB or MB.
        if (size >= 0) {
            formattedSize = Formatter.formatFileSize(context, size);
        }
        return formattedSize;
    }

    public static void openFile(Context context, String localFile) {
        Uri path = Uri.parse(localFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The type is chosen by a substring anywhere in the path, tested in this order, so the
        // first match wins: "clip.mp3.txt" counts as audio because the .mp3 test comes before
        // .txt.
        if (localFile.toString().contains(".zip")
                || localFile.toString().contains(".rar")) {
            // When both .zip and .rar appear, zip wins.
            intent.setDataAndType(path, localFile.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
        } else if (localFile.toString().contains(".wav")
                || localFile.toString().contains(".mp3")) {
            // Audio and video paths are turned into file: URIs, while the other types keep the URI
            // parsed from the string as given.
            intent.setDataAndType(Uri.fromFile(new File(String.valueOf(path))), "audio/*");
        } else if (localFile.toString().contains(".gif")) {
            intent.setDataAndType(path, "image/gif");
        } else if (localFile.toString().contains(".jpg")
                || localFile.toString().contains(".jpeg")
                || localFile.toString().contains(".png")) {
            intent.setDataAndType(path, "image/jpeg");
        } else if (localFile.toString().contains(".txt")) {
            intent.setDataAndType(path, "text/plain");
        } else if (localFile.toString().contains(".3gp")
                || localFile.toString().contains(".mpg")
                || localFile.toString().contains(".mpeg")
                || localFile.toString().contains(".mpe")
                || localFile.toString().contains(".mp4") || localFile.toString().contains(".avi")) {
            intent.setDataAndType(Uri.fromFile(new File(String.valueOf(path))), "video/*");
        } else if (localFile.toString().contains(".apk")) {
            // An APK skips the chooser and opens the package installer directly, then returns.
            Intent promptInstall = new Intent(Intent.ACTION_VIEW);
            promptInstall.setDataAndType(Uri.fromFile(new File(localFile)), "application/vnd.android.package-archive");
            promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(promptInstall);
            return;
        } else {
            intent.setDataAndType(path, "*/*");
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Wrapped in a chooser titled "Play With"; if starting fails, a toast is shown and no
            // exception escapes.
            context.startActivity(Intent.createChooser(intent, "Play With"));
        } catch (Exception e) {
            Toast.makeText(context, "No App Found", Toast.LENGTH_LONG).show();
        }
    }

    public static Intent buildOpenIntent(Context context, String localFile) {
        Uri path = Uri.parse(localFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (localFile.toString().contains(".zip")
                || localFile.toString().contains(".rar")) {
            intent.setDataAndType(path, localFile.contains(".zip") ? "application/zip" : "application/x-rar-compressed");
        } else if (localFile.toString().contains(".wav")
                || localFile.toString().contains(".mp3")) {
            intent.setDataAndType(Uri.fromFile(new File(String.valueOf(path))), "audio/*");
        } else if (localFile.toString().contains(".gif")) {
            intent.setDataAndType(path, "image/gif");
        } else if (localFile.toString().contains(".jpg")
                || localFile.toString().contains(".jpeg")
                || localFile.toString().contains(".png")) {
            intent.setDataAndType(path, "image/jpeg");
        } else if (localFile.toString().contains(".txt")) {
            intent.setDataAndType(path, "text/plain");
        } else if (localFile.toString().contains(".3gp")
                || localFile.toString().contains(".mpg")
                || localFile.toString().contains(".mpeg")
                || localFile.toString().contains(".mpe")
                || localFile.toString().contains(".mp4") || localFile.toString().contains(".avi")) {
            intent.setDataAndType(Uri.fromFile(new File(String.valueOf(path))), "video/*");
        } else {
            intent.setDataAndType(path, "*/*");
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void scanMediaFile(Context context, String localFile) {

        // Asks the media scanner to index the file; the completion callback only logs the path and
        // URI.
        MediaScannerConnection.scanFile(context,
                new String[]{localFile}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

    }

    public static String getFileToDownload(String downId, Context context) {

        // Returns the stored value when the record has one, "0" when the record is missing, its
        // value is null or context is null, and "1" only if an exception is thrown before any
        // return.
        String fileToDownload = "1";

        try {
            if (context != null) {
                DownloadDatabaseHelper downDb = new DownloadDatabaseHelper(context);

                if (downDb != null) {
                    SQLiteDatabase database = downDb.getWritableDatabase();
                    // Selects the rows whose download id column equals downId, passed as a bound
                    // argument.
                    Cursor cursor = database.query(DownloadDatabaseHelper.downloadTable, null, DownloadDatabaseHelper.columnDownId + "=?", new String[]{downId}, null, null, null);

                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        String value = cursor.getString(cursor.getColumnIndex(DownloadDatabaseHelper.columnFileToDownload));

                        // Cursor and database are closed on both branches before returning.
                        cursor.close();

                        database.close();

                        if (value == null) {
                            return "0";
                        } else {
                            return value;
                        }
                    } else {
                        cursor.close();
                        database.close();
                        return "0";
                    }
                }
            }
            // Reached only when context is null.
            fileToDownload = "0";
        } catch (Exception e) {
        }
        return fileToDownload;
    }

    public static void installApk(Context context, String localFile) {
        Intent promptInstall = new Intent(Intent.ACTION_VIEW);
        promptInstall.setDataAndType(Uri.fromFile(new File(localFile)), "application/vnd.android.package-archive");
        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(promptInstall);
    }

    public static String getDownloadDirectory(Context context) {
        // The path is the external storage root plus the folder name saved under default_path.
        String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PrefsHelper.loadString(context, extraDefaultPath);
        File file = new File(defaultPath);

        // Also creates missing parent folders; the result of mkdirs is not checked and the path is
        // returned either way.
        if (!file.exists()) {
            file.mkdirs();
        }
        return defaultPath;
    }

    /**
     * Hands the URL to the system DownloadManager. DownloadStarter first asks the server (HEAD)
     * for the type and name, on its own thread. A private session sends no cookies.
     */
    public static void downloadFile(Activity activity, String url, String userAgent, String contentDisposition, boolean privateBrowsing) {
        // No MIME type is passed, so the name comes from the URL and Content-Disposition alone.
        String fileName = URLUtil.guessFileName(url, contentDisposition, null);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Lets the media scanner index the finished file and keeps the notification visible after
        // completion.
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(fileName);
        // In private mode cookie stays null, so no Cookie header is added and DownloadStarter
        // receives null too.
        String cookie = privateBrowsing ? null : CookieManager.getInstance().getCookie(url);
        if (cookie != null)
            request.addRequestHeader("Cookie", cookie);
        if (userAgent != null)
            request.addRequestHeader("User-Agent", userAgent);
        // Runs on its own thread, so this method shows the toast without waiting for the server's
        // reply.
        new DownloadStarter(activity, request, url, cookie, userAgent).start();
        showToast(activity, "Downloading " + fileName);
    }

    public static int dpToPx(Context context, int dp) {
        // Multiplies dp by the screen density and rounds, so 8 dp at density 2.75 gives 22 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Deletes the browsing history database. */
    public static void clearHistory(Context context) {
        // Removes the whole historyManager database; the boolean result is ignored, so a missing
        // database is not reported.
        context.deleteDatabase("historyManager");
    }

    /** Deletes the cached files and the WebView's stored data. */
    public static void clearData(Context context) {
        // Empties the cache folder but keeps the folder itself, then deletes the two WebView
        // database files by name.
        deleteContents(context.getCacheDir());
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }

    private static void deleteContents(File dir) {
        // A null argument, a plain file or an unreadable folder gives null here, and the walk
        // stops at that point.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            // Children are deleted first so the folder is empty when its own delete runs; the
            // results of delete are not checked.
            if (file.isDirectory())
                deleteContents(file);
            file.delete();
        }
    }

    /** The URL to open at the next start, "" when there is none. */
    public static String getPendingUrl(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("pendingUrl", "");
    }

    public static void setPendingUrl(Context context, String url) {
        // apply writes to disk asynchronously, but a later getPendingUrl in the same process
        // already sees the new value through the shared in-memory preferences.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("pendingUrl", url).apply();
    }
}
