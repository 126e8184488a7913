package com.garmerex.storm.util.lib.debug;

import android.util.Log;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * Writes anything (a message, an exception, a response) to the debug log.
 */
public class Debug
{
	private static final String TAG = "Storm";

	public static void out(Object object)
	{
		if (object instanceof Throwable)
		{
			Log.d(TAG, String.valueOf(object), (Throwable) object);
		}
		else
		{
			Log.d(TAG, String.valueOf(object));
		}
	}
}
