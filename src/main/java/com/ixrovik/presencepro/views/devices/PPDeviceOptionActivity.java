/*
 * Shows one device's settings screen and lets the user edit them: name, ID, model, firmware, time
 * and temperature formats, electricity rate and currency, plus links to the product FAQ, rules and
 * scenarios. onCreate reads the device extras from the intent, builds the views and starts a check
 * for the FAQ page. onResume registers one ResponseHandler with the device, parameter, rule and
 * country managers under LOG_TAG, then starts a chain of requests. Each response comes back to
 * onResponseSuccess, which switches on the request id, updates labels and sends the next request.
 * The fields pendingPropertyRead and pendingPropertyWrite2 record which user property a read or
 * write was for, so the shared 201 and 203 responses can tell their steps apart. Back and the back
 * button save an edited name and finish after a short delay.
 */
package com.ixrovik.presencepro.views.devices;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.network.HttpGetRequester;
import com.ixrovik.presencepro.alarms.UrlRequester;
import com.ixrovik.presencepro.util.IntentExtras;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.rules.PPRuleListActivity;
import com.ixrovik.presencepro.views.settings.PPSettingFaqActivity;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.StringUtils;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.CountryManager;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.RoomHelper;
import com.ixrovik.virtuoso.models.PPBillingInfoModel;
import com.ixrovik.virtuoso.models.PPCountryInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceGoalsModel;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterModel;
import com.ixrovik.virtuoso.models.PPUserPropertyModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceTypeModel;
import com.ixrovik.virtuoso.models.rules.PPRuleModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements ResponseListener so that manager results for requests sent under LOG_TAG reach
 * onResponseSuccess and onResponseFailure, which hold most of the screen's update logic.
 */
