/*
 * Stand-in for the cloud push service (a service that can't be had here), written from this project's callers.
 */
package com.garmerex.storm.message.lib.service;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * Registers the device with the push service, which hands out a token once: it is kept in the default preferences
 * under "push_id", where the app reads it, and given again on each later registration.
 */
public class PushService
{
	public static final String PREFERENCE = "push_id";

	/**
	 * @return whether the device got a new token
	 */
	public static boolean register(Context context, String senderId)
	{
		if (PreferenceManager.getDefaultSharedPreferences(context).contains(PREFERENCE))
		{
			return false;
		}

		String token = senderId + ":" + UUID.randomUUID();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFERENCE, token).apply();
		return true;
	}

	public static String getToken(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE, null);
	}
}
