/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.view.holder.list;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.list.collection.QuizCollectionItem;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A quiz's badge and its title, faded until the badge is earned; a tap opens the quiz.
 */
public class QuizCollectionItemViewHolder extends ViewHolder<QuizCollectionItem>
{
	private final ImageView image;
	private final TextView title;

	public QuizCollectionItemViewHolder(ViewGroup parent)
	{
		super(new LinearLayout(parent.getContext()));

		LinearLayout cell = (LinearLayout) itemView;
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = dp(parent.getContext(), 8);
		cell.setPadding(padding, padding, padding, padding);
		image = new ImageView(parent.getContext());
		int size = dp(parent.getContext(), 64);
		cell.addView(image, new LinearLayout.LayoutParams(size, size));
		title = new TextView(parent.getContext());
		title.setGravity(Gravity.CENTER);
		cell.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void populateView(final QuizCollectionItem model)
	{
		BadgeProperty badge = BadgeManager.getInstance().getBadgeById(model.getBadgeId());
		if (badge != null)
		{
			setText(title, badge.getTitle());
			image.setAlpha(badge.hasAchieved(itemView.getContext()) ? 1f : 0.3f);
			UiSettings.getInstance().getImageLoader().displayImage(ImageHelper.getImageSrc(badge.getIcon()), image);
		}

		itemView.setOnClickListener(model.getQuiz() == null ? null : new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				open(v.getContext(), model.getQuiz().getDestination());
			}
		});
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public QuizCollectionItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new QuizCollectionItemViewHolder(parent);
		}
	}
}
