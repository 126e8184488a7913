package com.garmerex.gdpc.lib.helper;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garmerex.gdpc.lib.util.ViewUtils;
import com.garmerex.gdpc.view.SectionHeaderView;
import com.garmerex.storm.LanguageSettings;

import java.util.ArrayList;

public class LocalisationHelper
{

	/**
	 * Localise all text in activity content area on screen
	 *
	 * @param activity
	 */
	public static void localise(Activity activity)
	{
		localise((ViewGroup) activity.findViewById(android.R.id.content));
	}

	/**
	 * Localise all text in specified ViewGroup
	 *
	 * @param rootView
	 */
	public static void localise(ViewGroup rootView)
	{
		// The raw ArrayList cast is needed because the finder's declared return type is not
		// generic over the requested class.
		@SuppressWarnings("unchecked") ArrayList<TextView> views =
			(ArrayList) ViewUtils
				.findAllChildrenByInstance(rootView, TextView.class);

		@SuppressWarnings("unchecked") ArrayList<SectionHeaderView> headers =
			(ArrayList) ViewUtils
				.findAllChildrenByInstance(rootView, SectionHeaderView.class);

		if (views != null)
		{
			for (TextView v : views)
			{
				// The text currently shown is used as the lookup key, so a view whose text was
				// already localised is looked up again by its localised value.
				String key = v.getText().toString();
				String localised = LanguageSettings.getInstance().getLanguageManager().getValue(key);

				// An empty or missing translation leaves the original text in place instead of
				// blanking the view.
				if (!TextUtils.isEmpty(localised))
				{
					v.setText(localised);
				}

				// Only editable fields have their hint localised, and only when a hint is set.
				if (EditText.class.isAssignableFrom(v.getClass()))
				{
					if (v.getHint() != null)
					{
						String hintKey = v.getHint().toString();
						String localisedHint = LanguageSettings.getInstance().getLanguageManager().getValue(hintKey);
						if (!TextUtils.isEmpty(localisedHint))
						{
							v.setHint(localisedHint);
						}
					}
				}
			}
		}

		// Section headers are handled separately because they are not matched by the TextView
		// search.
		if (headers != null)
		{
			for (SectionHeaderView h : headers)
			{
				String key = h.getText().toString();
				String localised = LanguageSettings.getInstance().getLanguageManager().getValue(key);

				if (!TextUtils.isEmpty(localised))
				{
					h.setText(localised);
				}
			}
		}

	}

	/**
	 * Retrieve a localised value for a given string
	 *
	 * @param value The key of the value to be localised
	 * @return The localised value for the key, or the original value if a localised value is not found
	 */
	@NonNull
	public static String localise(@NonNull String value)
	{
		String localised = LanguageSettings.getInstance().getLanguageManager().getValue(value);

		// Falls back to the key itself, so the result is never empty unless the key is.
		return TextUtils.isEmpty(localised) ? value : localised;
	}
}
