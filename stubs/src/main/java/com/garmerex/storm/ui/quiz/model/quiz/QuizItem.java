/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.model.quiz;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.TextProperty;

/**
 * A question of a quiz, which keeps the user's answer.
 */
public abstract class QuizItem extends Model
{
	private TextProperty title;
	private TextProperty hint;

	public TextProperty getTitle()
	{
		return title;
	}

	public TextProperty getHint()
	{
		return hint;
	}

	/**
	 * Whether the user's answer is right
	 */
	public abstract boolean isCorrect();
}
