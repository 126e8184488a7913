/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base of everything a page is built from. The "class" key of its JSON names the view it is shown with,
 * which the view resolvers map to a model class.
 */
public class Model implements Serializable
{
	@SerializedName("class")
	private String className;

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}
}
