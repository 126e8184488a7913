/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.view.holder;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.quiz.model.quiz.AreaQuizItem;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A question answered by tapping the image; a marker shows where it was tapped.
 */
public class AreaQuizItemViewHolder extends QuizItemViewHolder<AreaQuizItem>
{
	public AreaQuizItemViewHolder(ViewGroup parent)
	{
		super(parent);
	}

	@Override
	protected void populateAnswers(final AreaQuizItem model)
	{
		FrameLayout frame = new FrameLayout(itemView.getContext());
		final ImageView image = new ImageView(itemView.getContext());
		image.setAdjustViewBounds(true);
		final int size = dp(itemView.getContext(), 16);
		final View marker = new View(itemView.getContext());
		marker.setBackgroundColor(Color.RED);
		frame.addView(image);
		frame.addView(marker, new FrameLayout.LayoutParams(size, size));
		answers.addView(frame);
		UiSettings.getInstance().getImageLoader().displayImage(ImageHelper.getImageSrc(model.getImage()), image);

		final Runnable place = new Runnable()
		{
			@Override
			public void run()
			{
				double[] selected = model.getSelected();
				marker.setVisibility(selected == null ? View.INVISIBLE : View.VISIBLE);
				if (selected != null)
				{
					marker.setTranslationX((float) (selected[0] * image.getWidth()) - size / 2f);
					marker.setTranslationY((float) (selected[1] * image.getHeight()) - size / 2f);
				}
			}
		};
		image.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP && v.getWidth() > 0 && v.getHeight() > 0)
				{
					model.setSelected(event.getX() / v.getWidth(), event.getY() / v.getHeight());
					place.run();
				}
				return true;
			}
		});
		image.post(place);
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public AreaQuizItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new AreaQuizItemViewHolder(parent);
		}
	}
}
