package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google's GCMRegistrar, playing the device's push service as well: register makes a
 * registration id (a random UUID), keeps it in this stand-in's SharedPreferences and hands it to
 * the app the way Google's service does, as a REGISTRATION broadcast to the app's package with the
 * extra "registration_id"; unregister clears it and broadcasts REGISTRATION with "unregistered".
 * The app's GCMBroadcastReceiver passes these on to its GCMIntentService.
 */
public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device running the app supports the stand-in, so there is nothing to check. */
    public static void checkDevice(Context context) {
    }

    /** The stored registration id, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static void register(Context context, String... senderIds) {
        // senderIds is ignored; Google's register sends a REGISTER request to the push service and
        // stores the id only when the answer arrives.
        String regId = UUID.randomUUID().toString();
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
        deliver(context, GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
    }

    public static void unregister(Context context) {
        String oldId = getRegistrationId(context);
        prefs(context).edit().remove(PROPERTY_REG_ID).commit();
        deliver(context, GCMBaseIntentService.EXTRA_UNREGISTERED, oldId);
    }

    private static void deliver(Context context, String extra, String value) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(extra, value);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
