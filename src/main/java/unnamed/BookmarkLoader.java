package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the history page (latest visit first) to the app's files and gives its URL.
 */
public class BookmarkLoader {

    public static String getBookmarksUrl(Context context) {
        StringBuilder html = new StringBuilder(BookmarkHtml.HEADER);
        HistoryDatabase database = new HistoryDatabase(context);
        Cursor cursor = database.getReadableDatabase().query(HistoryDatabase.TABLE, new String[]{"url", "title"}, null, null, null, null, "time DESC");
        while (cursor.moveToNext()) {
            String url = TextUtils.htmlEncode(cursor.getString(0));
            // Both values are HTML-escaped before they go into the markup; a null title becomes
            // empty, and the URL serves as the row's link and as its small second line.
            String title = TextUtils.htmlEncode(cursor.getString(1) != null ? cursor.getString(1) : "");
            html.append("<div class=\"box\"><a href=\"").append(url).append("\" ></a><div class=\"stuff\" ><p class=\"ellipses\">")
                    .append(title).append("<br><small>").append(url).append("</small></p></div></div>");
        }
        cursor.close();
        database.close();
        // Closes the content div that the header opened.
        html.append("</div></body></html>");
        File page = new File(context.getFilesDir(), "history.html");
        try {
            FileWriter writer = new FileWriter(page, false);
            writer.write(html.toString());
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The URL is returned even when the write failed.
        return "file://" + page;
    }
}
