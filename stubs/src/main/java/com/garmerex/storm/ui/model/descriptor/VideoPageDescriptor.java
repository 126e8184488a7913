/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model.descriptor;

/**
 * A video, which storm itself does not show: the app opens it in a player.
 */
public class VideoPageDescriptor extends PageDescriptor
{
	public VideoPageDescriptor(String src)
	{
		super(src, null);
	}
}
