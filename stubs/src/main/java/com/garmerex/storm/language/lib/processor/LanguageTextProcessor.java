package com.garmerex.storm.language.lib.processor;

import com.garmerex.storm.language.lib.helper.LocalisationHelper;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * Localises a text that is a language key; any other text stays as it is.
 */
public class LanguageTextProcessor
{
	public String process(String text)
	{
		return text == null ? null : LocalisationHelper.localise(text);
	}
}
