/*
 * Indeterminate progress dialog that tracks an isLocked flag while it is shown. The Context
 * overloads route to the Activity overloads when the context is an Activity, and otherwise show or
 * dismiss directly. The Context and Activity dismiss overloads clear isLocked before calling the
 * overridden dismiss, which defers to ProgressDialog.
 */
package com.garmerex.gdpc.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

/**
 * Simple {@link ProgressDialog} subclass that keeps track of whether it holds a rotation lock while shown.
 */
public class UnRotatableProgressDialog extends ProgressDialog
{
	/**
	 * Indicates whether screen rotation is marked as locked.
	 */
	private boolean isLocked = false;

	public UnRotatableProgressDialog(Context context)
	{
		super(context);
		setIndeterminate(true);
		// Touches outside the dialog do not cancel it.
		setCanceledOnTouchOutside(false);
	}

	public void show(Context hostContext)
	{
		if (hostContext instanceof Activity)
		{
			show((Activity) hostContext);
		}
		else
		{
			show();
		}
	}

	public void show(Activity hostActivity)
	{
		show();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			int rotation = hostActivity.getWindowManager().getDefaultDisplay().getRotation();

			switch (rotation)
			{
				default:
				{
					break;
				}
			}
		}

		isLocked = true;
	}

	public void dismiss(Context hostContext)
	{
		if (hostContext instanceof Activity)
		{
			dismiss((Activity) hostContext);
		}
		else
		{
			isLocked = false;
			dismiss();
		}
	}

	public void dismiss(Activity hostActivity)
	{
		// Any exception thrown while dismissing is caught and ignored here, unlike on the Context
		// path for non-Activity contexts.
		try
		{
			isLocked = false;
			dismiss();
		}
		catch (Exception ex)
		{
			// Intentionally empty
		}
	}

    @Override
	public void dismiss()
	{
		if (isLocked)
		{

		}
		super.dismiss();
	}
}
