/*
 * Opens a point in whichever app handles geo: URIs, through an ACTION_VIEW intent started from the
 * given context.
 */
package com.pelrilor.data.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class MapsHelper {

	public static void showLocationOnMap(Context context, double latitude, double longitude, String locationName) 
	{
		String uri;
		Intent intent;
		
		// Locale.ENGLISH keeps '.' as the decimal mark in the coordinates. The zoom is fixed at
		// 20, and the query repeats the coordinates with locationName as a label in brackets.
		uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%f,%f (%s)", latitude, longitude, 20, latitude, longitude, locationName); 
	
		intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		context.startActivity(intent);
	}
}
