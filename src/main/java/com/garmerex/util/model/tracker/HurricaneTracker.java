/*
 * Holds past entries, forecast entries and cone geometries together, with Lombok-generated
 * accessors.
 */
package com.garmerex.util.model.tracker;

import com.garmerex.geojson.GeoJsonObject;

import java.util.List;

import lombok.Data;

@Data
public class HurricaneTracker
{
	protected List<Past> past;

	protected List<Forecast> forecast;

	protected List<GeoJsonObject> cone;
}
