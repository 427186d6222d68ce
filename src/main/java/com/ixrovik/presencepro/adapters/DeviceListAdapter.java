/*
 * Binds a list of device models to ListView rows of two kinds, device rows and separator rows,
 * chosen by each model's bSeparator flag. getView inflates or reuses a row, caches its child views
 * in a ViewHolder, and then branches on device type or category to set the icon, status lines,
 * toggle, seek bars and click handlers. Toggles, seek bars and delete confirmations send parameter
 * changes or deletions through the shared DeviceManager, always passing managerTag. Row taps start
 * detail, camera or gateway screens. Shared state is read from PPApp.appSettings and
 * DevicesFragment.refreshing, and a delete button's selectedPosition is read later by
 * deleteConfirmListener when the dialog is confirmed.
 */
package com.ixrovik.presencepro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.core.state.EditState;
import com.ixrovik.presencepro.fragments.DevicesFragment;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.camera.PPLocalCameraActivity;
import com.ixrovik.presencepro.views.camera.PPLocalViewerActivity;
import com.ixrovik.presencepro.views.devices.PPDeviceLocalViewActivity;
import com.ixrovik.presencepro.views.devices.PPDeviceOptionActivity;
import com.ixrovik.presencepro.views.devices.PPDeviceWebViewActivity;
import com.ixrovik.presencepro.views.devices.PPGateWayVideoActivity;
import com.ixrovik.presencepro.views.devices.PPPresenceGatewayInformationActivity;
import com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.viewer.PPAlfaProIPCameraViewerActivity;
import com.ixrovik.presencepro.widget.image.LoadingDialog;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.icons.IconFontLoader;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterInfoModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceParameterStringModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceTypeModel;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.settings.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Rows come from the adapter's own devices list rather than the ArrayAdapter store: getCount,
 * getItem and getView all index into devices. The constructor casts its context to
 * PresenceActivity to obtain the UI handler, so the adapter can only be built with that activity
 * as context.
 */
public class DeviceListAdapter extends ArrayAdapter {
    private static final String TAG = DeviceListAdapter.class.getSimpleName();


    /**
     * Created in the constructor against the same context that inflates the rows.
     */
    public LoadingDialog loadingDialog;
    private Context context = null;

    /**
     * Read only when the local device's own camera row is bound. A state of 4 switches that row to
     * the "360" icon; null or any other state gives the default camera icon.
     */
    private EditState editState = null;

    /**
     * Singleton that receives every setParameter, setParameters and deleteDevice call made by the
     * row controls and the delete dialog. It also supplies the billing rate used for energy cost
     * text.
     */
    private final DeviceManager deviceService = DeviceManager.getInstance();
    private final ParameterManager parameterService = ParameterManager.getInstance();
    /**
     * Built once in the constructor. It turns a systemMode value into the label shown before the
     * thermostat target temperature.
     */
    private PPDeviceParameterStringModel parameterStringModel = null;

    /**
     * Captured once at construction. A row tap on type 15 reads it, together with a setting, to
     * choose a bundled asset URL over the server URL.
     */
    private int sdkVersion = 0;
    /**
     * Starts at 1 and is only advanced inside the edit-mode log message, one step per edit-mode
     * row bound past position 0.
     */
    private int editCount;

    /**
     * Overwritten with the settings timestamp for outletStatus or setOnOff after each toggle or
     * dimmer request. In this file it is only read for logging.
     */
    private String previousTimeStamp = null;
    /**
     * Same role as previousTimeStamp, but for motionStatus requests sent by camera toggles.
     */
    private String previousMotionTimeStamp = null;

    /**
     * Prefix for every energy cost string. The constructor reads it from AppUtils, and
     * setCurrencySymbol can replace it at any time; the next bind uses the new value.
     */
    private String currencySymbol = null;

    /**
     * Decides the unit of all temperature text and of thermostat values sent. Most branches treat
     * exactly "C" as Celsius and any other non-empty value as Fahrenheit. The 10032/10033 branch
     * compares case-insensitively. When it is null or empty, several branches show no temperature,
     * and the thermostat range collapses to 0.
     */
    private String temperatureSymbol = null;

    /**
     * Name of the thermostat parameter the seek bar writes. getView sets it to the cooling name,
     * and each seek-bar release recomputes it with getSetpointKey, so the sent name follows the
     * device's current systemMode.
     */
    private String setpointKey = null;

    /**
     * Index captured when a delete button is tapped. deleteConfirmListener reads it later, when
     * the dialog is confirmed. It is never reset, so it keeps the last tapped position.
     */
    private int selectedPosition = 0;

    /**
     * Notified when binding a row throws. getView still returns the partly bound view afterwards.
     */
    private ErrorListener errorListener;

    /**
     * Read on every bind. It decides whether rows are clickable, which delete buttons show, and
     * whether toggles are hidden, so callers must refresh the list after changing it.
     */
    private boolean editMode = false;

    /**
     * Set to true when a confirmed deletion removes a device of type 1000 to 1005. Nothing in this
     * file resets it.
     */
    private boolean tedDeleted = false;

    private boolean pendingFlag = false;

    // For generating gate way video
    private Handler uiHandler = null;

    /* List items */
    private List<PPDeviceInfoModel> devices = null;



    /**
     * Passed as the first argument of every DeviceManager request this adapter makes.
     */
    private String managerTag = null;

    /**
     * Returns the model from devices, so ListView callers get a PPDeviceInfoModel and not the
     * ArrayAdapter's own entry.
     */
    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    /* View holder */
    public class ViewHolder {

        /**
         * Device rows fill the location, status, icon, toggle, seek-bar and thermostat fields, and
         * separator rows fill the separator, gateway and delete-button fields. The fields of the
         * other kind stay null, so code may only touch the fields of the row kind it handles.
         */
        public TextView locationText;
        public TextView separatorTitle;
        public RelativeLayout gatewayListLayout;
        public RelativeLayout gatewayTimeLayout;
        public RelativeLayout thermostatLayout;
        public TextView gatewayDescText;
        public TextView statusText;
        public TextView sensorStatusText;
        public TextView lastConnectedText;
        public TextView iconText;
        public TextView separatorIconText;
        public ImageView arrowImage;
        public ToggleButton onOffToggle;
        public Button deleteButton;
        public Button deleteDeviceButton;
        public SeekBar deviceSeekBar;

        /**
         * Thermostat controls inside a device row. They are only looked up when a device row is
         * inflated, and they are shown or hidden through setThermostatVisible.
         */
        public TextView targetDegreeText;
        public TextView targetModeText;
        public SeekBar targetSeekBar;

        // Position of view item
        public int position;

        /**
         * The position stored in a holder is set only when the row is first inflated. Recycled
         * rows keep the old value, so the bind code uses getView's position argument instead.
         */
        public ViewHolder() {
            locationText = null;
            separatorTitle = null;
            gatewayListLayout = null;
            gatewayTimeLayout = null;
            thermostatLayout = null;

            gatewayDescText = null;
            statusText = null;
            sensorStatusText = null;
            lastConnectedText = null;
            position = 0;

            iconText = null;
            separatorIconText = null;
            arrowImage = null;

            onOffToggle = null;
            deleteButton = null;
            deleteDeviceButton = null;
            deviceSeekBar = null;
        }
    }


    /**
     * Constructor to support initializing with a customized list of devices.
     */
    public DeviceListAdapter(Context _context, int _textViewResourceId, List<PPDeviceInfoModel> objects, String _TAGStr) {
        // The list passed as objects becomes devices by reference, so later changes made by the
        // caller to that list show at the next layout pass. The text view resource id goes only to
        // the superclass.
        super(_context, _textViewResourceId, objects);

        // Set instance variables
        this.context = _context;

        this.loadingDialog = new LoadingDialog(this.context);

        this.editCount = 1;
        // Throws ClassCastException if the context is not a PresenceActivity. openGatewayVideo
        // later posts messages to this handler.
        this.uiHandler = ((PresenceActivity) this.context).getHandler();
        this.sdkVersion = Build.VERSION.SDK_INT;
        this.devices = objects;
        this.managerTag = _TAGStr;
        // Default currency prefix. setCurrencySymbol may override it before the rows are bound.
        this.currencySymbol = AppUtils.getCurrencySymbol();
        parameterStringModel = new PPDeviceParameterStringModel(this.context);

    }

