/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garmerex.storm.message.lib.listener.RegisterListener;
import com.garmerex.storm.message.lib.receiver.MessageReceiver;
import com.garmerex.storm.message.lib.service.PushService;

import lombok.Getter;

/**
 * Push messages: the sender id (project number) the device registers for, the receiver of the messages and of the
 * token, and the listener told when registration completes. Building it registers the device.
 */
@Getter
public class MessageSettings
{
	private String projectNumber;
	private MessageReceiver messageReceiver;
	private RegisterListener registerListener;

	public static class Builder
	{
		private final Context context;
		private final MessageSettings settings = new MessageSettings();

		public Builder(Context context)
		{
			this.context = context.getApplicationContext();
		}

		public Builder projectNumber(String projectNumber)
		{
			settings.projectNumber = projectNumber;
			return this;
		}

		public Builder messageReceiver(MessageReceiver messageReceiver)
		{
			settings.messageReceiver = messageReceiver;
			return this;
		}

		public Builder registerListener(RegisterListener registerListener)
		{
			settings.registerListener = registerListener;
			return this;
		}

		/**
		 * Registers the device; as with a real push service the answer comes later, on the main thread: the listener
		 * is told the token, and the receiver too when the token is new
		 */
		public MessageSettings build()
		{
			final boolean newToken = PushService.register(context, settings.projectNumber);
			final String token = PushService.getToken(context);
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					if (settings.registerListener != null)
					{
						settings.registerListener.onDeviceRegistered(context, token);
					}
					if (newToken && settings.messageReceiver != null)
					{
						settings.messageReceiver.setContext(context);
						settings.messageReceiver.registerCallback(token);
					}
				}
			});

			return settings;
		}
	}
}
