package com.garmerex.gdpc.main.hzd.location.fragment;

import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.gdpc.controller.adapter.LocationResultsAdapter;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.helper.MonitoredLocationHelper;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.fragment.base.BaseFragment;
import com.garmerex.gdpc.main.hzd.location.SearchLocationActivity;

import java.util.ArrayList;
import java.util.List;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.geocoding.GeocodingTask;

/**
 * Contains a list of locations that match the search
 * terms entered by the user.
 */
@Views.Injectable
public class SearchLocationFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * The time between requests, in milliseconds.
	 */
	private static final long REQUEST_TIME = 500;

	/**
	 * Contains the list of results found with the last request
	 */
	private LocationResultsAdapter resultsAdapter;

	/**
	 * List view containing all the locations returned by the geocoder
	 */
	@Views.InjectView(R.id.results_list)
	private ListView resultsListView;

	/**
	 * The input that the user will use to search for addresses.
	 */
	@Views.InjectView(R.id.search_input)
	private EditText searchInput;

	/**
	 * The listener for when the user clicks search or when the list
	 * view appears/disappears.
	 */
	private OnSearchEventListener onSearchEventListener;

	/**
	 * The current location of the user.
	 */
	@Views.InjectView(R.id.current_location)
	private View currentLocation;

	/**
	 * The containing view for the card that contains the search box,
	 * address, and so on.
	 */
	@Views.InjectView(R.id.search_container)
	private View searchCard;

	/**
	 * The view displayed in the acceptance detail view. This is
	 * removed when searching.
	 */
	@Views.InjectView(R.id.location_name)
	private TextView locationNameView;

	/**
	 * The view displayed in the acceptance detail view. This is
	 * removed when searching.
	 */
	@Views.InjectView(R.id.location_address)
	private TextView locationAddressView;

	/**
	 * The view containing the location details. This will be gone
	 * if the fragment is not showing an accept dialog.
	 */
	@Views.InjectView(R.id.search_header_address)
	private View locationDetailsContainer;

	/**
	 * The view containing the accept message. This will be gone
	 * if the view is not showing an accept dialog.
	 */
	@Views.InjectView(R.id.accept)
	private View acceptView;

	/**
	 * Contains the action view, allowing users to either go forward
	 * or cancel, depending on the state.
	 */
	@Views.InjectView(R.id.action)
	private View actionView;

	/**
	 * Whether or not the search dialog is showing the accept dialog
	 * or the search dialog.
	 */
	private boolean showingAcceptDialog;

	/**
	 * The last search term used by the geocoder to request
	 * new locations.
	 */
	private volatile String lastSearchTerm = "";

	/**
	 * The mode that this fragment is operating in.
	 */
	private SearchLocationActivity.Mode mode = SearchLocationActivity.Mode.ADD;

	/**
	 * The location that is being edited if the mode is set to {@link com.garmerex.gdpc.main.hzd.location.SearchLocationActivity.Mode#EDIT}.
	 */
	private MonitoredLocation editLocation;

	/**
	 * The time keeper for the last request.
	 */
	private volatile long timeKeeper = System.currentTimeMillis();

	/**
	 * The handler for the runnable that will send requests.
	 */
	private Handler timeHandler = new Handler();

	/**
	 * An active search task.
	 */
	private GeocodingTask searchClient;

	/**
	 * A runnable that performs the actual search at a later time.
	 *
	 * @see {@link #timeHandler}.
	 * @see {@link #timeKeeper}.
	 */
	private PropertyRunnable timeRunnable = new PropertyRunnable() {
		// Runs the search on the main thread, reposting itself there if called from another
		// thread, because searchTerm touches views.
		@Override
		public void run() {
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				searchTerm(searchTerm);
			} else {
				getActivity().runOnUiThread(this);
			}
		}
	};

	/**
	 * Sets the listener for search request from this fragment (i.e. when the user
	 * presses the enter key, or when the user starts/stops typing).
	 *
	 * @param onSearchEventListener the event listener to use.
	 */
	public void setOnSearchEventListener(OnSearchEventListener onSearchEventListener) {
		this.onSearchEventListener = onSearchEventListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_results_list_view, container, false);
		Views.inject(this, view);

		// Localise the layout
		LocalisationHelper.localise((ViewGroup) view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are read only on first creation. After a restore, mode stays ADD and
		// editLocation stays null.
		if (savedInstanceState == null && getArguments() != null) {
			if (getArguments().containsKey("mode")) {
				mode = (SearchLocationActivity.Mode) getArguments().getSerializable("mode");
			}

			// EDIT without "locationIndex" falls back to ADD, so editLocation is never read while
			// null.
			if (mode == SearchLocationActivity.Mode.EDIT && getArguments().containsKey("locationIndex")) {
				editLocation = MonitoredLocationHelper.getMonitoredLocation(getArguments().getInt("locationIndex"));
			} else {
				mode = SearchLocationActivity.Mode.ADD;
			}

			if (mode == SearchLocationActivity.Mode.EDIT) {
				searchInput.setText(editLocation.getAddress());
			}
		}

		resultsAdapter = new LocationResultsAdapter(getContext());
		resultsListView.setAdapter(resultsAdapter);
		resultsListView.setOnItemClickListener(this);

		// If the search term changes, invoke a search request.
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke calls searchTerm. Debouncing and deduplication happen there.
				searchTerm(s.toString().trim());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Disable copy and paste
		searchInput.setLongClickable(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			searchInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
				}
			});
		}

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Clears the last term so that pressing search re-runs a term that was already
					// searched.
					lastSearchTerm = "";
					searchTerm(v.getText().toString());
					return true;
				}

				return false;
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Neither a deferred term nor a running request may reach the views that are gone.
		timeHandler.removeCallbacks(timeRunnable);
		if (searchClient != null) {
			searchClient.cancel(true);
		}
	}

	/**
	 * Searches the given location using the geocoder.
	 *
	 * @param term the term to search.
	 */
	private synchronized void searchTerm(String term) {
		// Only terms longer than 2 characters that differ from the last searched term start a
		// request. Everything else cancels a deferred term, and a term of 2 characters or fewer
		// also any running request.
		if (term.length() > 2 && !lastSearchTerm.equals(term)) {
			long triggerTime = System.currentTimeMillis();
			// Sends immediately if REQUEST_TIME has passed since the last send. Otherwise the
			// term is deferred, and only the latest deferred term survives.
			if (triggerTime - timeKeeper >= REQUEST_TIME) {
				if (searchClient != null) {
					// Cancels the previous request so its results cannot arrive after the new
					// one's.
					searchClient.cancel(true);
				}

				lastSearchTerm = term;
				searchClient = Bearing.with(getContext()).geocode(lastSearchTerm).listen(new GeocodingTask.Listener() {
					@Override
					public void onSuccess(List<Address> locations) {
						// Results replace the adapter contents whether or not the list is shown.
						resultsAdapter.setItems(locations);
						resultsAdapter.notifyDataSetChanged();
						// If the input has since dropped to 2 characters or fewer, the list is
						// hidden even when results arrived.
						if (locations.size() > 0 && lastSearchTerm.length() > 2) {
							resultsListView.setVisibility(View.VISIBLE);

							if (onSearchEventListener != null) {
								onSearchEventListener.onLiveResultsBegan();
							}
						} else {
							resultsListView.setVisibility(View.GONE);

							if (onSearchEventListener != null) {
								onSearchEventListener.onLiveResultsEnded();
							}
						}
					}

					@Override
					public void onFailure() {
						// Do nothing here.
					}
				}).start();

				// The timestamp is updated only when a request is actually sent.
				timeKeeper = triggerTime;
			} else {
				timeRunnable.searchTerm = term;
				timeHandler.removeCallbacks(timeRunnable);
				// The delay is the time remaining until REQUEST_TIME has passed since the last
				// send. For example, a call 100 ms after a send is delayed 400 ms.
				timeHandler.postDelayed(timeRunnable, REQUEST_TIME - (triggerTime - timeKeeper));
			}
		} else {
			// A term deferred earlier is no longer wanted.
			timeHandler.removeCallbacks(timeRunnable);
			// A repeated term of 3 or more characters keeps its running request and the current
			// results on screen.
			if (term.length() <= 2) {
				if (searchClient != null) {
					searchClient.cancel(true);
				}

				// Clear all previous request results - this is important otherwise
				// any list of locations may linger around until a new request comes in.
				resultsAdapter.setItems(new ArrayList<Address>());
				resultsAdapter.notifyDataSetChanged();
				resultsListView.setVisibility(View.GONE);

				if (onSearchEventListener != null) {
					onSearchEventListener.onLiveResultsEnded();
				}
			}

			// Even inside set the last term so that when multiple requests call this, slower
			// requests don't overwrite later requests - even when they're later.
			lastSearchTerm = term;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A click does nothing when no listener is set, so the accept view is never shown without
		// someone to accept.
		if (onSearchEventListener != null) {
			final Address address = resultsAdapter.getItem(position);
			onSearchEventListener.onSearchItemClick(address);
			transitionToAcceptDialog(address);
		}
	}

	/**
	 * Handles the back button being pressed. This will either remove this fragment or reset
	 * the state so that no items are visible.
	 */
	public boolean handleBackPress() {
		boolean removeFragment = false;
		if (showingAcceptDialog) {
			transitionToSearchDialog();
		} else if (resultsAdapter.getCount() > 0) {
			resultsAdapter.clear();
			resultsAdapter.notifyDataSetChanged();
			resultsListView.setVisibility(View.GONE);

			if (onSearchEventListener != null) {
				onSearchEventListener.onLiveResultsEnded();
			}
		} else {
			removeFragment = true;
		}

		return !removeFragment;
	}

	/**
	 * Swaps the search views for the address details. The card itself becomes the accept button
	 * for this address.
	 */
	public void transitionToAcceptDialog(final Address address) {
		actionView.setVisibility(View.GONE);
		resultsListView.setVisibility(View.GONE);
		searchInput.setVisibility(View.GONE);
		currentLocation.setVisibility(View.GONE);
		locationDetailsContainer.setVisibility(View.VISIBLE);
		acceptView.setVisibility(View.VISIBLE);
		locationNameView.setText(address.getAddressLine(0));
		locationAddressView.setVisibility(View.VISIBLE);

		// The second line shows the locality, falls back to the country, and is hidden when
		// neither is set.
		if (!TextUtils.isEmpty(address.getLocality())) {
			locationAddressView.setText(address.getLocality());
		} else if (!TextUtils.isEmpty(address.getCountryName())) {
			locationAddressView.setText(address.getCountryName());
		} else {
			locationAddressView.setVisibility(View.GONE);
		}

		if (onSearchEventListener != null) {
			onSearchEventListener.onLiveResultsEnded();
		}

		searchCard.setClickable(true);
		searchCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSearchEventListener != null) {
					onSearchEventListener.onAddressAccepted(address);
				}
			}
		});

		actionView.setVisibility(View.VISIBLE);
		showingAcceptDialog = true;
	}

	/**
	 * Reverses the accept view and removes the card's click handler, so an earlier address can no
	 * longer be accepted. Any results still in the adapter are shown again.
	 */
	public void transitionToSearchDialog() {
		actionView.setVisibility(View.GONE);
		locationDetailsContainer.setVisibility(View.GONE);
		acceptView.setVisibility(View.GONE);
		searchInput.setVisibility(View.VISIBLE);
		currentLocation.setVisibility(View.VISIBLE);
		searchCard.setClickable(false);
		searchCard.setOnClickListener(null);
		actionView.setVisibility(View.VISIBLE);
		showingAcceptDialog = false;

		if (resultsAdapter.getCount() > 0) {
			resultsListView.setVisibility(View.VISIBLE);

			if (onSearchEventListener != null) {
				onSearchEventListener.onLiveResultsBegan();
			}
		}
	}

	/**
	 * A listener that listens to changes in the search dialog state (i.e. when the
	 * user taps on an address/presses the search menu item).
	 */
	public interface OnSearchEventListener {

		/**
		 * Called when the live results dialog has appeared.
		 */
		public void onLiveResultsBegan();

		/**
		 * Called when the live results dialog has disappeared.
		 */
		public void onLiveResultsEnded();

		/**
		 * Called when a location is accepted in a search location activity.
		 *
		 * @param address the address that was selected by the user.
		 */
		public void onAddressAccepted(Address address);

		/**
		 * Called when a user has selected a search item.
		 *
		 * @param address the address clicked.
		 */
		public void onSearchItemClick(Address address);
	}

	/**
	 * A runnable that contains a search term.
	 */
	private abstract class PropertyRunnable implements Runnable {

		/**
		 * The search term of this runnable.
		 */
		public String searchTerm;
	}
}
