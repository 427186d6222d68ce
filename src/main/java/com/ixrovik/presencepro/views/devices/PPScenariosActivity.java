/*
 * Lets the user pick one goal for a device during setup, then moves on to installation or sharing.
 * onResume registers responseHandler under TAG and asks DeviceManager for the goals of deviceType.
 * onResponseSuccess then fills the list through ScenarioAdapter, or, when no goals come back,
 * saves and moves on at once. The chosen row index lives in selectedIndex and is also stored per
 * deviceId in PPApp.appSettings; getView reads the stored index back to check a row and set goal
 * and goalId. Next and Back both call saveGoal, and navigateNext picks the next screen from
 * deviceType and the OOBE and sharing flags.
 */
package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.widget.PPMyListView;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.StringUtils;
import com.ixrovik.virtuoso.models.PPDeviceGoalsModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceTypeModel;

import java.util.List;

public class PPScenariosActivity extends Activity implements ResponseListener {
	private static final String TAG = PPScenariosActivity.class.getSimpleName();
	private PPMyListView scenarioListView = null;
	private ScenarioAdapter scenarioAdapter = null;
	private Button backButton = null;
	private Button nextButton = null;
	private TextView deviceNameView = null;
	/**
	 * DeviceManager is a shared singleton; responseHandler is registered with it in onResume and
	 * removed in onPause, both under the key TAG.
	 */
	private final DeviceManager deviceManager = DeviceManager.getInstance();
	private final CameraService cameraService = CameraService.getInstance();	
	private final ResponseHandler responseHandler = new ResponseHandler(this);
	private String deviceType = null;
	private String deviceName = null;
	private String goal = null;
	private String deviceId = null;
	private boolean isOobe = false;
	private boolean isSharing = false;
	/**
	 * Set by Back, from either the button or the system key. When true, a successful device update
	 * finishes the screen and onDestroy stores the index again.
	 */
	private boolean leaving = false;
	private int goalId = 0;
	/**
	 * Adapter position of the chosen goal, not counting the list header; it is persisted under
	 * deviceId so coming back to this screen restores the choice.
	 */
	private int selectedIndex = 0;

