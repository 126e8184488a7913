package com.garmerex.gdpc.lib.helper;

import com.squareup.otto.Bus;

/**
 * The app's one event bus; events are posted and delivered on the main thread.
 */
public class BusHelper
{

	/**
	 * Made with Otto's default thread enforcer, which accepts calls from the main thread only.
	 */
	private static final Bus bus = new Bus();

	public static Bus getInstance()
	{
		return bus;
	}
}
