/*
 * Shows the account's devices in a swipe-to-refresh list and reacts to replies from the device,
 * session, friends and parameter managers, all of which reach one ResponseHandler under the tag
 * "PPDevicesFragment" and are dispatched by request id. onCreateView builds the views and
 * registers that handler; onStart wires the action-bar buttons and requests parameters and device
 * info; onResume rebuilds the silent-refresh task and calls refreshDevices, which registers again,
 * handles a pending scanned code and asks for the list. Each list reply rebuilds the list and
 * posts silentRefreshTask ten seconds later, and that task requests the list again, so polling
 * continues while replies keep arriving. onStop and onDestroy remove the pending task. The static
 * refreshing flag keeps silent requests from overlapping with one already in flight.
 */
package com.ixrovik.presencepro.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.adapters.DeviceListAdapter;
import com.ixrovik.presencepro.util.Dialogs;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.devices.CameraLaunchFragment;
import com.ixrovik.presencepro.views.devices.PPAddDeviceActivity;
import com.ixrovik.presencepro.views.devices.PPDeviceNameEditActivity;
import com.ixrovik.presencepro.views.devices.PPGateWayVideoActivity;
import com.ixrovik.presencepro.views.devices.PPOOBEDeviceSharingActivity;
import com.ixrovik.presencepro.views.devices.PPScenariosActivity;
import com.ixrovik.presencepro.views.rules.PPRuleNoScrollListView;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.FriendsManager;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.settings.StringUtils;
import com.ixrovik.virtuoso.requests.RequestManager;

