package com.nostra13.universalimageloader.image;

/**
 * interface for the image service options.
 */
public interface ImageServiceOptions {
	/**
	 * Paired with createUrl, which produces a URL string.
	 */
	public void fromUrl(String url);

	public String createUrl();
}
