/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.view.holder;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garmerex.storm.ui.quiz.model.quiz.QuizItem;
import com.garmerex.storm.ui.view.holder.ViewHolder;

/**
 * A question: its title and hint, and below them the means to answer it, which each kind of question adds.
 */
public abstract class QuizItemViewHolder<T extends QuizItem> extends ViewHolder<T>
{
	private final TextView title;
	private final TextView hint;
	protected final LinearLayout answers;

	public QuizItemViewHolder(ViewGroup parent)
	{
		super(new ScrollView(parent.getContext()));

		LinearLayout layout = new LinearLayout(parent.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = dp(parent.getContext(), 16);
		layout.setPadding(padding, padding, padding, padding);
		title = new TextView(parent.getContext());
		title.setTextSize(18);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		hint = new TextView(parent.getContext());
		answers = new LinearLayout(parent.getContext());
		answers.setOrientation(LinearLayout.VERTICAL);
		layout.addView(title);
		layout.addView(hint);
		layout.addView(answers);
		((ViewGroup) itemView).addView(layout);
	}

	@Override
	public void populateView(T model)
	{
		setText(title, model.getTitle());
		setText(hint, model.getHint());
		answers.removeAllViews();
		populateAnswers(model);
	}

	protected abstract void populateAnswers(T model);
}
