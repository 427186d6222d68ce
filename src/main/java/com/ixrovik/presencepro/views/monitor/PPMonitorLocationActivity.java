/*
 * Collects the service address for professional monitoring. It loads the user's first stored
 * location into four edit fields, takes the state from PPStateSelectActivity, validates the
 * fields, and sends the result as JSON. fetchLocations asks for user data, and the 140 success
 * fills the form through loadLocation. Continue or the save dialog calls validateAndSaveLocation,
 * which sends requestLocationUpdate. The 126 and 203 successes then lead to navigateNext, which
 * opens the next setup screen or finishes. The isFocusScrolling and focusPending flags keep focus
 * changes, scrolling and keyboard hiding from undoing each other.
 */
package com.ixrovik.presencepro.views.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Dialogs;
import com.ixrovik.presencepro.views.security.PPStateSelectActivity;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationLocationCountryModel;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationLocationModel;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationLocationStateModel;

import java.util.List;

public class PPMonitorLocationActivity extends Activity implements View.OnClickListener, ResponseListener {
    /**
     * Used as the tag when this activity registers handlers and sends requests, so responses and
     * unregistration are matched to this screen.
     */
    private static final String logTag = PPMonitorLocationActivity.class.getSimpleName();

    private ScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;
    private View editLayout, addressLayout, unitLayout, cityLayout, zipLayout;
    private TextView missTipView;

    private EditText streetAddressEdit, unitNoEdit, cityEdit, zipEdit;
    private TextView countryResultView;
    private View addressCancelView, unitNoCancelView, cityCancelView, zipCancelView;
    /**
     * The true default for isSetup is always replaced in onCreate. isSaving is true only while a
     * save started from the back-press dialog is under way, and it makes navigateNext finish
     * instead of advancing. isFocusScrolling is set by a focus-triggered scroll and cleared by a
     * drag. focusPending stays true until the first focus scroll has run.
     */
    private boolean isSetup = true, isSaving = false,
        isFocusScrolling = false,
        focusPending = true;

    private SessionManager userInfoManager = SessionManager.getInstance();
    private ParameterManager settingsManager = ParameterManager.getInstance();
    private ResponseHandler handler = new ResponseHandler(this);
    private CameraService monitorManager = CameraService.getInstance();

