/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.view.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.quiz.model.quiz.TextQuizItem;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A question answered by ticking options.
 */
public class TextQuizItemViewHolder extends QuizItemViewHolder<TextQuizItem>
{
	private final List<CheckBox> boxes = new ArrayList<>();

	public TextQuizItemViewHolder(ViewGroup parent)
	{
		super(parent);
	}

	@Override
	protected void populateAnswers(final TextQuizItem model)
	{
		boxes.clear();
		for (int i = 0; i < model.getOptions().size(); i++)
		{
			final int index = i;
			CheckBox box = new CheckBox(itemView.getContext());
			box.setText(UiSettings.getInstance().getTextProcessor().process(model.getOptions().get(i)));
			box.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					model.select(index);
					refresh(model);
				}
			});
			boxes.add(box);
			answers.addView(createOption(model, i, box));
		}

		refresh(model);
	}

	/**
	 * The view of one option around its check box
	 */
	protected View createOption(TextQuizItem model, int index, CheckBox box)
	{
		return box;
	}

	private void refresh(TextQuizItem model)
	{
		for (int i = 0; i < boxes.size(); i++)
		{
			boxes.get(i).setChecked(model.getSelected().contains(i));
		}
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public TextQuizItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new TextQuizItemViewHolder(parent);
		}
	}
}
