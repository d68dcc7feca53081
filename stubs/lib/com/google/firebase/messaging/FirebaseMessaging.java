package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import product.clicklabs.jugnoo.MyApplication;
import standin.PushTransport;

/**
 * Stand-in for Firebase Cloud Messaging, whose servers can't be reached here: it hands out this
 * install's push token, made once and kept (renewed when the stand-in server renews it), and
 * starts the stand-in transport that brings the pushes sent to that token.
 */
public class FirebaseMessaging {

    public static FirebaseMessaging getInstance() {
        // A new object each call; Firebase gives one shared instance.
        return new FirebaseMessaging();
    }

    public Task<String> getToken() {
        PushTransport.start(MyApplication.getInstance());
        return Tasks.forResult(PushTransport.token(MyApplication.getInstance()));
    }
}
