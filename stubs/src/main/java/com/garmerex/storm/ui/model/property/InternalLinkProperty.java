/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model.property;

import java.io.Serializable;

/**
 * A link to a page of the app (or a web page), opened through the intent factory.
 */
public class InternalLinkProperty implements Serializable
{
	private String destination;

	public String getDestination()
	{
		return destination;
	}

	public void setDestination(String destination)
	{
		this.destination = destination;
	}
}
