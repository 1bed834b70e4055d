/*
 * Application class that keeps the application context in a static field and sets the time zones
 * of three ViewHelper formats, with UTC for the countdown so its milliseconds are not shifted by a
 * local offset.
 */
package com.pelrilor;

import android.app.Application;
import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

public class MyApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        MyApp.context = getApplicationContext();

        // Set up time format conversion
        TimeZone timezone = Calendar.getInstance().getTimeZone();
        ViewHelper.PostTimeFormat.setTimeZone(timezone);
        ViewHelper.EventCountdown.setTimeZone(TimeZone.getTimeZone("UTC"));
        ViewHelper.EventDurationFormat.setTimeZone(timezone);
    }

    public static Context getAppContext() {
        return MyApp.context;
    }
}
