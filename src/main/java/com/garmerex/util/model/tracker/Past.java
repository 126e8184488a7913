/*
 * Holds one past entry: location, storm, basin, time text, and an intensity value and speed;
 * Lombok generates accessors.
 */
package com.garmerex.util.model.tracker;

import com.garmerex.geojson.GeoJsonObject;

import lombok.Data;

@Data
public class Past
{
	protected GeoJsonObject location;
	protected Storm storm;

	protected String basin;

	protected Intensity intensity;

	protected String timestamp;

	@Data public static class Intensity
	{
		protected double value;
		protected double speed;
	}
}
