package com.garmerex.storm.content.lib.builder;

import android.net.Uri;

import com.garmerex.storm.content.lib.factory.FileFactory;
import com.garmerex.storm.content.model.Manifest;
import com.garmerex.storm.util.lib.debug.Debug;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * Reads the models of a content bundle.
 */
public class BundleBuilder
{
	private final FileFactory fileFactory;

	public BundleBuilder(FileFactory fileFactory)
	{
		this.fileFactory = fileFactory;
	}

	/**
	 * @return the manifest at the URI, or null when it is missing or unreadable
	 */
	public Manifest buildManifest(Uri uri)
	{
		try (InputStream in = fileFactory.loadFromUri(uri))
		{
			return in == null ? null : new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Manifest.class);
		}
		catch (Exception e)
		{
			Debug.out(e);
			return null;
		}
	}
}
