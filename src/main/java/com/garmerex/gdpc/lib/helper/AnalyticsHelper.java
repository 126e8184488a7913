package com.garmerex.gdpc.lib.helper;

import android.content.Context;
import android.support.annotation.NonNull;

import com.garmerex.gdpc.phl.hzd.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds process-wide static analytics state, so initialise must run before sendEvent or sendPage
 * can report anything.
 */
public abstract class AnalyticsHelper
{
	public static final String CROWDSOURCING_PREFIX = "Crowdsourcing";

	/**
	 * Reference to the Google Analytics object.
	 */
	private static GoogleAnalytics analytics = null;

	/**
	 * Reference to the Google Analytics tracker.
	 */
	private static Tracker tracker = null;

	/**
	 * Getter for analytics object.
	 */
	public static GoogleAnalytics getAnalytics()
	{
		return analytics;
	}

	/**
	 * Getter for analytics tracker.
	 */
	public static Tracker getTracker()
	{
		return tracker;
	}

	/**
	 * Initialise analytics. Call this in the app entry point.
	 */
	public static void initialise(@NonNull Context ctx)
	{
		analytics = GoogleAnalytics.getInstance(ctx.getApplicationContext());
		analytics.setLocalDispatchPeriod(30);

		// The tracker is only non-null after this line runs, and the send helpers return false
		// until then.
		tracker = analytics.newTracker(ctx.getString(R.string.ga_trackingId));
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(false);
		tracker.enableExceptionReporting(false);
		tracker.setSessionTimeout(30);
		// Clears any screen name so no hit sent before the first sendPage carries a stale screen.
		tracker.setScreenName(null);
	}

	/**
	 * Helper method for sending analytics event.
	 */
	public static boolean sendEvent(String category, String action)
	{
		return sendEvent(category, action, null);
	}

	/**
	 * Helper method for sending analytics event.
	 */
	public static boolean sendEvent(String category, String action, String label)
	{
		Tracker tracker = AnalyticsHelper.getTracker();

		// Returns false instead of throwing when initialise has not run yet, so callers can fire
		// events unconditionally.
		if(tracker == null)
		{
			return false;
		}
		else
		{
			tracker.send(
				new HitBuilders.EventBuilder(category, action)
					.setLabel(label)
					.build()
			);

			return true;
		}
	}

	/**
	 * Helper method for sending analytics screen view.
	 */
	public static boolean sendPage(String pageName)
	{
		Tracker tracker = AnalyticsHelper.getTracker();

		if(tracker == null)
		{
			return false;
		}
		else
		{
			// The screen name is set on the shared tracker and stays attached to later hits,
			// including events, until it is set again.
			tracker.setScreenName(pageName);
			tracker.send(
				new HitBuilders.ScreenViewBuilder()
					.build()
			);

			return true;
		}
	}
}
