/*
 * Shows the user's active alerts as a list laid over a map, fetching them page by page from
 * AlertsAPIManager and drawing each loaded alert as pins on a child HazardsMapFragment.
 * onActivityCreated wires the views, restores the list cached in "alerts/alerts_list" and decides
 * whether to fetch. loadFromApi records the page, time bound and loading flag in fields.
 * handleResponse reads those same fields to replace or append, rewrite the cache and pick a view
 * state. Swipe refresh, the adapter's end-of-list callback and location-change bus events all lead
 * into loadFromApi, and the pending request is tracked in ResponseManager under the key "alerts".
 */
package com.garmerex.gdpc.main.hzd.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.alerts.model.disaster.DisasterEvent;
import com.garmerex.gdpc.controller.adapter.AlertsAdapter;
import com.garmerex.gdpc.controller.handler.AlertsResponseHandler;
import com.garmerex.gdpc.controller.handler.base.Responsable;
import com.garmerex.gdpc.controller.handler.base.ResponseHandler;
import com.garmerex.gdpc.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.gdpc.lib.helper.BusHelper;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.manager.CacheManager;
import com.garmerex.gdpc.lib.manager.DisasterManager;
import com.garmerex.gdpc.lib.manager.ResponseManager;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.util.DateUtils;
import com.garmerex.gdpc.lib.util.ListUtils;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.AlertDetailsActivity;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.ToolkitActivity;
import com.garmerex.gdpc.main.hzd.fragment.base.BaseFragment;
import com.garmerex.gdpc.main.hzd.location.MonitoredLocationActivity;
import com.garmerex.gdpc.model.AlertListWrapper;
import com.garmerex.gdpc.view.SectionHeaderView;
import com.garmerex.geojson.Point;
import com.google.android.gms.maps.SupportMapFragment;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Views.Injectable
public class AlertListFragment extends BaseFragment implements Responsable<List<Alert>>, AdapterView.OnItemClickListener
{
    /**
     * Each state is its own bit. setViewState tests them with masks in the order error, loading,
     * empty, loaded, so if bits were ever combined the earlier one in that order would win.
     */
    public static final int STATE_EMPTY     = 1;
    public static final int STATE_LOADED    = 2;
    public static final int STATE_LOADING   = 4;
    public static final int STATE_ERROR     = 8;

    /**
     * PREF_ALERTS names the private preferences file. PREF_RELOAD_DATA is a one-shot flag: when it
     * is true at start, the cached list is refetched and the flag is set back to false.
     */
    public static final String                  PREF_ALERTS         = "pref_alerts";
    public static final String                  PREF_RELOAD_DATA    = "pref_reload_data";
    /**
     * These fields are filled by Views.inject in onCreateView, which runs once over the main
     * layout and once over the list header layout.
     */
    @Views.InjectView(R.id.swipe_refresh)
    private SwipeRefreshLayout                  refresher;
    @Views.InjectView(R.id.list_container)
    private View                                listContainer;
    @Views.InjectView(R.id.map_container)
    private View                                mapContainer;
    @Views.InjectView(R.id.map_view)
    private SupportMapFragment                  mapView;
    @Views.InjectView(R.id.list_view)
    private ListView                            listView;
    @Views.InjectView(R.id.empty_container)
    private View                                emptyContainer;
    @Views.InjectView(R.id.empty_view)
    private View                                emptyView;
    @Views.InjectView(R.id.error_container)
    private View                                errorContainer;
    @Views.InjectView(R.id.no_locations)
    private View                                noLocationsEmptyView;
    @Views.InjectView(R.id.loading_container)
    private View                                loadingContainer;
    @Views.InjectView(R.id.alerts_header)
    private SectionHeaderView                   alertsHeader;

    private HazardsMapFragment                  mapFragment;
    private AlertsAdapter                       adapter;
    /**
     * Holds the centres of the monitored-location pins already placed in the current populateMap
     * pass, so that contains can skip places within 100 m of one of them.
     */
    private List<Location>                      locationPoints = new ArrayList<>(1);
    private View                                listHeader;
    private View mapHeaderView;
    /**
     * Holds the height of the transparent map spacer in pixels, converted from 192 dp; on a screen
     * with density 2.0 that is 384 px.
     */
    private int HEADER_DIMENSION;

