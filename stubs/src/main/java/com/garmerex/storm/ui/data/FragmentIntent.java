/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.data;

import android.os.Bundle;

/**
 * Which fragment shows a page, with its title and the arguments to create it with.
 */
public class FragmentIntent
{
	private Class<?> fragment;
	private String title;
	private Bundle arguments;

	public FragmentIntent(Class<?> fragment, String title, Bundle arguments)
	{
		this.fragment = fragment;
		this.title = title;
		this.arguments = arguments;
	}

	public Class<?> getFragment()
	{
		return fragment;
	}

	public void setFragment(Class<?> fragment)
	{
		this.fragment = fragment;
	}

	public String getTitle()
	{
		return title;
	}

	public Bundle getArguments()
	{
		return arguments;
	}

	public void setArguments(Bundle arguments)
	{
		this.arguments = arguments;
	}
}
