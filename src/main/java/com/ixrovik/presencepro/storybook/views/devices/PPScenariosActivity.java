/*
 * Lets the user pick a goal (scenario) for one device and saves it to the server. On resume a
 * handler is registered and the goals for the device type are requested; the reply fills the list,
 * whose adapter checks the row matching the stored scenario index and records that row's goal id.
 * A row click stores its index and goal id. Next or Back sends the goal id in a device update, and
 * the update reply either closes the screen or opens installation or device setup. The per-device
 * scenario index in LocationPrefs is shared by the adapter and the lifecycle methods.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.DialogHelper;
import com.ixrovik.presencepro.storybook.StorybookNavigator;
import com.ixrovik.presencepro.storybook.views.PPBaseCompatActivity;
import com.ixrovik.presencepro.widget.PPMyListView;
import com.ixrovik.virtuoso.IconFonts.LocationPrefs;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.Logger;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPDeviceGoalsModel;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceTypeModel;
import com.ixrovik.virtuoso.models.storybook.Story;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.StoryManager;

import java.util.List;

//////////////////////////////////////////////////////
// Class: PPScenariosActivity
// Scenario selection activity
//////////////////////////////////////////////////////
public class PPScenariosActivity extends PPBaseCompatActivity implements ResponseListener {
    /**
     * Also the key for registering the handler and the tag for device requests, so
     * registerHandler, the requests and unregisterHandler all use this same value.
     */
    private static final String TAG = PPScenariosActivity.class.getSimpleName();
    @BindView(R.id.lv_scenario)
    PPMyListView m_scenarioListView;

    /**
     * Inflated in initViews2 and added to the list only when the list has no footer or header yet.
     */
    private View footerView = null;
    private View headerView = null;
    private Button nextButton = null;

    private TextView deviceNameTV = null;

    /**
     * Null until the goals reply arrives; rebuilt on each such reply.
     */
    private ScenarioAdapter adapter;
    private final DeviceManager deviceService = DeviceManager.getInstance();
    private final CameraService sessionManager = CameraService.getInstance();
    /**
     * Registered with the device service in onResume and unregistered in onPause.
     */
    private final ResponseHandler handler = new ResponseHandler(this);

    // Pass-through the info sent via bundle
    private String deviceType = null;
    private String deviceName = null;
    private String scenarioName = null;
    /**
     * Key for the stored scenario index and the device the update request targets.
     */
    private String deviceId = null;
    private boolean isOobe = false;

    // Indicates if user pressed the back button
    private boolean isBackPressed = false;


    // -------------------------------
    // 	Scenario Options and setting
    // -------------------------------
    private int goalId = 0;
    private int selectedIndex=0;
    private int selectedPosition=0;

    @Override
    protected int getLayoutResId() { return R.layout.activity_storybook_senarios; }

    @Override
    protected View.OnClickListener createRightClickListener() { return null; }

    @Override
    protected String getTitleText() { return getString(R.string.device_scenario); }

    @Override
    protected void initViews(){
        initViews2();
    }

    /**
     * Reads the intent extras, fills the header and loads the stored index; must run before
     * onResume, which uses deviceType for the goals request.
     */
    private void initViews2() {
        m_scenarioListView = (PPMyListView) findViewById(R.id.lv_scenario);

        // Button footer and device name header
        footerView = getLayoutInflater().inflate(R.layout.scenario_storybook_button_footer, null, false);
        headerView = getLayoutInflater().inflate(R.layout.scenario_storybook_tv_header, null, false);

        // The checks keep the header and footer from being added a second time to a list that
        // already has them.
        if(m_scenarioListView.getFooterViewsCount() ==0) {
            m_scenarioListView.addFooterView(footerView);
        }
        if(m_scenarioListView.getHeaderViewsCount() ==0) {
            m_scenarioListView.addHeaderView(headerView);
        }

        // Device name
        deviceNameTV =(TextView) headerView.findViewById(R.id.tv_device_name);

        // Next button from footer
        nextButton = (Button) footerView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(nextClickListener);

        // Missing extras leave the fields null, and isOobe false.
        if(getIntent() !=null) {
            deviceType = getIntent().getStringExtra("EVO_DEVICE_TYPE");
            deviceName = getIntent().getStringExtra("EVO_DEVICE_NAME");
            deviceId = getIntent().getStringExtra("EVO_DEVICE_ID");
            isOobe = getIntent().getBooleanExtra("EVO_DEVICE_IS_OOBE", false);
        }

        // A null or empty name falls back to the generic device string; a name of "Hall" shows as
        // "Hall?".
        if(TextUtils.isEmpty(deviceName)) {
            deviceName = getResources().getString(R.string.device);
        }
        deviceNameTV.setText(deviceName + "?");
        // selectedIndex keeps the stored choice from when the screen opened, so a back press can
        // restore it. selectedPosition starts there and tracks the row the user last clicked.
        selectedIndex = LocationPrefs.getScenarioIndex(deviceId);
        selectedPosition = selectedIndex;
        // Paired with unregister in onDestroy.
        sessionManager.register(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The handler is dropped first, so replies that arrive while paused are not handled here.
        deviceService.unregisterHandler(TAG);
        // selectedPosition starts at the stored choice and changes only on a click, so pausing
        // before any click keeps that choice.
        LocationPrefs.setScenarioIndex(deviceId,selectedPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause always runs before onDestroy, so this write wins. Example: stored index 2, user
        // clicks row 0, then presses Back; onPause writes 0, then this restores 2.
        if(isBackPressed)
            LocationPrefs.setScenarioIndex(deviceId,selectedIndex);
        sessionManager.unregister(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every return to the screen, so the goals are requested again and the list is
        // rebuilt each time.
        deviceService.registerHandler(handler, TAG);
        // The handler is registered under TAG before the request with the same tag is sent.
        deviceService.requestDeviceGoalsByType(TAG, deviceType);
        // Stays up until the first response. onResponseSuccess dismisses it.
        DialogHelper.showProgress(this, false);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the screen here; it closes only when the
        // update reply arrives, whether it succeeds or fails.
        isBackPressed = true;
        // Restores the choice stored when the screen opened, discarding clicks made since.
        LocationPrefs.setScenarioIndex(deviceId, selectedIndex);
        submitGoal();
    }

    /**
     * Acts only for the footer's Next button id; other views routed here are ignored.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
            if(p0.getId() == R.id.btn_next) {
                isBackPressed = false;
                // The chosen goal is saved first; the update reply then moves on.
                submitGoal();
            }
        }
    };

    @Override
    public void onResponseSuccess(int reqid, int nArg1, int nArg2, Object rObj, String rIdStr) {
        // Any reply, whatever its request id, closes the progress dialog shown in onResume.
        if(DialogHelper.isProgressShowing())
            DialogHelper.dismissProgress();


        // Update list of scenarios for the device
        switch (reqid) {
            case 275: // REQ_GET_DEVICE_GOALS_BY_TYPE
                // Row contents come from the goals the device service holds after the request; the
                // adapter itself draws no data from the reply object.
                adapter = new ScenarioAdapter(this, R.layout.device_scenario_row, deviceService.getDeviceGoals());
                m_scenarioListView.setAdapter(adapter);
                m_scenarioListView.setTextFilterEnabled(true);
                adapter.notifyDataSetChanged();
                Logger.logDebug(TAG, "REQ_GET_DEVICE_GOALS_BY_TYPE SUCCESS");
                break;

            // The update reply either closes the screen or moves on, depending on whether Back or
            // Next started it.
            case 154: // REQ_PUT_UPDATE_DEVICE
                Logger.logDebug(TAG, "REQ_PUT_UPDATE_DEVICE SUCCESS");
                // Back closes the screen; Next moves on (proceedNext finishes outside the OOBE flow).
                if(isBackPressed)
                    finish();
                else
                    proceedNext();
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int nArg1, int nArg2, Object rObj, String rIdStr) {
        Message msg = handler.obtainMessage(reqid, nArg1, nArg2, rObj);
        if(DialogHelper.isProgressShowing())
            DialogHelper.dismissProgress();

        switch (reqid) {
            case 275: // REQ_GET_DEVICE_GOALS_BY_TYPE
                Logger.logError(TAG, "REQ_GET_DEVICE_GOALS_BY_TYPE Failure");
                break;

            case 154: // REQ_PUT_UPDATE_DEVICE
                Logger.logError(TAG, "REQ_PUT_UPDATE_DEVICE Failure");
                // A failed update takes the same path as a successful one, so the user is never
                // held on this screen by a save error.
                if(isBackPressed)
                    finish();
                else
                    proceedNext();
                break;
        }

        msg.recycle();
    }

    // Update scenario for the device
    private void submitGoal() {
        // With goalId 7 the body sent is {"goalId":7,"newDevice":false}.
        JSONObject jsonObjDesc = new JSONObject();

        try {
            jsonObjDesc.put("goalId", goalId);
            jsonObjDesc.put("newDevice", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // goalId is 0 until the list has drawn the stored row or the user has clicked a row, so
        // submitting earlier sends 0.
        deviceService.updateDevice(TAG, deviceId, jsonObjDesc);
    }

    /**
     * Outside the out-of-box flow this only closes the screen; inside it, it opens installation
     * when the story is stored, otherwise device setup.
     */
    private void proceedNext() {
        // Close the current activity when not in the out-of-box flow
        if(!isOobe) {
            finish();
        } else {
            // Look for the stored installation story
            Story installationStory = StoryManager.getInstance().getStory(4);

            // If found, pass the same story forward to next activity
            if (installationStory != null) {
                // deviceType must be a numeric string here; Integer.valueOf throws on null or
                // non-numeric text.
                installationStory.setDeviceType(Integer.valueOf(deviceType));
                PPDeviceInstallationActivity.start(this, installationStory);
            }
            // Otherwise, start an activity with the device details
            else {
                // Runs before the device lookup, so it happens even if no device of this type is
                // found.
                sessionManager.finishActivities();

                int type = Integer.valueOf(deviceType);
                // When no device of this type is known, pModel is null and no further screen
                // opens.
                PPDeviceInfoModel pModel = DeviceManager.getInstance().getDeviceByType(type);
                PPDeviceTypeModel deviceModel = new PPDeviceTypeModel(this);
                if(pModel !=null) {
                    Bundle b = new Bundle();
                    // This device type reads its pages from the app's bundled assets; all others
                    // use the stored base URL.
                    if (type == 15) {
                        b.putString("baseUrl", "file:///android_asset/html/products/");
                    } else {
                        b.putString("baseUrl", LocationPrefs.getBaseUrl());
                    }
                    b.putString("deviceType", deviceType);
                    // The numeric location id is turned into a string by concatenation, e.g. 12
                    // becomes "12".
                    b.putString("locationId", pModel.nLocationId + "");
                    b.putString("deviceId", pModel.sDeviceId);
                    b.putString("icon", pModel.sIcon);
                    b.putInt("deviceTypeCategory", pModel.nDeviceCategory);
                    b.putInt("goalId", pModel.nGoalId);
                    b.putLong("lastMeasureDateMs", pModel.lastMeasureDateMs);
                    // A device with no description is shown with the unnamed device string.
                    if(pModel.sDescription !=null) {
                        b.putString("deviceTitle", pModel.sDescription);
                    } else {
                        b.putString("deviceTitle", getString(R.string.unnamed_device));
                    }
                    Logger.logDebug("pullToUpate", "onclick::::onRefreshComplete");
                    // Opened through the navigator, as the room chooser and installation do.
                    if (deviceModel.supportsLocalDeviceUI(pModel.nDeviceType)) {
                        StorybookNavigator.getInstance().openSetup(this, b);
                    } else {
                        // The last argument is false only for device type 10037 and true for every
                        // other type sent here.
                        StorybookNavigator.getInstance().openThermostatSetup(this, b, pModel.nDeviceType != 10037);
                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 	ScenarioAdapter class
    ///////////////////////////////////////////////////////////////////////////
    private class ScenarioAdapter extends ArrayAdapter {
        /**
         * context and inflater serve row inflation; scenarios is the same list handed to the
         * ArrayAdapter super constructor.
         */
        private Context context = null;
        private LayoutInflater inflater = null;
        private List<PPDeviceGoalsModel> scenarios = null;
        // Layout id
        int resourceId;

        @Override
        public Object getItem(int position) {return getScenario(position);}

        public ScenarioAdapter(Context c, int resource, List<PPDeviceGoalsModel> objects) {
            super(c, resource, objects);
            context = c;
            scenarios = objects;
            inflater = LayoutInflater.from(context);
            resourceId = resource;
        }

        @Override
        public int getCount() {return scenarios.size();}

        public PPDeviceGoalsModel getScenario(int position) {
            return scenarios.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {

            // A recycled row keeps its holder in the tag, so only new rows pay for inflation and
            // view lookups.
            View row = convertView;
            ScenarioViewHolder vh;
            final PPDeviceGoalsModel item = getScenario(index);

            if (row == null) {
                row = inflater.inflate(R.layout.device_scenario_row, null);
                vh = new ScenarioViewHolder();
                vh.nameTV = (TextView) row.findViewById(R.id.tv_scenario);
                vh.descTV = (TextView) row.findViewById(R.id.tv_scenario_detail);
                vh.categoryTV = (TextView) row.findViewById(R.id.tv_category);
                vh.radioButton = (RadioButton) row.findViewById(R.id.rb_scenario);
                row.setTag(vh);
            } else {
                vh = (ScenarioViewHolder) row.getTag();
            }

            vh.nameTV.setText(item.getName());
            // The category line is hidden when the category is null or empty and shown otherwise,
            // so a recycled row never keeps an old category.
            if(item.getCategory() != null && !item.getCategory().equals("")) {
                vh.categoryTV.setVisibility(View.VISIBLE);
                vh.categoryTV.setText(item.getCategory());
            } else {
                vh.categoryTV.setVisibility(View.GONE);
            }
            vh.descTV.setText(item.getDesc());

            // The last row gets rounded bottom corners and the first row rounded top corners; with
            // a single scenario, index 0 is also the last row, so it gets the bottom shape.
            if( getCount() == (index+1) ) {
                row.setBackgroundResource(R.drawable.bg_round_light_rect_bottom);
            } else if(index == 0){
                row.setBackgroundResource(R.drawable.bg_round_light_rect_top);
            } else {
                row.setBackgroundResource(android.R.color.white);
            }

            // The checked row follows the stored index, not selectedPosition. Drawing that row
            // also sets goalId and scenarioName, so once the list is drawn goalId holds the stored
            // choice's goal.
            if (index == LocationPrefs.getScenarioIndex(deviceId)) {
                vh.radioButton.setChecked(true);
                vh.descTV.setVisibility(View.VISIBLE);
                scenarioName = item.getName();
                goalId =item.getId();
            }
            else {
                vh.radioButton.setChecked(false);
                vh.descTV.setVisibility(View.GONE);
            }
            final ScenarioViewHolder viewHolder=vh;
            vh.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.logDebug(TAG, "radio button click nIndex ====== " + index);
                    // A radio button click and a row click have the same effect: store the index,
                    // redraw, and take the item's goal.
                    selectedPosition=index;
                    // Written before the redraw so that getView, which reads the stored index,
                    // checks this row.
                    LocationPrefs.setScenarioIndex(deviceId, index);
                    highlightSelected(viewHolder, getCount(), index);

                    scenarioName = item.getName();
                    goalId =item.getId();
                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition=index;
                    LocationPrefs.setScenarioIndex(deviceId, index);
                    highlightSelected(viewHolder, getCount(), index);

                    scenarioName = item.getName();
                    goalId =item.getId();
                }
            });

            return row;
        }

        /**
         * Each pass calls notifyDataSetChanged, so the list redraws its rows through getView,
         * which sets each row's checked state and description from the stored index.
         */
        public void highlightSelected(ScenarioViewHolder viewHolder, int nCount, int nSelected) {

            for (int x = 0; x < nCount; x++) {
                if (nSelected == x) {
                    viewHolder.radioButton.setChecked(true);
                    viewHolder.descTV.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                } else {
                    viewHolder.radioButton.setChecked(false);
                    viewHolder.descTV.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    // 	End ScenarioAdapter
    ///////////////////////////////////////////////////////////////////////////

    public class ScenarioViewHolder {
        /**
         * Cached in the row tag by getView, so a reused row needs no findViewById calls.
         */
        public TextView nameTV = null;
        public TextView descTV = null;
        public TextView categoryTV = null;
        public RadioButton radioButton = null;
    }
}
