package com.garmerex.gdpc.main.hzd;

import android.view.MenuItem;

/**
 * FinishingContentActivity
 * <p/>
 * <p>
 * ContentActivity which finishes immediately when the user hits the up
 * navigation button in the ActionBar.
 */
public class FinishingContentActivity extends ContentActivity
{
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up navigation finishes this activity rather than following the normal parent navigation;
		// all other items go to the superclass.
		if (item.getItemId() == android.R.id.home)
		{
			finish();

			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
}
