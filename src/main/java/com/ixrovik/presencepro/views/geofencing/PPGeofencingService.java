package com.ixrovik.presencepro.views.geofencing;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.settings.AppSettings;

/**
 * Watches the phone's location while geofencing is on for the user: leaving the saved home
 * location changes the mode to AWAY, coming back changes it to HOME.
 */
public class PPGeofencingService extends Service implements LocationListener {

    private static final String TAG = PPGeofencingService.class.getSimpleName();

    /**
     * Distance from home, in meters, within which the phone counts as at home.
     */
    public static final float HOME_RADIUS = 200.0f;

    private static final long MIN_TIME_MS = 60 * 1000L;
    private static final float MIN_DISTANCE_M = 50.0f;

    private LocationManager locationManager = null;
    private boolean listening = false;
    /**
     * Null until the first location is known.
     */
    private Boolean atHome = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppSettings settings = AppController.getInstance(this).getSettings();
        if (!settings.isGeofencingEnabled(settings.getUserId())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        startListening();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null && listening) {
            locationManager.removeUpdates(this);
        }
        listening = false;
    }

    private void startListening() {
        if (listening) {
            return;
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.logError(TAG, "No location permission");
            return;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getProvider(provider) != null) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                listening = true;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        AppSettings settings = AppController.getInstance(this).getSettings();
        String userId = settings.getUserId();
        double latitude = settings.getLatitude(userId);
        double longitude = settings.getLongitude(userId);
        if (latitude == 0.0 && longitude == 0.0) {
            // no home location saved
            return;
        }
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        boolean home = distance[0] <= HOME_RADIUS;
        Logger.logDebug(TAG, "Distance from home " + distance[0] + " m");

        if (atHome != null && atHome != home) {
            SessionManager.getInstance().requestModeChange(TAG, home ? "HOME" : "AWAY");
        }
        atHome = home;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
