package com.garmerex.storm.content.lib.resolver;

import android.net.Uri;

import com.garmerex.storm.util.lib.resolver.Resolver;

import java.io.File;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * cache://x is the downloaded copy of x under the storage path, given as a plain file path, or the bundled
 * asset assets://x when nothing was downloaded.
 */
public class CacheResolver implements Resolver
{
	private final String storagePath;

	public CacheResolver(String storagePath)
	{
		this.storagePath = storagePath;
	}

	@Override
	public Uri resolveUri(Uri uri)
	{
		if (!"cache".equals(uri.getScheme()))
		{
			return uri;
		}

		String path = uri.getAuthority() + uri.getPath();
		File file = new File(storagePath, path);
		return file.exists() ? Uri.parse(file.getAbsolutePath()) : Uri.parse("assets://" + path);
	}
}
