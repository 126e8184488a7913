/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.view.holder.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.model.list.ListItem;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A list row: image on the left, title and description beside it; a tap opens the row's link.
 */
public class ListItemViewHolder extends ViewHolder<ListItem>
{
	protected final ImageView image;
	protected final TextView title;
	protected final TextView description;

	public ListItemViewHolder(ViewGroup parent, int imageSize)
	{
		super(new LinearLayout(parent.getContext()));

		Context context = parent.getContext();
		int padding = dp(context, 12);
		LinearLayout row = (LinearLayout) itemView;
		row.setPadding(padding, padding, padding, padding);
		row.setGravity(Gravity.CENTER_VERTICAL);

		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		row.addView(image, new LinearLayout.LayoutParams(dp(context, imageSize), dp(context, imageSize)));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(padding, 0, 0, 0);
		title = new TextView(context);
		title.setTextSize(16);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		description = new TextView(context);
		description.setTextSize(14);
		texts.addView(title);
		texts.addView(description);
		row.addView(texts);
	}

	@Override
	public void populateView(final ListItem model)
	{
		setText(title, model.getTitle());
		setText(description, model.getDescription());

		String src = ImageHelper.getImageSrc(model.getImage());
		image.setVisibility(src == null ? View.GONE : View.VISIBLE);
		if (src != null)
		{
			UiSettings.getInstance().getImageLoader().displayImage(src, image);
		}

		if (model.getLink() != null)
		{
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					open(v.getContext(), model.getLink().getDestination());
				}
			});
		}
		else
		{
			itemView.setOnClickListener(null);
			itemView.setClickable(false);
		}
	}

	public static class Factory extends ViewHolderFactory
	{
		@Override
		public ListItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new ListItemViewHolder(parent, 48);
		}
	}
}
