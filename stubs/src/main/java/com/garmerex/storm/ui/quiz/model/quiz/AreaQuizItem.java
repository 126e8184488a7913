/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.model.quiz;

import com.garmerex.storm.ui.model.property.ImageProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A question answered by tapping the image: right when the tap falls inside the "answer" polygon, whose points
 * [x, y] are fractions of the image's width and height.
 */
public class AreaQuizItem extends QuizItem
{
	private ArrayList<ImageProperty> image;
	private List<double[]> answer = new ArrayList<>();
	private double[] selected;

	public ArrayList<ImageProperty> getImage()
	{
		return image;
	}

	public double[] getSelected()
	{
		return selected;
	}

	public void setSelected(double x, double y)
	{
		selected = new double[]{x, y};
	}

	@Override
	public boolean isCorrect()
	{
		if (selected == null)
		{
			return false;
		}

		// Counts the polygon's edges that a ray from the tap to the right crosses: an odd count is inside
		boolean inside = false;
		for (int i = 0, j = answer.size() - 1; i < answer.size(); j = i++)
		{
			double[] a = answer.get(i);
			double[] b = answer.get(j);
			if ((a[1] > selected[1]) != (b[1] > selected[1]) && selected[0] < (b[0] - a[0]) * (selected[1] - a[1]) / (b[1] - a[1]) + a[0])
			{
				inside = !inside;
			}
		}

		return inside;
	}
}
