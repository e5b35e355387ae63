package com.solritro.www.solritro.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's position as the location providers last knew it.
 */
public class AppLocationService {
    private LocationManager locationManager;

    public AppLocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The last known position of that provider, or null (also without the location permission). */
    public Location getLocation(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        }
    }
}
