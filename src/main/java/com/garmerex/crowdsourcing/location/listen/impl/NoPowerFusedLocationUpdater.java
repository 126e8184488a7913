/*
 * Receives locations passively through the Google Play services fused provider at no-power
 * priority and forwards each non-null fix to registered listeners. The constructor checks fine
 * location permission, builds a GoogleApiClient with itself as connection and failure callback,
 * and connects at once. onConnected then registers the request with itself as the
 * LocationListener, so updates arrive in onLocationChanged and pass on to the listeners list. No
 * on-demand update is offered: triggerActiveLocationUpdate always throws, isAvailable returns
 * false, and the rating marks it light.
 */
package com.garmerex.crowdsourcing.location.listen.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.v4.content.PermissionChecker;

import com.garmerex.crowdsourcing.location.listen.LocationUpdater;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class NoPowerFusedLocationUpdater
        implements LocationUpdater, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    @Getter
    private final Context context;

    /**
     * Callers fill this through the getter. Null entries are tolerated and skipped on dispatch.
     */
    @Getter
    private final transient List<com.google.android.gms.location.LocationListener> listeners = new ArrayList<>();

    @Getter
    private final GoogleApiClient googleApiClient;

    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public NoPowerFusedLocationUpdater(Context context) throws SecurityException {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permissions have not been granted for location");
        }
        // context must be set before connect() because onConnected reads it for the permission
        // re-check.
        this.context = context;
        googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        // googleApiClient is assigned before connecting because onConnected passes it to
        // requestLocationUpdates.
        googleApiClient.connect();
    }

    @NonNull
    private LocationRequest getLocationRequest() {
        LocationRequest request = new LocationRequest();
        // With no-power priority the fused provider returns fixes only when another client is
        // requesting updates, so this updater never starts location hardware itself.
        request.setPriority(LocationRequest.PRIORITY_NO_POWER);
        return request;
    }

    @Override
    public void triggerActiveLocationUpdate(@NonNull Context context, @Nullable LocationListener temporaryListener) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public int getResourceRating() {
        return RESOURCE_LIGHT;
    }

    //Google location interface

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Permission is checked again because it can be revoked between construction and
        // connection. Without it, no updates are requested and the listeners stay silent.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            FusedLocationProviderApi api = LocationServices.FusedLocationApi;
            api.requestLocationUpdates(googleApiClient, getLocationRequest(), this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(@Nullable Location location) {
        // Null fixes are dropped, so listeners only ever receive a real Location.
        if (location == null) return;
        for (com.google.android.gms.location.LocationListener listener : listeners) {
            if (listener != null) listener.onLocationChanged(location);
        }
    }
}
