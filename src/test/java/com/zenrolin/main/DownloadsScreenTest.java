/*
 * Robolectric tests of the downloads screen. Setup starts and binds the download service, creates
 * an empty song.mp3 under the default save root, and inserts rows straight into the download
 * database. Each test builds DownloadsActivity and finds list rows by their title text. It then
 * taps play/pause, cancel, open, long press and the more button. It checks the pause column read
 * back from the database, the chooser intents the activity starts, and whether the file on disk
 * survives a delete. The main looper is idled between steps so posted work runs before rows are
 * looked up again.
 */
package com.zenrolin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zenrolin.main.application.PWApplication;
import com.zenrolin.main.downloadmanager.DownLoadServiceKK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import unnamed.DownloadDatabaseHelper;
import unnamed.DownloadEngine;
import unnamed.DownloadPathUtils;

@RunWith(RobolectricTestRunner.class)
public class DownloadsScreenTest {
    /**
     * Base of every row's download URL; row() appends the file name to it, as does the engine task
     * made for the queued row.
     */
    static final String URL = "http://127.0.0.1:9/";
    PWApplication app;
    File song;

    @Before
    public void bindServiceAndFillItsDatabase() throws Exception {
        app = PWApplication.getInstance();
        Intent intent = new Intent(app, DownLoadServiceKK.class);
        // The service is created and sent a start command before the bind. Launcher.createService
        // registers its binder, so the bind below hands that binder to app.serviceConnection.
        Launcher.createService(DownLoadServiceKK.class).startCommand(0, 1);
        app.bindService(intent, app.serviceConnection, Context.BIND_AUTO_CREATE);
        // Runs what the bind posted to the main looper before any row is written.
        idle(0);
        song = new File(DownloadPathUtils.getDefaultSaveRootPath(), "song.mp3");
        // createNewFile returns false when the file already exists, so a song.mp3 left in the save
        // root fails setup.
        assertTrue(song.createNewFile());
        // as the service keeps them: a running row, a queued one and a finished one
        row("clip.mp4", "7", "7", "0", "50", "100");
        // The queued row gets a real download id from the engine, used for both its id columns,
        // with pause state "2" and no sizes.
        int queuedId = DownloadEngine.getInstance().create(URL + "next.zip")
                .setPath(DownloadPathUtils.getDefaultSaveRootPath() + File.separator + "next.zip", false).getDownloadId();
        row("next.zip", "" + queuedId, "" + queuedId, "2", null, null);
        row("song.mp3", "0", "9", "0", "100", "100");
    }

    /**
     * Stores every column as a string and uses a new helper that is closed after each insert.
     * Speed is always "12", which the list shows as "12 KB/s". The file location is set only for
     * rows whose dId is "0", so song must be assigned before the first call.
     */
    void row(String name, String dId, String downId, String pause, String done, String total) {
        ContentValues v = new ContentValues();
        v.put(DownloadDatabaseHelper.columnFileName, name);
        v.put(DownloadDatabaseHelper.columnDId, dId);
        v.put(DownloadDatabaseHelper.columnDownId, downId);
        v.put(DownloadDatabaseHelper.columnIsInPause, pause);
        v.put(DownloadDatabaseHelper.columnDataDownloaded, done);
        v.put(DownloadDatabaseHelper.columnDataTotal, total);
        v.put(DownloadDatabaseHelper.columnDownloadSpeed, "12");
        v.put(DownloadDatabaseHelper.columnFileIcon, "");
        v.put(DownloadDatabaseHelper.columnFileToDownload, URL + name);
        // For dId "0" the location sits beside song. "song.mp3" therefore points at the file made
        // in setup, while "pack.zip" points at a path with no file.
        v.put(DownloadDatabaseHelper.columnFileLocation, "0".equals(dId) ? new File(song.getParent(), name).getPath() : "");
        DownloadDatabaseHelper db = new DownloadDatabaseHelper(app);
        db.getWritableDatabase().insert(DownloadDatabaseHelper.downloadTable, null, v);
        db.close();
    }

    /**
     * Returns the pause column of the first row with this file name, or null when no row matches.
     * The tests use that null to mean the row was deleted.
     */
    String pauseState(String name) {
        DownloadDatabaseHelper db = new DownloadDatabaseHelper(app);
        Cursor c = db.getReadableDatabase().query(DownloadDatabaseHelper.downloadTable, null,
                DownloadDatabaseHelper.columnFileName + "=?", new String[]{name}, null, null, null);
        String state = c.moveToFirst() ? c.getString(c.getColumnIndex(DownloadDatabaseHelper.columnIsInPause)) : null;
        c.close();
        db.close();
        return state;
    }

