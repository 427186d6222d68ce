/*
 * Shows and controls one device on its own screen. The screen has a circular dial for setpoints or
 * levels, or a gauge for readings and switches, plus rows that open history, rules, schedules,
 * scenarios, FAQ and options. onResume registers the response handler and fires the device
 * requests; each device list response (151) redraws the controls through loadControlItems, which
 * picks numbered slots and draws each with setControlItem, then sets the next poll ten seconds
 * ahead. Taps and drags are first kept in pendingModes or pendingSettings, so redraws show them at
 * once, and are sent later from Timer threads: setpoints after 100 ms, modes after one to five
 * seconds. onPause cancels all three timers.
 */
package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PowerCostCalculator;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.UrlRequester;
import com.ixrovik.presencepro.network.HttpGetRequester;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.rules.PPRuleListActivity;
import com.ixrovik.presencepro.views.settings.PPSettingFaqActivity;
import com.ixrovik.presencepro.widget.circularseekbar.CircularSeekBar;
import com.ixrovik.presencepro.widget.timline.TimelineColors;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.StringUtils;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.RoomHelper;
import com.ixrovik.virtuoso.models.PPDeviceGoalsModel;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceDialModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceGaugeModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceParameterStringModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceTypeModel;
import com.ixrovik.virtuoso.models.rules.PPRuleModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Server answers come back through onResponseSuccess and onResponseFailure, which the
 * ResponseHandler field forwards with the request id and tag. The swipe refresh callback is
 * implemented but does nothing on this screen.
 */
public class PPDeviceLocalViewActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, ResponseListener {

    /**
     * Besides logging, the same value is the tag on every manager request and the key for
     * registering and unregistering the response handler, so it must stay identical between
     * onResume and onPause.
     */
    private static final String TAG = PPDeviceLocalViewActivity.class.getSimpleName();
    /**
     * Both come from the launching intent. deviceType stays a string for intents, the FAQ URL and
     * lookups by type, and is parsed once into deviceTypeId for the numeric checks spread through
     * the class.
     */
    private String deviceId, deviceType;
    /**
     * The static FaqFileHandler sets it through its weak reference to this screen.
     */
    private boolean productFaq;
    /**
     * dialDragging is true only between touch start and touch stop, which keeps programmatic
     * setProgress calls made during a redraw from changing the drag value. heatAdjusting and
     * coolAdjusting record which thumb of the dual dial moved last; sendSettingCommand reads them.
     */
    private boolean scheduleMode, dialDragging, heatAdjusting, coolAdjusting;
    /**
     * A deviceCategory from 7000 to 7998 selects the setpoint paths everywhere in this class.
     * goalId is filled in updateGoal and handed to the options screen.
     */
    private int deviceTypeId, deviceCategory, goalId;
    /**
     * dialSetting is the value shown and stepped by plus and minus; dragSetting is the value under
     * the finger during a drag. sendPendingSetting picks between them by settingSource.
     */
    private float dialSetting, dragSetting;
    /**
     * temperatureUnit is "C" or "F" once loadTemperatureUnit ran. matchedParam is written by
     * findKeyContaining as a side effect and read right after through getParamFloat(matchedParam),
     * so those two calls must stay next to each other.
     */
    private String temperatureUnit, deviceTitle, sensorName, iconName, matchedParam;
    /**
     * Milliseconds since the epoch, taken from the intent; 0 makes updateLastConnected show the
     * disconnected text instead of a date.
     */
    private long lastMeasureDate;
    private Context context;
    private CircularSeekBar seekBar;
    private Button backButton, optionButton, securityDrillButton;
    private Dialog overlayDialog;
    private RelativeLayout historyLayout, schedulesLayout, rulesLayout, scenarioLayout, faqLayout, controllableLayout;
    private LinearLayout testAlarmLayout;
    private TextView titleView, sensorsTitleView, statusView, batteryLevelView, scenarioDetailView, updatedDateView,
            plusView, minusView, currentValueView, unitView, secondModeView, tertiaryModeView, tertiaryModeIconView,
            quarternaryModeView, quinaryModeView, modeInfoView,
            sensorsIconView, historyIconView, rulesIconView, scenarioIconView, faqIconView, scheduleIconView,
            secondModeIconView, quarternaryModeIconView, quinaryModeIconView;

    /**
     * Turns the current power reading into the monthly cost text of the billing slot.
     */
    private PowerCostCalculator billingHelper;
    /**
     * Chosen but unsent modes, keyed by names such as "systemMode", "fanMode", "onOff" or
     * "lockUnlock". Redraws prefer these over the device values, and the command task removes an
     * entry once it is sent, except for electrical meters.
     */
    private HashMap<String, Integer> pendingModes;
    /**
     * Setpoints not yet confirmed. Keys are a mode number ("3" cooling, "4" heating),
     * "currentLevel", or, for type 4220, the device type. For categories 7000–7998 the values are
     * in Celsius. The pending command clears them once it has sent the setting.
     */
    private HashMap<String, Float> pendingSettings;

    /**
     * Shared singletons. This screen's handler is registered with the device, rule and settings
     * managers in onResume and removed from them in onPause.
     */
    private final DeviceManager deviceManager = DeviceManager.getInstance();
    private final RoomHelper ruleManager = RoomHelper.getInstance();
    private final CameraService sessionManager = CameraService.getInstance();
    private final ParameterManager settingsManager = ParameterManager.getInstance();
    /**
     * Hands manager responses back to this screen's ResponseListener methods.
     */
    private final ResponseHandler deviceListener = new ResponseHandler(this);
    /**
     * Null until rules are loaded; the schedule and rule rows then request them, and the rule
     * response (234) opens the list.
     */
    private Map<String, List<PPRuleModel>> ruleMap = null;

    /**
     * Created on first use by any dial setter, so it stays null on screens that only ever draw a
     * gauge. The mode tap uses that null to choose between dial and gauge mode cycling; plus and
     * minus read its range without checking for null.
     */
    private PPDeviceDialModel dialModel = null;
    private PPDeviceGaugeModel gaugeModel = null;
    private PPDeviceParameterStringModel parameterStringModel = null;
    private PPDeviceTypeModel deviceTypeModel = null;
    private UrlRequester faqLoader;

    /**
     * Each timer and task pair is cleared together by its cancel method: pending sends a setpoint,
     * command sends a mode, refresh polls the device.
     */
    private Timer pendingTimer, commandTimer, refreshTimer;
    private TimerTask pendingTask, commandTask, refreshTask;

