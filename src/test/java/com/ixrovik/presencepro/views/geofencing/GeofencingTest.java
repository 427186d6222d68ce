package com.ixrovik.presencepro.views.geofencing;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GeofencingTest extends AppTestBase {

    private static final double HOME_LATITUDE = 47.3769;
    private static final double HOME_LONGITUDE = 8.5417;

    private AppSettings settings;

    @Before
    public void signedInWithAHome() {
        signUp("geo@setup.example", "Secret#123");
        settings = app.getSettings();
        settings.setLatitude(settings.getUserId(), HOME_LATITUDE);
        settings.setLongitude(settings.getUserId(), HOME_LONGITUDE);
        settings.setGeofencingEnabled(settings.getUserId(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void leavingHomeChangesTheModeToAwayAndComingBackToHome() {
        ServiceController<PPGeofencingService> watch = Robolectric.buildService(PPGeofencingService.class).create().startCommand(0, 1);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(at(HOME_LATITUDE, HOME_LONGITUDE));
        shadowOf(locations).simulateLocation(at(HOME_LATITUDE + 0.05, HOME_LONGITUDE));
        waitUntil("away", () -> "AWAY".equals(SessionManager.getInstance().getCurrentMode()));
        assertEquals("AWAY", cloudMode());

        shadowOf(locations).simulateLocation(at(HOME_LATITUDE + 0.0005, HOME_LONGITUDE));
        waitUntil("home", () -> "HOME".equals(SessionManager.getInstance().getCurrentMode()));
        watch.destroy();
    }

    @Test
    public void homeIsTakenFromThePhonesLastLocation() {
        settings.setLatitude(settings.getUserId(), 0.0);
        settings.setLongitude(settings.getUserId(), 0.0);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(at(46.5, 6.6));
        PPGeofencingActivity screen = launch(PPGeofencingActivity.class);
        assertTrue(shows(screen.getWindow().getDecorView(), screen.getString(R.string.geofencing_home_not_set)));
        screen.findViewById(R.id.btn_geofencing_set_home).performClick();
        assertEquals(46.5, settings.getLatitude(settings.getUserId()), 1e-9);
        assertEquals(6.6, settings.getLongitude(settings.getUserId()), 1e-9);
        assertTrue(shows(screen.getWindow().getDecorView(), screen.getString(R.string.geofencing_home_location, 46.5, 6.6)));
    }

    @Test
    public void botServiceTellsTheCloudTheGeofencingState() {
        Intent on = new Intent().putExtra(PPBotGeofencingService.EXTRA_BOT_GEOFENCING_STATE_NOTIFY, 4099);
        Robolectric.buildService(PPBotGeofencingService.class, on).create().startCommand(0, 1);
        ParameterManager parameters = ParameterManager.getInstance();
        waitUntil("told", () -> {
            parameters.requestParameters("test");
            await(parameters, "test");
            return "true".equals(parameters.getPreference("ppc.api.user-geofencing"));
        });
    }

    private int fixes;

    /** A fix two minutes after the one before, as the watch asks for one a minute at most. */
    private Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        fixes++;
        location.setTime(System.currentTimeMillis() + fixes * 120000L);
        location.setElapsedRealtimeNanos(fixes * 120000L * 1000000L);
        return location;
    }

    private String cloudMode() {
        SessionManager session = SessionManager.getInstance();
        session.requestUserInfo("test", null, null);
        assertEquals(1, await(session, "test").arg1);
        session.unregisterHandler("test");
        return session.getUserInfo().sUserInfoLoEvent;
    }
}
