/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.view.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.TextProperty;

/**
 * Holds the view of one item of a page and fills it from the item's model.
 */
public abstract class ViewHolder<T extends Model>
{
	public View itemView;

	public ViewHolder(View itemView)
	{
		this.itemView = itemView;
	}

	public abstract void populateView(T model);

	protected static int dp(Context context, int dp)
	{
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Shows the processed text, or hides the view when there is none
	 */
	protected static void setText(TextView view, TextProperty text)
	{
		String value = UiSettings.getInstance().getTextProcessor().process(text);
		view.setText(value);
		view.setVisibility(value == null || value.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Opens the page at that URI, as the app's intent factory says
	 */
	protected static void open(Context context, String uri)
	{
		Intent intent = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(context, Uri.parse(uri));
		if (intent != null)
		{
			context.startActivity(intent);
		}
	}
}
