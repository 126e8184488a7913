/*
 * Lists the user's monitored locations as rows inside one ViewGroup whose last child is an "add
 * place" footer. Rows are inserted just before the footer in the order of the user's location
 * array, and a row's child index is what gets sent as "locationIndex" for editing, removal and
 * replacement. New places come back from SearchLocationActivity and edits come back from
 * MonitoredLocationSettingsActivity through onActivityResult. Every change saves the user through
 * UserManager and refreshes the host's map. Additions and edits also post a
 * MonitoredLocationChangedEvent. Edits and deletions are synced with the server, and a failed sync
 * goes to onSyncError.
 */
package com.garmerex.gdpc.main.hzd.location.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.alerts.manager.ZonesManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.gdpc.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.BusHelper;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.helper.MonitoredLocationHelper;
import com.garmerex.gdpc.lib.manager.DisasterManager;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.base.BaseFragment;
import com.garmerex.gdpc.main.hzd.location.MonitoredLocationActivity;
import com.garmerex.gdpc.main.hzd.location.MonitoredLocationSettingsActivity;
import com.garmerex.gdpc.main.hzd.location.SearchLocationActivity;
import com.garmerex.gdpc.model.AlertZoneDifference;
import com.garmerex.geojson.Point;

import java.util.List;

@Views.Injectable
public class MonitoredLocationListFragment extends BaseFragment {

	/**
	 * Request codes that let onActivityResult tell a new place apart from an edited one.
	 */
	private static final int REQUEST_NEW_LOCATION = 0;
	private static final int REQUEST_EDIT_LOCATION = 1;

	/**
	 * Mirrors the footer's visibility, so addRow hides it only once and onMonitoredLocationDeleted
	 * shows it only when it is hidden.
	 */
	private boolean isShowingAddLocationButton;
	private ViewGroup locationList;
	private View addLocationFooter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		locationList = (ViewGroup)
				inflater.inflate(
						R.layout.monitored_location_list_view,
						container,
						false
		);

		if(locationList == null){
			return null;
		}

		// View which will be visible at the end of the list
		addLocationFooter = inflater.inflate(
				R.layout.monitored_location_add_new_row,
				locationList,
				false
		);

