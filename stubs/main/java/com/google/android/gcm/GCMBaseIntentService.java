/*
 * Stand-in for the GCM client library's base service, written for this project's build and
 * tests: a REGISTRATION intent keeps the id and calls onRegistered, a RECEIVE intent calls
 * onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            // Every REGISTRATION intent is stored and reported to onRegistered, even one without
            // an id; the GCM library calls onError or onUnregistered for such replies instead.
            GCMRegistrar.setRegistrationId(context, regId);
            onRegistered(context, regId);
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
