/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.lib.migration;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.list.ListItem;
import com.garmerex.storm.ui.model.page.GridPage;
import com.garmerex.storm.ui.model.page.ListPage;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;
import com.garmerex.storm.ui.view.holder.list.ListItemViewHolder;

/**
 * Storm's own view types, by the names the content uses for them (its "class" keys).
 */
public enum LegacyViews
{
	TabbedPageCollection(TabbedPageCollection.class, null),
	ListPage(ListPage.class, null),
	GridPage(GridPage.class, null),
	ListItemView(ListItem.class, ListItemViewHolder.Factory.class);

	private final Class<? extends Model> model;
	private final Class<? extends ViewHolderFactory> holder;

	LegacyViews(Class<? extends Model> model, Class<? extends ViewHolderFactory> holder)
	{
		this.model = model;
		this.holder = holder;
	}

	public Class<? extends Model> getModel()
	{
		return model;
	}

	public Class<? extends ViewHolderFactory> getHolder()
	{
		return holder;
	}
}
