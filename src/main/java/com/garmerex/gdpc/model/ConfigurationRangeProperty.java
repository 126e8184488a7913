/*
 * Integer start and end pair; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.garmerex.gdpc.model;

import lombok.Data;

@Data
public class ConfigurationRangeProperty
{
	private int start;
	private int end;
}
