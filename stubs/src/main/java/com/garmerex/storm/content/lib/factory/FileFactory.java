package com.garmerex.storm.content.lib.factory;

import android.content.Context;
import android.net.Uri;

import com.garmerex.storm.util.lib.resolver.Resolver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * Opens the file a URI names: first through the resolver registered for its scheme, then as a bundled asset
 * (assets://x) or a file on disk (a plain path or file://).
 */
public class FileFactory
{
	private final Context context;
	private final Map<String, Resolver> resolvers;

	public FileFactory(Context context, Map<String, Resolver> resolvers)
	{
		this.context = context;
		this.resolvers = resolvers;
	}

	/**
	 * @return an open stream, or null when the file is not there
	 */
	public InputStream loadFromUri(Uri uri)
	{
		Resolver resolver = resolvers.get(uri.getScheme());
		if (resolver != null)
		{
			uri = resolver.resolveUri(uri);
		}

		try
		{
			if (uri == null)
			{
				return null;
			}
			else if ("assets".equals(uri.getScheme()))
			{
				return context.getAssets().open(uri.getAuthority() + uri.getPath());
			}

			return new FileInputStream(uri.getPath());
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
