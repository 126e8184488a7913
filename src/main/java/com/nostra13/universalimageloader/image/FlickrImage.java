package com.nostra13.universalimageloader.image;

import android.net.Uri;

/**
 * A photo taken near a point, from Flickr's photo search. The app holds no Flickr API key, so the search gives no
 * image and the loader goes on to the next source.
 */
public class FlickrImage implements ImageServiceOptions {

	private static final String URL = "https://api.flickr.com/services/rest/?method=flickr.photos.search&lat=%s&lon=%s&format=json&nojsoncallback=1";

	private double latitude;
	private double longitude;

	public FlickrImage(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public void fromUrl(String url) {
		Uri uri = Uri.parse(url);
		latitude = Double.parseDouble(uri.getQueryParameter("lat"));
		longitude = Double.parseDouble(uri.getQueryParameter("lon"));
	}

	@Override
	public String createUrl() {
		return String.format(URL, latitude, longitude);
	}
}
