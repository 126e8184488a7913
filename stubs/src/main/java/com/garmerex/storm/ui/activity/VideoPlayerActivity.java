/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.factory.IntentFactory;

/**
 * Plays the video at the URI in extra "stormui.uri"; a YouTube video is handed to the app that shows YouTube links.
 */
public class VideoPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String src = getIntent().getStringExtra(IntentFactory.EXTRA_URI);
		if (src == null)
		{
			finish();
			return;
		}

		Uri uri = Uri.parse(src);
		if (UiSettings.getInstance().getLinkHandler().isYoutubeVideo(uri))
		{
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			finish();
			return;
		}

		VideoView video = new VideoView(this);
		video.setMediaController(new MediaController(this));
		setContentView(video);
		video.setVideoURI(uri);
		video.start();
	}
}
