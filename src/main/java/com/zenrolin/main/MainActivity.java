/*
 * Main browser screen built on BrowserActivity. On top of the base class it routes start-up by a
 * saved status string, starts the download service once per process, and sets cookie acceptance
 * from settings. It also writes history on title changes and reacts to finished downloads with a
 * play popup or an APK install. onCreate stores the instance in the static current, which
 * getCurrent returns and which the bounce ball uses to open DownloadsActivity. showBounceBall and
 * the ball's click share the handler and hideRunnable.
 */
package com.zenrolin.main;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrolin.main.application.PWApplication;
import com.zenrolin.main.downloadmanager.DownLoadServiceKK;

import unnamed.AppUtils;

public class MainActivity extends BrowserActivity {

    /**
     * Holds the last created instance; getCurrent returns it and it is null before the first
     * onCreate.
     */
    static MainActivity current;
    SharedPreferences settings;
    CookieManager cookieManager;

    ImageView bounceBallImage;
    /**
     * Holds the pending hide task so that a later showBounceBall can cancel it before scheduling a
     * new one.
     */
    Runnable hideRunnable;
    Handler handler = new Handler();
    /**
     * True only when this activity made the bind call and bindService accepted it.
     */
    boolean serviceBound = false;

    @Override
    protected void onStart() {
        super.onStart();
        // The application's intent field acts as a once-per-process guard. The first screen to
        // start, this one or MainActivityIncognito, creates the intent, binds the service and
        // starts it. Every later onStart skips this block.
        if (PWApplication.getInstance().intent == null) {
            PWApplication.getInstance().intent = new Intent(this, DownLoadServiceKK.class);
            // Bound through the application, so the binding lasts with the process and not with
            // this screen. The service is also started.
            serviceBound = getApplicationContext().bindService(PWApplication.getInstance().intent, PWApplication.getInstance().serviceConnection, Context.BIND_AUTO_CREATE);
            startService(PWApplication.getInstance().intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences accountPrefs = getSharedPreferences("account_id_pref", MODE_PRIVATE);
        bounceBallImage = (ImageView) findViewById(R.id.bounceBallImage);
        bounceBallImage.setVisibility(View.GONE);
        bounceBallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bounceBallImage.setVisibility(View.GONE);
                // current is assigned later in onCreate, but before any click can reach this
                // listener.
                startActivity(new Intent(current, DownloadsActivity.class));
            }
        });

        current = this;
        // Routing by the saved status: "SplashScreensActivity" goes on to ZoomAnimationActivity.
        // "ZoomAnimationActivity" stays here. Any other value, including the default "nil", goes
        // to SplashScreensActivity. Both redirects finish this screen.
        String stateString = accountPrefs.getString("status", "nil");
        if (stateString.equals("SplashScreensActivity")) {
            startActivity(new Intent(current, ZoomAnimationActivity.class));
            finish();
        } else if (!stateString.equals("ZoomAnimationActivity")) {
            startActivity(new Intent(current, SplashScreensActivity.class));
            finish();
        }
    }

    @Override
    public void onSettingsApplied() {
        // Loads the preferences itself in case onSettingsApplied runs while settings is still
        // null.
        if (settings == null)
            settings = getSharedPreferences("settings", MODE_PRIVATE);

        // Initialize cookies
        cookieManager = CookieManager.getInstance();
        CookieSyncManager.createInstance(this);
        // Cookies are accepted unless the "cookies" preference is stored as false. This is set
        // before the base class applies the rest of its settings.
        cookieManager.setAcceptCookie(settings.getBoolean("cookies", true));

        // Call the super method
        super.onSettingsApplied();
    }

    @Override
    public synchronized void onInitComplete() {
        super.onInitComplete();

        // The home page is opened only after the base class has finished its own initialisation.
        openHomePage();
    }

    /**
     * Override this method to specify a menu.xml file that will be inflated.
     *
     * @return an int reference to the menu.xml that will be inflated
     */
    @Override
    public int getMenuResource() {
        return R.menu.main;
    }

    /**
     * Inflate the menu.
     *
     * @param menu the menu to inflate into
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the main menu
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The intent is handled before the base class sees it.
        handleNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Save the closed tabs
        saveClosedTabs();
    }

    @Override
    public void onTitleChanged(String title, String url) {
        // Call the super method
        super.onTitleChanged(title, url);

        // Update the history
        updateHistory(title, url);
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void closeActivity() {
        // Sends the whole task to the background first, then ends this screen.
        moveTaskToBack(true);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static MainActivity getCurrent() {
        return current;
    }

    /**
     * The path is matched with contains, so a media extension anywhere in the path counts, and the
     * media check wins over ".apk". Any other path is ignored. For "/sdcard/Download/song.mp3" the
     * popup title reads "song.mp3 Download Complete".
     */
    public void handleDownloadedFile(final String path) {
        if (MainActivity.this != null) {
            if (path.contains(".3gp") || path.contains(".mpg") || path.contains(".mpeg") || path.contains(".mpe") || path.contains(".mp4") || path.contains(".avi") || path.contains(".wav") || path.contains(".mp3")
                    ) {
                View view = getLayoutInflater().inflate(R.layout.popup_play_downloaded, null);
                // A full-width, focusable popup. Setting a background together with
                // outside-touchable lets a tap outside the popup dismiss it.
                final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_up);
                view.startAnimation(slideUpAnimation);
                slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Anchored to the bottom centre of the window, with no offset.
                popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // The text after the last '/' is used. With no slash, lastIndexOf gives -1, so the
                // whole path is kept: "a.mp4" stays "a.mp4".
                String fileName = path.substring(path.lastIndexOf('/') + 1).trim();
                TextView tvFiletitle = (TextView) view.findViewById(R.id.tvTitleDownloaded);
                tvFiletitle.setText(fileName + " Download Complete");
                TextView tvPlay = (TextView) view.findViewById(R.id.tvPlayDownloaded);
                TextView cancelToplay = (TextView) view.findViewById(R.id.cancelToplay);
                tvPlay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // The popup is dismissed before the file is handed to AppUtils to open.
                        AppUtils.openFile(MainActivity.this, path);
                    }
                });
                cancelToplay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            } else if (path.contains(".apk")) {
                AppUtils.installApk(MainActivity.this, path);
            }

        }
    }

    /**
     * Each call cancels the previous hide task and schedules a new one 5000 ms later, so repeated
     * calls keep the ball on screen. The bounce moves it from -100 to 300 px over 3000 ms, so it
     * rests for about 2 s before it hides.
     */
    public void showBounceBall() {
        if (hideRunnable != null)
            handler.removeCallbacks(hideRunnable);

        handler.postDelayed(hideRunnable = new Runnable() {
            @Override
            public void run() {
                bounceBallImage.setVisibility(View.GONE);
            }
        }, 5000);
        bounceBallImage.setVisibility(View.VISIBLE);

        ObjectAnimator anim = ObjectAnimator.ofFloat(bounceBallImage, "translationY", -100, 300);
        anim.setDuration(3000);
        anim.setInterpolator(new BounceInterpolator());
        anim.setRepeatCount(0);
        anim.start();
    }

}
