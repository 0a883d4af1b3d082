// Stand-in for Firebase Cloud Messaging's FirebaseMessaging. There is no messaging server here to
// keep a subscription, so subscribing succeeds at once; messages are handed to the app's
// FirebaseMessagingService by whoever starts it with them.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }
}
