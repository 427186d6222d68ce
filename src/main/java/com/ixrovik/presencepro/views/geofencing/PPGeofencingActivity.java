package com.ixrovik.presencepro.views.geofencing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.settings.AppSettings;

/**
 * Shows the home location geofencing compares the phone's location with, and lets the user take
 * the phone's last known location as home.
 */
public class PPGeofencingActivity extends Activity {

    private TextView homeText = null;
    private TextView currentText = null;
    private Button setHomeButton = null;
    private Location lastLocation = null;
    private AppSettings settings = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_geofencing);

        settings = AppController.getInstance(this).getSettings();
        homeText = (TextView) findViewById(R.id.tv_geofencing_home);
        currentText = (TextView) findViewById(R.id.tv_geofencing_current);
        setHomeButton = (Button) findViewById(R.id.btn_geofencing_set_home);
        setHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastLocation != null) {
                    settings.setLatitude(settings.getUserId(), lastLocation.getLatitude());
                    settings.setLongitude(settings.getUserId(), lastLocation.getLongitude());
                    showLocations();
                }
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastLocation = null;
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
        }
        showLocations();
    }

    private void showLocations() {
        double latitude = settings.getLatitude(settings.getUserId());
        double longitude = settings.getLongitude(settings.getUserId());
        if (latitude == 0.0 && longitude == 0.0) {
            homeText.setText(R.string.geofencing_home_not_set);
        } else {
            homeText.setText(getString(R.string.geofencing_home_location, latitude, longitude));
        }
        if (lastLocation == null) {
            currentText.setText(R.string.geofencing_location_unknown);
        } else {
            currentText.setText(getString(R.string.geofencing_current_location, lastLocation.getLatitude(), lastLocation.getLongitude()));
        }
        setHomeButton.setEnabled(lastLocation != null);
    }
}
