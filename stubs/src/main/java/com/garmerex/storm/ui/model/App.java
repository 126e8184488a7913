/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model;

import android.net.Uri;

import com.garmerex.storm.ui.model.descriptor.PageDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * The app from app.json: the root page ("vector") and the map of every page with its view type.
 */
public class App
{
	private String vector;
	private List<PageDescriptor> map = new ArrayList<>();

	public String getVector()
	{
		return vector;
	}

	/**
	 * The descriptor of the page at that URI, or null when the app has none
	 */
	public PageDescriptor findPageDescriptor(Uri uri)
	{
		for (PageDescriptor descriptor : map)
		{
			if (uri.toString().equals(descriptor.getSrc()))
			{
				return descriptor;
			}
		}

		return null;
	}
}
