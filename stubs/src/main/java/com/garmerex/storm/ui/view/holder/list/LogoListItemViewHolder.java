/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.view.holder.list;

import android.view.ViewGroup;

import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A list row led by a large logo.
 */
public class LogoListItemViewHolder extends ListItemViewHolder
{
	public LogoListItemViewHolder(ViewGroup parent)
	{
		super(parent, 96);
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public LogoListItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new LogoListItemViewHolder(parent);
		}
	}
}