		// The footer has to exist before any row is added, because addRow inserts at childCount -
		// 1; if it fails to inflate, no rows are added at all.
		if(addLocationFooter != null){
			addLocationFooter.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Show the activity
							Intent addNewLocation = new Intent(getActivity(), SearchLocationActivity.class);
							startActivityForResult(addNewLocation, REQUEST_NEW_LOCATION);

							AnalyticsHelper.sendEvent("Location set-up", "Add place");
						}
					}
			);

			// Added first so that it stays the last child while rows are inserted in front of it.
			locationList.addView(addLocationFooter);

			// Setup button visibility
			if(MonitoredLocationHelper.canAddAnotherLocation()){
				isShowingAddLocationButton = true;
				addLocationFooter.setVisibility(View.VISIBLE);
			} else {
				isShowingAddLocationButton = false;
				addLocationFooter.setVisibility(View.GONE);
			}

			// Add the current monitored locations
			MonitoredLocation[] monitoredLocations = UserManager.getInstance().getUser().getLocations();
			// Each location is placed in array order; with three locations the children become
			// row0, row1, row2, footer.
			for(MonitoredLocation location : monitoredLocations){
				addRow(inflater, this.locationList, location);
			}
		}

		// Localise anything new
		LocalisationHelper.localise((ViewGroup) addLocationFooter);

		return locationList;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so data is never read in that case.
		if(resultCode != Activity.RESULT_OK) {
			return;
		}

		if(requestCode == REQUEST_NEW_LOCATION) {
            final MonitoredLocation location
                    = (MonitoredLocation) data.getSerializableExtra("result_monitored_location");
            onMonitoredLocationAdded(location);
        } else if (requestCode == REQUEST_EDIT_LOCATION) {
            // Saves the settings activity's changes before the edited location is read back by
            // index.
            UserManager.getInstance().save(getContext());

            // A missing extra gives -1, and nothing is updated.
            final int index = data.getIntExtra("locationIndex", -1);

            if(index > -1) {
                final MonitoredLocation location = UserManager.getInstance().getUser().getLocations()[index];

                // Posts the change event after 250 ms on this thread's looper. If run() is not on
                // the main thread, it re-posts itself through runOnUiThread. Any exception is
                // printed and dropped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                                BusHelper.getInstance().post(new MonitoredLocationChangedEvent(location));
                            } else {
                                getActivity().runOnUiThread(this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 250);

                // A fresh row is built and swapped in at the same child index, so the list order
                // still follows the location array.
                View view = getViewForMonitoredLocation(
						LayoutInflater.from(getContext()),
						locationList,
						location
				);
                updateLocationView(view, location);
                locationList.removeViewAt(index);
                locationList.addView(view, index);
                // Success needs no extra work here; an error is passed to onSyncError for saving,
                // a map refresh and a toast.
                MonitoredLocationHelper.syncWithServer(new MonitoredLocationHelper.Listener() {
                    @Override
                    public void onMonitoredLocationSynced() {
                    }

                    @Override
                    public void onError(MonitoredLocationHelper.MonitoredLocationError error) {
                        onSyncError(error);
                    }
                });
                refreshMap();
            }
        }
	}

	/**
	 * Inserts one row before the footer: with children row0 and footer, the count is 2 and the row
	 * goes in at index 1. Tracked locations stay in the list as GONE rows, so child indices still
	 * line up with the location array. Once canAddAnotherLocation turns false, the footer is
	 * hidden.
	 */
	private void addRow(LayoutInflater inflater, ViewGroup list, MonitoredLocation location) {
		// Add it to the view
		View view = getViewForMonitoredLocation(inflater, list, location);
		view.setTag(location);
		updateLocationView(view, location);
		list.addView(view, list.getChildCount() - 1);
		// View is tracked
		if(location.getOptions().isTracked()) {
			view.setVisibility(View.GONE);
		}

		// Check if we need to hide the button
		if(!MonitoredLocationHelper.canAddAnotherLocation() && isShowingAddLocationButton) {
			addLocationFooter.setVisibility(View.GONE);
			isShowingAddLocationButton = false;
		}
	}

	private void updateLocationView(View view, MonitoredLocation location) {
		// A location with no zones-difference entry shows the disabled indicator only when
		// hasDisabledAlerts finds missing alert types.
		if(UserManager.getInstance().getZonesDifference() == null || !UserManager.getInstance().getZonesDifference().containsKey(location)) {
			view.findViewById(R.id.disabled).setVisibility(
					hasDisabledAlerts(location) ? View.VISIBLE : View.GONE);
			return;
		}
		// NEUTRAL shows the warning icon and the "removed" text. POSITIVE shows the add icon with
		// green "new" text. NEGATIVE shows only the indicator, and any other value hides it.
		switch(UserManager.getInstance().getZonesDifference().get(location).getDifference()) {
			case AlertZoneDifference.DIFFERENCE_NEUTRAL: // Removed
				view.findViewById(R.id.disabled).setVisibility(View.VISIBLE);
				((ImageView) view.findViewById(R.id.image)).setImageResource(R.drawable.ic_warning_black_18dp);
				((TextView) view.findViewById(R.id.message)).setText(LocalisationHelper.localise("_MONITOR_LOCATION_ZONES_REMOVED"));
				break;
			case AlertZoneDifference.DIFFERENCE_POSITIVE: // Added
				view.findViewById(R.id.disabled).setVisibility(View.VISIBLE);
				((ImageView) view.findViewById(R.id.image)).setImageResource(R.drawable.ic_add_box_green_18dp);
				((TextView) view.findViewById(R.id.message)).setText(LocalisationHelper.localise("_MONITOR_LOCATION_ZONES_NEW"));
				((TextView) view.findViewById(R.id.message)).setTextColor(Color.parseColor("#7ED321"));
				break;
			case AlertZoneDifference.DIFFERENCE_NEGATIVE:
				view.findViewById(R.id.disabled).setVisibility(View.VISIBLE);
				break;
			default:
				view.findViewById(R.id.disabled).setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Counts the alert types allowed at the location's point and compares that with all event ids.
	 * For example, 5 ids with 4 allowed gives true. The region must be a Point or the cast fails.
	 */
	protected boolean hasDisabledAlerts(MonitoredLocation location) {
		List<Integer> types = ZonesManager.getInstance().getAllowedTypesAtPoint(
				(Point) location.getRegion(),
				DisasterManager.getInstance().getAllEventIds()
		);
		return types.size() != DisasterManager.getInstance().getAllEventIds().size();
	}

	/**
	 * Presents a MonitoredLocation in a view
	 *
	 * @param monitoredLocation MonitoredLocation to present as a view
	 * @return View representation of the MonitoredLocation
	 */
	private View getViewForMonitoredLocation(LayoutInflater inflater, ViewGroup parent, MonitoredLocation monitoredLocation) {
		// Get the view
		View view = inflater.inflate(R.layout.monitored_location_row, parent, false);

		if(view == null) {
			return null;
		}

		// Localise the views
		com.garmerex.storm.language.lib.helper.LocalisationHelper.localise(view);

		// Get views and populate data
		TextView locationName = (TextView) view.findViewById(R.id.location);
		TextView locationAddress = (TextView) view.findViewById(R.id.address);

		locationName.setText(monitoredLocation.getName());
		locationAddress.setText(monitoredLocation.getAddress());

		// Set on-click listener
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The index is looked up at click time rather than captured when the row was
				// built, so it stays correct after earlier rows are removed. It is -1 once the row
				// has left the list.
				final int index = locationList.indexOfChild(v);
				if(index > -1) {

					Intent i = new Intent(getActivity(), MonitoredLocationSettingsActivity.class);
					i.putExtra("locationIndex", index);
					startActivityForResult(i, REQUEST_EDIT_LOCATION);
				}
			}
		});

		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final int index = locationList.indexOfChild(v);
				if(index > -1) {
					showOptionsForLocation(index);
				}
				// Returning true consumes the long press, so the plain click listener does not
				// also fire.
				return true;
			}
		});

		return view;
	}

	/**
	 * Option 0 opens the settings activity and option 1 asks to delete. This depends on the order
	 * of entries in the monitored_location_options array.
	 */
	public void showOptionsForLocation(int position) {
		// setup the alert builder
		final CharSequence[] options = getResources().getStringArray(R.array.monitored_location_options);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Select option");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// the user clicked on one of the options
				switch(which) {
					case 0:
						Intent i = new Intent(getActivity(), MonitoredLocationSettingsActivity.class);
						i.putExtra("locationIndex", position);
						startActivityForResult(i, REQUEST_EDIT_LOCATION);
						break;
					case 1:
						removeMonitoredLocation(position);
						break;
				}
			}
		});
		builder.show();
	}

	private void removeMonitoredLocation(final int index){
		// setup the alert builder
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Are you sure?");
		builder.setMessage("Delete this location?");

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The locations are kept so they can be put back if the server sync fails.
				final MonitoredLocation[] locations = UserManager.getInstance().getUser().getLocations();
				// The location is removed locally before the sync; its row is removed only after
				// the server confirms.
				MonitoredLocationHelper.removeMonitoredLocation(index);
				AnalyticsHelper.sendEvent("Location set-up", "Delete place");
				MonitoredLocationHelper.syncWithServer(new MonitoredLocationHelper.Listener() {
					@Override
					public void onMonitoredLocationSynced() {
						onMonitoredLocationDeleted(index);
					}

					@Override
					public void onError(MonitoredLocationHelper.MonitoredLocationError error) {
						// On failure the location is restored at its index, so rows and locations
						// still match.
						UserManager.getInstance().getUser().setLocations(locations);
						onSyncError(error);
					}
				});
			}
		});
		builder.setNegativeButton("No", null);

		builder.show();
	}

	/**
	 * Saves, refreshes the map and posts the event right away, but adds the row only after a 333
	 * ms delay on the current looper.
	 */
	public void onMonitoredLocationAdded(final MonitoredLocation location) {
		UserManager.getInstance().save(getContext());
		refreshMap();
		BusHelper.getInstance().post(new MonitoredLocationChangedEvent(location));

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				addRow(LayoutInflater.from(getActivity()), locationList, location);
			}
		}, 333);
	}

	/**
	 * Removes the row at the same index that was removed from the location array, after a 333 ms
	 * delay. The footer is shown again without rechecking canAddAnotherLocation.
	 */
	public void onMonitoredLocationDeleted(final int index) {
		UserManager.getInstance().save(getContext());
		refreshMap();
		BusHelper.getInstance().post(new MonitoredLocationChangedEvent(null));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				locationList.removeViewAt(index);
				if (!isShowingAddLocationButton) {
					addLocationFooter.setVisibility(View.VISIBLE);
					isShowingAddLocationButton = true;
				}
			}
		}, 333);
	}

	/**
	 * Saves whatever state the caller left, such as the restored location array after a failed
	 * delete, so storage and the map match before the error toast appears.
	 */
	public void onSyncError(MonitoredLocationHelper.MonitoredLocationError error) {
		UserManager.getInstance().save(getContext());
		refreshMap();
		error.showToast(getActivity());
	}

	/**
	 * Does nothing unless the host activity is a MonitoredLocationActivity.
	 */
	public void refreshMap() {
		if(getActivity() instanceof MonitoredLocationActivity)
			((MonitoredLocationActivity) getActivity()).refreshMap();
	}
}
