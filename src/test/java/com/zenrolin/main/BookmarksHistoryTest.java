/*
 * Robolectric tests that drive MainActivity through its popup menus, link-menu dialogs, WebView
 * chrome client and URL bar, then check what lands in BookmarkStore, in HistoryDatabase and in the
 * HTML pages the activity writes to its files directory. setUp configures Launcher before every
 * test, and each test then starts a fresh activity through launch(); some tests seed the bookmark
 * store before that call. The private helpers wrap UserActions and Robolectric shadows so that
 * each step reads as a user action. Work that finishes later (history writes, autocomplete
 * filtering) is awaited with bounded loops of at most 200 polls 10 ms apart.
 */
package com.zenrolin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import unnamed.Bookmark;
import unnamed.BookmarkStore;
import unnamed.HistoryDatabase;

@RunWith(RobolectricTestRunner.class)
public class BookmarksHistoryTest {
    /**
     * Only the string is compared against what the shadow WebView records as loaded, so the
     * address is never fetched by these tests.
     */
    private static final String PAGE = "http://127.0.0.1:9/a.html";
    private Context app;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // launch() is kept out of setUp so a test can add bookmarks through the application
        // context before the activity reads them.
        Launcher.offlineWithDownloadService("ZoomAnimationActivity");
    }

    private void launch() {
        // setup() runs the activity through create, start and resume, so its views and first tab
        // exist when this returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private WebView page() {
        return UserActions.page(activity);
    }

    private String lastUrl() {
        // Reads the last URL passed to loadUrl on whichever WebView UserActions.page reports for
        // the activity.
        return shadowOf(page()).getLastLoadedUrl();
    }

    private void type(String text) {
        UserActions.type(activity, text);
    }

    private View menuItem(int button, int item) {
        return UserActions.popupItem(activity, button, item);
    }

    private void click(AlertDialog dialog, int which) {
        // The main looper is drained after the press so the dialog's posted work, such as showing
        // a follow-up dialog, has run before the test looks for the latest dialog.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String read(String name) throws Exception {
        // Reads a page the activity wrote under its files directory as UTF-8; a missing file makes
        // the test fail with an exception.
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()), "UTF-8");
    }

    @Test
    public void topMenuAddsBookmarkAndItsLinkMenuOpensEditsDeletes() throws Exception {
        launch();
        type(PAGE);
        // Bookmarking from the options popup saves the page that type() loaded, so exactly one
        // stored entry with PAGE is expected.
        menuItem(R.id.options, R.id.tv_bookmark).performClick();
        List<Bookmark> stored = new BookmarkStore(activity).getBookmarks(true);
        assertEquals(1, stored.size());
        assertEquals(PAGE, stored.get(0).getUrl());

        menuItem(R.id.menu, R.id.ll_bookmarks).performClick();
        // The bookmarks entry loads a generated local file rather than a web page, and that file
        // must contain an anchor for the saved URL.
        String bookmarksPage = "file://" + activity.getFilesDir() + "/bookmarks.html";
        assertEquals(bookmarksPage, lastUrl());
        assertTrue(read("bookmarks.html").contains("<a href=\"" + PAGE + "\" >"));

        LinearLayout tabs = activity.findViewById(R.id.TabLayout);
        int tabCount = tabs.getChildCount();
        // Each link menu is a fresh dialog, so every step fetches the latest one before pressing a
        // button.
        activity.showLinkMenu(PAGE);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the link in a new tab, which shows as one more child of the
        // tab strip.
        assertEquals(tabCount + 1, tabs.getChildCount());

        activity.showLinkMenu(PAGE);
        // The neutral button opens an edit dialog whose view is a vertical layout with the title
        // field at index 0 and the URL field at index 1.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout fields = (LinearLayout) shadowOf(edit).getView();
        ((EditText) fields.getChildAt(0)).setText("Edited");
        ((EditText) fields.getChildAt(1)).setText("http://127.0.0.1:9/b.html");
        // Saving replaces the existing entry rather than adding one, so the edited values are read
        // back from index 0.
        click(edit, AlertDialog.BUTTON_POSITIVE);
        stored = new BookmarkStore(activity).getBookmarks(true);
        assertEquals("Edited", stored.get(0).getTitle());
        assertEquals("http://127.0.0.1:9/b.html", stored.get(0).getUrl());

        activity.showLinkMenu("http://127.0.0.1:9/b.html");
        // The negative button deletes the bookmark; the menu is opened with the edited URL, since
        // PAGE is no longer stored.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, new BookmarkStore(activity).getBookmarks(true).size());
    }

    @Test
    public void titleChangeRecordsHistoryAndHistoryPageListsIt() throws Exception {
        launch();
        type(PAGE);
        WebView webView = page();
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Old title");
        // Two titles arrive for the same URL; the final checks require the history page to show
        // only the later one.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Fish & Chips");
        HistoryDatabase history = new HistoryDatabase(activity);
        // The history row is written off the test thread, so this polls up to 200 times with 10 ms
        // sleeps (about 2 s) until the row for PAGE carries the second title.
        for (int i = 0; i < 200; i++) {
            Cursor cursor = history.getReadableDatabase().rawQuery("SELECT title FROM history WHERE url = ?", new String[]{PAGE});
            boolean done = cursor.moveToFirst() && "Fish & Chips".equals(cursor.getString(0));
            cursor.close();
            if (done) {
                break;
            }
            Thread.sleep(10);
        }
        // Closes this test's own database handle; the activity's handle is separate.
        history.close();

        menuItem(R.id.menu, R.id.ll_history).performClick();
        assertEquals("file://" + activity.getFilesDir() + "/history.html", lastUrl());
        String html = read("history.html");
        assertTrue(html.contains("<a href=\"" + PAGE + "\" >"));
        // The & in the title must appear HTML-escaped in the generated page.
        assertTrue(html.contains("Fish &amp; Chips"));
        assertTrue(!html.contains("Old title"));
    }

    @Test
    public void typingOffersMatchingBookmarksAndPickingNavigatesOrSearches() throws Exception {
        // Bookmarks are stored through the application context before launch, so the URL bar's
        // adapter can match them from its first filter.
        BookmarkStore store = new BookmarkStore(app);
        store.addBookmark(new Bookmark("http://127.0.0.1:9/kiwi", "Kiwi Recipes"));
        store.addBookmark(new Bookmark("http://127.0.0.1:9/plum", "Plums"));
        launch();
        AutoCompleteTextView urlInput = activity.findViewById(R.id.enterUrl);
        urlInput.requestFocus();
        urlInput.setText("kiw");
        ListAdapter adapter = urlInput.getAdapter();
        // Each pass sleeps and then idles the main looper, so filter results published through the
        // looper reach the adapter; gives up after 200 passes.
        for (int i = 0; i < 200 && adapter.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, adapter.getCount());
        // the count handed on to the URL bar decides whether its drop-down shows
        final int[] offered = {-1};
        ((Filterable) adapter).getFilter().filter("kiw", count -> offered[0] = count);
        // The filter answers through the listener asynchronously, so offered stays -1 until the
        // count arrives; "kiw" should match only the kiwi bookmark, not the plum one.
        for (int i = 0; i < 200 && offered[0] < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, offered[0]);
        // Builds the first suggestion row as the drop-down would and checks that its title view
        // holds the bookmark's title.
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("Kiwi Recipes", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The click listener works from the row view it is given, so passing a null parent and
        // zero ids is enough to open the bookmark's URL.
        urlInput.getOnItemClickListener().onItemClick(null, row, 0, 0);
        assertEquals("http://127.0.0.1:9/kiwi", lastUrl());

        // A web suggestion's row, as the suggestion task builds it.
        row = activity.getLayoutInflater().inflate(R.layout.two_line_autocomplete, null);
        ((TextView) row.findViewById(R.id.title)).setText("kiwi pie");
        ((TextView) row.findViewById(R.id.url)).setText(activity.getString(R.string.suggestion) + " \"kiwi pie\"");
        // A row whose URL line begins with the suggestion label is treated as a search for its
        // title, so "kiwi pie" is form-encoded with the space as "+".
        urlInput.getOnItemClickListener().onItemClick(null, row, 0, 0);
        // The loaded URL is passed as the failure message so a mismatch shows what was loaded.
        assertTrue(lastUrl(), lastUrl().endsWith("q=kiwi+pie"));
    }

    @Test
    public void bookmarksPageIsSortedByTitleIgnoringCaseAndEscaped() throws Exception {
        BookmarkStore store = new BookmarkStore(app);
        // Added out of order; a plain comparison would put "Beta" before "alpha" because an
        // upper-case B sorts before a lower-case a, so the expected alpha, Beta, gamma order
        // proves case is ignored.
        store.addBookmark(new Bookmark("http://127.0.0.1:9/g", "gamma"));
        // The title holds <, > and &, and the URL holds & and double quotes, so escaping is
        // checked in both the text and the href attribute.
        store.addBookmark(new Bookmark("http://127.0.0.1:9/?a=1&b=\"2\"", "Beta <b> & Co"));
        store.addBookmark(new Bookmark("http://127.0.0.1:9/a", "alpha"));
        launch();
        menuItem(R.id.menu, R.id.ll_bookmarks).performClick();
        String html = read("bookmarks.html");
        int alpha = html.indexOf(">alpha<");
        int beta = html.indexOf(">Beta &lt;b&gt; &amp; Co<");
        int gamma = html.indexOf(">gamma<");
        // indexOf returns -1 for a missing entry, so alpha > 0 also checks that the first entry
        // exists; the page HTML is the failure message.
        assertTrue(html, alpha > 0 && alpha < beta && beta < gamma);
        assertTrue(html.contains("href=\"http://127.0.0.1:9/?a=1&amp;b=&quot;2&quot;\""));
        // The generated page must end exactly with the closing tags, with nothing after them.
        assertTrue(html.endsWith("</div></body></html>"));
    }
}
