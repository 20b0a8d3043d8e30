/*
 * Stand-in for Firebase Cloud Messaging: the served Firebase releases need AndroidX and a live
 * Firebase project. Only the members the app calls; a topic subscription is written to the log.
 */
package com.google.firebase.messaging;

import android.util.Log;

public final class FirebaseMessaging {

    private static FirebaseMessaging sInstance;

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /**
     * Returns nothing, unlike Firebase, whose call returns an asynchronous Task.
     */
    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribed to topic " + topic);
    }
}
