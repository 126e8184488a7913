/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model.page;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A page: a title and the items shown on it, in order.
 */
public class Page extends Model
{
	private TextProperty title;
	private List<Model> children = new ArrayList<>();

	public TextProperty getTitle()
	{
		return title;
	}

	public List<Model> getChildren()
	{
		return children;
	}
}
