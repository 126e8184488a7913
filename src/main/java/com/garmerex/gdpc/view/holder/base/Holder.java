package com.garmerex.gdpc.view.holder.base;

import android.view.View;

import com.garmerex.gdpc.lib.util.Views;

/**
 * Holds the views of one list row, injected from the row's view, and fills them from a model.
 */
public abstract class Holder<T>
{
	public Holder(View itemView)
	{
		// This runs in the super constructor, so subclass field initialisers run afterwards and
		// overwrite any field they set.
		Views.inject(this, itemView);
	}

	public abstract void populate(T model);
}
