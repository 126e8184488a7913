/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model.list.collection;

import com.garmerex.storm.ui.model.Model;

/**
 * A cell of a collection row.
 */
public class CollectionItem extends Model
{
}
