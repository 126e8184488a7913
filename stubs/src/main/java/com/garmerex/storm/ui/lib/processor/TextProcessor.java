/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.lib.processor;

import com.garmerex.storm.ui.model.property.TextProperty;

/**
 * Turns a text of the content into the string to show; apps extend it (e.g. to localise the result).
 */
public class TextProcessor
{
	public String process(TextProperty text)
	{
		return text == null ? null : text.getContent();
	}
}
