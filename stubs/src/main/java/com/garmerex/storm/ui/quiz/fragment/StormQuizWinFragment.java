/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.fragment;

import android.os.Bundle;

import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;

/**
 * The quiz was won: its badge is earned, and shown with its completion text.
 */
public class StormQuizWinFragment extends QuizResultFragment
{
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		BadgeProperty badge = getBadge();
		if (badge != null)
		{
			badge.setAchieved(getActivity());
		}
		show(badge == null ? null : badge.getCompletion(), true);
	}
}
