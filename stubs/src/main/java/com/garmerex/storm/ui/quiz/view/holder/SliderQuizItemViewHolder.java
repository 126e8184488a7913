/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.view.holder;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.quiz.model.quiz.SliderQuizItem;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A question answered with a slider, showing the chosen value.
 */
public class SliderQuizItemViewHolder extends QuizItemViewHolder<SliderQuizItem>
{
	public SliderQuizItemViewHolder(ViewGroup parent)
	{
		super(parent);
	}

	@Override
	protected void populateAnswers(final SliderQuizItem model)
	{
		String src = ImageHelper.getImageSrc(model.getImage());
		if (src != null)
		{
			ImageView image = new ImageView(itemView.getContext());
			image.setAdjustViewBounds(true);
			answers.addView(image);
			UiSettings.getInstance().getImageLoader().displayImage(src, image);
		}

		final TextView value = new TextView(itemView.getContext());
		value.setGravity(Gravity.CENTER);
		value.setTextSize(24);
		value.setText(String.valueOf(model.getSelected()));
		SeekBar slider = new SeekBar(itemView.getContext());
		slider.setMax(model.getMax() - model.getMin());
		slider.setProgress(model.getSelected() - model.getMin());
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				model.setSelected(model.getMin() + progress);
				value.setText(String.valueOf(model.getSelected()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
		answers.addView(value);
		answers.addView(slider);
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public SliderQuizItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new SliderQuizItemViewHolder(parent);
		}
	}
}
