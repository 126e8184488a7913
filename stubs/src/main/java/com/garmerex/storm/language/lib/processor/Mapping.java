package com.garmerex.storm.language.lib.processor;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * A value for the placeholder {name} in a localised text.
 */
@Getter
@AllArgsConstructor
public class Mapping
{
	private String name;
	private Object value;
}
