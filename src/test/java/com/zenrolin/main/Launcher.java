package com.zenrolin.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrolin.main.downloadmanager.DownLoadServiceKK;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The start: runs the app in Robolectric, playing Android's part and no more. It launches
 * MainActivity as the launcher icon does (PWApplication is created from the manifest), launches each
 * activity that the app starts, creates the download service that the app binds and starts, and
 * prints each screen that shows with its visible text. A URL argument is then handed to the app as
 * Android hands over a link opened with it, after a button named by a second argument is tapped on
 * the screen that shows, as a user would. The app's preferences are kept in target/app-data
 * between starts, as Android keeps an app's data.
 */
public class Launcher {

    static final File STATE = new File("target/app-data/shared_prefs");
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final StringBuilder out = new StringBuilder();
    Activity top;
    private ActivityController<? extends Activity> controller;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("launcher.url", args.length > 0 ? args[0] : "");
        System.setProperty("launcher.tap", args.length > 1 ? args[1] : "");
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws IOException {
            Application app = RuntimeEnvironment.getApplication();
            copyPrefs(STATE, new File(app.getDataDir(), "shared_prefs"), app);
            Launcher launcher = new Launcher();
            launcher.start();
            launcher.tap(System.getProperty("launcher.tap"));
            launcher.open(System.getProperty("launcher.url"));
            System.out.print(launcher.output());
            copyPrefs(new File(app.getDataDir(), "shared_prefs"), STATE, null);
        }
    }

    /** Starts the app as its launcher icon does. */
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        services.put(new ComponentName(app, DownLoadServiceKK.class), createService(DownLoadServiceKK.class));
        follow(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class));
    }

    /** Opens a link with the app, as Android hands it over. */
    public void open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        if (!TextUtils.isEmpty(url)) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app, MainActivity.class);
            out.append("== link opened with the app: ").append(url).append('\n');
            if (top instanceof MainActivity && !top.isFinishing()) {
                // MainActivity is singleTask: Android hands the link to the running one
                controller.newIntent(view);
                settle();
                print(top);
            } else {
                follow(view);
            }
        }
    }

    /** Taps the shown view with this text on the top screen and follows what it starts. */
    public void tap(String text) {
        View button = TextUtils.isEmpty(text) ? null : find(top.getWindow().getDecorView(), text);
        if (button == null) {
            return;
        }
        out.append("== tap: ").append(text).append('\n');
        button.performClick();
        settle();
        follow(shadowOf(top).getNextStartedActivity());
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public String output() {
        return out.toString();
    }

    /** Launches the activity of the intent, then each one that it starts, as Android would. */
    void follow(Intent intent) {
        while (intent != null) {
            if (intent.getComponent() == null) {
                // a system screen, such as the permission request, which the user answers
                out.append("== system: ").append(intent.getAction()).append('\n');
                return;
            }
            Class<? extends Activity> type = activityClass(intent);
            controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            top = activity;
            settle();
            if (activity.isFinishing()) {
                out.append("== ").append(type.getSimpleName()).append(" (finished at once)\n");
            } else {
                print(activity);
            }
            idle(Duration.ofSeconds(10));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Android creates a bound service and hands its binder to whoever binds it; here the service is
     * made before the app binds it.
     */
    public static <T extends Service> ServiceController<T> createService(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> controller = Robolectric.buildService(type).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                controller.get().onBind(new Intent(app, type)));
        return controller;
    }

    /**
     * Offline (no request leaves this machine), the download service that the browser binds created
     * as Android would; a status "ZoomAnimationActivity" skips the first run.
     */
    public static void offlineWithDownloadService(String status) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("account_id_pref", Context.MODE_PRIVATE).edit().putString("status", status).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        createService(DownLoadServiceKK.class);
    }

    /** Runs what is due on the main thread and delivers the start commands of started services. */
    void settle() {
        idle(Duration.ZERO);
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        int id = 1;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = services.get(started.getComponent());
            if (controller != null) {
                controller.withIntent(started).startCommand(0, id++);
            }
        }
        idle(Duration.ZERO);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    void print(Activity activity) {
        out.append("== ").append(activity.getClass().getSimpleName()).append('\n');
        print(activity.getWindow().getDecorView());
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.append("  [page] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (!TextUtils.isEmpty(shown)) {
                out.append("  ").append(shown.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    /** Copies the preference files; with a context, makes it read the copies anew. */
    static void copyPrefs(File from, File to, Context reload) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (reload != null) {
                reload.getSharedPreferences(file.getName().replace(".xml", ""), Context.MODE_MULTI_PROCESS);
            }
        }
    }
}
