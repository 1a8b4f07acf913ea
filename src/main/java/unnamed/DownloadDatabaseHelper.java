/*
 * Creates and opens a local SQLite database with three tables: download records, a queue table
 * with the same columns, and notifications. The table and column names live in public static
 * fields that onCreate joins into CREATE TABLE statements, so other code can build queries with
 * the same names. SQLiteOpenHelper calls onCreate when the database file does not yet exist, and
 * the "if not exists" clauses make each statement do nothing if its table is already there.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {
    /**
     * The name and version are passed to SQLiteOpenHelper. Raising dbVersion makes it call
     * onUpgrade on an existing database instead of onCreate, so new tables or columns appear there
     * only if onUpgrade adds them.
     */
    public static String dbName = "app.dp";
    public static int dbVersion = 1;

    public static String downloadTable = "downloadFileDetails";
    public static String queueTable = "quedownloadFileDetails";
    public static String notificationTable = "notificationlisttable";

    /**
     * _id is the only integer column, an autoincrement key. Every other column is declared TEXT,
     * so sizes, percentages, progress and flags are stored and read back as strings.
     */
    public static String columnId = "_id";
    public static String columnDownId = "down_id";
    public static String columnFileName = "file_name";
    public static String columnFileIcon = "file_icon";
    public static String columnVersion = "version";
    public static String columnSize = "size";
    public static String columnFileLocation = "file_location";
    public static String columnDataDownloaded = "data_downloaded";
    public static String columnDataTotal = "data_total";
    public static String columnPercent = "percent";
    public static String columnProgress = "progress";
    public static String columnDId = "d_id";
    public static String columnIsRemoved = "isRemoved";
    public static String columnIsInPause = "is_in_pause";
    public static String columnLastModification = "file_last_modification";
    public static String columnDownloadSpeed = "FILE_DOWNLOAD_SPEED";
    public static String columnFileToDownload = "FILE_TO_DOWNLOAD";

    public static String columnNotificationMessage = "NOTIFICATION_MESSAGE";
    public static String columnNotificationImage = "NOTIFICATION_IMAGE";
    public static String columnNotificationCatId = "NOTIFICATION_CAT_ID";

    public DownloadDatabaseHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String createDownloadTable = "CREATE TABLE if not exists " + downloadTable + " ( " + columnId + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + columnFileName + " TEXT, " + columnFileIcon + " TEXT, " + columnVersion + " TEXT, " + columnSize + " TEXT, " + columnFileLocation + " TEXT, "
                + columnDownId + " TEXT, " + columnDataDownloaded + " TEXT, " + columnPercent + " TEXT, " + columnProgress + " TEXT, "
                + columnDId + " TEXT, " + columnIsInPause + " TEXT, " + columnDataTotal + " TEXT, " + columnLastModification + " TEXT, "
                + columnDownloadSpeed + " TEXT, " + columnFileToDownload + " TEXT, " + columnIsRemoved + " TEXT" + ")";

        sqLiteDatabase.execSQL(createDownloadTable);

        // The queue table repeats the download table's column list exactly, so a row can be copied
        // between the two tables column for column.
        String createQuedownloadTable = "CREATE TABLE if not exists " + queueTable + " ( " + columnId + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + columnFileName + " TEXT, " + columnFileIcon + " TEXT, " + columnVersion + " TEXT, " + columnSize + " TEXT, " + columnFileLocation + " TEXT, "
                + columnDownId + " TEXT, " + columnDataDownloaded + " TEXT, " + columnPercent + " TEXT, " + columnProgress + " TEXT, "
                + columnDId + " TEXT, " + columnIsInPause + " TEXT, " + columnDataTotal + " TEXT, " + columnLastModification + " TEXT, "
                + columnDownloadSpeed + " TEXT, " + columnFileToDownload + " TEXT, " + columnIsRemoved + " TEXT" + ")";

        sqLiteDatabase.execSQL(createQuedownloadTable);

        String createNotificationTable = "CREATE TABLE if not exists " + notificationTable + " ( " + columnId + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + columnNotificationImage + " TEXT, " + columnNotificationCatId + " TEXT, "
                + columnNotificationMessage + " TEXT" + ")";

        sqLiteDatabase.execSQL(createNotificationTable);
    }

    /**
     * The body is empty, so a version bump leaves the existing schema and data as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
