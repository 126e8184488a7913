/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.lib.resolver;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * What a view type of the content is: its model class and the factory of the holders that show it (none for pages).
 */
public interface ViewResolver
{
	Class<? extends Model> resolveModel();

	Class<? extends ViewHolderFactory> resolveViewHolder();
}
