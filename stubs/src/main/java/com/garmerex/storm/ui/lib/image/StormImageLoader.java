/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.garmerex.storm.UiSettings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.image.ImageServiceOptions;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The image loader of the content: universal-image-loader, which also reads the content's own URIs (cache://...)
 * through the UI settings' file factory, and can show the first of several image sources that loads.
 */
public class StormImageLoader extends ImageLoader
{
	public StormImageLoader(Context context)
	{
		init(configuration(context));
	}

	public static ImageLoaderConfiguration configuration(Context context)
	{
		return new ImageLoaderConfiguration.Builder(context).imageDownloader(new BaseImageDownloader(context)
		{
			@Override
			protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException
			{
				InputStream stream = UiSettings.getInstance().getFileFactory().loadFromUri(Uri.parse(imageUri));
				if (stream == null)
				{
					throw new FileNotFoundException(imageUri);
				}

				return stream;
			}
		}).build();
	}

	/**
	 * Shows the image of the first source that loads, trying them in order; the listener hears of a failure only
	 * when every source failed. A source's URL may be found over the network, so each is made on a thread of its own
	 * and shown from the main thread; a source with no URL is passed over.
	 */
	public void displayImage(ImageServiceOptions[] sources, ImageView view, ImageLoadingListener listener, DisplayImageOptions options)
	{
		displayImage(sources, 0, view, listener, options);
	}

	private void displayImage(final ImageServiceOptions[] sources, final int index, final ImageView view, final ImageLoadingListener listener, final DisplayImageOptions options)
	{
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final String url = sources[index].createUrl();
				main.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (url != null)
						{
							displayImage(sources, index, url, view, listener, options);
						}
						else if (index + 1 < sources.length)
						{
							displayImage(sources, index + 1, view, listener, options);
						}
						else
						{
							listener.onLoadingFailed(null, view, new FailReason(FailReason.FailType.UNKNOWN, null));
						}
					}
				});
			}
		}, "Image source").start();
	}

	private void displayImage(final ImageServiceOptions[] sources, final int index, String url, final ImageView view, final ImageLoadingListener listener, final DisplayImageOptions options)
	{
		displayImage(url, view, options, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View v)
			{
				if (index == 0)
				{
					listener.onLoadingStarted(imageUri, v);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason)
			{
				if (index + 1 < sources.length)
				{
					displayImage(sources, index + 1, view, listener, options);
				}
				else
				{
					listener.onLoadingFailed(imageUri, v, failReason);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage)
			{
				listener.onLoadingComplete(imageUri, v, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View v)
			{
				listener.onLoadingCancelled(imageUri, v);
			}
		});
	}
}
