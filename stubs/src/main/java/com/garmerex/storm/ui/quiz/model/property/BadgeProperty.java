/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.model.property;

import android.content.Context;

import com.garmerex.storm.ui.model.property.ImageProperty;
import com.garmerex.storm.ui.model.property.TextProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A badge, earned by winning its quiz: its title, the text shown when it is earned ("completion"), the text telling
 * how to earn it ("how") and its icon. Earned badges are kept in the preferences "quiz_achievements".
 */
public class BadgeProperty implements Serializable
{
	private static final String PREFERENCES = "quiz_achievements";

	private String id;
	private TextProperty title;
	private TextProperty completion;
	private TextProperty how;
	private ArrayList<ImageProperty> icon;

	public String getId()
	{
		return id;
	}

	public TextProperty getTitle()
	{
		return title;
	}

	public TextProperty getCompletion()
	{
		return completion;
	}

	public TextProperty getHow()
	{
		return how;
	}

	public ArrayList<ImageProperty> getIcon()
	{
		return icon;
	}

	public boolean hasAchieved(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(id, false);
	}

	public void setAchieved(Context context)
	{
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(id, true).apply();
	}
}
