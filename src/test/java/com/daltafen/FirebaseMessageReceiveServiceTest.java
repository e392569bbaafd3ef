package com.daltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import app.events.SettingsStore;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A push reaches the manifest's messaging service in a process that has shown no page yet
 * and becomes a system notification titled by its message-centre type; the same message is not
 * shown twice, and a type that the push settings do not list is not shown.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageReceiveServiceTest {

    @After
    public void forgetThePushesShown() {
        SettingsStore.extras.remove("PUSH_DATA");
    }

    @Test
    public void pushesBecomeNotificationsOnceEachAndOnlyForListedTypes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        deliver(app, "1", "01", "2330 到價 600");
        Notification first = find(manager, "2330 到價 600");
        assertNotNull("the push's notification", first);
        assertEquals("到價警示", String.valueOf(first.extras.getCharSequence(Notification.EXTRA_TITLE)));
        int shown = Shadows.shadowOf(manager).getAllNotifications().size();

        deliver(app, "1", "01", "2330 到價 600"); // the same message again
        assertEquals(shown, Shadows.shadowOf(manager).getAllNotifications().size());

        deliver(app, "2", "02", "2330 條件成立");
        assertEquals("條件警示", String.valueOf(find(manager, "2330 條件成立").extras.getCharSequence(Notification.EXTRA_TITLE)));
        shown = Shadows.shadowOf(manager).getAllNotifications().size();

        deliver(app, "3", "99", "not a push item");
        assertEquals(shown, Shadows.shadowOf(manager).getAllNotifications().size());
    }

    /** Hands a push to the service the manifest names for MESSAGING_EVENT, as Play services does. */
    private static void deliver(Application app, String msgid, String type, String text) throws Exception {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("from", "sender").putExtra("msgid", msgid).putExtra("msgtype", type)
                .putExtra("message", text).putExtra("stkid", "2330").putExtra("ctime", "20261213093000")
                .putExtra("login", "N");
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(push, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
        Robolectric.buildService(serviceClass, push).create().startCommand(0, 1).destroy();
    }

    /** The notification whose text ends with the message. */
    private static Notification find(NotificationManager manager, String message) {
        for (Notification notification : Shadows.shadowOf(manager).getAllNotifications()) {
            if (String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith("\n" + message)) {
                return notification;
            }
        }
        return null;
    }
}
