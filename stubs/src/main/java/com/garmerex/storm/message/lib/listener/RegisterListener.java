/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.message.lib.listener;

import android.content.Context;

/**
 * Hears that the device is registered with the push service, with its token (null when registration failed).
 */
public interface RegisterListener
{
	void onDeviceRegistered(Context context, String registrationId);
}
