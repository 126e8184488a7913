/*
 * Builds one map marker per monitored location of the current user, showing the photo of the first
 * contact linked to that location. getData fills contactMappings from the "contacts" shared
 * preferences and then notifies the listener, and populateMap must run after it. populateMap waits
 * until the map is ready, then inflates a marker view for each location. A location with no
 * contacts, or any location when people are hidden, gets its marker at once. Otherwise the marker
 * is added only after the contact photo loads or fails to load, and addMarkerToMap renders the
 * view into the marker icon.
 */
package com.garmerex.gdpc.controller.adapter.map;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.gdpc.lib.manager.ContactManager;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.phl.hzd.R;
import com.garmerex.gdpc.view.IconGenerator;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.geojson.Point;
import com.garmerex.storm.UiSettings;
import com.garmerex.util.map.DeferredMapFragment;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The map overlay adapter for showing locations' linked contacts on the map.
 */
public class PeopleMapOverlayAdapter extends MapOverlayAdapter {

    /**
     * Keyed by location, each value holds the contacts read for that location's identifier, in set
     * iteration order; it stays null until getData runs.
     */
    private Map<MonitoredLocation, List<ContactManager.Contact>> contactMappings;
    /**
     * When false, every location gets the plain location marker even if it has linked contacts.
     */
    private boolean isDisplayingPeople = true;

    /** Getters and Setters */
    public Map<MonitoredLocation, List<ContactManager.Contact>> getContactMappings() {
        return contactMappings;
    }
    public boolean isDisplayingPeople() {
        return isDisplayingPeople;
    }
    public void setDisplayingPeople(boolean isDisplayingPeople) {
        this.isDisplayingPeople = isDisplayingPeople;
    }

