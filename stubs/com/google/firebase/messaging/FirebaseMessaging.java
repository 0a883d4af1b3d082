// Stand-in for Firebase Cloud Messaging's FirebaseMessaging. There is no messaging server here:
// subscribing succeeds at once and the topic is kept on this device, where FirebaseMessagingService
// lets topic messages through only for the subscribed topics; messages are handed to the app's
// FirebaseMessagingService by whoever starts it with them.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }
}
