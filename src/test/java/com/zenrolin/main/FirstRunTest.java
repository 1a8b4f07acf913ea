/*
 * Robolectric tests of the first run and the intro screen. Setup stores the status "nil" through
 * Launcher.offlineWithDownloadService, which also clears the active network and registers the
 * download service's binder. The tests launch activities in turn and follow each started one with
 * next(). They read "status" and "Account_Id" from the account_id_pref preferences. The
 * registration test runs a local HttpServer to receive the device POST. Permission answers are
 * given by calling onRequestPermissionsResult directly with granted or denied results.
 */
package com.zenrolin.main;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The first run (splash, then the intro) and the intro. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * The three permissions the intro asks for; the same array is passed back as the answer.
     */
    private static final String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_PHONE_STATE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preference file where the app stores its status and account id.
     */
    private final SharedPreferences accountPrefs = app.getSharedPreferences("account_id_pref", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // "nil" is neither stored status, so the first start goes to the splash, as the first test
        // asserts.
        Launcher.offlineWithDownloadService("nil");
    }

    /**
     * Consumes the next started activity, checks its class name, and returns the intent so that
     * activity can be built from it.
     */
    private Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstRunShowsSplashThenIntroAndLaterStartsGoToTheIntro() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent splashIntent = next(main, SplashScreensActivity.class);
        assertTrue(main.isFinishing());
        SplashScreensActivity splash = Robolectric.buildActivity(SplashScreensActivity.class, splashIntent).setup().get();
        // Nothing is started until the splash delay has passed on the looper clock.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreensActivity.SPLASH_MILLIS));
        next(splash, ZoomAnimationActivity.class);
        // The splash stores its own name as the status, so a later start resumes at the intro.
        assertEquals("SplashScreensActivity", accountPrefs.getString("status", null));
        // left during the intro: the next start goes back to it
        next(Robolectric.buildActivity(MainActivity.class).setup().get(), ZoomAnimationActivity.class);
    }

    @Test
    public void getStartedStoresTheStatusAndOpensTheBrowserForGood() {
        ZoomAnimationActivity intro = Robolectric.buildActivity(ZoomAnimationActivity.class).setup().get();
        intro.findViewById(R.id.btnGetStarted).performClick();
        next(intro, MainActivity.class);
        assertTrue(intro.isFinishing());
        assertEquals("ZoomAnimationActivity", accountPrefs.getString("status", null));
        // Once the intro has stored its status, MainActivity starts without finishing.
        assertTrue(!Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void allPermissionsGrantedRegistersTheDeviceAndStoresItsAccountId() throws Exception {
        // Capacity 1: add throws IllegalStateException if a second request arrives before the
        // first is polled.
        final ArrayBlockingQueue<String> requests = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the request body one byte at a time until end of stream.
            for (int b; (b = exchange.getRequestBody().read()) != -1; ) body.write(b);
            requests.add(exchange.getRequestMethod() + " " + body);
            byte[] reply = "{\"message\":\"ok\",\"success\":\"1\",\"account_id\":\"A42\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            ZoomAnimationActivity intro = Robolectric.buildActivity(ZoomAnimationActivity.class).setup().get();
            // Pointed at the local server after setup but before the permission answer, which
            // triggers registration.
            intro.registrationUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // Setup has already asked for all three permissions.
            assertEquals(3, shadowOf(intro).getLastRequestedPermission().requestedPermissions.length);
            // The app is also granted the permissions, so any check it makes agrees with the
            // results array below.
            shadowOf(app).grantPermissions(PERMISSIONS);
            intro.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
            // The request arrives on the server's own thread; poll waits up to 10 s for it.
            String request = requests.poll(10, TimeUnit.SECONDS);
            // The body must begin with "data=&imei=" and carry a device_model field.
            assertTrue(request, request.startsWith("POST data=&imei=") && request.contains("&device_model="));
            // The account id is stored only after the reply comes back, so this waits up to 100 ×
            // 50 ms = 5 s.
            for (int i = 0; i < 100 && accountPrefs.getString("Account_Id", null) == null; i++) Thread.sleep(50);
            assertEquals("A42", accountPrefs.getString("Account_Id", null));

            // granted before the intro starts: it registers without asking
            ActivityController<ZoomAnimationActivity> again = Robolectric.buildActivity(ZoomAnimationActivity.class);
            // Set before setup, because with permissions already granted the request goes out
            // during creation.
            again.get().registrationUrl = intro.registrationUrl;
            again.setup();
            assertTrue(requests.poll(10, TimeUnit.SECONDS) != null);
        } finally {
            // Stops at once, with no delay for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void refusedPermissionsShowTheSettingsToastOrTheRationale() {
        ZoomAnimationActivity intro = Robolectric.buildActivity(ZoomAnimationActivity.class).setup().get();
        int[] refused = {PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED};
        // All refused and no rationale requested: the intro shows the settings toast.
        intro.onRequestPermissionsResult(1, PERMISSIONS, refused);
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());

        // With a rationale due for READ_PHONE_STATE, the same refusal shows a dialog instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        intro.onRequestPermissionsResult(1, PERMISSIONS, refused);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK asks again for what is still missing
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
        // Only READ_PHONE_STATE is still missing, so it is the single permission asked for again.
        assertEquals(READ_PHONE_STATE, asked[0]);
        assertEquals(1, asked.length);
    }
}