	private View footerView = null;
	private View headerView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_senarios);

		initViews();
	}

	private void initViews() {

		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);

		scenarioListView = (PPMyListView)findViewById(R.id.lv_scenario);
		// The header shows the device name and the footer holds the Next button; both scroll with
		// the rows.
		footerView = getLayoutInflater().inflate(R.layout.scenario_button_footer, null, false);
		headerView = getLayoutInflater().inflate(R.layout.scenario_tv_header, null, false);

		// The count checks keep the header and footer from being added twice to the same list.
		if(scenarioListView.getFooterViewsCount() == 0)
		{
			scenarioListView.addFooterView(footerView);
		}

		if(scenarioListView.getHeaderViewsCount() == 0)
		{
			scenarioListView.addHeaderView(headerView);
		}

		deviceNameView = (TextView)headerView.findViewById(R.id.tv_device_name);
		nextButton = (Button)footerView.findViewById(R.id.btnnext);
		nextButton.setOnClickListener(clickListener);

		if (getIntent().getExtras() != null)
		{
			// deviceType must be a numeric string, because parseInt below throws on null or
			// non-numeric text and navigateNext calls equals on it.
			deviceType = getIntent().getExtras().getString("DEVICETYPE");
			deviceName = getIntent().getExtras().getString("TITLE");

			if(getIntent().getExtras().getString("DEVICEID") != null) {
				deviceId = getIntent().getExtras().getString("DEVICEID");
			}

			isOobe = getIntent().getExtras().getBoolean("isOOBE", false);
			isSharing = getIntent().getExtras().getBoolean("isSharing", false);

			PPDeviceTypeModel deviceTypeModel = new PPDeviceTypeModel(this);
			// The TITLE extra is overwritten here. The name comes from DeviceManager's name for
			// the type and is replaced by the localized default description when that is not
			// empty; the header then shows it followed by a question mark.
			deviceName = deviceManager.getDeviceTypeName(Integer.parseInt(deviceType));

			if(!StringUtils.isEmpty(deviceTypeModel.localizedDeviceTypeDefaultDescriptionFromName(deviceName, true))) {
				deviceName = deviceTypeModel.localizedDeviceTypeDefaultDescriptionFromName(deviceName, true);
			}

			if(!StringUtils.isEmpty(deviceName))
			{
				deviceNameView.setText(deviceName + "?");
			}
			else
			{
				deviceNameView.setText("");
			}
		}

		cameraService.register(this);		
		// Restores the earlier choice for this device; getView treats -1 as nothing chosen yet and
		// checks the first row.
		selectedIndex = PPApp.appSettings.getScenarioIndex(deviceId);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		deviceManager.unregisterHandler(TAG);
		// Persisting here keeps the choice when the screen is only hidden, for example while the
		// installation screen is in front.
		PPApp.appSettings.setScenarioIndex(deviceId, selectedIndex);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if(leaving)
		{
			PPApp.appSettings.setScenarioIndex(deviceId, selectedIndex);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		deviceManager.registerHandler(responseHandler, TAG);

		// The request runs on every resume, so returning from a later screen reloads the list and
		// builds a new adapter; the progress dialog stays up until a success response dismisses
		// it.
		deviceManager.requestDeviceGoalsByType(TAG, deviceType);

		DialogHelper.showProgress(this, false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// super.onBackPressed already finishes the screen; the flag and the stored index still
		// matter when onDestroy runs.
		leaving = true;
		PPApp.appSettings.setScenarioIndex(deviceId, selectedIndex);
	}

	@Override
	public void onResponseSuccess(int reqid, int arg1, int arg2, Object result,
			String tag) {
		if(DialogHelper.isProgressShowing()){
			DialogHelper.dismissProgress();
		}

		switch (reqid) {
		// device goals by type
		case 275:

			Logger.logDebug(TAG, "REQ_GET_DEVICE_GOALS_BY_TYPE SUCCESS");
			
			// A null or empty goal list skips this screen and goes straight to the next step; with
			// no goal to pick, the device is set up (no longer new).
			if(deviceManager.getDeviceGoals() != null && !deviceManager.getDeviceGoals().isEmpty()) {
				// The adapter wraps DeviceManager's own goal list rather than a separate list.
				scenarioAdapter = new ScenarioAdapter(this, R.layout.device_scenario_row, deviceManager.getDeviceGoals());
				scenarioListView.setAdapter(scenarioAdapter);
				scenarioListView.setTextFilterEnabled(true);
				scenarioAdapter.notifyDataSetChanged();
			}
			else
			{
				Logger.logDebug(TAG, "No scenario go to nextStep SUCCESS");
				saveGoal();
				navigateNext();
			}

			break;

			// device installation instructions
			case 276: {
				Logger.logDebug(TAG, "Installation = " + deviceManager.getInstallationInstructions().getInstallationDetail());

				Logger.logDebug(TAG, "REQ_GET_DEVICE_INSTALLATION_INSTRUCTIONS SUCCESS");
				break;
			}

			// update device
			case 154: {
				// Back sets leaving and sends the update, and the screen closes only after the
				// update succeeds, so a failed update leaves it open.
				if(leaving)
				{
					finish();
				}
				
				Logger.logDebug(TAG, "REQ_PUT_UPDATE_DEVICE SUCCESS");
				break;
			}

		}
	}

	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object result,
			String tag) {

		Message msg = responseHandler.obtainMessage(reqid, arg1, arg2, result);

		switch (reqid) {
		// device goals by type
		case 275: {
			// If the goals cannot be loaded, the user moves on without saveGoal being called, so
			// goalId keeps whatever value it already had (0 if no row was ever drawn).
			navigateNext();
			Logger.logError(TAG, "REQ_GET_DEVICE_GOALS_BY_TYPE SUCCESS");
			break;
		}
		// update device
		case 154: {
			Logger.logError(TAG, "REQ_GET_DEVICE_GOALS_BY_TYPE SUCCESS");
			break;
		}
		}
		msg.recycle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// the installation step returns this code when the whole flow should close
		if(resultCode == PPInstallationActivity.RESULT_INSTALLED) {
			finish();
		}
	}

	private class ScenarioAdapter extends ArrayAdapter {
		private Context context = null;

		private LayoutInflater inflater = null;

		private List<PPDeviceGoalsModel> goals = null;
		int resourceId;

		@Override
		public Object getItem(int i) {
			return getGoal(i);
		}

		public ScenarioAdapter(Context context, int resourceId,
							   List<PPDeviceGoalsModel> scenarioArrayList) {
			super(context, resourceId, scenarioArrayList);

			this.context = context;
			this.goals = scenarioArrayList;
			this.inflater = LayoutInflater.from(this.context);
			this.resourceId = resourceId;
		}

		public int getCount() {
			return goals.size();
		}

		public PPDeviceGoalsModel getGoal(int position) {
			return goals.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row gets a ViewHolder stored as its tag, and a reused row
			// takes its holder back from the tag.
			View m_View = convertView;
			final PPDeviceGoalsModel item = getGoal(position);

			final int nIndex = position;

			final ViewHolder m_ViewHolder;

			if(m_View == null){
				m_View = inflater.inflate(R.layout.device_scenario_row, null);
				m_ViewHolder = new ViewHolder();

				m_ViewHolder.name = (TextView)m_View.findViewById(R.id.tv_scenario);
				m_ViewHolder.detail = (TextView)m_View.findViewById(R.id.tv_scenario_detail);
				m_ViewHolder.category = (TextView)m_View.findViewById(R.id.tv_category);
				m_ViewHolder.radio = (RadioButton)m_View.findViewById(R.id.rb_scenario);

				m_View.setTag(m_ViewHolder);
			}
			else {
				m_ViewHolder = (ViewHolder)m_View.getTag();
			}

			m_ViewHolder.name.setText(item.getName());

			if(item.getCategory() != null && !item.getCategory().equals(""))
			{
				m_ViewHolder.category.setVisibility(View.VISIBLE);
				m_ViewHolder.category.setText(item.getCategory());
			}
			else
			{
				m_ViewHolder.category.setVisibility(View.GONE);
			}

			m_ViewHolder.detail.setText(item.getDesc());

			// With three goals, row 2 gets the rounded bottom, row 0 the rounded top and row 1
			// plain white; a single goal is both first and last and gets the bottom shape, because
			// that test runs first.
			if(getCount() == position + 1) {
				m_View.setBackgroundResource(R.drawable.bg_round_light_rect_bottom);
			}
			else if(position == 0)
			{
				m_View.setBackgroundResource(R.drawable.bg_round_light_rect_top);
			}
			else
			{
				m_View.setBackgroundResource(android.R.color.white);
			}

			// Drawing a checked row also sets goal and goalId, so these fields follow what is on
			// screen even if the user never taps. Only the checked row shows its detail text.
			if(PPApp.appSettings.getScenarioIndex(deviceId) == -1 && position == 0) {
				m_ViewHolder.radio.setChecked(true);
				m_ViewHolder.detail.setVisibility(View.VISIBLE);

				goal = item.getName();
				goalId = item.getId();
			}
			else if(position == PPApp.appSettings.getScenarioIndex(deviceId)) {
				m_ViewHolder.radio.setChecked(true);
				m_ViewHolder.detail.setVisibility(View.VISIBLE);

				goal = item.getName();
				goalId = item.getId();
			}
			else {
				m_ViewHolder.radio.setChecked(false);
				m_ViewHolder.detail.setVisibility(View.GONE);
			}

			final ViewHolder holderRef = m_ViewHolder;

			// Tapping the radio or anywhere on the row does the same thing: store the index in
			// memory and in settings first, then refresh, then set goal and goalId.
			m_ViewHolder.radio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Logger.logDebug(TAG, "radio button click nIndex ====== " + nIndex);

					selectedIndex = nIndex;
					PPApp.appSettings.setScenarioIndex(deviceId, nIndex);

					updateRadioStates(holderRef, getCount(), nIndex);

					goal = item.getName();
					goalId = item.getId();
				}
			});

			m_View.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedIndex = nIndex;
					PPApp.appSettings.setScenarioIndex(deviceId, nIndex);

					updateRadioStates(holderRef, getCount(), nIndex);

					goal = item.getName();
					goalId = item.getId();
				}
			});

			return m_View;
		}

		/**
		 * Every pass writes to the same holder. The notifyDataSetChanged calls make getView redraw
		 * every row from the index stored just before, and that redraw is how the check mark moves
		 * between rows.
		 */
		public void updateRadioStates(ViewHolder holder, int size, int position)
		{
			for(int i = 0; i < size; i++)
			{
				if(position == i)
				{
					holder.radio.setChecked(true);
					holder.detail.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
				}
				else
				{
					holder.radio.setChecked(false);
					holder.detail.setVisibility(View.GONE);
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Holds the views of one row, so a recycled row skips findViewById.
	 */
	public class ViewHolder
	{
		public TextView name = null;
		public TextView detail = null;
		public TextView category = null;
		public RadioButton radio = null;
	}

	/**
	 * Sends goalId with newDevice false as the device update; the reply comes back through the
	 * update case in onResponseSuccess. If no row was ever drawn, goalId is still 0.
	 */
	private void saveGoal() {
		JSONObject jsonObjDesc = new JSONObject();

		try {
			jsonObjDesc.put("goalId",goalId);
			jsonObjDesc.put("newDevice",false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		deviceManager.updateDevice(TAG, deviceId, jsonObjDesc);
	}

	private void navigateNext() {

		// These four device types skip installation. They go to the sharing screen only when
		// isOobe and isSharing are both true; otherwise the screen just closes.
		if(deviceType.equals("10036") || deviceType.equals("10035") ||
				deviceType.equals("10037")|| deviceType.equals("7000")) {

			if(isOobe && isSharing) {
				Intent it = new Intent(PPScenariosActivity.this,PPOOBEDeviceSharingActivity.class);
				it.putExtra("deviceName", deviceName);

				if(deviceType != null)
					it.putExtra("deviceType", deviceType);

				if(deviceId != null)
					it.putExtra("deviceID", deviceId);
				it.putExtra("isOOBE", isOobe);
				startActivity(it);
			}
			else
				finish();
		}
		else {
			// Every other type goes to installation for a result, and onActivityResult closes this
			// screen when that step reports RESULT_INSTALLED.
			Intent it = new Intent(PPScenariosActivity.this,PPInstallationActivity.class);
			it.putExtra("goalId", goalId);
			it.putExtra("deviceName", deviceName);
			it.putExtra("deviceType", deviceType);
			it.putExtra("goal", goal);

			if(deviceId != null)
				it.putExtra("deviceID", deviceId);
			it.putExtra("isOOBE", isOobe);
			startActivityForResult(it, 3115);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id)
			{
				case R.id.btn_back:
					// The back button does not finish the screen directly: it saves the index and
					// the goal, and the screen closes when the update response arrives.
					leaving = true;

					PPApp.appSettings.setScenarioIndex(deviceId, selectedIndex);

					saveGoal();
					break;

				case R.id.btnnext:

					// Next sends the update and moves on without waiting for its reply.
					saveGoal();

					navigateNext();
					break;

			}
		}
	};
}