    /**
     * 1 after a drag and 2 after plus or minus; outside the setpoint categories sendPendingSetting
     * uses it to pick dragSetting or dialSetting.
     */
    private int settingSource;
    /**
     * Receives the result of the FAQ file lookup started in initViews and sets productFaq from it.
     */
    private final FaqFileHandler fileHandler = new FaqFileHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_local_view);

        context = this;

        sessionManager.register(this);

        // Starts with no setting source and no overlay; both dial values stay 0 until the first
        // redraw sets them from the device.
        settingSource = 0;
        overlayDialog = null;
        scheduleMode = false;
        dragSetting = 0.0f;
        dialSetting = 0.0f;

        // Reads the extras, binds the views and starts the FAQ lookup; device data only arrives
        // after onResume sends the requests.
        initViews();
    }

    private void initViews() {
        // Without extras the device fields keep their defaults of null and 0, and every later step
        // uses them as they are.
        Bundle dlBundle = getIntent().getExtras();
        if (dlBundle != null) {
            deviceTitle = dlBundle.getString("deviceTitle");
            deviceId = dlBundle.getString("deviceId");
            deviceType = dlBundle.getString("deviceType");
            iconName = dlBundle.getString("icon");
            deviceCategory = dlBundle.getInt("deviceTypeCategory");
            lastMeasureDate = dlBundle.getLong("lastMeasureDateMs");
            // Throws NumberFormatException when deviceType is not a number, so the launching
            // screen must pass a numeric type string.
            deviceTypeId = Integer.parseInt(deviceType);
        }

        titleView = (TextView) findViewById(R.id.tv_title);
        sensorsTitleView = (TextView) findViewById(R.id.tv_sensors_title);
        statusView = (TextView) findViewById(R.id.tv_status);
        batteryLevelView = (TextView) findViewById(R.id.tv_battery_level);
        scenarioDetailView = (TextView) findViewById(R.id.tv_scenario_detail);
        updatedDateView = (TextView) findViewById(R.id.tv_updated_date);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        optionButton = (Button) findViewById(R.id.btn_option);
        optionButton.setOnClickListener(clickListener);

        historyLayout = (RelativeLayout) findViewById(R.id.rl_history);
        historyLayout.setOnClickListener(clickListener);

        schedulesLayout = (RelativeLayout) findViewById(R.id.rl_schedules);
        schedulesLayout.setOnClickListener(clickListener);

        rulesLayout = (RelativeLayout) findViewById(R.id.rl_rules);
        rulesLayout.setOnClickListener(clickListener);

        scenarioLayout = (RelativeLayout) findViewById(R.id.rl_scenario);
        scenarioLayout.setOnClickListener(clickListener);

        faqLayout = (RelativeLayout) findViewById(R.id.rl_faq);
        faqLayout.setOnClickListener(clickListener);

        // The title from the intent shows at once; loadDeviceTitle replaces it from the device
        // list after the first 151 response.
        titleView.setText(deviceTitle);

        controllableLayout = (RelativeLayout) findViewById(R.id.rl_controllable);

        statusView = (TextView) findViewById(R.id.tv_status);

        testAlarmLayout = (LinearLayout) findViewById(R.id.ll_test_alarm);
        securityDrillButton = (Button) findViewById(R.id.btn_security_drill);
        securityDrillButton.setOnClickListener(clickListener);

        plusView = (TextView) findViewById(R.id.tv_plus);
        plusView.setOnClickListener(clickListener);

        minusView = (TextView) findViewById(R.id.tv_minus);
        minusView.setOnClickListener(clickListener);

        currentValueView = (TextView) findViewById(R.id.tv_current_value);
        unitView = (TextView) findViewById(R.id.tv_unit);

        modeInfoView = (TextView) findViewById(R.id.tv_mode_info);
        modeInfoView.setOnClickListener(clickListener);

        secondModeView = (TextView) findViewById(R.id.tv_second_mode);
        secondModeView.setOnClickListener(clickListener);

        tertiaryModeView = (TextView) findViewById(R.id.tv_teri_mode);
        tertiaryModeView.setOnClickListener(clickListener);

        tertiaryModeIconView = (TextView) findViewById(R.id.tv_teri_mode_icon);
        quarternaryModeView = (TextView) findViewById(R.id.tv_quarternary_mode);
        quarternaryModeView.setOnClickListener(clickListener);

        quinaryModeView = (TextView) findViewById(R.id.tv_quinary_mode);
        quinaryModeView.setOnClickListener(clickListener);

        // Icon lookups use iconName and deviceTypeId, so this must run after the extras above were
        // read.
        initModeIcons();

        seekBar = (CircularSeekBar) findViewById(R.id.circularSeekBar);
        seekBar.setCircleColor(TimelineColors.CIRCLE_COLOR);
        seekBar.setCircleProgressColor(TimelineColors.PROGRESS_COLOR);
        seekBar.setPointerAlpha(100);

        // These helpers must exist before updateControlVisibility and the seek bar listener below,
        // which call into them.
        deviceTypeModel = new PPDeviceTypeModel(context);
        parameterStringModel = new PPDeviceParameterStringModel(context);
        billingHelper = new PowerCostCalculator(context);

        pendingModes = new HashMap<String, Integer>();
        pendingSettings = new HashMap<String, Float>();

        faqLoader = new HttpGetRequester();

        // The current value works as a mode button only for electrical meters and type 9010; on
        // other devices only the mode label below the value cycles modes.
        if (deviceTypeModel.isElectricalMeter(deviceCategory) || deviceTypeId == 9010) {
            currentValueView.setOnClickListener(clickListener);
        }

        // Built from the server URL and the device type; the answer arrives later in fileHandler,
        // and until then productFaq stays false.
        String faqURL = PPApp.getServerUrl() + "/templates/" + deviceType + "/faq.html";
        faqLoader.request(fileHandler, faqURL);

        // Decides the history row, the alarm block and plus and minus from the device type alone,
        // before any device data has arrived.
        updateControlVisibility();

        updateLastConnected();

        // The spinner stays up until updateGoal runs on the device list response or any request
        // fails.
        DialogHelper.showProgress(context, true);

        // Progress values are offsets from the dial minimum, so every handler adds a minimum back
        // to get a real setting.
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                // Only user drags change the value. Example: with a minimum of 7 and progress 15
                // the setting is 22, shown as "22".
                if (dialDragging) {
                    dragSetting = progress + dialModel.fMinimumSetting;
                    dialSetting = dragSetting;

                    String currentValue = Integer.toString((int) dragSetting);
                    currentValueView.setText(currentValue);
                }
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // A dual dial drag is sent at once by sendSettingCommand, which reads the heat and
                // cool flags, so the flags are cleared only after that call. A single dial drag
                // goes through the pending path with settingSource 1.
                if (coolAdjusting || heatAdjusting) {
                    sendSettingCommand(dragSetting);

                    coolAdjusting = false;
                    heatAdjusting = false;
                } else {
                    settingSource = 1;
                    prepareSettingChange(dragSetting);
                }

                dialDragging = false;
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                // A new touch forgets which thumb moved last; the heat or cool callback sets it
                // again if a dual dial thumb moves.
                dialDragging = true;

                heatAdjusting = false;
                coolAdjusting = false;
            }

            @Override
            public void onHeatProgressChanged(CircularSeekBar circularSeekBar, int heatProgress, int coolProgress) {
                if (dialDragging) {
                    // Both thumbs are offsets from the minimum cooling setting, as
                    // setDualDialRange placed them. With a minimum of 7, heat progress 13 and cool
                    // progress 17 show "20 / 24".
                    dragSetting = heatProgress + dialModel.fMinimumCoolSetting;

                    int coolValue = (int) (coolProgress + dialModel.fMinimumCoolSetting);

                    currentValueView.setText(String.format("%d / %d", (int) dragSetting, coolValue));

                    heatAdjusting = true;
                    coolAdjusting = false;
                }
            }

            @Override
            public void onCoolProgressChanged(CircularSeekBar circularSeekBar, int heatProgress, int coolProgress) {
                if (dialDragging) {
                    // Same offset as the heat thumb; here dragSetting holds the cooling value that
                    // the stop handler will send.
                    dragSetting = coolProgress + dialModel.fMinimumCoolSetting;

                    int heatValue = (int) (heatProgress + dialModel.fMinimumCoolSetting);

                    currentValueView.setText(String.format("%d / %d", heatValue, (int) dragSetting));

                    coolAdjusting = true;
                    heatAdjusting = false;
                }
            }
        });
    }

    /**
     * One listener serves the screen's views and the help overlay's button and background,
     * switching on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.btn_back:
                    finish();
                    break;

                case R.id.btn_option:
                    openOptions();
                    break;

                case R.id.rl_history:
                    openHistory();
                    break;

                case R.id.rl_schedules:
                    // Rules are fetched only when none are loaded yet; scheduleMode remembers
                    // which row was tapped, so the 234 response opens the matching list.
                    ruleMap = ruleManager.getRules();

                    scheduleMode = true;
                    if (ruleMap == null) {
                        ruleManager.requestRules(TAG, true);
                        DialogHelper.showProgress(context, true);
                    } else {
                        openRuleList(true);
                    }
                    break;

                case R.id.rl_rules:
                    ruleMap = ruleManager.getRules();

                    scheduleMode = false;
                    if (ruleMap == null) {
                        ruleManager.requestRules(TAG, true);
                        DialogHelper.showProgress(context, true);
                    } else {
                        openRuleList(false);
                    }
                    break;

                case R.id.rl_scenario:
                    openScenarios();
                    break;

                case R.id.rl_faq:
                    openFaq();
                    break;

                case R.id.btn_security_drill:
                    // Sends three alarm parameters, each set to "1", in one request. The block
                    // holding this button is made visible only for types 9002 and 9009.
                    List<JSONObject> commands = new ArrayList<JSONObject>();
                    JSONObject command1 = new JSONObject();
                    JSONObject command2 = new JSONObject();
                    JSONObject command3 = new JSONObject();

                    command1.put("name", "ppc.alarmWarn");
                    command1.put("value", "1");
                    commands.add(command1);

                    command2.put("name", "ppc.alarmDuration");
                    command2.put("value", "1");
                    commands.add(command2);

                    command3.put("name", "ppc.alarmStrobe");
                    command3.put("value", "1");
                    commands.add(command3);

                    deviceManager.setParameters(TAG, deviceId, commands);
                    break;

                case R.id.tv_plus:
                    // Steps by 1 whatever the increment, up to the dial maximum, and needs
                    // dialModel, so plus only works after a dial was drawn. Example: 22 with a
                    // minimum of 7 becomes 23 and moves the dial to 16.
                    settingSource = 2;

                    if (dialSetting < dialModel.fMaximumSetting) {
                        dialSetting++;

                        currentValueView.setText(Integer.toString((int) dialSetting));
                        Logger.logDebug(TAG, "PLUS = " + dialSetting);
                        seekBar.setProgress((int) dialSetting - (int) dialModel.fMinimumSetting);

                        prepareSettingChange(dialSetting);
                    }
                    break;

                case R.id.tv_minus:
                    settingSource = 2;

                    // Mirror of plus: it stops at the dial minimum. From 8 with a minimum of 7 it
                    // goes to 7 and moves the dial to position 0.
                    if (dialSetting > dialModel.fMinimumSetting) {
                        dialSetting--;

                        currentValueView.setText(Integer.toString((int) dialSetting));
                        Logger.logDebug(TAG, "MINUS = " + dialSetting);
                        seekBar.setProgress((int) dialSetting - (int) dialModel.fMinimumSetting);

                        prepareSettingChange(dialSetting);
                    }
                    break;

                case R.id.tv_current_value:
                case R.id.tv_mode_info:
                    // A screen that drew a dial cycles the device's mode; a screen with only a
                    // gauge cycles the outlet or lock state.
                    if (dialModel != null) {
                        selectDialMode();
                    } else {
                        selectGaugeMode();
                    }
                    break;

                case R.id.tv_second_mode:
                    selectSecondaryAction();
                    break;

                case R.id.tv_teri_mode:
                    selectTertiaryAction();
                    break;

                case R.id.tv_quarternary_mode:
                    selectQuarternaryAction();
                    break;

                case R.id.tv_quinary_mode:
                    selectQuinaryAction();
                    break;

                case R.id.btn_okay:
                case R.id.rl_camera_device_overlayLayout:
                    // Closing the help overlay turns off the setting for that overlay, so it is
                    // not shown again: the electricity help for electrical meters, the auto mode
                    // help for every other device.
                    overlayDialog.dismiss();

                    if (deviceTypeModel.isElectricalMeter(deviceCategory)) {
                        PPApp.appSettings.putBoolean("electricity", false);
                    } else {
                        PPApp.appSettings.putBoolean("auto_mode", false);
                    }
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {

    }

    /**
     * A still visible overlay is cancelled first, so a redraw that asks again leaves just one
     * open.
     */
    private void showHelpOverlay(String overlayText) {
        if (overlayDialog != null && overlayDialog.isShowing()) {
            overlayDialog.cancel();
        }

        // Full-screen translucent dialog; its OK button and its background both route through
        // clickListener to close it.
        overlayDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        overlayDialog.setContentView(R.layout.help_overlay_cameras_devices);

        RelativeLayout _layout = (RelativeLayout)overlayDialog.findViewById(R.id.rl_camera_device_overlayLayout);
        Button btnOkay = (Button)overlayDialog.findViewById(R.id.btn_okay);
        TextView tvHelpOverLay = (TextView)overlayDialog.findViewById(R.id.tv_camera_device_help_text);
        tvHelpOverLay.setText(overlayText);

        _layout.setOnClickListener(clickListener);
        btnOkay.setOnClickListener(clickListener);

        overlayDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Handlers are registered before the requests go out, so their answers reach this screen.
        deviceManager.registerHandler(deviceListener, TAG);
        ruleManager.registerHandler(deviceListener, TAG);
        settingsManager.registerHandler(deviceListener, TAG);

        // Refreshes on every return to the screen, which also restarts the ten-second poll once
        // the device list answers.
        refreshDevice();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // After this no responses reach the screen, and the three cancels below drop any poll,
        // mode command or setpoint still waiting for its delay, so those changes are not sent.
        deviceManager.unregisterHandler(TAG);
        ruleManager.unregisterHandler(TAG);
        settingsManager.unregisterHandler(TAG);

        cancelRefresh();
        cancelCommand();
        cancelPendingCommand();
    }

    // ---------------------------------------------------------------------------------
    // ResponseListener.
    // ---------------------------------------------------------------------------------

    @Override
    public void onResponseSuccess(int reqId, int arg1, int arg2, Object response, String tag) {
        // Each request id is the one named in its branch's log message.
        switch (reqId) {
            case 151: {
                Logger.logDebug(TAG, "REQ_GET_DEVICE_LIST SUCCESS");
                // The device list arrived: updateGoal closes the spinner, then the connection
                // state, controls and labels are redrawn, and the next poll is set ten seconds
                // ahead.
                updateGoal();
                updateConnectionState();
                loadControlItems();
                cancelRefresh();
                // Cancelling first keeps at most one poll waiting.
                scheduleRefresh(10000);

                loadDeviceTypeName();
                loadBatteryLevel();
                loadDeviceTitle();
            }
            break;

            // The rule list opens in schedule or rule form, as chosen by the row that asked for
            // the rules.
            case 234: {
                // The rules were just loaded, so the rule list opens without fetching them again.
                RoomHelper.needsRefresh = false;

                if (scheduleMode) {
                    openRuleList(true);
                } else {
                    openRuleList(false);
                }

                Logger.logDebug(TAG, "REQ_GET_RULE SUCCESS");
            }
            break;

            // Supported products arrived; the schedules row shows only when the device manager
            // reports the "schedule" feature for this type.
            case 260:
                if (deviceManager.isFeatureSupported(deviceTypeId, "schedule")) {
                    schedulesLayout.setVisibility(View.VISIBLE);
                } else {
                    schedulesLayout.setVisibility(View.GONE);
                }

                Logger.logDebug(TAG, "REQ_GET_SUPPORTED_PRODUCTS SUCCESS");
                break;

            case 170:
                deviceManager.getDeviceParameters();
                Logger.logDebug(TAG, "REQ_GET_CURRENT_MEASUREMENTS SUCCESS");
                break;

            case 171:
                // A successful command restarts the poll ten seconds out, so the next redraw shows
                // the device's new state.
                cancelRefresh();
                scheduleRefresh(10000);
                Logger.logDebug(TAG, "REQ_PUT_SEND_COMMAND SUCCESS");
                break;

            case 275:
                Logger.logDebug(TAG, "REQ_GET_DEVICE_GOALS_BY_TYPE SUCCESS");
                break;

            case 201:
                Logger.logDebug(TAG, "REQ_GET_USER_PROPERTIES SUCCESS");
                break;

            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqId, int arg1, int arg2, Object response, String tag) {
        // Any failure closes the spinner, whichever request it was.
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }

        switch (reqId) {
            case 151:
                Logger.logError(TAG, "REQ_GET_DEVICE_LIST FAILURE");
                break;

            case 234:
                Logger.logError(TAG, "REQ_GET_RULES FAILURE");
                break;

            case 260:
                Logger.logError(TAG, "REQ_GET_SUPPORTED_PRODUCTS FAILURE");
                break;

            case 275:
                Logger.logError(TAG, "REQ_GET_DEVICE_GOALS_BY_TYPE FAILURE");
                break;

            case 170:
                // A failed measurements request is followed by a new supported products request
                // for this type.
                deviceManager.requestSupportedProducts(TAG, null, deviceType, false);
                Logger.logError(TAG, "REQ_GET_CURRENT_MEASUREMENTS FAILURE");
                break;

            case 171:
                Logger.logError(TAG, "REQ_PUT_SEND_COMMAND FAILURE");
                break;

            case 201:
                Logger.logError(TAG, "REQ_GET_USER_PROPERTIES FAILURE");
                break;

            default:
                break;
        }
    }

    /**
     * Each row icon gets its typeface and icon code from the shared font loader, both looked up by
     * icon name and device type.
     */
    private void initModeIcons() {
        sensorsIconView = (TextView) findViewById(R.id.tv_sensors_icon);
        sensorsIconView.setTypeface(IconFonts.fontLoader.getTypeface(iconName, deviceTypeId));
        sensorsIconView.setText(IconFonts.fontLoader.getIconCode(iconName, deviceTypeId));

        historyIconView = (TextView) findViewById(R.id.tv_history_icon);
        historyIconView.setTypeface(IconFonts.fontLoader.getTypeface("history", deviceTypeId));
        historyIconView.setText(IconFonts.fontLoader.getIconCode("history", deviceTypeId));

        rulesIconView = (TextView) findViewById(R.id.tv_rules_icon);
        rulesIconView.setTypeface(IconFonts.fontLoader.getTypeface("rules", deviceTypeId));
        rulesIconView.setText(IconFonts.fontLoader.getIconCode("rules", deviceTypeId));

        scenarioIconView = (TextView) findViewById(R.id.tv_scenario_icon);
        scenarioIconView.setTypeface(IconFonts.fontLoader.getTypeface("sliders-h", deviceTypeId));
        scenarioIconView.setText(IconFonts.fontLoader.getIconCode("sliders-h", deviceTypeId));

        faqIconView = (TextView) findViewById(R.id.tv_faq_icon);
        faqIconView.setTypeface(IconFonts.fontLoader.getTypeface("faq", deviceTypeId));
        faqIconView.setText(IconFonts.fontLoader.getIconCode("faq", deviceTypeId));

        scheduleIconView = (TextView) findViewById(R.id.tv_schedule_icon);
        scheduleIconView.setTypeface(IconFonts.fontLoader.getTypeface("stopwatch", deviceTypeId));
        scheduleIconView.setText(IconFonts.fontLoader.getIconCode("stopwatch", deviceTypeId));
    }

    /**
     * History shows when at least one default display parameter of this type reports historical
     * measurement support, the flag value 1.
     */
    private void updateControlVisibility() {
        boolean supportHistory = false;

        List<String> defaultParameterNames = deviceTypeModel.defaultDisplayParameterNames(deviceTypeId, deviceCategory);
        Object[] defaultParamNames = defaultParameterNames.toArray();

        for (Object paramObj : defaultParamNames) {
            String paramString = (String) paramObj;

            if (parameterStringModel.parameterSupportHistoricalMeasurement(paramString) == 1) {
                supportHistory = true;
            }
        }

        if (supportHistory) {
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            // Without the history row the rules row becomes the first row, so it takes the top
            // selector and its own margins.
            historyLayout.setVisibility(View.GONE);

            rulesLayout.setBackgroundResource(R.drawable.selector_top);
            applyTopRowLayout();
        }

        // Types 9002 and 9009 show the test alarm block instead of the dial. Every other type
        // starts with plus, minus, date and status hidden; setDialRange shows plus and minus again
        // when a dial is drawn.
        if (deviceTypeId == 9002 || deviceTypeId == 9009) {
            controllableLayout.setVisibility(View.GONE);
            testAlarmLayout.setVisibility(View.VISIBLE);
        } else {
            plusView.setVisibility(View.GONE);
            minusView.setVisibility(View.GONE);
            updatedDateView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
        }
    }

    /**
     * A value of 0 fills the last connected text with the disconnected string; any other value is
     * formatted as a date. A formatting error is only printed.
     */
    private void updateLastConnected() {
        try {
            if (lastMeasureDate == 0) {
                updatedDateView.setText(String.format(context.getString(R.string.last_connected), getResources().getString(R.string.disconnected)));
            } else {
                Date date = new Date(lastMeasureDate);
                updatedDateView.setText(String.format(context.getString(R.string.last_connected), AppUtils.formatDate(date, context)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 55 dp tall with 10 dp margins on the left, top and right, each converted to pixels for this
     * screen.
     */
    private void applyTopRowLayout() {
        rulesLayout.setBackgroundResource(R.drawable.selector_top);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(context, 55.0));
        lp.setMargins(AppUtils.dpToPx(context, 10.0), AppUtils.dpToPx(context, 10.0), AppUtils.dpToPx(context, 10.0), 0);
        rulesLayout.setLayoutParams(lp);
    }

    /**
     * Sends a dual dial drag straight away, without storePendingSetting. pendingSettings is
     * emptied first, so only this value is kept.
     */
    private void sendSettingCommand(final float currentSetting) {
        pendingSettings.clear();
        cancelPendingCommand();

        String mode = "3";

        String paramName;

        List<JSONObject> commands = new ArrayList<JSONObject>();
        JSONObject command1 = new JSONObject();

        // Setpoint categories send Celsius to the device; every other category sends the raw value
        // as "currentLevel".
        if ((deviceCategory > 6999) && (deviceCategory < 7999)) {
            float finalSetting = currentSetting;

            if (temperatureUnit.equals("F")) {
                // The device takes Celsius. For example, 72 °F becomes 22.22 °C, and the rounding
                // below sends 22.
                finalSetting = (float) ((finalSetting - 32.0f) * 5.0 / 9.0);
            }

            // Cooling is the default; the heat flag switches the name to "heatingSetpoint" with
            // mode key "4".
            paramName = "coolingSetpoint";
            if (coolAdjusting) {
                mode = "3";
                paramName = "coolingSetpoint";
            } else if (heatAdjusting) {
                mode = "4";
                paramName = "heatingSetpoint";
            }

            // Stored in Celsius under the mode key and under "currentLevel", so redraws show the
            // new value until the send clears the map.
            pendingSettings.put(mode, finalSetting);
            pendingSettings.put("currentLevel", finalSetting);

            command1.put("name", paramName);
            // Sent as the nearest int, so 23.9 is sent as 24.
            command1.put("value", Math.round(finalSetting));
            commands.add(command1);
        } else {
            command1.put("name", "currentLevel");
            // Truncated, not rounded: 42.9 is sent as 42.
            command1.put("value", (int) currentSetting);
            commands.add(command1);
        }

        cancelPendingCommand();
        // The 100 ms delay lets a quick later change cancel this command before it goes out.
        schedulePendingCommand(100, commands, mode);
    }

    // ------------------------------------------------------------------------------------
    // Update options
    // ------------------------------------------------------------------------------------

    private void prepareSettingChange(float currentSetting) {
        Logger.logDebug(TAG, "willChangeCurrentSetting CurrentSetting = " + currentSetting);

        // The mode comes from the device's systemMode, 0 when absent, unless a mode change is
        // still pending.
        int mode = (int) getParamFloat("systemMode");

        if (hasPendingMode("systemMode")) {
            mode = getPendingMode("systemMode");

            Logger.logDebug(TAG, "willChangeCurrentSetting isPendingMode mode = " + mode);
        }

        // The map form is what storePendingSetting reads; the mode rides along as a float.
        HashMap<String, Float> infoMap = new HashMap<>();
        infoMap.put("currentSetting", currentSetting);
        infoMap.put("currentSettingMode", (float) mode);

        Logger.logDebug(TAG, "willChangeCurrentSetting mode = " + mode);

        // Only the newest setting is sent; any send still waiting is dropped here.
        cancelPendingCommand();

        // Storing comes first because sendPendingSetting reads the value back out of
        // pendingSettings.
        storePendingSetting(infoMap);
        sendPendingSetting(mode);
    }

    /**
     * Turns the stored setting into one command and schedules it 100 ms ahead; with nothing stored
     * it only cancels a send still waiting.
     */
    private void sendPendingSetting(int currentMode) {
        if (pendingSettings.isEmpty()) {
            if (pendingTimer != null) {
                cancelPendingCommand();
            }
        } else {
            String mode = Integer.toString(currentMode);

            Logger.logDebug(TAG, "updatePendingSetting = mode 1 = " + mode);

            String paramName = null, paramValue;
            float currentSetting = 0.0f;

            if ((deviceCategory > 6999) && (deviceCategory < 7999)) {
                try {
                    // Type 4220 keeps its value under the device type, others under the mode key.
                    // A missing entry makes the unboxing throw, and the catch leaves 0.
                    if (deviceTypeId == 4220) {
                        currentSetting = pendingSettings.get(Integer.toString(deviceTypeId));
                    } else {
                        currentSetting = pendingSettings.get(mode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Outside the setpoint categories the value comes straight from the dial fields,
                // chosen by settingSource.
                if (settingSource == 1) {
                    currentSetting = dragSetting;
                } else {
                    currentSetting = dialSetting;
                }
            }

            if ((deviceCategory > 6999) && (deviceCategory < 7999)) {
                try {
                    int thermostatMode = Integer.parseInt(mode);

                    // Maps the thermostat mode to the setpoint it drives: 3, 6 and 7 drive
                    // cooling, and 4, 5 and 8 drive heating. Auto mode (1) drives the one setpoint
                    // its single dial shows. Modes 0 and 2 set no name here.
                    switch (thermostatMode) {
                        case 0:
                        case 2:
                            break;

                        case 1:
                            if (deviceTypeId != 4220) {
                                paramName = deviceManager.hasParameter("coolingSetpoint") ? "coolingSetpoint" : "heatingSetpoint";
                            }
                            break;

                        case 3:
                            paramName = "coolingSetpoint";
                            break;

                        case 4:
                            paramName = "heatingSetpoint";
                            break;

                        case 5:
                            paramName = "heatingSetpoint";
                            break;

                        case 6:
                            paramName = "coolingSetpoint";
                            break;

                        case 7:
                            paramName = "coolingSetpoint";
                            break;

                        case 8:
                            paramName = "heatingSetpoint";
                            break;
                    }

                    Logger.logDebug(TAG, "Current Thermostat mode is = " + thermostatMode);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Type 4220 always writes the cooling setpoint, rounded, so 21.6 becomes "22"; the
                // value for other types is truncated here and rebuilt below.
                if (deviceTypeId == 4220) {
                    paramName = "coolingSetpoint";
                    paramValue = Integer.toString(Math.round(currentSetting));
                } else {
                    paramValue = Integer.toString((int) currentSetting);
                }
            } else {
                paramName = "currentLevel";
                paramValue = Integer.toString((int) currentSetting);
            }

            List<JSONObject> commands = new ArrayList<JSONObject>();
            JSONObject command1 = new JSONObject();
            JSONObject command2 = new JSONObject();

            if ((deviceCategory > 6999) && (deviceCategory < 7999)) {
                if (deviceTypeId == 4220) {
                    command1.put("name", paramName);
                    command1.put("value", paramValue);
                    commands.add(command1);
                } else {
                    try {
                        String checkParamName;

                        // Any name other than cooling is treated as heating. With modes 0 and 2 no
                        // name was set, so the equals call throws into the catch and no command is
                        // added.
                        if (paramName.equals("coolingSetpoint")) {
                            checkParamName = "coolingSetpoint";

                            Logger.logDebug(TAG, "checkParamName = coolingSetpoint");
                        } else {
                            checkParamName = "heatingSetpoint";

                            Logger.logDebug(TAG, "checkParamName = heatingSetpoint");
                        }

                        // Reads the value under the original mode key and copies it to "3" or "4",
                        // the keys the dual dial slot reads. Example: auto mode 1 with cooling
                        // copies 22.2 from "1" to "3" and sends "22".
                        float checkCurrentSetting = pendingSettings.get(mode);

                        if (checkParamName.equals("coolingSetpoint")) {
                            mode = "3";
                        } else {
                            mode = "4";
                        }

                        pendingSettings.put(mode, checkCurrentSetting);

                        Logger.logDebug(TAG, "Pending settings key 3 = " + mode);
                        Logger.logDebug(TAG, "Pending settings value 3 = " + checkCurrentSetting);

                        paramValue = Integer.toString(Math.round(checkCurrentSetting));
                        paramName = checkParamName;

                        Logger.logDebug(TAG, "paramName = " + paramName + " " + "paramValue = " + paramValue);

                        command1.put("name", paramName);
                        command1.put("value", paramValue);
                        commands.add(command1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Logger.logDebug(TAG, "updatePendingSetting 5");

                // Outside the setpoint categories the level is sent as "currentLevel" with the
                // truncated value worked out above.
                command2.put("name", "currentLevel");
                command2.put("value", paramValue);
                commands.add(command2);

                Logger.logDebug(TAG, "Created commands");
            }

            Logger.logDebug(TAG, "Send commands");

            cancelPendingCommand();
            // The mode passed here may be the rewritten "3" or "4" rather than the caller's mode.
            schedulePendingCommand(100, commands, mode);
        }
    }

    /**
     * Puts a new setting into pendingSettings under the key that redraws and sendPendingSetting
     * read. It takes "currentSetting" first and "dualSetting" only when that key is missing.
     */
    private void storePendingSetting(HashMap hashMap) {
        float currentSetting = 0.0f;
        boolean shouldUpdateDualSetting = false;

        if (hashMap.get("currentSetting") != null) {
            currentSetting = (Float) hashMap.get("currentSetting");
        } else if (hashMap.get("dualSetting") != null) {
            shouldUpdateDualSetting = true;
            currentSetting = (Float) hashMap.get("dualSetting");
        }

        if ((deviceCategory > 6999) && (deviceCategory < 7999)) {
            // Converted to Celsius, so pendingSettings always holds device units; 72 °F becomes
            // about 22.2.
            if (temperatureUnit.equals("F")) {
                currentSetting = (float) ((currentSetting - 32.0f) * 5.0 / 9.0);
            }

            // Same mode choice as prepareSettingChange: the device's systemMode unless a mode
            // change is pending.
            int currentMode = (int) getParamFloat("systemMode");

            if (hasPendingMode("systemMode")) {
                currentMode = getPendingMode("systemMode");
            }

            if (deviceTypeId == 4220) {
                // Type 4220 keeps its single setpoint under its own type string rather than a mode
                // key.
                pendingSettings.put(deviceType, currentSetting);
            } else {
                if (hasPendingSetting("currentSettingMode") && hashMap.get("currentSetting") == null) {
                    currentMode = getPendingMode("currentSettingMode");
                }

                if (currentMode == 1) {
                    // Auto mode: a dual setting updates cooling, a single one is kept under the
                    // mode key, where the dial and sendPendingSetting read it.
                    if (shouldUpdateDualSetting) {
                        pendingSettings.put(Integer.toString(3), currentSetting);
                    } else {
                        pendingSettings.put(Integer.toString(currentMode), currentSetting);
                    }
                } else {
                    pendingSettings.put(Integer.toString(currentMode), currentSetting);
                }
            }
        } else {
            // Other categories keep the raw dial value with no unit conversion.
            pendingSettings.put("currentLevel", currentSetting);

            Logger.logDebug(TAG, "Pending settings key 7 = " + "currentLevel");
            Logger.logDebug(TAG, "Pending settings value 7 = " + currentSetting);
        }
    }

    // ------------------------------------------------------------------------------------
    // Update control items
    // ------------------------------------------------------------------------------------

    private void loadControlItems() {
        // Collects the slots for the current device data and draws them in ascending slot order.
        // Every key in configurations maps to the same values list, so a later lookup by name
        // finds any name added under any key.
        HashMap<String, List<String>> configurations = new HashMap<>();
        List<String> values = new ArrayList<String>();
        List<Integer> keys = new ArrayList<Integer>();
        int key;

        // The unit must be set before any slot converts temperatures.
        loadTemperatureUnit();

        if ((deviceCategory > 6999) && (deviceCategory < 7999)) {
            int mode = 0;

            // systemMode is parsed as an integer and replaced by a pending mode when one exists.
            if (deviceManager.hasParameter("systemMode")) {
                mode = Integer.parseInt(deviceManager.getParameterValue("systemMode"));
            }

            if (hasPendingMode("systemMode")) {
                mode = getPendingMode("systemMode");
            }

            int currentProfileSet = mode;
            String severalProfileListKey = "tempValues";

            // Type 4220 puts the cooling setpoint on the dial when the current mode has
            // temperature values, and the room temperature otherwise.
            if (deviceTypeId == 4220) {
                if (deviceManager.hasModeValues(severalProfileListKey, currentProfileSet) && deviceManager.hasParameter("coolingSetpoint") && deviceManager.getParameterValue("coolingSetpoint") != null) {
                    values.add("coolingSetpoint");
                    keys.add(2);
                    configurations.put(Integer.toString(2), values);
                } else {
                    values.add("degC");
                    keys.add(2);
                    configurations.put(Integer.toString(2), values);
                }

                // Type 4220 adds power in slot 64, swing in 128 and fan in 32 only when the
                // current mode lists values for them, and humidity in 256.
                if (deviceManager.hasParameter("powerStatus")) {
                    values.add("powerStatus");
                    keys.add(64);
                    configurations.put(Integer.toString(64), values);
                }

                if (deviceManager.hasParameter("swingMode") && deviceManager.hasModeValues("swingModeValues", currentProfileSet)) {
                    values.add("swingMode");
                    keys.add(128);
                    configurations.put(Integer.toString(128), values);
                }

                if (deviceManager.hasParameter("fanMode") && deviceManager.hasModeValues("fanModeValues", currentProfileSet)) {
                    values.add("fanMode");
                    keys.add(32);
                    configurations.put(Integer.toString(32), values);
                }

                if (deviceManager.hasParameter("relativeHumidity")) {
                    values.add("relativeHumidity");
                    keys.add(256);
                    configurations.put(Integer.toString(256), values);
                }
            } else {
                // Modes 3, 6 and 7 draw the cooling dial and 4, 5 and 8 the heating dial; any mode
                // other than these and 1 draws a temperature-only dial.
                switch (mode) {
                    case 3:
                    case 6:
                    case 7:
                        values.add("coolingSetpoint");
                        keys.add(2);
                        configurations.put(Integer.toString(2), values);
                        break;

                    case 4:
                    case 5:
                    case 8:
                        values.add("heatingSetpoint");
                        keys.add(2);
                        configurations.put(Integer.toString(2), values);
                        break;

                    case 1:
                        // Auto with both setpoints uses slot 1, the dual dial; with one setpoint
                        // it uses the single dial. Either way slot 64 adds the mode status button.
                        if (deviceManager.hasParameter("coolingSetpoint") && deviceManager.hasParameter("heatingSetpoint")) {
                            values.add("coolingSetpoint");
                            values.add("heatingSetpoint");
                            keys.add(1);
                            configurations.put(Integer.toString(1), values);
                        } else if (deviceManager.hasParameter("coolingSetpoint")) {
                            values.add("coolingSetpoint");
                            keys.add(2);
                            configurations.put(Integer.toString(2), values);
                        } else if (deviceManager.hasParameter("heatingSetpoint")) {
                            values.add("heatingSetpoint");
                            keys.add(2);
                            configurations.put(Integer.toString(2), values);
                        }

                        values.add("systemModeStatus");
                        keys.add(64);
                        configurations.put(Integer.toString(64), values);
                        break;

                    default:
                        values.add("degC");
                        keys.add(2);
                        configurations.put(Integer.toString(2), values);
                        break;
                }

                // Fan and humidity slots are added for any mode whenever the device reports those
                // parameters.
                if (deviceManager.hasParameter("fanMode")) {
                    values.add("fanMode");
                    keys.add(32);
                    configurations.put(Integer.toString(32), values);
                }

                if (deviceManager.hasParameter("relativeHumidity")) {
                    values.add("relativeHumidity");
                    keys.add(256);
                    configurations.put(Integer.toString(256), values);
                }
            }

            // Slot 4 places the room temperature marker on the dial.
            if (deviceManager.hasParameter("degC")) {
                values.add("degC");
                keys.add(4);
                configurations.put(Integer.toString(4), values);
            }

            // Every setpoint device gets the mode button in slot 16.
            values.add("systemMode");
            keys.add(16);
            configurations.put(Integer.toString(16), values);

            // Sorting fixes the draw order the slots rely on: the dial (1 or 2) sets the range,
            // the marker (4) uses its minimum, and the mode button (16) may then reset that
            // minimum for auto. Keys 2, 32, 4, 16 draw as 2, 4, 16, 32.
            Collections.sort(keys);

            for (int i = 0; i < keys.size(); i++) {
                key = keys.get(i);

                setControlItem(configurations, 0, key);
            }
        } else if (deviceManager.hasParameter("state") && deviceManager.hasParameter("currentLevel")) {
            // Devices with an on/off state and a level get the level dial in 2, the state button
            // in 16 and the eco button in 32.
            values.add("currentLevel");
            keys.add(2);
            configurations.put(Integer.toString(2), values);

            values.add("state");
            keys.add(16);
            configurations.put(Integer.toString(16), values);

            values.add("eco");
            keys.add(32);
            configurations.put(Integer.toString(32), values);

            Collections.sort(keys);

            for (int i = 0; i < keys.size(); i++) {
                key = keys.get(i);

                setControlItem(configurations, 0, key);
            }
        } else if (deviceManager.hasParameter("outletStatus") && deviceManager.hasParameter("power")) {
            // Outlets with power use the gauge family: power in 1, outlet status in 2 and the
            // billing label in 3.
            values.add("power");
            keys.add(1);
            configurations.put(Integer.toString(1), values);

            values.add("outletStatus");
            keys.add(2);
            configurations.put(Integer.toString(2), values);

            values.add("billing");
            keys.add(3);
            configurations.put(Integer.toString(3), values);

            Collections.sort(keys);

            for (int i = 0; i < keys.size(); i++) {
                key = keys.get(i);

                setControlItem(configurations, 1, key);
            }
        } else if ((deviceTypeId != 9002) && (deviceTypeId != 9009)) {
            // Other sensors, except types 9002 and 9009, use only the first default parameter,
            // since the loop ends after one pass.
            List<String> defaultParameterNames = deviceTypeModel.defaultDisplayParameterNames(deviceTypeId, deviceCategory);
            Object[] defaultParamNames = defaultParameterNames.toArray();

            for (Object paramObj : defaultParamNames) {
                String paramString = (String) paramObj;

                // Temperature and humidity become gauge slot 1; any other parameter uses both the
                // binary switch slot 0 and the title slot 2.
                if (paramString.equals("degC") || paramString.equals("relativeHumidity")) {
                    values.add(paramString);
                    keys.add(1);
                    configurations.put(Integer.toString(1), values);
                } else {
                    values.add(paramString);
                    keys.add(0);
                    keys.add(2);
                    configurations.put(Integer.toString(0), values);
                    configurations.put(Integer.toString(2), values);
                }

                break;
            }

            // A disconnected device also gets slot 0, so the binary switch slot draws from the
            // first listed parameter as well.
            if (!isDeviceConnected(deviceId)) {
                keys.add(0);
            }

            Collections.sort(keys);

            for (int i = 0; i < keys.size(); i++) {
                key = keys.get(i);

                setControlItem(configurations, 1, key);
            }
        }
    }

    /**
     * Draws one slot. dataType 0 is the dial family and 1 the gauge family, and controlType is the
     * slot number from loadControlItems. Device settings are in Celsius and are converted for
     * display when the unit is "F".
     */
    private void setControlItem(HashMap hashMap, int dataType, int controlType) {
        if (dataType == 0) {
            if (controlType == 2) {
                // Dial control.
                if ((findKeyContaining(hashMap, "coolingSetpoint") == null) && (findKeyContaining(hashMap, "heatingSetpoint") == null)) {
                    if ((findKeyContaining(hashMap, "degC") != null)) {
                        // Thermometer control.
                        float currentSetting = (float) Math.round(getParamFloat(matchedParam));
                        // Defaults of 7 to 30 in steps of 0.5 apply unless the device reports a
                        // nonzero limit; the reading is rounded to whole degrees first.
                        float minimumSetting = 7.0f;
                        float maximumSetting = 30.0f;
                        float incrementValue = 0.5f;
                        int scale = 2;

                        String minKey = "minCoolingSetpoint";
                        String maxKey = "maxCoolingSetpoint";

                        // A nonzero heating setpoint switches to the heating limits. Here, as for
                        // the limits, 0 counts as not set.
                        if (getParamFloat("heatingSetpoint") != 0.0f) {
                            minKey = "minHeatingSetpoint";
                            maxKey = "maxHeatingSetpoint";
                        }

                        if (getParamFloat(minKey) != 0.0f) {
                            minimumSetting = getParamFloat(minKey);
                        }

                        if (getParamFloat(maxKey) != 0.0f) {
                            maximumSetting = getParamFloat(maxKey);
                        }

                        if (deviceTypeId == 4220) {
                            incrementValue = 1.0f;
                        }

                        // Example: 7 to 30 °C becomes 45 to 86 °F and 22 becomes 72; Fahrenheit
                        // always steps by whole degrees.
                        if (temperatureUnit.equals("F")) {
                            scale = 3;

                            currentSetting = Math.round((float) (currentSetting * 9.0 / 5.0 + 32.0));
                            minimumSetting = Math.round((float) (minimumSetting * 9.0 / 5.0 + 32.0));
                            maximumSetting = Math.round((float) (maximumSetting * 9.0 / 5.0 + 32.0));
                            incrementValue = 1.0f;
                        }

                        // Kept in dialSetting so plus and minus start from the value just shown.
                        dialSetting = currentSetting;

                        setDialRange(minimumSetting, maximumSetting, currentSetting, 0, incrementValue, scale);

                        Logger.logDebug(TAG, "PPDialControlItemDial DEG_C");
                        Logger.logDebug(TAG, "currentSetting = " + currentSetting);
                        Logger.logDebug(TAG, "minimumSetting = " + minimumSetting);
                        Logger.logDebug(TAG, "maximumSetting = " + maximumSetting);
                        Logger.logDebug(TAG, "incrementValue === " + incrementValue);
                    } else if (findKeyContaining(hashMap, "currentLevel") != null) {
                        float currentSetting = getParamFloat(matchedParam);

                        // Levels use a fixed range from 7 to 100 in steps of 1, and a pending
                        // level wins over the device value.
                        if (hasPendingSetting("currentLevel")) {
                            currentSetting = getPendingSetting("currentLevel");
                        }

                        float minimumSetting = 7.0f;
                        float maximumSetting = 100.0f;
                        float incrementValue = 1.0f;
                        int scale = 1;

                        dialSetting = currentSetting;

                        setDialRange(minimumSetting, maximumSetting, currentSetting, 0, incrementValue, scale);

                        Logger.logDebug(TAG, "PPDialControlItemDial CURRENT_LEVEL");
                        Logger.logDebug(TAG, "currentSetting = " + currentSetting);
                        Logger.logDebug(TAG, "minimumSetting = " + minimumSetting);
                        Logger.logDebug(TAG, "maximumSetting = " + maximumSetting);
                        Logger.logDebug(TAG, "incrementValue ==== " + incrementValue);
                    }
                } else {
                    // Cooling or heating setpoint.
                    float currentSetting = getParamFloat(matchedParam);
                    float minimumSetting = 7.0f;
                    float maximumSetting = 30.0f;
                    float incrementValue = 0.5f;
                    float dualSetting = 0.0f;

                    int scale = 2;

                    // The current or pending mode picks which pending entry and which range apply.
                    int currentMode = (int) getParamFloat("systemMode");

                    if (hasPendingMode("systemMode")) {
                        currentMode = getPendingMode("systemMode");
                    }

                    String minKey = "minCoolingSetpoint";
                    String maxKey = "maxCoolingSetpoint";

                    // Type 4220 reads its range from the mode's comma-separated temperature list,
                    // which needs at least two entries. The first is the minimum unless the second
                    // is more than 1 above it: "16,17,…" gives 16, "10,16,…" gives 16; the last
                    // entry is the maximum.
                    if (deviceTypeId == 4220) {
                        if (hasPendingSetting(deviceType) && deviceManager.hasModeValues("tempValues", currentMode)) {
                            currentSetting = getPendingSetting(deviceType);
                        }

                        String temp_rangeList = deviceManager.getModeValues("tempValues", currentMode);

                        if (temp_rangeList != null) {
                            String[] arrayMinSettings = temp_rangeList.split(",");
                            minimumSetting = Float.parseFloat(arrayMinSettings[0]);

                            float currentMinSettings = Float.parseFloat(arrayMinSettings[1]);

                            Logger.logDebug(TAG, "PPDialControlItemDial Sensibo minimumSetting = " + minimumSetting);

                            float differentialValue = currentMinSettings - minimumSetting;

                            if (differentialValue > 1.0f) {
                                minimumSetting = Float.parseFloat(arrayMinSettings[1]);
                            }

                            maximumSetting = Float.parseFloat(arrayMinSettings[arrayMinSettings.length - 1]);
                        }

                        Logger.logDebug(TAG, "setControlItem SENSIBO THERMOSTAT COOLING_SETPOINT HEATING_SETPOINT");
                        Logger.logDebug(TAG, "currentSetting = " + currentSetting);
                        Logger.logDebug(TAG, "minimumSetting = " + minimumSetting);
                        Logger.logDebug(TAG, "maximumSetting ==== " + maximumSetting);
                    } else {
                        // Other devices show a pending setting for the current mode, then use the
                        // heating or cooling limits when the device reports nonzero ones.
                        if (hasPendingSetting(Integer.toString(currentMode))) {
                            currentSetting = getPendingSetting(Integer.toString(currentMode));
                        }

                        if (findKeyContaining(hashMap, "heatingSetpoint") != null) {
                            minKey = "minHeatingSetpoint";
                            maxKey = "maxHeatingSetpoint";
                        }

                        if (getParamFloat(minKey) != 0.0f) {
                            minimumSetting = getParamFloat(minKey);
                        }

                        if (getParamFloat(maxKey) != 0.0f) {
                            maximumSetting = getParamFloat(maxKey);
                        }
                    }

                    if (deviceTypeId == 4220) {
                        incrementValue = 1.0f;
                    }

                    if (temperatureUnit.equals("F")) {
                        scale = 3;

                        currentSetting = Math.round((float) (currentSetting * 9.0 / 5.0 + 32.0));

                        minimumSetting = Math.round((float) (minimumSetting * 9.0 / 5.0 + 32.0));
                        maximumSetting = Math.round((float) (maximumSetting * 9.0 / 5.0 + 32.0));
                        incrementValue = 1.0f;
                    }

                    dialSetting = currentSetting;

                    Logger.logDebug(TAG, "COOLING_SETPOINT HEATING_SETPOINT");
                    Logger.logDebug(TAG, "currentSetting = " + currentSetting);
                    Logger.logDebug(TAG, "minimumSetting = " + minimumSetting);
                    Logger.logDebug(TAG, "maximumSetting = " + maximumSetting);
                    Logger.logDebug(TAG, "incrementValue ======= " + incrementValue);

                    // The dual setting stays 0 on this single dial path.
                    setDialRange(minimumSetting, maximumSetting, currentSetting, dualSetting, incrementValue, scale);
                }
            } else if (controlType == 1) {
                // Dual dial control.
                if ((findKeyContaining(hashMap, "coolingSetpoint") != null) && (findKeyContaining(hashMap, "heatingSetpoint") != null)) {
                    // Both setpoints come from the device, with pending values under "3" for
                    // cooling and "4" for heating taking their place.
                    float currentHeatingSetting = getParamFloat("heatingSetpoint");
                    float currentCoolingSetting = getParamFloat("coolingSetpoint");
                    float heatCoolMinDelta = getParamFloat("heatCoolMinDelta");
                    float minimumSetting = 7.0f;
                    float maximumSetting = 30.0f;

                    if (hasPendingSetting(Integer.toString(3))) {
                        currentCoolingSetting = getPendingSetting(Integer.toString(3));
                    }

                    if (hasPendingSetting(Integer.toString(4))) {
                        currentHeatingSetting = getPendingSetting(Integer.toString(4));
                    }

                    float minimumCooling = minimumSetting;
                    float maximumCooling = maximumSetting;
                    float minimumHeating = minimumSetting;
                    float maximumHeating = maximumSetting;

                    if (getParamFloat("minCoolingSetpoint") != 0.0f) {
                        minimumCooling = getParamFloat("minCoolingSetpoint");
                    }

                    if (getParamFloat("maxCoolingSetpoint") != 0.0f) {
                        maximumCooling = getParamFloat("maxCoolingSetpoint");
                    }

                    if (getParamFloat("minHeatingSetpoint") != 0.0f) {
                        minimumHeating = getParamFloat("minHeatingSetpoint");
                    }

                    if (getParamFloat("maxHeatingSetpoint") != 0.0f) {
                        maximumHeating = getParamFloat("maxHeatingSetpoint");
                    }

                    // Heating is raised to at least the cooling minimum and kept below cooling:
                    // heat 25 with cool 24 becomes 23.
                    if (currentHeatingSetting < minimumCooling) {
                        currentHeatingSetting = minimumCooling;
                    }

                    if (currentHeatingSetting > currentCoolingSetting) {
                        currentHeatingSetting = currentCoolingSetting - 1.0f;
                    }

                    int scale = 2;
                    float incrementValue = 0.5f;

                    if (temperatureUnit.equals("F")) {
                        scale = 3;

                        minimumHeating = Math.round(9.0f * minimumHeating / 5.0f + 32.0f);
                        maximumHeating = Math.round(9.0f * maximumHeating / 5.0f + 32.0f);
                        minimumCooling = Math.round(9.0f * minimumCooling / 5.0f + 32.0f);
                        maximumCooling = Math.round(9.0f * maximumCooling / 5.0f + 32.0f);
                        // The minimum gap is a difference, so it is scaled by 9/5 without the 32
                        // offset: 2 °C becomes 4 °F after rounding.
                        heatCoolMinDelta = Math.round(9.0f * heatCoolMinDelta / 5.0f);
                        currentCoolingSetting = Math.round(9.0f * currentCoolingSetting / 5.0f + 32.0f);
                        currentHeatingSetting = Math.round(9.0f * currentHeatingSetting / 5.0f + 32.0f);
                        incrementValue = 1.0f;
                    }

                    // Ranges and settings reach the dial as floats and are truncated to ints
                    // there.
                    setDualDialRange(minimumCooling, maximumCooling, minimumHeating, maximumHeating, currentHeatingSetting, currentCoolingSetting, heatCoolMinDelta, incrementValue, scale);

                    Logger.logDebug(TAG, "PPDialControlItemDual COOLING_SETPOINT HEATING_SETPOINT");
                    Logger.logDebug(TAG, "currentCoolingSetting = " + currentCoolingSetting);
                    Logger.logDebug(TAG, "currentHeatingSetting = " + currentHeatingSetting);
                    Logger.logDebug(TAG, "minimumSetting = " + minimumSetting);
                    Logger.logDebug(TAG, "maximumSetting = " + maximumSetting);
                    Logger.logDebug(TAG, "incrementValue = " + incrementValue);
                }
            } else if (controlType == 4) {
                // Dial marker.
                if (findKeyContaining(hashMap, "systemMode") != null) {
                    float currentMode = getParamFloat("systemMode");
                    // Only a pending change to auto resets the minimum to 0 before the marker is
                    // placed.
                    if (hasPendingMode("systemMode")) {
                        currentMode = getPendingMode("systemMode");

                        if (currentMode == 1) {
                            dialModel.fMinimumSetting = 0;
                        }
                    }
                }

                if (findKeyContaining(hashMap, "degC") != null) {
                    // Example: 21.4 rounds to 21, or 70 in Fahrenheit, and sits at 21 minus the
                    // dial minimum.
                    float markerSetting = (float) Math.round(getParamFloat("degC"));

                    if (temperatureUnit.equals("F")) {
                        markerSetting = Math.round((float) (markerSetting * 9.0 / 5.0 + 32.0));
                    }

                    setMarkerSetting(markerSetting);

                    Logger.logDebug(TAG, "markerSetting = " + markerSetting);
                }
            } else if (controlType == 16) {
                // Dial mode button.
                Logger.logDebug(TAG, "setControlItem PPDialControlItemMode !!!!");

                if (findKeyContaining(hashMap, "systemMode") != null) {
                    float currentMode = getParamFloat("systemMode");
                    if (hasPendingMode("systemMode")) {
                        currentMode = getPendingMode("systemMode");
                    }

                    Map<String, String> selectedObject = new HashMap<String, String>();
                    // The mode goes to the title lookup as a float string such as "3.0".
                    selectedObject.put("value", Float.toString(currentMode));

                    String modeTitle = parameterStringModel.stringForDeviceParameter("systemMode", selectedObject);

                    setModeTitle(modeTitle);

                    // Off (0) disables plus, minus and the dial and shows the dial's off state;
                    // other modes enable them only for a connected device.
                    if (currentMode == 0) {
                        setControlsEnabled(false);
                        seekBar.setOffState(true);
                    } else {
                        if (isDeviceConnected(deviceId)) {
                            setControlsEnabled(true);
                        }

                        if (currentMode == 1) {
                            // In auto with both setpoints the dial stops taking touches, and the
                            // auto help overlay shows while its setting is on.
                            if ((findKeyContaining(hashMap, "coolingSetpoint") != null) && (findKeyContaining(hashMap, "heatingSetpoint") != null)) {
                                setDialEnabled(false);

                                if(PPApp.appSettings.getBoolean("auto_mode")) {
                                    showHelpOverlay(getString(R.string.set_cooling_heating));
                                }
                            }
                        }

                        seekBar.setOffState(false);
                    }

                    // Type 4220 keeps plus and minus as setDialRange left them.
                    if (deviceTypeId != 4220) {
                        if (currentMode == 1) {
                            // Auto mode puts the dual dial's minimum at 0 and hides plus and minus.
                            // This runs after the dial slot has drawn its range. A single setpoint
                            // dial keeps its minimum, which a drag adds to the progress.
                            if ((findKeyContaining(hashMap, "coolingSetpoint") != null) && (findKeyContaining(hashMap, "heatingSetpoint") != null)) {
                                dialModel.fMinimumSetting = 0;
                            }

                            plusView.setVisibility(View.INVISIBLE);
                            minusView.setVisibility(View.INVISIBLE);
                        } else {
                            plusView.setVisibility(View.VISIBLE);
                            minusView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (findKeyContaining(hashMap, "state") != null) {
                    float currentMode = 0.0f;

                    // "true" counts as mode 1; a pending "onOff" overrides it and, through the
                    // lines below, decides enabling.
                    if (deviceManager.getParameterValue("state").equals("true")) {
                        currentMode = 1;
                        setControlsEnabled(true);
                    } else {
                        currentMode = 0;
                        setControlsEnabled(false);
                    }

                    if (hasPendingMode("onOff")) {
                        currentMode = getPendingMode("onOff");
                    }

                    Map<String, String> selectedObject = new HashMap<String, String>();
                    selectedObject.put("value", Float.toString(currentMode));

                    String modeTitle = parameterStringModel.stringForDeviceParameter("state", selectedObject);

                    setModeTitle(modeTitle);

                    if (currentMode == 0) {
                        setControlsEnabled(false);
                    } else {
                        setControlsEnabled(true);
                    }
                }
            } else if (controlType == 32) {
                // Dial secondary button.
                if (findKeyContaining(hashMap, "fanMode") != null) {
                    // Fan button title and icon come from the current or pending fan mode, passed
                    // as a float string.
                    float currentFanMode = getParamFloat("fanMode");
                    if (hasPendingMode("fanMode")) {
                        currentFanMode = getPendingMode("fanMode");
                    }

                    Map<String, String> selectedObject = new HashMap<String, String>();
                    selectedObject.put("value", Float.toString(currentFanMode));

                    String fanModeTitleString = parameterStringModel.stringForDeviceParameter("fanMode", selectedObject);

                    String fontIconString = parameterStringModel.fontIconStringForDeviceParameter("fanMode", Float.toString(currentFanMode));

                    setSecondaryButton(fontIconString, fanModeTitleString);
                } else if (findKeyContaining(hashMap, "eco") != null) {
                    // Eco uses a fixed icon code and string resource; setSecondaryButton hides the
                    // button when that title is "Eco".
                    setSecondaryButton("\uea8b", context.getString(R.string.light_eco));
                }
            } else if (controlType == 64) {
                // Dial tertiary button.
                if (findKeyContaining(hashMap, "powerStatus") != null) {
                    float currentPowerStatus = getParamFloat("powerStatus");
                    if (hasPendingMode("powerStatus")) {
                        currentPowerStatus = getPendingMode("powerStatus");
                    }

                    Map<String, String> selectedObject = new HashMap<String, String>();
                    selectedObject.put("value", Float.toString(currentPowerStatus));

                    String tertiaryTitleString = parameterStringModel.stringForDeviceParameter("powerStatus", selectedObject);

                    // Power status 0 disables the dial controls; other values leave them as
                    // earlier slots set them.
                    if (currentPowerStatus == 0.0f) {
                        setControlsEnabled(false);
                    }

                    String fontIconString = parameterStringModel.fontIconStringForDeviceParameter("powerStatus", Float.toString(currentPowerStatus));

                    setTertiaryButton(fontIconString, tertiaryTitleString);
                } else if (findKeyContaining(hashMap, "systemModeStatus") != null) {
                    float currentMode = getParamFloat("systemModeStatus");
                    String tertiaryTitleString = null;

                    if (hasPendingMode("systemModeStatus")) {
                        currentMode = getPendingMode("systemModeStatus");
                    }

                    Map<String, String> selectedObject = new HashMap<String, String>();
                    selectedObject.put("value", Float.toString(currentMode));

                    tertiaryTitleString = parameterStringModel.stringForDeviceParameter("systemModeStatus", selectedObject);

                    // The status button stays visible only when the status is 1 and its title is
                    // not "Off"; any other status hides it.
                    if (currentMode == 1) {
                        if (!StringUtils.isEmpty(tertiaryTitleString)) {
                            if (tertiaryTitleString.equals("Off")) {
                                tertiaryModeView.setVisibility(View.INVISIBLE);
                                tertiaryModeIconView.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        tertiaryModeView.setVisibility(View.INVISIBLE);
                        tertiaryModeIconView.setVisibility(View.INVISIBLE);
                    }

                    String fontIconString = parameterStringModel.fontIconStringForDeviceParameter("systemModeStatus", Float.toString(currentMode));

                    setTertiaryButton(fontIconString, tertiaryTitleString);
                }
            } else if (controlType == 128) {
                // Dial quarternary button.
                if (findKeyContaining(hashMap, "swingMode") != null) {
                    float currentSwingMode = getParamFloat("swingMode");
                    if (hasPendingMode("swingMode")) {
                        currentSwingMode = getPendingMode("swingMode");
                    }

                    Map<String, String> selectedObject = new HashMap<String, String>();
                    selectedObject.put("value", Float.toString(currentSwingMode));

                    String quarternaryTitleString = parameterStringModel.stringForDeviceParameter("swingMode", selectedObject);

                    String fontIconString = parameterStringModel.fontIconStringForDeviceParameter("swingMode", Float.toString(currentSwingMode));

                    setQuarternaryButton(fontIconString, quarternaryTitleString);
                }
            } else if (controlType == 256) {
                // Dial quinary button.
                if (findKeyContaining(hashMap, "relativeHumidity") != null) {
                    // Humidity is truncated to an int, then passed as a float string such as
                    // "45.0".
                    int currentHumidityMode = (int) getParamFloat("relativeHumidity");

                    Map<String, String> selectedObject = new HashMap<>();
                    selectedObject.put("value", Float.toString(currentHumidityMode));

                    String quinaryTitleString = parameterStringModel.stringForDeviceParameter("relativeHumidity", selectedObject);

                    String fontIconString = parameterStringModel.fontIconStringForDeviceParameter("relativeHumidity", Float.toString(currentHumidityMode));

                    setQuinaryButton(fontIconString, quinaryTitleString);
                }
            }
        } else if (dataType == 1) {
            if (controlType == 1) {
                // Gauge control.
                if (findKeyContaining(hashMap, "power") != null) {
                    // matchedParam is "power" here. With the outlet off, or a pending off, the
                    // gauge shows 0.
                    float currentSetting = getParamFloat(matchedParam);

                    float currentPower = getParamFloat("outletStatus");
                    if (hasPendingMode("outletStatus")) {
                        currentPower = getPendingMode("outletStatus");
                    }

                    if (currentPower == 0.0f) {
                        currentSetting = 0.0f;
                    }

                    // Scale 2 labels watts; the gauge runs to 100 in steps of 1.
                    int scale = 2;
                    float maximumSetting = 100.0f;
                    float incrementValue = 1.0f;

                    dialSetting = currentSetting;

                    setGaugeValues(maximumSetting, currentSetting, incrementValue, scale);
                } else if (findKeyContaining(hashMap, "degC") != null) {
                    float currentSetting = getParamFloat(matchedParam);
                    float maximumSetting = 30.0f;
                    float incrementValue = 0.5f;
                    // Scales 5 and 6 label °C and °F. Unlike the dial these values are not
                    // rounded, so 21.5 °C shows 70.7.
                    int scale = 5;

                    if (temperatureUnit.equals("F")) {
                        scale = 6;

                        currentSetting = (float) (currentSetting * 9.0 / 5.0 + 32.0);
                        maximumSetting = (float) (maximumSetting * 9.0 / 5.0 + 32.0);
                        incrementValue = 1.0f;
                    }

                    dialSetting = currentSetting;

                    setGaugeValues(maximumSetting, currentSetting, incrementValue, scale);
                } else if (findKeyContaining(hashMap, "relativeHumidity") != null) {
                    float currentSetting = getParamFloat(matchedParam);
                    float maximumSetting = 100.0f;
                    // Scale 4 labels a percentage, up to 100 in steps of 0.1.
                    float incrementValue = 0.1f;
                    int scale = 4;

                    dialSetting = currentSetting;

                    setGaugeValues(maximumSetting, currentSetting, incrementValue, scale);
                }
            } else if (controlType == 2) {
                // Gauge title and mode.
                if (findKeyContaining(hashMap, "outletStatus") != null) {
                    // Outlet state reads the pending "onOff" mode; lock state below reads
                    // "lockUnlock".
                    float currentMode = getParamFloat("outletStatus");

                    if (hasPendingMode("onOff")) {
                        currentMode = getPendingMode("onOff");
                    }

                    Map<String, String> selectedObject = new HashMap<String, String>();
                    selectedObject.put("value", Float.toString(currentMode));

                    String gaugeTitle = parameterStringModel.stringForDeviceParameter("outletStatus", selectedObject);

                    setGaugeMode(gaugeTitle);
                } else if (findKeyContaining(hashMap, "lockStatus") != null) {
                    float currentMode = getParamFloat("lockStatus");

                    if (hasPendingMode("lockUnlock")) {
                        currentMode = getPendingMode("lockUnlock");
                    }

                    Map<String, String> selectedObject = new HashMap<>();
                    selectedObject.put("value", Float.toString(currentMode));

                    String gaugeTitle = parameterStringModel.stringForDeviceParameter("lockStatus", selectedObject);

                    setGaugeMode(gaugeTitle);
                } else {
                    // Neither outlet nor lock: the title is the option text for the first listed
                    // parameter's current value.
                    String firstKey = firstKey(hashMap);
                    String paramValue = getParamValue(firstKey);

                    String gaugeTitle = parameterStringModel.stringForDeviceParameter(firstKey, parameterStringModel.parameterOptionWithValue(paramValue, deviceTypeId));

                    setGaugeTitle(gaugeTitle);

                    seekBar.setControlType(2);
                }
            } else if (controlType == 3) {
                // Gauge billing label.
                if (findKeyContaining(hashMap, "billing") != null) {
                    // Monthly cost of the current power at the user's currency and billing rate,
                    // followed by the month text. An off outlet counts as 0 W and also resets the
                    // gauge and its text.
                    String titleDetailString = null;
                    String titleString = null;
                    float currentPower = getParamFloat("power");
                    float currentMode = getParamFloat("outletStatus");

                    if (hasPendingMode("onOff")) {
                        currentMode = getPendingMode("onOff");
                    }

                    if (currentMode == 0.0f) {
                        currentPower = 0.0f;
                    }

                    titleDetailString = context.getString(R.string.month);
                    titleString = billingHelper.formatMonthlyCost(currentPower, PPApp.appSettings.getUserCurrencyCode(), deviceManager.getBillingInfo().getBillingRateValue());
                    titleString += titleDetailString;

                    setGaugeTitleDetail(titleString, titleDetailString);

                    if (currentPower == 0.0f) {
                        seekBar.setProgress(0);

                        currentValueView.setText(Float.toString(currentPower));
                    }
                }
            } else if (controlType == 0) {
                // Gauge binary switch.
                String firstKey = firstKey(hashMap);
                // The switch reads the first listed parameter. A pending on or lock state then
                // fills the gauge; a pending unlock empties it.
                String paramValue = getParamValue(firstKey);

                String gaugeTitle = parameterStringModel.stringForDeviceParameter(firstKey, parameterStringModel.parameterOptionWithValue(paramValue, deviceTypeId));

                setGaugeState(paramValue, gaugeTitle);

                if (hasPendingMode("onOff")) {
                    float currentMode = getPendingMode("onOff");

                    if (currentMode == 1.0f) {
                        seekBar.setProgress(100);
                    }
                } else if (hasPendingMode("lockUnlock")) {
                    float currentMode = getPendingMode("lockUnlock");

                    if (currentMode == 1.0f) {
                        seekBar.setProgress(100);
                    } else {
                        seekBar.setProgress(0);
                    }
                }
            }
        }

        // Runs after each slot, so the electricity help shows for meters with power until it is
        // dismissed.
        if (PPApp.appSettings.getBoolean("electricity")) {
            if (deviceTypeModel.isElectricalMeter(deviceCategory)) {
                if (deviceManager.hasParameter("power")) {
                    showHelpOverlay(getString(R.string.electricity_overlay));
                }
            }
        }
    }

    /**
     * Returns the key whose list holds the name and stores the name in matchedParam, or null when
     * absent. As loadControlItems shares one list among all keys, a hit only tells that the name
     * was added.
     */
    private String findKeyContaining(HashMap hashMap, String matchingString) {
        String key;

        Set hashKey = hashMap.keySet();
        Iterator iterator = hashKey.iterator();

        while (iterator.hasNext()) {
            key = (String) iterator.next();

            List<String> values = (List<String>) hashMap.get(key);
            Iterator valueIterator = values.iterator();

            while (valueIterator.hasNext()) {
                String eachValue = (String) valueIterator.next();

                if (matchingString.equals(eachValue)) {
                    matchedParam = eachValue;
                    return key;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first value of the first list in iteration order, not a key; with the shared
     * list this is the first name added. Null for an empty map.
     */
    private String firstKey(HashMap hashMap) {
        String key, firstValue = null;

        Set hashKey = hashMap.keySet();
        Iterator iterator = hashKey.iterator();

        while (iterator.hasNext()) {
            key = (String) iterator.next();

            List<String> values = (List<String>) hashMap.get(key);
            firstValue = values.get(0);
            break;
        }

        return firstValue;
    }

    /**
     * Scans every parameter model for the first entry with this name whose value is neither null
     * nor the string "null", and returns null when none matches.
     */
    private String getParamValue(String targetParam) {
        List<PPDeviceParameterModel> deviceParameterArray = deviceManager.getDeviceParameters();

        for (PPDeviceParameterModel currentParamModel : deviceParameterArray) {
            for (PPDeviceParameterInfoModel currDPIModel : currentParamModel.getDeviceParametersInfoModel()) {
                if (currDPIModel.getName() != null) {
                    if (currDPIModel.getName().equals(targetParam) && (currDPIModel.getValue() != null)) {
                        if (!currDPIModel.getValue().equals("null")) {
                            return currDPIModel.getValue();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same search as getParamValue, parsed as a float. It returns 0 when absent, so callers cannot
     * tell a missing value from a real 0, and a non-numeric value throws NumberFormatException.
     */
    private float getParamFloat(String targetParam) {
        float returnValue = 0.0f;

        List<PPDeviceParameterModel> deviceParameterArray = deviceManager.getDeviceParameters();

        for (PPDeviceParameterModel currentParamModel : deviceParameterArray) {
            for (PPDeviceParameterInfoModel currDPIModel : currentParamModel.getDeviceParametersInfoModel()) {
                if (currDPIModel.getName() != null) {
                    if (currDPIModel.getName().equals(targetParam) && (currDPIModel.getValue() != null)) {
                        if (!currDPIModel.getValue().equals("null")) {
                            String value = currDPIModel.getValue();
                            returnValue = Float.parseFloat(value);
                            return returnValue;
                        }
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Any value other than "C" means Fahrenheit. If the property is absent, the previous unit
     * stays, and Fahrenheit (the device list's default) when none was loaded yet.
     */
    private void loadTemperatureUnit() {

        // Called at the start of each redraw, so a changed preference applies on the next device
        // list response.
        if (settingsManager.getPreference("ppc.api.user-temperature") != null) {
            if (settingsManager.getPreference("ppc.api.user-temperature").equals("C")) {
                temperatureUnit = "C";
            } else {
                temperatureUnit = "F";
            }
        } else if (temperatureUnit == null) {
            temperatureUnit = "F";
        }
    }

    /**
     * Sets the single dial's range on dialModel and places the dial. Progress runs from 0 to
     * maximum minus minimum, truncated to ints: 7 to 30 with 22 gives a maximum of 23 and progress
     * 15.
     */
    private void setDialRange(float minimumSetting, float maximumSetting, float currentSetting, float dualSetting, float incrementValue, int scale) {
        if (dialModel == null) {
            dialModel = new PPDeviceDialModel();
        }

        if ((deviceCategory > 6999) && (deviceCategory < 7999)) {
            // Setpoint categories use dial control type 0, others 1; both show plus and minus.
            seekBar.setControlType(0);

            plusView.setVisibility(View.VISIBLE);
            minusView.setVisibility(View.VISIBLE);
        } else {
            seekBar.setControlType(1);

            plusView.setVisibility(View.VISIBLE);
            minusView.setVisibility(View.VISIBLE);
        }

        dialModel.fMinimumSetting = minimumSetting;
        dialModel.fMaximumSetting = maximumSetting;

        dialModel.fCurrentSetting = currentSetting;
        dialModel.fDualSetting = dualSetting;
        dialModel.fIncrementalValue = incrementValue;
        dialModel.iScale = scale;

        currentValueView.setText(Integer.toString((int) dialModel.fCurrentSetting));

        Logger.logDebug(TAG, "setDialControlValue ======================= " + Integer.toString((int) dialModel.fCurrentSetting));

        int dialPosition = (int)dialModel.fCurrentSetting - (int)dialModel.fMinimumSetting;

        seekBar.setMax((int) dialModel.fMaximumSetting - (int) dialModel.fMinimumSetting);
        seekBar.setProgress(dialPosition);
        unitView.setText(getScaleUnit(dialModel.iScale));
    }

    /**
     * Sets the dual dial: both thumbs are measured from the minimum cooling setting, and the heat
     * thumb is held at 0 or above.
     */
    private void setDualDialRange(float minimumCooling, float maximumCooling, float minimumHeating, float maximumHeating, float currentHeatSetting, float currentCoolSetting, float heatCoolMinDelta, float incrementValue, int scale) {
        if (dialModel == null) {
            dialModel = new PPDeviceDialModel();
        }

        if ((deviceCategory > 6999) && (deviceCategory < 7999)) {
            seekBar.setControlType(3);

            plusView.setVisibility(View.VISIBLE);
            minusView.setVisibility(View.VISIBLE);
        } else {
            seekBar.setControlType(1);

            plusView.setVisibility(View.VISIBLE);
            minusView.setVisibility(View.VISIBLE);
        }

        dialModel.fMinimumCoolSetting = minimumCooling;
        dialModel.fMaximumCoolSetting = maximumCooling;

        dialModel.fMinimumHeatSetting = minimumHeating;
        dialModel.fMaximumHeatSetting = maximumHeating;

        dialModel.fCurrentCoolSetting = currentCoolSetting;
        dialModel.fCurrentHeatSetting = currentHeatSetting;

        dialModel.fIncrementalValue = incrementValue;
        dialModel.iScale = scale;

        float displaySetting = 0.0f;

        // Shows "heat / cool", such as "20 / 24"; when heating is above cooling the cooling value
        // is shown on both sides.
        if (currentHeatSetting > currentCoolSetting) {
            displaySetting = currentCoolSetting;
        } else {
            displaySetting = currentHeatSetting;
        }

        currentValueView.setText(String.format("%d / %d", (int)displaySetting, (int)currentCoolSetting));

        Logger.logDebug(TAG, "setDialControlValue ======================= " + Integer.toString((int) dialModel.fCurrentSetting));

        int cDialPosition = (int)dialModel.fCurrentCoolSetting - (int)dialModel.fMinimumCoolSetting;
        int hDialPosition = (int)dialModel.fCurrentHeatSetting - (int)dialModel.fMinimumCoolSetting;

        if (hDialPosition < 0) {
            hDialPosition = 0;
        }

        // The minimum gap reaches the dial as whole units, truncated.
        int heatCoolMinimumDelta  = (int)heatCoolMinDelta;

        seekBar.setMax((int) dialModel.fMaximumCoolSetting - (int) dialModel.fMinimumCoolSetting);
        seekBar.setDualProgress(cDialPosition, hDialPosition, heatCoolMinimumDelta);
        unitView.setText(getScaleUnit(dialModel.iScale));
    }

    /**
     * The marker position uses the single dial's minimum, so it must run after setDialRange: 21
     * with a minimum of 7 sits at 14.
     */
    private void setMarkerSetting(float markerSetting) {
        if (dialModel == null) {
            dialModel = new PPDeviceDialModel();
        }

        dialModel.fUpdateMarkerSetting = markerSetting;
        seekBar.setMarkerProgress((int) dialModel.fUpdateMarkerSetting - (int) dialModel.fMinimumSetting);
        seekBar.setMarkerValue((int) dialModel.fUpdateMarkerSetting);
    }

    private void setModeTitle(String modeTitle) {
        if (dialModel == null) {
            dialModel = new PPDeviceDialModel();
        }

        // sTitle is shared by the mode and button setters and holds whichever was set last.
        dialModel.sTitle = modeTitle;

        modeInfoView.setText(dialModel.sTitle);

        Logger.logDebug(TAG, "Detail Title = " + dialModel.sTitle);
    }

    private void setGaugeTitle(String gaugeTitle) {
        if (gaugeModel == null) {
            gaugeModel = new PPDeviceGaugeModel();
        }

        gaugeModel.sTitle = gaugeTitle;

        currentValueView.setText(gaugeModel.sTitle);

        Logger.logDebug(TAG, "Gauge Detail Title = " + gaugeModel.sTitle);
    }

    private void setGaugeMode(String gaugeMode) {
        if (gaugeModel == null) {
            gaugeModel = new PPDeviceGaugeModel();
        }

        gaugeModel.sTitle = gaugeMode;

        // iScale 0 means setGaugeState drew a binary switch, so the mode goes in the main value
        // text; otherwise in the mode line. For outlets slot 1 runs first and sets scale 2.
        if (gaugeModel.iScale == 0) {
            modeInfoView.setText("");
            currentValueView.setText(gaugeModel.sTitle);
        } else {
            modeInfoView.setText(gaugeModel.sTitle);
        }

        Logger.logDebug(TAG, "Gauge mode = " + gaugeModel.sTitle);
    }

    private void setSecondaryButton(String fontIconName, String secondaryTitle) {
        if (dialModel == null) {
            dialModel = new PPDeviceDialModel();
        }

        dialModel.sSecondaryFontIcon = fontIconName;
        dialModel.sTitle = secondaryTitle;

        secondModeView.setText(dialModel.sTitle);

        // The icon view is looked up here each time rather than in initViews.
        secondModeIconView = (TextView) findViewById(R.id.tv_second_mode_icon);
        secondModeIconView.setTypeface(IconFonts.fontLoader.getTypeface(dialModel.sSecondaryFontIcon, deviceTypeId));
        secondModeIconView.setText(IconFonts.fontLoader.getIconCode(dialModel.sSecondaryFontIcon, deviceTypeId));

        // The title is compared with the literal "Eco", so only that exact text hides the button.
        if (dialModel.sTitle.equals("Eco")) {
            secondModeView.setVisibility(View.INVISIBLE);
            secondModeIconView.setVisibility(View.INVISIBLE);
        }

        Logger.logDebug(TAG, "Secondary Button FontIcon Title = " + dialModel.sTitle);
    }

    private void setTertiaryButton(String fontIconName, String tertiaryTitle) {
        if (dialModel == null) {
            dialModel = new PPDeviceDialModel();
        }

        dialModel.sTeritiaryFontIcon = fontIconName;
        dialModel.sTitle = tertiaryTitle;

        tertiaryModeView.setText(dialModel.sTitle);

        tertiaryModeIconView.setTypeface(IconFonts.fontLoader.getTypeface(dialModel.sTeritiaryFontIcon, deviceTypeId));
        tertiaryModeIconView.setText(IconFonts.fontLoader.getIconCode(dialModel.sTeritiaryFontIcon, deviceTypeId));

        Logger.logDebug(TAG, "Tertiary Button FontIcon Title = " + dialModel.sTitle);
    }

    private void setQuarternaryButton(String fontIconName, String quarternaryTitle) {
        if (dialModel == null) {
            dialModel = new PPDeviceDialModel();
        }

        dialModel.sQuarternaryFontIcon = fontIconName;
        dialModel.sTitle = quarternaryTitle;

        quarternaryModeView.setText(dialModel.sTitle);

        quarternaryModeIconView = (TextView) findViewById(R.id.tv_quarternary_mode_icon);
        quarternaryModeIconView.setTypeface(IconFonts.fontLoader.getTypeface(dialModel.sQuarternaryFontIcon, deviceTypeId));
        quarternaryModeIconView.setText(IconFonts.fontLoader.getIconCode(dialModel.sQuarternaryFontIcon, deviceTypeId));

        Logger.logDebug(TAG, "Quarternary Button FontIcon Title = " + dialModel.sTitle);
    }

    private void setQuinaryButton(String fontIconName, String quinaryTitle) {
        if (dialModel == null) {
            dialModel = new PPDeviceDialModel();
        }

        dialModel.sQuinaryIconFontIcon = fontIconName;
        dialModel.sTitle = quinaryTitle;

        // The title must be numeric: "45.6" shows as "46%", and anything else throws
        // NumberFormatException.
        float fTitle = Float.parseFloat(dialModel.sTitle);

        quinaryModeView.setText(Integer.toString(Math.round(fTitle)) + "%");

        quinaryModeIconView = (TextView) findViewById(R.id.tv_quinary_mode_icon);
        quinaryModeIconView.setTypeface(IconFonts.fontLoader.getTypeface(dialModel.sQuinaryIconFontIcon, deviceTypeId));
        quinaryModeIconView.setText(IconFonts.fontLoader.getIconCode(dialModel.sQuinaryIconFontIcon, deviceTypeId));

        Logger.logDebug(TAG, "Quinary Button FontIcon Title = " + dialModel.sTitle);
    }

    /**
     * Gauge position is the current value minus the model's minimum, truncated, while the text
     * shows the full float.
     */
    private void setGaugeValues(float maximumSetting, float currentSetting, float incrementValue, int scale) {
        if (gaugeModel == null) {
            gaugeModel = new PPDeviceGaugeModel();
        }

        seekBar.setControlType(2);

        gaugeModel.fMaximumSetting = maximumSetting;
        gaugeModel.fCurrentSetting = currentSetting;
        gaugeModel.fIncrementalValue = incrementValue;
        gaugeModel.iScale = scale;

        int cGaugePosition = (int)gaugeModel.fCurrentSetting - (int)gaugeModel.fMinimumSetting;

        currentValueView.setText(Float.toString(gaugeModel.fCurrentSetting));

        seekBar.setMax((int) gaugeModel.fMaximumSetting - (int) gaugeModel.fMinimumSetting);
        seekBar.setProgress(cGaugePosition);
        unitView.setText(getScaleLongUnit(gaugeModel.iScale));

        Logger.logDebug(TAG, "Gauge Control Value");
        Logger.logDebug(TAG, "maximumSetting = " + gaugeModel.fMaximumSetting);
        Logger.logDebug(TAG, "currentSetting = " + gaugeModel.fCurrentSetting);
        Logger.logDebug(TAG, "incrementValue = " + gaugeModel.fIncrementalValue);
    }

    /**
     * "true" or "1" fills the gauge to 100; anything else, null included, leaves it at 0. Scale 0
     * marks a binary switch for setGaugeMode.
     */
    private void setGaugeState(String paramValue, String paramTitle) {
        if (gaugeModel == null) {
            gaugeModel = new PPDeviceGaugeModel();
        }

        seekBar.setControlType(2);

        gaugeModel.sCurrentSetting = paramValue;
        gaugeModel.iScale = 0;

        if (gaugeModel.sCurrentSetting == null) {
            seekBar.setMax (100);
            seekBar.setProgress(0);
        } else {
            if (gaugeModel.sCurrentSetting.equals("true") || gaugeModel.sCurrentSetting.equals("1")) {
                seekBar.setMax (100);
                seekBar.setProgress(100);
            } else {
                seekBar.setMax (100);
                seekBar.setProgress(0);
            }
        }

        currentValueView.setText(paramTitle);
    }

    /**
     * The cost text shows in the second mode line; the detail text is only stored on the model.
     */
    private void setGaugeTitleDetail(String gaugeTitle, String gaugeDetailTitle) {
        if (gaugeModel == null) {
            gaugeModel = new PPDeviceGaugeModel();
        }

        gaugeModel.sTitle = gaugeTitle;
        gaugeModel.sDetail = gaugeDetailTitle;

        secondModeView.setText(gaugeModel.sTitle);
    }

    // ------------------------------------------------------------------------------
    // Available mode information.
    // ------------------------------------------------------------------------------

    private void selectDialMode() {
        // Cycles to the next mode in the available list and schedules it. Example: with "0", "3",
        // "4" a current 4 wraps to 0 and a current 3 goes to 4.
        Logger.logDebug(TAG, "didSelectModeActionForDial");

        List<String> availableModeList = new ArrayList<String>();
        String pendingMode = null;
        String modeKey = "onOff";
        int setMode = 0;

        if ((deviceCategory > 6999) && (deviceCategory < 7999)) {
            modeKey = "systemMode";

            // controlSequenceOfOperation 0 or 1 allows off and 3, 2 or 3 allows off and 4, 4 or 5
            // allows off, 3 and 4; without it the device's own systemModeValues list is used.
            if (deviceManager.hasParameter("controlSequenceOfOperation")) {
                availableModeList.add("0");

                if (Integer.parseInt(deviceManager.getParameterValue("controlSequenceOfOperation")) == 0 || Integer.parseInt(deviceManager.getParameterValue("controlSequenceOfOperation")) == 1) {
                    availableModeList.add("3");
                } else if (Integer.parseInt(deviceManager.getParameterValue("controlSequenceOfOperation")) == 2 || Integer.parseInt(deviceManager.getParameterValue("controlSequenceOfOperation")) == 3) {
                    availableModeList.add("4");
                } else if (Integer.parseInt(deviceManager.getParameterValue("controlSequenceOfOperation")) == 4 || Integer.parseInt(deviceManager.getParameterValue("controlSequenceOfOperation")) == 5) {
                    availableModeList.add("3");
                    availableModeList.add("4");
                }
            } else {
                if (deviceManager.hasParameter("systemModeValues")) {
                    String systemModeValues = deviceManager.getParameterValue("systemModeValues");
                    String[] values = systemModeValues.split(",");

                    for (int i = 0; i < values.length; i++) {
                        availableModeList.add(values[i]);
                    }
                }
            }

            try {
                setMode = Integer.parseInt(deviceManager.getParameterValue(modeKey));
                // For type 10037 a current mode missing from the list is appended at the end, so
                // the next tap wraps to the first mode.
                if (availableModeList != null && deviceTypeId == 10037) {
                  boolean isSetmode = false;
                  for(String modeInList : availableModeList) {
                    if(Integer.parseInt(modeInList) == setMode) {
                        isSetmode = true;
                    }
                  }

                  if(!isSetmode) {
                    availableModeList.add(Integer.toString(setMode));
                  }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (hasPendingMode(modeKey)) {
                setMode = getPendingMode(modeKey);
                Logger.logDebug(TAG, "setMode = " + setMode);
            }
        } else {
            // State devices toggle between 0 and 1 from the "true" or other state value.
            if (deviceManager.hasParameter("state")) {
                modeKey = "onOff";

                availableModeList.add("0");
                availableModeList.add("1");

                if (deviceManager.getParameterValue("state").equals("true")) {
                    setMode = 1;
                } else {
                    setMode = 0;
                }

                if (hasPendingMode(modeKey)) {
                    setMode = getPendingMode(modeKey);
                    Logger.logDebug(TAG, "setMode = " + setMode);
                }
            }
        }

        for (int i = 0; i < availableModeList.size(); i++) {
            if (Integer.parseInt(availableModeList.get(i)) == setMode) {
                if (i == availableModeList.size() - 1) {
                    pendingMode = availableModeList.get(0);
                } else {
                    pendingMode = availableModeList.get(i + 1);
                }
            }
        }

        try {
            if (pendingMode != null) {
                // When the current mode is not in the list nothing is stored, and getPendingMode
                // then gives 0 for this key.
                pendingModes.put(modeKey, Integer.parseInt(pendingMode));
            }

            Logger.logDebug(TAG, "preparePendingModeUpdate modekey = " + modeKey);

            schedulePendingMode(modeKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cycles the fan mode on setpoint devices; other categories keep an empty list, so nothing
     * happens.
     */
    private void selectSecondaryAction() {
        Logger.logDebug(TAG, "didSelectSecondaryActionForDial");

        String modekey = "secondary";
        List<Integer> availableModeList = new ArrayList<Integer>();
        int currMode = 0;

        if ((deviceCategory > 6999) && (deviceCategory < 7999)) {
            modekey = "fanMode";
            currMode = Integer.parseInt(deviceManager.getParameterValue(modekey));

            if (hasPendingMode(modekey)) {
                currMode = getPendingMode(modekey);
            }

            // The list comes from the fan sequence, else the device's fan mode list without 0,
            // else the fan modes listed for the current or pending system mode.
            if (deviceManager.hasParameter("fanModeSequence") && deviceManager.getParameterValue("fanModeSequence") != null) {
                int currntFanModeSequence = Integer.parseInt(deviceManager.getParameterValue("fanModeSequence"));
                availableModeList = parameterStringModel.fanModesForSequence(currntFanModeSequence);
            } else if (deviceManager.hasParameter("fanModeValues") && deviceManager.getParameterValue("fanModeValues") != null) {
                String fanModeValues = deviceManager.getParameterValue("fanModeValues");
                if (fanModeValues != null) {
                    String[] values = fanModeValues.split(",");

                    for (int i = 0; i < values.length; i++) {
                        int item = Integer.parseInt(values[i]);

                        if (item != 0) {
                            availableModeList.add(item);
                        }
                    }
                }
            } else {
                int systemMode = Integer.parseInt(deviceManager.getParameterValue("systemMode"));

                if (hasPendingMode("systemMode")) {
                    systemMode = getPendingMode("systemMode");
                }

                if (deviceManager.hasModeValues("fanModeValues", systemMode)) {
                    currMode = Integer.parseInt(deviceManager.getParameterValue("fanMode"));

                    if (hasPendingMode(modekey)) {
                        currMode = getPendingMode(modekey);
                    }

                    String fanModeValues = deviceManager.getModeValues("fanModeValues", systemMode);
                    String[] values = fanModeValues.split(",");

                    for (int i = 0; i < values.length; i++) {
                        int item = Integer.parseInt(values[i]);

                        if (item != 0) {
                            availableModeList.add(item);
                        }
                    }
                }
            }
        }

        // Moves to the next entry, wrapping after the last; a current mode not in the list
        // restarts at the first. Example: [1, 2, 3] with 3 gives 1.
        if (!availableModeList.isEmpty()) {
            int newModeIndex = 0;

            for (int i = 0; i < availableModeList.size(); i++) {
                if (currMode == availableModeList.get(i)) {
                    int lastIndex = availableModeList.size();

                    if (availableModeList.get(i) == availableModeList.get(lastIndex - 1)) {
                        newModeIndex = 0;
                    } else {
                        newModeIndex = i + 1;
                    }

                    break;
                }
            }

            pendingModes.put(modekey, availableModeList.get(newModeIndex));

            schedulePendingMode(modekey);
        }
    }

    /**
     * Only type 4220 cycles its power status through the model's list; for other types the list
     * stays empty and nothing is scheduled.
     */
    private void selectTertiaryAction() {
        Logger.logDebug(TAG, "didSelectTertiaryActionForDial");

        String modekey = "tertiary";
        List<Integer> availableModeList = new ArrayList<>();
        int currMode = 0;

        if ((deviceCategory > 6999) && (deviceCategory < 7999)) {
            if (deviceTypeId == 4220) {
                modekey = "powerStatus";
                currMode = Integer.parseInt(deviceManager.getParameterValue(modekey));

                if (hasPendingMode(modekey)) {
                    currMode = getPendingMode(modekey);
                }

                availableModeList = parameterStringModel.powerStatuses();
            }
        }

        if (!availableModeList.isEmpty()) {
            int newModeIndex = 0;

            for (int i = 0; i < availableModeList.size(); i++) {
                if (currMode == availableModeList.get(i)) {
                    Logger.logDebug(TAG, "available mode = " + availableModeList.get(i));

                    int lastIndex = availableModeList.size();

                    if (availableModeList.get(i).intValue() == availableModeList.get(lastIndex - 1).intValue()) {
                        newModeIndex = 0;
                    } else {
                        newModeIndex = i + 1;
                    }

                    break;
                }
            }

            pendingModes.put(modekey, availableModeList.get(newModeIndex));

            schedulePendingMode(modekey);
        }
    }

    /**
     * Only type 4220 cycles its swing mode, through the swing values listed for the current or
     * pending system mode.
     */
    private void selectQuarternaryAction() {
        Logger.logDebug(TAG, "didSelectQuarternaryActionForDial");

        String modekey = "quarternary";
        List<Integer> availableModeList = new ArrayList<Integer>();
        int currMode = 0;

        if ((deviceCategory > 6999) && (deviceCategory < 7999)) {
            if (deviceTypeId == 4220) {
                modekey = "swingMode";

                currMode = Integer.parseInt(deviceManager.getParameterValue(modekey));

                if (hasPendingMode(modekey)) {
                    currMode = getPendingMode("swingMode");
                }

                int systemMode = Integer.parseInt(deviceManager.getParameterValue("systemMode"));
                if (hasPendingMode("systemMode")) {
                    systemMode = getPendingMode("systemMode");
                }

                if (deviceManager.hasModeValues("swingModeValues", systemMode)) {
                    String swingModeValues = deviceManager.getModeValues("swingModeValues", systemMode);
                    String[] values = swingModeValues.split(",");

                    for (int i = 0; i < values.length; i++) {
                        int item = Integer.parseInt(values[i]);
                        availableModeList.add(item);
                    }
                }
            }
        }

        if (!availableModeList.isEmpty()) {
            int newModeIndex = 0;

            for (int i = 0; i < availableModeList.size(); i++) {
                if (currMode == availableModeList.get(i)) {
                    int lastIndex = availableModeList.size();

                    if (availableModeList.get(i) == availableModeList.get(lastIndex - 1)) {
                        newModeIndex = 0;
                    } else {
                        newModeIndex = i + 1;

                        Logger.logDebug(TAG, "didSelectQuarternaryActionForDial newModeIndex = " + newModeIndex);
                    }

                    break;
                }
            }

            pendingModes.put(modekey, availableModeList.get(newModeIndex));

            schedulePendingMode(modekey);
        }
    }

    private void selectQuinaryAction() {
        Logger.logDebug(TAG, "didSelectQuinaryActionForDial");

        String modekey = "quinary";
        List<Integer> availableModeList = new ArrayList<Integer>();
        int currMode = 0;

        if (!availableModeList.isEmpty()) {
            if ((deviceCategory > 6999) && (deviceCategory < 7999)) {
                if (deviceTypeId == 4220) {
                    modekey = "swingMode";

                    currMode = Integer.parseInt(deviceManager.getParameterValue(modekey));

                    int systemMode = Integer.parseInt(deviceManager.getParameterValue("swingMode"));

                    if (deviceManager.hasModeValues("swingModeValues", systemMode)) {
                        String swingModeValues = deviceManager.getModeValues("swingModeValues", systemMode);
                        String[] values = swingModeValues.split(",");

                        for (int i = 0; i < values.length; i++) {
                            int item = Integer.parseInt(values[i]);
                            availableModeList.add(item);
                        }
                    }
                }
            }

            int newModeIndex = 0;

            for (int i = 0; i < availableModeList.size(); i++) {
                if (currMode == availableModeList.get(i)) {
                    int lastIndex = availableModeList.size();

                    if (availableModeList.get(i) == availableModeList.get(lastIndex - 1)) {
                        newModeIndex = 0;
                    } else {
                        newModeIndex = i + 1;
                    }

                    break;
                }
            }

            pendingModes.put(modekey, availableModeList.get(newModeIndex));

            schedulePendingMode(modekey);
        }
    }

    /**
     * Outlets toggle "onOff" between 0 and 1; locks toggle "lockUnlock" between 1 and 2, and a
     * lock wins when both exist. Example: lock state 1 becomes 2.
     */
    private void selectGaugeMode() {
        Logger.logDebug(TAG, "didSelectModeActionForGauge");

        List<String> availableModes = new ArrayList<String>();
        String pendingMode = null;
        String modeKey = "onOff";
        int setMode = 0;

        if (deviceManager.hasParameter("outletStatus")) {
            modeKey = "onOff";

            setMode = Integer.parseInt(deviceManager.getParameterValue("outletStatus"));

            availableModes.add("0");
            availableModes.add("1");
        }

        if (deviceManager.hasParameter("lockStatus")) {
            modeKey = "lockUnlock";

            setMode = Integer.parseInt(deviceManager.getParameterValue("lockStatus"));

            availableModes.add("1");
            availableModes.add("2");
        }

        if (hasPendingMode(modeKey)) {
            setMode = getPendingMode(modeKey);
            Logger.logDebug(TAG, "setMode = " + setMode);
        }

        for (int i = 0; i < availableModes.size(); i++) {
            if (Integer.parseInt(availableModes.get(i)) == setMode) {
                if (i == availableModes.size() - 1) {
                    pendingMode = availableModes.get(0);
                } else {
                    pendingMode = availableModes.get(i + 1);
                }
            }
        }

        // A sensor with neither an outlet nor a lock state has no mode to cycle.
        if (pendingMode == null) {
            return;
        }

        pendingModes.put(modeKey, Integer.parseInt(pendingMode));

        Logger.logDebug(TAG, "preparePendingModeUpdate modekey = " + modeKey);

        schedulePendingMode(modeKey);
    }

    /**
     * Redraws first so the pending mode shows at once, then schedules the command. Each new tap
     * cancels and reschedules, so within the wait only the last choice is sent.
     */
    private void schedulePendingMode(String modekey) {
        Logger.logDebug(TAG, "preparePendingModeUpdate  modeKey = " + modekey);
        loadControlItems();

        long delay = 1500;

        // Setpoint categories wait 5 s, types 9002 and 9009 wait 1 s, every other device 1.5 s.
        if ((deviceCategory > 6999) && (deviceCategory < 7999)) {
            delay = 5000;
        } else if (deviceTypeId == 9002 || deviceTypeId == 9009) {
            delay = 1000;
        }

        updatePendingMode(delay, modekey);
    }

    /**
     * Builds the command for the pending mode. The name is the mode key unless the device has
     * state, outletStatus or lockStatus, which take over in that order.
     */
    private void updatePendingMode(long pendingDelay, String modeKey) {
        Logger.logDebug(TAG, "updatePendingMode MODE KEY = " + modeKey);

        int mode = getPendingMode(modeKey);

        Logger.logDebug(TAG, "updatePendingMode MODE = " + mode);

        String paramName = modeKey;
        String paramValue = Integer.toString(mode);

        // For "systemModeStatus" a set command timer means a change was scheduled already, so it
        // is cancelled and the entry dropped instead of sending. The timer stays set after running
        // until cancelCommand clears it.
        if (modeKey.equals("systemModeStatus")) {
            if (commandTimer != null) {
                cancelCommand();
                finishPendingMode(modeKey);

                Logger.logDebug(TAG, "finishUpdatingMode modekey" + modeKey);

                return;
            }
        }

        if (deviceManager.hasParameter("state")) {
            paramName = "state";
        } else if (deviceManager.hasParameter("outletStatus")) {
            paramName = "outletStatus";
        } else if (deviceManager.hasParameter("lockStatus")) {
            paramName = "lockStatus";
        }

        List<JSONObject> params = new ArrayList<>();

        if ((deviceCategory > 6999) && (deviceCategory < 7999)) {
            try {
                JSONObject jsonObjCmd = new JSONObject();
                jsonObjCmd.put("name", paramName);
                jsonObjCmd.put("value", paramValue);

                params.add(jsonObjCmd);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Logger.logDebug(TAG, "Update paramName = " + paramName + " " + "Update paramValue = " + paramValue);
        } else if (deviceManager.hasParameter("state")) {
            try {
                JSONObject jsonObjCmd = new JSONObject();
                jsonObjCmd.put("name", "state");

                // State devices take "true" for mode 1 and "false" for any other value.
                if (mode == 1) {
                    jsonObjCmd.put("value", "true");
                } else {
                    jsonObjCmd.put("value", "false");
                }

                params.add(jsonObjCmd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (deviceTypeId != 9002 && deviceTypeId != 9009) {
            try {
                JSONObject jsonObjCmd = new JSONObject();
                jsonObjCmd.put("name", paramName);
                jsonObjCmd.put("value", paramValue);

                params.add(jsonObjCmd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The poll stops while the command waits; the command's success response (171) starts it
        // again.
        cancelRefresh();
        cancelCommand();
        scheduleCommand(pendingDelay, params, modeKey);
    }

    /**
     * Removes the mode once sent, so redraws go back to device values; the loop only logs what is
     * left.
     */
    private void finishPendingMode(String finishMode) {
        if (hasPendingMode(finishMode)) {
            pendingModes.remove(finishMode);

            Logger.logDebug(TAG, "Removed pending mode");

            Set<String> hashKey = pendingModes.keySet();
            Iterator<String> iterator = hashKey.iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                int values = pendingModes.get(key);

                Logger.logDebug(TAG, "finishUpdateMode Is there any still Value = " + values);
            }
        }
    }

    private boolean hasPendingMode(String mode) {
        return pendingModes.containsKey(mode);
    }

    /**
     * 0 when no mode is pending; callers check hasPendingMode first wherever 0 is a real mode.
     */
    private int getPendingMode(String mode) {
        int result = 0;

        if (pendingModes.containsKey(mode)) {
            result = pendingModes.get(mode);
        }

        return result;
    }

    private boolean hasPendingSetting(String setting) {
        return pendingSettings.containsKey(setting);
    }

    /**
     * 0 when no setting is pending under that key.
     */
    private float getPendingSetting(String setting) {
        float result = 0.0f;

        if (pendingSettings.containsKey(setting)) {
            result = pendingSettings.get(setting);
        }

        return result;
    }

    /**
     * The list is filtered to this device; coming from a device page, it loads the rules itself
     * when none are loaded yet.
     */
    private void openRuleList(boolean bSchedule) {
        // The intent carries this device's id and category, a flag for the device page, and
        // whether to list schedules.
        ruleMap = ruleManager.getRules();

            Intent itRuleList = new Intent(this, PPRuleListActivity.class);

            Bundle m_Bundle = new Bundle();
            m_Bundle.putString("RULE_SELECTED_ITEM_ID", deviceId);
            m_Bundle.putString("DEVICE_CATEGORY", Integer.toString(deviceCategory));
            m_Bundle.putBoolean("IS_FROM_DEVICE_PAGE", true);
            m_Bundle.putBoolean("SCHEDULE", bSchedule);

            itRuleList.putExtra("RULE_BUNDLE", m_Bundle);

            startActivity(itRuleList);
    }

    /**
     * Runs on each device list response; closes the spinner and shows the scenarios row only when
     * the device has goals.
     */
    private void updateGoal() {
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }

        if (!deviceManager.getDeviceGoals().isEmpty()) {
            scenarioLayout.setVisibility(View.VISIBLE);

            List<PPDeviceGoalsModel> goalList = deviceManager.getDeviceGoals();

            goalId = deviceManager.getGoalId(deviceId);

            for (int i = 0; i < goalList.size(); i++) {
                PPDeviceGoalsModel goal = goalList.get(i);

                // With no goal id the stored scenario index picks the goal, and -1 picks the
                // first; otherwise the goal with the matching id. No match leaves the old text.
                if (goalId == 0) {
                    if (PPApp.appSettings.getScenarioIndex(deviceId) == i || PPApp.appSettings.getScenarioIndex(deviceId) == -1) {
                        scenarioDetailView.setText(goal.getName());
                        Logger.logDebug(TAG, "currentGoal name 1 = " + goal.getName());

                        break;
                    }
                } else {
                    if (goalId == goal.getId()) {
                        scenarioDetailView.setText(goal.getName());
                        Logger.logDebug(TAG, "currentGoal name 2 = " + goal.getName());

                        break;
                    }
                }
            }
        } else {
            scenarioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for the "defaultDescription" attribute of this device type; the response only logs.
     */
    private void requestDefaultDescription() {
        JSONObject jsonObj = new JSONObject();

        jsonObj.put("deviceType", deviceType);
        jsonObj.put("attrName", "defaultDescription");

        deviceManager.requestSupportedProducts(TAG, jsonObj, deviceType, false);
    }

    /**
     * sensorName stays null until loadDeviceTypeName ran on a device list response.
     */
    private void openOptions() {
        Intent itOption = new Intent(this, PPDeviceOptionActivity.class);

        itOption.putExtra("DEVICEID", deviceId);
        itOption.putExtra("TITLE", deviceTitle);
        itOption.putExtra("SENSORNAME", sensorName);
        itOption.putExtra("DEVICETYPE", deviceType);
        itOption.putExtra("DEVICECATEGORY", deviceCategory);
        itOption.putExtra("GOALID", goalId);
        itOption.putExtra("LOCALDEVICEUI", true);

        startActivity(itOption);
    }

    private void openHistory() {
        int deviceType = Integer.parseInt(this.deviceType);

        Intent itHistory = new Intent(this, PPDeviceLocalViewHistoryActivity.class);

        itHistory.putExtra("DEVICEID", deviceId);
        itHistory.putExtra("DEVICETYPE", this.deviceType);
        itHistory.putExtra("DEVICETYPECATEGORY", deviceCategory);

        startActivity(itHistory);
    }

    private void openScenarios() {
        Intent itScenario = new Intent(this, PPScenariosActivity.class);

        itScenario.putExtra("DEVICETYPE", deviceType);
        itScenario.putExtra("TITLE", deviceTitle);
        itScenario.putExtra("SENSORNAME", sensorName);
        itScenario.putExtra("DEVICEID", deviceId);
        itScenario.putExtra("isOOBE", false);
        // productFaq is false until fileHandler reports the FAQ file.
        itScenario.putExtra("PRODUCT_FAQ", productFaq);
        itScenario.putExtra("DEVICECATEGORY", deviceCategory);

        startActivity(itScenario);
    }

    private void openFaq() {
        Intent itFaq = new Intent(this, PPSettingFaqActivity.class);

        itFaq.putExtra("DEVICEID", deviceId);
        itFaq.putExtra("DEVICETYPE", deviceType);
        itFaq.putExtra("PRODUCT_FAQ", productFaq);

        startActivity(itFaq);
    }

    /**
     * Static with a weak reference, so a late reply cannot keep a closed screen alive; once the
     * screen is gone it does nothing. It is built with the activity on the main thread, so
     * messages run there.
     */
    private static class FaqFileHandler extends Handler {
        private final WeakReference<PPDeviceLocalViewActivity> activityRef;

        public FaqFileHandler(PPDeviceLocalViewActivity activity) {
            activityRef = new WeakReference<PPDeviceLocalViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PPDeviceLocalViewActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // -1 and 0 set productFaq false, 1 and 2 set it true; other codes only log and
                // leave it as it was.
                case -1:
                case 0:
                    activity.productFaq = false;

                    Logger.logDebug(TAG, "FILE- NO_FILE_EXISTENCE SET VISIBLE FAQ OPTION");
                    break;

                case 1:
                case 2:
                    activity.productFaq = true;

                    Logger.logDebug(TAG, "FILE- FILE_EXISTENCE");
                    break;

                default:
                    Logger.logDebug(TAG, "SET INVISIBLE FAQ OPTION");
                    break;
            }
        }
    }

    /**
     * Five requests go out together; only the device list response (151) redraws and starts the
     * next poll.
     */
    private void refreshDevice() {
        deviceManager.requestCurrentMeasurements(TAG, deviceId);
        deviceManager.requestSupportedProducts(TAG, null, deviceType, false);
        settingsManager.requestParameters(TAG);
        requestDefaultDescription();
        deviceManager.requestDeviceList(TAG);
    }

    /**
     * Sends the mode command on the timer thread after the delay, then drops the pending mode,
     * except for electrical meters, which keep it.
     */
    private void scheduleCommand(long pendingDelay, final List<JSONObject> params, final String modeKey) {
        commandTimer = new Timer();
        commandTask = new TimerTask() {
            @Override
            public void run() {
                deviceManager.setParameters(TAG, deviceId, params);

                if (!deviceTypeModel.isElectricalMeter(deviceCategory)) {
                    finishPendingMode(modeKey);
                }
            }
        };

        commandTimer.schedule(commandTask, pendingDelay);
    }

    /**
     * Cancelling both stops a waiting command; purge removes the cancelled tasks from the timer
     * queue.
     */
    private void cancelCommand() {
        if (commandTimer != null) {
            commandTimer.cancel();
            commandTimer.purge();
            commandTimer = null;
        }

        if (commandTask != null) {
            commandTask.cancel();
            commandTask = null;
        }
    }

    /**
     * Each call makes a new Timer; every caller cancels the previous one first, so only one
     * setpoint send waits at a time.
     */
    private void schedulePendingCommand(long pendingDelay, final List<JSONObject> params, final String mode) {
        pendingTimer = new Timer();
        pendingTask = new TimerTask() {
            @Override
            public void run() {
                deviceManager.setParameters(TAG, deviceId, params);
                // Sent, so the device values show again on the next redraw, which reads
                // pendingSettings on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pendingSettings.clear();
                    }
                });

                HashMap<String, String> infoMap = new HashMap<>();
                infoMap.put("mode", mode);
            }
        };

        pendingTimer.schedule(pendingTask, pendingDelay);
    }

    private void cancelPendingCommand() {
        if (pendingTimer != null) {
            pendingTimer.cancel();
            pendingTimer.purge();
            pendingTimer = null;
        }

        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
    }

    /**
     * One-shot poll: refreshDevice runs on the timer thread, then the timer cancels itself. The
     * next poll is set by the 151 or 171 response.
     */
    private void scheduleRefresh(long delay) {
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                refreshDevice();

                cancelRefresh();
            }
        };

        refreshTimer.schedule(refreshTask, delay);
    }

    private void cancelRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }

        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * False when the device is missing from the list or reported disconnected.
     */
    private boolean isDeviceConnected(String targetId) {
        List<PPDeviceInfoModel> devices = deviceManager.getDevices();

        for (PPDeviceInfoModel infoModel : devices) {
            if (infoModel.sDeviceId != null && infoModel.sDeviceId.equals(targetId)) {
                if (infoModel.bConnected) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Long units for the gauge: 2 watts, 3 kilowatts, 4 percent, 5 °C, 6 °F; any other scale gives
     * no unit.
     */
    private String getScaleLongUnit(int scale) {
        return scale == 2 ? getString(R.string.watts) : scale == 3 ? getString(R.string.kilowatts) : scale == 4 ? "%" : scale == 5 ? "\u00B0C" : scale == 6 ? "\u00B0F" : "";
    }

    /**
     * Short units for the dial: 1 percent, 2 °C, 3 °F; any other scale gives no unit.
     */
    private String getScaleUnit(int scale) {
        return scale == 1 ? "%" : scale == 2 ? "\u00B0C" : scale == 3 ? "\u00B0F" : "";
    }

    /**
     * Stores the localized type description as sensorName for the options and scenario screens; an
     * unknown type leaves both unchanged.
     */
    private void loadDeviceTypeName() {
        int deviceType = Integer.parseInt(this.deviceType);
        String deviceName = deviceManager.getDeviceTypeName(deviceType);

        if (deviceName != null) {
            String localizedDeviceName = deviceTypeModel.localizedDeviceTypeDefaultDescriptionFromName(deviceName, false);
            sensorsTitleView.setText(localizedDeviceName);
            sensorName = localizedDeviceName;
        }
    }

    private void loadDeviceTitle() {
        if (deviceId != null) {
            deviceTitle = deviceManager.getDeviceTitle(deviceId);
            titleView.setText(deviceTitle);
        }
    }

    /**
     * Shows the battery line only for a non-empty "batteryLevel" value, otherwise the view keeps
     * its visibility. The break ends the scan of the current model only.
     */
    private void loadBatteryLevel() {
        List<PPDeviceParameterModel> deviceParameterArray = deviceManager.getDeviceParameters();

        for (PPDeviceParameterModel currentParamModel : deviceParameterArray) {
            for (int i = 0; i < currentParamModel.getDeviceParametersInfoModel().size(); i++) {
                PPDeviceParameterInfoModel parameterInfo = currentParamModel.getDeviceParametersInfoModel().get(i);

                if (parameterInfo.getName().equals("batteryLevel")) {
                    if (parameterInfo.getValue() != null && !parameterInfo.getValue().isEmpty()) {
                        batteryLevelView.setVisibility(View.VISIBLE);
                        batteryLevelView.setText(context.getString(R.string.battery_level) + " " + parameterInfo.getValue() + "%");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Connected devices show full strength and take taps; disconnected ones are dimmed to 40 %,
     * show the last connected date and ignore taps on the control views.
     */
    private void updateConnectionState() {
        if (isDeviceConnected(deviceId)) {
            controllableLayout.setAlpha(1.0f);

            updatedDateView.setVisibility(View.GONE);

            setButtonsClickable(true);
        } else {
            controllableLayout.setAlpha(0.4f);

            updatedDateView.setVisibility(View.VISIBLE);

            setButtonsClickable(false);
        }
    }

    /**
     * Unlike updateConnectionState this also locks the dial's touch; later slots in the same
     * redraw can change it again.
     */
    private void setControlsEnabled(boolean enable) {
        minusView.setClickable(enable);
        plusView.setClickable(enable);
        seekBar.setTouchEnabled(enable);

        if (!enable) {
            controllableLayout.setAlpha(0.4f);

            seekBar.setAlpha(0.4f);
        } else {
            controllableLayout.setAlpha(1.0f);

            seekBar.setAlpha(1.0f);
        }
    }

    /**
     * Changes only the dial; plus and minus keep their state.
     */
    private void setDialEnabled(boolean enable) {
        seekBar.setTouchEnabled(enable);

        if (!enable) {
            seekBar.setAlpha(0.4f);
        } else {
            seekBar.setAlpha(1.0f);
        }
    }

    /**
     * Makes each control text view take or ignore taps without changing how it looks.
     */
    private void setButtonsClickable(boolean bEnable) {
        plusView.setClickable(bEnable);
        plusView.setClickable(bEnable);
        minusView.setClickable(bEnable);
        minusView.setClickable(bEnable);
        currentValueView.setClickable(bEnable);
        unitView.setClickable(bEnable);
        modeInfoView.setClickable(bEnable);
        modeInfoView.setClickable(bEnable);
        secondModeView.setClickable(bEnable);
        secondModeView.setClickable(bEnable);
        tertiaryModeView.setClickable(bEnable);
        tertiaryModeView.setClickable(bEnable);
        tertiaryModeIconView.setClickable(bEnable);
        quarternaryModeView.setClickable(bEnable);
        quarternaryModeView.setClickable(bEnable);
        quinaryModeView.setClickable(bEnable);
        quinaryModeView.setClickable(bEnable);
    }
}
