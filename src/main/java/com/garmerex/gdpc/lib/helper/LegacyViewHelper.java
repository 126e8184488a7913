/*
 * Builds a lookup from view name to a resolver pairing that view's model and holder classes,
 * drawing on the library's legacy view enum and then the app's own LegacyViewFactory enum; callers
 * get a fresh map on each call.
 */
package com.garmerex.gdpc.lib.helper;

import com.garmerex.gdpc.lib.factory.LegacyViewFactory;
import com.garmerex.storm.ui.lib.migration.LegacyViews;
import com.garmerex.storm.ui.lib.resolver.DefaultViewResolver;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;

import java.util.HashMap;
import java.util.Map;

public class LegacyViewHelper
{
	/**
	 * Retrieve a list of resolvers for views considered legacy
	 */
	public static Map<String, ViewResolver> getLegacyViewResolvers()
	{
		Map<String, ViewResolver>  resolvers = new HashMap<String, ViewResolver>();

		for(LegacyViews view : LegacyViews.values())
		{
			resolvers.put(view.name(), new DefaultViewResolver(view.getModel(), view.getHolder()));
		}
		// Runs after the library loop, so if both enums share a name, put overwrites and the
		// factory's model and holder win.
		for(LegacyViewFactory.LegacyView  view : LegacyViewFactory.LegacyView.values())
		{
			resolvers.put(view.name(), new DefaultViewResolver(view.getModel(), view.getHolder()));
		}

		return resolvers;
	}
	
}
