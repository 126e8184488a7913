/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.model.quiz;

import com.garmerex.storm.ui.model.property.ImageProperty;

import java.util.ArrayList;

/**
 * A question answered by moving a slider from min to max: right when it rests on "answer".
 */
public class SliderQuizItem extends QuizItem
{
	private ArrayList<ImageProperty> image;
	private int min;
	private int max;
	private int answer;
	private Integer selected;

	public ArrayList<ImageProperty> getImage()
	{
		return image;
	}

	public int getMin()
	{
		return min;
	}

	public int getMax()
	{
		return max;
	}

	public int getSelected()
	{
		return selected == null ? min : selected;
	}

	public void setSelected(int selected)
	{
		this.selected = selected;
	}

	@Override
	public boolean isCorrect()
	{
		return getSelected() == answer;
	}
}
