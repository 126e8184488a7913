/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model.descriptor;

/**
 * Where a page is (src) and the view type it is shown with (a view resolver's key).
 */
public class PageDescriptor
{
	private String src;
	private String type;

	public PageDescriptor()
	{
	}

	public PageDescriptor(String src, String type)
	{
		this.src = src;
		this.type = type;
	}

	public String getSrc()
	{
		return src;
	}

	public String getType()
	{
		return type;
	}
}
