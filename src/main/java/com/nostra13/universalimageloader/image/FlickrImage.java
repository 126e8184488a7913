package com.nostra13.universalimageloader.image;

import android.net.Uri;

import com.garmerex.gdpc.lib.manager.FlickrAPIManager;

/**
 * A photo taken near a point, from Flickr's photo search. Its URL is found by searching over the network, so
 * createUrl() is not for the main thread; where the search has no photo it is null, and the loader goes on to the
 * next source.
 */
public class FlickrImage implements ImageServiceOptions {

	private double latitude;
	private double longitude;

	public FlickrImage(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Reads the point of a Flickr photo search URL
	 */
	@Override
	public void fromUrl(String url) {
		Uri uri = Uri.parse(url);
		// A missing "lat" or "lon" makes parseDouble throw.
		latitude = Double.parseDouble(uri.getQueryParameter("lat"));
		longitude = Double.parseDouble(uri.getQueryParameter("lon"));
	}

	@Override
	public String createUrl() {
		// Every call searches again; nothing is stored here.
		return FlickrAPIManager.getInstance().searchPhoto(latitude, longitude);
	}
}
