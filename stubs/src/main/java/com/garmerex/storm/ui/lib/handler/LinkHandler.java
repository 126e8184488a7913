/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.lib.handler;

import android.net.Uri;

/**
 * Tells what a link points at.
 */
public class LinkHandler
{
	public boolean isYoutubeVideo(Uri uri)
	{
		String host = uri.getHost();
		return host != null && (host.endsWith("youtube.com") || host.equals("youtu.be"));
	}

	public boolean isVideo(Uri uri)
	{
		String path = uri.getPath();
		return path != null && path.toLowerCase().matches(".*\\.(mp4|3gp|webm)");
	}
}
