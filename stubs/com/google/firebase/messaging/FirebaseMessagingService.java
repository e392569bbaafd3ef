// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service that gets push
// messages and new registration tokens. No push server reaches this machine; a message handed to
// the service as a MESSAGING_EVENT intent (its string extras are the data, "from" the sender) is
// passed to onMessageReceived, as the library does with the intents Play services sends.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /** The same as onNewToken(String); the name some callers use. */
    public void q(String token) {
        onNewToken(token);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Map<String, String> data = new HashMap<>();
            String from = null;
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if ("from".equals(key)) {
                        from = value != null ? value.toString() : null;
                    } else if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                            && !"collapse_key".equals(key)) {
                        data.put(key, (String) value);
                    }
                }
            }
            onMessageReceived(new RemoteMessage(from, data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