    /**
     * Advances the paused main looper by millis and runs everything that falls due; with 0 it runs
     * only what is already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The row view of the list that shows the given title. */
    static View rowOf(ViewGroup list, String title) {
        // Scans only the views currently attached to the list, so the list must be laid out.
        // Callers fetch a row again after idling rather than reusing an old view.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.download_title);
            if (t != null && t.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Consumes the next started activity, checks that it is a chooser, and returns the intent it
     * wraps. Each call takes one started activity, so calls must match the order of the taps.
     */
    static Intent chooserTarget(DownloadsActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Taps an entry of the last popup_file_option dialog; for Delete, ticks "Also Delete File" if asked and presses OK. */
    static void fileOption(int id, boolean alsoFile) {
        // Relies on the latest dialog being the options popup opened by the long press or more tap
        // just before.
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(id).performClick();
        idle(0);
        // Only Delete opens a second, confirming dialog; the other options are done after the
        // first click.
        if (id != R.id.tvFileDelete) return;
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the confirm dialog's list is the box that also removes the file from disk.
        if (alsoFile) shadowOf(confirm).clickOnItem(0);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void downloadsTabControlsRunningQueuedAndFinishedRows() {
        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        idle(0);
        SmartTabLayout tabs = activity.findViewById(R.id.viewpagertab);
        assertEquals("Downloads", ((TextView) tabs.getTabAt(0)).getText().toString());
        assertEquals("File", ((TextView) tabs.getTabAt(1)).getText().toString());

        ViewGroup list = activity.findViewById(R.id.download_list);
        View running = rowOf(list, "clip.mp4");
        assertEquals(50, ((ProgressBar) running.findViewById(R.id.download_progress)).getProgress());
        assertEquals("12 KB/s", ((TextView) running.findViewById(R.id.status_text)).getText().toString());
        // The tap writes "1" to the pause column at once, so this is asserted before any idling.
        running.findViewById(R.id.ivPlayPause).performClick();
        assertEquals("1", pauseState("clip.mp4"));
        // The status text is read only after 600 ms of looper time. The row is fetched again
        // because the list may have rebound its views.
        idle(600);
        running = rowOf(list, "clip.mp4");
        assertEquals("Paused", ((TextView) running.findViewById(R.id.status_text)).getText().toString());
        running.findViewById(R.id.ivPlayPause).performClick();
        assertEquals("0", pauseState("clip.mp4"));

        View queued = rowOf(list, "next.zip");
        assertEquals("Qued", ((TextView) queued.findViewById(R.id.status_text)).getText().toString());
        // Tapping a queued row writes "0", the running state, to its pause column.
        queued.findViewById(R.id.ivPlayPause).performClick();
        assertEquals("0", pauseState("next.zip"));

        // Cancel removes the row from the database, so pauseState gives null.
        rowOf(list, "clip.mp4").findViewById(R.id.ivcancel).performClick();
        assertEquals(null, pauseState("clip.mp4"));

        idle(600);
        View finished = rowOf(list, "song.mp3").findViewById(R.id.relRootView);
        // A plain click on a finished row opens it through a chooser that wraps ACTION_VIEW.
        finished.performClick();
        assertEquals(Intent.ACTION_VIEW, chooserTarget(activity).getAction());
        // The long press is consumed (returns true) and opens the options popup used by
        // fileOption.
        assertTrue(finished.performLongClick());
        fileOption(R.id.tvFileShare, false);
        assertEquals(Intent.ACTION_SEND, chooserTarget(activity).getAction());
        rowOf(list, "song.mp3").findViewById(R.id.ivMore).performClick();
        // Delete with the box ticked removes both the database row and song.mp3 itself.
        fileOption(R.id.tvFileDelete, true);
        assertEquals(null, pauseState("song.mp3"));
        assertFalse(song.exists());
    }

    @Test
    public void fileTabListsFinishedDownloadsToOpenShareAndDelete() {
        // A second finished row, inserted before the activity reads the database, so the File tab
        // has two entries.
        row("pack.zip", "0", "11", "0", "100", "100");
        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        // viewPager is a static field of DownloadsActivity; page 1 is the File tab.
        DownloadsActivity.viewPager.setCurrentItem(1);
        idle(0);
        RecyclerView files = activity.findViewById(R.id.recycler_view);
        assertNotNull(files);
        // Measuring and laying out at 480 by 800 makes the RecyclerView create its child views,
        // which rowOf needs.
        files.measure(0, 0);
        files.layout(0, 0, 480, 800);
        // Two finished rows (song.mp3 and pack.zip); the running and queued rows from setup are
        // not counted.
        assertEquals(2, files.getAdapter().getItemCount());
        View row = rowOf(files, "song.mp3");
        row.findViewById(R.id.relRootView).performClick();
        assertEquals(Intent.ACTION_VIEW, chooserTarget(activity).getAction());
        row.findViewById(R.id.ivMore).performClick();
        fileOption(R.id.tvFileShare, false);
        assertEquals(Intent.ACTION_SEND, chooserTarget(activity).getAction());
        // an archive is shared as one, from its more button and from a long press
        View pack = rowOf(files, "pack.zip");
        pack.findViewById(R.id.ivMore).performClick();
        fileOption(R.id.tvFileShare, false);
        assertEquals("application/zip", chooserTarget(activity).getType());
        assertTrue(pack.findViewById(R.id.relRootView).performLongClick());   // consumed: no open as well
        fileOption(R.id.tvFileShare, false);
        assertEquals("application/zip", chooserTarget(activity).getType());
        row.findViewById(R.id.ivMore).performClick();
        // Delete without ticking the box removes the row but leaves song.mp3 on disk.
        fileOption(R.id.tvFileDelete, false);
        assertEquals(null, pauseState("song.mp3"));
        assertTrue(song.exists());
    }
}
