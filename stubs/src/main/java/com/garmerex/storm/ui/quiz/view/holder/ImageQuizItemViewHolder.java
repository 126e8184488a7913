/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.view.holder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.quiz.model.quiz.ImageQuizItem;
import com.garmerex.storm.ui.quiz.model.quiz.TextQuizItem;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A question answered by ticking pictures.
 */
public class ImageQuizItemViewHolder extends TextQuizItemViewHolder
{
	public ImageQuizItemViewHolder(ViewGroup parent)
	{
		super(parent);
	}

	@Override
	protected View createOption(TextQuizItem model, int index, CheckBox box)
	{
		LinearLayout option = new LinearLayout(itemView.getContext());
		option.setGravity(Gravity.CENTER_VERTICAL);
		ImageView image = new ImageView(itemView.getContext());
		int size = dp(itemView.getContext(), 96);
		option.addView(image, new LinearLayout.LayoutParams(size, size));
		option.addView(box);

		ImageQuizItem item = (ImageQuizItem) model;
		if (index < item.getImages().size())
		{
			UiSettings.getInstance().getImageLoader().displayImage(ImageHelper.getImageSrc(item.getImages().get(index)), image);
		}

		return option;
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public ImageQuizItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new ImageQuizItemViewHolder(parent);
		}
	}
}
