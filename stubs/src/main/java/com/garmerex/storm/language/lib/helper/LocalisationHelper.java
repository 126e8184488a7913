package com.garmerex.storm.language.lib.helper;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmerex.storm.LanguageSettings;
import com.garmerex.storm.language.lib.processor.Mapping;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * Looks texts up in the loaded language; a key the language lacks shows as itself.
 */
public class LocalisationHelper
{
	public static String localise(String key)
	{
		String value = LanguageSettings.getInstance().getLanguageManager().getValue(key);
		return TextUtils.isEmpty(value) ? key : value;
	}

	/**
	 * Localises the key, then puts each mapping's value in place of its {name}
	 */
	public static String localise(String key, Mapping... mappings)
	{
		String text = localise(key);
		for (Mapping mapping : mappings)
		{
			text = text.replace("{" + mapping.getName() + "}", String.valueOf(mapping.getValue()));
		}

		return text;
	}

	/**
	 * Localises the text and hint of every TextView in the tree, taking each as a key
	 */
	public static void localise(View view)
	{
		if (view instanceof TextView)
		{
			TextView textView = (TextView) view;
			textView.setText(localise(textView.getText().toString()));
			if (textView.getHint() != null)
			{
				textView.setHint(localise(textView.getHint().toString()));
			}
		}
		else if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int index = 0; index < group.getChildCount(); index++)
			{
				localise(group.getChildAt(index));
			}
		}
	}
}
