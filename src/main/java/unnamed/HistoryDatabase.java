package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The browsing history: one row per URL with its latest title and visit time, in the database
 * "historyManager".
 */
public class HistoryDatabase extends SQLiteOpenHelper {
    public static final String TABLE = "history";
    private final SQLiteDatabase db;

    public HistoryDatabase(Context context) {
        super(context.getApplicationContext(), "historyManager", null, 1);
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, url TEXT UNIQUE, title TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Records a visit: a URL already listed gets the new title and time.
     */
    public synchronized void insert(String url, String title) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        values.put("time", System.currentTimeMillis());
        if (db.update(TABLE, values, "url = ?", new String[]{url}) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    public boolean isOpen() {
        return db.isOpen();
    }
}
