package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

/**
 * Stand-in for Google's GCMBaseIntentService: the base of the app's GCMIntentService, started by
 * GCMBroadcastReceiver. It dispatches a REGISTRATION intent to onRegistered ("registration_id"),
 * onUnregistered ("unregistered") or onError ("error"), and a RECEIVE intent (a push message) to
 * onMessage. What a push message carries is the app's concern: here the backend sends string
 * extras "type" (a NotificationType name) and "id".
 */
public abstract class GCMBaseIntentService extends IntentService {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + Arrays.toString(senderIds));
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
            String error = intent.getStringExtra(EXTRA_ERROR);
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (error != null) {
                onError(context, error);
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        }
    }
}
