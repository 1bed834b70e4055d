/*
 * Holds shared SimpleDateFormat instances, one per display pattern. BirthdayFormat both formats a
 * person's birthday for the profile view and parses it back on update, and PostTimeFormat formats
 * event start times in the visited-events list.
 */
package com.pelrilor;

import java.text.SimpleDateFormat;

public class ViewHelper {

	public static final String GENERAL_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final SimpleDateFormat GeneralTimeFormat = new SimpleDateFormat(GENERAL_FORMAT);
	
	/**
	 * 09.10.2013. 16:20
	 */
	public static final SimpleDateFormat PostTimeFormat = new SimpleDateFormat("dd.MM.yyyy. HH:mm");
	
	/**
	 * 09.10.2013 / 16:20
	 */
	public static final SimpleDateFormat EventDurationFormat = new SimpleDateFormat("dd.MM.yyyy / HH:mm");
	
	public static final SimpleDateFormat EventCountdown = new SimpleDateFormat("HH:mm:ss");
	/**
	 * 16:20
	 */
	public static final SimpleDateFormat NotificationFormat = new SimpleDateFormat("HH:mm");

	/**
	 * 09.10.2013
	 */
	public static final SimpleDateFormat BirthdayFormat = new SimpleDateFormat("dd.MM.yyyy");
}
