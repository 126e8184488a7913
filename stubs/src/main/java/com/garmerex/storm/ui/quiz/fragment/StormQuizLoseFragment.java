/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;

/**
 * The quiz was lost: its badge, faded, with how to earn it; "retake" starts the quiz again, "home" leaves it.
 */
public class StormQuizLoseFragment extends QuizResultFragment implements View.OnClickListener
{
	protected Button retake;
	protected Button home;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		retake = new Button(getActivity());
		home = new Button(getActivity());
		layout.addView(retake);
		layout.addView(home);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		BadgeProperty badge = getBadge();
		show(badge == null ? null : badge.getHow(), false);
		retake.setText(LocalisationHelper.localise("_QUIZ_BUTTON_AGAIN"));
		home.setText(LocalisationHelper.localise("_QUIZ_BUTTON_FINISH"));
		retake.setOnClickListener(this);
		home.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == retake)
		{
			startActivity(getActivity().getIntent());
		}
		getActivity().finish();
	}
}
