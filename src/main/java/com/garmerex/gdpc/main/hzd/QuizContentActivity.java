/*
 * Quiz screen that localises its navigation buttons, turns Next into Finish on the last page and
 * handles Up navigation.
 */
package com.garmerex.gdpc.main.hzd;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.quiz.activity.StormQuizActivity;

public class QuizContentActivity extends StormQuizActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        next.setText(LocalisationHelper.localise("_QUIZ_BUTTON_NEXT"));
        previous.setText(LocalisationHelper.localise("_QUIZ_BUTTON_BACK"));
    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);

        // On the last page the Next button reads Finish; every other page sets it back to Next, so
        // moving back off the last page restores the label.
        if (position == pageAdapter.getCount() - 1) {
            next.setText(LocalisationHelper.localise("_QUIZ_BUTTON_FINISH"));
        } else {
            next.setText(LocalisationHelper.localise("_QUIZ_BUTTON_NEXT"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean success = false;
        if (item.getItemId() == android.R.id.home) {
            try {
                // If navigating up to the parent fails for any reason the activity simply closes;
                // either way the home item counts as handled.
                NavUtils.navigateUpFromSameTask(this);
            } catch (Exception e) {
                finish();
            }
            success = true;
        } else {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }
}
