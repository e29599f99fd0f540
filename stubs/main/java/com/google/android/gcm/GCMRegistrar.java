/*
 * Stand-in for the GCM client library (push registration), written for this project's build and
 * tests. register() plays the push service: it makes a new registration id and hands it to the
 * app's <package>.GCMIntentService with a REGISTRATION intent, as the system would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String PREFERENCES = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    /** Every host here can receive push messages. */
    public static void checkDevice(Context context) {
    }

    /** The manifest is checked by the build that packs it. */
    public static void checkManifest(Context context) {
    }

    /** The id of the last registration, or "" before one arrived. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(EXTRA_REGISTRATION_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(EXTRA_REGISTRATION_ID, regId).commit();
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // The sender ids are ignored and the id is a random UUID made on the spot, unlike the GCM
        // library, which sends the ids to the push service and gets the id back from it later.
        intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        context.startService(intent);
    }

    /** Nothing is held for the context here. */
    public static void onDestroy(Context context) {
    }
}