public class DevicesFragment extends CameraLaunchFragment implements
        ResponseListener {

	/**
	 * Set true by refreshDevices when a scanned code is waiting, and reset in onDestroy.
	 */
	public static boolean hasScanned = false;
	/**
	 * Updated in onPause from AppUtils.isAppInBackground, unless the app is closing.
	 */
	public static boolean inBackground = false;
	/**
	 * Set when a list request goes out and cleared at the start of every successful reply, in
	 * onStop and on unexpected failures; silentUpdate does nothing while it is true, and
	 * refreshDevices defers QR parsing.
	 */
	public static boolean refreshing = false;
	public static boolean helpShown = false;
	/**
	 * The host activity, stored in onStart; dialogs, intents and toasts here rely on it, so those
	 * paths need onStart to have run.
	 */
	public static Context context = null;
	/**
	 * Read by refreshDevices; parseQrCode resets it to null after one use, and onDestroy clears it
	 * too.
	 */
	public static String scannedCode = null;
	
	// Views
	
	private PPRuleNoScrollListView deviceListView;
	private SwipeRefreshLayout swipeLayout;
	private RelativeLayout backgroundLayout;
	
	/**
	 * Manager replies reach onResponseSuccess and onResponseFailure through this handler. The tag
	 * "PPDevicesFragment" passed with it must match exactly in every register, unregister and
	 * request call.
	 */
	private final Handler callbackHandler = new ResponseHandler(this);
	/**
	 * Main-thread handler that runs silentRefreshTask. removeSilentRefresh nulls it, so
	 * updateDeviceList and reply 171 create it again before posting.
	 */
	private Handler refreshHandler = null;
	/**
	 * Taken from PresenceActivity in onStart; openGateWayVideo sends it message 2.
	 */
	private Handler activityHandler = null;
	private final DeviceManager deviceStore = DeviceManager.getInstance();
	private final SessionManager sessionManager = SessionManager.getInstance();
	private final FriendsManager friendsManager = FriendsManager.getInstance();
	private final ParameterManager prefStore = ParameterManager.getInstance();

	private Button addButton = null;
	private Button editButton = null;
	private Button doneButton = null;
	private TextView loadingText = null;
	
	/**
	 * Only set false here; while it is false the silent task clears refreshing before calling
	 * silentUpdate.
	 */
	private  boolean silentPending = false;
	/**
	 * Stored badge count for type "4", read in onStart.
	 */
	private  int badgeCount = 0;
	/**
	 * Built once by createSilentRefresh and reused for every post; removeSilentRefresh nulls it,
	 * which is why onResume builds it again.
	 */
	private Runnable silentRefreshTask;
	
	/**
	 * Null until the first list reply reaches updateDeviceList, hence the null checks in the reply
	 * paths.
	 */
	private DeviceListAdapter deviceAdapter = null;

	private LayoutInflater inflater = null;

	/**
	 * Scan text after any "s=" prefix, and its dash-separated parts; both are written only by
	 * parseQrCode.
	 */
	private String qrContent = null;
	private String[] qrParts = null;

	/**
	 * Stored region code, or the device default when none is stored; sent with the "23"/"N"
	 * registration call.
	 */
	private String regionCode = null;
	/**
	 * Filled by the preferences reply (201), which defaults it to "F".
	 */
	private String temperatureUnit = null;

	/**
	 * Details of the activated device, set by openActivatedSensor and read by reply 291 and
	 * openScenarios, so they must be set before the goals request's reply chain arrives.
	 */
	String deviceType = null;
	String deviceDescription = null;
	String deviceId = null;

	private Dialog helpDialog = null;

	/** The list whose handlers are registered under "PPDevicesFragment". */
	private static DevicesFragment registeredInstance = null;

	/* Lifecycle Methods */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept for initViews, which inflates the list header with it.
		this.inflater = inflater;
		
		refreshHandler = new Handler();

		View mainView = inflater.inflate(R.layout.devices_fragment, container,
				false);
		this.initViews(mainView);

		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.logDebug("PPDevicesFragment", "onResume()");
		// onStop nulls the task, so it is rebuilt here; otherwise updateDeviceList would have no
		// runnable to post.
		this.createSilentRefresh();
		this.refreshDevices();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		context = getActivity();
        // The host must be a PresenceActivity; any other activity makes this cast throw.
        activityHandler = ((PresenceActivity)context).getHandler();

		// The edit and done buttons live in the activity's custom action-bar view, not in this
		// fragment's layout.
		View abView = ((Activity) context).getActionBar().getCustomView();

		editButton = (Button) abView.findViewById(R.id.btnedit);
		editButton.setText(R.string.edit);
		// onStop detaches and hides these buttons, so each start has to attach them again.
		editButton.setOnClickListener(this.clickListener);
		
		doneButton = (Button) abView.findViewById(R.id.btndone);
		doneButton.setOnClickListener(this.clickListener);
		
		String type = Integer.toString(4);
		badgeCount = PPApp.appSettings.getBadgeCount(type, PPApp.appSettings.getUserId());
		
		// A non-zero badge count triggers one verification request and resets the stored count to
		// 0, so the next start does not send it again.
		if(badgeCount != 0){
			sessionManager.requestVerification("PPDevicesFragment", type);
			PPApp.appSettings.setBadgeCount(type, 0, PPApp.appSettings.getUserId());
		}
		
		// These requests go out before onResume registers again; on the first start, the
		// registration in initViews is what routes their replies here.
		this.prefStore.requestParameters("PPDevicesFragment");
		this.deviceStore.requestDeviceSeparateInfo("PPDevicesFragment");
		
		PPApp.syncDeviceData(this.getActivity());
		
		if (PPApp.appSettings.shouldShowHelpOverlay()) {
			showHelpOverlay();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// While the app is closing, nothing here runs: the handlers stay registered and
		// inBackground is not updated.
		if(!AppUtils.appClosing){
			// A list that replaces this one registers under the same tag before this one
			// pauses, so the handlers are then left to it.
			if (registeredInstance == this) {
				this.deviceStore.unregisterHandler("PPDevicesFragment");
				this.sessionManager.unregisterHandler("PPDevicesFragment");
				this.friendsManager.unregisterHandler("PPDevicesFragment");
				this.prefStore.unregisterHandler("PPDevicesFragment");
			}
			Logger.logDebug("PPDevicesFragment", "onPause()");
			inBackground = AppUtils.isAppInBackground(getActivity(), "com.ixrovik.presencepro");
			Logger.logDebug("PPDevicesFragment", "onPause() Background Check = " + inBackground);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared so that a request still in flight when the screen stopped does not block
		// refreshes after the next start.
		refreshing = false;
		if (helpShown) {
			helpShown = false;
		}
		// Because the buttons belong to the action bar, they are hidden and detached so that other
		// screens do not show them or route their clicks here.
		if(doneButton != null){
			doneButton.setOnClickListener(null);
			doneButton.setVisibility(View.GONE);
		}
		if(editButton != null){
			editButton.setOnClickListener(null);
			editButton.setVisibility(View.GONE);
		}
		// This also nulls refreshHandler, so no silent refresh fires after stop.
		this.removeSilentRefresh();
		Logger.logDebug("PPDevicesFragment", "onStop()");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Scan state is static, so it is reset here to keep a finished scan from being registered
		// by a later instance.
		scannedCode = null;
		hasScanned = false;
		this.removeSilentRefresh();
		Logger.logDebug("PPDevicesFragment", "onDestroy()");
	}

	/* End - Lifecycle Methods */

	private void refreshDevices() {

		this.silentPending = false;
		
		// Every resume leaves edit mode, and updateDeviceList later shows Edit again if editing is
		// allowed.
		if (this.deviceAdapter != null) {
			this.deviceAdapter.setEditMode(false);
		}

		// onPause may have unregistered the handlers, so each resume registers them again and
		// claims ownership of the tag.
		registeredInstance = this;
		this.deviceStore.registerHandler(this.callbackHandler,
				"PPDevicesFragment");
		this.sessionManager.registerHandler(this.callbackHandler,
				"PPDevicesFragment");
		this.prefStore
				.registerHandler(this.callbackHandler, "PPDevicesFragment");
		this.friendsManager.registerHandler(this.callbackHandler,
				"PPDevicesFragment");

		if (this.scannedCode != null) {
			hasScanned = true;
			Logger.logDebug("PPDevicesFragment",
					"This is what we scanned= " + this.scannedCode);

			// While a request is in flight the code is left in place and is parsed the next time
			// refreshDevices runs.
			if(!refreshing)
				this.parseQrCode();
		}

		// The local camera is launched only when that setting is on and the network is available;
		// otherwise the add button is shown.
		if (PPApp.appSettings.isLocalCameraActive() && AppUtils.isNetworkAvailable()) {
			this.loadingText.setVisibility(View.VISIBLE);
			this.startLocalCamera();
			this.loadingText.setVisibility(View.GONE);
		} else {
			this.loadingText.setVisibility(View.GONE);
			this.addButton.setVisibility(View.VISIBLE);
		}

		regionCode = PPApp.appSettings.getStoredRegionCode();

		if (StringUtils.isEmpty(regionCode)) {
			regionCode = AppUtils.getRegionCode();
		}

		// One path sends the "23"/"N" registration, which gets no progress dialog; the other is
		// requestDeviceList, which shows progress and the spinner.
		if (DeviceManager.silentUpdateEnabled) {
			this.deviceStore.registerDevice("PPDevicesFragment",
					"23", "N", regionCode);
		} else {
			this.requestDeviceList();
		}
		
		PPApp.appSettings.setRefreshPending(false);
	}

	private void initViews(View mainView) {

		// Registering at view creation lets replies to the requests sent in onStart, which runs
		// before onResume, reach this fragment.
		registeredInstance = this;
		this.deviceStore.registerHandler(this.callbackHandler,
				"PPDevicesFragment");
		this.sessionManager.registerHandler(this.callbackHandler,
				"PPDevicesFragment");
		this.prefStore
				.registerHandler(this.callbackHandler, "PPDevicesFragment");
		this.friendsManager.registerHandler(this.callbackHandler,
				"PPDevicesFragment");

		this.loadingText = (TextView) mainView.findViewById(R.id.tv_loading);
		this.loadingText.setVisibility(View.GONE);
		
		this.backgroundLayout = (RelativeLayout) mainView.findViewById(R.id.rl_background);
		
		PPApp.appSettings.setRefreshPending(false);

		if (!AppUtils.isNetworkAvailable()) {
			Dialogs.showResourceMessageDialog(getActivity(), R.string.communication_error);
		}

		this.swipeLayout = (SwipeRefreshLayout) mainView
				.findViewById(R.id.sr_device_layout);

		this.deviceListView = (PPRuleNoScrollListView) mainView.findViewById(R.id.lv_device);

		View header = this.inflater.inflate(R.layout.device_list_header, null);

		// Adds the header only when the list view has none, so the header never appears twice.
		if (this.deviceListView.getHeaderViewsCount() == 0) {
			this.deviceListView.addHeaderView(header);
		}

		this.addButton = (Button) mainView.findViewById(R.id.btnadd);
		this.addButton.setOnClickListener(this.clickListener);
		
		if(PPApp.appSettings.isDeveloperMode()){
			backgroundLayout.setBackgroundResource(R.color.developer_mode);
		}

		// A pull gesture goes to onPullRefresh, which re-requests device info.
		this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				onPullRefresh();
			}
		});
		
		// Makes sure a task exists before the first list reply can schedule it.
		this.createSilentRefresh();
	}


	private void showHelpOverlay() {
		// Any earlier overlay is dismissed first, so dialogs never stack.
		if (this.helpDialog != null) {
			this.helpDialog.dismiss();
			this.helpDialog = null;
		}

		this.helpDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		this.helpDialog.setContentView(R.layout.help_overlay_cameras_devices);

		RelativeLayout layout = (RelativeLayout) this.helpDialog
				.findViewById(R.id.rl_camera_device_overlayLayout);
		Button btnOkay = (Button) this.helpDialog.findViewById(R.id.btn_okay);
		TextView tvHelpOverLay = (TextView) this.helpDialog.findViewById(R.id.tv_camera_device_help_text);

		// The help string is a format whose placeholder receives the app name.
		tvHelpOverLay.setText(String.format(getActivity().getString(R.string.camera_device_list_helpoverlay), getActivity().getString(R.string.app_name)));
		// A tap anywhere on the overlay, or on OK, reaches clickListener, which dismisses it and
		// turns the overlay setting off.
		layout.setOnClickListener(this.clickListener);
		btnOkay.setOnClickListener(this.clickListener);

		this.helpDialog.show();
	}

	private void removeSilentRefresh() {
		// Does nothing once the handler is null, so onStop and onDestroy can both call it.
		if (refreshHandler != null) {
			this.refreshHandler.removeCallbacks(silentRefreshTask);
			this.silentRefreshTask = null;
			this.refreshHandler = null;
		}
	}

	private void updateDeviceList() {

		// The first reply builds the adapter over deviceStore.getDevices(); later replies swap in
		// the new list and notify, keeping the same adapter.
		if (this.deviceAdapter == null) {

			this.deviceAdapter = new DeviceListAdapter(this.getActivity(),
					R.layout.device_list_row, deviceStore.getDevices(),
					"PPDevicesFragment");

			this.deviceAdapter
					.setErrorListener(new DeviceListAdapter.ErrorListener() {

						@Override
						public void onError() {
							// On an adapter error the list is hidden, then the adapter is
							// re-attached and the list shown again one second later.
							deviceListView.setVisibility(View.INVISIBLE);

							DevicesFragment.this.callbackHandler.postDelayed(
									new Runnable() {

										@Override
										public void run() {
											deviceListView
													.setAdapter(deviceAdapter);
											deviceListView
													.setVisibility(View.VISIBLE);
										}

									}, 1000);
						}
					});
			// This may still be null if the preferences reply has not arrived; reply 201 then sets
			// the symbol on the existing adapter.
			this.deviceAdapter.setTemperatureSymbol(temperatureUnit);
			this.deviceListView.setAdapter(this.deviceAdapter);
		} else {
			this.deviceAdapter.setDevices(this.deviceStore.getDevices());
			this.deviceAdapter.notifyDataSetChanged();
		}
		
		// Edit is shown only when editing is allowed and Done is not already visible; otherwise
		// both are hidden and edit mode is turned off.
		if (this.deviceStore.canEditDevices()) {
			if (this.doneButton.getVisibility() != View.VISIBLE) {
				this.editButton.setVisibility(View.VISIBLE);
			}
		} else {
			this.editButton.setVisibility(View.GONE);
			this.doneButton.setVisibility(View.GONE);
			this.deviceAdapter.setEditMode(false);
		}
		
		if(refreshHandler == null)
			refreshHandler = new Handler();
		
		// Removing before posting keeps at most one run pending. For example, a reply at 0 s
		// schedules a run at 10 s; if that run's request is answered at 11 s, the next run is at
		// 21 s.
		this.refreshHandler.removeCallbacks(this.silentRefreshTask);
		this.refreshHandler.postDelayed(this.silentRefreshTask, 10000);
	}

	private void requestDeviceList() {
		// Progress and spinner are started only if not already showing, so repeated requests do
		// not stack dialogs.
		if (!DialogHelper.isProgressShowing()) {
			DialogHelper.showProgress(context, false);
		}
		if (!this.swipeLayout.isRefreshing()) {
			this.swipeLayout.setRefreshing(true);
		}

		// Blocks silentUpdate until some reply clears the flag.
		refreshing = true;

		this.deviceStore.requestDeviceSeparateInfo("PPDevicesFragment");
	}
	
	public void openActivatedSensor() {

		PPDeviceInfoModel activatedSensor = deviceStore.getActivatedDevice();

		if (activatedSensor != null) {

			deviceType = Integer.toString(activatedSensor.nDeviceType);
			deviceDescription = activatedSensor.sDescription;
			deviceId = activatedSensor.sDeviceId;

			// Type 9002 goes straight to the name editor. Other types request goals by type; reply
			// 275 then asks for friends, and reply 291 chooses between the sharing and scenario
			// screens.
			if (activatedSensor.nDeviceType == 9002) {
				Intent intent = new Intent(context, PPDeviceNameEditActivity.class);
				intent.putExtra("DEVICEID", deviceId);
				intent.putExtra("TITLE", deviceDescription);
				intent.putExtra("DEVICETYPE", deviceType);
				intent.putExtra("isOOBE", true);
				this.startActivity(intent);
			} else {
				deviceStore.requestDeviceGoalsByType("PPDevicesFragment", deviceType);
			}
		}
	}

	/* Response Listener Methods */

	@Override
	public void onResponseSuccess(int reqid, int arg1, int arg2, Object result,
			String tag) {
		try {

			// Cleared for every successful reply, whatever its id; ids not listed below are
			// otherwise ignored.
			refreshing = false;

			switch (reqid) {

			case 165:
				if (DialogHelper.isProgressShowing()) {
					DialogHelper.dismissProgress();
				}
				if (this.swipeLayout.isRefreshing()) {
					this.swipeLayout.setRefreshing(false);
				}
				Logger.logDebug("SEPARATE",
						"REQ_GET_DEVICE_SEPARATE_INFO SUCCESS");
				PPApp.appSettings.setRefreshPending(false);
				// New devices open the activated sensor's setup flow before the list is redrawn.
				if (this.deviceStore.hasNewDevices()) {
					this.openActivatedSensor();
				}
				this.updateDeviceList();
				// The last camera opens only when a hand-off is pending, the network is up and
				// that device id is in the newly received list.
				if (PPApp.appSettings.isDevicePending()&& AppUtils.isNetworkAvailable()
						&& deviceStore.hasDevice(PPApp.appSettings
								.getLastDeviceId())) {
					this.loadingText.setVisibility(View.VISIBLE);
					this.startLastCamera();
					// The hand-off is used once, so later list replies do not open the camera
					// again.
					PPApp.appSettings.setDevicePending(false);
					this.loadingText.setVisibility(View.GONE);
				}
				break;

			case 166:
				Logger.logDebug("SEPARATE",
						"REQ_DEVICE_REGISTRATION RES_SUCCESS");
				String regGatewayId = this.deviceStore
						.getRegisteredDeviceId();
				// A registered id containing "LCGW" opens the gateway video; any other id leaves
				// edit mode, reloads the list and marks a device as added.
				if (regGatewayId.contains("LCGW")) {
					openGateWayVideo(R.raw.new_gateway, regGatewayId);
				}else{
					this.deviceAdapter.setEditMode(false);
					this.requestDeviceList();
	
					PPApp.appSettings.setDeviceAdded(true);
				}
				break;

			case 154:
				Logger.logDebug("SEPARATE",
						"REQ_PUT_UPDATE_DEVICE::::: RES_SUCCESS");
				break;

			// Reply 155 triggers a full list reload.
			case 155:
				this.requestDeviceList();
				break;

			case 201:
				// The currency comes from AppUtils, or from the user preference when that is
				// empty.
				String currencyCode = AppUtils.getCurrencyCode();

				if (StringUtils.isEmpty(currencyCode)) {
					currencyCode = this.prefStore
							.getPreference("ppc.api.user-currencyCode");
				}

				PPApp.appSettings.setUserCurrencyCode(currencyCode);
				
				String timeFormat = this.prefStore.getPreference("ppc.api.user-time");
				
				// A null time preference leaves the stored format unchanged; "12" or an empty
				// value stores "12", and any other value, such as "24", stores "24".
				if(timeFormat != null){
					if(timeFormat.equals("12") || timeFormat.isEmpty())
						PPApp.appSettings.setTimeFormat(PPApp.appSettings.getUserId(), "12");
					else
						PPApp.appSettings.setTimeFormat(PPApp.appSettings.getUserId(), "24");
				}

				// AppUtils is then given the preference currency, whichever source filled
				// currencyCode above.
				String code = this.prefStore
						.getPreference("ppc.api.user-currencyCode");
				AppUtils.setCurrencyCode(code);

				String symbol = AppUtils.getCurrencySymbol();

				if (StringUtils.isEmpty(symbol)) {
					symbol = AppUtils.getCurrencySymbol();
				}

				this.temperatureUnit = this.prefStore
						.getPreference("ppc.api.user-temperature");

				// A missing temperature unit is written back to the user profile as "F" and used
				// locally as "F".
				if (TextUtils.isEmpty(this.temperatureUnit)) {
					this.prefStore.updateUserProperty("PPDevicesFragment",
							"user-temperature", "F");
					this.temperatureUnit = "F";
				}

				if (this.deviceAdapter != null) {
					this.deviceAdapter.setTemperatureSymbol(temperatureUnit);
					this.deviceAdapter.setCurrencySymbol(symbol);
				}
				break;

			// Reply 203 re-requests device info.
			case 203:
				this.deviceStore.requestDeviceSeparateInfo("PPDevicesFragment");
				break;

			case 275:
				this.friendsManager.requestFriends("PPDevicesFragment", "true");
				Logger.logDebug("PPDevicesFragment",
						"REQ_GET_DEVICE_GOALS_BY_TYPE SUCCESS");
				break;
			case 291:
				// As on the gateway screen, the sharing screen opens when there are friends to share
				// with. Otherwise scenarios open if no scenario index is stored for deviceId.
				if (this.friendsManager.getFriends().isEmpty() && PPApp.appSettings.getScenarioIndex(deviceId) == -1) {
					this.openScenarios();
				} else {
					Intent it = new Intent(this.getActivity(),
							PPOOBEDeviceSharingActivity.class);
					it.putExtra("deviceName", deviceDescription);
					it.putExtra("deviceType", deviceType);
					it.putExtra("deviceID", deviceId);
					it.putExtra("isOOBE", true);
					this.startActivity(it);
				}
				Logger.logDebug("PPDevicesFragment", "REQ_GET_FRIENDS SUCCESS");
				break;
			// Logged only.
			case 133:
				Logger.logDebug("PPDevicesFragment", "REQ_PUT_RESET_BADGES SUCCESS");
				break;
			case 150:
				Logger.logDebug("SEPARATE", "REQ_DEVICE_REGISTRATION RES_SUCCESS");
				this.deviceStore.requestDeviceSeparateInfo("PPDevicesFragment");
				PPApp.appSettings.setDeviceAdded(true);
				// refreshing was cleared at 420, so this issues a second request right after
				// requestDeviceSeparateInfo.
				this.silentUpdate();
				break;
			case 171:
				// Dismisses progress and reschedules the silent poll ten seconds ahead, creating
				// the handler again if stop had removed it.
				DialogHelper.dismissProgress();
				if(refreshHandler == null)
					refreshHandler = new Handler();
				
				this.refreshHandler.removeCallbacks(silentRefreshTask);
				this.refreshHandler.postDelayed(silentRefreshTask, 10000);
				break;
			}

		} catch (Exception e) {
			// Any exception in handling is logged and dropped, so one bad reply does not stop
			// later ones.
			e.printStackTrace();
			Logger.logError("PPDevicesFragment",
					"ERROR ON RESULT SUCCESS HANDLING!");
		}
	}

	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object result,
			String tag) {

		try {
			// Network errors show the server text, or a generic retry message when there is none,
			// and reload the list if AppUtils allows a retry.
			if (arg2 == RequestManager.ERROR_NETWORK) {
				if (result != null) {
					Toast.makeText(
							DevicesFragment.context, result.toString(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							DevicesFragment.context,
							this.getString(R.string.err_msg_server_response_and_retry),
							Toast.LENGTH_SHORT).show();
				}

				if (AppUtils.shouldRetryRequest()) {
					requestDeviceList();
				}
			} else if (arg2 == 22){
				Dialogs.showInfoDialog(getActivity(), result.toString(), getString(R.string.err_msg_device_belong_other));
			} else if (arg2 == 4){
				Dialogs.showInfoDialog(getActivity(), result.toString(), result.toString());
			} 
			else {
				// Only this branch clears refreshing. After a 22 or 4 failure the flag keeps its
				// value until a later success, onStop or the silent task clears it.
				refreshing = false;
				Toast.makeText(getActivity(), this.getString(R.string.err_msg_unexpect_response),
						Toast.LENGTH_SHORT).show();
			}
			
			// Every failure dismisses progress and stops the spinner.
			onCameraUnavailable();
			Logger.logError("PPDevicesFragment", "OPERATION FAILURE - CODE: "
					+ reqid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openGateWayVideo(int video, String deviceid) {

		Intent i = new Intent(this.getActivity(), PPGateWayVideoActivity.class);
		i.putExtra("VideoResourceID", video);
		i.putExtra("DeviceID", deviceid);
		// Uses the static context and then signals the activity with message 2, so onStart must
		// have run before this is called.
		DevicesFragment.context.startActivity(i);
        Message msg = activityHandler.obtainMessage();
		msg.what = 2;
        msg.sendToTarget();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btnadd:
				Intent i = new Intent(DevicesFragment.this.getActivity(),
						PPAddDeviceActivity.class);
				DevicesFragment.this.getActivity().startActivity(i);
				break;

			case R.id.btnedit:
				// Edit and Done toggle the adapter's edit mode and swap which of the two buttons
				// is visible.
				deviceAdapter.setEditMode(true);
				editButton.setVisibility(View.GONE);
				doneButton.setVisibility(View.VISIBLE);
				deviceAdapter.notifyDataSetChanged();
				break;

			case R.id.btndone:
				deviceAdapter.setEditMode(false);
				editButton.setVisibility(View.VISIBLE);
				doneButton.setVisibility(View.GONE);
				deviceAdapter.notifyDataSetChanged();
				break;

			case R.id.btn_okay:
			// Dismisses the overlay and turns the setting off, so it does not appear on later
			// starts.
			case R.id.rl_camera_device_overlayLayout:
				helpDialog.dismiss();
				PPApp.appSettings.setShowHelpOverlay(false);
				break;
			}
		}
	};

	private void openScenarios() {
		// The only caller, reply 291, calls this when the friends list is empty, so isSharing is
		// false there.
		boolean sharing = !friendsManager.getFriends().isEmpty();
		Intent intent = new Intent(context, PPScenariosActivity.class);
		intent.putExtra("DEVICEID", deviceId);
		intent.putExtra("TITLE", deviceDescription);
		intent.putExtra("DEVICETYPE", deviceType);
		intent.putExtra("isOOBE", true);
		intent.putExtra("isSharing", sharing);
		startActivity(intent);
	}

	private void parseQrCode() {
		// Keeps the text after the first "s=", or the whole code when there is none; for example,
		// "x?s=AB-12" becomes "AB-12".
		if (this.scannedCode.contains("s=")) {
			int index = this.scannedCode.indexOf("s=");
			this.qrContent = this.scannedCode.substring(index + 2);
			Logger.logDebug("PPDevicesFragment",
					"This include URL in QRCODE = " + qrContent);
		} else {
			this.qrContent = this.scannedCode;
			Logger.logDebug("PPDevicesFragment",
					"This doesnt include URL in QRCODE = " + qrContent);
		}

		// Codes without a dash are not registered and are only cleared below.
		if (this.qrContent.contains("-")) {

			this.qrParts = this.qrContent.split("-");

			// Exactly two parts whose first part contains "1MC" or "3MC" selects product "2012" or
			// "2013"; "1MC" is tested first. For example, "1MC9-77" registers as "2012". Developer
			// mode blocks these devices with a dialog instead.
			if ((this.qrParts.length == 2) && (this.qrParts[0].contains("1MC")
					|| this.qrParts[0].contains("3MC"))) {
				if (PPApp.appSettings.isDeveloperMode()) {
					Dialogs.showResourceMessageDialog(getActivity(), R.string.monster_cannot_connect_developer);
				} else {
					if (this.qrParts[0].contains("1MC")) {
						this.deviceStore.registerDevice("PPDevicesFragment",
								this.qrContent, "2012");
					} else {
						this.deviceStore.registerDevice("PPDevicesFragment",
								this.qrContent, "2013");
					}
					Logger.logDebug("PPDevicesFragment",
							"Scanned Moster device id = " + this.qrParts[0]);
				}
			} else {
				// Other dashed codes use the product id from StringUtils, or null when it is
				// empty.
				String productId = StringUtils.getProductId(this.qrContent);
				if (!TextUtils.isEmpty(productId)) {
					this.deviceStore.registerDevice("PPDevicesFragment",
							this.qrContent,productId);
				} else {
					this.deviceStore.registerDevice("PPDevicesFragment",
							this.qrContent,null);
				}

			}

		}
		
		// Cleared so the same scan is registered only once.
		this.scannedCode = null;
	}
	
	private void silentUpdate() {
		try {
			// Skips while a request is in flight; otherwise it marks one in flight and sends the
			// same request that refreshDevices would.
			if (!refreshing) {
				refreshing = true;

				if (DeviceManager.silentUpdateEnabled) {
					this.deviceStore.registerDevice(
							"PPDevicesFragment", "23", "N",
							regionCode);
				} else {
					this.deviceStore.requestDeviceSeparateInfo("PPDevicesFragment");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError("PPDevicesFragment", "FAILED TO SILENT UPDATE!!!");
		}
	}
	
	private void createSilentRefresh() {

		if (this.silentRefreshTask == null) {

			this.silentRefreshTask = new Runnable() {

				public void run() {
					try {

						// When shouldSilentRefresh declines, nothing reposts the task, and polling
						// waits for the next list reply or reply 171.
						if (AppUtils.shouldSilentRefresh(PPApp.appSettings.getLastRefreshTime())) {
							PPApp.appSettings.setSilentUpdateFlag(true);
							Logger.logDebug("silentUpdate",
							"10 sec silent update");

							if (!silentPending) {
								refreshing = false;
							}
							silentUpdate();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.logError("PPDevicesFragment",
								"ERROR ON SILENT REFRESH!");
					}
				}
			};
		}
	}

	private void onPullRefresh() {
		Logger.logDebug("pullToUpate", "pullToUpate start");

		// Without a network the pull only shows the error dialog and sends no request.
		if (!AppUtils.isNetworkAvailable()) {
			Dialogs.showResourceMessageDialog(getActivity(), R.string.communication_error);
			return;
		}

		refreshing = true;
		
		// Reuses onCameraReady to show progress and the spinner before requesting.
		this.onCameraReady();
		
		this.deviceStore.requestDeviceSeparateInfo("PPDevicesFragment");
	}

	@Override
	protected void onCameraReady() {
		
		// Shows the progress dialog and spinner unless they are already showing.
		if (!DialogHelper.isProgressShowing()) {
			DialogHelper.showProgress(getActivity(), false);
		}
		
		if (!this.swipeLayout.isRefreshing()) {
			this.swipeLayout.setRefreshing(true);
		}
	}

	@Override
	protected void onCameraUnavailable() {
		
		// Stops both the progress dialog and the pull spinner.
		DialogHelper.dismissProgress();
		this.swipeLayout.setRefreshing(false);
		
	}

}
