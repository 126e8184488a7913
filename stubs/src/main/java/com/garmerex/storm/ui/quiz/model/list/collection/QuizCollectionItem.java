/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.model.list.collection;

import com.garmerex.storm.ui.model.list.collection.CollectionItem;
import com.garmerex.storm.ui.model.property.InternalLinkProperty;

/**
 * A cell showing a quiz's badge, which opens the quiz.
 */
public class QuizCollectionItem extends CollectionItem
{
	private String badgeId;
	private InternalLinkProperty quiz;

	public String getBadgeId()
	{
		return badgeId;
	}

	public void setBadgeId(String badgeId)
	{
		this.badgeId = badgeId;
	}

	public InternalLinkProperty getQuiz()
	{
		return quiz;
	}

	public void setQuiz(InternalLinkProperty quiz)
	{
		this.quiz = quiz;
	}
}