public class PPDeviceOptionActivity extends Activity implements
        ResponseListener {

    // ====Constants====
    private static final String LOG_TAG = PPDeviceOptionActivity.class
            .getSimpleName();

    // ====Fields====

    // UP State Fields
    private EditText deviceNameEdit = null;
    private EditText electricRateEdit = null;
    private TextView deviceIdValue = null;
    private TextView modelValue = null;
    private TextView degreeValue = null;
    private TextView formatValue = null;
    private TextView firmwareValue = null;
    private TextView titleView = null;
    /**
     * Shows the formatted rate, built by updateCurrencyDisplay as symbol, space, rate padded to
     * two decimals and the kwatt string. It is cleared whenever the rate field is touched or its
     * clear icon is used.
     */
    private TextView kwattView = null;
    private TextView unitView = null;
    private TextView scenarioDetailView = null;

    // Button Fields
    private Button backButton = null;

    // Layout Fields
    private RelativeLayout deviceNameLayout = null;
    private RelativeLayout deviceIdLayout = null;
    private RelativeLayout tempDegreeLayout = null;
    private RelativeLayout deviceModelLayout = null;
    private RelativeLayout timeFormatLayout = null;
    private RelativeLayout clearCacheLayout = null;
    private RelativeLayout firmwareLayout = null;
    private RelativeLayout electricRateLayout = null;
    private RelativeLayout currencyUnitLayout = null;
    private RelativeLayout timeZoneLayout = null;
    private RelativeLayout productFaqLayout = null;
    private RelativeLayout rulesOptionLayout = null;
    private RelativeLayout scenarioOptionLayout = null;

    // Device Information Fields
    private String deviceId = null;
    /**
     * Stays null until the name field's watcher or the rate field's Done action copies the field
     * text in. The watcher is added after the title is put into the field, so null tells
     * saveAndFinish that the name was never edited.
     */
    private String deviceName = null;
    private String deviceType = null;
    /**
     * Raw rate text. The rate field's watcher and Done action set it, saveElectricRate sends it,
     * and showElectricRate formats it once the server accepts it. A non-null value also makes
     * updateCurrencyDisplay clear the rate field and label.
     */
    private String electricRate = null;
    private String title = null;
    private ImageView nameCancelIcon = null;
    private ImageView unitCancelIcon = null;
    private String currencySymbol = null;
    private String currencyCode = null;
    private String currencyFilter = null;
    private RelativeLayout nameCancelLayout = null;
    private RelativeLayout unitCancelLayout = null;
    private int selectedCountryIndex = 0; // Based on currency
    /**
     * Position of the user's currency in the country list. It is the N in the "Nname", "Ncode" and
     * "Nsymbol" keys written by storeCurrencyTable, and it is the row preselected in the currency
     * dialog.
     */
    private int currencyIndex = 0;
    private int deviceTypeId = 0;
    private int userTimeFormat = 0; // 0 - 12 hour 1- 24 hour
    private int userDegreeUnit = 0; // 0 - F 1- C
    /**
     * Row picked in the time or temperature dialog, 0 or 1. The 203 handler reads it again to
     * choose the new label, so it must keep the saved choice until that response arrives.
     */
    private int dialogChoice = 0;
    private int deviceCategory = 0;

    private PPCountryInfoModel countryInfo = null;

    private Map<String, List<PPRuleModel>> rulesByDevice = null;
    private List<PPDeviceInfoModel> deviceList = null;
    private String[] currencyNames = null;

    private Button deleteButton = null;

    private boolean countriesPending;
    /**
     * Tells the next 201 response which step it belongs to: "user-currencyCountry" after billing
     * info, then "user-time". Null or any other value makes a 201 response only log.
     */
    private String pendingPropertyRead = null;
    /**
     * Name of the user property whose write awaits a 203 response. It is cleared once the label is
     * set or the write fails. After a currency code write it becomes "user-currencyCountry", so
     * that a country write follows.
     */
    private String pendingPropertyWrite2 = null;
    /**
     * Goal ID from the intent, where 0 means the goal is found by the stored scenario index. It is
     * reset to 0 when the scenario screen opens, so on return the stored index picks the label.
     */
    private int goalId;
    /**
     * When true, the FAQ, rules and scenario rows are hidden, and a successful delete also calls
     * the camera service's finishActivities.
     */
    private boolean localDeviceUi = false;

    /**
     * Singleton managers shared with the rest of the app; this screen's handler is registered with
     * four of them only between onResume and onPause.
     */
    private final DeviceManager deviceApi = DeviceManager.getInstance();
    private final ParameterManager userPropertyApi = ParameterManager.getInstance();
    private final CountryManager countryApi = CountryManager.getInstance();
    private final RoomHelper ruleApi = RoomHelper.getInstance();
    /**
     * Used here only after a successful delete on the local device UI.
     */
    private final CameraService localDeviceService = CameraService.getInstance();

    /**
     * Receives the result of the FAQ page check started in onCreate and hides the FAQ row when the
     * page is not available.
     */
    private final FaqHandler faqHandler = new FaqHandler(this);
    /**
     * Built with this activity as its listener and registered with all four managers in onResume,
     * so responses from each manager pass through this one handler.
     */
    private final ResponseHandler responseCallbacks = new ResponseHandler(this);

    /**
     * Reads the extras and builds the views before the FAQ request, because initViews needs
     * deviceId, title and deviceTypeId, and FaqHandler touches the FAQ row that initViews finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static context used by dialogs in this class. onDestroy clears it only if it still
        // points to this instance, so a newer instance's value is not lost.
        appContext = this;
        Intent intent = getIntent();
        // requestWindowFeature has to run before setContentView; called after content is set, the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ppdevice_option);

        deviceId = IntentExtras.getStringExtra(intent, "DEVICEID");
        title = IntentExtras.getStringExtra(intent, "TITLE");
        deviceType = IntentExtras.getStringExtra(intent, "DEVICETYPE");
        // DEVICETYPE must be a numeric string; a missing or non-numeric value makes parseInt throw
        // and onCreate stop here.
        deviceTypeId = Integer.parseInt(deviceType);
        deviceCategory = IntentExtras.getIntExtra(intent, "DEVICECATEGORY", 0);
        goalId = IntentExtras.getIntExtra(intent, "GOALID", 0);
        localDeviceUi = intent.getBooleanExtra("LOCALDEVICEUI", false);

        // The requester is created here and reports to faqHandler. msg.what decides whether the
        // FAQ row stays visible.
        faqPresenter = new HttpGetRequester();

        initViews();

        // For a device type "23" this asks for <server>/templates/23/faq.html; each device type
        // has its own FAQ page.
        String faqURL = PPApp.getServerUrl() + "/templates/" + deviceType + "/faq.html";
        faqPresenter.request(faqHandler, faqURL);
        Logger.logDebug(LOG_TAG, "FAQ URL = " + faqURL);

        PPDeviceTypeModel deviceTypeModel = new PPDeviceTypeModel(appContext);

        // The overlay appears only while the "electricity_option" setting is true and the device
        // category is an electrical meter. Dismissing it sets that setting to false, so it does
        // not appear again.
        if (PPApp.appSettings.getBoolean("electricity_option") && deviceTypeModel.isElectricalMeter(deviceCategory)) {
            showElectricityOverlay();
        }
    }

    /**
     * Cancels any overlay still showing so that only one exists at a time. Both the full-screen
     * layout and the OK button go to clickListener, which dismisses the dialog and turns off the
     * setting.
     */
    private void showElectricityOverlay() {
        if (overlayDialog != null && overlayDialog.isShowing()) {
            overlayDialog.cancel();
        }

        overlayDialog = new Dialog(appContext, android.R.style.Theme_Translucent_NoTitleBar);

        overlayDialog.setContentView(R.layout.help_overlay_cameras_devices);

        RelativeLayout layout = (RelativeLayout) overlayDialog.findViewById(R.id.rl_camera_device_overlayLayout);
        Button btnOkay = (Button) overlayDialog.findViewById(R.id.btn_okay);
        TextView tvHelpOverLay = (TextView) overlayDialog.findViewById(R.id.tv_camera_device_help_text);

        tvHelpOverLay.setText(getString(R.string.electricity_option_overlay));

        layout.setOnClickListener(clickListener);
        btnOkay.setOnClickListener(clickListener);

        overlayDialog.show();
    }

    /**
     * Registers the handler with every manager, then sets the scenario label from cached goals. It
     * then starts the billing request that begins the load chain. Progress is shown last and stays
     * until updateGoalDisplay or a failure dismisses it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        deviceApi.registerHandler(responseCallbacks, LOG_TAG);
        userPropertyApi.registerHandler(responseCallbacks, LOG_TAG);
        ruleApi.registerHandler(responseCallbacks, LOG_TAG);
        countryApi.registerHandler(responseCallbacks, LOG_TAG);

        // Uses goals the manager already holds from an earlier load. The label is set again from
        // fresh data when the 275 response reaches updateGoalDisplay.
        List<PPDeviceGoalsModel> goalList = this.deviceApi.getDeviceGoals();

        // The stored scenario index is a position in the goal list. For example, an index of 2
        // shows the third goal's name. With no match the label keeps its current text.
        for (int i = 0; i < goalList.size(); i++) {
            PPDeviceGoalsModel goal = goalList.get(i);

            if (PPApp.appSettings.getScenarioIndex(deviceId) == i) {
                scenarioDetailView.setText(goal.getName());
                break;
            }
        }

        deviceApi.requestBillingInformation(LOG_TAG);
        // Download countries list, if none can be found
        if (countryList != null && countryList.size() == 0) {
            // initViews sets countryList to a new empty list on each creation, so the first resume
            // requests the countries. After loadCurrencyInfo or showCurrencyDialog replaces the
            // list with the manager's non-empty list, later resumes skip the request.
            countryApi.requestCountries(LOG_TAG);
        }

        // Shown after the requests are sent. The progress is modal until a success at the end of
        // the chain or any failure dismisses it.
        DialogHelper.showProgress(appContext, true);
    }

    /**
     * Unregisters from the same four managers under the same tag used in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        deviceApi.unregisterHandler(LOG_TAG);
        countryApi.unregisterHandler(LOG_TAG);
        userPropertyApi.unregisterHandler(LOG_TAG);
        ruleApi.unregisterHandler(LOG_TAG);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appContext == this) {
            appContext = null;
        }
    }

    /**
     * Back goes through saveAndFinish, so an edited name is sent before the screen closes.
     */
    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    private LinearLayout backgroundLayout;
    /**
     * Created on the main thread when the activity is created, so the delayed finish in
     * saveAndFinish runs there.
     */
    private Handler uiHandler = new Handler();
    private Dialog overlayDialog = null;

    /**
     * Finds each row, sets its background and listeners, and then decides which rows show. That
     * depends on localDeviceUi, the device category and type, and the network state. The ID and
     * model rows are shown again at the end, whatever the device.
     */
    public void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        deleteButton = (Button) findViewById(R.id.btn_delete_device);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete device
                {
                    // Asks for confirmation first. Only the positive button reaches deleteDevice,
                    // through deleteConfirmListener.
                    DialogHelper.showButtonAlert(
                            appContext,
                            40,
                            deleteConfirmListener,
                            new String[]{
                                    appContext
                                            .getString(R.string.positive),
                                    appContext
                                            .getString(R.string.negative)});
                }
            }
        });

        nameCancelIcon = (ImageView) findViewById(R.id.iv_name_cancel);
        nameCancelIcon.setOnClickListener(clickListener);

        nameCancelLayout = (RelativeLayout) findViewById(R.id.layout_name_cancel);
        nameCancelLayout.setClickable(true);
        nameCancelLayout.setOnClickListener(clickListener);

        unitCancelLayout = (RelativeLayout) findViewById(R.id.layout_unit_cancel);
        unitCancelLayout.setOnClickListener(clickListener);

        unitCancelIcon = (ImageView) findViewById(R.id.iv_unit_cancel);
        unitCancelIcon.setOnClickListener(clickListener);

        deviceNameLayout = (RelativeLayout) findViewById(R.id.layout_devicename_edit);
        deviceNameLayout.setBackgroundResource(R.drawable.bg_round_top);

        deviceIdLayout = (RelativeLayout) findViewById(R.id.layout_deviceid_edit);
        deviceIdLayout.setBackgroundResource(R.drawable.bg_round_top);
        // The ID and model rows start hidden and are made visible again at the end of this method;
        // the model row may be hidden later by updateDeviceParameters.
        deviceIdLayout.setVisibility(View.GONE);
        deviceModelLayout = (RelativeLayout) findViewById(R.id.layout_device_model);
        deviceModelLayout.setBackgroundResource(R.drawable.bg_rect_light_blue);
        deviceModelLayout.setVisibility(View.GONE);

        tempDegreeLayout = (RelativeLayout) findViewById(R.id.layout_temp_degree);
        tempDegreeLayout
                .setBackgroundResource(R.drawable.bg_round_light_rect_top_bottom);
        tempDegreeLayout.setOnClickListener(clickListener);
        // The degree row starts hidden and is shown below only for temperature sensors.
        tempDegreeLayout.setVisibility(View.GONE);

        timeFormatLayout = (RelativeLayout) findViewById(R.id.layout_time_format);
        timeFormatLayout.setOnClickListener(clickListener);
        timeFormatLayout.setBackgroundResource(R.drawable.bg_round_bottom);

        productFaqLayout = (RelativeLayout) findViewById(R.id.layout_product_faq);
        productFaqLayout
                .setBackgroundResource(R.drawable.bg_round_light_rect_top_bottom);
        productFaqLayout.setOnClickListener(clickListener);

        // Find the product FAQ's icon view and apply typeface icon for it.
        final TextView iconFAQ = (TextView) findViewById(R.id.icon_faq);
        // The FAQ icon's font and glyph are both looked up by the "faq" key together with the
        // device type ID, so each type can have its own icon.
        iconFAQ.setTypeface(IconFonts.fontLoader.getTypeface(
                "faq", deviceTypeId));
        iconFAQ.setText(IconFonts.fontLoader.getIconCode(
                "faq", deviceTypeId));
        /** Clear Cache **/
        clearCacheLayout = (RelativeLayout) findViewById(R.id.layout_clear_cache);
        clearCacheLayout.setBackgroundResource(R.drawable.bg_round_bottom);
        clearCacheLayout.setOnClickListener(clickListener);

        timeZoneLayout = (RelativeLayout) findViewById(R.id.layout_time_zone);
        timeZoneLayout.setBackgroundResource(R.drawable.bg_round_bottom);

        firmwareLayout = (RelativeLayout) findViewById(R.id.layout_firmware);
        firmwareLayout.setBackgroundResource(R.drawable.bg_rect_light_blue);

        currencyUnitLayout = (RelativeLayout) findViewById(R.id.layout_currency_unit);
        currencyUnitLayout.setBackgroundResource(R.drawable.bg_round_top);
        currencyUnitLayout.setOnClickListener(clickListener);

        rulesOptionLayout = (RelativeLayout) findViewById(R.id.layout_rules_option);
        rulesOptionLayout.setOnClickListener(clickListener);
        rulesOptionLayout.setBackgroundResource(R.drawable.bg_rect_light_blue);

        scenarioOptionLayout = (RelativeLayout) findViewById(R.id.layout_scenario_option);
        scenarioOptionLayout.setOnClickListener(clickListener);
        scenarioOptionLayout.setBackgroundResource(R.drawable.bg_round_bottom);

        electricRateLayout = (RelativeLayout) findViewById(R.id.layout_elecrate_edit);
        electricRateLayout.setBackgroundResource(R.drawable.bg_rect);

        electricRateEdit = (EditText) findViewById(R.id.et_electric_rate);
        electricRateEdit.setSelection(electricRateEdit.length());
        electricRateEdit.setOnClickListener(clickListener);

        deviceNameEdit = (EditText) findViewById(R.id.et_device_name);
        deviceNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        deviceNameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);

        deviceIdValue = (TextView) findViewById(R.id.tv_deviceid_value);
        modelValue = (TextView) findViewById(R.id.tv_model_value);
        scenarioDetailView = (TextView) findViewById(R.id.tv_scenario_detail);

        degreeValue = (TextView) findViewById(R.id.tv_degree_value);
        formatValue = (TextView) findViewById(R.id.tv_format_value);
        firmwareValue = (TextView) findViewById(R.id.tv_firmware_value);
        kwattView = (TextView) findViewById(R.id.tv_kwatt);
        unitView = (TextView) findViewById(R.id.tv_unit);

        // Taken once from the device manager. Every later read of the rate value and rate ID goes
        // through this reference.
        this.billingInfo = this.deviceApi.getBillingInfo();
        this.countryInfo = new PPCountryInfoModel();
        // Resets the static list so that onResume requests the countries on this screen's first
        // resume.
        countryList = new ArrayList<PPCountryInfoModel>();

        deviceIdValue.setText(deviceId);
        // Shows the stored firmware at first; updateDeviceParameters replaces it, or hides the
        // row, when measurements arrive.
        firmwareValue.setText(PPApp.appSettings.getDeviceFirmware(deviceId));
        titleView = (TextView) findViewById(R.id.tv_title);

        backgroundLayout = (LinearLayout) findViewById(R.id.ll_background);

        if (PPApp.appSettings.isDeveloperMode()) {
            backgroundLayout
                    .setBackgroundResource(R.color.developer_mode);
        }
        // A device may have no name yet, so title can be null. The Hangul filter is installed
        // only when a title is present.
        if (title != null && !title.equals("")) {
            deviceNameEdit.setText(title);
            deviceNameEdit.setSelection(deviceNameEdit.length());
            deviceNameEdit.setFilters(new InputFilter[]{hangulInputFilter});
        }

        deviceNameEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Done sends the name at once; Next clears the rate field and its label.
                        // Returning false leaves the action unconsumed, so the framework's default
                        // handling still runs.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            saveDeviceName(deviceNameEdit.getText().toString());
                        } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            kwattView.setText("");
                            electricRateEdit.setText("");
                        }
                        return false;
                    }
                });

        deviceNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Copies every edit into deviceName for saveAndFinish, and shows the clear icon
                // only while the field has text.
                deviceName = deviceNameEdit.getText().toString();
                if (deviceName != null) {
                    if (!deviceName.equals("")) {
                        nameCancelIcon.setVisibility(View.VISIBLE);
                    } else if (deviceName.equals("")) {
                        nameCancelIcon.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        electricRateEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Done on the rate field with no network closes the screen without saving.
                        // With a network it shows a non-blank name as the title and falls back to
                        // the cached billing rate when the field is empty. It sends the rate only
                        // when the name is not blank; otherwise it shows the message asking for a
                        // name.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            deviceName = deviceNameEdit.getText().toString();
                            electricRate = electricRateEdit.getText().toString();
                            Logger.logDebug(LOG_TAG,
                                    "ElecRate = " + electricRate);

                            if (!AppUtils.isNetworkAvailable()) {
                                finish();
                            } else {
                                deviceName = deviceNameEdit.getText()
                                        .toString();

                                // Spaces and newlines are removed before the blank test, so a name
                                // such as "  " counts as empty and is not used as the title.
                                if (!deviceName.replace(" ", "")
                                        .replace("\n", "").equals("")) {
                                    titleView.setText(deviceName);
                                    PPDeviceWebViewActivity.currentTitle = deviceName;
                                    Logger.logDebug(LOG_TAG,
                                            "m_sDesc=" + deviceName);
                                }
                                // An empty field resends the billing rate already held, for
                                // example "0.12", rather than an empty value.
                                if (electricRateEdit.getText().toString()
                                        .equals("")) {
                                    electricRate = billingInfo
                                            .getBillingRateValue();
                                } else {
                                    electricRate = electricRateEdit.getText()
                                            .toString();
                                }

                                if (deviceName.replace(" ", "")
                                        .replace("\n", "").equals("")) {
                                    showMessage(getString(R.string.input_device_name));
                                } else {
                                    saveElectricRate();
                                }
                            }
                        }
                        return false;
                    }
                });

        electricRateEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Clears the field and label on ACTION_DOWN. Returning false lets the EditText
                // still take focus and fire its click, and the click handler then puts the last
                // raw rate back.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    kwattView.setText("");
                    electricRateEdit.setText("");
                }
                return false;
            }
        });

        electricRateEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit, even one that empties the field, leaves electricRate non-null. The
                // label and clear icon show only while there is text.
                electricRate = electricRateEdit.getText().toString();
                if (!(electricRate == null)) {
                    if (!electricRate.equals("")) {
                        kwattView.setVisibility(View.VISIBLE);
                        unitCancelIcon.setVisibility(View.VISIBLE);
                    } else if (electricRate.equals("")) {
                        kwattView.setVisibility(View.GONE);
                        unitCancelIcon.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // With no network an alert is shown, but the rest of the screen is still built.
        if (!AppUtils.isNetworkAvailable()) {
            DialogHelper.showAlert(this, 4);
        }

        // The local device UI drops the FAQ, rules and scenario rows, and the name row becomes a
        // fully rounded block.
        if (localDeviceUi) {
            deviceNameLayout.setBackgroundResource(R.drawable.bg_round);
            productFaqLayout.setVisibility(View.GONE);
            rulesOptionLayout.setVisibility(View.GONE);
            scenarioOptionLayout.setVisibility(View.GONE);
        }

        PPDeviceTypeModel deviceTypeModel = new PPDeviceTypeModel(appContext);

        // Category and type decide the optional rows. Temperature sensors get the degree row;
        // electrical meters get the rate and currency rows, with the rate row drawn as the bottom
        // of its group.
        if (deviceTypeModel.isTemperatureSensor(deviceCategory, deviceTypeId))
            tempDegreeLayout.setVisibility(View.VISIBLE);

        if (deviceTypeModel.isElectricalMeter(deviceCategory)) {
            electricRateLayout.setVisibility(View.VISIBLE);
            electricRateLayout.setBackgroundResource(R.drawable.bg_round_bottom);
            currencyUnitLayout.setVisibility(View.VISIBLE);
        }

        deviceIdLayout.setVisibility(View.VISIBLE); // Display Device ID for
        // all devices
        deviceModelLayout.setVisibility(View.VISIBLE); // Display Model ID for
        // all devices
        deviceModelLayout.setBackgroundResource(R.drawable.bg_round_bottom); // Display
        // model
        // on
        // bottom
        // on
        // UI

    }

    /**
     * Switches on the request id. Several cases send the next request, so the 255, 201, 201, 170,
     * 275 sequence runs as a chain, while the other ids answer single user actions.
     */
    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        // Reused keys must obtain new resource
        Message msg = responseCallbacks.obtainMessage(reqid, arg1, arg2,
                result);

        switch (reqid) {
            case 151: // REQ_GET_DEVICE_LIST
                deviceList = null;
                deviceList = new ArrayList<PPDeviceInfoModel>();
                deviceList = deviceApi.getDevices();

                Logger.logDebug(LOG_TAG, "REQ_GET_DEVICE_LIST SUCCESS");
                break;
            case 139: // REQ_GET_COUNTRIES_STATES_TIME_ZONES
                // The table must be stored before loadCurrencyInfo, which reads the per-index
                // name, code and symbol keys that storeCurrencyTable writes.
                countriesPending = false;
                storeCurrencyTable();
                loadCurrencyInfo();
                Logger.logDebug(LOG_TAG,
                        "REQ_GET_COUNTRIES_STATES_TIME_ZONES SUCCESS");
                break;
            case 255: // REQ_GET_BILLING_INFORMATION
                // Billing info (255) starts a chain of loads: it asks for the user properties (for "user-currencyCountry"),
                // whose 201 asks for them again (for "user-time"), whose 201 asks for current measurements (170),
                // which asks for device goals (275), where updateGoalDisplay finally dismisses the
                // progress shown in onResume. A failure at any step dismisses the progress and
                // ends the chain.
                userPropertyApi.requestParameters(LOG_TAG);
                // The next 201 response is matched by this value, so it has to hold the first
                // step's key when that response is handled.
                pendingPropertyRead = "user-currencyCountry";
                loadBillingInfo();

                Logger.logDebug(LOG_TAG, "REQ_GET_BILLING_INFORMATION SUCCESS");
                break;
            case 256: // REQ_PUT_UPDATE_BILLING_INFORMATION
                showElectricRate();
                Logger.logDebug(LOG_TAG,
                        "REQ_PUT_UPDATE_BILLING_INFORMATION SUCCESS");
                break;
            case 155: // REQ_DELETE_DEVICE

                // Result code 2 goes to the parent when this screen has one, otherwise to this
                // activity, before the screen finishes.
                if (getParent() != null) {
                    getParent().setResult(2);
                } else {
                    setResult(2);
                }
                if (DialogHelper.isProgressShowing()) {
                    DialogHelper.dismissProgress();
                }

                if (localDeviceUi) {
                    // On the local device UI the camera service's finishActivities is called as
                    // well as finishing this screen.
                    localDeviceService.finishActivities();
                }

                finish();

                Logger.logDebug(LOG_TAG, "REQ_DELETE_DEVICE SUCCESS");
                break;
            case 154: // REQ_PUT_UPDATE_DEVICE
                if (DialogHelper.isProgressShowing()) {
                    DialogHelper.dismissProgress();
                }
                Logger.logDebug(LOG_TAG, "REQ_PUT_UPDATE_DEVICE SUCCESS");
                break;
            case 275: { // REQ_GET_DEVICE_GOALS_BY_TYPE

                updateGoalDisplay();

                Logger.logDebug(LOG_TAG,
                        "REQ_GET_DEVICE_GOALS_BY_TYPE SUCCESS");
            }
            break;
            case 201: // REQ_GET_USER_PROPERTIES

                if (pendingPropertyRead != null) {

                    if (pendingPropertyRead.equals("user-time")) {

                        // Second 201 of the chain: sets the time and temperature labels from the
                        // loaded properties, then asks for measurements, which carry the model and
                        // firmware.
                        updateUserProperties();

                        deviceApi.requestCurrentMeasurements(LOG_TAG, deviceId);
                    } else if (pendingPropertyRead
                            .equals("user-currencyCountry")) {
                        // Requesting the properties again (for "user-time") moves the chain on. The next 201 success
                        // then refreshes the time and temperature labels instead of reloading the
                        // currency.
                        userPropertyApi.requestParameters(LOG_TAG);
                        pendingPropertyRead = "user-time";

                        // First 201 of the chain: the currency row and label are rebuilt from the
                        // stored table, while the second property read is in flight.
                        loadCurrencyInfo();

                    }
                }
                Logger.logDebug(LOG_TAG, "REQ_GET_USER_PROPERTIES SUCCESS");
                break;
            case 203: // REQ_PUT_UPDATE_USER_PROPERTY

                if (DialogHelper.isProgressShowing()) {
                    DialogHelper.dismissProgress();
                }

                // Shared by every property write. For example, choosing row 1 in the time dialog
                // writes "24"; here dialogChoice 1 with selectedSetting "user-time" sets the
                // 24-hour label. Row 0 with any other setting sets Fahrenheit.
                if (pendingPropertyWrite2 != null) {

                    if (pendingPropertyWrite2.equals("user-time")
                            || pendingPropertyWrite2.equals("user-temperature")) {

                        if (dialogChoice == 0) {
                            if (selectedSetting.equals("user-time")) {
                                formatValue
                                        .setText(R.string.twelve_hour);
                            } else {
                                degreeValue
                                        .setText(R.string.fahrenheit);
                            }
                        } else if (dialogChoice == 1) {
                            if (selectedSetting.equals("user-time")) {
                                formatValue
                                        .setText(R.string.twenty_four_hour);
                            } else {
                                degreeValue
                                        .setText(R.string.celsius);
                            }
                        }
                        pendingPropertyWrite2 = null;
                    } else if (pendingPropertyWrite2
                            .equals("user-currencyCountry")) {
                        pendingPropertyWrite2 = null;
                    } else if (pendingPropertyWrite2
                            .equals("user-currencyCode")) {
                        // A currency code write is followed by a country name write for the same
                        // index. The 203 response for that second write only clears the pending
                        // name.
                        updateCurrencyDisplay();

                        userPropertyApi.updateUserProperty(LOG_TAG,
                                "user-currencyCountry", PPApp.appSettings.getCountryName(Integer
                                        .toString(currencyIndex) + "name"));
                        pendingPropertyWrite2 = "user-currencyCountry";
                        Logger.logDebug(LOG_TAG, "USER_CURRENCY_CODE");
                    }
                }
                Logger.logDebug(LOG_TAG,
                        "REQ_PUT_UPDATE_USER_PROPERTY SUCCESS");
                break;
            case 234: // REQ_GET_RULE

                // close the dialog from the online rule dialog
                DialogHelper.dismissProgress();
                // The rules were just loaded, so the rules screen opened next shows them without
                // fetching them again.
                RoomHelper.needsRefresh = false;
                openRules();
                Logger.logDebug(LOG_TAG, "REQ_GET_RULE SUCCESS");
                break;
            case 170: // REQ_GET_CURRENT_MEASUREMENTS
                // Shows the model and firmware from the measurements, then asks for goals by type,
                // which brings the chain to its last step at 275.
                updateDeviceParameters();
                deviceApi.requestDeviceGoalsByType(LOG_TAG, deviceType);

                Logger.logDebug(LOG_TAG,
                        "REQ_GET_CURRENT_MEASUREMENTS SUCCESS");
                break;
        }

        msg.recycle();
    }

    /**
     * Every failure ends whatever chain it belongs to, since no case sends a further request. Only
     * a failed property write changes state, clearing the pending write so that a later 203 is not
     * matched to it.
     */
    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        // Reused keys must obtain new resource
        Message msg = responseCallbacks.obtainMessage(reqid, arg1, arg2,
                result);

        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }

        switch (reqid) {
            case 151:
                Logger.logError(LOG_TAG, "REQ_GET_DEVICE_LIST FAILURE");
                break;
            case 139:
                Logger.logError(LOG_TAG,
                        "REQ_GET_COUNTRIES_STATES_TIME_ZONES FAILURE");
                break;
            case 255:
                Logger.logError(LOG_TAG,
                        "REQ_GET_BILLING_INFORMATION FAILURE");
                break;
            case 256:
                Logger.logError(LOG_TAG,
                        "REQ_PUT_UPDATE_BILLING_INFORMATION FAILURE");
                break;
            case 155:
                Logger.logError(LOG_TAG, "REQ_DELETE_DEVICE FAILURE");
                break;
            case 154:
                Logger.logError(LOG_TAG, "REQ_PUT_UPDATE_DEVICE FAILURE");
                break;
            case 275: {
                Logger.logError(LOG_TAG,
                        "REQ_GET_DEVICE_GOALS_BY_TYPE FAILURE");
            }
            break;
            case 201:
                Logger.logError(LOG_TAG, "REQ_GET_USER_PROPERTIES FAILURE");
                break;
            case 203:
                pendingPropertyWrite2 = null;
                Logger.logError(LOG_TAG,
                        "REQ_PUT_UPDATE_USER_PROPERTY FAILURE");
                break;
            case 234:
                Logger.logError(LOG_TAG, "REQ_GET_RULE FAILURE");
                break;
            case 170:
                Logger.logError(LOG_TAG,
                        "REQ_GET_CURRENT_MEASUREMENTS FAILURE");
                break;
            default:
                break;
        }

        msg.recycle();
    }

    /**
     * This method is to download currency info based on the user profile
     * settings<br/>
     * Add download manager if the country list is not found on the app
     */
    private void loadCurrencyInfo() {

        // Finds the user's currency by counting rows until the codes match. A code not in the list
        // leaves the index one past the last row, which has no stored keys. The lookups then give
        // null, and "$", "USD" and "United States" are used. For example, "EUR" in the fourth row
        // gives index 3 and the keys "3symbol", "3code" and "3name".
        String code = PPApp.appSettings.getUserCurrencyCode();
        currencyIndex = 0;
        countryList = countryApi.getCountries();
        for (PPCountryInfoModel country : countryList) {

            if (country.getCurrencyCode().equals(code)) {
                break;
            }
            currencyIndex++;
        }

        if (PPApp.appSettings.getCurrencySymbol(currencyIndex + "symbol") == null) {
            currencySymbol = "$";
        } else {
            currencySymbol = PPApp.appSettings.getCurrencySymbol(currencyIndex + "symbol");
        }
        if (PPApp.appSettings.getCurrencyCode(currencyIndex + "code") == null) {
            currencyCode = "USD";
        } else {
            currencyCode = PPApp.appSettings.getCurrencyCode(currencyIndex + "code");
        }
        if (PPApp.appSettings.getCountryName(currencyIndex + "name") == null) {

            PPApp.appSettings.setCurrencyCountry("United States");
        } else {
            PPApp.appSettings.setCurrencyCountry(PPApp.appSettings.getCountryName(currencyIndex + "name"));
        }

        // Also stores currencyCode as the user's code, so the defaults chosen above are saved as
        // well.
        updateCurrencyDisplay();

    }

    /**
     * Sends the given description as "desc" in a device update; the 154 response only dismisses
     * progress. The title is then set from the field's current text, not from the argument. A
     * blank name is still sent, but the title stays as it was.
     */
    private void saveDeviceName(String description) {
        deviceName = deviceNameEdit.getText().toString();

        Logger.logDebug(LOG_TAG, "DeviceName = " + deviceName);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("desc", description);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        deviceApi.updateDevice(LOG_TAG, deviceId, jsonObj);

        if (!deviceName.replace(" ", "").replace("\n", "").equals("")) {
            titleView.setText(deviceName);
            PPDeviceWebViewActivity.currentTitle = deviceName;
            Logger.logDebug(LOG_TAG, "m_sDesc=" + deviceName);
        }

    }

    /**
     * This method is to save user given electric rate
     */
    private void saveElectricRate() {
        // Sends the rate as {"id": billing rate ID, "value": electricRate}, so the caller must set
        // electricRate first. The 256 response formats it through showElectricRate.
        JSONObject jsonObjBillInfo = new JSONObject();
        String billingRateId = Integer.toString(billingInfo
                .getBillingRateId());
        try {

            jsonObjBillInfo.put("id", billingRateId);
            jsonObjBillInfo.put("value", electricRate);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        deviceApi.updateBillingInformation(LOG_TAG, jsonObjBillInfo);

    }

    /**
     * Billing info from the device manager. Its rate ID goes with each rate update, and its rate
     * value fills the kWh label and acts as the fallback rate.
     */
    private PPBillingInfoModel billingInfo;

    /**
     * Puts the raw rate, without symbol or padding, into the label; an empty rate leaves the label
     * as it is. The currency dialog calls it so that the label shows a value until the 203 reply
     * reformats it.
     */
    private void loadBillingInfo() {
        final String billInfo = this.billingInfo.getBillingRateValue();

        if (!StringUtils.isEmpty(billInfo)) {
            kwattView.setText(billInfo);
        }
    }

    /**
     * Runs after the server accepts a rate. It stores the rate in settings and writes it back into
     * the field with the currency symbol, two decimals and the kwatt string. For example, "0.1"
     * becomes "$0.10 ", "0.125" is kept as is, and "5" becomes "$5.00 ".
     */
    private void showElectricRate() {
        if (electricRate != null) {
            if (!electricRate.equals("")) {
                PPApp.appSettings.setElectricRate(electricRate);

                if (currencySymbol != null) {

                    // The text from the point onward is checked: in "0.1" it is ".1", of length 2,
                    // so one zero is added; three or more characters mean two decimals are already
                    // there.
                    if (electricRate.contains(".")) {
                        int index = electricRate.indexOf(".");
                        String sBillRate = electricRate.substring(index);
                        Logger.logDebug(LOG_TAG, "IndexOf =  " + index);
                        Logger.logDebug(LOG_TAG, "m_sElecRate =  " + sBillRate);
                        if (sBillRate.length() < 3) {
                            kwattView.setText("");
                            electricRateEdit.setText(currencySymbol
                                    + electricRate
                                    + "0 "
                                    + getResources().getString(
                                    R.string.kwatt));
                        } else {
                            electricRateEdit.setText(currencySymbol
                                    + electricRate
                                    + " "
                                    + getResources().getString(
                                    R.string.kwatt));
                        }

                    } else {
                        electricRateEdit.setText(currencySymbol + electricRate
                                + ".00 "
                                + getResources().getString(R.string.kwatt));
                    }

                }
            }

            Logger.logDebug(LOG_TAG,
                    "REQ_PUT_ELECTRICITY_BILLINGINFO RES_SUCCESS");

        }

    }

    /**
     * Stores each country's name, currency code and currency symbol under its position in the
     * country list ("0name", "0code", "0symbol", ...), where the currency rows read them.
     */
    private void storeCurrencyTable() {
        List<PPCountryInfoModel> countries = countryApi.getCountries();
        for (int i = 0; i < countries.size(); i++) {
            PPCountryInfoModel country = countries.get(i);
            String code = country.getCurrencyCode();
            String symbol = code;
            try {
                // The symbol comes from java.util.Currency for the default locale, so the same
                // code can give different symbols on different devices. A null or unknown code
                // throws, and the catch keeps the code itself.
                symbol = java.util.Currency.getInstance(code).getSymbol();
            } catch (Exception e) {
                // Not an ISO 4217 code: the code itself is shown.
            }
            // putString takes the value first and the key second here, so the entries are stored
            // under keys such as "0name", "0code" and "0symbol".
            PPApp.appSettings.putString(country.getCountryName(), i + "name");
            PPApp.appSettings.putString(code, i + "code");
            PPApp.appSettings.putString(symbol, i + "symbol");
        }
    }

    /**
     * Writes "name - symbol (code)" for currencyIndex into the currency row and stores
     * currencyCode as the user's. It then formats the cached billing rate with a space after the
     * symbol: "0.1" with "$" becomes "$ 0.10 " followed by the kwatt string.
     */
    private void updateCurrencyDisplay() {
        PPApp.appSettings.setUserCurrencyCode(currencyCode);
        unitView.setText(PPApp.appSettings.getCountryName(Integer
                .toString(currencyIndex) + "name")
                + " - "
                + PPApp.appSettings.getCurrencySymbol(Integer
                .toString(currencyIndex) + "symbol")
                + " ("
                + PPApp.appSettings.getCurrencyCode(Integer
                .toString(currencyIndex) + "code") + ")");

        if (billingInfo.getBillingRateValue() != null
                && currencySymbol != null) {

            if (billingInfo.getBillingRateValue().contains(".")) {
                int index = billingInfo.getBillingRateValue().indexOf(
                        ".");
                String sBillRate = billingInfo.getBillingRateValue()
                        .substring(index);
                Logger.logDebug(LOG_TAG, "IndexOf =  " + index);
                Logger.logDebug(LOG_TAG, "sBillRate =  " + sBillRate);
                if (sBillRate.length() < 3) {
                    kwattView.setText(currencySymbol
                            + " "
                            + billingInfo
                            .getBillingRateValue()
                            + "0 "
                            + getResources().getString(
                            R.string.kwatt));
                } else {
                    kwattView.setText(currencySymbol
                            + " "
                            + billingInfo
                            .getBillingRateValue()
                            + " "
                            + getResources().getString(
                            R.string.kwatt));
                }
            } else {
                kwattView.setText(currencySymbol
                        + " "
                        + billingInfo
                        .getBillingRateValue()
                        + ".00 "
                        + getResources().getString(R.string.kwatt));
            }

        }
        // Once electricRate holds any text, even an empty string from an edit, the rate field and
        // the label just formatted are both cleared.
        if (electricRate != null) {
            electricRateEdit.setText("");
            kwattView.setText("");
        }
    }

    /**
     * Scans the manager's measurements for this device's entry and uses only the "model" and
     * "firmware" parameters. An empty model hides the model row and rounds the ID row instead; an
     * empty firmware hides the firmware row.
     */
    private void updateDeviceParameters() {
        List<PPDeviceParameterModel> parameters = this.deviceApi.getDeviceParameters();

        for (PPDeviceParameterModel currentParamModel : parameters) {
            Logger.logDebug(LOG_TAG, "currentParamModel Device id = "
                    + currentParamModel.getDeviceId());
            if (currentParamModel.getDeviceId().equals(deviceId)) {

                for (int i = 0; i < currentParamModel
                        .getDeviceParametersInfoModel().size(); i++) {
                    PPDeviceParameterInfoModel parameterInfo = currentParamModel
                            .getDeviceParametersInfoModel().get(i);
                    Logger.logDebug(LOG_TAG,
                            "getDeviceParametersInfoModel Name = "
                                    + parameterInfo.getName());
                    if (parameterInfo.getName().equals("model")) {
                        if (parameterInfo.getValue().isEmpty()) {
                            deviceModelLayout.setVisibility(View.GONE);
                            deviceIdLayout
                                    .setBackgroundResource(R.drawable.bg_round);
                        } else {
                            deviceModelLayout.setVisibility(View.VISIBLE);
                            deviceModelLayout
                                    .setBackgroundResource(R.drawable.bg_round_bottom);
                            modelValue.setText(parameterInfo.getValue());
                        }
                    } else if (parameterInfo.getName().equals("firmware")) {
                        if (parameterInfo.getValue().isEmpty()) {
                            firmwareLayout.setVisibility(View.GONE);
                        } else {
                            firmwareLayout.setVisibility(View.VISIBLE);
                            firmwareValue.setText(parameterInfo.getValue());
                        }
                    }
                }
            }

        }

    }

    /**
     * Only "24" selects the 24-hour label and only "F" selects Fahrenheit, so a missing or other
     * value gives 12-hour and Celsius. The indices kept here preselect the rows in
     * showTimeOrDegreeDialog.
     */
    private void updateUserProperties() {
        userPropertyApi.getUserProperties();
        for (PPUserPropertyModel currentPropertyModel : userPropertyApi
                .getUserProperties()) {
            Logger.logDebug(LOG_TAG, "currentPropertyModel Name = "
                    + currentPropertyModel.sName);
            if (currentPropertyModel.sName.equals("ppc.api.user-time")) {
                Logger.logDebug(LOG_TAG, "currentPropertyModel time Value = "
                        + currentPropertyModel.sValue);
                if (currentPropertyModel.sValue != null
                        && currentPropertyModel.sValue.equals("24")) {
                    formatValue
                            .setText(R.string.twenty_four_hour);
                    userTimeFormat = 1;
                } else {
                    formatValue
                            .setText(R.string.twelve_hour);
                    userTimeFormat = 0;
                }
            } else if (currentPropertyModel.sName
                    .equals("ppc.api.user-temperature")) {
                Logger.logDebug(LOG_TAG, "currentPropertyModel temp Value = "
                        + currentPropertyModel.sValue);
                if (currentPropertyModel.sValue != null
                        && currentPropertyModel.sValue.equals("F")) {
                    degreeValue.setText(R.string.fahrenheit);
                    userDegreeUnit = 0;
                } else {
                    degreeValue.setText(R.string.celsius);
                    userDegreeUnit = 1;
                }
            }
        }
    }

    /**
     * Last step of the load chain: it dismisses the progress and sets the scenario label. With no
     * goals, the scenario row is hidden and the rules row takes the rounded bottom of the group.
     */
    private void updateGoalDisplay() {
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }

        // determine the goal for this device
        if (deviceApi.getDeviceGoals().isEmpty() == false) {

            List<PPDeviceGoalsModel> goalList = this.deviceApi
                    .getDeviceGoals();

            for (int i = 0; i < goalList.size(); i++) {
                PPDeviceGoalsModel goal = goalList.get(i);

                // With no goal ID from the intent, the stored scenario index picks the goal by
                // position; otherwise the goal with the matching ID is shown. In both cases the
                // first match ends the loop.
                if (this.goalId == 0) {

                    if (PPApp.appSettings.getScenarioIndex(deviceId) == i) {
                        scenarioDetailView.setText(goal.getName());
                        Logger.logDebug(LOG_TAG,
                                "currentGoal name = " + goal.getName());
                        break;
                    }
                } else if (this.goalId == goal.getId()) {
                    scenarioDetailView.setText(goal.getName());
                    Logger.logDebug(LOG_TAG,
                            "currentGoal name = " + goal.getName());
                    break;
                }
            }

        } else {
            rulesOptionLayout
                    .setBackgroundResource(R.drawable.bg_round_bottom);
            scenarioOptionLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Property name of the last opened time or degree dialog; the 203 handler uses it to decide
     * which label to change.
     */
    private String selectedSetting = null;

    /**
     * One dialog serves both settings. "user-time" offers 12 and 24 hour, and any other name
     * offers Fahrenheit and Celsius, each preselected from the value updateUserProperties loaded.
     * Save writes "12"/"24" or "F"/"C" and records the pending write; the label changes only when
     * the 203 arrives.
     */
    private void showTimeOrDegreeDialog(String sName) {
        // create an alert dialog to choose between 12hr and 24hr and F and C
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(appContext);

        String item1;
        String item2;

        final String Name = sName;
        selectedSetting = sName;

        if (sName.equals("user-time")) {
            item1 = getString(R.string.twelve_hour);
            item2 = getString(R.string.twenty_four_hour);
            dialogBuilder.setTitle(R.string.select_time_format);
            dialogChoice = userTimeFormat;
        } else {
            item1 = getString(R.string.fahrenheit);
            item2 = getString(R.string.celsius);
            dialogBuilder.setTitle(R.string.select_degree_format);
            dialogChoice = userDegreeUnit;
        }

        final String[] items = {item1, item2};
        dialogBuilder
                .setSingleChoiceItems(items, dialogChoice,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Only records the row. Nothing is written until Save, and Cancel
                                // leaves the stored setting as it was.
                                dialogChoice = whichButton;
                                Logger.logDebug(LOG_TAG, "whichButton = "
                                        + dialogChoice);
                            }
                        })
                .setPositiveButton(R.string.button_save,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Logger.logDebug(
                                        LOG_TAG,
                                        "ok whichButton = "
                                                + dialogChoice);
                                if (dialogChoice == 0) {
                                    if (Name.equals("user-time")) {
                                        userPropertyApi.updateUserProperty(LOG_TAG,
                                                "user-time", "12");
                                        pendingPropertyWrite2 = "user-time";
                                    } else {

                                        userPropertyApi.updateUserProperty(LOG_TAG,
                                                "user-temperature", "F");
                                        pendingPropertyWrite2 = "user-temperature";
                                    }
                                } else if (dialogChoice == 1) {
                                    if (Name.equals("user-time")) {
                                        userPropertyApi.updateUserProperty(LOG_TAG,
                                                "user-time", "24");
                                        pendingPropertyWrite2 = "user-time";
                                    } else {

                                        userPropertyApi.updateUserProperty(LOG_TAG,
                                                "user-temperature", "C");
                                        pendingPropertyWrite2 = "user-temperature";
                                    }
                                }
                                // Sets the device web view screen's static reloadOnResume flag
                                // after any save.
                                PPDeviceWebViewActivity.reloadOnResume = true;
                            }
                        })
                .setNegativeButton(R.string.alert_common_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // action when cancel.. nothing to happen

                            }
                        });
        dialogBuilder.show();
    }

    /**
     * One listener serves every row and button that uses it; it dispatches on the view ID.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    saveAndFinish();
                    break;
                case R.id.btn_okay:
                case R.id.rl_camera_device_overlayLayout:
                    overlayDialog.dismiss();
                    // turn off next time
                    PPApp.appSettings.putBoolean("electricity_option", false);
                    break;
                case R.id.et_electric_rate:
                    // The touch listener has just cleared the field on ACTION_DOWN, so the click
                    // puts back the last raw rate with the cursor at its end.
                    electricRateEdit.setText(electricRate);
                    electricRateEdit.setSelection(electricRateEdit.length());
                    break;
                case R.id.layout_clear_cache:
                    // The clear-cache row hides only when clearWebView returns true, but the
                    // backgrounds below change either way.
                    if (PPDeviceWebViewActivity.clearWebView()) {
                        clearCacheLayout.setVisibility(View.GONE);
                    }

                    // The row drawn as the group's bottom depends on the device type ID: firmware
                    // for the first set of IDs, the device ID row for the second set, and the
                    // model row for all others.
                    if (deviceTypeId == 2012 || deviceTypeId == 2013
                            || deviceTypeId == 15) {
                        firmwareLayout
                                .setBackgroundResource(R.drawable.bg_round_bottom);
                    } else if ((deviceTypeId == 10033)
                            || (deviceTypeId >= 1000 && deviceTypeId <= 1005)
                            || deviceTypeId == 1100) {
                        deviceIdLayout
                                .setBackgroundResource(R.drawable.bg_round_light_rect_top_bottom);
                    } else {
                        deviceModelLayout
                                .setBackgroundResource(R.drawable.bg_round_bottom);
                    }

                    break;
                case R.id.iv_name_cancel:
                case R.id.layout_name_cancel:
                    deviceNameEdit.setText("");
                    nameCancelIcon.setVisibility(View.GONE);

                    // After clearing, the keyboard is asked to show so that the user can type a
                    // new name straight away.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(deviceNameEdit, 0);
                    break;
                case R.id.iv_unit_cancel:
                case R.id.layout_unit_cancel:
                    electricRateEdit.setText("");
                    kwattView.setText("");
                    unitCancelIcon.setVisibility(View.GONE);

                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(electricRateEdit, 0);
                    break;
                case R.id.layout_temp_degree:
                    showTimeOrDegreeDialog("user-temperature");
                    break;
                case R.id.layout_time_format:
                    showTimeOrDegreeDialog("user-time");
                    break;
                case R.id.layout_currency_unit:
                    showCurrencyDialog();
                    break;
                case R.id.layout_product_faq: {
                    Intent itFaq = new Intent(PPDeviceOptionActivity.this,
                            PPSettingFaqActivity.class);
                    itFaq.putExtra("DEVICEID", deviceId);
                    itFaq.putExtra("DEVICETYPE", deviceType);
                    itFaq.putExtra("PRODUCT_FAQ", true);
                    startActivity(itFaq);
                }
                break;
                case R.id.layout_rules_option: {
                    // Rules are fetched again from the server. The 234 response dismisses this
                    // progress, marks the rules as loaded and opens the rule list.
                    ruleApi.requestRules(LOG_TAG, true);
                    DialogHelper.showProgress(appContext, false);
                }
                break;
                case R.id.layout_scenario_option: {
                    // Clears the intent's goal ID, so that after the scenario screen returns the
                    // stored scenario index decides the label.
                    goalId = 0;
                    Intent itScenario = new Intent(PPDeviceOptionActivity.this,
                            PPScenariosActivity.class);
                    itScenario.putExtra("DEVICETYPE", deviceType);
                    itScenario.putExtra("TITLE", title);
                    itScenario.putExtra("DEVICEID", deviceId);
                    itScenario.putExtra("isOOBE", false);
                    startActivity(itScenario);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the positive button acts: it shows progress, sends the delete and resets the stored
     * scenario index for the device to 0. The 155 response sets the result and finishes the
     * screen.
     */
    DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    // Delete device
                    {

                        DialogHelper.showProgress(appContext, false);

                        deviceApi.deleteDevice(LOG_TAG, deviceId);
                        // The scenario index is reset when the request is sent, before the server
                        // has confirmed the delete.
                        PPApp.appSettings.setScenarioIndex(deviceId, 0);

                        dialog.dismiss();
                    }
                }
                break;
                default:
                    // do nothing
                    break;
            }
        }
    };

    /**
     * Shows a message that can only be closed with its single button, which does nothing else.
     */
    private void showMessage(String sMessage) {
        // builder
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

        // set onClickListener
        alt_bld.setMessage(sMessage)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dismiss),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // do nothing
                            }
                        });

        // show
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     * Static, so it outlives this activity and is shared by all instances; initViews resets it to
     * an empty list each time the screen is created.
     */
    private static ArrayList<PPCountryInfoModel> countryList = null;

    /****
     * This method is responsible for displaying the currency list for user to
     * set MY ELECTRICITY<br/>
     * User will be able to change the value from dialog.
     */
    public void showCurrencyDialog() {
        // Builds one row per country from the stored table: "name - symbol (code)", or the name
        // alone for country code "XX". A country with a null name leaves its row null.
        // currencyIndex preselects the user's row.
        int countryListSize = 0;
        countryList = countryApi.getCountries();
        countryListSize = countryList.size();

        if (countryListSize > 0) {
            currencyNames = new String[countryListSize];
            for (int i = 0; i < countryList.size(); i++) {
                if (countryList.get(i).getCountryName() != null) {

                    // Countries coded "XX" show only their name, without symbol or code.
                    if (countryList.get(i).getCountryCode().equals("XX")) {
                        currencyNames[i] = PPApp.appSettings
                                .getCountryName(Integer.toString(i) + "name");
                    } else {
                        currencyNames[i] = PPApp.appSettings
                                .getCountryName(Integer.toString(i)
                                        + "name")
                                + " - "
                                + PPApp.appSettings.getCurrencySymbol(Integer
                                .toString(i) + "symbol")
                                + " ("
                                + PPApp.appSettings.getCurrencyCode(Integer
                                .toString(i) + "code") + ")";
                    }

                    if (currencyFilter != null) {
                        if (currencyNames[i].contains(currencyFilter)) {
                            selectedCountryIndex = i;
                        }
                    }

                }

                Logger.logDebug(LOG_TAG, "countryInfo =====" + currencyNames[i]);
            }
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.select_currency);
        dialogBuilder.setSingleChoiceItems(currencyNames, currencyIndex,
                new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Picking a row closes the dialog straight away; there is no separate Save
                        // button.
                        dialog.dismiss();

                        Logger.logDebug("PPDeviceNameEditActivity",
                                "Currency code = "
                                        + PPApp.appSettings.getCurrencyCode(Integer
                                        .toString(whichButton)
                                        + "code"));
                        userPropertyApi.updateUserProperty(LOG_TAG,
                                "user-currencyCode", PPApp.appSettings
                                        .getCurrencyCode(Integer.toString(whichButton)
                                                + "code"));
                        pendingPropertyWrite2 = "user-currencyCode";

                        currencySymbol = PPApp.appSettings.getCurrencySymbol(Integer
                                .toString(whichButton) + "symbol");
                        currencyCode = PPApp.appSettings.getCurrencyCode(Integer
                                .toString(whichButton) + "code");
                        PPApp.appSettings.setCurrencyCountry(PPApp.appSettings.getCountryName(Integer
                                .toString(whichButton) + "name"));
                        PPApp.appSettings.setUserCurrencyCode(currencyCode);
                        currencyIndex = whichButton;
                        PPDeviceWebViewActivity.reloadOnResume = true;
                        // The new code, symbol, country and index are applied locally before the
                        // server replies. The label shows the raw rate until the 203 reply runs
                        // updateCurrencyDisplay and then writes the country name.
                        loadBillingInfo();

                    }
                });
        dialogBuilder.show();

    }

    // ====Private Methods====

    /**
     * Opens the rules now for edit<br/>
     * <p/>
     */
    private void openRules() {
        // Marks this device as the rule manager's selected device and opens the rule list with a
        // bundle naming the device and flagging that it came from a device page.
        rulesByDevice = ruleApi.getRules();

        // The rule list opens filtered to this device; coming from a device page, it loads the
        // rules itself when none are loaded yet.
        if (rulesByDevice != null) {
            List<PPRuleModel> m_RulesInfoListModels = rulesByDevice
                    .get(deviceId);

            if (m_RulesInfoListModels == null) {
                m_RulesInfoListModels = new ArrayList<PPRuleModel>();
            }
        }

            Intent itRuleList = new Intent(this, PPRuleListActivity.class);
            this.ruleApi.setSelectedDevice(deviceId);
            // Bundle
            Bundle m_Bundle = new Bundle();
            m_Bundle.putString("RULE_SELECTED_ITEM_ID", deviceId);
            m_Bundle.putBoolean("IS_FROM_DEVICE_PAGE", true);
            itRuleList.putExtra("RULE_BUNDLE", m_Bundle);
            startActivity(itRuleList);

    }

    /**
     * Hides the keyboard and sends the name only if it was edited and differs from the title, for
     * example when "Lamp" was changed to "Desk lamp".
     */
    private void saveAndFinish() {
        hideKeyboard(deviceNameEdit);

        // deviceName is null until the name is edited; the name is saved only when it was edited
        // and differs from the title.
        if (deviceName != null && !deviceName.equals(title)) {
            saveDeviceName(deviceName);
        }

        // The finish is posted on uiHandler to run 500 ms later instead of at once.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ====Public Fields====
    public static Context appContext = null;

    // ====Handlers====

    private static class FaqHandler extends Handler {
        /**
         * A weak reference, so a late FAQ response does not keep a closed activity in memory;
         * messages that arrive after the activity has been collected are dropped.
         */
        private final WeakReference<PPDeviceOptionActivity> activityRef;

        public FaqHandler(PPDeviceOptionActivity activity) {
            activityRef = new WeakReference<PPDeviceOptionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PPDeviceOptionActivity wkRef = activityRef.get();
            if (wkRef == null) {
                return;
            }

            // msg.what values 1 and 2 keep the FAQ row visible; -1, 0 and any other value hide it.
            switch (msg.what) {
                case -1:
                case 0: {
                    // Hide the faq section
                    Logger.logDebug(LOG_TAG,
                            "FILE- NO_FILE_EXISTENCE SET VISIBLE FAQ OPTION");
                    wkRef.productFaqLayout.setVisibility(View.GONE);
                    break;
                }
                case 1:
                case 2: {
                    Logger.logDebug(LOG_TAG, "FILE- FILE_EXISTENCE");
                    break;
                }
                default:
                    Logger.logDebug(LOG_TAG, "SET INVISIBLE FAQ OPTION");
                    wkRef.productFaqLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Created in onCreate before the FAQ request is sent; faqHandler receives its result.
     */
    private UrlRequester faqPresenter = null;

    // Rejects input that consists only of Hangul characters
    public InputFilter hangulInputFilter = new InputFilter() {
        // Returning "" drops the inserted text and null accepts it unchanged. Only the inserted
        // piece is tested, not the whole field, so typing one Hangul letter after "abc" is
        // rejected while a paste that mixes Hangul with Latin letters is kept.
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[\u3131-\u3163\uac00-\ud7a3]*$");
            if (ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };
}
