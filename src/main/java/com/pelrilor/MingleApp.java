/*
 * Application class that, at process start, keeps the application context in a static field for
 * getAppContext and sets the time zones of the shared ViewHelper date formats.
 */
package com.pelrilor;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class MingleApp extends Application {

	private static final String TAG = "MingleApp";
	
    // GCM sender id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
    /**
     * Extra for the location data
     */
    public static final String INTENT_EXTRA_LOCATION_ID = "com.pelrilor.extras.locationId";

    /**
     * Extra for the event data
     */
    public static final String INTENT_EXTRA_EVENT_ID = "com.pelrilor.extras.eventId";

    public static final String INTENT_EXTRA_EVENT_MANAGER_ID = "com.pelrilor.extras.eventManagerId";

    /**
     * Extra for the post data
     */
    public static final String INTENT_EXTRA_POST_ID = "com.pelrilor.extras.postId";

    /**
     * Extra for the current page indexes
     */
    public static final String INTENT_EXTRA_PAGER_INDEX = "com.pelrilor.extras.eventPagerIndex";

    /**
     * Set in onCreate; getAppContext returns null before that.
     */
    private static Context context;

    @Override
    public void onCreate() {
		
        super.onCreate();
        // The application context is stored rather than the Application object passed in.
        MingleApp.context = getApplicationContext();

        // Set up time format conversion
        TimeZone timezone = Calendar.getInstance().getTimeZone();
        // Post times, event durations and birthdays are shown in the device's default time zone.
        ViewHelper.PostTimeFormat.setTimeZone(timezone);
        // The countdown formatter uses UTC because it formats a number of milliseconds as a Date,
        // and a local offset would shift the hours shown.
        ViewHelper.EventCountdown.setTimeZone(TimeZone.getTimeZone("UTC"));
        ViewHelper.EventDurationFormat.setTimeZone(timezone);
        ViewHelper.BirthdayFormat.setTimeZone(timezone);

        Log.d(TAG, "App created.");
		
    }

    public static Context getAppContext() {
        return MingleApp.context;
    }
    
}
