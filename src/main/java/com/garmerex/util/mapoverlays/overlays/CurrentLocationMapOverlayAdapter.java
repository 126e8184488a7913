/*
 * Shows the device's current position as one red marker. When location services are available,
 * getData asks the Bearing library for a location. A usable fix is stored in the location field
 * and reported through onUpdate with auto zoom requested. A rejected fix goes down the failure
 * path, which clears hasData and calls onFailed. Without location services, getData calls onUpdate
 * at once and leaves any earlier location unchanged. populateMap adds the marker only once a
 * location has been stored, so it draws nothing before the first good fix.
 */
package com.garmerex.util.mapoverlays.overlays;

import android.content.Context;
import android.location.Location;

import com.garmerex.util.map.DeferredMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.location.Accuracy;
import net.atomcode.bearing.location.LocationListener;

public class CurrentLocationMapOverlayAdapter extends MapOverlayAdapter {

    private Location location;

    @Override
    public String getOverlayName() {
        return "Current location";
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void populateMap(DeferredMapFragment map) {
        if (location != null) {
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .title("Current position")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
            );
        }
    }

    @Override
    public void getData(Context context, final OnDataUpdateListener listener) {
        if (Bearing.isLocationServicesAvailable(context)) {
            Bearing.with(context)
                    .locate()
                    .accuracy(Accuracy.MEDIUM)
                    .fallback(1, 5000L)
                    .cache(true, 1800000L)
                    .listen(new LocationListener() {
                        @Override
                        public void onUpdate(Location location) {
                            hasData = true;
                            // A fix counts only if both coordinates are non-zero, so a fix at 0.0,
                            // 12.5 goes to onFailure. hasData was set just above, and onFailure
                            // sets it back to false.
                            if ((location != null) && (location.getLatitude() != 0) && (location.getLongitude() != 0)) {
                                CurrentLocationMapOverlayAdapter.this.location = location;
                                listener.onUpdate(CurrentLocationMapOverlayAdapter.this, true);
                            } else {
                                onFailure();
                            }
                        }

                        @Override
                        public void onFailure() {
                            hasData = false;
                            super.onFailure();
                            listener.onFailed(CurrentLocationMapOverlayAdapter.this);
                        }
                    })
                    .start();
        } else {
            listener.onUpdate(this, true);
        }
    }
}
