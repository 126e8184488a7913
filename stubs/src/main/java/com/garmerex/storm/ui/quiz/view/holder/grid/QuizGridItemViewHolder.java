/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.view.holder.grid;

import android.view.ViewGroup;

import com.garmerex.storm.ui.quiz.view.holder.list.QuizCollectionItemViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A grid cell with a quiz's badge; a tap opens the quiz.
 */
public class QuizGridItemViewHolder extends QuizCollectionItemViewHolder
{
	public QuizGridItemViewHolder(ViewGroup parent)
	{
		super(parent);
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public QuizGridItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new QuizGridItemViewHolder(parent);
		}
	}
}
