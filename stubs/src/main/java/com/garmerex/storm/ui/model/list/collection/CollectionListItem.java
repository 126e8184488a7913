/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model.list.collection;

import com.garmerex.storm.ui.model.list.ListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list row showing a strip of cells.
 */
public class CollectionListItem extends ListItem
{
	private List<CollectionItem> cells = new ArrayList<>();

	public List<CollectionItem> getCells()
	{
		return cells;
	}

	public void setCells(Collection<? extends CollectionItem> cells)
	{
		this.cells = new ArrayList<>(cells);
	}
}
