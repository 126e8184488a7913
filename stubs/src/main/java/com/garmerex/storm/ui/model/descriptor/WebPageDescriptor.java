/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model.descriptor;

/**
 * A web page, which storm itself does not show: the app opens it in a web view.
 */
public class WebPageDescriptor extends PageDescriptor
{
	public WebPageDescriptor(String src)
	{
		super(src, null);
	}
}