    /** {@inheritDoc} */
    @Override
    public String getOverlayName() {
        return "People";
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEmpty() {
        // Always reports non-empty, whatever contactMappings holds.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void populateMap(final DeferredMapFragment map) {
        if(!map.isMapReady()) {
            // The map is not ready yet, so the same call is queued and repeats with the same
            // fragment once the map becomes ready.
            map.addDeferredAction(new Runnable() {
                @Override
                public void run() {
                    populateMap(map);
                }
            });
        } else {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(true)
                .build();

            // Requires getData to have run first, since contactMappings is null until then.
            for (final Map.Entry<MonitoredLocation, List<ContactManager.Contact>> contactMapping : this.contactMappings.entrySet()) {

                // Each location gets its own inflated view, because the image loader callbacks
                // below keep a reference to it after the loop moves on.
                final View markerView = LayoutInflater.from(map.getActivity()).inflate(
                    R.layout.map_marker_people, null, false);

                // Computed once and shared by the immediate branch and both image callbacks.
                final LatLng latLng = getLatLngFromLocation(contactMapping.getKey());
                //If the contact list is empty or people are hidden then make a marker to represent the location
                if (contactMapping.getValue().isEmpty() || !isDisplayingPeople) {
                    addMarkerToMap(map, contactMapping.getKey(), latLng, markerView);
                } else {
                    // The badge counts the contacts beyond the first, so three linked contacts
                    // show "+2"; a single contact leaves the badge at its layout default.
                    if (contactMapping.getValue().size() > 1) {
                        ((TextView) markerView.findViewById(R.id.badge)).setText("+" +
                            (contactMapping.getValue().size() - 1));
                        markerView.findViewById(R.id.badge).setVisibility(View.VISIBLE);
                    }

                    //Add the contact to the map bounds
                    map.addToBoundsBuilder(latLng);

                    //Get the first contact and display their image on the marker
                    final ContactManager.Contact focusContact = contactMapping.getValue().get(0);
                    Uri imageUri;
                    // getContactFromId may return null entries, and a null contact or an empty
                    // contact id falls through to a marker without a photo.
                    if (focusContact != null && !TextUtils.isEmpty(focusContact.getContactId())) {
                        // The contact id must parse as a long to form the photo URI under the
                        // contacts content provider.
                        imageUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                            Long.parseLong(focusContact.getContactId()));
                        // The marker is added from inside the callbacks, so a location's marker
                        // appears only after the load finishes; a cancelled load adds no marker
                        // for that location.
                        UiSettings.getInstance().getImageLoader().displayImage(imageUri.toString(),
                            (ImageView) markerView.findViewById(com.garmerex.util.map.R.id.image),
                            options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // On failure the view still carries whatever the reset left in the
                                // image slot, so the location keeps a marker.
                                addMarkerToMap(map, contactMapping.getKey(), latLng, markerView);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The loader has already put the bitmap into the marker's image
                                // view, so rendering the view now captures the photo.
                                addMarkerToMap(map, contactMapping.getKey(), latLng, markerView);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });

                    } else {
                        addMarkerToMap(map, contactMapping.getKey(), latLng, markerView);
                    }
                }
            }
        }
    }

    /**
     * generates the content views, styles and add marker for a location to the specified
     * map fragment
     *
     * @param map the map fragment to add the marker to
     * @param location the location which the marker represents
     * @param latLng the latLng to add the marker to
     * @param markerView the marker view containing the contacts image
     */
    private void addMarkerToMap(DeferredMapFragment map, MonitoredLocation location, LatLng latLng,
                                View markerView) {
        //Make the basic marker options
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title(location.getName());
        markerOptions.position(latLng);

        //Generate the icon using the standard layout
        IconGenerator iconGenerator = new IconGenerator(map.getActivity());
        // The inflated view is drawn into a bitmap by makeIcon, so later changes to the view do
        // not affect the marker.
        iconGenerator.setContentView(markerView);
        iconGenerator.setBackground(null);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));

        //Add the marker to the map
        map.addMarker(markerOptions, location);
    }

    @Override
    public void getData(Context context, OnDataUpdateListener listener) {
        // Multi-process mode lets this read pick up contact links written from another process.
        SharedPreferences contacts = context.getSharedPreferences("contacts", Context.MODE_MULTI_PROCESS);

        // A fresh map on every call drops locations that the user no longer has.
        contactMappings = new HashMap<>();

        //We want a map of each location and its linked contacts
        for (MonitoredLocation loc : UserManager.getInstance().getUser().getLocations()) {
            // A location with no stored entry gets an empty set, which later yields the plain
            // location marker.
            Set<String> contactIds = contacts.getStringSet(loc.getIdentifier(), Collections.<String>emptySet());
            ArrayList<ContactManager.Contact> data = new ArrayList<>();

            for (String id : contactIds) {
                data.add(ContactManager.getInstance().getContactFromId(context, id));
            }
            contactMappings.put(loc, data);
        }

        // Reports that data has been updated, which lets the caller go on to populate the map.
        listener.onUpdate(this, true);
    }

    /**
     * Returns the centre of the region's bounding box for a multi-polygon, the point itself for a
     * point region, and null for any other region type.
     */
    public LatLng getLatLngFromLocation(MonitoredLocation loc){
        if(loc.getRegion() instanceof MultiPolygon){
            // Latitude comes from bbox entries 2 and 3 and longitude from entries 0 and 1, each
            // the midpoint; with bbox {10, 20, 50, 52} the result is latitude 51 and longitude 15.
            return new LatLng(
                    loc.getRegion().getBbox()[2]+((loc.getRegion().getBbox()[3]-loc.getRegion().getBbox()[2])/2.0),
                    loc.getRegion().getBbox()[0]+((loc.getRegion().getBbox()[1]-loc.getRegion().getBbox()[0])/2.0));
        } else if(loc.getRegion() instanceof Point){
            return new LatLng(((Point) loc.getRegion()).getCoordinates().getLatitude(), ((Point) loc.getRegion()).getCoordinates().getLongitude());
        } else {
            return null;
        }
    }
}
