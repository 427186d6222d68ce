package com.ixrovik.presencepro.views.monitor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.security.PPStateSelectActivity;
import com.ixrovik.virtuoso.models.appinfo.PPAppAccessesModel;
import com.ixrovik.virtuoso.models.appinfo.PPAppInstanceModel;
import com.ixrovik.virtuoso.session.AppInstanceManager;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ParameterManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MonitorTest extends AppTestBase {

    @Before
    public void signedIn() {
        signUp("monitor@friends.example", "Secret#123");
    }

    @Test
    public void setupStepsLeadFromWelcomeToTheSettings() {
        PPMonitorWelcomeActivity welcome = launch(PPMonitorWelcomeActivity.class);
        button(welcome, R.string.place_monitor_continue).performClick();

        PPMonitorLocationActivity location = launch(PPMonitorLocationActivity.class, expect(welcome, PPMonitorLocationActivity.class));
        loaded(location);
        fillAddress(location, "1 Main St", "Springfield", "62701");
        pickState(location, 1);
        button(location, R.string.place_monitor_continue).performClick();

        Intent contactStep = expect(location, PPMonitorPlaceContactActivity.class);
        assertEquals(0, contactStep.getIntExtra("PLACE_KEY_INDEX_CONTACT", -1));
        PPMonitorPlaceContactActivity contact = launch(PPMonitorPlaceContactActivity.class, contactStep);
        button(contact, R.string.place_monitor_continue).performClick();

        Intent codeStep = expect(contact, PPMonitorInputCodeActivity.class);
        assertEquals(1, codeStep.getIntExtra("PLACE_KEY_INPUT_CODE", 0));
        PPMonitorInputCodeActivity code = launch(PPMonitorInputCodeActivity.class, codeStep);
        type(code, R.id.keypad_2, R.id.keypad_4, R.id.keypad_6, R.id.keypad_8);
        Intent settingsStep = expect(code, PPMonitorSettingActivity.class);

        assertEquals("8", property("user-proSecurity.OOBEMarker"));
        assertEquals("2468", properties().getPreference("ppc.api.numericCode"));

        // the settings show the address entered; saving offers once to add the support contacts
        PPMonitorSettingActivity settings = launch(PPMonitorSettingActivity.class, settingsStep);
        waitUntil("the address shown", () -> !DialogHelper.isProgressShowing() && shows(settings.getWindow().getDecorView(), "1 Main St"));
        button(settings, R.string.place_monitor_save).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.place_contact_dialog_add_title)));

        // reopened from the settings, the form shows the state picked
        PPMonitorLocationActivity again = launch(PPMonitorLocationActivity.class);
        TextView state = again.findViewById(R.id.tv_country_result);
        waitUntil("the state shown", () -> "Alaska".equals(state.getText().toString()));
    }

    @Test
    public void aLocationWithoutCityIsRefused() {
        PPMonitorLocationActivity location = launch(PPMonitorLocationActivity.class, new Intent().putExtra("PLACE_KEY_IS_SETUP", true));
        loaded(location);
        fillAddress(location, "1 Main St", "", "62701");
        pickState(location, 0);
        button(location, R.string.place_monitor_continue).performClick();

        assertTrue(shows(location.getWindow().getDecorView(), "Missing your city"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(location).getNextStartedActivity());
    }

    @Test
    public void inputCodeSavesTheDuressCodeAndCloses() {
        PPMonitorInputCodeActivity code = launch(PPMonitorInputCodeActivity.class, new Intent().putExtra("PLACE_KEY_INPUT_CODE", 2));
        type(code, R.id.keypad_9, R.id.keypad_1, R.id.keypad_clear, R.id.keypad_1, R.id.keypad_2, R.id.keypad_3, R.id.keypad_4);
        waitUntil("saved", code::isFinishing);
        assertEquals("1234", properties().getPreference("ppc.api.duressCode"));
        assertNull(properties().getPreference("ppc.api.numericCode"));
    }

    @Test
    public void statePickerReturnsTheStateWithItsTimezone() {
        PPStateSelectActivity picker = launch(PPStateSelectActivity.class);
        ListView states = picker.findViewById(R.id.lv_states);
        states.performItemClick(states.getChildAt(1), 1, 1);

        assertTrue(picker.isFinishing());
        assertEquals(3207, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Alaska", result.getStringExtra("state"));
        assertEquals(2, result.getIntExtra("stateId", 0));
        assertEquals("America/Anchorage", result.getStringExtra("timezone"));
        assertEquals(1, result.getIntExtra("countryId", 0));
    }

    @Test
    public void permissionToggleExcludesTheDeviceFromMonitoring() {
        DeviceManager devices = DeviceManager.getInstance();
        devices.registerDevice("test", "10014", null, "Front door");
        assertEquals(1, await(devices, "test").arg1);
        devices.requestDeviceList("test");
        assertEquals(1, await(devices, "test").arg1);

        PPMonitorPermissionActivity permissions = launch(PPMonitorPermissionActivity.class);
        waitUntil("the device listed", () -> shows(permissions.getWindow().getDecorView(), "Front door"));
        ListView list = permissions.findViewById(R.id.lv_devices);
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertTrue(((android.widget.ToggleButton) row.findViewById(R.id.tb_device_on_off)).isChecked());
        row.performClick();

        waitUntil("excluded in the cloud", () -> {
            PPAppAccessesModel access = monitoringAccess();
            return access != null && access.excluded;
        });
    }

    @Test
    public void settingsOpenTheCodeRowsAndSaveMarksTheSetupDoneAfterAddingSupportContacts() {
        app.getSettings().setAddCallCenterContactNeeded(true);
        PPMonitorSettingActivity settings = launch(PPMonitorSettingActivity.class);
        waitUntil("settings loaded", () -> !DialogHelper.isProgressShowing());
        settings.findViewById(R.id.rv_duress_code).performClick();
        Intent code = expect(settings, PPMonitorInputCodeActivity.class);
        assertEquals(2, code.getIntExtra("PLACE_KEY_INPUT_CODE", 0));

        button(settings, R.string.place_monitor_save).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric keeps the last batch: a raw contact, its name and its phone number
        waitUntil("support contacts added", () ->
                shadowOf(settings.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size() == 3);
        waitUntil("setup done", settings::isFinishing);
        assertEquals("9", property("user-proSecurity.OOBEMarker"));
    }

    // ---------------------------------------------------------------------------------------

    private void fillAddress(PPMonitorLocationActivity location, String street, String city, String zip) {
        ((EditText) location.findViewById(R.id.et_street_address)).setText(street);
        ((EditText) location.findViewById(R.id.et_city)).setText(city);
        ((EditText) location.findViewById(R.id.et_zip)).setText(zip);
    }

    /** Opens the state picker from the location form, picks a state and hands the result back. */
    private void pickState(PPMonitorLocationActivity location, int index) {
        ((View) location.findViewById(R.id.tv_country_result).getParent()).performClick();
        Intent open = expect(location, PPStateSelectActivity.class);
        PPStateSelectActivity picker = launch(PPStateSelectActivity.class, open);
        ListView states = picker.findViewById(R.id.lv_states);
        states.performItemClick(states.getChildAt(index), index, index);
        shadowOf(location).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private Intent expect(Activity from, Class<?> screen) {
        Intent next = nextScreen(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void type(Activity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    private ParameterManager properties() {
        ParameterManager parameters = ParameterManager.getInstance();
        parameters.requestParameters("cloud");
        assertEquals(1, await(parameters, "cloud").arg1);
        parameters.unregisterHandler("cloud");
        return parameters;
    }

    private String property(String name) {
        ParameterManager parameters = ParameterManager.getInstance();
        parameters.requestUserProperty("cloud", name);
        Object value = await(parameters, "cloud").obj;
        parameters.unregisterHandler("cloud");
        return String.valueOf(value);
    }

    private PPAppAccessesModel monitoringAccess() {
        AppInstanceManager apps = AppInstanceManager.getInstance();
        apps.requestAppInstances("cloud");
        assertEquals(1, await(apps, "cloud").arg1);
        apps.unregisterHandler("cloud");
        for (PPAppInstanceModel instance : apps.getAppInstances()) {
            if (instance.appInstanceId == 1 && !instance.models.isEmpty()) {
                return instance.models.get(0);
            }
        }
        return null;
    }

    /** The form is filled from the user's location (140) before the user types. */
    private void loaded(PPMonitorLocationActivity location) {
        waitUntil("location loaded", () -> !DialogHelper.isProgressShowing());
    }

    private static Button button(Activity activity, int text) {
        Button found = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull(activity.getString(text), found);
        return found;
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && view.isShown() && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
