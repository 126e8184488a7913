/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model.descriptor;

import com.garmerex.storm.ui.model.property.ImageProperty;
import com.garmerex.storm.ui.model.property.TextProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page shown as a tab, with the title and icon of its tab.
 */
public class TabbedPageDescriptor extends PageDescriptor
{
	private TabBarItem tabBarItem;

	public TabBarItem getTabBarItem()
	{
		return tabBarItem;
	}

	public static class TabBarItem implements Serializable
	{
		private TextProperty title;
		private ArrayList<ImageProperty> image;

		public TextProperty getTitle()
		{
			return title;
		}

		public ArrayList<ImageProperty> getImage()
		{
			return image;
		}
	}
}
