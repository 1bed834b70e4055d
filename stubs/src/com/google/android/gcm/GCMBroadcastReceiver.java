package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google's GCMBroadcastReceiver: registered in the manifest for
 * com.google.android.c2dm.intent.RECEIVE and REGISTRATION, it starts the app's
 * &lt;package&gt;.GCMIntentService with the received intent's action and extras.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction());
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        service.putExtras(intent);
        // No wake lock is taken here, unlike Google's receiver, which holds one until the service
        // runs.
        context.startService(service);
    }
}
