/*
 * Wraps one content view in a frame whose background shows behind it, and draws the frame at its
 * natural size into a new ARGB bitmap.
 */
package com.garmerex.gdpc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Renders a view, on an optional background, into a bitmap for a map marker icon.
 */
public class IconGenerator
{

	private final FrameLayout container;

	public IconGenerator(Context context)
	{
		container = new FrameLayout(context);
	}

	public void setContentView(View content)
	{
		container.removeAllViews();
		container.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * null leaves only the content in the icon.
	 */
	public void setBackground(Drawable background)
	{
		container.setBackground(background);
	}

	public Bitmap makeIcon()
	{
		// UNSPECIFIED lets the frame take whatever size its content wants.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		container.measure(unspecified, unspecified);
		// At least 1 pixel each way, since createBitmap rejects a zero width or height, which an
		// empty frame would measure.
		int width = Math.max(1, container.getMeasuredWidth());
		int height = Math.max(1, container.getMeasuredHeight());
		// Layout must follow measure and come before draw, placing the children within the
		// measured bounds.
		container.layout(0, 0, width, height);

		Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		container.draw(new Canvas(icon));
		return icon;
	}
}
