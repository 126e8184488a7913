package com.garmerex.gdpc.main.hzd.location.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.HazardsMapFragment;

import java.io.Serializable;

/**
 * Shows one MonitoredLocation region on an interactive map; any other extra closes the hosting
 * activity.
 */
public class MapDetailFragment extends Fragment
{
	/** The object which is the extra object for the map */
	public static final String EXTRA_OBJECT = "extra";

	private HazardsMapFragment map;

	/** Extra object passed to the map for processing and the map section to show */
	private Object extra;

	public MapDetailFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.map_view, container, false);

        // Get the extra object from the arguments or the saved state
        if (savedInstanceState == null) {
	        // With no saved state and no arguments, extra stays null and populate later
	        // finishes the activity.
	        if (getArguments() != null) {
		        this.extra = getArguments().get(EXTRA_OBJECT);
	        }
        } else {
            // The extra is read back from "current_settings", where onSaveInstanceState keeps it.
            this.extra = savedInstanceState.get("current_settings");
        }

		// Localise any existing items
		LocalisationHelper.localise((ViewGroup) v);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("current_settings", (Serializable) extra);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A new map fragment is created each time the activity is created and replaces whatever is
		// in R.id.map.
		map = new HazardsMapFragment();
		map.enableUserInteraction(true);
		map.enableZoomControls(true);

		getFragmentManager()
				.beginTransaction()
				.replace(R.id.map, map)
				.commit();

		// Runs right after commit(), which is asynchronous, so the map may not be attached yet
		// when GeoJSON is added.
		populate(extra);
	}

	private void populate(Object extra) {
		// A null or non-MonitoredLocation extra fails this check.
		if (extra instanceof MonitoredLocation){
			populateLocationMap((MonitoredLocation)extra);
		} else {
			Toast.makeText(getActivity(), "Error while loading the map", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
	}

	private void populateLocationMap(MonitoredLocation location) {

		map.addGeoJson(location.getRegion(), HazardsMapFragment.AnnotationColor.MONITORED_LOCATION);
		// Zooms to fit the added region with a padding of 50.
		map.zoomToFit(50);
	}
}
