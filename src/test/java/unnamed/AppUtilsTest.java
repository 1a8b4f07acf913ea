/*
 * Checks the utility helpers: the Intents built to open files by extension, size formatting, the
 * download directory preference, preference defaults, the download tables and their lookup, and
 * OneShotFlag's consume-once rule. The only UI is a bare Activity whose shadow records started
 * Intents. The database test writes rows straight into the helper's tables and reads them back
 * through AppUtils.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void filesOpenWithTheAppsForTheirType() {
        assertEquals("audio/*", AppUtils.buildOpenIntent(app, "/sdcard/a.mp3").getType());
        // The data is a file: URI built from the raw path.
        assertEquals("file:///sdcard/a.mp3", AppUtils.buildOpenIntent(app, "/sdcard/a.mp3").getDataString());
        assertEquals("image/gif", AppUtils.buildOpenIntent(app, "/sdcard/a.gif").getType());
        assertEquals("image/jpeg", AppUtils.buildOpenIntent(app, "/sdcard/a.png").getType());
        assertEquals("text/plain", AppUtils.buildOpenIntent(app, "/sdcard/a.txt").getType());
        assertEquals("video/*", AppUtils.buildOpenIntent(app, "/sdcard/a.mpeg").getType());
        assertEquals("*/*", AppUtils.buildOpenIntent(app, "/sdcard/a.doc").getType());

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // An mp4 goes through a chooser, and the view Intent inside it is read back from
        // EXTRA_INTENT.
        AppUtils.openFile(activity, "/sdcard/b.mp4");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", view.getType());
        assertEquals("file:///sdcard/b.mp4", view.getDataString());

        // An apk is started directly with the package-archive type, not wrapped in a chooser.
        AppUtils.openFile(activity, "/sdcard/c.apk");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file:///sdcard/c.apk", install.getDataString());
        AppUtils.installApk(activity, "/sdcard/c.apk");
        // installApk starts an Intent of the same type that openFile used for the apk.
        assertEquals(install.getType(), shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void sizesAndTheDownloadDirectory() {
        // A negative size formats to the empty string.
        assertEquals("", AppUtils.formatFileSize(app, -1));
        // Units are powers of 1000: 2048 / 1000 = 2.048, shown to two places as 2.05.
        assertEquals("2.05 kB", AppUtils.formatFileSize(app, 2048));

        PrefsHelper.savePreference(app, AppUtils.extraDefaultPath, "MyDownloads");
        String directory = AppUtils.getDownloadDirectory(app);
        // The saved name is taken relative to the external storage root, and after the call the
        // directory exists.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyDownloads", directory);
        assertTrue(new File(directory).isDirectory());
    }

    @Test
    public void preferencesHaveTheirDefaults() {
        // A null context gives the empty string instead of failing.
        assertEquals("", PrefsHelper.loadString(null, PrefsHelper.keyUdid));
        assertEquals("", PrefsHelper.loadString(app, PrefsHelper.keyUdid));
        // Unset keys give 0 for the queue count and true for notifications on.
        assertEquals(0, PrefsHelper.loadInt(app, PrefsHelper.keyQueueCount));
        assertTrue(PrefsHelper.loadBoolean(app, PrefsHelper.keyNotificationOn));
        PrefsHelper.savePreference(app, PrefsHelper.keyUdid, "u1");
        assertEquals("u1", PrefsHelper.loadString(app, PrefsHelper.keyUdid));
    }

    @Test
    public void downloadTablesHoldWhatIsStillToDownload() {
        // Opening the helper's database leaves all three tables in place.
        SQLiteDatabase db = new DownloadDatabaseHelper(app).getWritableDatabase();
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN (?, ?, ?)",
                new String[]{DownloadDatabaseHelper.downloadTable, DownloadDatabaseHelper.queueTable,
                        DownloadDatabaseHelper.notificationTable});
        assertEquals(3, tables.getCount());
        tables.close();
        ContentValues row = new ContentValues();
        row.put(DownloadDatabaseHelper.columnDownId, "7");
        // Row 7 sets file_to_download to 1, while row 8 leaves it unset.
        row.put(DownloadDatabaseHelper.columnFileToDownload, "1");
        db.insert(DownloadDatabaseHelper.downloadTable, null, row);
        row.clear();
        row.put(DownloadDatabaseHelper.columnDownId, "8");
        db.insert(DownloadDatabaseHelper.downloadTable, null, row);
        db.close();

        assertEquals("1", AppUtils.getFileToDownload("7", app));
        // An unset column and a missing row both read as "0".
        assertEquals("0", AppUtils.getFileToDownload("8", app));
        assertEquals("0", AppUtils.getFileToDownload("9", app));
    }

    @Test
    public void oneShotFlagIsConsumedOnce() {
        // The first consume returns the set value and clears it, so the second sees false.
        OneShotFlag.setPending(true);
        assertTrue(OneShotFlag.consumePending());
        assertFalse(OneShotFlag.consumePending());
    }
}
