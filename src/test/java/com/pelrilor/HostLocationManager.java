package com.pelrilor;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's location manager. The device lets an app that targets SDK 18 add a GpsStatus
 * listener (and remove it); Robolectric's shadow refuses both on every API level above 30.
 */
@Implements(LocationManager.class)
public class HostLocationManager extends ShadowLocationManager {

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {}
}
