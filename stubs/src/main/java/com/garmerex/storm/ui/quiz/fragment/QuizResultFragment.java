/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.factory.IntentFactory;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.model.property.TextProperty;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;

/**
 * The result of the quiz in argument "stormui.page": its badge (or else the quiz's title) and a message.
 */
public class QuizResultFragment extends Fragment
{
	protected LinearLayout layout;
	private ImageView image;
	private TextView title;
	private TextView message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = Math.round(16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		image = new ImageView(getActivity());
		layout.addView(image, new LinearLayout.LayoutParams(padding * 8, padding * 8));
		title = new TextView(getActivity());
		title.setTextSize(20);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		message = new TextView(getActivity());
		message.setGravity(Gravity.CENTER);
		layout.addView(title);
		layout.addView(message);
		return layout;
	}

	public QuizPage getPage()
	{
		return (QuizPage) getArguments().getSerializable(IntentFactory.EXTRA_PAGE);
	}

	public BadgeProperty getBadge()
	{
		return BadgeManager.getInstance().getBadgeById(getPage().getBadgeId());
	}

	/**
	 * Shows the badge (faded unless earned) with the message
	 */
	protected void show(TextProperty text, boolean earned)
	{
		BadgeProperty badge = getBadge();
		title.setText(UiSettings.getInstance().getTextProcessor().process(badge == null ? getPage().getTitle() : badge.getTitle()));
		message.setText(UiSettings.getInstance().getTextProcessor().process(text));
		if (badge != null)
		{
			image.setAlpha(earned ? 1f : 0.3f);
			UiSettings.getInstance().getImageLoader().displayImage(ImageHelper.getImageSrc(badge.getIcon()), image);
		}
	}
}
