package com.garmerex.alerts.manager;

import android.content.Context;

/**
 * Formats how long ago an alert was issued, for example "4 years ago".
 */
public class DateManager {

	private static final String[] UNITS = {"year", "month", "week", "day", "hour", "minute", "second"};
	/**
	 * A month counts as 30 days and a year as 365, so 45 days gives "1 month ago", not "6 weeks
	 * ago". The order must stay largest first and match UNITS entry for entry.
	 */
	private static final long[] UNIT_MILLIS = {365L * 86400000L, 30L * 86400000L, 7L * 86400000L, 86400000L, 3600000L, 60000L, 1000L};

	private static DateManager instance;

	public static DateManager getInstance() {
		if(instance == null) {
			synchronized (DateManager.class) {
				if(instance == null) {
					instance = new DateManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Nothing to set up: the texts are English.
	 */
	public void initialise(Context context) {
	}

	/**
	 * Uses the largest whole unit of the time since timeMillis, singular for one. Less than a
	 * second, or a time in the future, gives "just now".
	 */
	public TimeAgo timeAgo(long timeMillis) {
		// For a time in the future this is negative. Integer division then gives counts of zero or
		// below, never above zero, so the loop ends in "just now".
		long delta = System.currentTimeMillis() - timeMillis;

		for (int i = 0; i < UNITS.length; i++) {
			// E.g. a delta of 90 000 ms gives 0 for year through hour, then 1 for minute, so the
			// result is "1 minute ago".
			long count = delta / UNIT_MILLIS[i];
			if (count > 0) {
				return new TimeAgo(count + " " + UNITS[i] + (count == 1 ? "" : "s") + " ago");
			}
		}

		return new TimeAgo("just now");
	}

	/**
	 * Holds only the finished text.
	 */
	public static class TimeAgo {
		public final String longFormattedDate;

		public TimeAgo(String longFormattedDate) {
			this.longFormattedDate = longFormattedDate;
		}
	}
}
