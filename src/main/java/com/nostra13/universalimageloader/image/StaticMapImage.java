/*
 * Builds and reads a static map URL for a centre point and zoom level, with a fixed 640x640 image
 * at scale 2.
 */
package com.nostra13.universalimageloader.image;

import android.net.Uri;

/**
 * A static map image centred on a point, from the maps API.
 */
public class StaticMapImage implements ImageServiceOptions {

	private static final String URL = "http://maps.googleapis.com/maps/api/staticmap?center=%s,%s&zoom=%s&size=640x640&scale=2&sensor=false";

	private double latitude;
	private double longitude;
	/**
	 * Used until fromUrl reads the zoom from a URL.
	 */
	private int zoom = 10;

	public StaticMapImage(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public void fromUrl(String url) {
		Uri uri = Uri.parse(url);
		String[] center = uri.getQueryParameter("center").split(",");
		latitude = Double.parseDouble(center[0]);
		longitude = Double.parseDouble(center[1]);
		zoom = Integer.parseInt(uri.getQueryParameter("zoom"));
	}

	@Override
	public String createUrl() {
		// Example: (51.5, -0.12) with the default zoom gives center=51.5,-0.12&zoom=10.
		return String.format(URL, latitude, longitude, zoom);
	}
}
