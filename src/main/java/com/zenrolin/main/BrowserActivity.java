/*
 * Runs a tabbed web browser screen. It keeps parallel lists of tab web views and their numeric
 * ids; one of them is the current tab, shown in the content holder. The URL bar, menus, popups and
 * back key all act on that current tab. Tab web views report progress, titles, link long-presses,
 * new windows and full-screen views through the BrowserCallbacks methods, and the activity answers
 * by updating the URL bar, opening dialogs or swapping views. Settings come from a private
 * "settings" file read by applySettings, while "account_id_pref" holds data that a chained update
 * task and whitelist task fetch in the background.
 */
package com.zenrolin.main;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenrolin.main.application.PWApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.Bookmark;
import unnamed.BookmarkHtml;
import unnamed.BookmarkLoader;
import unnamed.BookmarkStore;
import unnamed.BrowserCallbacks;
import unnamed.HistoryDatabase;
import unnamed.LinkHandler;
import unnamed.NetworkUtils;
import unnamed.OneShotFlag;
import unnamed.RatePrompt;
import unnamed.SuggestionAdapter;

/**
 * Serves both as a preference-change listener and as the controller that each CustomWebView
 * reports to; onResume re-registers it as the controller on every remaining tab.
 */
public class BrowserActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, BrowserCallbacks {

    private final int version = 1;

    private LinearLayout tabLayout;
    private FrameLayout contentHolder;
    private RelativeLayout backgroundLayout;
    private RelativeLayout urlBar;
    /**
     * tabs and tabIds are parallel lists: the id at position n in tabIds belongs to the web view
     * at position n in tabs, so every add or remove must touch both at the same index.
     */
    private List<CustomWebView> tabs = new ArrayList<>();
    private List<TextView> tabTitles = new ArrayList<>();
    private List<Integer> tabIds = new ArrayList<>();
    private HistoryDatabase historyDatabase;
    private AutoCompleteTextView urlInput;
    private ImageView optionsButton;
    private HorizontalScrollView tabScroll;
    private BookmarkStore bookmarkStore;

    /**
     * The tab whose web view sits in contentHolder. It is null before the first tab exists and
     * after the last one closes, and most handlers dereference it without checking, so they assume
     * a tab is open.
     */
    private CustomWebView currentTab = null;
    /**
     * Next id handed out by newTab. It only grows, so ids stay unique even after tabs close and
     * positions shift.
     */
    private int tabCounter = 0;
    private Context context;
    private Activity activity;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Copy of the "fullscreen" setting made by applySettings; when true the URL bar floats over
     * the page and slides in and out.
     */
    private boolean fullscreen;
    /**
     * Static, so every instance of this activity shares it; setupUrlInput replaces it each time
     * the views are built.
     */
    private static SuggestionAdapter suggestionAdapter;
    private PopupMenu menuPopup;
    /**
     * currentIcon mirrors whichever of the two drawables sits on the right of the URL field, and
     * its width sets the tap area that triggers stop or reload.
     */
    private Drawable clearIcon, refreshIcon, currentIcon;
    /**
     * Pending file-chooser callback, set by openFileChooser and consumed once in onActivityResult.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Prefix that navigateTo appends an encoded query to; applySettings sets it from the "search"
     * index.
     */
    private String searchUrl;
    private ProgressBar progressBar;
    private String homePage;
    private LinearLayout newTabButton;
    private Animation upAnimation, urlBarSlideUp, urlBarSlideDown;

    /**
     * Cached bookmark list, refreshed by exportBookmarks and onResume; editBookmark finds entries
     * by their position in this list.
     */
    private List<Bookmark> bookmarks;

    private LinkHandler linkHandler;

    /**
     * State for full-screen custom views. fullscreenView is non-null while one is shown,
     * fullscreenHolder is the black overlay added to the window decor, and savedOrientation is
     * restored when the view hides.
     */
    private View fullscreenView;
    private BlackOverlay fullscreenHolder;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private int savedOrientation;
    private View videoLoadingView;
    private Bitmap defaultVideoPoster;
    private VideoView videoView;

    private final FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * SDK level, read once and compared against version codes to choose between API paths.
     */
    private final int sdkVersion = Build.VERSION.SDK_INT;
    private MenuInflater menuInflater;
    ImageView menuButton, backButton, forthButton, downloadsButton, homeButton, settingsButton, exitButton, forwardButton, closeButton;
    LinearLayout menuContainer;
    View includeView;
    /**
     * Set by handleNewIntent after it opens a tab for an incoming link; removeTabView then closes
     * the activity if that tab is still selected when it is closed. newTab and selectTabById reset
     * it.
     */
    private boolean closingTab = false;
    /**
     * True while a tab strip item is animating out. closeTab returns early while it is set, so
     * only one removal runs at a time.
     */
    private boolean tabAnimating = false;

    /**
     * Endpoints that WhiteListTask and AppUpdateTask post to.
     */
    String whiteListUrl = "http://api.services.example/webservices/white_list_data.php";
    String blockListUrl = "http://api.services.example/webservices/ads_data/block_list_data.txt";
    String dashboardUrl = "http://api.services.example/webservices/dashboard.php";

    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    RatePrompt ratePrompt;

