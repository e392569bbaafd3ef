/*
 * Turns each FCM data message into a "MAIL" bundle with the message's id, text, type, stock id,
 * time and login flag. After loading the app config, PushNotifier decides whether the message
 * should be shown. If so, it goes to registered in-app notification receivers when the fortest
 * flag allows that, and otherwise becomes a system notification that opens MyDrateto.
 */
package com.daltafen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.events.SettingsStore;
import app.navigation.PushNotifier;
import app.net.AppLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.AppConfigHelper;

public class FirebaseMessageReceiveService extends FirebaseMessagingService {
    /**
     * The tag is built from FirebaseMessagingService's simple name, not from this class.
     */
    private static final String logTag = FirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String value) {
        super.onNewToken(value);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Details are logged only when logLevel is above 0, and each data value is logged at error
        // level.
        if (AppLog.logLevel > 0) {
            Log.d(logTag, " ## onMessageReceived = " + remoteMessage.getFrom());
            for (String key : remoteMessage.getData().keySet()) {
                Log.e(logTag, " ## fcm data:" + remoteMessage.getData().get(key));
            }
        }
        // Keys missing from the data map come back as null and go into the bundle as null strings.
        String sn = remoteMessage.getData().get("msgid");
        String message = remoteMessage.getData().get("message");
        String type = remoteMessage.getData().get("msgtype");
        String item_code = remoteMessage.getData().get("stkid");
        String date = remoteMessage.getData().get("ctime");
        String dateformat = remoteMessage.getData().get("time");
        String login = remoteMessage.getData().get("login");  //N/Y
        // A missing login counts as "Y". LOGIN is true only for exactly "Y", so "N" or "y" give
        // false.
        if (login == null) {
            login = "Y";
        }

        Bundle mMessageBundle = new Bundle();
        mMessageBundle.putString("MESSAGE_TYPE", "MAIL");
        mMessageBundle.putString("SN", sn);
        mMessageBundle.putString("ITEM_CODE", item_code);
        mMessageBundle.putString("MESSAGE", message);
        mMessageBundle.putString("TYPE", type);
        mMessageBundle.putString("DATE", date);
        mMessageBundle.putBoolean("LOGIN", "Y".equals(login));

        // In a process started for this push no page has loaded the settings yet; the push items
        // that shouldShowNotification checks are loaded with them.
        AppConfigHelper.getConfig(this);
        if (PushNotifier.shouldShowNotification(this, mMessageBundle)) {
            // The in-app path needs at least one registered NOTIFICATION_RECEIVER and
            // CommonInfo.fortest to be true. Otherwise the message becomes a system notification.
            if (SettingsStore.registry.countNotificationReceivers(EnumSet.ObserverType.NOTIFICATION_RECEIVER) != 0 && CommonInfo.fortest) {
                mMessageBundle.putString("EventType", "CheckCustomList");
                SettingsStore.registry.dispatch(EnumSet.ObserverType.NOTIFICATION_RECEIVER, mMessageBundle, null);
            } else {
                // Tapping the notification opens MyDrateto with the message bundle.
                Intent onClickIntent = new Intent(this, MyDrateto.class);
                // Kept as shown, so the same message (SN) is not shown again.
                PushNotifier.addPushData(mMessageBundle);
                // The notification is shown after the data has been recorded with addPushData.
                PushNotifier.showNotification(this, onClickIntent, mMessageBundle);
            }
        }
    }
}
