// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service that hands each
// message it is started with (action com.google.firebase.MESSAGING_EVENT, sender in the "from"
// extra, data in the other extras) to onMessageReceived, and a new token (action
// com.google.firebase.messaging.NEW_TOKEN, extra "token") to onNewToken. A message from a topic
// ("/topics/<name>") is handed on only when this device subscribed to that topic.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null
                && subscribed(intent.getStringExtra("from"))) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static boolean subscribed(String from) {
        return from == null || !from.startsWith("/topics/") || FirebaseMessaging.getInstance().topics.contains(from.substring(8));
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
