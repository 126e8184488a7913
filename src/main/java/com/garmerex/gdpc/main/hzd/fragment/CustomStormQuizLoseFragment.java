/*
 * Adapts the quiz-lost screen: it replaces the retake and finish labels with localised text and
 * reports the loss and any retry to analytics. The retake button relaunches the same quiz page
 * through the page intent factory, and every other click goes to the base handler.
 */
package com.garmerex.gdpc.main.hzd.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.quiz.fragment.StormQuizLoseFragment;

public class CustomStormQuizLoseFragment extends StormQuizLoseFragment
{
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        retake.setText(LocalisationHelper.localise("_QUIZ_BUTTON_AGAIN"));
        home.setText(LocalisationHelper.localise("_QUIZ_BUTTON_FINISH"));

        // The quiz page's name is put into the event label.
        AnalyticsHelper.sendEvent("Quiz", String.format("Lost %s badge", getPage().getName()), "");
    }

    @Override
    public void onClick(View v)
    {
        if (v == retake)
        {
            AnalyticsHelper.sendEvent("Quiz", String.format("Try again - %s", getPage().getName()), "");

            // Redraw this fragments page, if the page factory has something to say about that...
            Intent quizIntent = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(getActivity(), Uri.parse("cache://pages/" + getPage().getId() + ".json"));

            // When the factory returns no intent for the page, the retake tap does nothing
            // further.
            if (quizIntent != null)
            {
                getActivity().startActivity(quizIntent);
                // Finishing this activity after starting the new one means Back does not return to
                // the lost result.
                getActivity().finish();
            }
        }
        else
        {
            super.onClick(v);
        }
    }
}
