/*
 * Named feed with a code, event ids and languages; the constructor starts both lists empty rather
 * than null.
 */
package com.garmerex.gdpc.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Feed
{
	protected String code;
	protected String name;
	protected List<Integer> events;
	protected List<String> languages;

	public Feed()
	{
		events = new ArrayList<>();
		languages = new ArrayList<>();
	}
}
