/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model.property;

import java.io.Serializable;

/**
 * A text of the content: a language key or plain text, written in JSON as a string.
 */
public class TextProperty implements Serializable
{
	private String content;

	public TextProperty(String content)
	{
		this.content = content;
	}

	public String getContent()
	{
		return content;
	}
}
