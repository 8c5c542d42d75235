/*
 * Formats millisecond intervals as clock strings and as spoken phrases for accessibility. Every
 * public method splits the interval with the same three helpers, hours, minutes and seconds, and
 * then picks a format.
 */
package com.vallavex.big_finish.utils;

import java.util.Locale;

public class TimeStampStringHelper {
	public static String time(long currentPosition) {
		return timeToString(hoursForTimeInterval(currentPosition), minutesForTimeInterval(currentPosition), secondsForTimeInterval(currentPosition));
	}

	public static String remainingTime(long currentPosition, long durationTimeInterval) {
		// If the position is past the duration, the interval is negative and each component comes
		// out negative.
		long remainingTimeInterval = durationTimeInterval - currentPosition;
		return timeToString(hoursForTimeInterval(remainingTimeInterval), minutesForTimeInterval(remainingTimeInterval), secondsForTimeInterval(remainingTimeInterval));
	}

	public static String shortTime(long currentPosition) {
		return timeToString(hoursForTimeInterval(currentPosition), minutesForTimeInterval(currentPosition));
	}


	private static String timeToString(int hours, int minutes, int seconds) {
		String returnString;
		// The hours field appears only when nonzero. 3725000 ms gives 1:02:05, and 65000 ms gives
		// 1:05.
		if (hours > 0) {
			returnString = hours + ":" + String.format(Locale.ENGLISH, "%02d", minutes) + ":" + String.format(Locale.ENGLISH, "%02d", seconds);
		} else {
			returnString = minutes + ":" + String.format(Locale.ENGLISH, "%02d", seconds);
		}
		return returnString;
	}

	private static String timeToString(int hours, int minutes) {
		String returnString;
		if (hours > 0) {
			returnString = hours + ":" + String.format(Locale.ENGLISH, "%02d", minutes);
		} else {
			// Unlike the three-part form, this always shows an hours field, so five minutes reads
			// 0:05.
			returnString = "0:" + String.format(Locale.ENGLISH, "%02d", minutes);
		}
		return returnString;
	}

	private static int hoursForTimeInterval(long timeInterval) {
		// The % 24 wraps at a day, so 25 hours (90000000 ms) shows as 1 hour.
		return (int)((timeInterval / (1000 * 60 * 60)) % 24);
	}

	private static int minutesForTimeInterval(long timeInterval) {
		return (int)((timeInterval / (1000 * 60)) % 60);
	}

	private static int secondsForTimeInterval(long timeInterval) {
		return (int) (timeInterval / 1000) % 60;
	}

	public static String accessibilityTime(long timeInterval) {
		String returnString;

		int hours = hoursForTimeInterval(timeInterval);
		int minutes = minutesForTimeInterval(timeInterval);
		int seconds = secondsForTimeInterval(timeInterval);

		String hourString = hours == 1 ? hours + " hour" : hours + " hours";
		String minuteString = minutes == 1 ? minutes + " minute" : minutes + " minutes";
		String secondString = seconds == 1 ? seconds + " second" : seconds + " seconds";

		// Only the two largest units are spoken. 3725000 ms gives "1 hour and 2 minutes", and 5000
		// ms gives "5 seconds".
		if (hours > 0) {
			returnString = hourString + " and " + minuteString;
		} else if (minutes > 0) {
			returnString = minuteString + " and " + secondString;
		} else {
			returnString = secondString;
		}

		return returnString;
	}


}
