/*
 * Switches between an indeterminate spinner and a result image to show an action's progress and
 * outcome. setup adds the spinner as the first child and the image as the second. begin makes the
 * view visible. complete shows the success or failure image, and after animationDelay milliseconds
 * it hides the view and switches back to the spinner, so the next begin starts from it.
 */
package com.garmerex.gdpc.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

/**
 * A view that shows a loading spinner for as long as an action takes, then shows a completion image.
 */
public class ActionStatusView extends ViewSwitcher
{
	private ImageView completeImageView;

	private int successResource;
	private int failureResource;

	private long animationDelay;

	public long getAnimationDelay()
	{
		return animationDelay;
	}

	public void setAnimationDelay(long animationDelay)
	{
		this.animationDelay = animationDelay;
	}

	public ActionStatusView(Context context)
	{
		super(context);
		this.setup();
	}

	public ActionStatusView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setup();
	}

	public void setImageResource(int onSuccessResource, int onFailureResource)
	{
		this.successResource = onSuccessResource;
		this.failureResource = onFailureResource;
	}

	public void begin()
	{
		setVisibility(VISIBLE);
	}

	public void complete(boolean successfully)
	{
		if(successfully)
		{
			completeImageView.setImageResource(successResource);
		}
		else
		{
			completeImageView.setImageResource(failureResource);
		}

		this.showNext();

		// Handler() binds to the calling thread's Looper, so complete must run on a thread that
		// has one, normally the UI thread; with the default delay of 0 the reset runs on that
		// looper's next pass.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
		{
			setVisibility(GONE);
			showPrevious();
		}
		}, this.animationDelay);
	}

	/**
	 * Method to set up the ActionStatusView to display a progress bar and completion image.
	 */
	private void setup()
	{
		if (getContext() != null)
		{
			ProgressBar progressView = new ProgressBar(getContext());
			progressView.setIndeterminate(true);

			this.addView(progressView);

			completeImageView = new ImageView(getContext());

			this.addView(completeImageView);
		}
	}
}
