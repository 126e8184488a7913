/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model.property;

import java.io.Serializable;

/**
 * One image of the content, optionally tagged with the content size it is meant for.
 */
public class ImageProperty implements Serializable
{
	private String src;
	private String size;

	public ImageProperty(String src, String size)
	{
		this.src = src;
		this.size = size;
	}

	public String getSrc()
	{
		return src;
	}

	public String getSize()
	{
		return size;
	}
}
