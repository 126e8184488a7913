/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.message.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the pushes (broadcasts whose extras hold the message, its kind under "type") and hands each to
 * handleNotification, which apps extend for their kinds of message. Also hears the device's push token.
 */
public class MessageReceiver extends BroadcastReceiver
{
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.context = context;
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		handleNotification(extras.getString("type"), extras);
	}

	/**
	 * @return whether the push was handled; storm itself handles no kind of push
	 */
	public boolean handleNotification(String type, Bundle extra)
	{
		return false;
	}

	/**
	 * Hears the token the push service gave the device, when it is new
	 */
	public void registerCallback(String token)
	{
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}
}
