/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.lib.helper;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.data.ContentSize;
import com.garmerex.storm.ui.model.property.ImageProperty;

import java.util.List;

public class ImageHelper
{
	/**
	 * The src of the image meant for the app's content size, else of the first image; null when there is none
	 */
	public static String getImageSrc(List<ImageProperty> images)
	{
		if (images == null || images.isEmpty())
		{
			return null;
		}

		ContentSize size = UiSettings.getInstance().getContentSize();
		for (ImageProperty image : images)
		{
			if (size != null && size.name().equalsIgnoreCase(image.getSize()))
			{
				return image.getSrc();
			}
		}

		return images.get(0).getSrc();
	}
}
