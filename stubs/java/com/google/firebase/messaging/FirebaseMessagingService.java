// Stand-in for Firebase Cloud Messaging (firebase-messaging) FirebaseMessagingService: a plain
// android.app.Service; nothing delivers pushes, so a test hands a RemoteMessage to
// onMessageReceived (or a token to onNewToken) itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public FirebaseMessagingService() {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
