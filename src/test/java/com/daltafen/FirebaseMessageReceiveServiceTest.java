package com.daltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 46: a push message handed to the messaging service becomes a system notification, unless its type is not a push item. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageReceiveServiceTest {

    @Test
    public void pushMessagePostsANotificationWithItsText() {
        FirebaseMessageReceiveService service = Robolectric.buildService(FirebaseMessageReceiveService.class).create().get();
        HashMap<String, String> data = new HashMap<>();
        data.put("msgid", "1");
        data.put("message", "2330 reached 600");
        data.put("msgtype", "01");
        data.put("stkid", "2330");
        data.put("ctime", "20261213093000");
        data.put("login", "N");

        service.onMessageReceived(new RemoteMessage("sender", data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = Shadows.shadowOf(manager).getAllNotifications();
        Notification push = null;
        for (Notification notification : posted) {
            if ("到價警示".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) push = notification;
        }
        assertNotNull("the push's notification, titled by its mail centre type", push);
        assertTrue(String.valueOf(push.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith("\n2330 reached 600"));

        // A push of a type that the push settings do not list is not shown.
        data.put("msgid", "2");
        data.put("msgtype", "99");
        service.onMessageReceived(new RemoteMessage("sender", data));
        assertEquals(posted.size(), Shadows.shadowOf(manager).getAllNotifications().size());
    }
}
