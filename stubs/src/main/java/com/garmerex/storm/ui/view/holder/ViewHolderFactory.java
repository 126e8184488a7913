/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.view.holder;

import android.view.ViewGroup;

/**
 * Creates the holders of one view type.
 */
public abstract class ViewHolderFactory
{
	public abstract ViewHolder<?> createViewHolder(ViewGroup parent);
}
