/*
 * Checks that a push message without a notification part posts nothing, while notification
 * messages post one notification whose text is the URL and whose tap opens the browser on that
 * URL. Messages are passed straight to the service's onMessageReceived. The posted notification is
 * read back from Robolectric's shadow notification manager, and the Intent saved in its content
 * intent starts the MainActivity whose shown tab is checked.
 */
package com.zenrolin.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push message. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void notificationMessageIsPostedAndItsTapOpensTheBrowserOnItsText() {
        String url = "http://127.0.0.1:9/news.html";
        Launcher.offlineWithDownloadService("ZoomAnimationActivity");
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // Only a data map, with a null notification part.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("k", "v"), null));
        assertEquals(0, notifications.size());

        // a second message before the tap: the notification and its tap both give the second URL
        service.onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(), new RemoteMessage.Notification("News", "http://127.0.0.1:9/first.html")));
        service.onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(), new RemoteMessage.Notification("News", url)));
        // Two notification messages leave a single posted notification, which carries the second
        // URL.
        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals(url, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap is simulated by starting MainActivity with the Intent saved inside the
        // PendingIntent. Typing null enters nothing, so the URL read back is what the tab loaded
        // at launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
        assertEquals(url, UserActions.type(main, null));
    }
}
