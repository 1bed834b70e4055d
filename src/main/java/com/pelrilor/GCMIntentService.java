/*
 * Handles push service callbacks. A new registration id is sent on to the server through
 * NoctRequestManager, and a push message becomes a request for that notification. Unregistration
 * and errors are only logged.
 */
package com.pelrilor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.pelrilor.data.base.NotificationType;
import com.pelrilor.requestmanager.NoctRequestManager;

/**
 * Receives the push registration and push messages. The callbacks run on a worker thread, while
 * NoctRequestManager lives on the main thread, so each request is posted there.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	/**
	 * The Handler is bound to the main looper when the service is built, so every posted Runnable
	 * runs on the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public GCMIntentService() {
		// The base class receives the sender id that the device registers under.
		super(MingleApp.SENDER_ID);
	}

	@Override
	protected void onRegistered(final Context context, final String regId) {
		Log.d(TAG, "Device registered: " + regId);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				NoctRequestManager.from(context).updateDeviceRegistration(regId);
			}
		});
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d(TAG, "Device unregistered: " + regId);
	}

	@Override
	protected void onMessage(final Context context, Intent intent) {
		// The message carries an id and a type, and the type string must match a NotificationType
		// constant name exactly, because valueOf accepts nothing else.
		final String id = intent.getStringExtra("id");
		final NotificationType type = NotificationType.valueOf(intent.getStringExtra("type"));
		Log.d(TAG, "Push received: " + type + " " + id);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				NoctRequestManager.from(context).getPushNotification(id, type);
			}
		});
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "Push error: " + errorId);
	}
}
