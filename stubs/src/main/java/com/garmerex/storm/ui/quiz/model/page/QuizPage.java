/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.model.page;

import com.garmerex.storm.ui.model.page.Page;

/**
 * A quiz: its questions are the page's items; answering all of them right earns the badge.
 */
public class QuizPage extends Page
{
	private String id;
	private String name;
	private String badgeId;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getBadgeId()
	{
		return badgeId;
	}
}
