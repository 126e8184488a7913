/*
 * Shows a yes/no question inside AddPeopleActivity, asking whether to add people to the monitored
 * location that the activity holds. The views are inflated, injected and localised in
 * onCreateView. Once the activity exists, the action-bar title is set, both text views are filled
 * with localised text followed by the location's name, and the "pending_contacts" string set in
 * the activity's private preferences is emptied. Yes moves the activity to next(), No calls
 * finishAdd(); the unchecked casts require the host to be AddPeopleActivity.
 */
package com.garmerex.gdpc.main.hzd.location.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.location.AddPeopleActivity;

import java.util.HashSet;

@Views.Injectable
public class AddPeopleQuestionFragment extends Fragment {

	@Views.InjectView(R.id.title)
	private TextView title;

	@Views.InjectView(R.id.description)
	private TextView description;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_people_question_view, container, false);
		// Injection must run here so that title and description are set before onActivityCreated
		// writes to them.
		Views.inject(this, view);

		LocalisationHelper.localise((ViewGroup) view);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Set the title for the action bar
		getActivity().setTitle(
				LocalisationHelper.localise(
						"_SETUP_LOCATION_ADDPEOPLEQUESTION_NAVIGATION_TITLE"
				)
		);

		// Get the monitored location we're working with
		MonitoredLocation location = ((AddPeopleActivity)getActivity()).getLocation();

		// Format "%s %s?" joins the localised prompt, a space, the location name and a question
		// mark, for example "prompt Home?".
		title.setText(
				String.format(
						"%s %s?", LocalisationHelper.localise(
								"_SETUP_LOCATION_ADDPEOPLEQUESTION_TITLE"
				), location.getName()
				)
		);
		description.setText(
				String.format(
						"%s %s.", LocalisationHelper.localise(
				"_SETUP_LOCATION_ADDPEOPLEQUESTION_DESCRIPTION"
				), location.getName()
				)
		);
		// Clear any pending contacts
		getActivity()
				.getPreferences(Activity.MODE_PRIVATE)
				.edit()
				.putStringSet("pending_contacts", new HashSet<String>(0))
				.apply();
	}

	/**
	 * Bound through the Views.OnClick annotation; no listener is set in this class.
	 */
	@Views.OnClick
	public void onYesClick(View button) {
		((AddPeopleActivity) getActivity()).next();
	}

	@Views.OnClick
	public void onNoClick(View button) {
		((AddPeopleActivity) getActivity()).finishAdd();
	}
}