    private AdView adView;
    /**
     * These hold the text "null" until AppUpdateTask overwrites them from a parsed response.
     */
    String pendingUrl = null;
    String adsDisplay = "null";
    String whiteListAdsVersion = "null";
    String blackListAdsVersion = "null";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);
        context = BrowserActivity.this;


        ratePrompt = new RatePrompt(context);

        analyticsTracker = ((PWApplication) getApplication()).getTracker();

        // Seeds the whitelist host list with one entry. WhiteListTask later overwrites the same
        // key with the server's list when its request succeeds.
        SharedPreferences.Editor accountEditor = getSharedPreferences("account_id_pref", MODE_PRIVATE).edit();
        accountEditor.putString("host_list_white", "www.media-site.example");
        accountEditor.commit();

        // Network work starts only when a connection type other than "Notconnected" is reported.
        // AppUpdateTask then chains into WhiteListTask, and a share event is sent to the analytics
        // tracker.
        if (!NetworkUtils.getConnectionType(context).equals("Notconnected")) {
            new AppUpdateTask().execute(new String[0]);

            analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share").build());
        }


        includeView = findViewById(R.id.include);
        menuContainer = (LinearLayout) findViewById(R.id.menu_container);
        // This listener registration applies to the default preferences file. prefs is reassigned
        // to the "settings" file further down, and every later read uses that file.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        // The toolbar buttons below act on currentTab, so they expect a tab to be open when
        // tapped.
        menuButton = (ImageView) findViewById(R.id.menu);
        backButton = (ImageView) findViewById(R.id.iv_back);
        forthButton = (ImageView) findViewById(R.id.iv_forth);
        downloadsButton = (ImageView) findViewById(R.id.iv_downloads);
        homeButton = (ImageView) findViewById(R.id.iv_home);
        settingsButton = (ImageView) findViewById(R.id.iv_settings);
        exitButton = (ImageView) findViewById(R.id.iv_exit);
        forwardButton = (ImageView) findViewById(R.id.forward);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopup();
            }
        });

        // The forward-arrow view opens the ad-block popup; the forth button below is the one that
        // goes forward in history.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdBlockPopup();
            }
        });

        // Back steps through the tab's history. With no history left it closes the tab, which ends
        // the activity if it was the only one.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentTab.canGoBack()) {
                    currentTab.goBack();
                } else {
                    closeTab(currentTab.getId());

                }
            }
        });

        forthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentTab.canGoForward()) {
                    currentTab.goForward();
                }
            }
        });

        downloadsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DownloadsActivity.class);
                startActivity(intent);
            }
        });

        // Home loads a fixed address into the current tab through navigateTo, not the configured
        // home page.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo("http://www.google.com");
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingsActivity.class);
                startActivity(intent);
            }
        });
        // Ends the process at once, so lifecycle callbacks such as onPause and onDestroy do not
        // run.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
            }
        });

        this.activity = this;
        this.context = this;
        // From here on, prefs and prefsEditor point at the private "settings" file. applySettings
        // must come after this because it writes through prefsEditor.
        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        applySettings();
        initViews();

        // An optional "URL" extra opens a page at startup; an empty value is ignored.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("URL")) {
                String url = getIntent().getExtras().getString("URL");
                System.out.println("URL Got : " + url);

                if (url.equals("") || url.equals(null)) {

                } else {
                    navigateTo(url);
                }
            }
        }

        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void setUrlText(String url) {
        if (url != null) {
            String newUrlText = url.replaceFirst("http://", "");
            if (newUrlText.startsWith("file://")) {
                newUrlText = "";
            }
            urlInput.setText(newUrlText);
        }
    }

    /**
     * Animates the bar toward the new value. A higher value animates from the current position; a
     * lower one is treated as a fresh load and animates up from 0. For example, 30 then 80 slides
     * from 30 to 80, but 80 then 10 restarts at 0 and climbs to 10. At 100 or more the bar hides
     * after 200 ms, which matches the animation length, and the refresh icon appears; below 100
     * the bar stays visible with the clear icon.
     */
    @Override
    public void updateProgress(int progress) {
        if (progress > progressBar.getProgress()) {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
            animation.setDuration(200);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();


        } else if (progress < progressBar.getProgress()) {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, progress);
            animation.setDuration(200);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();

        }

        if (progress >= 100) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    showRefreshIcon();
                }
            }, 200);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            showClearIcon();
        }



    }

    @Override
    public void onTitleChanged(String title, String url) {
    }

    /**
     * updates our history in a background thread
     */
    public void updateHistory(final String title, final String url) {
        // Runs off the UI thread and reopens the database if onPause closed it. Database, state
        // and null errors are logged and dropped, so a failed write does not reach the caller.
        Runnable update = new Runnable() {
            @Override
            public void run() {
                try {
                    if (historyDatabase == null || !historyDatabase.isOpen()) {
                        historyDatabase = new HistoryDatabase(context);
                    }
                    historyDatabase.insert(url, title);
                } catch (IllegalStateException e) {
                    Log.e("Thunder", "IllegalStateException in updateHistory");
                } catch (NullPointerException e) {
                    Log.e("Thunder", "NullPointerException in updateHistory");
                } catch (SQLiteException e) {
                    Log.e("Thunder", "SQLiteException in updateHistory");
                }

            }
        };
        if (url != null && !url.startsWith("file://")) {
            Thread historyThread = new Thread(update);
            historyThread.start();
        }
    }

    /**
     * Close the browser Activity
     */
    public void closeActivity() {
        this.finish();
    }

    /**
     * Request code 1 matches openFileChooser. A cancelled pick or a missing intent delivers null,
     * which still answers the page's request, and the callback is then cleared so it is used only
     * once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {

            if (null == filePathCallback) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;

        }
    }

    @Override
    public void onReady() {

    }

    /**
     * Keeps a page's file chooser callback for onActivityResult (request code 1) and opens the
     * picker.
     */
    public void openFileChooser(ValueCallback<Uri> callback) {
        filePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, null), 1);
    }

    /**
     * Asks the current tab's WebView for the href of the focused node. The answer arrives as a
     * message on linkHandler, which is created on demand.
     */
    @Override
    public void requestFocusNode() {
        if (linkHandler == null)
            linkHandler = new LinkHandler(context);

        Message msg = linkHandler.obtainMessage();
        if (msg != null)
            msg.setTarget(linkHandler);
        currentTab.getWebView().requestFocusNodeHref(msg);
    }

    /**
     * Shows a page's full-screen view inside a touch-absorbing black overlay on the window decor
     * and hides the tab's view. A second request while one is showing is refused through its own
     * callback. The stored callback is later required by hideCustomView.
     */
    @Override
    public void showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        if (view == null)
            return;

        // if a view already exists then immediately terminate the new one
        if (fullscreenView != null && callback != null) {
            callback.onCustomViewHidden();
            return;
        }

        view.setKeepScreenOn(true);
        // Saved so hideCustomView can restore the screen orientation.
        savedOrientation = getRequestedOrientation();

        final FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenHolder = new BlackOverlay(this);
        fullscreenView = view;
        fullscreenHolder.addView(fullscreenView, fullscreenParams);
        decor.addView(fullscreenHolder, fullscreenParams);
        setStatusBarHidden(true);

        // hide the tab while the custom view is shown
        currentTab.setVisibility(View.GONE);

        // Leave full screen when a VideoView child finishes or fails
        if ((view instanceof FrameLayout) && ((FrameLayout) view).getFocusedChild() instanceof VideoView) {
            videoView = (VideoView) ((FrameLayout) view).getFocusedChild();
            videoView.setOnErrorListener(new VideoCompletionListener());
            videoView.setOnCompletionListener(new VideoCompletionListener());
        }

        customViewCallback = callback;
    }

    /**
     * Reverses showCustomView: the tab becomes visible, the overlay is removed, the status bar
     * follows "hidestatus" again, the video listeners are detached and the orientation is
     * restored. It does nothing unless a custom view, its callback and a current tab all exist.
     */
    @Override
    public void hideCustomView() {

        if ((fullscreenView == null) || (customViewCallback == null) || (currentTab == null)) {
            return;
        }


        Log.i("Thunder", "onHideCustomView");

        currentTab.setVisibility(View.VISIBLE);

        fullscreenView.setKeepScreenOn(false);
        // respect the user's preferences on the status bar now that we're no longer in full screen mode
        setStatusBarHidden(prefs.getBoolean("hidestatus", false));

        final FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        if (decor != null)
            decor.removeView(fullscreenHolder);
        // Below KitKat the stored callback is told the view is hidden; any throwable from it is
        // swallowed so the cleanup below still runs.
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Throwable t) {
            }
        }
        // Clearing these lets the next showCustomView call proceed instead of being refused.
        fullscreenHolder = null;
        fullscreenView = null;

        // we've finished with our videoView object here, so remove the call-back from it
        if (videoView != null) {
            videoView.setOnErrorListener(null);
            videoView.setOnCompletionListener(null);
            videoView = null;
        }

        // restore the orientation saved when the custom view was shown
        this.setRequestedOrientation(savedOrientation);
    }


    /**
     * Reacts only to the "currency" key, and then only logs the current "noimages" value from the
     * settings file.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals("currency")) {
            int noImages = prefs.getInt("noimages", 0);
            System.out.println("Imagemode" +" " + noImages);
        }
    }

    /**
     * Decoded once and cached; later calls return the same bitmap.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        if (defaultVideoPoster == null) {
            defaultVideoPoster = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_media_play);
        }
        return defaultVideoPoster;
    }

    /**
     * Inflated once without a parent and reused on later calls.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getVideoLoadingView() {
        if (videoLoadingView == null) {
            videoLoadingView = LayoutInflater.from(this).inflate(R.layout.video_loading_progress, null);
        }
        return videoLoadingView;
    }

    /**
     * Opens a window the page asked for as a new foreground tab and hands that tab's WebView back
     * through the transport; sendToTarget completes the hand-off. A null message opens nothing.
     */
    @Override
    public void onCreateWindow(boolean isUserGesture, Message resultMsg) {
        if (resultMsg != null) {
            newTab(true, "");
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(currentTab.getWebView());
            resultMsg.sendToTarget();
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Acts only in fullscreen mode while the bar is visible. The slide-up listener hides the bar
     * when the animation ends, and showUrlBar does the reverse, with the slide-down listener
     * making the bar visible as it starts.
     */
    @Override
    public void hideUrlBar() {
        if (fullscreen && urlBar.isShown()) {
            urlBar.bringToFront();
            urlBar.startAnimation(urlBarSlideUp);
        }
    }

    @Override
    public void showUrlBar() {
        if (fullscreen && !urlBar.isShown()) {
            urlBar.bringToFront();
            urlBar.startAnimation(urlBarSlideDown);
        }
    }

    /**
     * show a dialog when the user selects a link
     *
     * @param url
     */
    @Override
    public void showLinkMenu(final String url) {

        // The hit test describes what was long-pressed. It chooses between the image and link
        // menus, and it supplies the target when url is null.
        WebView.HitTestResult result = null;

        if (currentTab.getWebView() != null) {
            result = currentTab.getWebView().getHitTestResult();
        }

        // On the generated bookmark page the dialog offers new tab, delete or edit. Delete also
        // rebuilds the bookmark page, which opens again in a new tab.
        if (currentTab.getUrl().equals("file://" + context.getFilesDir() + "/bookmarks.html")) {
            if (url != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(context.getResources().getString(R.string.action_bookmarks));
                builder.setMessage(getResources().getString(R.string.dialog_bookmark)).setCancelable(true).setPositiveButton(getResources().getString(R.string.action_new_tab), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        newTab(false, url);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.action_delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        bookmarkStore.removeBookmark(url);
                        suggestionAdapter.reloadEntries();
                        exportBookmarks(currentTab.getWebView());
                    }
                });
                builder.setNeutralButton(getResources().getString(R.string.action_edit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        editBookmark(url);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            if (url != null) {
                if (result != null) {
                    // Image menu: new tab, open here, or download. The download choice does
                    // nothing on Froyo and older.
                    if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        // Menu options for an image.
                        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int clickedButton) {
                                switch (clickedButton) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        newTab(false, url);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        currentTab.loadUrl(url);
                                        break;
                                    case DialogInterface.BUTTON_NEUTRAL:
                                        if (sdkVersion > Build.VERSION_CODES.FROYO) {
                                            AppUtils.downloadFile(activity, url, currentTab.getUserAgent(), "attachment", false);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                        };

                        new AlertDialog.Builder(activity).setTitle(url.replace("http://", "")).setMessage(getResources().getString(R.string.dialog_image)).setPositiveButton(getResources().getString(R.string.action_new_tab), click).setNegativeButton(getResources().getString(R.string.action_open), click).setNeutralButton(getResources().getString(R.string.action_download), click).show();
                    } else {
                        // If it is not an image, show this menu
                        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int clickedButton) {
                                switch (clickedButton) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        newTab(false, url);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        currentTab.loadUrl(url);
                                        break;
                                    case DialogInterface.BUTTON_NEUTRAL:
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("label", url);
                                        clipboard.setPrimaryClip(clip);
                                        break;
                                    default:
                                        break;
                                }
                            }

                        };

                        new AlertDialog.Builder(activity).setTitle(url).setMessage(getResources().getString(R.string.dialog_link)).setPositiveButton(getResources().getString(R.string.action_new_tab), click).setNegativeButton(getResources().getString(R.string.action_open), click).setNeutralButton(getResources().getString(R.string.action_copy), click).show();
                    }
                } else {
                    DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int clickedButton) {
                            switch (clickedButton) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    newTab(false, url);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    currentTab.loadUrl(url);
                                    break;
                                case DialogInterface.BUTTON_NEUTRAL:
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("label", url);
                                    clipboard.setPrimaryClip(clip);
                                    break;
                                default:
                                    break;
                            }
                        }

                    };

                    new AlertDialog.Builder(activity).setTitle(url).setMessage(getResources().getString(R.string.dialog_link)).setPositiveButton(getResources().getString(R.string.action_new_tab), click).setNegativeButton(getResources().getString(R.string.action_open), click).setNeutralButton(getResources().getString(R.string.action_copy), click).show();
                }
            } else if (result != null) {
                if (result.getExtra() != null) {
                    final String newUrl = result.getExtra();

                    if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        // Menu options for an image.
                        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int clickedButton) {
                                switch (clickedButton) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        newTab(false, newUrl);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        currentTab.loadUrl(newUrl);
                                        break;
                                    case DialogInterface.BUTTON_NEUTRAL:
                                        if (sdkVersion > Build.VERSION_CODES.FROYO) {
                                            AppUtils.downloadFile(activity, newUrl, currentTab.getUserAgent(), "attachment", false);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                        };

                        new AlertDialog.Builder(activity).setTitle(newUrl.replace("http://", "")).setMessage(getResources().getString(R.string.dialog_image)).setPositiveButton(getResources().getString(R.string.action_new_tab), click).setNegativeButton(getResources().getString(R.string.action_open), click).setNeutralButton(getResources().getString(R.string.action_download), click).show();
                    } else {
                        // If it is not an image, show this menu
                        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int clickedButton) {
                                switch (clickedButton) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        newTab(false, newUrl);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        currentTab.loadUrl(newUrl);
                                        break;
                                    case DialogInterface.BUTTON_NEUTRAL:
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("label", newUrl);
                                        clipboard.setPrimaryClip(clip);
                                        break;
                                    default:
                                        break;
                                }
                            }

                        };

                        new AlertDialog.Builder(activity).setTitle(newUrl).setMessage(getResources().getString(R.string.dialog_link)).setPositiveButton(getResources().getString(R.string.action_new_tab), click).setNegativeButton(getResources().getString(R.string.action_open), click).setNeutralButton(getResources().getString(R.string.action_copy), click).show();
                    }
                }
            }
        }
    }

    /**
     * Finds the first cached bookmark whose URL equals url and opens a dialog showing its title
     * and URL. OK writes both fields back into the cached list, saves the whole list and rebuilds
     * the bookmark page. When nothing matches, no dialog appears.
     */
    public synchronized void editBookmark(final String url) {
        int position = -1;
        for (int n = 0, size = bookmarks.size(); n < size; n++) {
            if (bookmarks.get(n).getUrl().equals(url)) {
                position = n;
                break;
            }
        }
        // Copied to a final local so the dialog's click handler can use it.
        final int index = position;
        if (index != -1) {
            AlertDialog.Builder editDialog = new AlertDialog.Builder(activity);
            editDialog.setTitle(getResources().getString(R.string.title_edit_bookmark));
            final EditText editTitle = new EditText(context);
            editTitle.setHint(getResources().getString(R.string.hint_title));
            editTitle.setText(bookmarks.get(index).getTitle());
            editTitle.setSingleLine();
            final EditText editUrl = new EditText(context);
            editUrl.setHint(getResources().getString(R.string.hint_url));
            editUrl.setText(bookmarks.get(index).getUrl());
            editUrl.setSingleLine();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(editTitle);
            layout.addView(editUrl);
            editDialog.setView(layout);
            editDialog.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bookmarks.get(index).setTitle(editTitle.getText().toString());
                    bookmarks.get(index).setUrl(editUrl.getText().toString());
                    bookmarkStore.saveBookmarks(bookmarks);
                    exportBookmarks(currentTab.getWebView());
                }
            });
            editDialog.show();
        }
    }

    /**
     * export bookmarks to an html file
     */
    @Override
    public void exportBookmarks(WebView webView) {
        // Rebuilds the page from a fresh bookmark list. This also refreshes the cached list that
        // editBookmark searches, and the sort reorders that list in place.
        String html = BookmarkHtml.HEADER;
        bookmarks = bookmarkStore.getBookmarks(true);
        // Sort alphabetically by title
        Collections.sort(bookmarks, new BookmarkComparator());
        for (Bookmark item : bookmarks) {
            // URLs and titles are HTML-escaped so their text cannot break the markup. For example,
            // "A & B" becomes "A &amp; B". A null URL or title is written as empty.
            String itemUrl = TextUtils.htmlEncode(item.getUrl() != null ? item.getUrl() : "");
            String itemTitle = TextUtils.htmlEncode(item.getTitle() != null ? item.getTitle() : "");
            // Each entry is a box holding an empty link and a favicon image whose service URL
            // takes the escaped bookmark URL as its domain parameter.
            html = html + "<div class=\"box\"><a href=\"" + itemUrl + "\" ></a><div class=\"stuff\" ><img height=\"20\" width=\"20\" src='http://www.google.com/s2/favicons?domain=" + itemUrl + "' /><p class=\"ellipses\">" + itemTitle + "</p></div></div>";
        }
        html = html + "</div></body></html>";
        // Written to bookmarks.html in the app's files directory, replacing any earlier copy;
        // showLinkMenu recognises this exact path. A write failure is logged and the tab still
        // opens.
        File bookmarkWebPage = new File(context.getFilesDir(), "bookmarks.html");
        try {
            FileWriter bookmarksWriter = new FileWriter(bookmarkWebPage, false);
            bookmarksWriter.write(html);
            bookmarksWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        newTab(true, "file://" + bookmarkWebPage);
    }

    /**
     * Enter while the URL field has focus navigates, and the event still goes on to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && urlInput.hasFocus()) {
            navigateTo(urlInput.getText().toString());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes the history database by name and clears WebView form and HTTP auth data; below Jelly
     * Bean MR2 saved passwords and icons are cleared too. OneShotFlag is marked pending before
     * AppUtils clears the rest.
     */
    public void clearAllData() {

        this.deleteDatabase("historyManager");
        WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(this);
        webViewDatabase.clearFormData();
        webViewDatabase.clearHttpAuthUsernamePassword();
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webViewDatabase.clearUsernamePassword();
            //noinspection deprecation
            WebIconDatabase.getInstance().removeAllIcons();
        }
        OneShotFlag.setPending(true);
        AppUtils.clearData(this);
    }

    /**
     * Clear all cookies
     */
    public void clearCookies() {

        // The sync manager instance is created before the cookie manager is used, then every
        // cookie is removed.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * Back shows the URL bar first. If the tab can go back, it does so when in the foreground;
     * otherwise the custom view is hidden. With no history, the tab is closed unless it handles
     * the key itself.
     */
    @Override
    public synchronized void onBackPressed() {
        showUrlBar();
        if (currentTab.canGoBack()) {
            if (currentTab.isForeground()) {
                currentTab.goBack();
            } else {
                hideCustomView();
            }

        } else if (!currentTab.consumesBack()) {
            closeTab(currentTab.getId());
        }
    }

    /**
     * A long back press clears whatever the settings ask for, destroys every tab and finishes.
     * With isPersistent returning true, as it does here, the history and cookie branches are
     * skipped; an override returning false enables them. The event is reported handled whatever
     * the key.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (prefs.getBoolean("cache", false) && currentTab != null) {
                currentTab.clearCache(true);
                Log.i("Thunder", "Cache Cleared");
            }
            if (prefs.getBoolean("clearHistoryExit", false) && !isPersistent()) {
                clearAllData();
                Log.i("Thunder", "History Cleared");
            }
            if (prefs.getBoolean("clearCookiesExit", false) && !isPersistent()) {
                clearCookies();
                Log.i("Thunder", "Cookies Cleared");
            }
            // currentTab is cleared first and the list emptied afterwards, leaving no reference to
            // a destroyed tab.
            currentTab = null;
            for (int n = 0; n < tabs.size(); n++) {
                if (tabs.get(n) != null)
                    tabs.get(n).destroy();

            }
            tabs.clear();
            finish();
        }
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public void handleNewIntent(Intent intent) {
        if (currentTab == null) {
            initViews();
        }
        String url = null;
        if (intent != null) {
            url = intent.getDataString();
        }

        // The extra key is the package name plus ".Origin"; a missing extra or a null intent
        // counts as 0.
        int origin = intent != null ? intent.getIntExtra(getPackageName()+".Origin", 0) : 0;
        if (origin == 1) {
            currentTab.loadUrl(url);
        } else if (url != null) {
            if (url.startsWith("file://")) {
                url = null;
                AppUtils.showToast(this, getResources().getString(R.string.message_blocked_local));

            }
            newTab(true, url);

            // Set after newTab, which resets it, so closing this tab while it is selected ends the
            // activity.
            closingTab = true;
        }

        super.onNewIntent(intent);
    }


    /**
     * Releases the history database and the ad view; either may be null if it was never created.
     */
    @Override
    protected void onDestroy() {

        if (historyDatabase != null && historyDatabase.isOpen()) {
            historyDatabase.close();
        }

        if (adView != null) {
            adView.destroy();
        }


        super.onDestroy();
    }

    /**
     * Pauses the current tab's timers and WebView, then closes the history database; onResume and
     * updateHistory reopen it when needed.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (currentTab != null) {
            currentTab.pauseTimers();
            currentTab.onPause();
        }

        if (historyDatabase != null && historyDatabase.isOpen()) {
            historyDatabase.close();
        }

        if (adView != null)
            adView.pause();
    }

    // Saves the urls of the open tabs to preferences.
    public void saveClosedTabs() {
        if (prefs.getBoolean("restoreclosed", true)) {
            String cacheString = "";
            for (int n = 0; n < tabs.size(); n++) {
                if (tabs.get(n).getUrl() != null && !tabs.get(n).getUrl().equals(homePage) && !tabs.get(n).getUrl().startsWith("file://"))
                    cacheString = cacheString + tabs.get(n).getUrl() + "|$|SEPARATOR|$|";
            }
            prefsEditor.putString("memory", cacheString);
            prefsEditor.commit();
        }
    }

    /**
     * Re-attaches to existing tabs, or rebuilds views if none exist, then reapplies settings. In
     * fullscreen mode the URL bar is moved from backgroundLayout into contentHolder so it floats
     * over the page; otherwise it is moved back. Every remaining tab is then pointed at this
     * activity as its controller.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // Reports a screen view to the analytics tracker on each resume.
        Log.i("ZenroLin", "Setting screen name: " + "Main Screen");
        analyticsTracker.setScreenName("Image~" + "Main Screen");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (adView != null) {
            adView.resume();
        }

        if (OneShotFlag.consumePending()) {
        }

        // Refresh the suggestions
        if (suggestionAdapter != null) {
            suggestionAdapter.refreshSettings();
            suggestionAdapter.reloadEntries();
        }

        // If a tab already exists, resume it and reopen the history database
        if (currentTab != null) {
            currentTab.resumeTimers();
            currentTab.onResume();
            if (historyDatabase == null) {
                historyDatabase = new HistoryDatabase(this);
            } else if (!historyDatabase.isOpen()) {
                historyDatabase = new HistoryDatabase(this);
            }
            // Bookmarks are reloaded from the store so editBookmark sees current entries.
            bookmarks = bookmarkStore.getBookmarks(true);
        } else {
            initViews();
        }
        applySettings();

        if (fullscreen && backgroundLayout != null) // Background layout contains the url bar
        {
            if (backgroundLayout.indexOfChild(urlBar) != -1) {
                backgroundLayout.removeView(urlBar);
                contentHolder.addView(urlBar);
                urlBar.bringToFront();
            }
        } else if (backgroundLayout != null) {
            if (contentHolder.indexOfChild(urlBar) != -1) {
                contentHolder.removeView(urlBar);
                backgroundLayout.addView(urlBar);
                urlBar.bringToFront();
            }
        }

        if (tabs != null)
            for (int n = 0; n < tabs.size(); n++) {
                if (tabs.get(n) != null)
                    tabs.get(n).setController(this);
                else
                    tabs.remove(n);
            }
        else
            initViews();
    }

    /**
     * intial view initialization
     */

    private synchronized void initViews() {
        // Builds all URL-bar and tab-strip state from scratch: views and icons are looked up, the
        // three tab lists are emptied, and listeners are attached. Because the lists are cleared,
        // any tab from an earlier call is no longer tracked afterwards.
        linkHandler = new LinkHandler(this);
        bookmarkStore = new BookmarkStore(this);
        backgroundLayout = (RelativeLayout) findViewById(R.id.background);
        urlBar = (RelativeLayout) findViewById(R.id.urlBar);
        newTabButton = (LinearLayout) findViewById(R.id.action_new_tab);
        optionsButton = (ImageView) findViewById(R.id.options);
        tabLayout = (LinearLayout) findViewById(R.id.TabLayout);
        contentHolder = (FrameLayout) findViewById(R.id.holder);
        tabScroll = (HorizontalScrollView) findViewById(R.id.tabScroll);
        urlInput = (AutoCompleteTextView) findViewById(R.id.enterUrl);
        // Both icons get a fixed 24 dp square bound, because setCompoundDrawables uses the
        // drawables' existing bounds and does not size them.
        clearIcon = getResources().getDrawable(R.drawable.ic_action_delete);
        clearIcon.setBounds(0, 0, AppUtils.dpToPx(context, 24), AppUtils.dpToPx(context, 24));
        refreshIcon = getResources().getDrawable(R.drawable.ic_action_refresh);
        refreshIcon.setBounds(0, 0, AppUtils.dpToPx(context, 24), AppUtils.dpToPx(context, 24));
        currentIcon = refreshIcon; // Initial state
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        if (tabs != null)
            tabs.clear();
        else
            tabs = new ArrayList<CustomWebView>();

        if (tabTitles != null)
            tabTitles.clear();
        else
            tabTitles = new ArrayList<TextView>();

        if (tabIds != null)
            tabIds.clear();
        else
            tabIds = new ArrayList<Integer>();


        // The home page defaults to "about:home"; closeTab and saveClosedTabs compare tab URLs
        // against it.
        homePage = prefs.getString("home", "about:home");

        menuPopup = new PopupMenu(context, optionsButton);
        menuPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_new_tab:
                        newTab(true, "http://www.google.com");
                        break;
                    case R.id.action_add_bookmark:
                        if (!currentTab.getUrl().startsWith("file://")) {
                            bookmarkStore.addBookmark(new Bookmark(currentTab.getUrl(), currentTab.getTitle()));
                            suggestionAdapter.reloadEntries();
                        }
                        break;
                    case R.id.action_history:
                        showHistory();
                        break;
                    case R.id.action_bookmarks: {
                        exportBookmarks(currentTab.getWebView());
                        break;
                    }
                    case R.id.action_find:
                        showFindDialog();
                        break;
                    case R.id.action_copy:
                        if (currentTab != null && !currentTab.getUrl().startsWith("file://")) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", currentTab.getUrl());
                            clipboard.setPrimaryClip(clip);
                            AppUtils.showToast(context, context.getResources().getString(R.string.message_link_copied));
                        }
                        break;
                    case R.id.action_settings:
                        startActivity(new Intent(context, SettingsActivity.class));
                        break;

                }
                return true;
            }
        });
        menuInflater = menuPopup.getMenuInflater();
        menuInflater.inflate(getMenuResource(), menuPopup.getMenu());

        // Drag-to-open is attached only above Jelly Bean MR2. A plain click opens the custom top
        // popup, not this menu.
        View.OnTouchListener listener = null;
        if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            listener = menuPopup.getDragToOpenListener();
        }
        if (listener != null) {
            optionsButton.setOnTouchListener(listener);
        }
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopMenu();
            }
        });

        newTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newTab(true, "http://start.example/navi");
            }
        });
        // A long press reopens the last closed tab URL that closeTab saved under "saveUrl", then
        // clears the key so each saved URL is reopened at most once.
        newTabButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String closedUrl = prefs.getString("saveUrl", null);
                if (closedUrl != null) {
                    newTab(true, closedUrl);
                    Toast.makeText(context, R.string.deleted_tab, Toast.LENGTH_SHORT).show();
                }

                prefsEditor.putString("saveUrl", null).apply();

                return true;
            }
        });

        // When the field loses focus it shows the current tab's URL again, with the icon that
        // matches its load state.
        urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (currentTab == null)
                        return;
                    if (currentTab != null) {
                        if (currentTab.getProgress() < 100)
                            showClearIcon();
                        else
                            showRefreshIcon();
                    }
                    setUrlText(currentTab.getUrl());
                }
            }
        });
        // Only Enter is handled; other keys fall through to the field.
        urlInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;

                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // The key's release is consumed without loading the page a second time
                        if (event.getAction() != KeyEvent.ACTION_DOWN)
                            return true;
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
                        navigateTo(urlInput.getText().toString());
                        if (currentTab != null)
                            currentTab.requestFocus();
                        handled = true;
                        break;
                }
                return handled;
            }
        });
        urlInput.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;

                // A tap on the right-hand icon stops or reloads the page
                if (urlInput.getCompoundDrawables()[2] != null) {
                    // The hit area is the rightmost strip as wide as currentIcon. With width 500,
                    // right padding 10 and a 48 px icon, any x above 442 counts. Both down and up
                    // events are consumed there, but only up acts.
                    boolean tappedX = event.getX() > (urlInput.getWidth() - urlInput.getPaddingRight() - currentIcon.getIntrinsicWidth());
                    if (tappedX) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            stopOrReload();
                        }
                        handled = true;
                    }
                }
                return handled;
            }
        });
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Return true if the action was handled
                boolean handled = false;

                // The Go, Done, Next, Send and Search actions, or a hardware Enter, all submit the
                // field.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Hide the soft keyboard
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(urlInput.getWindowToken(), 0);

                    // load the url the user typed in
                    navigateTo(urlInput.getText().toString());

                    if (currentTab != null)
                        currentTab.requestFocus();

                    handled = true;
                }
                return handled;
            }
        });

        // upAnimation brings each new tab item into the strip. The slide animations move the URL
        // bar, and their listeners toggle its visibility at start and end.
        upAnimation = AnimationUtils.loadAnimation(context, R.anim.up);
        urlBarSlideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);

        urlBarSlideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);

        urlBarSlideDown.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                urlBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        urlBarSlideUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                urlBar.setVisibility(View.INVISIBLE);

            }
        });

        // Opens the history database if it is missing or was closed.
        if (historyDatabase == null) {
            historyDatabase = new HistoryDatabase(this);
        } else if (!historyDatabase.isOpen()) {
            historyDatabase = new HistoryDatabase(this);

        }
        // The favicon database is opened only below KitKat, in a private "icons" directory.
        if (sdkVersion < Build.VERSION_CODES.KITKAT)
            WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());

        setupUrlInput(urlInput);

        onInitComplete();

        prefs.getBoolean("useProxy", false);
    }

    /**
     * Menu resource inflated into the options popup; it is public, so an override can supply a
     * different menu.
     */
    public int getMenuResource() {
        return R.menu.main;
    }

    /**
     * A method to set up various aspects of the URL bar
     */
    private synchronized void setupUrlInput(AutoCompleteTextView urlInput) {
        // Suggestions appear after two typed characters and drop down at full width, anchored
        // under the R.id.back view.
        urlInput.setThreshold(2);

        urlInput.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        urlInput.setDropDownAnchor(R.id.back);
        urlInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows whose url text starts with the suggestion label are search suggestions, so
                // their title is used as the query; other rows navigate to the row's URL and also
                // put it in the field. A row without those views is logged and ignored.
                try {
                    String txt = ((TextView) view.findViewById(R.id.url)).getText().toString();
                    if (txt.startsWith(context.getString(R.string.suggestion))) {
                        txt = ((TextView) view.findViewById(R.id.title)).getText().toString();
                    } else {
                        urlInput.setText(txt);
                    }
                    navigateTo(txt);

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);

                    if (currentTab != null)
                        currentTab.requestFocus();
                } catch (NullPointerException e) {
                    Log.e("Browser Error: ", "NullPointerException on item click");
                }
            }
        });
        urlInput.setSelectAllOnFocus(true);

        // The adapter is rebuilt on each call and receives isPersistent.
        suggestionAdapter = new SuggestionAdapter(context, isPersistent());
        urlInput.setAdapter(suggestionAdapter);
    }

    /**
     * Hook called once the views have been set up
     */
    public synchronized void onInitComplete() {

    }

    /**
     * Opens a new foreground tab at a pending URL stored through AppUtils, clearing it so it is
     * used once, or at the fixed start page when none is pending.
     */
    public void openHomePage() {
        String url = "";
        if(!AppUtils.getPendingUrl(activity.getApplicationContext()).equalsIgnoreCase("")) {
            url = AppUtils.getPendingUrl(activity.getApplicationContext());
            AppUtils.setPendingUrl(activity.getApplicationContext(), "");
        } else {
            url = "http://start.example/navi/";
        }
        newTab(true, url);
    }

    /**
     * reads the settings and applies them to the activity
     */
    public synchronized void applySettings() {
        // Load the preferences

        if (prefs == null)
            prefs = getSharedPreferences("settings", MODE_PRIVATE);

        fullscreen = prefs.getBoolean("fullscreen", false);

        // "hidestatus" sets or clears the window's full-screen flag, which hides or shows the
        // status bar.
        if (prefs.getBoolean("hidestatus", false)) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Writes agentchoose back with a default of 1, so the key exists afterwards. The menu
        // popup reads it with a default of 0, which would otherwise match neither of its two
        // states.
        prefsEditor.putInt("agentchoose", prefs.getInt("agentchoose", 1));
        prefsEditor.commit();

        // set the search engine with which to search
        switch (prefs.getInt("search", 1)) {

            // user-defined search url, Google as fallback
            case 0:
                searchUrl = prefs.getString("searchurl", "https://www.google.com/search?client=lightning&ie=UTF-8&oe=UTF-8&q=");

                if (!searchUrl.startsWith("http://") && !searchUrl.startsWith("https://"))
                    searchUrl = "https://www.google.com/search?client=lightning&ie=UTF-8&oe=UTF-8&q=";

                break;
            // standard google
            case 1:
                searchUrl = "https://www.google.com/search?client=lightning&ie=UTF-8&oe=UTF-8&q=";
                break;
            // android search result
            case 2:
                searchUrl = "http://www.androidsearchresult.com/search.pg?aff=olb&keyword=";
                break;
            // bing
            case 3:
                searchUrl = "http://www.bing.com/search?q=";
                break;
            // yahoo
            case 4:
                searchUrl = "http://search.yahoo.com/search?p=";
                break;
            //startpage
            case 5:
                searchUrl = "https://startpage.com/do/search?language=english&query=";
                break;
            //startpage mobile
            case 6:
                searchUrl = "https://startpage.com/do/m/mobilesearch?language=english&query=";
                break;
            //duckduckgo
            case 7:
                searchUrl = "https://duckduckgo.com/?t=lightning&q=";
                break;
            //duckduckgo lite
            case 8:
                searchUrl = "https://duckduckgo.com/lite/?t=lightning&q=";
                break;
            //baidu
            case 9:
                searchUrl = "http://www.baidu.com/s?wd=";
                break;
            //yandex
            case 10:
                searchUrl = "http://yandex.ru/yandsearch?lr=21411&text=";
                break;
        }

        // The hook runs last, so overrides see all settings already applied.
        onSettingsApplied();
    }

    /**
     * Hook for subclasses to apply additional settings
     */
    public void onSettingsApplied() {
    }

    /**
     * Creates a tab with the next id and appends the tab and its id to the parallel lists. A shown
     * tab replaces the current one: the old web view is removed and deactivated, and the new tab
     * becomes current, with the URL bar and progress following it. Otherwise the tab is created
     * deactivated in the background. addTabView then adds its strip item and, when shown, its web
     * view.
     */
    protected synchronized void newTab(boolean show, String url) {

        Log.i("Thunder", "new Tab");
        // Opening any tab cancels the close-on-close mode that handleNewIntent sets, so
        // handleNewIntent sets it again after this call.
        closingTab = false;
        CustomWebView tab = new CustomWebView(activity, url);
        tabs.add(tab);
        tab.setId(tabCounter);
        tabIds.add(tabCounter);
        tabCounter++;

        if (show) {
            if (currentTab != null) {
                contentHolder.removeView(currentTab.getWebView());
                currentTab.deactivate();
            }
            currentTab = tab;
            currentTab.activate();
            currentTab.requestFocus();
            updateProgress(tab.getProgress());
            setUrlText(tab.getUrl());
        } else
            tab.deactivate();

        addTabView(tab, show);
    }

    /**
     * Puts tab's web view in the content holder and makes it current, after removing and
     * deactivating the old current tab. In fullscreen mode the URL bar is raised above the view
     * just added. A null tab does nothing.
     */
    private synchronized void selectTab(CustomWebView tab) {
        if (tab != null) {
            if (currentTab != null) {
                contentHolder.removeView(currentTab.getWebView());
                currentTab.deactivate();
            }
            contentHolder.addView(tab.getWebView());
            currentTab = tab;
            currentTab.activate();
            currentTab.requestFocus();
            updateProgress(tab.getProgress());
            setUrlText(tab.getUrl());
            if (fullscreen) {
                urlBar.bringToFront();
                urlBar.requestLayout();
                urlBar.invalidate();
            }

        }
    }

    /**
     * Looks up the position of id in tabIds and selects the tab at that position; an unknown id is
     * ignored.
     */
    @Override
    public synchronized void selectTabById(int id) {
        closingTab = false;
        // Make tab with id visible
        int index = tabIds.indexOf(id);
        if (index != -1)
            selectTab(tabs.get(index));

    }

    /**
     * When the closed tab is shown, a neighbour is selected first: the left one if the current tab
     * lies to its right, else the right one if it exists, else the left one. For example, with ids
     * [0,1,2] and 1 current, closing 1 selects 2, and closing 2 while it is current selects 1.
     * Closing the only tab finishes the activity.
     */
    @Override
    public synchronized void closeTab(int id) {
        if (tabAnimating)
            return;

        // Drops strip children still being drawn from an earlier removal animation.
        tabLayout.clearDisappearingChildren();

        int index = tabIds.indexOf(id);
        if (index >= tabs.size() || index == -1)
            return;

        // The current position is needed to choose the neighbour; if the current tab's id is not
        // tracked, nothing is closed.
        int current = tabIds.indexOf(currentTab.getId());
        if (current == -1)
            return;

        CustomWebView tab = tabs.get(index);
        if (tab != null)  {
            if (tab.getUrl() != null) {
                if (!tab.getUrl().startsWith("file://"))
                    prefsEditor.putString("saveUrl", tab.getUrl()).apply();
            }

            tabScroll.smoothScrollTo(currentTab.getTabView().getLeft(), 0);
            boolean wasSelected = tab.isForeground();
            // The neighbour is selected before the lists shrink, so index - 1 and index + 1 still
            // point at the intended tabs. The strip item animates out while the tab is destroyed
            // and removed from the lists at once.
            if (current > index) {
                if (tab.isForeground()) {
                    selectTab(tabs.get(index - 1));
                }
                removeTabView(tab.getTabView(), index, tab, wasSelected);
                tab.destroy();
                tabs.remove(index);
                tabIds.remove(index);

            } else {

                if (tabs.size() > index + 1) {
                    if (tab.isForeground()) {
                        selectTab(tabs.get(index + 1));
                    }
                    removeTabView(tab.getTabView(), index, tab, wasSelected);
                    tab.destroy();
                    tabs.remove(index);
                    tabIds.remove(index);


                } else {

                    if (tabs.size() > 1) {
                        if (tab.isForeground()) {
                            selectTab(tabs.get(index - 1));
                        }
                        removeTabView(tab.getTabView(), index, tab, wasSelected);
                        tab.destroy();
                        tabs.remove(index);
                        tabIds.remove(index);
                    } else {
                        if (currentTab.getUrl() != null && !currentTab.getUrl().startsWith("file://") && !currentTab.getUrl().equals(homePage)) {
                            tabs.remove(index);
                            tabIds.remove(index);

                            if (prefs.getBoolean("cache", false) && currentTab != null) {
                                currentTab.clearCache(true);
                            }

                            if (prefs.getBoolean("clearHistoryExit", false) && !isPersistent()) {
                                clearAllData();
                                Log.i("Thunder", "History Cleared");
                            }

                            if (prefs.getBoolean("clearCookiesExit", false) && !isPersistent()) {
                                clearCookies();
                                Log.i("Thunder", "Cookies Cleared");
                            }

                            if (tab != null) {
                                tab.pauseTimers();
                                tab.destroy();
                            }
                            currentTab = null;

                            finish();
                        } else {
                            closeActivity();
                        }
                    }
                }
            }

            Log.i("Thunder", "Tab Deleted");
        }
    }

    /**
     * whether the current browsing session keeps its data
     */
    @Override
    public boolean isPersistent() {
        // True here, which keeps history and cookies in the exit paths; an override may return
        // false.
        return true;
    }

    /**
     * Plays a 350 ms collapse on view after a 150 ms delay. In the first half the view slides down
     * by its full height (time 0.5 gives 0.5 × height × 2). In the second half it is invisible and
     * its width shrinks linearly to zero, reaching half the width at time 0.75. The sizes used are
     * the measured ones when the call is made.
     */
    private void animateOut(final View view, Animation.AnimationListener listener) {
        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();
        Animation turnAndDown = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime <= 0.5f) {
                    view.setTranslationY(interpolatedTime * height * 2);
                    view.requestLayout();
                } else {
                    view.setAlpha(0);
                    view.getLayoutParams().width = width - (int) (2 * width * (interpolatedTime - 0.5));
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Reports bound changes so the layout around the item follows its shrinking width.
                return true;
            }
        };

        if (listener != null) {
            turnAndDown.setAnimationListener(listener);
        }

        turnAndDown.setDuration(350);
        turnAndDown.setInterpolator(new DecelerateInterpolator());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(turnAndDown);
            }
        }, 150);
    }

    /**
     * Animates a tab strip item out and then removes it, with tabAnimating true meanwhile. The
     * removal is posted to the tab layout, so it runs after the animation callback returns.
     */
    private synchronized void removeTabView(final TextView tabView, int index, final CustomWebView tab, final boolean wasSelected) {

        animateOut(tabView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tabAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tabLayout.removeView(tabView);
                                tabAnimating = false;
                            }
                        });
                    }
                });
                // Ends the activity only for a tab opened by handleNewIntent that was still selected
                // when it was closed.
                if (closingTab && wasSelected) {
                    closingTab = false;
                    closeActivity();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * Adds the tab's strip item hidden and reveals it as upAnimation starts. When the animation
     * ends, the strip scrolls to the current tab's item after 100 ms, and a shown tab gets
     * finishShow to pair with the prepareShow made before its web view was added. The shared
     * upAnimation's listener is replaced on each call.
     */
    private synchronized void addTabView(final CustomWebView tab, final boolean show) {
        if (show) {
            tab.prepareShow();
            contentHolder.addView(tab.getWebView());
        }
        // In fullscreen mode the URL bar stays above the web view just added.
        if (fullscreen) {
            urlBar.bringToFront();
            urlBar.requestLayout();
            urlBar.invalidate();
        }
        tab.getTabView().setVisibility(View.INVISIBLE);
        tabLayout.addView(tab.getTabView());
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabScroll.smoothScrollTo(currentTab.getTabView().getLeft(), 0);
                    }
                }, 100);
                if (show)
                    tab.finishShow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                tab.getTabView().setVisibility(View.VISIBLE);
            }
        });
        tab.getTabView().startAnimation(upAnimation);
    }

    /**
     * method to show a dialog enabling the user to search within the page
     */
    private void showFindDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(getResources().getString(R.string.action_find));
        final EditText getInput = new EditText(this);
        getInput.setHint(getResources().getString(R.string.search_hint));
        alert.setView(getInput);

        // Runs find on the current tab with the typed text; nothing happens without a tab.
        alert.setPositiveButton(getResources().getString(R.string.search_hint), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String query = getInput.getText().toString();
                if (currentTab != null)
                    currentTab.find(query);
            }
        });
        alert.show();

    }

    /**
     * method to show the user their browsing history
     */
    private void showHistory() {
        // Calling run executes the body on the calling thread, so the tab loads the page URL from
        // BookmarkLoader and the field is cleared there.
        Thread grabHistory = new Thread(new Runnable() {
            @Override
            public void run() {
                currentTab.loadUrl(BookmarkLoader.getBookmarksUrl(context));
                urlInput.setText("");
            }
        });
        grabHistory.run();
    }

    /**
     * a method to search or decide what to do with the text
     * that was inserted in the URL bar
     *
     * @param url the string that was put in the bar
     */
    void navigateTo(String url) {
        // Empty input does nothing. Otherwise the current tab, which must exist, stops loading
        // before the text is classified.
        if (!url.equals("")) {
            String urlString = searchUrl;
            String smartUrl = url.trim();

            currentTab.stopLoading();
            // add a scheme to bare www./ftp. hosts
            if (smartUrl.startsWith("www.")) {
                smartUrl = "http://" + smartUrl;
            } else if (smartUrl.startsWith("ftp.")) {
                smartUrl = "ftp://" + smartUrl;
            }

            boolean isSearch = false;

            boolean isUrl = smartUrl.contains(".");

            boolean isIP = TextUtils.isDigitsOnly(smartUrl.replace(".", "")) && (smartUrl.replace(".", "").length() >= 4) && smartUrl.contains(".");

            boolean isAbout = smartUrl.contains("about:");

            boolean validURL = smartUrl.startsWith("ftp://") || smartUrl.startsWith("http://") || smartUrl.startsWith("file://") || smartUrl.startsWith("https://") || isIP;

            if ((smartUrl.contains(" ") || !isUrl) && !isAbout) {
                isSearch = true;
            }
            if (isIP && (!smartUrl.startsWith("http://") || !smartUrl.startsWith("https://"))) {
                smartUrl = "http://" + smartUrl;
            }
            if (isSearch) {
                try {
                    // Search text is URL-encoded as UTF-8 before being appended, so spaces become
                    // '+'.
                    smartUrl = URLEncoder.encode(smartUrl, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
                urlString = urlString + smartUrl;
                currentTab.loadUrl(urlString);
            } else if (!validURL) {
                smartUrl = "http://" + smartUrl;
                currentTab.loadUrl(smartUrl);
            } else {
                currentTab.loadUrl(smartUrl);
            }
        }
    }

    // a method to hide the status bar on the device
    public void setStatusBarHidden(boolean hide) {
        // Sets or clears the FLAG_FULLSCREEN bit on the window's current attributes. When showing,
        // system UI visibility is reset on the full-screen view if one is shown, otherwise on the
        // content holder. The attributes only take effect once setAttributes writes them back.
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (hide) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (fullscreenView != null) {
                fullscreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                contentHolder.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        window.setAttributes(attrs);
    }


    /**
     * method that shows the clear icon in the URL bar
     */
    public void showClearIcon() {
        // Left alone while the URL field has focus. currentIcon changes together with the
        // drawable, so the touch listener's tap area matches it.
        if (!urlInput.hasFocus()) {
            currentIcon = clearIcon;
            urlInput.setCompoundDrawables(null, null, clearIcon, null);
        }
    }

    /**
     * method that shows the refresh icon in the URL bar
     */
    public void showRefreshIcon() {
        if (!urlInput.hasFocus()) {
            currentIcon = refreshIcon;
            urlInput.setCompoundDrawables(null, null, refreshIcon, null);
        }
    }

    /**
     * Stops loading and clears the URL bar while the page is
     * still loading, otherwise reloads the page.
     */

    private void stopOrReload() {
        if (currentTab != null) {
            if (currentTab.getProgress() < 100) {
                currentTab.stopLoading();
                urlInput.setText("");
            } else {
                currentTab.reload();
            }
        }
    }

    /**
     * method that checks whether the url bar
     * is shown
     */
    @Override
    public boolean isUrlBarShown() {
        // isShown is false when the bar or any ancestor is not visible.
        if (urlBar == null)
            return false;
        return urlBar.isShown();
    }

    private void showMenuPopup() {
        // Builds the bottom menu each time it opens: a full-width focusable popup, an ad slot,
        // four toggles that reflect the settings file, and actions that open other screens. The
        // toggles write settings, show a toast and swap their icon.
        SharedPreferences accountPrefs = context.getSharedPreferences("account_id_pref", Context.MODE_PRIVATE);

        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.menu_frag_layout, null);
        final PopupWindow popup = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popup.setTouchable(true);
        popup.setOutsideTouchable(true);

        // Setting a background drawable lets outside touches dismiss the popup on older platforms.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.Animation);
        popup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        LinearLayout settings = (LinearLayout) view.findViewById(R.id.ll_settings);
        LinearLayout downloads = (LinearLayout) view.findViewById(R.id.ll_downloads);
        LinearLayout exit = (LinearLayout) view.findViewById(R.id.ll_exit);
        LinearLayout history = (LinearLayout) view.findViewById(R.id.ll_history);
        LinearLayout bookmarks = (LinearLayout) view.findViewById(R.id.ll_bookmarks);
        LinearLayout nightMode = (LinearLayout) view.findViewById(R.id.ll_nightmode);
        LinearLayout noImage = (LinearLayout) view.findViewById(R.id.ll_noimage);
        LinearLayout desktopMode = (LinearLayout) view.findViewById(R.id.ll_pcmode);
        LinearLayout clearCache = (LinearLayout) view.findViewById(R.id.ll_clearcache);
        LinearLayout shareOption = (LinearLayout) view.findViewById(R.id.ll_sharelink);
        LinearLayout incognitoMode = (LinearLayout) view.findViewById(R.id.ll_incognito);
        LinearLayout adBlockMode = (LinearLayout) view.findViewById(R.id.ll_adblock);

        final ImageView nightModeToggle = (ImageView) view.findViewById(R.id.iv_ngtmode);
        final ImageView noImageToggle = (ImageView) view.findViewById(R.id.iv_noimage);
        final ImageView adBlockToggle = (ImageView) view.findViewById(R.id.iv_adblock);
        final ImageView desktopToggle = (ImageView) view.findViewById(R.id.iv_pcmode);

        // The ad loads only when AppUpdateTask has stored "ads_display" as "1"; otherwise the slot
        // is hidden. Errors here are logged so the menu still opens.
        adView = (AdView) view.findViewById(R.id.adView);


        try {
            String adsSetting = accountPrefs.getString("ads_display", null);
            if ("1".equals(adsSetting)) {

                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                adRequestBuilder.setAdType(AdRequest.AD_TYPE);

                adView.loadAd(adRequestBuilder.build());
            } else {
                adView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any non-zero renderMode from 1 to 3 shows night mode as on and reapplies settings.
        if (prefs.getInt("renderMode", 0) == 0) {
            nightModeToggle.setBackgroundResource(R.drawable.ic_ngt_mode_off);
        } else if (prefs.getInt("renderMode", 0) == 1) {
            nightModeToggle.setBackgroundResource(R.drawable.ic_ngt_mode);
            applySettings();
        } else if (prefs.getInt("renderMode", 0) == 2) {
            nightModeToggle.setBackgroundResource(R.drawable.ic_ngt_mode);
            applySettings();
        } else if (prefs.getInt("renderMode", 0) == 3) {
            nightModeToggle.setBackgroundResource(R.drawable.ic_ngt_mode);
            applySettings();
        }

        if (prefs.getInt("noimages", 0) == 0) {
            noImageToggle.setBackgroundResource(R.drawable.ic_noimage_mode_off);
        } else if (prefs.getInt("noimages", 0) == 1) {
            noImageToggle.setBackgroundResource(R.drawable.ic_noimage_mode);
            applySettings();
        }


        // agentchoose 1 is the default mode and 2 is desktop mode; applySettings makes sure the
        // key exists.
        if (prefs.getInt("agentchoose", 0) == 1) {
            desktopToggle.setBackgroundResource(R.drawable.ic_desktop_mode_off);
        } else if (prefs.getInt("agentchoose", 0) == 2) {
            desktopToggle.setBackgroundResource(R.drawable.ic_desktop_mode);
        }

        // BlockAds defaults to on.
        if (prefs.getBoolean("BlockAds", true)) {
            adBlockToggle.setBackgroundResource(R.drawable.adblocker);
        } else if (!prefs.getBoolean("BlockAds", true)) {
            adBlockToggle.setBackgroundResource(R.drawable.adblocker_off);
            applySettings();
        }

        closeButton = (ImageView) view.findViewById(R.id.iv_close);

        //Event Listeners
        settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                startActivity(new Intent(context, SettingsActivity.class));
                popup.dismiss();
            }
        });

        incognitoMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(context, MainActivityIncognito.class));
                popup.dismiss();
            }
        });

        // Shares the current tab's URL as plain text through the system chooser; the popup stays
        // open.
        shareOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Best Browser App");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, currentTab.getUrl());
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.dialog_title_share)));
            }
        });

        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent deleteIntent = new Intent(context, ClearDataActivity.class);
                startActivity(deleteIntent);
                popup.dismiss();
            }
        });

        downloads.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                startActivity(new Intent(context, DownloadsActivity.class));
                popup.dismiss();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.exit(0);
            }
        });

        // Starts the slide-out animation on the content and dismisses the popup immediately.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.menu_slide_out_to_bottom);
                view.startAnimation(animation);
                popup.dismiss();
            }
        });

        history.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                showHistory();
                popup.dismiss();
            }
        });

        bookmarks.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                exportBookmarks(currentTab.getWebView());

                popup.dismiss();
            }
        });

        // Night mode switches between 0 and 2; a stored 1 or 3 also switches to 0.
        nightMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getInt("renderMode", 0) == 0) {
                    Toast.makeText(activity, "Night Mode ON", Toast.LENGTH_SHORT).show();
                    nightModeToggle.setBackgroundResource(R.drawable.ic_ngt_mode);
                    prefsEditor.putInt("renderMode", 2).apply();
                } else if (prefs.getInt("renderMode", 0) == 1) {
                    Toast.makeText(activity, "Night Mode OFF", Toast.LENGTH_SHORT).show();
                    nightModeToggle.setBackgroundResource(R.drawable.ic_ngt_mode_off);
                    prefsEditor.putInt("renderMode", 0).apply();
                } else if (prefs.getInt("renderMode", 0) == 2) {
                    Toast.makeText(activity, "Night Mode OFF", Toast.LENGTH_SHORT).show();
                    nightModeToggle.setBackgroundResource(R.drawable.ic_ngt_mode_off);
                    prefsEditor.putInt("renderMode", 0).apply();
                } else if (prefs.getInt("renderMode", 0) == 3) {
                    Toast.makeText(activity, "Night Mode OFF", Toast.LENGTH_SHORT).show();
                    nightModeToggle.setBackgroundResource(R.drawable.ic_ngt_mode_off);
                    prefsEditor.putInt("renderMode", 0).apply();
                }
            }
        });

        noImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getInt("noimages", 0) == 0) {
                    Toast.makeText(activity, "Image Blocker ON", Toast.LENGTH_SHORT).show();
                    noImageToggle.setBackgroundResource(R.drawable.ic_noimage_mode);
                    prefsEditor.putInt("noimages", 1).apply();
                } else if (prefs.getInt("noimages", 0) == 1) {
                    Toast.makeText(activity, "Image Blocker OFF", Toast.LENGTH_SHORT).show();
                    noImageToggle.setBackgroundResource(R.drawable.ic_noimage_mode_off);
                    prefsEditor.putInt("noimages", 0).apply();
                }
            }
        });

        desktopMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getInt("agentchoose", 0) == 1) {
                    Toast.makeText(activity, "Desktop Mode On", Toast.LENGTH_SHORT).show();
                    desktopToggle.setBackgroundResource(R.drawable.ic_desktop_mode);
                    prefsEditor.putInt("agentchoose", 2).apply();
                } else if (prefs.getInt("agentchoose", 0) == 2) {
                    Toast.makeText(activity, "Desktop Mode Off", Toast.LENGTH_SHORT).show();
                    desktopToggle.setBackgroundResource(R.drawable.ic_desktop_mode_off);
                    prefsEditor.putInt("agentchoose", 1).apply();
                }
            }
        });

        adBlockMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prefs.getBoolean("BlockAds", true)) {
                    Toast.makeText(activity, "Ad Blocker ON", Toast.LENGTH_SHORT).show();
                    adBlockToggle.setBackgroundResource(R.drawable.adblocker);
                    prefsEditor.putBoolean("BlockAds", true);
                    prefsEditor.apply();

                } else if (prefs.getBoolean("BlockAds", true)) {
                    Toast.makeText(activity, "Ad Blocker OFF", Toast.LENGTH_SHORT).show();
                    adBlockToggle.setBackgroundResource(R.drawable.adblocker_off);
                    prefsEditor.putBoolean("BlockAds", false);
                    prefsEditor.apply();

                }
            }
        });
    }

    /**
     * Shows a small popup with the current tab's blocked-ad count and a switch bound to
     * "BlockAds".
     */
    private void showAdBlockPopup() {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.adblock_layout, null);
        final PopupWindow popup = new PopupWindow(view, FrameLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);

        popup.setBackgroundDrawable(new BitmapDrawable());
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        popup.showAtLocation(view, Gravity.NO_GRAVITY, 100, 250);

        TextView adBlocked = (TextView) view.findViewById(R.id.tv_adblocked);
        TextView totalAdBlocked = (TextView) view.findViewById(R.id.tv_total_adblocked);
        Switch simpleSwitch = (Switch) view.findViewById(R.id.simpleSwitch);

        int adCount = currentTab.getBlockedAdCount();
        adBlocked.setText(" - Blocked " + adCount + " Ads on this page ");
        totalAdBlocked.setText(" - Blocked " + adCount + " Ads since install ");

        if (!prefs.getBoolean("BlockAds", true)) {
            simpleSwitch.setChecked(false);
        }
        if (prefs.getBoolean("BlockAds", true)) {
            simpleSwitch.setChecked(true);
        }

        // The switch state is set before this listener is attached, so setting it does not toast
        // or write.
        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(activity, "Ad Blocker ON", Toast.LENGTH_SHORT).show();
                    prefsEditor.putBoolean("BlockAds", true);
                    prefsEditor.apply();
                } else {
                    Toast.makeText(activity, "Ad Blocker OFF", Toast.LENGTH_SHORT).show();
                    prefsEditor.putBoolean("BlockAds", false);
                    prefsEditor.apply();
                }
            }
        });
    }

    private void showTopMenu() {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.topmenu_custom_layout, null);
        final PopupWindow popup = new PopupWindow(view, FrameLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);

        popup.setBackgroundDrawable(new BitmapDrawable());
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        popup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, 255);


        TextView newtab = (TextView) view.findViewById(R.id.tv_newtab);
        TextView incog = (TextView) view.findViewById(R.id.tv_incognito);
        TextView setting = (TextView) view.findViewById(R.id.tv_settings);
        TextView bookmark = (TextView) view.findViewById(R.id.tv_bookmark);
        TextView downloads = (TextView) view.findViewById(R.id.tv_downloads);
        TextView copyLink = (TextView) view.findViewById(R.id.tv_copylink);
        TextView findInPage = (TextView) view.findViewById(R.id.tv_findinpage);

        bookmark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!currentTab.getUrl().startsWith("file://")) {
                    bookmarkStore.addBookmark(new Bookmark(currentTab.getUrl(), currentTab.getTitle()));
                    suggestionAdapter.reloadEntries();
                    Toast.makeText(activity, "Bookmark Added", Toast.LENGTH_SHORT).show();
                }
                popup.dismiss();
            }
        });


        newtab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                newTab(true, "http://start.example/navi");
                popup.dismiss();
            }
        });

        incog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(context, MainActivityIncognito.class));
                popup.dismiss();
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(context, SettingsActivity.class));
                popup.dismiss();
            }
        });

        downloads.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(context, DownloadsActivity.class));
                popup.dismiss();
            }
        });

        findInPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showFindDialog();
                popup.dismiss();
            }
        });

        copyLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (currentTab != null && !currentTab.getUrl().startsWith("file://")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", currentTab.getUrl());
                    clipboard.setPrimaryClip(clip);
                    AppUtils.showToast(context, context.getResources().getString(R.string.message_link_copied));
                }
                popup.dismiss();
            }
        });


    }

    /**
     * Orders bookmarks by title, ignoring case in the default locale, so "apple" sorts before
     * "Banana".
     */
    public class BookmarkComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            return compareBookmarks((Bookmark) first, (Bookmark) second);
        }

        public int compareBookmarks(Bookmark first, Bookmark second) {
            String firstTitle = first.getTitle().toLowerCase(Locale.getDefault());
            String secondTitle = second.getTitle().toLowerCase(Locale.getDefault());
            return firstTitle.compareTo(secondTitle);
        }
    }

    /**
     * Black full-screen container for custom views; returning true from onTouchEvent keeps touches
     * from reaching views underneath.
     */
    static class BlackOverlay extends FrameLayout {
        public BlackOverlay(Context context) {

            super(context);
            this.setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consume all touches
            return true;
        }
    }

    /**
     * Listens on a full-screen VideoView: completion leaves full screen through hideCustomView.
     * onError returns false, leaving the error unhandled, so the player then reports completion.
     */
    class VideoCompletionListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        private VideoCompletionListener() {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            hideCustomView();
        }
    }

    /**
     * Posts the stored account id and a fixed app version to the dashboard endpoint in the
     * background, stores the returned ad flags in "account_id_pref", and then starts
     * WhiteListTask. The fields read preferences when the task is constructed, on the creating
     * thread.
     */
    class AppUpdateTask extends AsyncTask {
        final SharedPreferences.Editor editor = getSharedPreferences("account_id_pref", MODE_PRIVATE).edit();
        final SharedPreferences prefs = getSharedPreferences("account_id_pref", MODE_PRIVATE);
        String With_Account_Id = prefs.getString("Account_Id", null);

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchAppUpdate((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onAppUpdateResult((Void) o);
        }

        /**
         * The body is form data. With no stored id, the account_id value is the text "null".
         * Network and JSON errors are logged and nothing is saved, but the post-execute step still
         * runs and WhiteListTask still starts.
         */
        protected Void fetchAppUpdate(String... strings) {
            try {
                URL url = new URL(dashboardUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                String data_string = "data=&" + "account_id=" + With_Account_Id +
                        "&app_version=101";
                Log.d("URLparamsAppUpdt ", data_string);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(data_string);
                wr.flush();
                wr.close();
                String line = "";
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder responseBuilder = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    responseBuilder.append(line);
                }
                in.close();
                String response = responseBuilder.toString();
                Log.d("APP_UPdate_GOT", response);
                try {
                    // getString throws JSONException for any missing key, which skips the commit
                    // below.
                    JSONObject json = new JSONObject(response);
                    String server_msg = json.getString("message");
                    String server_succ = json.getString("success");
                    adsDisplay = json.getString("ads_display");
                    whiteListAdsVersion = json.getString("white_list_ads_version");
                    blackListAdsVersion = json.getString("black_list_ads_version");
                    Log.d("server_msg", server_msg);
                    Log.d("server_succ", server_succ);

                    editor.putString("ads_display", adsDisplay);
                    editor.putString("white_list_ads_version", whiteListAdsVersion);
                    editor.putString("black_list_ads_version", blackListAdsVersion);


                    editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }


        /**
         * Runs from onPostExecute on the UI thread and starts the whitelist download.
         */
        protected void onAppUpdateResult(Void result) {
            super.onPostExecute(result);
            String adsDisplay = prefs.getString("ads_display", null);
            String whiteListAdsVersion = prefs.getString("white_list_ads_version", null);
            String blackListAdsVersion = prefs.getString("black_list_ads_version", null);

            new WhiteListTask().execute(new String[0]);
        }


    }

    /**
     * Downloads the whitelist in the background and stores its url_data array, as JSON text, under
     * "host_list_white", replacing the entry seeded in onCreate.
     */
    class WhiteListTask extends AsyncTask {
        String response;
        final SharedPreferences.Editor editor_white = getSharedPreferences("account_id_pref", MODE_PRIVATE).edit();

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchWhiteList((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onWhiteListResult((String) o);
        }

        /**
         * response stays null when the request fails, and onWhiteListResult treats null as nothing
         * to parse.
         */
        protected String fetchWhiteList(String... strings) {
            try {
                URL url = new URL(whiteListUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                String data_string = "data=";
                Log.d("URLparamsWhite ", data_string);

                connection.setRequestMethod("POST");
                connection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(data_string);
                wr.flush();
                wr.close();
                String line = "";
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder responseBuilder = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    responseBuilder.append(line);
                }
                in.close();
                response = responseBuilder.toString();
                Log.d("APP_white_GOT", response);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }


        protected void onWhiteListResult(String result) {
            super.onPostExecute(result);

            // nothing to parse when the request failed
            if (result == null) {
                return;
            }

            // A response missing message, success or url_data is logged and leaves the stored list
            // unchanged.
            try {
                JSONObject json = new JSONObject(result);
                String server_msg = json.getString("message");
                String server_succ = json.getString("success");
                Log.d("server_msg_white", server_msg);
                Log.d("server_succ", server_succ);
                JSONArray jsonArray = json.getJSONArray("url_data");
                String host_list = jsonArray.toString();
                Log.d("host_list_white", jsonArray.toString());
                editor_white.putString("host_list_white", host_list);
                editor_white.commit();

            } catch (JSONException e) {
                e.printStackTrace();

            }


        }
    }

    /**
     * Analytics tracker from the application object, set in onCreate before any event is sent.
     */
    Tracker analyticsTracker;

    /**
     * The rate prompt is started here and resumed in onResumeFragments.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ratePrompt.start();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        ratePrompt.resume();
    }

    /**
     * Public with a single View parameter, the form that layout onClick attributes need.
     */
    public void onClickRateNow(View view) {
        ratePrompt.rateNow();
    }

    public void onClickNeverReminder(View view) {
        ratePrompt.neverRemind();
    }


}
