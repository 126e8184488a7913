/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.lib.builder;

import android.net.Uri;
import android.util.Log;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.model.App;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Builds the app and its pages from their JSON files. Each build gives null when the file is missing or unreadable.
 */
public class ViewBuilder
{
	public App buildApp(Uri uri)
	{
		return build(uri, App.class);
	}

	public Page buildPage(Uri uri)
	{
		Model model = buildModel(uri);
		return model instanceof Page ? (Page) model : null;
	}

	public TabbedPageCollection buildTabbedPage(Uri uri)
	{
		Model model = buildModel(uri);
		return model instanceof TabbedPageCollection ? (TabbedPageCollection) model : null;
	}

	/**
	 * The page (or other model) at that URI, as the class its view type resolves to
	 */
	public Model buildModel(Uri uri)
	{
		return build(uri, Model.class);
	}

	private <T> T build(Uri uri, Class<T> type)
	{
		try (InputStream stream = UiSettings.getInstance().getFileFactory().loadFromUri(uri))
		{
			if (stream == null)
			{
				return null;
			}

			return UiSettings.getInstance().getGson().fromJson(JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)), type);
		}
		catch (Exception e)
		{
			Log.w("Storm", "Can't build " + uri, e);
			return null;
		}
	}
}
