// Stands in for the maker's utility library (com.tortavio.blankj.utilcode): only the members the app calls.
package com.tortavio.blankj.utilcode.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * One location listener at a time on the system LocationManager: register starts updates,
 * unregister stops them.
 */
public final class LocationUtils {

    private static LocationManager locationManager;
    private static LocationListener systemListener;
    private static OnLocationChangeListener changeListener;

    private LocationUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Starts location updates from the best enabled provider. The last known location, if any,
     * is reported at once through getLastKnownLocation. Returns false when no provider is
     * enabled or the permission is missing.
     */
    @SuppressLint("MissingPermission")
    public static boolean register(long minTime, long minDistance, OnLocationChangeListener listener) {
        if (listener == null) return false;
        unregister();
        locationManager = (LocationManager) Utils.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return false;
        String provider = locationManager.getBestProvider(getCriteria(), true);
        if (provider == null) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else {
                return false;
            }
        }
        changeListener = listener;
        try {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                listener.getLastKnownLocation(last);
            }
            if (changeListener == null) {
                // the listener unregistered itself while handling the last known location
                return true;
            }
            systemListener = new MyLocationListener();
            locationManager.requestLocationUpdates(provider, minTime, minDistance, systemListener, Looper.getMainLooper());
            return true;
        } catch (SecurityException e) {
            e.printStackTrace();
            changeListener = null;
            return false;
        }
    }

    /**
     * Stops the updates started by register. Safe to call when nothing is registered.
     */
    public static void unregister() {
        if (locationManager != null && systemListener != null) {
            try {
                locationManager.removeUpdates(systemListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        systemListener = null;
        changeListener = null;
        locationManager = null;
    }

    private static Criteria getCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    private static class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (changeListener != null) changeListener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (changeListener != null) changeListener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    public interface OnLocationChangeListener {
        void getLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }
}