    /**
     * Stays null until loadLocation finds at least one stored location; while null, back always
     * shows the save dialog.
     */
    private PPUserInformationLocationModel locationModel;
    private String selectedState, timezone;
    /**
     * stateId and countryId come from the loaded model or the state picker and are sent in the
     * save JSON; they are 0 when no state or country is known, as timezone is null.
     */
    private int stateId;
    private int countryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_monitor_location);

        // Without the extra this is false, so the screen acts as a plain editor that finishes
        // after saving.
        isSetup = getIntent().getBooleanExtra("PLACE_KEY_IS_SETUP", false);

        if (isSetup) {
            monitorManager.register(this);
        }

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        editLayout = findViewById(R.id.ll_edit);
        addressLayout = findViewById(R.id.rl_address);
        unitLayout = findViewById(R.id.rl_unit);
        cityLayout = findViewById(R.id.rl_city);
        zipLayout = findViewById(R.id.rl_zip);
        missTipView = (TextView) findViewById(R.id.tv_miss_tip);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sr_location);
        streetAddressEdit = (EditText) findViewById(R.id.et_street_address);
        unitNoEdit = (EditText) findViewById(R.id.et_unit_no);
        cityEdit = (EditText) findViewById(R.id.et_city);
        zipEdit = (EditText) findViewById(R.id.et_zip);
        countryResultView = (TextView) findViewById(R.id.tv_country_result);

        addressCancelView = findViewById(R.id.layout_address_cancel);
        unitNoCancelView = findViewById(R.id.layout_unitno_cancel);
        cityCancelView = findViewById(R.id.layout_city_cancel);
        zipCancelView = findViewById(R.id.layout_zip_cancel);

        addressCancelView.setOnClickListener(this);
        unitNoCancelView.setOnClickListener(this);
        cityCancelView.setOnClickListener(this);
        zipCancelView.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; fetchLocations shows a progress dialog
                // instead for the reload.
                refreshLayout.setRefreshing(false);
                fetchLocations();
            }
        });

        setupListeners();
        // The fields stay empty until the user-data response arrives and loadLocation fills them.
        fetchLocations();
    }

    private void setupListeners() {
        streetAddressEdit.setOnFocusChangeListener(focusListener);
        unitNoEdit.setOnFocusChangeListener(focusListener);
        cityEdit.setOnFocusChangeListener(focusListener);
        zipEdit.setOnFocusChangeListener(focusListener);

        scrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                Rect r = new Rect();
                scrollView.getWindowVisibleDisplayFrame(r);
                int screenHeight = scrollView.getRootView().getHeight();
                // The keyboard height is estimated as the root view height minus the bottom of the
                // visible frame. With a root of 2000 px, a bottom of 1900 gives 100, which is at
                // most 300 (15%), so the keyboard counts as hidden; a bottom of 1200 gives 800, so
                // it counts as shown.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight <= screenHeight * 0.15) {
                    // Keypad hidden
                    if (!focusPending) {
                        streetAddressEdit.clearFocus();
                        unitNoEdit.clearFocus();
                        cityEdit.clearFocus();
                        zipEdit.clearFocus();
                    }
                }
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // A drag marks later scroll changes as user scrolling, which lets the scroll
                // listener hide the keyboard again; returning false leaves the touch to the
                // ScrollView.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    isFocusScrolling = false;
                }

                return false;
            }
        });

        scrollView.getViewTreeObserver()
                .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override public void onScrollChanged() {
                // A scroll started by focusListener sets isFocusScrolling first, so it does not
                // close the keyboard it was meant to keep in view.
                if (!isFocusScrolling) {
                    hideKeyboard();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is renewed on each resume and dropped in onPause, under the same tag.
        userInfoManager.registerHandler(handler, logTag);
        settingsManager.registerHandler(handler, logTag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        userInfoManager.unregisterHandler(logTag);
        settingsManager.unregisterHandler(logTag);
    }

    @Override public void onBackPressed() {
        // With no loaded location, or with fields that differ from it, leaving asks whether to
        // save; otherwise the screen closes at once.
        if (locationModel == null || hasChanges()) {
            showSaveDialog();
        } else {
            finish();
        }
    }

    public void onMonitorLocationBackClicked(View view) {
        onBackPressed();
    }

    public void onMonitorLocationCountryClicked(View view) {
        Intent it = new Intent(this, PPStateSelectActivity.class);
        // onActivityResult checks only the result code, not this request code.
        startActivityForResult(it, 3206);
    }

    public void onMonitorLocationContinueClicked(View view) {
        // A negative result names the first missing field, checked in the order address, city,
        // state and zip. 0 means the request was sent, and then missText stays null.
        int result = validateAndSaveLocation();
        String missText = null;

        switch (result) {
            case -1:
                missText = "street address";
                break;

            case -2:
                missText = "city";
                break;

            case -3:
                missText = "state";
                break;

            case -4:
                missText = "zip code";
                break;
        }

        if (missText != null) {
            missTipView.setVisibility(View.VISIBLE);
            missTipView.setText(String.format("Professional monitoring service registration incomplete:\nMissing your %s", missText));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_address_cancel:
                // Each clear button empties its own field.
                streetAddressEdit.setText(null);
                break;

            case R.id.layout_unitno_cancel:
                unitNoEdit.setText(null);
                break;

            case R.id.layout_city_cancel:
                cityEdit.setText(null);
                break;

            case R.id.layout_zip_cancel:
                zipEdit.setText(null);
                break;

            default:
                break;
        }
    }

    private void loadLocation() {
        List<PPUserInformationLocationModel> locations = userInfoManager.getLocations();

        if (locations != null && !locations.isEmpty()) {
            // Only the first location of the list is shown and edited.
            locationModel = locations.get(0);

            PPUserInformationLocationStateModel stateModel = locationModel.getUserInformationLocationStateModel();
            PPUserInformationLocationCountryModel countryModel = locationModel.getUserInformationLocationCountryModel();
            String address = locationModel.getAddress1();
            String city = locationModel.getCity();
            String zip = locationModel.getZip();

            streetAddressEdit.setText(address);
            unitNoEdit.setText(locationModel.getAddress2());
            // The state name goes into countryResultView, which validation and hasChanges then
            // read as the state.
            countryResultView.setText(stateModel != null ? stateModel.getName() : "");
            cityEdit.setText(city);
            zipEdit.setText(zip);
            stateId = stateModel != null ? stateModel.getId() : 0;
            countryId = countryModel != null ? countryModel.getId() : 0;
            timezone = stateModel != null ? stateModel.getTimezone() : null;

            // Focus goes to the first blank field among address, city and zip, where
            // whitespace-only text counts as blank ("  " becomes ""). The unit field is never
            // checked. When all three are filled, focus moves to refreshLayout so that no edit
            // field holds it.
            if (address == null || TextUtils.isEmpty(address.replace(" ", ""))) {
                streetAddressEdit.requestFocus();
                return;
            }

            if (city == null || TextUtils.isEmpty(city.replace(" ", ""))) {
                cityEdit.requestFocus();
                return;
            }

            if (zip == null || TextUtils.isEmpty(zip.replace(" ", ""))) {
                zipEdit.requestFocus();
                return;
            }

            refreshLayout.requestFocus();

        } else {
            // With no stored location, the form starts empty with the street address focused.
            streetAddressEdit.requestFocus();
        }
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        switch (reqid) {
            case 140:
                // 140 is the user-data response from fetchLocations; it closes that progress
                // dialog and fills the form.
                if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
                loadLocation();
                break;

            case 203:
                // 203 moves on, then records OOBE step 2 so that later 126 responses navigate at
                // once.
                navigateNext();
                AppController.getInstance().getSettings().setOobeStep(2);
                break;

            case 126:
                // At step 1 or below, the 126 response first writes user-proSecurity.OOBEMarker =
                // "2". The 203 response then navigates and records step 2. At any later step it
                // navigates at once.
                if (AppController.getInstance().getSettings().getOobeStep() <= 1) {
                    settingsManager.updateUserProperty(logTag, "user-proSecurity.OOBEMarker", String.valueOf(2));
                } else {
                    navigateNext();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        // Any failure closes the progress dialog and clears isSaving, so a later successful save
        // during setup advances instead of finishing.
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        isSaving = false;

        // A 126 failure with arg2 8 gets a fixed zip-code message. Other failures show the result
        // object's text when there is one, and show nothing when it is null.
        if (reqid == 126 && arg2 == 8) {
            Toast.makeText(this, "Please provide a valid zip code", Toast.LENGTH_SHORT).show();
        } else {
            Message msg = handler.obtainMessage(reqid, arg1, arg2, result);
            if (msg.obj != null) {
                String sMsg = msg.obj.toString();
                if (sMsg != null) {
                    Toast.makeText(this, sMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the state name, its id, its timezone and the country id; these
        // replace the loaded values and are sent on the next save.
        if (resultCode == PPStateSelectActivity.RESULT_STATE_SELECTED && data.getExtras() != null) {
            countryResultView.setText(data.getStringExtra("state"));
            selectedState = data.getStringExtra("state");
            stateId = data.getIntExtra("stateId", 0);
            timezone = data.getStringExtra("timezone");
            countryId = data.getIntExtra("countryId", 0);
        }
    }

    private void navigateNext() {
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        // Outside setup, or for a save confirmed from the back dialog, the screen finishes.
        // Otherwise the next contact screen opens at index 0 in setup mode, with the target chosen
        // by hasAvantguardService, and this activity stays on the back stack.
        if (isSetup && !isSaving) {
            Intent intent = new Intent(this, userInfoManager.hasAvantguardService() ?
                    PPMonitorContactActivity.class : PPMonitorPlaceContactActivity.class);
            intent.putExtra("PLACE_KEY_INDEX_CONTACT", 0);
            intent.putExtra("PLACE_KEY_IS_SETUP", true);
            startActivity(intent);
        } else {
            finish();
        }
    }

    private void fetchLocations() {
        // Any open progress dialog is dismissed first so that only one is shown; onResponseSuccess
        // case 140 dismisses this one.
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        DialogHelper.showProgress(this, false);

        userInfoManager.requestUserData(logTag, null, null);
    }

    /**
     * Checks the fields in order and stops at the first empty one, with a toast. For example,
     * address "1 Main" with an empty city shows the city tip and returns -2. Only an empty string
     * fails, so whitespace-only text passes here, unlike in loadLocation. On success it hides the
     * miss tip, shows progress and sends the update.
     */
    private int validateAndSaveLocation() {
        String address = readText(streetAddressEdit);
        String unit = readText(unitNoEdit);
        String city = readText(cityEdit);
        String zip = readText(zipEdit);
        String country = readText(countryResultView);

        hideKeyboard();

        if (!isFieldFilled(address, R.string.place_monitor_location_address_tip)) {
            // A failed check clears isSaving, so a save from the dialog that never went out does
            // not hold navigateNext in its finish-only mode.
            isSaving = false;
            return -1;
        }

        if (!isFieldFilled(city, R.string.place_monitor_location_city_tip)) {
            isSaving = false;
            return -2;
        }

        if (!isFieldFilled(country, R.string.place_monitor_location_state_tip)) {
            isSaving = false;
            return -3;
        }

        if (!isFieldFilled(zip, R.string.place_monitor_location_zip_tip)) {
            isSaving = false;
            return -4;
        }

        if (missTipView.getVisibility() == View.VISIBLE) {
            missTipView.setVisibility(View.GONE);
        }

        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        DialogHelper.showProgress(this, false);

        // The body has the shape {addrStreet1, addrStreet2, addrCity, zip, state:{id},
        // country:{id}, timezone:{id}}, where the unit may be empty and each nested object carries
        // only an id.
        JSONObject locationJSON = new JSONObject();
        JSONObject locationStateJSON = new JSONObject();
        JSONObject locationCountryJSON = new JSONObject();
        JSONObject locationTimezoneJSON = new JSONObject();

        try {
            locationJSON.put("addrStreet1", address);
            locationJSON.put("addrStreet2", unit);
            locationJSON.put("addrCity", city);
            locationJSON.put("zip", zip);
            locationStateJSON.put("id", stateId);
            locationCountryJSON.put("id", countryId);
            locationTimezoneJSON.put("id", timezone);

            locationJSON.put("state", locationStateJSON);
            locationJSON.put("country", locationCountryJSON);
            locationJSON.put("timezone", locationTimezoneJSON);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        userInfoManager.requestLocationUpdate(locationJSON);
        // 0 means only that the request went out; its outcome arrives through onResponseSuccess or
        // onResponseFailure.
        return 0;
    }

    private boolean isFieldFilled(String text, int tipResId) {
        if (TextUtils.isEmpty(text)) {
            // The toast text comes from tipResId, so each field shows its own tip.
            Toast.makeText(this, tipResId, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private String readText(TextView et) {
        // Reads the current text of an edit field or of the state label in the same way, so
        // validation and hasChanges compare plain strings.
        String data = et.getText().toString();
        if (data == null) {
            data = "";
        }

        return data;
    }

    private void showSaveDialog() {
        // Confirm sets isSaving before saving, so a successful save finishes the screen instead of
        // advancing. The miss tip appears only in setup mode; elsewhere the toast from validation
        // is the only feedback. Cancel discards the edits and finishes.
        Dialogs.showConfirmDialog(this, R.string.place_monitor_location_save_tip, new Dialogs.ConfirmCallback() {
            @Override public void onConfirm() {
                isSaving = true;
                int result = validateAndSaveLocation();
                String missText = null;

                if (isSetup) {
                    switch (result) {
                        case -1:
                            missText = "street address";
                            break;

                        case -2:
                            missText = "city";
                            break;

                        case -3:
                            missText = "state";
                            break;

                        case -4:
                            missText = "zip code";
                            break;
                    }

                    if (missText != null) {
                        missTipView.setVisibility(View.VISIBLE);
                        missTipView.setText(String.format(
                                "Professional monitoring service registration incomplete:\nMissing your %s",
                                missText));
                    }
                }
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    private boolean hasChanges() {
        // Compares each field with the loaded value, reading null as "". A loaded null address
        // with an empty field therefore counts as unchanged. Without a loaded model, or with no
        // state in it, the method reports changes, so back shows the dialog.
        if (locationModel != null) {
            String address = readText(streetAddressEdit);
            String unit = readText(unitNoEdit);
            String city = readText(cityEdit);
            String zip = readText(zipEdit);
            String country = readText(countryResultView);

            PPUserInformationLocationStateModel stateModel = locationModel.getUserInformationLocationStateModel();

            if (stateModel != null) {
                String defaultAddress = nullToEmpty(locationModel.getAddress1());
                String defaultUnit = nullToEmpty(locationModel.getAddress2());
                String defaultCountry = nullToEmpty(stateModel.getName());
                String defaultCity = nullToEmpty(locationModel.getCity());
                String defaultZip = nullToEmpty(locationModel.getZip());

                return (!address.equals(defaultAddress))
                        || (!unit.equals(defaultUnit))
                        || (!country.equals(defaultCountry))
                        || (!city.equals(defaultCity))
                        || (!zip.equals(defaultZip));
            }
        }

        return true;
    }

    private String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override public void onFocusChange(final View v, boolean hasFocus) {
            if (hasFocus) {
                // The 500 ms delay lets the keyboard open before the scroll. The scroll brings the
                // top of the focused field's row to the top of the ScrollView, or to 0 for an
                // unknown id.
                scrollView.postDelayed(new Runnable() {
                    @Override public void run() {
                        // Marks this scroll as focus-driven so the scroll listener does not hide
                        // the keyboard. Clearing focusPending enables focus clearing in the layout
                        // listener from now on.
                        isFocusScrolling = true;
                        focusPending = false;

                        int top = 0;

                        switch (v.getId()) {
                            case R.id.et_street_address:
                                top = addressLayout.getTop();
                                break;

                            case R.id.et_unit_no:
                                top = unitLayout.getTop();
                                break;

                            case R.id.et_city:
                                top = cityLayout.getTop();
                                break;


                            case R.id.et_zip:
                                top = zipLayout.getTop();
                                break;

                            default:
                                break;
                        }

                        scrollView.smoothScrollTo(0, top);
                    }
                }, 500);
            }
        }
    };

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view, a null token is passed.
        inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null : getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
