/*
 * Feeds the drop-down of a typed address box. Each filter pass matches the text against the stored
 * bookmarks and may start a background task that fetches up to five web completions. Both paths
 * rebuild the shown rows through mergeSuggestions, which orders bookmarks, history and web entries
 * and sets a limit for each. The filter's worker thread, the fetch task and the UI thread share
 * the adapter's lists, and shownItems is replaced only in publishResults and publishSuggestions,
 * which run on the UI thread. Web suggestions are fetched only while the suggestion setting is on
 * and the adapter is not in private mode.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolin.main.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SuggestionAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * The rows the drop-down shows; getCount, getItem and getView read it, and each merge replaces
     * it as a whole rather than editing it.
     */
    private List<Bookmark> shownItems = new ArrayList();
    /**
     * Every stored bookmark, loaded at construction and again by reloadEntries; each filter pass
     * searches this list, so bookmarks added later appear only after a reload.
     */
    private List<Bookmark> allItems;
    private BookmarkStore dataSource;
    private SharedPreferences prefs;
    private boolean privateMode;
    private boolean suggestionsEnabled = true;
    private String suggestionLabel;
    /**
     * The factory and the parser are created on the first fetch and kept for later ones; each
     * fetch resets the shared parser with setInput.
     */
    private XmlPullParserFactory parserFactory;
    private XmlPullParser parser;
    private List<Bookmark> historyItems = new ArrayList();
    private List<Bookmark> bookmarkItems = new ArrayList();
    /**
     * Replaced by the list of each finished fetch, and cleared when the suggestion setting is
     * turned off.
     */
    private List<Bookmark> webSuggestions = new ArrayList();

    public SuggestionAdapter(Context context, boolean privateMode) {
        this.dataSource = new BookmarkStore(context);
        this.allItems = this.dataSource.getBookmarks(true);
        this.prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        this.suggestionsEnabled = this.prefs.getBoolean("GoogleSearchSuggestions", true);
        this.context = context;
        this.suggestionLabel = this.context.getString(R.string.suggestion);
        this.privateMode = privateMode;
    }

    /**
     * Re-reads the suggestion setting; when it is now off, the old web suggestions are cleared so
     * the next merge drops them.
     */
    public void refreshSettings()
    {
        this.suggestionsEnabled = this.prefs.getBoolean("GoogleSearchSuggestions", true);
        if(!this.suggestionsEnabled && this.webSuggestions != null)
        {
            this.webSuggestions.clear();
        }
    }

    public void reloadEntries()
    {
        this.allItems = this.dataSource.getBookmarks(true);
    }

    public int getCount() {
        return this.shownItems != null?this.shownItems.size():0;
    }

    public Object getItem(int position) {
        return this.shownItems.get(position);
    }

    public long getItemId(int position) {
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestionAdapter.ViewHolder holder = null;
        View row = convertView;
        // A new row is inflated only when there is no view to reuse; its child views are looked up
        // once and kept in the tag, so a recycled row skips findViewById.
        if(convertView == null) {
            row = ((Activity)this.context).getLayoutInflater().inflate(R.layout.two_line_autocomplete, parent, false);
            holder = new SuggestionAdapter.ViewHolder();
            holder.title = (TextView)row.findViewById(R.id.title);
            holder.url = (TextView)row.findViewById(R.id.url);
            holder.icon = (ImageView)row.findViewById(R.id.suggestionIcon);
            row.setTag(holder);
        } else {
            holder = (SuggestionAdapter.ViewHolder)row.getTag();
        }

        Bookmark item = this.shownItems.get(position);
        holder.title.setText(item.getTitle());
        holder.url.setText(item.getUrl());
        int icon = R.drawable.ic_bookmarks;
        // Only the bookmark, history and search icons are recognized; any other image id falls
        // back to the bookmark icon set above.
        switch(item.getImageId()) {
            case R.drawable.ic_bookmarks:
                icon = R.drawable.ic_bookmarks;
                break;
            case R.drawable.ic_historynew:
                icon = R.drawable.ic_historynew;
                break;
            case R.drawable.ic_search:
                icon = R.drawable.ic_search;
        }

        holder.icon.setImageDrawable(this.context.getResources().getDrawable(icon));
        return row;
    }

    public Filter getFilter() {
        return this.new SuggestionFilter();
    }

    /**
     * Online means an active network that reports itself connected; a missing connectivity service
     * counts as offline.
     */
    private boolean isOnline(Context context) {
        NetworkInfo netInfo = getNetworkInfo(context);
        return netInfo != null && netInfo.isConnected();
    }

    private NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null?null:cm.getActiveNetworkInfo();
    }

    /**
     * Builds the shown list in a fixed order: bookmarks, then history, then web suggestions, each
     * capped by a limit that grows when the other sources have few entries. With suggestions on
     * and not private, 4 bookmarks, no history and 5 web results give maxWeb 3 (history count
     * below 1), so the list is 2 bookmarks and 3 suggestions. With 1 bookmark and 5 web results,
     * maxWeb is 5 - 1 = 4, giving 1 bookmark and 4 suggestions.
     */
    public List<Bookmark> mergeSuggestions() {
        List<Bookmark> newListItems = new ArrayList<Bookmark>();
        int webSuggestionCount = this.webSuggestions != null?this.webSuggestions.size():0;
        int historyCount = this.historyItems != null?this.historyItems.size():0;
        int bookmarkCount = this.bookmarkItems != null?this.bookmarkItems.size():0;
        int maxBookmarks;
        int maxHistory;
        int maxWeb;
        // Without web suggestions, the default limits leave more room for bookmarks and history.
        if(this.suggestionsEnabled && !this.privateMode) {
            maxBookmarks = 2;
            maxHistory = 1;
        } else {
            maxBookmarks = 3;
            maxHistory = 2;
        }

        if(bookmarkCount + historyCount < 3) {
            maxWeb = 5 - (bookmarkCount + historyCount);
        } else if(bookmarkCount < 2) {
            maxWeb = 2 + (2 - bookmarkCount);
        } else if(historyCount < 1) {
            maxWeb = 3;
        } else {
            maxWeb = 2;
        }

        // Few web and bookmark entries raise the history limit to fill the gap; with 0 web entries
        // and 2 bookmarks it becomes 5 - 2 = 3.
        if(webSuggestionCount + bookmarkCount < 4) {
            maxHistory = 5 - (webSuggestionCount + bookmarkCount);
        }

        // Likewise, few web and history entries raise the bookmark limit; with no web entries, no
        // history and 6 matching bookmarks it becomes 5.
        if(webSuggestionCount + historyCount < 3) {
            maxBookmarks = 5 - (webSuggestionCount + historyCount);
        }

        int i;
        for(i = 0; i < bookmarkCount && i < maxBookmarks; ++i) {
            newListItems.add(this.bookmarkItems.get(i));
        }
 
        for(i = 0; i < historyCount && i < maxHistory; ++i) {
            newListItems.add(this.historyItems.get(i));
        }

        for(i = 0; i < webSuggestionCount && i < maxWeb; ++i) {
            newListItems.add(this.webSuggestions.get(i));
        }

        return newListItems;
    }

    class ViewHolder {
        TextView title;
        TextView url;
        ImageView icon;

        private ViewHolder() {
        }
    }

    /**
     * Fetches web suggestions for one search term off the UI thread and hands them back on it
     * through onPostExecute.
     */
    class SuggestionFetchTask extends AsyncTask<String, Void, List<Bookmark>> {
        private SuggestionFetchTask() {
        }

        @Override
        protected List<Bookmark> doInBackground(String... passedSearchTerm) {
            return this.fetchSuggestions(passedSearchTerm);
        }
        
        @Override
        protected void onPostExecute(List<Bookmark> suggestions) {
            this.publishSuggestions(suggestions);
        }

        protected List<Bookmark> fetchSuggestions(String... passedSearchTerm) {
            InputStream stream = null;
            List result = null;

            // Offline, the task still yields an empty list, which clears earlier web suggestions
            // when it is published.
            if(!SuggestionAdapter.this.isOnline(SuggestionAdapter.this.context)) {
                result = new ArrayList();
            } else {
                result = new ArrayList();
                String searchTerm = passedSearchTerm[0];

                try {
                    // Percent-encodes the term for the query string; if encoding fails, the raw
                    // term is used.
                    searchTerm = URLEncoder.encode(searchTerm, "ISO-8859-1");
                } catch(UnsupportedEncodingException encodingError) {
                    encodingError.printStackTrace();
                }

                try {
                    URL url = new URL("https://google.com/complete/search?q=" + searchTerm + "&output=toolbar&hl=en");
                    stream = url.openStream();
                    if(SuggestionAdapter.this.parserFactory == null) {
                        SuggestionAdapter.this.parserFactory = XmlPullParserFactory.newInstance();
                        SuggestionAdapter.this.parserFactory.setNamespaceAware(true);
                    }

                    if(SuggestionAdapter.this.parser == null) {
                        SuggestionAdapter.this.parser = SuggestionAdapter.this.parserFactory.newPullParser();
                    }

                    // The response is read as ISO-8859-1, the same charset used to encode the
                    // query.
                    SuggestionAdapter.this.parser.setInput(stream, "ISO-8859-1");

                    int eventType;
                    String suggestion;

                    // Each suggestion element's data attribute becomes one entry, titled with the
                    // localized label and the quoted text, whose URL field holds the bare text;
                    // reading stops after five.
                    for(eventType = SuggestionAdapter.this.parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = SuggestionAdapter.this.parser.next()) {
                        if(eventType == XmlPullParser.START_TAG && "suggestion".equals(SuggestionAdapter.this.parser.getName())) {
                            suggestion = SuggestionAdapter.this.parser.getAttributeValue(null, "data");
                            result.add(new Bookmark(SuggestionAdapter.this.suggestionLabel + " \"" + suggestion + "\"", suggestion, R.drawable.ic_search));
                            if(result.size() >= 5) {
                                break;
                            }
                        }
                    }
                } catch(FileNotFoundException notFound) {
                    // Network, URL and parse errors are swallowed, and any entries read before the
                    // failure are still returned.
                    if(stream != null) {
                        try {
                            stream.close();
                        } catch(IOException ignored) {
                            ;
                        }
                    }
                } catch(MalformedURLException badUrl) {
                    if(stream != null) {
                        try {
                            stream.close();
                        } catch(IOException ignored) {
                            ;
                        }
                    }
                } catch(IOException ioError) {
                    if(stream != null) {
                        try {
                            stream.close();
                        } catch(IOException ignored) {
                            ;
                        }
                    }
                } catch(XmlPullParserException parseError) {
                    if(stream != null) {
                        try {
                            stream.close();
                        } catch(IOException ignored) {
                            ;
                        }
                    }
                } finally {
                    // Closes the stream whether parsing finished, stopped at five entries or
                    // failed.
                    if(stream != null) {
                        try {
                            stream.close();
                        } catch(IOException ignored) {
                            ;
                        }
                    }

                }
            }

            return result;
        }

        /**
         * Runs on the UI thread: swaps in the new web suggestions and rebuilds the shown list with
         * the current bookmark matches.
         */
        protected void publishSuggestions(List<Bookmark> suggestions) {
            synchronized(SuggestionAdapter.this.shownItems) {
                SuggestionAdapter.this.webSuggestions = suggestions;
                SuggestionAdapter.this.shownItems = SuggestionAdapter.this.mergeSuggestions();
                SuggestionAdapter.this.notifyDataSetChanged();
            }
        }
    }

    public class SuggestionFilter extends Filter {
        public SuggestionFilter() {
        }

        /**
         * Runs on the filter's worker thread for each change of the typed text; a null constraint
         * yields empty results.
         */
        protected Filter.FilterResults performFiltering(CharSequence constraints) {
            Filter.FilterResults result = new Filter.FilterResults();
            if(constraints != null) {
                // Case is ignored using the default locale, for both the typed term and each
                // bookmark's title and URL.
                String searchTerm = constraints.toString().toLowerCase(Locale.getDefault());
                if(searchTerm != null) {
                    // The web fetch runs alongside this pass and publishes on its own; this pass
                    // does not wait for it.
                    if(SuggestionAdapter.this.suggestionsEnabled && !SuggestionAdapter.this.privateMode) {
                        (SuggestionAdapter.this.new SuggestionFetchTask()).execute(new String[]{searchTerm});
                    }
                
                    List newListItems = new ArrayList();
                    // A bookmark matches when the term appears anywhere in its title or URL, so an
                    // empty term matches every bookmark.
                    SuggestionAdapter.this.bookmarkItems = new ArrayList();
                    for(Bookmark item : SuggestionAdapter.this.allItems) {
                        if(item.getTitle().toLowerCase(Locale.getDefault()).contains(searchTerm) || item.getUrl().toLowerCase(Locale.getDefault()).contains(searchTerm)) {
                            SuggestionAdapter.this.bookmarkItems.add(item);
                        }
                    }

                    // The text view shows its drop-down only for a count above 0
                    result.count = SuggestionAdapter.this.mergeSuggestions().size();
                    result.values = newListItems;
                }
            }

            return result;
        }

        /**
         * Choosing a row puts its URL into the text box; for a web suggestion, that is the
         * suggestion text itself.
         */
        public CharSequence convertResultToString(Object resultValue) {
            return ((Bookmark)resultValue).getUrl();
        }

        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            synchronized(SuggestionAdapter.this.shownItems) {
                // Rebuilds from the adapter's own lists rather than from results.values, combining
                // the new bookmark matches with whatever web suggestions have arrived.
                SuggestionAdapter.this.shownItems = SuggestionAdapter.this.mergeSuggestions();
                SuggestionAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