    /**
     * Holds the time bound sent with later pages. It is null for a first-page request, and
     * handleResponse then sets it to the newest effective time, so later pages use the same bound.
     * It is also restored from the cache.
     */
    private Long requestTimestamp = null;
    /**
     * Holds the last page requested; when it is 1, the next response replaces the adapter's
     * contents instead of appending.
     */
    private int page = 1;
    /**
     * Together with loading, this gates the end-of-list callback: no further page is requested
     * after the server reports no more, or while a request is in flight.
     */
    private boolean moreAvailable = true;
    private boolean loading = false;

    public ListView getListView()
    {
        return listView;
    }

    public SupportMapFragment getMapView()
    {
        return mapView;
    }

    public View getMapContainer()
    {
        return mapContainer;
    }

    public View getListContainer()
    {
        return listContainer;
    }

    public View getEmptyContainer()
    {
        return emptyContainer;
    }

    public View getEmptyView()
    {
        return emptyView;
    }

    public View getNoLocationsEmptyView()
    {
        return noLocationsEmptyView;
    }

    public View getLoadingContainer()
    {
        return loadingContainer;
    }

    public View getErrorContainer()
    {
        return errorContainer;
    }

    public HazardsMapFragment getMapFragment()
    {
        return mapFragment;
    }

    public AlertsAdapter getAdapter()
    {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.alert_list_view, container, false);

        // Views are injected before localising, so the localiser walks a tree whose fields are
        // already bound.
        Views.inject(this, view);

