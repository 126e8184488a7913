/*
 * Holds one forecast entry: location, storm, time text, and maximum and gust wind; Lombok
 * generates accessors.
 */
package com.garmerex.util.model.tracker;

import com.garmerex.geojson.GeoJsonObject;

import lombok.Data;

@Data
public class Forecast
{
	protected GeoJsonObject location;
	protected Storm storm;

	protected String timestamp;

	protected Wind wind;

	@Data public static class Wind
	{
		protected double max;

		protected double gust;
	}
}
