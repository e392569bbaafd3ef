package com.drateto.function.kernal;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

/**
 * Told when the user swipes a push notification away (PushNotifier's delete intent, EventType
 * "CancelAlertData"). The pushes are grouped under a summary posted with id 0; once the last push
 * of the group is gone, the summary is removed too.
 */
public class NotificationCancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !"CancelAlertData".equals(extras.getString("EventType")))
            return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;
        for (StatusBarNotification active : manager.getActiveNotifications()) {
            if (active.getId() != 0 && "GROUP_CHANNEL_NOTIFICATION".equals(active.getNotification().getGroup()))
                return;
        }
        manager.cancel(0);
    }
}
