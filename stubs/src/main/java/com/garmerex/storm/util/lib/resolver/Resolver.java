package com.garmerex.storm.util.lib.resolver;

import android.net.Uri;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * Turns a URI of one scheme (e.g. cache://) into the URI where the file can be read; null when it can't be.
 */
public interface Resolver
{
	Uri resolveUri(Uri uri);
}
