/*
 * Turns elapsed time into readable phrases and offers small string helpers. Both time methods cut
 * the gap to whole seconds and split it into seconds, minutes, hours, 30-day months and 12-month
 * years (a 360-day year). They then name the largest nonzero unit, sometimes with the next one.
 * getFriendlyTime writes fixed English text against the device clock. getShortFriendlyTime takes
 * its reference time as an argument and builds text from string resources, changing words and word
 * order for "hr" and "en" locales.
 */
package com.pelrilor.data.util;

import android.content.Context;

import com.pelrilor.R;

import java.util.Calendar;
import java.util.Date;

public class StringHelper {

	/**
	 * A string holding only spaces counts as non-empty; only null or zero length return true.
	 */
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.equals("");
	}

	public static String getFriendlyTime(Date startTime) {
		StringBuffer timeString = new StringBuffer();

		Date now = Calendar.getInstance().getTime();
		// A start time later than now makes the gap negative, every unit ends up zero or below,
		// and the result is "about a second ago".
		long diff = (now.getTime() - startTime.getTime()) / 1000;

		// Each step keeps the remainder only when the running total reaches the next unit, then
		// divides down. For 3725 seconds: sec is 5, then 62 gives min 2, then 1 gives hrs 1, so
		// the text is "an hour and 2 minutes ago".
		long sec = diff >= 60 ? diff % 60 : diff;
		long min = (diff /= 60) >= 60 ? diff % 60 : diff;
		long hrs = (diff /= 60) >= 24 ? diff % 24 : diff;
		long days = (diff /= 24) >= 30 ? diff % 30 : diff;
		long months = (diff /= 30) >= 12 ? diff % 12 : diff;
		long years = diff /= 12;

		if (years > 0) {
			if (years == 1) {
				timeString.append("a year");
			} else {
				timeString.append(years + " years");
			}

			// The smaller unit is added only while the larger count is small, so 8 years gives
			// just "8 years ago".
			if (years <= 6 && months > 0) {
				if (months == 1) {
					timeString.append(" and a month");
				} else {
					timeString.append(" and " + months + " months");
				}
			}
		} else if (months > 0) {
			if (months == 1) {
				timeString.append("a month");
			} else {
				timeString.append(months + " months");
			}

			if (months <= 6 && days > 0) {
				if (days == 1) {
					timeString.append(" and a day");
				} else {
					timeString.append(" and " + days + " days");
				}
			}
		} else if (days > 0) {
			if (days == 1) {
				timeString.append("a day");
			} else {
				timeString.append(days + " days");
			}

			if (days <= 3 && hrs > 0) {
				if (hrs == 1) {
					timeString.append(" and an hour");
				} else {
					timeString.append(" and " + hrs + " hours");
				}
			}
		} else if (hrs > 0) {
			if (hrs == 1) {
				timeString.append("an hour");
			} else {
				timeString.append(hrs + " hours");
			}
			// Exactly one leftover minute is left out, and the same holds for one leftover second
			// in the minutes branch.
			if (min > 1)
				timeString.append(" and " + min + " minutes");
		} else if (min > 0) {
			if (min == 1) {
				timeString.append("a minute");
			} else {
				timeString.append(min + " minutes");
			}
			if (sec > 1)
				timeString.append(" and " + sec + " seconds");
		} else {
			if (sec <= 1)
				timeString.append("about" + " a" + " second");
			else
				timeString.append("about " + sec + " seconds");
		}

		timeString.append(" " + "ago");

		return timeString.toString();
	}

	public static String getShortFriendlyTime(Context context, Date startTime,
			Date now) {

		StringBuffer timeString = new StringBuffer();
		long diff = (now.getTime() - startTime.getTime()) / 1000;

		long sec = diff >= 60 ? diff % 60 : diff;
		long min = (diff /= 60) >= 60 ? diff % 60 : diff;
		long hrs = (diff /= 60) >= 24 ? diff % 24 : diff;
		long days = (diff /= 24) >= 30 ? diff % 30 : diff;
		long months = (diff /= 30) >= 12 ? diff % 12 : diff;
		long years = diff /= 12;

		// A gap of a month or more becomes the start date formatted with PostTimeFormat instead of
		// a relative phrase.
		if (years > 0 || months > 0) {
			timeString.append(com.pelrilor.ViewHelper.PostTimeFormat.format(startTime));
		} else {

			// For "hr" the before word leads the phrase, for "en" it is appended at the end, and
			// other languages get neither.
			if (context.getResources().getConfiguration().locale.getLanguage()
					.equals("hr"))
				timeString.append(context.getString(R.string.before) + " ");

			if (days > 0) {
				if (days == 1) {
					timeString.append(context.getString(R.string.day));
				} else {
					// In "hr", counts ending in 1, such as 21, take the singular, except 11.
					if (days % 10 == 1
							&& days != 11
							&& context.getResources().getConfiguration().locale
									.getLanguage().equals("hr")) {
						timeString.append(days + " "
								+ context.getString(R.string.day));
					} else {
						timeString.append(days + " "
								+ context.getString(R.string.days));
					}
				}
			} else if (hrs > 0) {
				if (hrs == 1) {
					timeString.append(context.getString(R.string.hour));
				} else {
					if (hrs % 10 == 1
							&& hrs != 11
							&& context.getResources().getConfiguration().locale
									.getLanguage().equals("hr")) {
						timeString.append(hrs + " "
								+ context.getString(R.string.hour));
					} else {
						// Counts of 2 and 3 take hours2 in every language, and 4 takes it only for
						// "hr", so 4 hours in English uses hours.
						if (hrs == 2
								|| hrs == 3
								|| (hrs == 4 && context.getResources()
										.getConfiguration().locale
										.getLanguage().equals("hr"))) {
							timeString.append(hrs + " "
									+ context.getString(R.string.hours2));
						} else {
							timeString.append(hrs + " "
									+ context.getString(R.string.hours));
						}
					}
				}
			} else if (min > 0) {
				if (context.getResources().getConfiguration().locale
						.getLanguage().equals("hr")) {
					// In "hr" even a single minute uses the minutes resource; only 2 to 4 use
					// minutes2.
					if (min == 2 || min == 3 || min == 4) {
						timeString.append(min + " "
								+ context.getString(R.string.minutes2));
					} else {
						timeString.append(min + " "
								+ context.getString(R.string.minutes));
					}
				} else {
					if (min == 1) {
						timeString.append(min + " "
								+ context.getString(R.string.minute));
					} else {
						timeString.append(min + " "
								+ context.getString(R.string.minutes));
					}
				}
			} else {
				// Anything up to five seconds, including zero or a negative gap, is shown as 5
				// seconds.
				if (sec <= 5) {
					timeString.append("5 " + context.getString(R.string.seconds));
				} else {
					timeString.append(sec + " "
							+ context.getString(R.string.seconds));
				}
			}

			if (context.getResources().getConfiguration().locale.getLanguage()
					.equals("en"))
				timeString.append(" " + context.getString(R.string.before));
		}
		return timeString.toString();
	}

	/**
	 * Joins the name and location with " @ "; string concatenation turns a null argument into the
	 * text "null".
	 */
	public static String getNotificationTitle(String eventName,
			String eventLocationName) {
		return eventName + " @ " + eventLocationName;
	}
}
