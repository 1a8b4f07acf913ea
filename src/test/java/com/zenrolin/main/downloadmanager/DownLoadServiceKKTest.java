/*
 * Exercises the download service end to end against a local HTTP server on a free port: downloads
 * started from the page, queueing past a limit, completion, cancel, pause on network loss, resume
 * and renaming a duplicate name. Each test gets a fresh server, service and MainActivity from the
 * @Before method. Results are read from the download table through row, from files under the
 * default save path, and from notifications looked up by the row's down_id. Files under /slow/
 * send half their bytes and then block on the release latch, so a test can act while a download is
 * half done; @After opens the latch so no handler stays blocked.
 */
package com.zenrolin.main.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenrolin.main.Launcher;
import com.zenrolin.main.MainActivity;
import com.zenrolin.main.R;
import com.zenrolin.main.application.PWApplication;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.DownloadDatabaseHelper;
import unnamed.DownloadPathUtils;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceKKTest {
    /**
     * 100,000 bytes in a pattern that depends on position, so a resumed file joined at the wrong
     * offset fails the byte comparison. The cast wraps modulo 256; for example, index 9 gives 279,
     * stored as 23.
     */
    static final byte[] DATA = new byte[100_000];
    static {
        for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) (i * 31);
    }

    HttpServer server;
    String base;
    /** /slow/ files stop after their first half until this opens. */
    final CountDownLatch release = new CountDownLatch(1);
    /**
     * The Range header of each request in arrival order, or the string "null" when there is none.
     * It is a copy-on-write list because server threads add to it while the test thread reads it.
     */
    final List<String> ranges = new CopyOnWriteArrayList<>();
    PWApplication app;
    DownLoadServiceKK service;
    MainActivity browser;

    @Before
    public void startServerServiceAndBrowser() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 keeps the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Drops every non-digit, so "bytes=50000-" yields 50000, and no header means the whole
            // file.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // 206 for a resumed request and 200 otherwise, with the length of what remains, for
            // example 50000 for a request from 50000.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, DATA.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                int half = DATA.length / 2;
                // Holds back only while the first half is still owed, so a resume from 50000 or
                // later on a slow file is sent at once.
                if (exchange.getRequestURI().getPath().startsWith("/slow/") && from < half) {
                    out.write(DATA, from, half - from);
                    out.flush();
                    // Waits at most 10 seconds, so a test that never opens the latch still lets
                    // the response end.
                    release.await(10, TimeUnit.SECONDS);
                    // The second write starts at the halfway mark, where the first one stopped.
                    from = half;
                }
                out.write(DATA, from, DATA.length - from);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // A cached pool, so a blocked slow response does not hold up other requests served at the
        // same time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        // Android creates the declared service for the app's bind and start
        app = PWApplication.getInstance();
        service = Launcher.createService(DownLoadServiceKK.class).startCommand(0, 1).get();
        // offline, so that the browser asks no server at its start
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.getSharedPreferences("account_id_pref", Context.MODE_PRIVATE).edit().putString("status", "ZoomAnimationActivity").commit();
        browser = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls, running main-looper tasks between checks, until the application's downloadService
        // field holds this very instance, so later calls reach the object the browser uses.
        waitFor(() -> app.downloadService == service);
    }

    @After
    public void stopServer() {
        // Opens the latch first, so any handler blocked on a slow file returns before the server
        // stops.
        release.countDown();
        server.stop(0);
    }

    /**
     * Robolectric runs main-looper tasks only when told, so each check first idles the looper to
     * let work posted to the main thread take effect. 500 tries 20 ms apart allow about 10 seconds
     * before the AssertionError.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The download row of the file: d_id (0 once finished), is_in_pause, file_location, down_id. */
    String[] row(String name) {
        SQLiteDatabase db = new DownloadDatabaseHelper(app).getReadableDatabase();
        Cursor c = db.query(DownloadDatabaseHelper.downloadTable, null,
                DownloadDatabaseHelper.columnFileName + "=?", new String[]{name}, null, null, null);
        try {
            // Null when no row has that name. Callers index the result directly, so they expect
            // the row to exist already.
            if (!c.moveToFirst()) return null;
            return new String[]{c.getString(c.getColumnIndex(DownloadDatabaseHelper.columnDId)),
                    c.getString(c.getColumnIndex(DownloadDatabaseHelper.columnIsInPause)),
                    c.getString(c.getColumnIndex(DownloadDatabaseHelper.columnFileLocation)),
                    c.getString(c.getColumnIndex(DownloadDatabaseHelper.columnDownId))};
        } finally {
            // The helper's database is closed on every call, so no connection stays open between
            // polls.
            c.close();
            db.close();
        }
    }

    File saved(String name) {
        // The default save directory joined with the name; with an empty name this is the
        // directory itself.
        return new File(DownloadPathUtils.getDefaultSaveRootPath(), name);
    }

    boolean arrived(String name) throws Exception {
        // Counts only a file of exactly DATA's length, so a partly written file does not pass.
        return saved(name).exists() && saved(name).length() == DATA.length;
    }

    Notification notification(String name) {
        // The row's down_id doubles as the notification id.
        int id = Integer.parseInt(row(name)[3]);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        // Depth-first over the view tree, returning the first WebView found.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo from Robolectric's shadow, or no active network at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Setting the shadow alone notifies nobody; the broadcast tells listeners, and idling the
        // looper delivers it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageDownloadStartsWithToastIconAndProgressAndArrives() throws Exception {
        WebView page = findWebView(browser.getWindow().getDecorView());
        // Calls the listener the WebView was given, as a tap on a download link would, with a null
        // content disposition and DATA's length.
        shadowOf(page).getDownloadListener().onDownloadStart(base + "/slow/song.mp3", "ua", null, "audio/mpeg", DATA.length);
        assertTrue(ShadowToast.showedToast("Download Started.."));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.bounceBallImage).getVisibility());
        // The slow file stops at half, so the progress text can be seen before release.
        waitFor(() -> String.valueOf(notification("song.mp3").extras.get(Notification.EXTRA_TEXT)).startsWith("Download in progress "));
        assertEquals("song.mp3", String.valueOf(notification("song.mp3").extras.get(Notification.EXTRA_TITLE)));
        release.countDown();
        waitFor(() -> "0".equals(row("song.mp3")[0]));
        assertArrayEquals(DATA, Files.readAllBytes(saved("song.mp3").toPath()));
        waitFor(() -> shadowOf(service).isForegroundStopped());   // none is left running
    }

    @Test
    public void completionFinishesRowNotifiesAndStartsNextQueued() throws Exception {
        // Two slow files fill the default limit and stay running until release; the third is
        // started while they run.
        service.startDownload(base + "/slow/a.zip", "a.zip", "");
        service.startDownload(base + "/slow/b.zip", "b.zip", "");
        service.startDownload(base + "/c.mp3", "c.mp3", "");
        assertEquals("2", row("c.mp3")[1]);   // past the default limit of 2: queued
        waitFor(() -> notification("a.zip") != null && notification("b.zip") != null);
        // A queued file is not fetched while both slots are taken.
        assertFalse(saved("c.mp3").exists());
        release.countDown();
        // Opening the latch lets a and b finish, and c must then start and finish as well.
        waitFor(() -> "0".equals(row("a.zip")[0]) && "0".equals(row("b.zip")[0]) && "0".equals(row("c.mp3")[0]));
        // Once done, file_location holds the final saved path.
        assertEquals(saved("c.mp3").getPath(), row("c.mp3")[2]);
        assertTrue(arrived("a.zip") && arrived("b.zip") && arrived("c.mp3"));

        // Waits until the notification under c's id carries a custom content view.
        waitFor(() -> notification("c.mp3") != null && notification("c.mp3").contentView != null);
        Notification done = notification("c.mp3");
        // The RemoteViews are inflated into a throwaway parent so their text views can be read.
        View content = done.contentView.apply(app, new FrameLayout(app));
        assertEquals("c.mp3", ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertEquals("Download Complete", ((TextView) content.findViewById(R.id.text)).getText().toString());
        // Tapping the finished notification opens the saved file with ACTION_VIEW.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(saved("c.mp3").getPath(), open.getData().getPath());
        // media: the browser offers to play it
        TextView popupTitle = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvTitleDownloaded);
        assertEquals("c.mp3 Download Complete", popupTitle.getText().toString());
    }

    @Test
    public void cancelStopsTheRunningDownloadAndLeavesNoFile() throws Exception {
        service.startDownload(base + "/slow/big.iso", "big.iso", "");
        // Progress text shows that the download has begun, and the slow file keeps it stuck at
        // half.
        waitFor(() -> notification("big.iso").extras.get(Notification.EXTRA_TEXT) != null);
        String[] running = row("big.iso");
        // While running, the data goes to the row's file location with ".temp" appended.
        File temp = new File(running[2] + ".temp");
        assertTrue(temp.exists());
        // as the Downloads screen's cancel button calls it
        service.deleteDownload(Integer.parseInt(running[0]), true, running[2], "big.iso");
        // Releasing after the cancel lets the server finish the response, so a download that kept
        // running would complete and leave a file for the check below.
        release.countDown();
        // Ten rounds of real sleep plus 200 ms of looper time each, so both background threads and
        // delayed main-thread tasks get to run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertFalse(saved("big.iso").exists() || temp.exists());
        // The cancel also removes the notification.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void networkLossPausesAndReconnectionRestarts() throws Exception {
        // Starts connected, so the later loss is a real change.
        setConnected(true);
        service.startDownload(base + "/slow/movie.mp4", "movie.mp4", "");
        waitFor(() -> notification("movie.mp4").extras.get(Notification.EXTRA_TEXT) != null);
        setConnected(false);
        // is_in_pause becomes 1 once the network goes.
        waitFor(() -> "1".equals(row("movie.mp4")[1]));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // the engine is paused after 500 ms
        release.countDown();
        // With the engine paused, the rest of the body sent after release must not complete the
        // file.
        Thread.sleep(300);
        assertFalse(saved("movie.mp4").exists());

        setConnected(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // no pause left pending
        waitFor(() -> "0".equals(row("movie.mp4")[0]));
        assertEquals("0", row("movie.mp4")[1]);
        // ranges holds "null" for requests without the header, so startsWith passes only for a
        // ranged request.
        assertTrue(ranges.get(ranges.size() - 1).startsWith("bytes="));   // went on from where it stopped
        assertArrayEquals(DATA, Files.readAllBytes(saved("movie.mp4").toPath()));
    }

    @Test
    public void queueLimitComesFromSettingsAndPausedDownloadsResume() throws Exception {
        // The queue limit of 1 is stored under the appData preference key.
        app.getSharedPreferences("appData", Context.MODE_PRIVATE).edit().putInt(PrefsHelper.keyQueueCount, 1).commit();
        service.startDownload(base + "/slow/a.bin", "a.bin", "");
        waitFor(() -> notification("a.bin").extras.get(Notification.EXTRA_TEXT) != null);
        int a = Integer.parseInt(row("a.bin")[0]);
        service.pauseDownload(a);   // as the Downloads screen pauses it
        assertEquals("1", row("a.bin")[1]);
        // Gives any delayed pause step its time before the next download starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        service.startDownload(base + "/b.bin", "b.bin", "");   // a paused row is not counted
        assertEquals("0", row("b.bin")[1]);
        service.startDownload(base + "/slow/c.bin", "c.bin", "");   // b reaches the limit of 1
        assertEquals("2", row("c.bin")[1]);

        release.countDown();
        // Restarted with its stored file location, so it can continue from the bytes already
        // written.
        service.restartDownload(a, "a.bin", base + "/slow/a.bin", row("a.bin")[2]);
        assertEquals("0", row("a.bin")[1]);
        // Resuming a must not block the queue: b and c finish as well.
        waitFor(() -> "0".equals(row("a.bin")[0]) && "0".equals(row("b.bin")[0]) && "0".equals(row("c.bin")[0]));
        assertArrayEquals(DATA, Files.readAllBytes(saved("a.bin").toPath()));
        assertTrue(arrived("b.bin") && arrived("c.bin"));
        assertTrue(ranges.stream().anyMatch(r -> r.startsWith("bytes=")));   // a went on from where it stopped
    }

    @Test
    public void anExistingNameIsSavedUnderANewName() throws Exception {
        // The first doc.txt finishes before the second is started, so its name is already taken.
        service.startDownload(base + "/doc.txt", "doc.txt", "");
        waitFor(() -> "0".equals(row("doc.txt")[0]));
        service.startDownload(base + "/doc.txt", "doc.txt", "");
        assertTrue(ShadowToast.showedToast("File Already Exist, Saving with New Name"));
        File dir = saved("").getAbsoluteFile();
        // The new name is digits placed in front of the original name; the pattern matches only
        // that form, so the original file is not counted.
        waitFor(() -> dir.list((d, name) -> name.matches("\\d+doc\\.txt")).length == 1);
        String renamed = dir.list((d, name) -> name.matches("\\d+doc\\.txt"))[0];
        // The renamed file gets its own row under the new name.
        waitFor(() -> "0".equals(row(renamed)[0]));
        assertTrue(arrived("doc.txt") && arrived(renamed));
    }
}
