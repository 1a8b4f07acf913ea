/*
 * Keeps the bookmarks as one JSON array in files/bookmarks.json. Every change reads the whole list
 * with getBookmarks(false), edits it in memory and writes it all back through saveBookmarks, so
 * the file keeps insertion order and sorting happens only on read.
 */
package unnamed;

import android.content.Context;

import com.zenrolin.main.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The bookmarks, kept as a JSON array of {url, title} in the app's file "bookmarks.json".
 */
public class BookmarkStore {
    private final File file;

    public BookmarkStore(Context context) {
        this.file = new File(context.getFilesDir(), "bookmarks.json");
    }

    /**
     * Reads the stored bookmarks, sorted by title (ignoring case) when asked.
     */
    public List<Bookmark> getBookmarks(boolean sort) {
        List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        // A missing file means no bookmarks yet, not an error.
        if (!file.exists()) {
            return bookmarks;
        }
        try {
            StringBuilder text = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                // Lines are joined without line breaks; saveBookmarks writes the array on a single
                // line, so nothing is lost.
                for (String line; (line = reader.readLine()) != null; ) {
                    text.append(line);
                }
            } finally {
                reader.close();
            }
            JSONArray array = new JSONArray(text.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString turns a missing key into an empty string, so url and title are never
                // null here; the icon is not stored and is always the bookmarks drawable.
                bookmarks.add(new Bookmark(item.optString("url"), item.optString("title"), R.drawable.ic_bookmarks));
            }
        } catch (IOException | JSONException e) {
            // On an I/O or parse failure, the bookmarks read before it are still returned.
            e.printStackTrace();
        }
        if (sort) {
            Collections.sort(bookmarks, new Comparator<Bookmark>() {
                @Override
                public int compare(Bookmark a, Bookmark b) {
                    // Lower-casing uses the default locale, so for example "b" and "A" sort as
                    // "A", then "b".
                    return a.getTitle().toLowerCase(Locale.getDefault()).compareTo(b.getTitle().toLowerCase(Locale.getDefault()));
                }
            });
        }
        return bookmarks;
    }

    public void addBookmark(Bookmark bookmark) {
        List<Bookmark> bookmarks = getBookmarks(false);
        // Duplicates are not checked, so the same URL can be stored twice.
        bookmarks.add(bookmark);
        saveBookmarks(bookmarks);
    }

    /**
     * Removes every bookmark with the given URL.
     */
    public void removeBookmark(String url) {
        List<Bookmark> bookmarks = getBookmarks(false);
        // Walking from the end keeps the indexes of unchecked items valid after a removal.
        for (int i = bookmarks.size() - 1; i >= 0; i--) {
            if (bookmarks.get(i).getUrl().equals(url)) {
                bookmarks.remove(i);
            }
        }
        saveBookmarks(bookmarks);
    }

    public void saveBookmarks(List<Bookmark> bookmarks) {
        JSONArray array = new JSONArray();
        try {
            for (Bookmark bookmark : bookmarks) {
                array.put(new JSONObject().put("url", bookmark.getUrl()).put("title", bookmark.getTitle()));
            }
            FileOutputStream out = new FileOutputStream(file, false);
            try {
                out.write(array.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
