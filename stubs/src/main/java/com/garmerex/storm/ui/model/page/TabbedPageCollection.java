/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model.page;

import com.garmerex.storm.ui.model.descriptor.TabbedPageDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages shown as tabs, in order.
 */
public class TabbedPageCollection extends PageCollection
{
	private List<TabbedPageDescriptor> pages = new ArrayList<>();

	public List<TabbedPageDescriptor> getPages()
	{
		return pages;
	}
}
