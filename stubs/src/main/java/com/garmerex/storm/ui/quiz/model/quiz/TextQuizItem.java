/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.model.quiz;

import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A question answered by choosing options: right when exactly the options in "answer" (their indexes) are chosen.
 * At most "limit" options can be chosen at once (0: any number); choosing one more lets go of the first chosen.
 */
public class TextQuizItem extends QuizItem
{
	private List<TextProperty> options = new ArrayList<>();
	private List<Integer> answer = new ArrayList<>();
	private int limit;
	private ArrayList<Integer> selected = new ArrayList<>();

	public List<TextProperty> getOptions()
	{
		return options;
	}

	public List<Integer> getSelected()
	{
		return selected;
	}

	/**
	 * Chooses the option, or lets go of it when it was chosen
	 */
	public void select(Integer index)
	{
		if (!selected.remove(index))
		{
			if (limit > 0 && selected.size() >= limit)
			{
				selected.remove(0);
			}
			selected.add(index);
		}
	}

	@Override
	public boolean isCorrect()
	{
		return new HashSet<>(selected).equals(new HashSet<>(answer));
	}
}
