/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.model.quiz;

import com.garmerex.storm.ui.model.property.ImageProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A question answered by choosing pictures: the options' images, with the options' texts as their captions.
 */
public class ImageQuizItem extends TextQuizItem
{
	private List<ArrayList<ImageProperty>> images = new ArrayList<>();

	public List<ArrayList<ImageProperty>> getImages()
	{
		return images;
	}
}