        // Converts 192 dp to pixels with the current display metrics.
        HEADER_DIMENSION = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 192, getResources().getDisplayMetrics());

        // The header is inflated without a parent so it can be added to the ListView as a header
        // in onActivityCreated.
        listHeader = inflater.inflate(R.layout.alert_list_header, null, false);

        // This second pass fills the fields whose views live in the header layout rather than in
        // the main layout.
        Views.inject(this, listHeader);

        LocalisationHelper.localise((ViewGroup) view);
        LocalisationHelper.localise((ViewGroup) listHeader);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Registering here lets onMonitoredLocationChange receive bus events; onDestroy
        // unregisters.
        BusHelper.getInstance().register(this);

        setHasOptionsMenu(true);

        // The map fragment is only added on a fresh start. On recreation the child fragment
        // manager restores it, and adding it again would stack a second copy, so it is looked up.
        if (savedInstanceState == null)
        {
            mapFragment = (HazardsMapFragment) HazardsMapFragment.instantiate(getContext(), HazardsMapFragment.class.getName());
            getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commitAllowingStateLoss();
        }
        else
        {
            mapFragment = (HazardsMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        }

        // The adapter is created only once per fragment instance, so a rebuilt view reuses the
        // existing adapter, its alerts and its page listener.
        if (adapter == null)
        {
            adapter = new AlertsAdapter(getContext());

            adapter.setPageListener(new AlertsAdapter.PageListener()
            {
                @Override
                public void onEndReached()
                {
                    // The page is incremented before the call, for example from 2 to 3, and
                    // loadFromApi stores it back into the field.
                    if (moreAvailable && !loading)
                    {
                        loadFromApi(requestTimestamp, ++page);
                    }
                }
            });
        }

        refresher.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh()
                    {
                        // Deleting the cache first means that, if this refresh fails, the next
                        // start finds no cached list.
                        clearCache();

                        // The current time is passed, but loadFromApi discards it for page 1 and
                        // sends no time bound.
                        loadFromApi(System.currentTimeMillis(), 1);
                    }
                });

        // Transparent spacer so the map behind the list shows through
        mapHeaderView = new View(getContext());
        mapHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, HEADER_DIMENSION));
        mapHeaderView.setBackgroundColor(0x00FFFFFF);

        // The spacer is added first and the alert header second, both as non-selectable. List
        // positions therefore start after two header rows, which onItemClick subtracts.
        listView.addHeaderView(mapHeaderView, null, false);
        listView.addHeaderView(listHeader, null, false);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (listView.getHeaderViewsCount() > 0)
                {
                    // The spacer's top becomes negative as the list scrolls up; negating it gives
                    // the scroll distance. For example, a top of -50 scrolls the map container by
                    // 50 px in step with the list, and swipe refresh stays enabled only while the
                    // distance is at most 0, meaning the list is at its top.
                    float yTop = mapHeaderView.getTop() *-1;
                    mapContainer.scrollTo(0, (int) yTop);
                    refresher.setEnabled(yTop <= 0);

                    // A firstVisibleItem above 0 means the spacer row has scrolled fully off
                    // screen, so the map behind it is hidden.
                    if (firstVisibleItem > 0)
                    {
                        mapContainer.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        mapContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        AlertListWrapper alertsCache = null;

        // There are three start paths. With a cache file, it is shown and refreshed if needed.
        // With no cache on a fresh start, a request is made. With no cache after recreation, the
        // fragment attaches to the pending request instead.
        if (CacheManager.getInstance().fileExists("alerts/alerts_list"))
        {
            alertsCache = CacheManager.getInstance().readFileAsObject("alerts/alerts_list", AlertListWrapper.class);
            if (alertsCache != null)
            {
                // Restoring the paging state lets the next end-of-list request continue from the
                // cached page with the same time bound.
                page = alertsCache.page;
                requestTimestamp = alertsCache.timestamp;
                moreAvailable = alertsCache.hasMore;
                adapter.setAlerts(alertsCache.alerts);
                adapter.notifyDataSetChanged();

                // Map pins and the view state come from the adapter, so both are rebuilt only
                // after the cached alerts are set on it.
                populateMap();
                checkAdapterState();
            }

            SharedPreferences prefs = getActivity().getSharedPreferences(PREF_ALERTS, Context.MODE_PRIVATE);

            boolean reloadData = prefs.getBoolean(PREF_RELOAD_DATA, false);

            // The list is refetched when the flag is set, when the cache is older than 3600 * 1000
            // ms (one hour), or when the cache file could not be read. A readable cache under an
            // hour old with the flag false starts no request.
            if (reloadData ||
                    CacheManager.getInstance().getFileAge("alerts/alerts_list") > 3600 * 1000 ||
                    alertsCache == null)
            {
                if (reloadData)
                {
                    // The flag is cleared before the request, so it is acted on only once even if
                    // the fetch fails.
                    prefs.edit().putBoolean(PREF_RELOAD_DATA, false).apply();
                }

                loadFromApi(System.currentTimeMillis(), 1);
            }
        }
        else if (savedInstanceState == null)
        {
            // Here page still holds its initial value of 1, so this is a first-page load.
            loadFromApi(System.currentTimeMillis(), page);
        }
        else
        {
            // No request is started here: the fragment registers as the receiver for whatever is
            // still held under "alerts".
            ResponseManager.getInstance().attach("alerts", this);
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // This balances the bus registration made in onActivityCreated.
        BusHelper.getInstance().unregister(this);
    }

    /**
     * Page 1 resets the time bound to null and shows the loading state. The server's newest
     * effective time then becomes the bound in handleResponse. Any other page keeps the given
     * timestamp as its bound, or has none when it is null (no alert gave an effective time).
     */
    protected void loadFromApi(Long timestamp, int page)
    {
        // These fields are set before the request because handleResponse reads them to decide
        // between replacing and appending, and whether to derive a new bound.
        this.page = page;
        loading = true;
        requestTimestamp = timestamp;

        if (page == 1)
        {
            setViewState(STATE_LOADING);
            requestTimestamp = null;
            refresher.setRefreshing(true);
        }

        // The handler is stored under "alerts" with this fragment as receiver before the API call,
        // so the response is routed to handleResponse; handleResponse detaches the key.
        ResponseHandler response = new AlertsResponseHandler();
        ResponseManager.getInstance().addResponse("alerts", response, this);
        AlertsAPIManager.getInstance().getUserActiveAlerts(UserManager.getInstance().getUser(), requestTimestamp, page, response);
    }

    @Override
    public void handleResponse(List<Alert> data, boolean more)
    {
        // Detaching first means a later recreation without a cache has no finished request to
        // reattach to.
        ResponseManager.getInstance().detach("alerts");
        refresher.setRefreshing(false);
        loading = false;
        // moreAvailable is stored even when data is null, so a failed page can also stop further
        // paging.
        moreAvailable = more;

        if (data != null)
        {
            // Null entries are dropped before the timestamp scan and before the list goes into the
            // adapter.
            List<Alert> list = ListUtils.removeNulls(data);

            // This scan runs only when no bound is set, normally after a page 1 request. It keeps
            // the latest effective time: for alerts effective at 09:45, 10:30 and 10:00, the bound
            // becomes the millisecond value of 10:30.
            if (requestTimestamp == null)
            {
                for (Alert alert : list)
                {
                    // A missing timestamps object or a failed date parse on one alert is logged,
                    // and the scan continues with the rest.
                    try
                    {
                        Date recent = DateUtils.getDate(alert.getTimestamps().getEffective());
                        if (recent != null)
                        {
                            if (requestTimestamp == null || recent.getTime() > requestTimestamp)
                            {
                                requestTimestamp = recent.getTime();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // A response to page 1 replaces the list; any later page is appended to it.
            if (page == 1)
            {
                adapter.setAlerts(list);
            }
            else
            {
                adapter.appendAlerts(list);
            }

            adapter.notifyDataSetChanged();

            populateMap();

            // The adapter's whole list is copied together with the paging state, so the next start
            // can resume at the same page and bound.
            AlertListWrapper wrapper = new AlertListWrapper();
            wrapper.alerts = new ArrayList<>(adapter.getAlerts());
            wrapper.hasMore = moreAvailable;
            wrapper.timestamp = requestTimestamp;
            wrapper.page = page;

            CacheManager.getInstance().writeFile("alerts/alerts_list", wrapper);

            // The view state is chosen from the adapter's count after merging, so an empty later
            // page still shows the alerts loaded before it.
            if (adapter.getCount() == 0)
            {
                setViewState(STATE_EMPTY);
            }
            else
            {
                setViewState(STATE_LOADED);
            }
        }
        else if (page == 1)
        {
            // Only a failed first page shows the error; a later one leaves the loaded alerts on
            // screen.
            setViewState(STATE_ERROR);
        }
    }

    /**
     * Makes the same empty-or-loaded choice as the end of handleResponse; it is used when showing
     * a cached list.
     */
    private void checkAdapterState()
    {
        if (adapter.getCount() == 0)
        {
            setViewState(STATE_EMPTY);
        }
        else
        {
            setViewState(STATE_LOADED);
        }
    }

    /**
     * The value -1 is an internal reset value. Every other state first resets all containers,
     * showing only the list, and then changes the views its bit needs.
     */
    private void setViewState(int state)
    {
        // Reset to initial values
        if (state == -1)
        {
            listContainer.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorContainer.setVisibility(View.GONE);
            noLocationsEmptyView.setVisibility(View.GONE);
        }
        else
        {
            // Without this reset, containers shown by an earlier state, such as the error view,
            // would stay visible.
            setViewState(-1);

            // Error state
            if ((state & STATE_ERROR) == STATE_ERROR)
            {
                listContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
            }
            // Loading state
            else if ((state & STATE_LOADING) == STATE_LOADING)
            {
                listContainer.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.VISIBLE);
            }
            // Empty state
            else if ((state & STATE_EMPTY) == STATE_EMPTY)
            {
                listContainer.setVisibility(View.GONE);

                // A user with no monitored locations sees the no-locations view instead of the
                // general empty view.
                if (UserManager.getInstance().getUser().getLocations().length < 1)
                {
                    listContainer.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    noLocationsEmptyView.setVisibility(View.VISIBLE);
                }
                else
                {
                    listContainer.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                    noLocationsEmptyView.setVisibility(View.GONE);
                }
            }
            // Loaded state
            else if ((state & STATE_LOADED) == STATE_LOADED)
            {
                listContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds every pin from the adapter's current items. The map and locationPoints are cleared
     * first, so repeated calls do not stack pins.
     */
    private void populateMap()
    {
        mapFragment.clear();
        locationPoints.clear();

        if (getAdapter() != null)
        {
            int count = getAdapter().getCount();
            for (int index = 0; index < count; index++)
            {
                Alert alert = (Alert) getAdapter().getItem(index);
                if (alert != null)
                {
                    if (alert.getMarker() != null)
                    {
                        String title = "";

                        // The pin title is displayLine1 when it is non-empty. Otherwise it is the
                        // DisasterEvent name for the alert's category and event in the current
                        // locale's language, or an empty string if no event is found.
                        if (TextUtils.isEmpty(alert.getDisplayLine1()))
                        {
                            DisasterEvent event = DisasterManager.getInstance().getEventForDisaster(alert.getCategory(), alert.getEvent());

                            if (event != null)
                            {
                                title = event.getName(ModuleSettings.LOCALE.getLanguage());
                            }
                        }
                        else
                        {
                            title = alert.getDisplayLine1();
                        }

                        // The Location here only carries coordinates for the map call, so its
                        // provider name is left empty.
                        Location pinLocation = new Location("");
                        Point marker = (Point) alert.getMarker();
                        pinLocation.setLatitude(marker.getCoordinates().getLatitude());
                        pinLocation.setLongitude(marker.getCoordinates().getLongitude());
                        mapFragment.addPin(pinLocation, title, HazardsMapFragment.AnnotationColor.ALERT);
                    }

                    if (alert.getLocation() != null && alert.getLocation().getRegion() != null)
                    {
                        Location pinLocation = new Location("");
                        // A monitored region is a Circle, or a Point for a tracked place. Its
                        // centre is used as the pin position.
                        Point monitoredRegion = (Point) alert.getLocation().getRegion();
                        pinLocation.setLatitude(monitoredRegion.getCoordinates().getLatitude());
                        pinLocation.setLongitude(monitoredRegion.getCoordinates().getLongitude());
                        // Several alerts for the same place add one pin and one region shape,
                        // because later centres within 100 m are skipped.
                        if (!contains(locationPoints, pinLocation))
                        {
                            locationPoints.add(pinLocation);
                            mapFragment.addPin(pinLocation, alert.getLocation().getName(), HazardsMapFragment.AnnotationColor.MONITORED_LOCATION);
                            mapFragment.addGeoJson(alert.getLocation().getRegion(), HazardsMapFragment.AnnotationColor.MONITORED_LOCATION);
                        }
                    }
                }
            }
        }

        // Zooming runs once, after every pin has been added, with 32 passed as the argument.
        mapFragment.zoomToFit(32);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The list position includes the two header rows, so subtracting the header count gives
        // the adapter index; for example, position 2 is alert 0.
        int i = position - listView.getHeaderViewsCount();
        Alert alert = (Alert) adapter.getItem(i);

        // Alerts of type 2 that carry a source open no details screen
        if (alert.getData() == null || !alert.getData().containsKey("type") || (double) alert.getData().get("type") != 2 || !alert.getData().containsKey("src"))
        {
            Intent alertDetails = new Intent(getContext(), AlertDetailsActivity.class);
            alertDetails.putExtra("alert", alert);
            getActivity().startActivity(alertDetails);
        }
    }

    /**
     * Deletes each entry directly inside the cache's "alerts" directory, including alerts_list.
     * list() returns null when the directory does not exist, and then nothing is done.
     */
    public void clearCache()
    {
        File f = new File(CacheManager.getCachePath() + "/alerts/");
        String[] children = f.list();

        if (children != null)
        {
            for (String child : children)
            {
                new File(CacheManager.getCachePath() + "/alerts/" + child).delete();
            }
        }
    }

    @Views.OnClick
    public void onManageLocationsButtonClick(View v)
    {
        // The manage-locations button opens the same screen as the locations button.
        onLocationsButtonClick(v);
    }

    @Views.OnClick
    public void onLocationsButtonClick(View v)
    {
        Intent locations = new Intent(getContext(), MonitoredLocationActivity.class);
        getActivity().startActivity(locations);
    }

    @Views.OnClick
    public void onToolkitButtonClick(View v)
    {
        Intent toolkit = new Intent(getContext(), ToolkitActivity.class);
        getActivity().startActivity(toolkit);
    }

    @Views.OnClick
    public void onLearnClick(View v)
    {
    }

    /**
     * Scans the list in order and returns true on the first entry with identical coordinates or a
     * distanceTo under 100 m. For example, a point 60 m away matches, while one 150 m away does
     * not.
     */
    public boolean contains(List<Location> list, Location toCheck)
    {
        for (Location location : list)
        {
            // Check the location either exactly matches or is within 100 metres
            if ((location.getLatitude() == toCheck.getLatitude() && location.getLongitude() == toCheck.getLongitude())
                    || location.distanceTo(toCheck) < 100)
            {
                return true;
            }
        }

        return false;
    }

    @Subscribe
    public void onMonitoredLocationChange(MonitoredLocationChangedEvent event)
    {
        // A change to monitored locations clears the cached list and reloads from page 1, so the
        // list and map follow the new set of places.
        if (event != null)
        {
            clearCache();
            loadFromApi(System.currentTimeMillis(), 1);
        }
    }
}
