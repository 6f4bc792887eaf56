package com.obtara.easylive.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.UserLocation;
import com.tortavio.blankj.utilcode.util.LocationUtils;

import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Finds the user's location once and stores it in UserSession.getLocation() (coordinates and,
 * when the geocoder knows it, the city).
 */
public class LocationHelper {

    public static final int ERROR_NO_PERMISSION = -1;
    public static final int ERROR_NO_PROVIDER = -2;

    /** True when the GPS or the network location provider is switched on. */
    public static boolean isGpsEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Opens the system's location settings. */
    public static void openLocationSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts locating. The first fix is stored in UserSession and reported with onSuccess(true),
     * after which locating stops. Without the location permission or an enabled provider,
     * onFailure is called at once. Callbacks arrive on the main thread.
     */
    public static void startLocation(Activity activity, final ResultCallback<Boolean> callback) {
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (callback != null) callback.onFailure(ERROR_NO_PERMISSION, "no location permission");
            return;
        }
        boolean started = LocationUtils.register(0, 0, new LocationUtils.OnLocationChangeListener() {
            private boolean done;

            @Override
            public void getLastKnownLocation(Location location) {
                onFix(location);
            }

            @Override
            public void onLocationChanged(Location location) {
                onFix(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            private void onFix(final Location location) {
                if (done || location == null) {
                    return;
                }
                done = true;
                LocationUtils.unregister();
                // The geocoder may ask the network, so the fix is stored off the main thread; the
                // callback still comes on the main thread.
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) {
                        store(context, location);
                        e.onNext(true);
                        e.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean stored) {
                        if (callback != null) callback.onSuccess(stored);
                    }
                });
            }
        });
        if (!started && callback != null) {
            callback.onFailure(ERROR_NO_PROVIDER, "location unavailable");
        }
    }

    /** Stops locating, if it is running. */
    public static void stopLocation() {
        LocationUtils.unregister();
    }

    private static void store(Context context, Location location) {
        UserLocation userLocation = UserSession.getLocation();
        if (userLocation == null) {
            userLocation = new UserLocation();
            UserSession.setLocation(userLocation);
        }
        userLocation.setLatitude(location.getLatitude());
        userLocation.setLongitude(location.getLongitude());
        String city = findCity(context, location);
        if (city != null) {
            userLocation.setCity(city);
        }
    }

    private static String findCity(Context context, Location location) {
        try {
            if (!Geocoder.isPresent()) {
                return null;
            }
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            return address.getLocality() != null ? address.getLocality() : address.getAdminArea();
        } catch (Exception e) {
            return null;
        }
    }
}
