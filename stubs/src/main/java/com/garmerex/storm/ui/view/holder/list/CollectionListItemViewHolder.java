/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.view.holder.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.garmerex.storm.ui.lib.adapter.StormListAdapter;
import com.garmerex.storm.ui.model.list.collection.CollectionItem;
import com.garmerex.storm.ui.model.list.collection.CollectionListItem;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A row showing its cells side by side, scrolling sideways.
 */
public class CollectionListItemViewHolder extends ViewHolder<CollectionListItem>
{
	private final LinearLayout cells;

	public CollectionListItemViewHolder(ViewGroup parent)
	{
		super(new HorizontalScrollView(parent.getContext()));

		cells = new LinearLayout(parent.getContext());
		((ViewGroup) itemView).addView(cells);
	}

	@Override
	public void populateView(CollectionListItem model)
	{
		cells.removeAllViews();
		for (CollectionItem cell : model.getCells())
		{
			View view = StormListAdapter.bind(cell, cells);
			if (view != null)
			{
				cells.addView(view);
			}
		}
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public CollectionListItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new CollectionListItemViewHolder(parent);
		}
	}
}