    /**
     * Separator rows are disabled, so the ListView gives them no selection or click state. Their
     * buttons and layouts still take clicks through their own listeners.
     */
    public boolean isEnabled(int position) {
        return (!devices.get(position).bSeparator ? true : false);
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep recycling apart: ListView hands back a convertView only from the same
        // type, so a reused view's holder always has the fields its row kind needs.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must match the 0/1 switch in getView. A device row is 0 and a separator is 1.
        return devices.get(position).bSeparator ? 1 : 0;
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public int getCount() {
        // Counts devices and not the superclass store, so setDevices changes the count without
        // touching ArrayAdapter.
        return devices.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside devices. All binding code relies on
     * the ListView asking only for positions below getCount.
     */
    public PPDeviceInfoModel getDevice(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when devices are inserted or removed.
        return position;
    }

    public void setEditMode(boolean mode) {
        this.editMode = mode;
    }

    public void setCurrencySymbol(String _symbol) {
        this.currencySymbol = _symbol;
    }

    public void setTemperatureSymbol(String _symbol) {
        this.temperatureSymbol = _symbol;
    }

    public void setErrorListener(ErrorListener _listener) {
        this.errorListener = _listener;
    }

    /**
     * Only swaps the reference. Nothing here calls notifyDataSetChanged, so the caller must
     * refresh the list for the new rows to appear.
     */
    public void setDevices(List<PPDeviceInfoModel> list) {
        this.devices = list;
    }


    /**
     * Binds one row in three stages. First it inflates or reuses the view and its holder. Then it
     * fills in state for the device type, including listeners that capture this row's item. Last
     * it applies edit-mode and clickability rules. Separator rows take a separate, shorter path.
     * Any exception goes to errorListener.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        int type = getItemViewType(position);
        final ViewHolder holder;
        final PPDeviceInfoModel item = getDevice(position);

        // With two view types, a non-null convertView is always of the same kind as the row being
        // bound, so only a fresh view needs its child views looked up.
        if (convertView == null) {
            holder = new ViewHolder();

            switch (type) {
                case 0:
                    LayoutInflater li_type_item = ((LayoutInflater) this.context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                    // Inflating with a null parent means the row root's layout parameters from XML
                    // are not applied by the inflater.
                    v = li_type_item.inflate(R.layout.device_list_row, null);
                    // Store the data in holder.
                    holder.position = position;

                    holder.locationText = (TextView) v.findViewById(R.id.tv_location);
                    holder.statusText = (TextView) v.findViewById(R.id.tv_status);
                    holder.sensorStatusText = (TextView) v.findViewById(R.id.tv_sensor_status);
                    holder.iconText = (TextView) v.findViewById(R.id.iv_cam_thumbnail);
                    // Sets a first typeface at inflation. bindIcon or bindCameraIcon replaces both
                    // typeface and glyph on every bind.
                    holder.iconText.setTypeface(IconFonts.fontLoader.getTypefaceForType(0));
                    holder.arrowImage = (ImageView) v.findViewById(R.id.iv_arrow);
                    holder.deleteDeviceButton = (Button) v.findViewById(R.id.btn_delete);
                    holder.onOffToggle = (ToggleButton) v.findViewById(R.id.tb_on_off);
                    holder.deviceSeekBar = (SeekBar) v.findViewById(R.id.sb_device);


                    //Target Degree Layout
                    holder.thermostatLayout = (RelativeLayout) v.findViewById(R.id.rl_thermostat);

                    holder.targetDegreeText = (TextView) v.findViewById(R.id.tv_target_degree);
                    holder.targetModeText = (TextView) v.findViewById(R.id.tv_target_mode);
                    holder.targetSeekBar = (SeekBar)v.findViewById(R.id.sb_target_control);


                    break;
                case 1:
                    LayoutInflater li_type_separator = ((LayoutInflater) this.context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                    v = li_type_separator.inflate(R.layout.common_list_seperator, null);
                    holder.separatorTitle = (TextView) v.findViewById(R.id.tv_separator_title);
                    holder.lastConnectedText = (TextView) v.findViewById(R.id.tv_last_connected);
                    holder.gatewayDescText = (TextView) v.findViewById(R.id.tv_gateway_desc);
                    holder.gatewayListLayout = (RelativeLayout) v.findViewById(R.id.ll_gateway_list);
                    holder.gatewayTimeLayout = (RelativeLayout) v.findViewById(R.id.ll_gateway_connected_time);

                    holder.deleteButton = (Button) v.findViewById(R.id.btn_delete_device);
                    holder.separatorIconText = (TextView) v.findViewById(R.id.iv_cam_thumbnail);
                    break;
            }

            // The holder is stored as the view's tag, so later binds can fetch it without calling
            // findViewById again.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Everything below runs inside one try block. A parse error in any parameter value stops
        // binding this row partway, calls errorListener and still returns the view.
        try {
            if (type == 0) {
                // Hidden on every bind because a recycled row may come from a dimmer. Only
                // bindDimmer shows it again.
                holder.deviceSeekBar.setVisibility(View.GONE);
                RelativeLayout rlBackground = (RelativeLayout) v.findViewById(R.id.rl_row_layout);

                // Picks rounded bottom corners for the last row of a group. With rows [separator,
                // A, B, separator, C], B at index 2 is followed by a separator and gets
                // list_bg_bottom, while A gets list_bg. The first check stops getItemViewType from
                // being called past the end.
                if ((position != (getCount() - 1)) && (getItemViewType(position + 1) != 1)) {
                    rlBackground.setBackgroundResource(R.drawable.list_bg);
                } else {
                    rlBackground.setBackgroundResource(R.drawable.list_bg_bottom);//last item, bottom had bottom cornor.
                }

                // The thermostat panel starts hidden on every bind. Only the thermostat branch
                // shows it.
                setThermostatVisible(holder, false);

                if (devices.size() > 0) {
                    // A device type of 0 gets only the background. No status, icon or listeners
                    // are bound for it.
                    if (item.nDeviceType != 0) {

                        // While the fragment refreshes, the toggle is disabled and drawn at half
                        // alpha. Taps are blocked until the next bind after refreshing ends.
                        if(DevicesFragment.refreshing){
                            holder.onOffToggle.setEnabled(false);
                            holder.onOffToggle.setAlpha(0.5f);
                        }else{
                            holder.onOffToggle.setEnabled(true);
                            holder.onOffToggle.setAlpha(1.0f);
                        }

                        /* position is on the device list */
                        holder.locationText.setVisibility(View.VISIBLE);
                        // The status line is hidden and cleared so that text from a recycled row
                        // cannot leak into this one. Each branch below shows it again through
                        // updateRowState, setSensorVisible or its own calls.
                        holder.statusText.setVisibility(View.GONE);
                        holder.statusText.setText(null);


                        // Types 21, 24, 23 and 7000 go to the camera handling in the final else
                        // branch. Every other type is chosen below, by exact type, by a type range
                        // or by category.
                        if (item.nDeviceType != 21 &&
                                item.nDeviceType != 24 &&
                                item.nDeviceType != 23 &&
                                item.nDeviceType != 7000) {
                            if (holder.locationText != null) {
                                // The unnamed label is the fallback when the description is null
                                // or empty. A non-empty description replaces it.
                                holder.locationText.setText(context.getString(R.string.unnamed_device));

                                if (item.sDescription != null && !item.sDescription.equals("")) {
                                    holder.locationText.setText(item.sDescription);
                                }
                            }

                            // Look at device type and properly update GUI.
                            bindIcon(holder, item.sIcon, item.nDeviceType);

                            // These four types get an on/off toggle driven by outletStatus, plus
                            // energy text driven by power.
                            if (item.nDeviceType == 2012 || item.nDeviceType == 2013 ||
                                    item.nDeviceType == 15 || item.nDeviceType == 10035) {
                                if (item.bConnected) {
                                    String sOutlet = "";

                                    Logger.logDebug(TAG, "sDeviceId = " + item.sDeviceId);

                                    if (item.getDeviceParameters() != null && !item.getDeviceParameters().isEmpty()) {
                                        // When several outletStatus entries exist, the last one
                                        // wins, both in this pass and in the next loop.
                                        for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {
                                            if ("outletStatus".equals(currDPIModel.getName())) {
                                                sOutlet = currDPIModel.getValue();
                                            }
                                        }
                                        for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {
                                            String sName = currDPIModel.getName();

                                            if (sName.equals("outletStatus")) {
                                                sOutlet = currDPIModel.getValue();

                                                Logger.logDebug(TAG, "    name = " + currDPIModel.getName() + "value = " + sOutlet);

                                                // Type 10035 encodes outlet state as "1"/"0", while
                                                // the other outlet types use "ON"/"OFF". The click
                                                // handler below sends the same encodings.
                                                if (item.nDeviceType == 10035) {
                                                    if (sOutlet.equals("1"))
                                                        holder.onOffToggle.setChecked(true);
                                                    else
                                                        holder.onOffToggle.setChecked(false);
                                                } else if (sOutlet.equals("ON")) {
                                                    holder.onOffToggle.setChecked(true);
                                                } else {
                                                    holder.onOffToggle.setChecked(false);
                                                }

                                                // Connected with the toggle shown and the plain
                                                // status line used rather than the sensor line.
                                                updateRowState(holder, true, true, false);
                                            }

                                            // bOn is read from sOutlet, which is taken from the
                                            // outletStatus entry before this loop, whatever the
                                            // order of power and outletStatus.
                                            if (sName.equals("power")) {
                                                Boolean bOn = false;
                                                if (item.nDeviceType == 10035) {
                                                    bOn = sOutlet.equals("1");
                                                } else {
                                                    bOn = sOutlet.equals("ON");
                                                }

                                                // parseFloat throws on a missing or non-numeric
                                                // power value. That ends this row's binding through
                                                // the outer catch.
                                                String sWatt = currDPIModel.getValue();
                                                Float fWatt = Float.parseFloat(sWatt);

                                                if (bOn) {
                                                    Logger.logDebug(TAG, "On status device Id = " + item.sDeviceId + " sWatt = " + sWatt);
                                                } else {
                                                    Logger.logDebug(TAG, "Off status device Id = " + item.sDeviceId + " sWatt = " + sWatt);
                                                }

                                                if (deviceService.getBillingInfo().getBillingRateValue() != null) {

                                                    // Cost is rate × 730.484 × kilowatts. With a billing
                                                    // rate of "0.12" and 100 W: 0.12 × 730.484 = 87.658,
                                                    // times 0.1 = 8.7658, which the pattern formats as
                                                    // "8.77".
                                                    Float fKwattHoursPerMonth = (float) ((Float.valueOf(Float.parseFloat(deviceService.getBillingInfo().getBillingRateValue())) * 730.484) * (fWatt / 1000.0));

                                                    // "###.##" keeps at most two decimals and drops
                                                    // trailing zeros: 8.5 prints as "8.5" and 10.0 as
                                                    // "10".
                                                    DecimalFormat df = new DecimalFormat("###.##");

                                                    if (bOn) {
                                                        String energyValue = context.getString(R.string.status_energy_value, currencySymbol + df.format(fKwattHoursPerMonth), sWatt);
                                                        holder.statusText.setText(energyValue);
                                                        Logger.logDebug(TAG, "device ON");
                                                    } else {
                                                        // An off outlet shows zero cost and zero watts,
                                                        // whatever power value was reported.
                                                        String energyValue = context.getString(R.string.status_energy_value, currencySymbol + "0", "0");
                                                        holder.statusText.setText(energyValue);
                                                        Logger.logDebug(TAG, "device OFF");
                                                    }
                                                } else {
                                                    // Without a billing rate, the cost and watt figures
                                                    // both show as zero.
                                                    String energyValue = context.getString(R.string.status_energy_value, currencySymbol + "0", "0");
                                                    holder.statusText.setText(energyValue);
                                                }

                                                updateRowState(holder, true, true, false);
                                            }

                                            if (sName.equals("firmware")) {
                                                String sFirmware = currDPIModel.getValue();
                                                // Firmware is kept per device id in app settings for
                                                // other screens.
                                                PPApp.appSettings.setDeviceFirmware(item.sDeviceId, sFirmware);

                                                Logger.logDebug(TAG, "Firmware=" + sFirmware);

                                                // updateRowState with bSwitch false hides the
                                                // toggle. When firmware is listed after the outlet
                                                // entries, the toggle is hidden here. The later
                                                // edit-mode block re-shows it for connected outlet
                                                // types outside edit mode.
                                                updateRowState(holder, true, false, false);
                                            }
                                        }
                                    }

                                    // Applied again after the parameter loop, so the refresh lock
                                    // holds whatever the loop did to the toggle.
                                    if(DevicesFragment.refreshing){
                                        holder.onOffToggle.setEnabled(false);
                                        holder.onOffToggle.setAlpha(0.5f);
                                    }else{
                                        holder.onOffToggle.setEnabled(true);
                                        holder.onOffToggle.setAlpha(1.0f);
                                    }

                                    // The listener captures this holder and this bind's item.
                                    // setOnClickListener replaces the listener of a recycled row,
                                    // so a tap always acts on the device last bound to the row.
                                    final ViewHolder rowHolder = holder;

                                    // Add listener to Switch for image update
                                    holder.onOffToggle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Logger.logDebug(TAG, "swithching m_isNetworking = " + DevicesFragment.refreshing);
                                            // The toggle stays disabled after a tap until the row
                                            // is bound again while refreshing is false.
                                            rowHolder.onOffToggle.setEnabled(false);
                                            rowHolder.onOffToggle.setAlpha(0.5f);

                                            // Send to server - set On / Off method
                                            if (rowHolder.onOffToggle.isChecked()) {
                                                if (devices.size() > 0) {
                                                    // Networking Started
                                                    PPApp.appSettings.setNetworking(true);
                                                    rowHolder.statusText.setText(context.getString(R.string.status_switch_on));

                                                    if (item.nDeviceType == 10035) {
                                                        deviceService.setParameter(managerTag, "outletStatus", "1", item.sDeviceId);
                                                    } else {
                                                        deviceService.setParameter(managerTag, "outletStatus", "ON", item.sDeviceId);
                                                    }

                                                    // Records the settings timestamp for outletStatus
                                                    // taken right after the request is handed off.
                                                    previousTimeStamp = PPApp.appSettings.getParameterTimeStamp("outletStatus");

                                                    Logger.logDebug(TAG, "Previous time stamp = " + previousTimeStamp);
                                                }
                                            } else if (devices.size() > 0) {
                                                // Networking Started
                                                PPApp.appSettings.setNetworking(true);
                                                rowHolder.statusText.setText(context.getString(R.string.status_switch_off));

                                                if (item.nDeviceType == 10035) {
                                                    deviceService.setParameter(managerTag, "outletStatus", "0", item.sDeviceId);
                                                } else {
                                                    deviceService.setParameter(managerTag, "outletStatus", "OFF", item.sDeviceId);
                                                }

                                                previousTimeStamp = PPApp.appSettings.getParameterTimeStamp("outletStatus");

                                                Logger.logDebug(TAG, "Previous time stamp = " + previousTimeStamp);
                                            }
                                        }
                                    });

                                    // Hide an empty status line.
                                    CharSequence statusText = holder.statusText.getText();
                                    // If no parameter wrote a status string, the empty line is
                                    // hidden so the row does not keep a blank gap.
                                    if (statusText == null || TextUtils.isEmpty(statusText.toString())) {
                                        holder.statusText.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Disconnected outlet: each firmware entry stores the firmware
                                    // and applies the disconnected look. The calls after the loop
                                    // apply that look again, so a device with no parameters is
                                    // still dimmed and shows its last-seen time.
                                    if (item.getDeviceParameters() != null) {
                                        for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {
                                            if (currDPIModel.getName().equals("firmware")) {
                                                String sFirmware = currDPIModel.getValue();
                                                PPApp.appSettings.setDeviceFirmware(item.sDeviceId, sFirmware);

                                                Logger.logDebug(TAG, "Firmware=" + sFirmware);

                                                updateRowState(holder, false, false, false);
                                                bindLastConnected(holder, position, context);
                                            }
                                        }
                                    }

                                    updateRowState(holder, false, false, false);
                                    bindLastConnected(holder, position, context);
                                }
                            } else if (item.nDeviceType == 200) {
                                // Change icon according to the state.
                                if (item.bConnected) {
                                    // A connected type 200 shows the generic connected string. A
                                    // disconnected one shows the last-connected time.
                                    holder.statusText.setText(context.getString(R.string.connected));

                                    updateRowState(holder, true, false, false);
                                } else {
                                    updateRowState(holder, false, false, false);
                                    bindLastConnected(holder, position, context);
                                }
                            } else if (item.nDeviceType == 10031) {

                                // Type 10031 hides its location line. locationText is set visible
                                // at the start of each bind, so recycled rows get it back.
                                holder.locationText.setVisibility(View.GONE);
                                // Change icon according to the state.
                                if (item.bConnected) {
                                    holder.statusText.setText(context.getString(R.string.green_gateway_connected));

                                    updateRowState(holder, true, false, false);
                                } else {
                                    updateRowState(holder, false, false, false);
                                    bindLastConnected(holder, position, context);
                                }
                            } else if ((item.nDeviceType >= 1000 &&
                                    item.nDeviceType <= 1005) ||
                                    item.nDeviceType == 1100) {

                                if (item.bConnected) {
                                    // Loop through and put info ready for the status text.
                                    if (item.getDeviceParameters() != null) {
                                        for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {


                                            if (currDPIModel.getName().equals("power")) {
                                                String sWatt = currDPIModel.getValue();
                                                Float fWatt = Float.parseFloat(sWatt);

                                                Logger.logDebug("PPDeviceListActivity", " device Id = " + item.sDeviceId + " sWatt = " + sWatt);

                                                if (deviceService.getBillingInfo().getBillingRateValue() != null) {

                                                    // Same formula as the outlet branch: rate "0.10" and
                                                    // 250 W give 0.10 × 730.484 × 0.25 = 18.2621, shown
                                                    // as "18.26".
                                                    Float fKwattHoursPerMonth = (float) ((Float.valueOf(Float.parseFloat(deviceService.getBillingInfo().getBillingRateValue())) * 730.484) * (fWatt / 1000.0));

                                                    DecimalFormat df = new DecimalFormat("###.##");

                                                    String energyValue = context.getString(R.string.status_energy_value, currencySymbol + df.format(fKwattHoursPerMonth), sWatt);

                                                    holder.statusText.setText(energyValue);

                                                } else {
                                                    String energyValue = context.getString(R.string.status_energy_value, currencySymbol + "0", "0");
                                                    holder.statusText.setText(energyValue);
                                                }
                                            }
                                        }
                                    } else {
                                        holder.statusText.setText(context.getString(R.string.connected));
                                    }

                                    updateRowState(holder, true, false, false);
                                } else {
                                    updateRowState(holder, false, false, false);
                                    bindLastConnected(holder, position, context);
                                }
                            } else if (item.nDeviceType == 10017) {
                                if (item.bConnected) {
                                    // Loop through and put info ready for the status text.
                                    String status = context.getString(R.string.status_water_leak_wet);
                                    if (item.getDeviceParameters() != null && !item.getDeviceParameters().isEmpty()) {
                                        for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {
                                            if (currDPIModel.getName().equals("waterLeak")) {
                                                String sIsLeak = currDPIModel.getValue();

                                                setSensorVisible(holder, true);

                                                if (sIsLeak.equals("true")) {
                                                    status = context.getString(R.string.status_water_leak_wet);
                                                } else {
                                                    status = context.getString(R.string.status_water_leak_dry);
                                                }

                                            }
                                        }

                                    }
                                    holder.sensorStatusText.setText(status);

                                    // The sensor line is shown even when no waterLeak entry made
                                    // setSensorVisible run.
                                    updateRowState(holder, true, false, true);
                                } else {
                                    updateRowState(holder, false, false, false);
                                    bindLastConnected(holder, position, context);
                                }
                            } else if (item.nDeviceType == 10014) {

                                if (item.bConnected) {
                                    // Loop through and put info ready for the status text.
                                    int statusResId = R.string.status_entry_closed;
                                    if (item.getDeviceParameters() != null && !item.getDeviceParameters().isEmpty()) {
                                        for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {
                                            if (currDPIModel.getName().equals("doorStatus")) {
                                                String sIsOpen = currDPIModel.getValue();

                                                setSensorVisible(holder, true);

                                                if (sIsOpen.equals("true")) {
                                                    statusResId = R.string.status_entry_open;
                                                } else {
                                                    statusResId = R.string.status_entry_closed;
                                                }
                                            }
                                        }

                                    }
                                    holder.sensorStatusText.setText(statusResId);

                                    updateRowState(holder, true, false, true);

                                } else {
                                    updateRowState(holder, false, false, false);
                                    bindLastConnected(holder, position, context);
                                }

                            }else if(item.nDeviceType == 10032 ||item.nDeviceType == 10033){

                                if (item.bConnected) {
                                    // Loop through and put info ready for the status text.
                                    String status = context.getString(R.string.connecting);
                                    if(item.getDeviceParameters() != null) {
                                        for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {
                                            if (currDPIModel.getName().equals("degC") && !TextUtils.isEmpty(temperatureSymbol)) {
                                                if(temperatureSymbol.toLowerCase().equals("c")){
                                                    setSensorVisible(holder, true);
                                                    Float fDegC = Float.parseFloat(currDPIModel.getValue());
                                                    // The locale's decimal comma is turned into a dot.
                                                    // 20 °C shows as "20.0°C". In Fahrenheit, 20 × 9 / 5
                                                    // + 32 = 68 gives "68.0°F".
                                                    String strDegC = String.format("%.1f", fDegC);
                                                    strDegC = strDegC.replace(",", ".");
                                                    status = strDegC + "\u00B0C";

                                                } else {
                                                    setSensorVisible(holder, true);
                                                    Float fDegF = (float) (Float.valueOf(Float.parseFloat(currDPIModel.getValue())) * 9.0 / 5.0 + 32.0);
                                                    String strDegF = String.format("%.1f", fDegF);
                                                    strDegF = strDegF.replace(",", ".");
                                                    status = strDegF + "\u00B0F";
                                                }
                                            }
                                        }
                                    }

                                    holder.sensorStatusText.setText(status);

                                    updateRowState(holder, true, false, true);
                                } else {
                                    updateRowState(holder, false, false, false);
                                    bindLastConnected(holder, position, context);
                                }

                            }else if(item.nDeviceType == 10019 || item.nDeviceType == 10038){
                                if (item.bConnected) {
                                    updateRowState(holder, true, false, false);
                                    holder.statusText.setVisibility(View.GONE);
                                    holder.sensorStatusText.setVisibility(View.GONE);
                                } else {
                                    updateRowState(holder, false, false, false);
                                    bindLastConnected(holder, position, context);
                                }
                            }else if(item.nDeviceType == 10034 || item.nDeviceType == 9003 ||
                                    item.nDeviceType == 9004 || item.nDeviceType == 4201){
                                if (item.bConnected) {
                                    // Loop through and put info ready for the status text.
                                    if(item.getDeviceParameters() != null && !item.getDeviceParameters().isEmpty()) {
                                        StringBuilder curTempModel = new StringBuilder();
                                        for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {
                                            if (currDPIModel.getName().equals("degC")) {
                                                String strDegF = "";
                                                String strDegC = "";
                                                Float fDegC;
                                                Float fDegF;
                                                if (!TextUtils.isEmpty(temperatureSymbol)) {
                                                    if(temperatureSymbol.equals("C")){
                                                        setSensorVisible(holder, true);
                                                        fDegC = Float.parseFloat(currDPIModel.getValue());
                                                        strDegC = String.format("%d",fDegC.intValue());
                                                        curTempModel.append(strDegC).append("\u00B0C");
                                                    } else {
                                                        setSensorVisible(holder, true);
                                                        // Convert Celsius to Fahrenheit
                                                        fDegF = (float) (Float.valueOf(Float.parseFloat(currDPIModel.getValue())) * 9.0 / 5.0 + 32.0);
                                                        strDegF = String.format("%d", fDegF.intValue());
                                                        curTempModel.append(strDegF).append("\u00B0F");
                                                    }
                                                }



                                            } else if (currDPIModel.getName().equals("relativeHumidity")) {
                                                setSensorVisible(holder, true);

                                                String strHumidity = "";
                                                Float fHumidity;

                                                fHumidity = Float.parseFloat(currDPIModel.getValue());
                                                strHumidity = String.format("%d", fHumidity.intValue());

                                                // add space if needed
                                                if (!StringUtils.isEmpty(curTempModel.toString())) {
                                                    curTempModel.append(" / ");
                                                }
                                                curTempModel.append(strHumidity).append("%");
                                            }
                                            // The text and sensor state are written after every
                                            // parameter, so the final text reflects all entries
                                            // read up to the end of the list.
                                            holder.sensorStatusText.setText(curTempModel.toString());
                                            updateRowState(holder, true, false, true);
                                        }
                                    }else{
                                        // With no parameters the sensor line is shown with
                                        // whatever text it already holds.
                                        updateRowState(holder, true, false, true);
                                    }
                                } else {
                                    updateRowState(holder, false, false, false);
                                    bindLastConnected(holder, position, context);
                                }
                            } else if (item.nDeviceType >= 3 && item.nDeviceType <= 7) {
                                if (item.bConnected) {
                                    holder.iconText.setAlpha(1.0f);

                                    if (item.getDeviceParameters() != null && !item.getDeviceParameters().isEmpty()) {
                                        for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {
                                            if (currDPIModel.getName().equals("power")) {
                                                currDPIModel.getValue();
                                                holder.statusText.setText(context.getString(R.string.status_online_energy_value));

                                                updateRowState(holder, true, false, false);
                                            }
                                        }
                                    }
                                } else {
                                    updateRowState(holder, false, false, false);
                                    bindLastConnected(holder, position, context);
                                }
                            }else if (item.nDeviceType == 10036) {
                                if (item.bConnected) {
                                    bindDimmer(holder, true);

                                    holder.deviceSeekBar.setEnabled(true);
                                    // Loop through and put info ready for the Toggle button
                                    if (item.getDeviceParameters() != null && !item.getDeviceParameters().isEmpty()) {
                                        for (PPDeviceParameterInfoModel parameter : item.getDeviceParameters()) {

                                            if ("currentLevel".equals(parameter.getName())) {
                                                int level = 0;
                                                // A non-numeric currentLevel is treated as 0.
                                                if (StringUtils.isNumeric(parameter.getValue())) {
                                                    level = Integer.parseInt(parameter.getValue());
                                                }

                                                // Progress is written only when the reported level
                                                // differs from item.nLastLevel. Otherwise the bar
                                                // keeps the progress it already has, which on a
                                                // recycled row may come from another device.
                                                if (level != item.nLastLevel) {
                                                    holder.deviceSeekBar.setProgress(level);
                                                }
                                            }

                                            if ("state".equals(parameter.getName())) {
                                                // Only the exact value "true" checks the toggle;
                                                // anything else unchecks it.
                                                if ("true".equals(parameter.getValue())) {
                                                    holder.onOffToggle.setChecked(true);
                                                } else {
                                                    holder.onOffToggle.setChecked(false);
                                                }
                                            }
                                        }
                                    }

                                    // Both dimmer listeners capture this holder and item. A
                                    // release sends one currentLevel value, and a toggle tap sends
                                    // one state value.
                                    final ViewHolder rowHolder = holder;
                                    holder.deviceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar,
                                                                      int progress, boolean fromUser) {
                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {
                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {

                                            // Disabled until the next bind, so a second drag
                                            // cannot start before the device state is refreshed.
                                            rowHolder.deviceSeekBar.setEnabled(false);

                                            int adjustedValue = seekBar.getProgress();

                                            // The dim level sent is never below 1.
                                            if (adjustedValue < 1) {
                                                // A release at 0 sends "1", and a release at 55
                                                // sends "55".
                                                adjustedValue = 1;
                                            }

                                            // Networking Started
                                            PPApp.appSettings.setNetworking(true);

                                            // Send to server - set On / Off method
                                            List<JSONObject> params = new ArrayList<JSONObject>();
                                            try {
                                                JSONObject jsonObjCmd = new JSONObject();
                                                jsonObjCmd.put("name", "currentLevel");
                                                jsonObjCmd.put("value", Integer.toString(adjustedValue));
                                                params.add(jsonObjCmd);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // The progress dialog is not dismissed here; whoever
                                            // handles the response must close it.
                                            if (!DialogHelper.isProgressShowing()) {
                                                DialogHelper.showProgress(context, false);
                                            }

                                            // params holds a single object such as
                                            // {"name":"currentLevel","value":"55"}.
                                            deviceService.setParameters(managerTag, item.sDeviceId, params);

                                            // The timestamp is read for setOnOff even though the
                                            // level was sent as currentLevel.
                                            previousTimeStamp = PPApp.appSettings.getParameterTimeStamp("setOnOff");

                                            Logger.logDebug(TAG, "Previous time stamp = " + previousTimeStamp);
                                        }
                                    });

                                    // Add listener to Switch for image update
                                    holder.onOffToggle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Logger.logDebug(TAG, "swithching m_isNetworking = " + DevicesFragment.refreshing);

                                            rowHolder.onOffToggle.setEnabled(false);
                                            rowHolder.onOffToggle.setAlpha(0.5f);
                                            // Networking Started
                                            PPApp.appSettings.setNetworking(true);
                                            // Send to server - set On / Off method.
                                            List<JSONObject> params = new ArrayList<JSONObject>();
                                            try {
                                                JSONObject jsonObjCmd = new JSONObject();
                                                jsonObjCmd.put("name", "state");
                                                // The state is sent as the string "true" or "false",
                                                // matching what the bind reads back from the state
                                                // parameter.
                                                if (rowHolder.onOffToggle.isChecked())
                                                    jsonObjCmd.put("value", "true");
                                                else
                                                    jsonObjCmd.put("value", "false");
                                                params.add(jsonObjCmd);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            deviceService.setParameters(managerTag, item.sDeviceId, params);

                                            previousTimeStamp = PPApp.appSettings.getParameterTimeStamp("setOnOff");

                                            Logger.logDebug(TAG, "Previous time stamp = " + previousTimeStamp);
                                        }
                                    });

                                } else {
                                    bindDimmer(holder, false);
                                    bindLastConnected(holder, position, context);
                                }
                            } else if (item.nDeviceType == 9001) {
                                if (item.bConnected) {
                                    // Type 9001: a switch with "1"/"0" outlet encoding and the
                                    // generic connected status line.
                                    bindSwitch(holder, true);

                                    // Loop through and put info ready for the Toggle button
                                    if (item.getDeviceParameters() != null && !item.getDeviceParameters().isEmpty()) {
                                        for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {
                                            String sName = currDPIModel.getName();

                                            // Written once per parameter. The text is the same for
                                            // every parameter, so the result matches a single
                                            // write.
                                            holder.statusText.setText(context.getString(R.string.status_deivce_connected));

                                            if (sName.equals("outletStatus")) {
                                                String sOutlet = currDPIModel.getValue();

                                                Logger.logDebug(TAG, "name = " + currDPIModel.getName() + "value = " + sOutlet);

                                                // Values other than "1" or "0" leave the toggle's
                                                // checked state untouched, which on a recycled row
                                                // may come from another device.
                                                if (sOutlet.equals("1"))
                                                    holder.onOffToggle.setChecked(true);
                                                else if (sOutlet.equals("0"))
                                                    holder.onOffToggle.setChecked(false);
                                            }
                                        }
                                    }

                                    // Applied after the loop so the refresh lock also covers this
                                    // switch.
                                    if(DevicesFragment.refreshing){
                                        holder.onOffToggle.setEnabled(false);
                                        holder.onOffToggle.setAlpha(0.5f);
                                    }else{
                                        holder.onOffToggle.setEnabled(true);
                                        holder.onOffToggle.setAlpha(1.0f);
                                    }


                                    final ViewHolder rowHolder = holder;

                                    // Add listener to Switch for image update
                                    holder.onOffToggle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Logger.logDebug(TAG, "swithching m_isNetworking = " + DevicesFragment.refreshing);
                                            rowHolder.onOffToggle.setEnabled(false);
                                            rowHolder.onOffToggle.setAlpha(0.5f);

                                            // Networking Started
                                            PPApp.appSettings.setNetworking(true);

                                            // Send to server - set On / Off method
                                            if (rowHolder.onOffToggle.isChecked()) {
                                                // The status line changes at once to a switching
                                                // message. The next bind with fresh parameters
                                                // replaces it.
                                                rowHolder.statusText.setText(context.getString(R.string.status_switch_on));
                                                deviceService.setParameter(managerTag, "outletStatus",
                                                        "1", item.sDeviceId);
                                            } else {
                                                rowHolder.statusText.setText(context.getString(R.string.status_switch_off));
                                                deviceService.setParameter(managerTag, "outletStatus",
                                                        "0", item.sDeviceId);
                                            }

                                            previousTimeStamp = PPApp.appSettings.getParameterTimeStamp("outletStatus");

                                            Logger.logDebug(TAG, "Previous time stamp = " + previousTimeStamp);
                                        }
                                    });
                                } else {
                                    bindSwitch(holder, false);
                                    bindLastConnected(holder, position, context);
                                }
                            } else if (item.nDeviceType == 130) {

                                // Type 130 reads sig.status: "1" shows the running text, which
                                // sig.curMaxLed then refines: below 4 ok, 4 warning, 5 blocked. A
                                // value above 5 keeps the running text. With curMaxLed "3", ok is
                                // shown. Any other status shows the stopped text.
                                if (item.bConnected) {
                                    // Loop through and put info ready for the status text.
                                    if (item.getDeviceParameters() != null && !item.getDeviceParameters().isEmpty()) {
                                        String status;

                                        for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {
                                            if (currDPIModel.getName().equals("sig.status")) {
                                                status = currDPIModel.getValue();
                                                if (status != null) {

                                                    holder.sensorStatusText.setVisibility(View.VISIBLE);

                                                    if (status.equals("1")) {
                                                        holder.sensorStatusText.setText(context.getString(R.string.lint_alert_device_dryer_on));

                                                        for (PPDeviceParameterInfoModel curDPModel : item.getDeviceParameters()) {
                                                            if (curDPModel.getName().equals("sig.curMaxLed")) {
                                                                // parseInt throws on a non-numeric LED value, which
                                                                // ends the row's binding through the outer catch.
                                                                int imaxLed = Integer.parseInt(curDPModel.getValue());
                                                                if (imaxLed < 4) {
                                                                    holder.sensorStatusText.setText(context.getString(R.string.lint_alert_device_status_ok));
                                                                } else if (imaxLed == 4) {
                                                                    holder.sensorStatusText.setText(context.getString(R.string.lint_alert_device_status_warning));
                                                                } else if (imaxLed == 5) {
                                                                    holder.sensorStatusText.setText(context.getString(R.string.lint_alert_device_status_blocked));
                                                                }

                                                            }
                                                        }
                                                    } else {
                                                        holder.sensorStatusText.setText(context.getString(R.string.lint_alert_device_dryer_off));
                                                    }
                                                }
                                            }
                                            // Runs for every parameter, so the connected sensor
                                            // layout is applied even when sig.status is missing.
                                            updateRowState(holder, true, false, true);
                                        }
                                    }
                                } else {
                                    // A disconnected type 130 keeps the sensor layout but also
                                    // shows the status line, so both the last-connected time and
                                    // the sensor line are visible.
                                    updateRowState(holder, false, false, true);
                                    bindLastConnected(holder, position, context);
                                    holder.statusText.setVisibility(View.VISIBLE);
                                }
                            }else if (item.nDeviceCategory > 6999 && item.nDeviceCategory < 7999) {

                                // These are thermostats.
                                float minValue = 7;
                                // With the defaults and Celsius, the seek bar spans 30 − 7 = 23
                                // steps, one per degree.
                                float maxValue = 30;


                                if (item.bConnected) {

                                    if (item.getDeviceParameters() != null) {

                                        for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {

                                            // The current temperature uses the raw degC string in
                                            // Celsius and formatFahrenheit otherwise. An empty
                                            // symbol leaves the sensor text unchanged.
                                            if (currDPIModel.getName().equals("degC")) {
                                                String strDegF = "";
                                                String strDegC = "";

                                                if (!TextUtils.isEmpty(temperatureSymbol)) {

                                                    if(temperatureSymbol.equals("C")){
                                                        setSensorVisible(holder, true);

                                                        strDegC = currDPIModel.getValue();
                                                        holder.sensorStatusText.setText(strDegC + "\u00B0C");

                                                    } else {
                                                        strDegF = formatFahrenheit(currDPIModel);

                                                        holder.sensorStatusText.setText(strDegF + "\u00B0F");

                                                    }

                                                }

                                                updateRowState(holder, true, false, true);
                                            }

                                            // Runs for every parameter, not only degC. systemMode
                                            // is looked up again each time, and the whole
                                            // target-control block is rebuilt per parameter.
                                            HashMap<String, String> option = new HashMap<String, String>();
                                            float fSystemMode = getParameterFloat("systemMode", item.getDeviceParameters());
                                            // Mode 0 or 1, or a missing systemMode
                                            // (getParameterFloat returns 0), hides the target
                                            // controls.
                                            if (fSystemMode == 0 || fSystemMode == 1) {
                                                setThermostatVisible(holder, false);
                                            } else {

                                                setThermostatVisible(holder, true);

                                                // Float.toString makes mode 4 into "4.0". That
                                                // string is what stringForDeviceParameter receives
                                                // to produce the label.
                                                option.put("value", Float.toString(fSystemMode));
                                                String deviceParam = parameterStringModel.stringForDeviceParameter("systemMode", option);
                                                holder.targetModeText.setText(deviceParam + ":");

                                                // Type 4220 takes its range from tempValues and
                                                // always writes coolingSetpoint. Its controls are
                                                // only bound while the loop is on the tempValues
                                                // entry.
                                                if (item.nDeviceType == 4220) {

                                                    if(currDPIModel.getName().equals("tempValues")){
                                                        String tempValue = currDPIModel.getValue();
                                                        if (tempValue != null) {
                                                            // For "5,6,7,...,30", min is 5: the second value is
                                                            // only 1 above it, so min stays 5. Max is the last
                                                            // value, 30. For "5,10,11,...,30", 10 − 5 = 5 > 1,
                                                            // so min becomes 10. Fewer than two values throws
                                                            // and is caught by the outer handler.
                                                            String[] values = tempValue.split(",");
                                                            minValue = Float.parseFloat(values[0]);
                                                            if (Float.parseFloat(values[1]) - minValue > 1) {
                                                                minValue = Float.parseFloat(values[1]);
                                                            }
                                                            maxValue = Float.parseFloat(values[values.length - 1]);

                                                        }

                                                        for(PPDeviceParameterInfoModel paramInfoModel : item.getDeviceParameters()){

                                                            if(paramInfoModel.getName() != null ){

                                                                if (paramInfoModel.getName().equals("coolingSetpoint")) {
                                                                    float targetDegree;

                                                                    if (!TextUtils.isEmpty(temperatureSymbol)) {

                                                                        if(temperatureSymbol.equals("F")){
                                                                            // Converts the range to the displayed unit once for
                                                                            // each coolingSetpoint entry. The range 7 to 30
                                                                            // becomes 44.6 to 86.0.
                                                                            minValue = (float)(minValue * 9.0 / 5.0 + 32.0);
                                                                            maxValue = (float)(maxValue * 9.0 / 5.0 + 32.0);

                                                                        }
                                                                    }

                                                                    if (StringUtils.isEmpty(paramInfoModel.getValue())) {
                                                                        setThermostatVisible(holder, false);
                                                                    } else {
                                                                        if (paramInfoModel.getValue().equals("null")) {
                                                                            // Don't show it.
                                                                            setThermostatVisible(holder, false);
                                                                        } else {
                                                                            targetDegree = Float.parseFloat(paramInfoModel.getValue());
                                                                            // The setpoint is passed in Celsius, while min is
                                                                            // already in the displayed unit. bindThermostat
                                                                            // converts the setpoint before placing the bar.
                                                                            bindThermostat(holder, targetDegree, minValue);
                                                                        }
                                                                    }
                                                                }


                                                                if(paramInfoModel.getName().equals("powerStatus")){

                                                                    if(StringUtils.isEmpty(paramInfoModel.getValue())){
                                                                        setThermostatVisible(holder, false);
                                                                    } else {
                                                                        // powerStatus "0", empty or "null" hides the
                                                                        // controls. bindThermostat never shows the panel, so
                                                                        // a hide here holds whatever order the two entries
                                                                        // come in.
                                                                        if (paramInfoModel.getValue().equals("null")) {
                                                                            // Don't show it.
                                                                            setThermostatVisible(holder, false);
                                                                        } else if(paramInfoModel.getValue().equals("0")) {

                                                                            Logger.logDebug(TAG, "POWER OFF CLOSE THE SEEK BAR ========== ");
                                                                            setThermostatVisible(holder, false);
                                                                        }
                                                                    }
                                                                }

                                                            }
                                                        }

                                                        // Ints truncate before subtracting. A Fahrenheit
                                                        // range of 44.6 to 86.0 gives 86 − 44 = 42 steps.
                                                        int progressBarMaxValue = ((int) maxValue) - ((int) minValue);
                                                        holder.targetSeekBar.setMax(progressBarMaxValue);

                                                        bindThermostatSeekBar(holder, item, minValue);
                                                    }

                                                } else {
                                                    int iSystemMode = (int) fSystemMode;
                                                    // Modes 4, 8 and 5 take the heating limits and
                                                    // heatingSetpoint. All other modes take the cooling
                                                    // limits and coolingSetpoint.
                                                    if (iSystemMode == 4 || iSystemMode == 8 || iSystemMode == 5) {

                                                        Logger.logDebug(TAG, "Heating mode Device description ========== " + item.sDescription);

                                                        for (PPDeviceParameterInfoModel paramInfoModel : item.getDeviceParameters()) {

                                                            if (paramInfoModel.getName() != null) {
                                                                if (paramInfoModel.getName().equals("minHeatingSetpoint")) {

                                                                    // An empty or "null" limit keeps the default. A
                                                                    // non-numeric one throws and is caught by the outer
                                                                    // handler.
                                                                    if (!StringUtils.isEmpty(paramInfoModel.getValue()) && !paramInfoModel.getValue().equals("null")) {
                                                                        minValue = Float.parseFloat(paramInfoModel.getValue());
                                                                    }

                                                                    Logger.logDebug(TAG, "MIN_HEATING_SETPOINT ========== " + minValue + " device description = " + item.sDescription);
                                                                }

                                                                if (paramInfoModel.getName().equals("maxHeatingSetpoint")) {

                                                                    if (!StringUtils.isEmpty(paramInfoModel.getValue()) && !paramInfoModel.getValue().equals("null")) {
                                                                        maxValue = Float.parseFloat(paramInfoModel.getValue());
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        float fMinValue = 0;
                                                        float fMaxValue = 0;

                                                        // Both stay 0 when the symbol is empty, which gives
                                                        // the bar a maximum of 0. In Fahrenheit, heating
                                                        // limits 5 and 30 become 41.0 and 86.0.
                                                        if (!TextUtils.isEmpty(temperatureSymbol)) {
                                                            if(temperatureSymbol.equals("F")){
                                                                fMinValue = (float)(minValue * 9.0 / 5.0 + 32.0);
                                                                fMaxValue = (float)(maxValue * 9.0 / 5.0 + 32.0);
                                                            } else {
                                                                fMinValue = minValue;
                                                                fMaxValue = maxValue;
                                                            }
                                                        }

                                                        for (PPDeviceParameterInfoModel paramInfoModel : item.getDeviceParameters()) {
                                                            if (paramInfoModel.getName() != null && paramInfoModel.getName().equals("heatingSetpoint")) {
                                                                float targetDegree;
                                                                if (StringUtils.isEmpty(paramInfoModel.getValue())) {
                                                                    setThermostatVisible(holder, false);
                                                                } else {
                                                                    if (paramInfoModel.getValue().equals("null")) {
                                                                        // Don't show it.
                                                                        setThermostatVisible(holder, false);
                                                                    } else {
                                                                        targetDegree = Float.parseFloat(paramInfoModel.getValue());
                                                                        // The heating setpoint is in Celsius and fMinValue
                                                                        // is in the displayed unit, as bindThermostat
                                                                        // expects.
                                                                        bindThermostat(holder, targetDegree, fMinValue);
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        int progressBarMaxValue = ((int) fMaxValue) - ((int) fMinValue);
                                                        holder.targetSeekBar.setMax(progressBarMaxValue);

                                                        bindThermostatSeekBar(holder, item, fMinValue);

                                                    } else {
                                                        // Make sure to set the current values. Not all parameters
                                                        // May be present.
                                                        this.setpointKey = "coolingSetpoint";
                                                        for (PPDeviceParameterInfoModel paramInfoModel : item.getDeviceParameters()) {

                                                            if (paramInfoModel.getName() != null) {
                                                                if (paramInfoModel.getName().equals("minCoolingSetpoint")) {

                                                                    if (!StringUtils.isEmpty(paramInfoModel.getValue()) && !paramInfoModel.getValue().equals("null")) {
                                                                        minValue = Float.parseFloat(paramInfoModel.getValue());
                                                                    }
                                                                }

                                                                if (paramInfoModel.getName().equals("maxCoolingSetpoint")) {

                                                                    if (!StringUtils.isEmpty(paramInfoModel.getValue()) && !paramInfoModel.getValue().equals("null")) {
                                                                        maxValue = Float.parseFloat(paramInfoModel.getValue());
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        float fMinValue = 0;
                                                        float fMaxValue = 0;

                                                        if (!TextUtils.isEmpty(temperatureSymbol)) {

                                                            if(temperatureSymbol.equals("F")){
                                                                fMinValue = (float)(minValue * 9.0 / 5.0 + 32.0);
                                                                fMaxValue = (float)(maxValue * 9.0 / 5.0 + 32.0);
                                                            } else {
                                                                fMinValue = minValue;
                                                                fMaxValue = maxValue;
                                                            }
                                                        }

                                                        for (PPDeviceParameterInfoModel paramInfoModel : item.getDeviceParameters()) {
                                                            if (paramInfoModel.getName() != null && paramInfoModel.getName().equals("coolingSetpoint")) {
                                                                float targetDegree;

                                                                if (StringUtils.isEmpty(paramInfoModel.getValue())) {
                                                                    setThermostatVisible(holder, false);
                                                                } else {
                                                                    if (paramInfoModel.getValue().equals("null")) {
                                                                        // Don't show it.
                                                                        setThermostatVisible(holder, false);
                                                                    } else {
                                                                        targetDegree = Float.parseFloat(paramInfoModel.getValue());
                                                                        bindThermostat(holder, targetDegree, fMinValue);
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // Celsius limits 10 and 32 give 32 − 10 = 22 steps.
                                                        // The same limits in Fahrenheit, 50.0 and 89.6, give
                                                        // 89 − 50 = 39.
                                                        int progressBarMaxValue = ((int) fMaxValue) - ((int) fMinValue);
                                                        holder.targetSeekBar.setMax(progressBarMaxValue);

                                                        bindThermostatSeekBar(holder, item, fMinValue);

                                                    }
                                                }

                                                // The upper part of the row always gets the plain
                                                // background, and the thermostat panel below it gets
                                                // the rounded bottom when the row ends its group.
                                                if ((position != (getCount() - 1)) && (getItemViewType(position + 1) != 1)) {
                                                    rlBackground.setBackgroundResource(R.drawable.list_bg);
                                                    holder.thermostatLayout.setBackgroundResource(R.drawable.list_bg);
                                                } else {
                                                    rlBackground.setBackgroundResource(R.drawable.list_bg);//last item, bottom had bottom cornor.
                                                    holder.thermostatLayout.setBackgroundResource(R.drawable.list_bg_bottom);
                                                }

                                            }
                                        }
                                    }
                                } else {

                                    updateRowState(holder, false, false, false);
                                    bindLastConnected(holder, position, context);
                                }

                            }else if (item.nDeviceCategory > 11999 && item.nDeviceCategory < 12999) {
                                if (item.getDeviceParameters() != null && !item.getDeviceParameters().isEmpty()) {
                                    for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {
                                        String sName = currDPIModel.getName();

                                        if (sName.equals("lockStatus")) {
                                            // parseInt throws on a non-numeric lockStatus, which
                                            // ends binding through the outer catch.
                                            if (Integer.parseInt(currDPIModel.getValue()) == 1) {
                                                holder.onOffToggle.setChecked(true);
                                                holder.statusText.setText(context.getString(R.string.lock_locked));
                                            } else {
                                                holder.onOffToggle.setChecked(false);
                                                holder.statusText.setText(context.getString(R.string.lock_unlocked));
                                            }

                                            updateRowState(holder, true, true, false);
                                        }
                                    }

                                    final ViewHolder rowHolder = holder;
                                    // Add listener to Switch for image update
                                    holder.onOffToggle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Send to server - set On / Off method
                                            rowHolder.onOffToggle.setEnabled(false);
                                            rowHolder.onOffToggle.setAlpha(0.5f);

                                            // Checking the toggle sends lockStatus 1, and
                                            // unchecking sends 2. The status line shows the
                                            // pending locking or unlocking text until the next
                                            // bind.
                                            if (rowHolder.onOffToggle.isChecked()) {
                                                if (devices.size() > 0) {
                                                    rowHolder.statusText.setText(context.getString(R.string.lock_locking));
                                                    deviceService.setParameter(managerTag, "lockStatus", Integer.toString(1), item.sDeviceId);
                                                }
                                            } else {
                                                rowHolder.statusText.setText(context.getString(R.string.lock_unlocking));
                                                deviceService.setParameter(managerTag, "lockStatus", Integer.toString(2), item.sDeviceId);
                                            }
                                        }
                                    });
                                }
                            } else if (item.nDeviceType == 4200) {
                                if (item.bConnected) {

                                    holder.iconText.setAlpha(1.0f);

                                    if (item.getDeviceParameters() != null && !item.getDeviceParameters().isEmpty()) {
                                        for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {

                                            if (currDPIModel.getName().equals("nam.healthIdx")) {
                                                String statusStr = currDPIModel.getValue();
                                                int status = 0;
                                                // An empty index counts as 0, while a non-numeric
                                                // one throws into the outer catch.
                                                if (!StringUtils.isEmpty(statusStr)) {
                                                    status = Integer.parseInt(statusStr);
                                                }

                                                String level = context.getString(R.string.netatmo_status_healthy);

                                                switch (status) {
                                                    case 1: {
                                                        level = context.getString(R.string.netatmo_status_fine);
                                                        break;
                                                    }
                                                    case 2: {
                                                        level = context.getString(R.string.netatmo_status_fair);
                                                        break;
                                                    }
                                                    case 3: {
                                                        level = context.getString(R.string.netatmo_status_poor);
                                                        break;
                                                    }
                                                    case 4: {
                                                        level = context.getString(R.string.netatmo_status_unhealthy);
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }

                                                holder.sensorStatusText.setText(level);
                                                updateRowState(holder, true, false, true);
                                            }
                                        }
                                    }
                                } else {
                                    updateRowState(holder, false, false, false);
                                    bindLastConnected(holder, position, context);
                                }
                            } else {

                                // Any other type shows only the plain status line: the generic
                                // connected text, or the last-connected time.
                                setSensorVisible(holder, false);

                                if (item.bConnected) {
                                    holder.statusText.setText(context.getString(R.string.status_deivce_connected));

                                    updateRowState(holder, true, false, false);
                                } else {
                                    updateRowState(holder, false, false, false);
                                    bindLastConnected(holder, position, context);
                                }
                            }

                        } else {
                            // Camera rows fall back to the unnamed label when the description is
                            // null or empty.
                            if (holder.locationText != null) {
                                // Front cam
                                holder.locationText.setText(context.getString(R.string.unnamed_device));

                                if (item.sDescription != null && !item.sDescription.equals("")) {
                                    holder.locationText.setText(item.sDescription);
                                }
                            }

                            // The row for this phone's own camera is recognised by comparing its
                            // id with the stored device id of the current user. It never gets a
                            // recording toggle, only an icon and the use-camera hint.
                            if (item.sDeviceId.equals(PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId()))) {

                                if (editState != null) {
                                    // State 4 shows the "360" icon with the toggle hidden. Any
                                    // other state, or no editState, shows the default camera icon.
                                    if ((editState.getState()) == 4) {

                                        holder.iconText.setVisibility(View.VISIBLE);
                                        holder.onOffToggle.setVisibility(View.GONE);

                                        IconFontLoader iconLoader = IconFonts.fontLoader;
                                        bindIcon(holder, "360", item.nDeviceType);
                                    } else {
                                        bindCameraIcon(holder, true, item, 0);
                                        bindCameraDefault(holder, item.nDeviceType);
                                    }
                                } else {
                                    bindCameraIcon(holder, true, item, 0);
                                    bindCameraDefault(holder, item.nDeviceType);
                                }
                                holder.statusText.setText(context.getString(R.string.use_video_camera));
                            } else if (item.bConnected) {

                                // ppc.robotConnected picks a robot icon in bindCameraIcon. A
                                // missing, null or non-numeric value leaves 0, meaning no robot
                                // icon.
                                int iRobotValue = 0;

                                // Loop through and put info ready for the Toggle button
                                if (item.getDeviceParameters() != null && !item.getDeviceParameters().isEmpty()) {

                                    for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {
                                        if (currDPIModel.getName().equals("ppc.robotConnected")) {

                                            String sRobotConnected = currDPIModel.getValue();

                                            if (sRobotConnected != null) {
                                                try {
                                                    iRobotValue = Integer.parseInt(sRobotConnected);
                                                } catch (Exception e) {
                                                    iRobotValue = 0;
                                                    Logger.logError(TAG, "Unable to parse ROBOT value.");
                                                }
                                            }
                                        }
                                    }
                                }

                                // Bound before the motion loop so the icon is right even when
                                // there are no parameters.
                                bindCameraIcon(holder, true, item, iRobotValue);

                                Logger.logDebug(TAG, "sDeviceId = " + item.sDeviceId);

                                if (item.getDeviceParameters() != null && !item.getDeviceParameters().isEmpty()) {
                                    boolean isMotionStatus = false;
                                    for (PPDeviceParameterInfoModel currDPIModel : item.getDeviceParameters()) {

                                        Logger.logDebug(TAG, "currDPIModel.getName() = " + currDPIModel.getName());

                                        // motionStatus "1" or "2" checks the toggle and shows
                                        // recording on. "0" or "-1" shows recording off. Any other
                                        // value leaves the toggle and text from the previous bind.
                                        if (currDPIModel.getName().equals("motionStatus")) {
                                            isMotionStatus = true;
                                            String sValue = currDPIModel.getValue();
                                            Logger.logDebug(TAG, "device Id = " + item.sDeviceId + "value = " + sValue);

                                            if (sValue != null) {
                                                if (sValue.equals("1") || sValue.equals("2")) {
                                                    holder.onOffToggle.setChecked(true);
                                                    holder.statusText.setText(context.getString(R.string.status_motion_recording_on));
                                                } else if (sValue.equals("0") || sValue.equals("-1")) {
                                                    holder.onOffToggle.setChecked(false);
                                                    holder.statusText.setText(context.getString(R.string.status_motion_recording_off));
                                                }
                                            }

                                            bindCameraIcon(holder, true, item, iRobotValue);
                                        }
                                    }

                                    // With parameters present but no motionStatus entry, the row
                                    // shows recording off.
                                    if (!isMotionStatus) {
                                        Logger.logError(TAG, "No motionStatus parameter found!");
                                        holder.onOffToggle.setChecked(false);
                                        holder.statusText.setText(context.getString(R.string.status_motion_recording_off));
                                    }
                                } else {
                                    // With no parameters the toggle is unchecked and made
                                    // invisible rather than gone, so the row layout keeps its
                                    // space.
                                    holder.onOffToggle.setChecked(false);
                                    holder.onOffToggle.setVisibility(View.INVISIBLE);
                                    holder.statusText.setText(context.getString(R.string.status_motion_recording_off));
                                }

                                // The listener captures this holder and item. Each tap sends
                                // motionStatus "1" or "0" for the camera this row was last bound
                                // to.
                                final ViewHolder rowHolder = holder;

                                // Add listener to Switch for image update
                                holder.onOffToggle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        rowHolder.onOffToggle.setEnabled(false);
                                        rowHolder.onOffToggle.setAlpha(0.5f);
                                        // Send to server - set On / Off method
                                        if (rowHolder.onOffToggle.isChecked()) {
                                            if (devices.size() > 0) {
                                                PPApp.appSettings.setNetworking(true);
                                                rowHolder.statusText.setText(context.getString(R.string.status_switch_recording_on));
                                                // The device id is taken from the item this row
                                                // was bound to.
                                                deviceService.setParameter(managerTag, "motionStatus",
                                                        "1", item.sDeviceId);

                                                previousMotionTimeStamp = PPApp.appSettings.getParameterTimeStamp("motionStatus");

                                                Logger.logDebug(TAG, "Previous time stamp = " + previousMotionTimeStamp);
                                            }
                                        } else {
                                            if (devices.size() > 0) {
                                                PPApp.appSettings.setNetworking(true);
                                                rowHolder.statusText.setText(context.getString(R.string.status_switch_recording_off));
                                                deviceService.setParameter(managerTag, "motionStatus",
                                                        "0", item.sDeviceId);
                                                previousMotionTimeStamp = PPApp.appSettings.getParameterTimeStamp("motionStatus");

                                                Logger.logDebug(TAG, "Previous time stamp = " + previousMotionTimeStamp);
                                            }
                                        }
                                    }
                                });
                            } else {

                                // A disconnected camera gets a dimmed icon, no toggle, and its
                                // last-connected time.
                                bindCameraIcon(holder, false, item, 0);
                                bindLastConnected(holder, position, context);
                            }
                        }
                    }

                    // Handle deleting device items.
                    if (holder.deleteDeviceButton != null) {
                        holder.deleteDeviceButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                String yes = context.getString(R.string.positive);
                                String no = context.getString(R.string.negative);

                                DialogHelper.showButtonAlert(context, 40, deleteConfirmListener, new String[]{yes, no});
                                selectedPosition = position;

                                // Only logs. Types 1000 to 1005 get extra handling when the
                                // deletion is confirmed.
                                if (item.nDeviceType >= 1000 &&
                                        item.nDeviceType <= 1005) {
                                    Logger.logDebug("TED_delete", "Delete ted with gateway device type = " + item.nDeviceType);
                                }
                            }

                        });
                    }


                    // Outside edit mode the row itself opens a screen for its device. In edit mode
                    // the row is made non-clickable below.
                    if (!editMode) {
                        v.setClickable(true);
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tap is ignored while the device web view screen is running,
                                // when the list is empty, or for type 0.
                                if (!PPApp.isActivityRunning("PPDeviceWebViewActivity", false, -1) && devices.size() > 0 && item.nDeviceType != 0) {
                                    final int numDeviceType = item.nDeviceType;
                                    // Camera types open a camera screen. The phone's own camera
                                    // opens the local camera screen, and any other camera opens a
                                    // viewer only while it is connected.
                                    if (numDeviceType == 21 ||
                                            numDeviceType == 24 ||
                                            numDeviceType == 23 ||
                                            numDeviceType == 7001 ||
                                            numDeviceType == 7002 ||
                                            numDeviceType == 7000) {

                                        Logger.logDebug("devicelistclick", "device id = " + item.sDeviceId);
                                        Logger.logDebug("devicelistclick", "UUID = " + PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId()));


                                        if (item.sDeviceId.equals(PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId()))) { //LocalCamera
                                            // If permissions are missing, it requests them with
                                            // request code 2 and opens nothing; the user must tap
                                            // again after granting.
                                            if (AppUtils.getMissingPermissions(context).length > 0) {
                                                ActivityCompat.requestPermissions((Activity) context,
                                                        AppUtils.getMissingPermissions(context), 2);
                                            } else {
                                                // Clears the shared refresh flag and stores the last
                                                // device id, name and type before the camera screen
                                                // opens.
                                                DevicesFragment.refreshing = false;
                                                PPApp.appSettings.setLastDeviceId(item.sDeviceId);
                                                PPApp.appSettings.setLocalCameraName(item.sDescription);
                                                PPApp.appSettings.setLastDeviceType(item.nDeviceType);
                                                Intent m_LocalCameraActivity = new Intent(context, PPLocalCameraActivity.class);
                                                Bundle m_DataBundle = new Bundle();
                                                m_DataBundle.putInt("STATE", 1);
                                                m_DataBundle.putString("desc", item.sDescription);
                                                m_LocalCameraActivity.putExtras(m_DataBundle);
                                                context.startActivity(m_LocalCameraActivity);
                                            }

                                        } else { //Remote
                                            if (item.bConnected) {
                                                DevicesFragment.refreshing = false;

                                                PPApp.appSettings.setLastDeviceId(item.sDeviceId);
                                                PPApp.appSettings.setLastDeviceDesc(item.sDescription);
                                                PPApp.appSettings.setLastDeviceType(item.nDeviceType);

                                                Intent m_LocalCameraActivity;

                                                // Viewer by type: 7001, 7002 and 7000 share one
                                                // IP camera viewer, and all other camera types use
                                                // PPLocalViewerActivity. Disconnected remote cameras
                                                // do nothing on tap.
                                                if (item.nDeviceType == 7001) {
                                                    m_LocalCameraActivity = new Intent(context, PPAlfaProIPCameraViewerActivity.class);
                                                } else if (item.nDeviceType == 7002) {
                                                    m_LocalCameraActivity = new Intent(context, PPAlfaProIPCameraViewerActivity.class);
                                                } else if (item.nDeviceType == 7000) {
                                                    m_LocalCameraActivity = new Intent(context, PPAlfaProIPCameraViewerActivity.class);
                                                } else {
                                                    m_LocalCameraActivity = new Intent(context, PPLocalViewerActivity.class);
                                                }

                                                Bundle m_DataBundle = new Bundle();
                                                // STATE 2 marks a remote viewer, while the local
                                                // camera path passes 1. The viewer also gets id,
                                                // description, type and robot type.
                                                m_DataBundle.putInt("STATE", 2);
                                                m_DataBundle.putString("DEVICE_ID", item.sDeviceId);
                                                m_DataBundle.putString("desc", item.sDescription);
                                                m_DataBundle.putInt("type", item.nDeviceType);
                                                m_DataBundle.putInt("robotType", item.iRobotType);
                                                m_LocalCameraActivity.putExtras(m_DataBundle);

                                                context.startActivity(m_LocalCameraActivity);

                                            }
                                        }
                                    } else if (item.nDeviceType == 10031) {

                                        // Gateway 10031 plays one video while connected and
                                        // another while disconnected. openGatewayVideo also
                                        // messages the activity.
                                        if (item.bConnected) {
                                            openGatewayVideo(R.raw.new_sensor, item.sDeviceId);
                                        } else {
                                            openGatewayVideo(R.raw.new_gateway, item.sDeviceId);
                                        }

                                    } else if (item.nDeviceType == 25) {
                                        Intent intent = new Intent(context, PPDeviceOptionActivity.class);
                                        intent.putExtra("DEVICEID", item.sDeviceId);
                                        intent.putExtra("TITLE", item.sDescription);
                                        intent.putExtra("DEVICETYPE", Integer.toString(numDeviceType));
                                        // GOALID is added only when the goal id is non-zero.
                                        if (item.nGoalId != 0)
                                            intent.putExtra("GOALID", item.nGoalId);
                                        context.startActivity(intent);
                                    } else {
                                        PPDeviceTypeModel deviceModel = new PPDeviceTypeModel(context);
                                        Intent intent;

                                        // Types with a local UI open the native screen. All others
                                        // open the web view, which shows its option button except
                                        // for type 10037.
                                        if (deviceModel.supportsLocalDeviceUI(item.nDeviceType)) {
                                            intent = new Intent(context, PPDeviceLocalViewActivity.class);
                                        } else {
                                            intent = new Intent(context, PPDeviceWebViewActivity.class);
                                            intent.putExtra("HAS_OPTION", item.nDeviceType == 10037 ? false : true);
                                        }

                                        // Passes around device description.
                                        Bundle urlBundleInfoLocal = new Bundle();
                                        // Type 15 loads pages from bundled assets only when the
                                        // SDK level is above 15 and remote device pages are
                                        // switched off. Otherwise the server URL is the base.
                                        if (numDeviceType == 15 && sdkVersion > 15 && !PPApp.appSettings.useRemoteDevicePages()) {
                                            urlBundleInfoLocal.putString("baseUrl", "file:///android_asset/html/products/");
                                        } else {
                                            urlBundleInfoLocal.putString("baseUrl", PPApp.appSettings.getServerUrl());
                                        }
                                        urlBundleInfoLocal.putString("deviceType", Integer.toString(numDeviceType));
                                        urlBundleInfoLocal.putString("locationId", "" + item.nLocationId);
                                        urlBundleInfoLocal.putString("deviceId", item.sDeviceId);
                                        urlBundleInfoLocal.putString("icon", item.sIcon);
                                        urlBundleInfoLocal.putInt("deviceTypeCategory", item.nDeviceCategory);
                                        urlBundleInfoLocal.putInt("goalId", item.nGoalId);
                                        urlBundleInfoLocal.putLong("lastMeasureDateMs", item.lastMeasureDateMs);

                                        // The title falls back to the unnamed label only when the
                                        // description is null. An empty description is passed as
                                        // it is.
                                        if (item.sDescription != null) {
                                            urlBundleInfoLocal.putString("deviceTitle", item.sDescription);
                                        } else {
                                            urlBundleInfoLocal.putString("deviceTitle", context.getString(R.string.unnamed_device));
                                        }

                                        intent.putExtras(urlBundleInfoLocal);

                                        Logger.logDebug("pullToUpate", "onclick::::onRefreshComplete");

                                        context.startActivity(intent);


                                    }
                                }
                            }
                        });
                    } else {
                        v.setClickable(false);
                    }

                    // Edit mode skips position 0. The toggle is hidden first, then re-shown only
                    // for connected outlet types, dimmers and motion-capable cameras. Disconnected
                    // devices show the delete button, except type 99999, type 1100 and the phone's
                    // own camera.
                    if (editMode && position > 0) {
                        Logger.logError(TAG, "CURRENT EDIT COUNT IS: " + editCount++ + " Current POSITION IS: " + position);

                        holder.onOffToggle.setVisibility(View.GONE);

                        if (item.nDeviceType != 99999 && item.nDeviceType != 1100 &&
                                !item.sDeviceId.equals(PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId()))) {
                            if (item.bConnected) {
                                holder.deleteDeviceButton.setVisibility(View.INVISIBLE);

                                if (item.nDeviceType == 2012 ||
                                        item.nDeviceType == 2013 ||
                                        item.nDeviceType == 15 ||
                                        item.nDeviceType == 10035 ||
                                        item.nDeviceType == 10036) {

                                    if (!item.sDeviceId.equals(PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId()))) {
                                        holder.onOffToggle.setVisibility(View.VISIBLE);
                                    }
                                } else {

                                    if (item.nDeviceType == 21 ||
                                            item.nDeviceType == 24 ||
                                            item.nDeviceType == 23) {
                                        // Cameras 21, 24 and 23 get a toggle only when
                                        // deviceService reports motion support for their
                                        // parameters.
                                        if (!deviceService.isMotionSupported(item.getDeviceParameters())) {
                                            holder.onOffToggle.setVisibility(View.GONE);
                                        } else {
                                            if (!item.sDeviceId.equals(PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId()))) {
                                                holder.onOffToggle.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                }

                            } else {
                                holder.deleteDeviceButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.deleteDeviceButton.setVisibility(View.INVISIBLE);
                        }
                    } else if (!editMode) {
                        // The delete button ends up hidden in every case outside edit mode.
                        if (item.nDeviceType == 99999 && item.nDeviceType == 1100
                                && item.sDeviceId.equals(PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId()))) {
                            if (holder.deleteDeviceButton != null) {
                                holder.deleteDeviceButton.setVisibility(View.INVISIBLE);
                            }

                        } else {
                            if (holder.deleteDeviceButton != null) {
                                holder.deleteDeviceButton.setVisibility(View.INVISIBLE);
                            }
                        }
                        // Outside edit mode, connected outlet types and dimmers always show the
                        // toggle, and cameras show it only with motion support. Disconnected rows
                        // hide it. Other connected types keep the visibility their branch set.
                        if (item.bConnected) {
                            if (item.nDeviceType == 2012 ||
                                    item.nDeviceType == 2013 ||
                                    item.nDeviceType == 15 ||
                                    item.nDeviceType == 10035 ||
                                    item.nDeviceType == 10036) {

                                if (!item.sDeviceId.equals(PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId()))) {
                                    holder.onOffToggle.setVisibility(View.VISIBLE);

                                }

                            } else {

                                if (item.nDeviceType == 21 ||
                                        item.nDeviceType == 24 ||
                                        item.nDeviceType == 23) {
                                    if (!deviceService.isMotionSupported(item.getDeviceParameters())) {
                                        holder.onOffToggle.setVisibility(View.GONE);
                                    } else {
                                        if (!item.sDeviceId.equals(PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId()))) {
                                            holder.onOffToggle.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                            }
                        } else {
                            holder.onOffToggle.setVisibility(View.GONE);
                        }
                    }

                }
            } else if (type == 1 && devices.size() > 0) {
                // Make visible, mostly for the settings when we press edit
                if (!item.bConnected) {

                    if (editMode) {
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    } else
                        holder.deleteButton.setVisibility(View.INVISIBLE);

                } else
                    holder.deleteButton.setVisibility(View.INVISIBLE);


                if (item.sListTitle != null) {
                    Logger.logDebug(TAG, "TYPE_SEPARATOR = " + item.sListTitle);

                    // The this-camera separator shows only a title. The gateway types 10031, 32,
                    // 31 and 1020 show a gateway header with Wi-Fi state. Any other title shows as
                    // plain text.
                    if (item.sListTitle.equals(context.getString(R.string.this_camera))) {
                        holder.gatewayListLayout.setVisibility(View.GONE);
                        holder.gatewayTimeLayout.setVisibility(View.GONE);
                        holder.separatorTitle.setVisibility(View.VISIBLE);
                        holder.separatorTitle.setText(context.getString(R.string.this_camera));
                    } else if (item.nDeviceType == 10031 ||
                            item.nDeviceType == 32 ||
                            item.nDeviceType == 31 ||
                            item.nDeviceType == 1020) {
                        holder.gatewayListLayout.setVisibility(View.VISIBLE);
                        holder.separatorTitle.setVisibility(View.GONE);
                        holder.gatewayDescText.setText(item.sDescription);

                        bindWifiStatus(holder, position, context, item.nDeviceType);

                        // Darker background when the next row is another separator or there is none.
                        if ((position == (getCount() - 1)) || (getItemViewType(position + 1) == 1)) {
                            holder.gatewayListLayout.setBackgroundResource(R.drawable.bg_round_dark_rect);
                        } else {
                            holder.gatewayListLayout.setBackgroundResource(R.drawable.list_bg_top_separator);
                        }
                    } else {
                        holder.gatewayListLayout.setVisibility(View.GONE);
                        holder.gatewayTimeLayout.setVisibility(View.GONE);

                        holder.separatorTitle.setVisibility(View.VISIBLE);
                        holder.separatorTitle.setText(item.sListTitle);
                    }
                }

                // Set on every separator bind, even when the gateway layout is hidden. It opens
                // gateway details with the device id, type, title and connection state.
                holder.gatewayListLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Logger.logDebug(TAG, "Entering gateway details");

                        /* show gateway details */
                        Intent it = new Intent(context, PPPresenceGatewayInformationActivity.class);
                        it.putExtra("deviceId", item.sDeviceId);
                        it.putExtra("deviceType", Integer.toString(item.nDeviceType));
                        it.putExtra("title", item.sDescription);
                        it.putExtra("connection", item.bConnected);

                        context.startActivity(it);
                    }
                });

                // Same screen as the header tap, but without a deviceType extra.
                holder.gatewayTimeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Logger.logDebug(TAG, "Entering gateway details");

                        /* show gateway details */
                        Intent it = new Intent(context, PPPresenceGatewayInformationActivity.class);
                        it.putExtra("deviceId", item.sDeviceId);
                        it.putExtra("title", item.sDescription);
                        it.putExtra("connection", item.bConnected);

                        context.startActivity(it);
                    }
                });

                if (holder.deleteButton != null) {
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Dialog id 42 includes the device description. selectedPosition is
                            // stored right after, ahead of the user's answer.
                            DialogHelper.showMessageButtonAlert(context, 42, item.sDescription,
                                    deleteConfirmListener, new String[]{
                                            context.getString(R.string.positive), context
                                            .getString(R.string.negative)}
                            );
                            selectedPosition = position;

                            Logger.logDebug(TAG, "Delete ted with smart plug gateway device type = " + item.nDeviceType);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any runtime failure while binding ends up here, including parse errors and missing
            // parameters. The row keeps whatever was bound before the failure.
            e.printStackTrace();

            if (errorListener != null) {
                errorListener.onError();

            }
        }

        return v;
    }


    /**
     * Sets the typeface and glyph together, because a glyph code only maps to the right icon in
     * the typeface that the loader returns for the same name and type.
     */
    private void bindIcon(ViewHolder holder, String names, int type) {
        holder.iconText.setTypeface(IconFonts.fontLoader.getTypeface(names,type));
        holder.iconText.setText(IconFonts.fontLoader.getIconCode(names,type));
    }


    /**
     * Connected gateways hide the last-connected line and show a full-alpha Wi-Fi icon.
     * Disconnected ones show the time text and a half-alpha icon.
     */
    private void bindWifiStatus(ViewHolder holder, int position, Context context, int type) {

        holder.separatorIconText.setTypeface(IconFonts.fontLoader.getTypeface("wifi",type));
        holder.separatorIconText.setText(IconFonts.fontLoader.getIconCode("wifi", type));

        if (devices.get(position).bConnected) {
            holder.gatewayTimeLayout.setVisibility(View.GONE);
            holder.separatorIconText.setAlpha(1.0f);
        } else {
            holder.gatewayTimeLayout.setVisibility(View.VISIBLE);

            String lastConnectedText = getLastConnectedText(position,context);
            holder.lastConnectedText.setText(lastConnectedText);
            holder.separatorIconText.setAlpha(0.5f);
        }
    }

    /**
     * Converts a Celsius parameter to a one-decimal Fahrenheit string: 21.5 × 1.8 + 32 = 70.7
     * gives "70.7". A null or non-numeric value is caught and returns "", so the row shows only
     * the unit.
     */
    private String formatFahrenheit(PPDeviceParameterInfoModel paramInfoModel){
        String sDegC;
        Float fDegC;
        Float fDegF;
        String s = "";
        try {
            sDegC = paramInfoModel.getValue();
            fDegC = Float.parseFloat(sDegC);
            fDegF = (float) ((fDegC * 1.8) + 32);
            s = String.format("%.1f", fDegF);
        }catch(Exception e){
            e.printStackTrace();
        }

        return s;
    }
    /**
     * degreesValue is always Celsius, while min is in the displayed unit. In Celsius 21.4 rounds
     * to 21. In Fahrenheit 21.4 × 1.8 + 32 = 70.52 rounds to 71. The rounded display value then
     * places the seek bar. An empty symbol takes the Fahrenheit path.
     */
    private void bindThermostat(final ViewHolder holder, final float degreesValue, final float min){


        if(!TextUtils.isEmpty(temperatureSymbol) && temperatureSymbol.equals("C")){
            int iDegreeValue = Math.round(degreesValue);
            holder.targetDegreeText.setText(Integer.toString(iDegreeValue) + "\u00B0C");
            updateSeekBarPosition(holder, Integer.toString(iDegreeValue), min);
        } else {

            Float fDecF = (float) ((degreesValue * 1.8) + 32);
            int iDegreeValue = Math.round(fDecF);
            holder.targetDegreeText.setText(Integer.toString(iDegreeValue) + "\u00B0F");
            updateSeekBarPosition(holder, Integer.toString(iDegreeValue), min);

        }
    }

    /**
     * The listener captures the row's device and display-unit min. Dragging only updates the
     * target label, and the release sends one setpoint value.
     */
    private void bindThermostatSeekBar(final ViewHolder holder, final PPDeviceInfoModel deviceInfoModel, final float min){
        holder.targetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows progress + min rounded: min 7 and progress 14 show "21°C". With
                // an empty symbol the label is not updated.
                if(!TextUtils.isEmpty(temperatureSymbol)){
                    if(temperatureSymbol.equals("C")){
                        int iProgress = Math.round(progress + min);
                        holder.targetDegreeText.setText(Integer.toString(iProgress) + "\u00B0C");
                    }else{
                        int iProgress = Math.round(progress + min);
                        holder.targetDegreeText.setText(Integer.toString(iProgress) + "\u00B0F");
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progressValue = seekBar.getProgress();
                if(!TextUtils.isEmpty(temperatureSymbol)) {

                    if (temperatureSymbol.equals("C")) {
                        // In Celsius, min is rounded before it is added. With min 7 and progress
                        // 14, 21 is sent.
                        progressValue += Math.round(min);
                    } else {
                        // Fahrenheit example: min 44.6 rounds to 45. Progress 25 gives 70°F,
                        // and (70 − 32) × 5 / 9 = 21.1 is printed with "%.0f" as "21". The value
                        // sent is always whole Celsius, whatever unit is shown.
                        String sDegF = Integer.toString((Math.round(min) + progressValue) );
                        Float fDegF = Float.parseFloat(sDegF);
                        Float fDegC = (float) ((fDegF - 32.0f) * 5.0 / 9.0);
                        String strDegC = String.format("%.0f", fDegC);
                        progressValue = Integer.parseInt(strDegC);
                    }
                }

                // progressValue is already in whole Celsius here, or still raw progress when the
                // symbol is empty.
                Float fParamValue = 0f;
                fParamValue = (float)progressValue;

                // Recomputed from the device's current systemMode so the value goes to
                // heatingSetpoint or coolingSetpoint according to the mode at the time of release.
                setpointKey = getSetpointKey(deviceInfoModel);

                List<JSONObject> params = new ArrayList<JSONObject>();

                try {
                    JSONObject jsonObjCmd = new JSONObject();
                    jsonObjCmd.put("name", setpointKey);
                    jsonObjCmd.put("value", Integer.toString(fParamValue.intValue()));
                    params.add(jsonObjCmd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // params holds one object such as {"name":"heatingSetpoint","value":"21"}.
                deviceService.setParameters(managerTag, deviceInfoModel.sDeviceId, params);
            }
        });
    }

    /**
     * Type 4220 always uses coolingSetpoint. Other devices use heatingSetpoint in modes 4, 8 and 5
     * and coolingSetpoint otherwise, including when systemMode is missing (read as 0).
     */
    private String getSetpointKey(PPDeviceInfoModel infoModel){

        String setPointString = "coolingSetpoint";

        if(infoModel.nDeviceType == 4220){
            setPointString = "coolingSetpoint";
        }else {

            // getParameterFloat throws on a null list, so this needs a device with a parameter
            // list.
            float fSystemMode = getParameterFloat("systemMode", infoModel.getDeviceParameters());
            int iSystemMode = (int) fSystemMode;

            if (iSystemMode == 4 || iSystemMode == 8 || iSystemMode == 5) {
                //HEATING
                setPointString = "heatingSetpoint";

            }
        }

        return setPointString;

    }
    /**
     * The base icon comes from the device type: 23, 24 and 7000 each have their own, and every
     * other type uses the generic camera. A robot type of 1 or 4, 2, or 5 replaces it; 3 keeps the
     * type icon. Connected cameras get a full-alpha icon and a visible toggle. Disconnected ones
     * get a dimmed icon and no toggle.
     */
    private void bindCameraIcon(ViewHolder holder, boolean bConnected, PPDeviceInfoModel dev, int robotType) {
        String imageID;

        if (dev.nDeviceType == 23) {
            IconFontLoader iconLoader = IconFonts.fontLoader;
            imageID = "camera-android";
        } else if (dev.nDeviceType == 24) {
            IconFontLoader iconLoader = IconFonts.fontLoader;
            imageID = "camera-ios";
        } else if (dev.nDeviceType == 7000) {
            IconFontLoader iconLoader = IconFonts.fontLoader;
            imageID = "camera-ip";
        } else {
            IconFontLoader iconLoader = IconFonts.fontLoader;
            imageID = "camera";
        }

        // Robot cameras get their own icon.
        if (robotType > 0 && robotType < 6) {
            switch (robotType) {
                case 1:
                case 4: {
                    IconFontLoader iconLoader = IconFonts.fontLoader;
                    imageID = "camera-galileo";
                    break;
                }
                case 2:{
                    IconFontLoader iconLoader = IconFonts.fontLoader;
                    imageID = "camera-kubi";
                    break;
                }
                case 5: {
                    IconFontLoader iconLoader = IconFonts.fontLoader;
                    imageID = "360";
                    break;
                }
                default:
                    break;
            }
        }

        holder.iconText.setTypeface(IconFonts.fontLoader.getTypeface(imageID, dev.nDeviceType));
        holder.iconText.setText(IconFonts.fontLoader.getIconCode(imageID, dev.nDeviceType));

        if (bConnected) {

            holder.iconText.setVisibility(View.VISIBLE);
            holder.onOffToggle.setVisibility(View.VISIBLE);
            holder.iconText.setAlpha(1.0f);

        } else {
            holder.iconText.setAlpha(0.5f);
            holder.onOffToggle.setVisibility(View.GONE);
        }

        // Camera rows never use the sensor line, so it is hidden and the status line shown on
        // every call.
        holder.sensorStatusText.setVisibility(View.GONE);
        holder.statusText.setVisibility(View.VISIBLE);

    }

    /**
     * Own-camera look: generic camera icon at full alpha, with no toggle and no sensor line.
     */
    private void bindCameraDefault(final ViewHolder holder, int type) {
        holder.iconText.setVisibility(View.VISIBLE);

        IconFontLoader iconLoader = IconFonts.fontLoader;
        bindIcon(holder, "camera", type);

        holder.iconText.setAlpha(1.0f);
        holder.onOffToggle.setVisibility(View.GONE);
        holder.sensorStatusText.setVisibility(View.GONE);
    }

    /**
     * Sets three independent parts of a row. bSensor picks which of the two status lines is
     * visible, bSwitch shows or hides the toggle, and bConnected sets icon alpha to 1.0 or 0.5.
     * For example (true, true, false) gives a bright icon, a visible toggle and the plain status
     * line.
     */
    private void updateRowState(final ViewHolder holder, boolean bConnected, boolean bSwitch, boolean bSensor) {

        if (!bSensor) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.sensorStatusText.setVisibility(View.GONE);
        } else {
            holder.statusText.setVisibility(View.GONE);
            holder.sensorStatusText.setVisibility(View.VISIBLE);
        }

        if (holder.iconText != null) {
            holder.iconText.setVisibility(View.VISIBLE);
        }

        if (bSwitch) {
            holder.onOffToggle.setVisibility(View.VISIBLE);
        } else {
            holder.onOffToggle.setVisibility(View.GONE);
        }

        if (bConnected) {
            holder.iconText.setAlpha(1.0f);
        } else {
            holder.iconText.setAlpha(0.5f);
        }

    }

    /**
     * Implemented by the owner to react when a row fails to bind. It is called at most once per
     * failing getView.
     */
    public interface ErrorListener {
        public void onError();
    }


    /**
     * Starts the gateway video screen with the video resource and device id, then sends message 2
     * to the activity handler taken at construction. The handler decides what that message does.
     */
    public void openGatewayVideo(int video, String deviceid) {
        Intent intent = new Intent(context, PPGateWayVideoActivity.class);
        intent.putExtra("VideoResourceID", video);
        intent.putExtra("DeviceID", deviceid);
        context.startActivity(intent);

        final Message msg = uiHandler.obtainMessage();
        msg.what = 2;

        msg.sendToTarget();
    }

    /**
     * The icon is hidden and then shown again, so it always ends visible. Connected dimmers show
     * the toggle and a 0–100 bar and hide the status line. Disconnected ones show the status line
     * for the last-connected time.
     */
    private void bindDimmer(ViewHolder holder, boolean bConnected) {
        holder.iconText.setVisibility(View.GONE);
        holder.sensorStatusText.setVisibility(View.GONE);

        if (holder.iconText != null) {
            holder.iconText.setVisibility(View.VISIBLE);
        }

        if (bConnected) {
            holder.statusText.setVisibility(View.GONE);
            holder.onOffToggle.setVisibility(View.VISIBLE);
            holder.iconText.setAlpha(1.0f);
            holder.deviceSeekBar.setVisibility(View.VISIBLE);
            holder.deviceSeekBar.setMax(100);
        } else {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.onOffToggle.setVisibility(View.GONE);
            holder.iconText.setAlpha(0.5f);
            holder.deviceSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Always uses the plain status line. Only the toggle visibility and icon alpha depend on
     * connection.
     */
    private void bindSwitch(ViewHolder holder, boolean bConnected) {
        holder.statusText.setVisibility(View.VISIBLE);
        holder.sensorStatusText.setVisibility(View.GONE);

        if (bConnected) {
            holder.onOffToggle.setVisibility(View.VISIBLE);
            holder.iconText.setAlpha(1.0f);
        } else {
            holder.onOffToggle.setVisibility(View.GONE);
            holder.iconText.setAlpha(0.5f);
        }
    }

    // Handle delete confirmation action
    DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // On the positive button, removes the model at selectedPosition from devices and hands
            // its id to deviceService.deleteDevice. With selectedPosition 3, devices[3] is removed
            // and later rows shift up by one. The list is not refreshed and the progress dialog is
            // not closed here. Any other button does nothing.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Yes button clicked


                    // Be sure we exist and the user wants to delete
                    if (devices.size() > 0) {

                        DialogHelper.showProgress(context, false);

                        int deletePosition = selectedPosition;

                        // A negative position is clamped to 0. A position past the end still
                        // throws, since only the lower bound is checked.
                        if (deletePosition < 0) {
                            deletePosition = 0;
                        }

                        PPDeviceInfoModel deleteModel = devices.get(deletePosition);

                        // Removed locally before the server request, so the row disappears at the
                        // next refresh whatever the request's result.
                        devices.remove(deleteModel);

                        deviceService.deleteDevice(managerTag, deleteModel.sDeviceId);

                        if (deleteModel.nDeviceType >= 1000 &&
                                deleteModel.nDeviceType <= 1005) //Smartplug
                        {
                            Logger.logDebug("TED_delete", "BUTTON_POSITIVE Delete ted with gateway device type = " + deleteModel.nDeviceType);
                            // Types 1000 through 1005 set tedDeleted.
                            tedDeleted = true;
                        }

                        Logger.logDebug("PPDeviceListAdapter", "m_nItem= " + selectedPosition);
                    }

                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:

                default:
                    break;
            }
        }
    };

    /**
     * Sets progress to value − min, truncated, or 0 when value is below min. With "21" and min 7
     * the progress is 14. In Fahrenheit, "71" with min 44.6 gives 26.4, so 26. value must be
     * numeric or parseFloat throws.
     */
    private void updateSeekBarPosition(ViewHolder viewHolder, String value, float min) {
        Float fValue = 0.0f;
        Float fAdjustedValue = fValue;
        fValue = min;
        if (Float.parseFloat(value) < fValue) {
            viewHolder.targetSeekBar.setProgress(0);
            Logger.logDebug(TAG, "thermostatSeekBar position = 0");
        } else {
            fAdjustedValue = Float.parseFloat(value) - fValue;
            viewHolder.targetSeekBar.setProgress(fAdjustedValue.intValue());
            Logger.logDebug(TAG, "thermostatSeekBar position = " + fAdjustedValue.intValue());
        }
    }

    private void setThermostatVisible(ViewHolder viewHolder, boolean isVisible) {
        if (isVisible) {
            viewHolder.thermostatLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.thermostatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers lastConnectedDateMs and falls back to lastMeasureDateMs. When both are 0 it shows
     * the disconnected string. It writes the status line and hides the sensor line, but leaves the
     * status line's visibility to the caller.
     */
    private void bindLastConnected(ViewHolder viewHolder, int nPosition, Context context) {
        long lastConnected = devices.get(nPosition).lastConnectedDateMs;
        if (lastConnected == 0) {
            long lastMeasured = devices.get(nPosition).lastMeasureDateMs;
            if (lastMeasured == 0) {
                viewHolder.statusText.setText(this.context.getString(R.string.disconnected));
            } else {
                Date date = new Date(lastMeasured);
                viewHolder.statusText.setText(this.context.getString(R.string.status_last_connected) + " " + AppUtils.formatDate(date, context));
            }
        } else {
            Date date = new Date(lastConnected);
            viewHolder.statusText.setText(this.context.getString(R.string.status_last_connected) + " " + AppUtils.formatDate(date, context));
        }

        viewHolder.sensorStatusText.setVisibility(View.GONE);
    }

    /**
     * Builds the same text as bindLastConnected but returns it, for the gateway separator's
     * last-connected line.
     */
    private String getLastConnectedText(int nPosition,Context context){
        long lastConnected = devices.get(nPosition).lastConnectedDateMs;
        String strLastConnected = "";
        if (lastConnected == 0) {
            long lastMeasured = devices.get(nPosition).lastMeasureDateMs;
            if (lastMeasured == 0) {
                strLastConnected =  this.context.getString(R.string.disconnected);
            } else {
                Date date = new Date(lastMeasured);
                strLastConnected =  this.context.getString(R.string.status_last_connected) + " " + AppUtils.formatDate(date, context);
            }
        } else {
            Date date = new Date(lastConnected);
            strLastConnected =  this.context.getString(R.string.status_last_connected) + " " + AppUtils.formatDate(date, context);
        }

        return strLastConnected;
    }

    /**
     * Shows exactly one of the two status lines: the sensor line when true, the plain status line
     * when false.
     */
    private void setSensorVisible(ViewHolder viewHoloder, boolean isSensorConnected){
        if(isSensorConnected){
            viewHoloder.statusText.setVisibility(View.GONE);
            viewHoloder.sensorStatusText.setVisibility(View.VISIBLE);
        }else{
            viewHoloder.statusText.setVisibility(View.VISIBLE);
            viewHoloder.sensorStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first entry named key whose value is neither null nor "null", parsed as a float.
     * For [systemMode:"null", systemMode:"4"] it returns 4.0. A missing key gives 0. A null list
     * or a non-numeric value throws.
     */
    public float getParameterFloat(String key, List<PPDeviceParameterInfoModel> paramList){

        float parseFloat = 0;
        for (PPDeviceParameterInfoModel currentParamModel : paramList) {
            if (currentParamModel.getName() != null && currentParamModel.getName().equals(key)) {

                if (currentParamModel.getValue() != null && !currentParamModel.getValue().equals("null")) {
                    String value = currentParamModel.getValue();
                    parseFloat = Float.parseFloat(value);
                    //break out of loop.
                    break;
                }
            }
        }
        return parseFloat;
    }

}
