// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service that gets push
// messages and new registration tokens. Nothing delivers messages on this machine; the service
// only starts and stops.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /** The same as onNewToken(String); the name some callers use. */
    public void q(String token) {
        onNewToken(token);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
