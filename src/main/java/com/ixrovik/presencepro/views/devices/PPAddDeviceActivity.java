/*
 * Lists the products a user can add and routes each tap to the matching setup, purchase or
 * camera-scan screen. initViews reads the intent extras and requests the device list (request
 * 151). That response records the connected gateways and asks for supported products (260). The
 * first 260 response decides whether a device can be added and asks for products again; each later
 * 260 response rebuilds DeviceAdapter and asks for third-party apps (280), which ends the progress
 * dialog and pull-to-refresh spinner. Responses reach this activity through the handler that is
 * registered in onResume and removed in onPause; the search box filters the adapter by name.
 */
package com.ixrovik.presencepro.views.devices;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Dialogs;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.devices.PPCameraScanActivity;
import com.ixrovik.presencepro.views.devices.PPDeviceInstallationGuideActivity;
import com.ixrovik.presencepro.views.devices.PPDevicesGuideWebViewActivity;
import com.ixrovik.presencepro.views.devices.PPGateWayVideoActivity;
import com.ixrovik.presencepro.views.devices.PPGreenButtonListActivity;
import com.ixrovik.presencepro.views.devices.PPRobotListActivity;
import com.ixrovik.presencepro.views.devices.PPTedDeviceSetupActivity;
import com.ixrovik.presencepro.views.devices.PPThirdpartyApplicationsWebViewActivity;
import com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.oobe.PPAddIPCameraStep1Activity;
import com.ixrovik.presencepro.views.lintalert.PPAddLintAlertStep1Activity;
import com.ixrovik.presencepro.views.store.PPPurchaseActivity;
import com.ixrovik.presencepro.views.thermostat.PPAddThermostat1WireAndMountActivity;
import com.ixrovik.presencepro.widget.helper.WidgetHelper;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPAddDeviceAttributeModel;
import com.ixrovik.virtuoso.models.PPAddDeviceModel;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.PPGatewayInformationModel;
import com.ixrovik.virtuoso.models.PPThirdpartyApplicationsModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceTypeModel;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ThirdPartyAppManager;
import com.ixrovik.virtuoso.settings.AppSettings;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Request results arrive through onResponseSuccess and onResponseFailure, keyed by the request id,
 * from the ResponseHandler that wraps this activity.
 */
public class PPAddDeviceActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, ResponseListener {

	private final static String logTag = PPAddDeviceActivity.class.getSimpleName();
	private ListView deviceListView = null;
	private DeviceAdapter deviceAdapter = null;
	private Button backButton = null;
	private EditText searchEdit = null;
	final private DeviceManager deviceManager = DeviceManager.getInstance();
	final private ThirdPartyAppManager thirdPartyManager = ThirdPartyAppManager.getInstance();
	final private ResponseHandler handler = new ResponseHandler(this);
	private SwipeRefreshLayout refreshLayout = null;
	/**
	 * Gateway the new device is added to: it starts from the "deviceId" extra, is replaced when
	 * exactly one connected gateway is found, and is filled by checkGatewayStatus while still
	 * empty.
	 */
	private String gatewayId = null;
	/**
	 * Device type from the "deviceType" extra; it is passed unchanged to every supported-products
	 * request.
	 */
	private String deviceType = null;
	/**
	 * Connected gateways, rebuilt on each device-list response; only showGatewaySelectDialog reads
	 * it.
	 */
	private ArrayList<PPGatewayInformationModel> gatewayList = new ArrayList<PPGatewayInformationModel>();
	private ArrayList<PPThirdpartyApplicationsModel> thirdPartyApps = null;
	private int gatewayCount = 0;
	/**
	 * gatewayDescriptions and gatewayIds are parallel arrays filled by showGatewaySelectDialog, so
	 * the dialog's chosen row index is also the index of the gateway id.
	 */
	private String[] gatewayDescriptions = null;
	private String[] gatewayIds = null;
	/**
	 * From the "deviceTypeDependency" extra: it goes into the supported-products reload, disables
	 * the gateway picker even with several gateways, and keeps onDestroy from calling
	 * finishActivities.
	 */
	private boolean deviceTypeDependency = false;
	/**
	 * Stays true until a gateway check in the 260 handler or the picker dialog recomputes it;
	 * false blocks sensor setup with an error dialog.
	 */
	private boolean canAddDevice = true;
	/**
	 * False until the first supported-products response, which makes 260 run its set-up branch
	 * once and its adapter-building branch on every later response.
	 */
	private boolean initialized = false;
	private RelativeLayout searchCancelLayout;
	private RelativeLayout searchLayout;
	private TextView cannotFindText;
	private View spaceView;
	/**
	 * Device waiting for a permission answer, so onRequestPermissionsResult knows which screen to
	 * open.
	 */
	private PPAddDeviceModel pendingDevice;

	final private CameraService connectionManager = CameraService.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_device);

		initViews();
		// Registers this activity with the shared CameraService, whose finishActivities is called
		// in onDestroy.
		connectionManager.register(this);
	}

	/**
	 * Binds the views and wires search and pull-to-refresh, then reads the extras. It must read
	 * them before requestDeviceList, because the responses that follow use gatewayId, deviceType
	 * and deviceTypeDependency.
	 */
	private void initViews() {
		deviceListView = (ListView)findViewById(R.id.lv_add_device);
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);
		searchEdit = (EditText)findViewById(R.id.et_search);
		cannotFindText = (TextView)findViewById(R.id.tv_cannot_find_devices);
		searchLayout = (RelativeLayout)findViewById(R.id.layout_search_device);
		searchLayout.setBackgroundResource(R.drawable.bg_round_rect);
		searchCancelLayout = (RelativeLayout)findViewById(R.id.layout_cancel);
		spaceView = findViewById(R.id.view_space);
		searchCancelLayout.setOnClickListener(clickListener);

		thirdPartyApps = new ArrayList<PPThirdpartyApplicationsModel>();

		searchEdit.addTextChangedListener(new TextWatcher() {

			// The filter scans displayedDevices, which only holds the previous matches. When text
			// is deleted, the full list is restored first: typing "doo" then deleting to "do" must
			// be able to match rows that "doo" had dropped.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// text was removed: filter again from the full list
				if (count < before && deviceAdapter != null) {
					deviceAdapter.restoreFullList();
				}

				if (deviceAdapter != null) {
					if (deviceAdapter.getFilter() != null) {
						deviceAdapter.getFilter().filter(s.toString());
					}

					// The cancel button is shown only while the search box has text.
					if (searchEdit.getText().toString().equals("")) {
						searchCancelLayout.setVisibility(View.GONE);
					} else {
						searchCancelLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.sr_add_device);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshDeviceList();
			}
		});

		Bundle adBundle = getIntent().getExtras();
		if (adBundle != null) {
			gatewayId = adBundle.getString("deviceId");
			deviceTypeDependency = adBundle.getBoolean("deviceTypeDependency", false);
			deviceType = adBundle.getString("deviceType");
		}
		// The progress dialog stays up until a third-party apps response or any failure dismisses
		// it.
		DialogHelper.showProgress(this, false);

		deviceManager.requestDeviceList(logTag);

		AppSettings m_Prefs = AppController.getInstance().getSettings();
		// Logs only whether an API key is set, never the key itself.
		Logger.logDebug(logTag, "API KEY set = " + !TextUtils.isEmpty(m_Prefs.getApiKey()));
	}

	/**
	 * Empties the current adapter, then asks for supported products again. The rows reappear only
	 * when the 260 response builds a new adapter.
	 */
	private void clearAndReload() {
		if (deviceAdapter != null) {
			deviceAdapter.clear();
		}

		loadAvailableDevices();

	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Runs on pull-to-refresh. Because initialized is already true at that point, the reload goes
	 * through the adapter-building branch of the 260 handler and then asks for third-party apps.
	 */
	private void refreshDeviceList() {
		// The spinner stops on the third-party apps response or on any request failure.
		refreshLayout.setRefreshing(true);
		DialogHelper.showProgress(this, false);
		clearAndReload();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both managers deliver to the same handler under logTag; onPause removes them, so
		// responses that arrive while paused are not handled here.
		deviceManager.registerHandler(handler, logTag);
		thirdPartyManager.registerHandler(handler, logTag);

		// A finish requested elsewhere in the app closes this screen as soon as it comes back to
		// the front.
		if (PPApp.appSettings.isFinishRequested())
			finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();

		deviceManager.unregisterHandler(logTag);
		thirdPartyManager.unregisterHandler(logTag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only an unfiltered, top-level add-device screen closes the activities tracked by
		// CameraService.
		if (deviceTypeDependency == false) {
			connectionManager.finishActivities();
			Logger.logDebug(logTag, "finish Activity List");
		}
	}

	/**
	 * Moves the load sequence forward one step for each request id; ids not listed are ignored.
	 */
	@Override
	public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
		switch(reqid) {
		case 151: // REQ_GET_DEVICE_LIST
			if (gatewayList != null)
				gatewayList.clear();
			// getConnectedGateways keeps only connected gateway entries, so gatewayCount counts
			// connected gateways only.
			gatewayList = getConnectedGateways();

			gatewayCount = gatewayList.size();
			// With exactly one connected gateway its id replaces any gatewayId from the extras;
			// with two or more, a later tap opens the picker instead.
			if (gatewayCount == 1) {
				PPGatewayInformationModel model = gatewayList.get(0);
				gatewayId = model.getDeviceId();
			}

			Logger.logDebug(logTag, "REQ_GET_DEVICE_LIST SUCCESS");
			// This first products request passes false for the type dependency; the follow-up in
			// the 260 branch passes the real flag.
			loadAvailableDevicesByType();

			break;

		case 260: // REQ_GET_SUPPORTED_PRODUCTS
			// First response only: when a gateway is known, checks it against the supported
			// products and then reloads through clearAndReload. The reload's response takes the
			// else branch.
			if (!initialized) {
				if (!TextUtils.isEmpty(gatewayId))
					canAddDevice = deviceManager.canAddDevice(gatewayId, deviceManager.getSupportedProducts());

				initialized = true;
				clearAndReload();

				Logger.logDebug(logTag, "DEVICE CAN BE ADDED 1 = " + canAddDevice);

			} else {

				// A new adapter over the manager's current supported-products list replaces any
				// previous one, so the filter and the displayed list start fresh after each load.
				deviceAdapter = new DeviceAdapter(this, R.layout.add_device_row, deviceManager.getSupportedProducts());
				deviceListView.setAdapter(deviceAdapter);
				deviceListView.setTextFilterEnabled(true);
				deviceAdapter.notifyDataSetChanged();

				thirdPartyManager.requestSupportedApps(logTag);
			}

			Logger.logDebug(logTag, "REQ_GET_SUPPORTED_PRODUCTS SUCCESS");
			break;

		case 280: // REQ_GET_SUPPORTED_THIRD_PARTY_APPS
			// The third-party apps response is the last step of a load, so it clears both the
			// progress dialog and the refresh spinner.
			if (DialogHelper.isProgressShowing()) {
				DialogHelper.dismissProgress();
			}
			thirdPartyApps = thirdPartyManager.getSupportedApps();

			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}

			Logger.logDebug(logTag, "REQ_GET_SUPPORTED_THIRD_PARTY_APPS SUCCESS");
			break;
		}
	}

	/**
	 * Every failure dismisses the progress dialog. A failure for any of the three requests also
	 * stops the refresh spinner, so the screen is not left spinning when the sequence breaks
	 * partway.
	 */
	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {

		Message msg = handler.obtainMessage(reqid, arg1, arg2, result);

		if (DialogHelper.isProgressShowing()) {
			DialogHelper.dismissProgress();
		}

		switch (reqid) {
		case 151: // REQ_GET_DEVICE_LIST
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
			Logger.logError(logTag, "REQ_GET_DEVICE_LIST FAILURE");
			break;

		case 260: // REQ_GET_SUPPORTED_PRODUCTS
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
			Logger.logError(logTag, "REQ_GET_SUPPORTED_PRODUCTS FAILURE");
			break;

		case 280: // REQ_GET_SUPPORTED_THIRD_PARTY_APPS
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
			Logger.logError(logTag, "REQ_GET_SUPPORTED_THIRD_PARTY_APPS FAILURE");
			break;
		}
		msg.recycle();
	}

	/**
	 * Supported-products request filtered by the "available" attribute, honouring
	 * deviceTypeDependency. It is used for the second and later loads.
	 */
	private void loadAvailableDevices() {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("attrName", "available");
		deviceManager.requestSupportedProducts(logTag, jsonObj, deviceType, deviceTypeDependency);
	}

	/**
	 * Same request as loadAvailableDevices, but the type dependency is forced to false. It is used
	 * right after the device list arrives.
	 */
	private void loadAvailableDevicesByType() {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("attrName", "available");
		deviceManager.requestSupportedProducts(logTag, jsonObj, deviceType, false);
	}

	/**
	 * Shows a single-choice dialog of connected gateways that have a description. The chosen
	 * gateway then drives the same routing as a direct tap: an installation guide for some types,
	 * the thermostat flow for 10037, or otherwise a capacity check on that gateway before the
	 * sensor video.
	 */
	private void showGatewaySelectDialog(ArrayList<PPGatewayInformationModel> gatewayInfoList, final PPAddDeviceModel item) {
		if (gatewayInfoList.size() > 0) {
			gatewayDescriptions = new String[gatewayInfoList.size()];
			gatewayIds = new String[gatewayInfoList.size()];

			int i = 0;
			// Only gateways that are connected and described fill the arrays; i advances just for
			// those, so entries stay aligned with the dialog rows.
			for (PPGatewayInformationModel currentGatewayInfo : gatewayInfoList) {
				if (currentGatewayInfo.getIsConnected() && currentGatewayInfo.getDescription() != null) {
					gatewayDescriptions[i] = currentGatewayInfo.getDescription();
					gatewayIds[i] = currentGatewayInfo.getDeviceId();

					i++;
				}
			}
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(this);

		ab.setTitle(R.string.select_gateway);

		// No row is preselected (-1); whichButton is the tapped row and indexes gatewayIds
		// directly.
		ab.setSingleChoiceItems(gatewayDescriptions, -1, new DialogInterface.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				if (item.getDeviceTypeId() == 10036 || item.getDeviceTypeId() == 10035 ||
						item.getDeviceTypeId() == 9001 || item.getDeviceTypeId() == 9002 ||
						item.getDeviceTypeId() == 9010) {
					Intent i = new Intent(PPAddDeviceActivity.this, PPDeviceInstallationGuideActivity.class);
					i.putExtra("DeviceID", String.valueOf(item.getDeviceTypeId()));
					i.putExtra("DeviceName", item.getName());
					i.putExtra("StoreURL", getStoreUrl(item));
					i.putExtra("GatewayId", gatewayIds[whichButton]);
					startActivity(i);
				} else if (item.getDeviceTypeId() == 10037) {
					Intent i = new Intent(PPAddDeviceActivity.this, PPAddThermostat1WireAndMountActivity.class);
					i.putExtra("GatewayId", gatewayIds[whichButton]);
					Logger.logDebug(logTag, "Gateway ID = " + gatewayIds[whichButton]);
					startActivity(i);
				} else {
					// Capacity is checked against the gateway the user just picked, and
					// canAddDevice keeps this result for later taps.
					canAddDevice = deviceManager.canAddDevice(gatewayIds[whichButton], deviceManager.getSupportedProducts());

					if (canAddDevice) {
						startExampleVideo(R.raw.new_sensor, gatewayIds[whichButton], item);
					} else {
						Dialogs.showTitledMessageDialog(PPAddDeviceActivity.this, R.string.title_error, R.string.out_of_gateway_error, null);
					}
				}
			}
		});

		ab.show();
	}

	/**
	 * Looks only at the first "category" attribute: the item counts as a store item when that
	 * value equals "20000", and the search stops at that attribute whatever its value.
	 */
	private boolean hasStoreCategory(PPAddDeviceModel item) {
		boolean hasCategory = false;

		if (item.getAttrbuteList() != null) {
			for (PPAddDeviceAttributeModel currentItem : item.getAttrbuteList()) {
				if (currentItem.getAttrName() != null) {
					if (currentItem.getAttrName().equals("category")) {
						String sCategory = currentItem.getAttrValue();
						Logger.logDebug(logTag, "category = " + sCategory);

						if (sCategory.equals("20000")) {
							hasCategory = true;
						}
						break;
					}
				}
			}
		}

		return hasCategory;
	}
	
	/**
	 * Returns the value of the first "storeUrl" attribute, or null when there is no attribute list
	 * or no such attribute.
	 */
	private String getStoreUrl(PPAddDeviceModel item) {
		String sStoreUrl = null;

		if (item.getAttrbuteList() != null) {
			for (PPAddDeviceAttributeModel currentItem : item.getAttrbuteList()) {
				if (currentItem.getAttrName() != null) {
					if (currentItem.getAttrName().equals("storeUrl")) {
						sStoreUrl = currentItem.getAttrValue();
						Logger.logDebug(logTag, "store url = " + sStoreUrl);
						break;
					}
				}
			}
		}

		return sStoreUrl;
	}

	/**
	 * Opens the gateway video screen with the video resource, target gateway id, device type, name
	 * and store URL. Callers pick new_sensor for a connected gateway and new_gateway for a
	 * disconnected one.
	 */
	public void startExampleVideo(int video, String deviceid, PPAddDeviceModel item) {
		Intent i = new Intent(PPAddDeviceActivity.this, PPGateWayVideoActivity.class);

		i.putExtra("VideoResourceID", video);
		i.putExtra("DeviceID", deviceid);
		i.putExtra("DeviceType", item.getDeviceTypeId());
		i.putExtra("DeviceName", item.getName());
		i.putExtra("StoreURL", getStoreUrl(item));
		startActivity(i);
		Logger.logDebug(logTag, "startExampleVideo ========================================================");
	}

	// 1 = gateway connected, 0 = disconnected, -1 = no gateway
	private int checkGatewayStatus() {
		// Checks only the first device of type 10031, which is treated as the gateway. Its
		// connection state decides the result, and its id is copied into gatewayId when that is
		// empty. With no list or no such device, the result is -1.
		List<PPDeviceInfoModel> list = deviceManager.getDevices();
		if (list != null) {
			for (PPDeviceInfoModel curItem : list) {
				if (curItem.nDeviceType == 10031) {
					if (StringUtils.isEmpty(gatewayId))
						gatewayId = curItem.sDeviceId;

					if (curItem.bConnected) {
						Logger.logDebug(logTag, "GATEWAY_CONNECTED, device ID = " + gatewayId);
						return 1;
					} else {
						Logger.logDebug(logTag, "GATEWAY_DISCONNECTED");
						return 0;
					}
				}
			}
		}

		Logger.logDebug(logTag, "GATEWAY_NONE");
		return -1; // if none
	}

	/**
	 * Returns an entry for each connected type-10031 device, an empty list when none are
	 * connected, and null when the manager has no device list.
	 */
	private ArrayList<PPGatewayInformationModel> getConnectedGateways() {
		ArrayList<PPGatewayInformationModel> gatewayInfoList = new ArrayList<PPGatewayInformationModel>();

		if (deviceManager.getDevices() != null) {
			for (PPDeviceInfoModel curItem : deviceManager.getDevices()) {
				if (curItem.nDeviceType == 10031) {
					PPGatewayInformationModel gatewayInformationModel = new PPGatewayInformationModel();
					if (curItem.bConnected) {
						gatewayInformationModel.setDeviceId(curItem.sDeviceId);
						gatewayInformationModel.setIsConnected(curItem.bConnected);
						gatewayInformationModel.setDescription(curItem.sDescription);
						gatewayInfoList.add(gatewayInformationModel);
					}
				}
			}
		} else
			gatewayInfoList = null;

		return gatewayInfoList;
	}

    /**
     * Returns the first non-null "defaultDescription" value, or "" when there is none; it feeds
     * the title of the 7002 camera flow.
     */
    private String getDefaultDescription(PPAddDeviceModel item) {
    	String sDefaultDescription = "";

		for (PPAddDeviceAttributeModel curAttrItem : item.getAttrbuteList()) {
			if (curAttrItem.getAttrName() != null && curAttrItem.getAttrName().equals("defaultDescription")) {
				if (curAttrItem.getAttrValue() != null) {
					sDefaultDescription = curAttrItem.getAttrValue();
					break;
				}
			}
		}
		
		return sDefaultDescription;
    }

    /**
     * Returns the first non-null "authApplication" value, or "" when there is none; it becomes the
     * "id" extra for the third-party web view.
     */
    private String getAuthApplicationId(PPAddDeviceModel item) {
    	String sAuthApplicationId = "";

		for (PPAddDeviceAttributeModel curAttrItem : item.getAttrbuteList()) {
			if (curAttrItem.getAttrName() != null && curAttrItem.getAttrName().equals("authApplication")) {
				if (curAttrItem.getAttrValue() != null) {
					sAuthApplicationId = curAttrItem.getAttrValue();
					break;
				}
			}
		}
		
		return sAuthApplicationId;
    }

    /**
     * True exactly when getAuthApplicationId would find a value; click routing uses it as the last
     * check before the storybook fallback.
     */
    private boolean hasAuthApplication(PPAddDeviceModel item) {
    	boolean hasAuth = false;

		for (PPAddDeviceAttributeModel curAttrItem : item.getAttrbuteList()) {
			if (curAttrItem.getAttrName() != null && curAttrItem.getAttrName().equals("authApplication")) {
				if (curAttrItem.getAttrValue() != null) {
					hasAuth = true;
					break;
				}
			}
		}
    	
    	return hasAuth;
    }

	/**
	 * Back closes the screen. Cancel clears the search text, which makes the TextWatcher refilter
	 * with an empty query and so show every device again.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.layout_cancel:
				searchEdit.setText("");
				searchCancelLayout.setVisibility(View.GONE);
				break;
			}

		}
	};

	/**
	 * Keeps two views of one product list: allDevices is fixed when the adapter is built, and
	 * displayedDevices is what the list shows after filtering. Both start as the same list object.
	 */
	private class DeviceAdapter extends ArrayAdapter {
		private Context context = null;
		private LayoutInflater inflater = null;
		private List<PPAddDeviceModel> allDevices = null;
		private List<PPAddDeviceModel> displayedDevices;
		public WidgetHelper helper;
		private Filter filter = null;

		public DeviceAdapter(Context context, int ResourceId, List<PPAddDeviceModel> addDeviceModelArrayList) {
			super(context, ResourceId, addDeviceModelArrayList);
			this.context = context;
			this.displayedDevices = addDeviceModelArrayList;
			this.allDevices = addDeviceModelArrayList;
			this.inflater = LayoutInflater.from(this.context);
			this.helper = new WidgetHelper(this.context);
		}

		/**
		 * Items come from the filtered list, not from the list ArrayAdapter was built with, so
		 * positions match what is on screen.
		 */
		@Override
		public Object getItem(int i) {
			return getDevice(i);
		}

		/**
		 * Points the displayed list back at the full list without notifying the view; the filter
		 * call that follows publishes the change.
		 */
		public void restoreFullList() {
			displayedDevices = allDevices;
		}

		@Override
		public int getCount() {
			return displayedDevices.size();
		}

		public PPAddDeviceModel getDevice(int position) {
			return displayedDevices.get(position);

		}

		/**
		 * Every row reports id 0.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds a fresh row for each position without reusing convertView. Separator rows show a
		 * section title; device rows show an icon, a localized "add a/an" label and a background
		 * chosen by position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final PPAddDeviceModel item = getDevice(position);

			// A row counts as last if it ends the list or the next row is a separator, so rounded
			// bottom backgrounds close each section. Example: rows [sep, A, B, sep, C] make B and
			// C last.
			boolean isLastItem = (position == getCount() - 1) ? true : false;
			if (!isLastItem) {
				PPAddDeviceModel nextItem = getDevice(position + 1);
				isLastItem = (nextItem.isSeparator()) ? true : false;
			}

			View m_View;

			if (item.isSeparator()) {

				m_View = inflater.inflate(R.layout.common_list_seperator, null);

				TextView tv_separatorName = (TextView)m_View.findViewById(R.id.tv_separator_title);
				tv_separatorName.setText(item.getSeparatorName());

				// A separator at the very end has no rows under it, so its title is hidden.
				if (isLastItem)
					tv_separatorName.setVisibility(View.GONE);
			} else {

				m_View = inflater.inflate(R.layout.add_device_row, null);

				TextView tv_deviceName = (TextView)m_View.findViewById(R.id.tv_device_name);
				TextView iv_deviceIcon = (TextView)m_View.findViewById(R.id.iv_device_icon);

				String IconName = item.attributeValue("deviceListIcon");
				iv_deviceIcon.setTypeface(IconFonts.fontLoader.getTypeface(IconName, item.getDeviceTypeId()));

				// The label is set only when the manager knows a type name for this id; otherwise
				// the row keeps the layout's default text.
				String deviceName = deviceManager.getDeviceTypeName(item.getDeviceTypeId());

				if (deviceName != null) {
					PPDeviceTypeModel deviceTypeModel = new PPDeviceTypeModel(context);

					String localizedDeviceName;

					// Uses the localized default description when one exists, else the product
					// name. For type 7000, the localized text "IP Camera" is swapped for the
					// indoor_camera string.
					if (!StringUtils.isEmpty(deviceTypeModel.localizedDeviceTypeDefaultDescriptionFromName(deviceName, true))) {
						localizedDeviceName = deviceTypeModel.localizedDeviceTypeDefaultDescriptionFromName(deviceName, true);

						if (item.getDeviceTypeId() == 7000) {
							if (localizedDeviceName.equals("IP Camera"))
								localizedDeviceName = context.getString(R.string.indoor_camera);
						}
					} else {
						localizedDeviceName = item.getName();
					}

					// Picks the "an" or "a" format from the name's first letter. Example: "Indoor
					// Camera" lower-cases to "indoor camera", starts with "i" and uses
					// add_sensor_an. If the localized name is empty, the product name is used the
					// same way.
					if (!localizedDeviceName.isEmpty()) {
						String localName = localizedDeviceName.toLowerCase();

						if (localName.startsWith("a") || localName.startsWith("e") ||
							localName.startsWith("i") || localName.startsWith("o") || localName.startsWith("u")) {
							tv_deviceName.setText(String.format(context.getString(R.string.add_sensor_an), localizedDeviceName));
						} else {
							tv_deviceName.setText(String.format(context.getString(R.string.add_sensor_a), localizedDeviceName));
						}
					} else {
						String name = item.getName().toLowerCase();

						if (name.startsWith("a") || name.startsWith("e") ||
								name.startsWith("i") || name.startsWith("o") || name.startsWith("u")) {
							tv_deviceName.setText(String.format(context.getString(R.string.add_sensor_an), item.getName()));
						} else {
							tv_deviceName.setText(String.format(context.getString(R.string.add_sensor_a), item.getName()));
						}
					}
				}

				iv_deviceIcon.setText(IconFonts.fontLoader.getIconCode(IconName, item.getDeviceTypeId()));

				// The last row of a section gets a bottom background. A gateway row there also
				// shows the spacer view below the list and gets a background rounded top and
				// bottom.
				if (isLastItem) {
					m_View.setBackgroundResource(R.drawable.list_bg_bottom);
					if (item.getDeviceTypeId() == 10031) {
						spaceView.setVisibility(View.VISIBLE);
						m_View.setBackgroundResource(R.drawable.list_bg_top_bottom);
					}
				} else
					m_View.setBackgroundResource(R.drawable.list_bg);

			}

			// Routes a tap by type id, checking store-category items first. So a store item of any
			// type other than 10031 takes the gateway path even if a later branch matches its id;
			// id 0 does nothing.
			m_View.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (item.getDeviceTypeId() != 0) {
						// Store items: with several gateways and no type dependency the user picks
						// one. Otherwise the gateway status picks the sensor video, the gateway
						// video, or the purchase screen when there is no gateway.
						if (hasStoreCategory(item) && item.getDeviceTypeId() != 10031) {
							if (gatewayCount > 1 && !deviceTypeDependency) {
								showGatewaySelectDialog(gatewayList, item);
							} else {
								// Each comparison calls checkGatewayStatus again, so the device
								// list is rescanned up to three times.
								if (checkGatewayStatus() == 1) {
									if (canAddDevice)
										startExampleVideo(R.raw.new_sensor, gatewayId, item);
									else
										Dialogs.showTitledMessageDialog(context, R.string.title_error, R.string.out_of_gateway_error, null);
								} else if (checkGatewayStatus() == 0) {
									if (canAddDevice)
										startExampleVideo(R.raw.new_gateway, gatewayId, item);
									else
										Dialogs.showTitledMessageDialog(context, R.string.title_error, R.string.out_of_gateway_error, null);
								} else if (checkGatewayStatus() == -1) {
									// With no gateway, the purchase screen gets both the device's
									// and the gateway's store URL, so the user can buy both.
									Intent i = new Intent(PPAddDeviceActivity.this, PPPurchaseActivity.class);
									i.putExtra("StoreURL", getStoreUrl(item));
									i.putExtra("GwStoreURL", getGatewayStoreUrl());
									i.putExtra("iconGwUrl", PPApp.getServerUrl() + "/img/icons/icon-gateway.png");
									i.putExtra("deviceType", item.getDeviceTypeId());
									i.putExtra("deviceName", item.getName());
									startActivity(i);
								}
							}
						} else if (item.getDeviceTypeId() == 1004) {
							Intent i = new Intent(PPAddDeviceActivity.this, PPTedDeviceSetupActivity.class);
							startActivity(i);
						} else if (item.getDeviceTypeId() == 1100) {
							Intent i = new Intent(PPAddDeviceActivity.this, PPDevicesGuideWebViewActivity.class);
							i.putExtra("URL", "http://www.devicevendor.example/blue-line-computer");
							i.putExtra("DeviceName", item.getName());
							startActivity(i);
						} else if (item.getDeviceTypeId() == 200) {
							Intent i = new Intent(PPAddDeviceActivity.this, PPGreenButtonListActivity.class);
							startActivity(i);
						} else if (item.getDeviceTypeId() == 2014) {
							Intent i = new Intent(PPAddDeviceActivity.this, PPCameraScanActivity.class);
							i.putExtra("DeviceName", item.getName());
							startActivity(i);
						} else if (item.getDeviceTypeId() == 10036 || item.getDeviceTypeId() == 10035 ||
								item.getDeviceTypeId() == 9001 || item.getDeviceTypeId() == 9002 ||
								item.getDeviceTypeId() == 9010) {
							// These types need a gateway: the picker when there are several,
							// purchase when there is none, otherwise the installation guide if the
							// gateway has room.
							if (gatewayCount > 1 && !deviceTypeDependency) {
								showGatewaySelectDialog(gatewayList, item);
							} else {
								if (checkGatewayStatus() == -1) {
									Intent i = new Intent(PPAddDeviceActivity.this, PPPurchaseActivity.class);
									i.putExtra("StoreURL", getStoreUrl(item));
									i.putExtra("GwStoreURL", getGatewayStoreUrl());
									i.putExtra("iconGwUrl", PPApp.getServerUrl() + "/img/icons/icon-gateway.png");
									i.putExtra("deviceType", item.getDeviceTypeId());
									i.putExtra("deviceName", item.getName());
									startActivity(i);
								} else if (canAddDevice) {
									Intent i = new Intent(PPAddDeviceActivity.this, PPDeviceInstallationGuideActivity.class);
									i.putExtra("DeviceID", String.valueOf(item.getDeviceTypeId()));
									i.putExtra("DeviceName", item.getName());
									i.putExtra("StoreURL", getStoreUrl(item));
									i.putExtra("GatewayId", gatewayId);
									startActivity(i);
								} else {
                                    Dialogs.showTitledMessageDialog(context, R.string.title_error, R.string.out_of_gateway_error, null);
								}
							}
						} else if (isCameraType(item.getDeviceTypeId())) {
							// The tapped device is saved before the permission request, because
							// the answer arrives later in onRequestPermissionsResult with request
							// code 2.
							pendingDevice = item;

							// Runtime permissions exist only from API 23 (M). Older versions have
							// the camera permission at install time and open the scanner at once.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions((Activity) context,
                                            new String[]{Manifest.permission.CAMERA}, 2);
                                } else {
                                    Intent i = new Intent(PPAddDeviceActivity.this, PPCameraScanActivity.class);
                                    String storeUrl = getStoreUrl(item);
                                    i.putExtra("StoreURL", storeUrl);
                                    i.putExtra("DeviceName", item.getName());
                                    startActivity(i);
                                }
                            } else {
                                Intent i = new Intent(PPAddDeviceActivity.this, PPCameraScanActivity.class);
                                String storeUrl = getStoreUrl(item);
                                i.putExtra("StoreURL", storeUrl);
                                i.putExtra("DeviceName", item.getName());
                                startActivity(i);
                            }
						} else if (item.getDeviceTypeId() == 130) {
							Intent i = new Intent(PPAddDeviceActivity.this, PPAddLintAlertStep1Activity.class);
							startActivity(i);
						} else if (item.getDeviceTypeId() == 10037) {
							// Thermostat: the picker when there are several gateways; otherwise,
							// given room, checkGatewayStatus fills gatewayId before it is sent to
							// the wiring screen.
							if (gatewayCount > 1 && !deviceTypeDependency) {
								showGatewaySelectDialog(gatewayList, item);
							} else {
								if (canAddDevice) {
									// fills in gatewayId when it is still empty
									checkGatewayStatus();
									String storeUrl = getStoreUrl(item);
									Intent i = new Intent(PPAddDeviceActivity.this, PPAddThermostat1WireAndMountActivity.class);
									i.putExtra("GatewayId", gatewayId);
									i.putExtra("StoreURL", storeUrl);
									startActivity(i);
								} else {
									Dialogs.showTitledMessageDialog(context, R.string.title_error, R.string.out_of_gateway_error, null);
								}
							}
						} else if (item.getDeviceTypeId() == 7001) {
							Intent i = new Intent(PPAddDeviceActivity.this, PPAddIPCameraStep1Activity.class);
							i.putExtra("DEVICETYPE", Integer.toString(item.getDeviceTypeId()));
							startActivity(i);
						} else if (item.getDeviceTypeId() == 7002) {
							Intent i = new Intent(PPAddDeviceActivity.this, PPAddIPCameraStep1Activity.class);
							i.putExtra("DEVICETYPE", Integer.toString(item.getDeviceTypeId()));
							// The 7002 title always uses the "an" format around the default
							// description, without the vowel check that the row labels use.
							String title = String.format(context.getString(R.string.add_sensor_an), getDefaultDescription(item));
							i.putExtra("title", title);
		                    startActivity(i);
						} else if (item.getDeviceTypeId() == 7000) {
		                    Intent i = new Intent(PPAddDeviceActivity.this, PPAddIPCameraStep1Activity.class);
		                    String deviceType = Integer.toString(item.getDeviceTypeId());
		                    i.putExtra("DEVICETYPE", deviceType);
		                    startActivity(i);
						} else if (item.getDeviceTypeId() == 3103) {
                            // Robot setup needs every permission AppUtils reports missing. It
                            // shares request code 2 with the camera, and pendingDevice tells the
                            // two apart afterwards.
                            pendingDevice = item;

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (AppUtils.getMissingPermissions(context).length > 0) {
                                    ActivityCompat.requestPermissions((Activity) context,
                                            AppUtils.getMissingPermissions(context), 2);
                                } else {
                                    Intent i = new Intent(PPAddDeviceActivity.this, PPRobotListActivity.class);
                                    startActivity(i);
                                }
                            } else {
                                Intent i = new Intent(PPAddDeviceActivity.this, PPRobotListActivity.class);
            					startActivity(i);
                            }
						} else if (hasAuthApplication(item)) {
					        // Any item with an authApplication attribute that no earlier branch
					        // matched opens the third-party web view for that application id.
					        String appId = getAuthApplicationId(item);

	                        Intent intent = new Intent(PPAddDeviceActivity.this, PPThirdpartyApplicationsWebViewActivity.class);
	                        intent.putExtra("id", appId);
	                        startActivity(intent);
						} else {
							// Anything else opens the storybook add-device activity of the same
							// simple name.
							startActivity(new Intent(PPAddDeviceActivity.this, com.ixrovik.presencepro.storybook.views.devices.PPAddDeviceActivity.class));
						}
					}
				}
			});
			return m_View;
		}

		@Override
		public Filter getFilter() {
			// One filter is created lazily and kept for the life of this adapter.
			if (filter == null) {
				filter = new DeviceNameFilter();
			}
			return filter;
		}

		/**
		 * Case-insensitive substring search over product names. Entries without a name, separators
		 * among them, never match a non-empty query.
		 */
		private class DeviceNameFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<PPAddDeviceModel> filterDataList = null;
				FilterResults results = new FilterResults();

				// An empty query returns the full list, so clearing the search restores every row,
				// separators included.
				if (constraint == null || constraint.length() == 0) {
					results.values = allDevices;
					results.count = allDevices.size();
				} else {

					filterDataList = new ArrayList<PPAddDeviceModel>();
					filterDataList.clear();

					// Searches the currently displayed rows, so each new character narrows the
					// previous result; deletions rely on restoreFullList having reset it first.
					for (PPAddDeviceModel data : displayedDevices) {

						if (data.getName() != null) {
							Logger.logDebug(logTag, "Search name = " + data.getName());
							if (data.getName().toUpperCase().startsWith(constraint.toString().toUpperCase()) || data.getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
								filterDataList.add(data);
							}
						}
					}
					results.values = filterDataList;
					results.count = filterDataList.size();
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// With no match, displayedDevices is left as it was and only the list is hidden
				// behind the "cannot find" text; the next non-empty result shows the list again.
				if (results.count == 0) {
					notifyDataSetInvalidated();
					cannotFindText.setVisibility(View.VISIBLE);
					deviceListView.setVisibility(View.GONE);
				} else {
					displayedDevices = (ArrayList)results.values;
					cannotFindText.setVisibility(View.GONE);
					deviceListView.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
				}
			}

		}

		/**
		 * Returns the first "storeUrl" of the displayed row named as the gateway, or null. Because
		 * it searches only displayed rows, an active filter that hides that row gives null.
		 */
		private String getGatewayStoreUrl() {
			String sGwStoreUrl = null;

			for (int i = 0; i < displayedDevices.size(); i++) {
				if (displayedDevices.get(i).getName() != null && displayedDevices.get(i).getName().equals("Presence Gateway")) {
					for (PPAddDeviceAttributeModel currentItem : displayedDevices.get(i).getAttrbuteList()) {
						if (currentItem.getAttrName().equals("storeUrl")) {
							sGwStoreUrl = currentItem.getAttrValue();
							Logger.logDebug(logTag, "GATEWAY STORE URL = " + sGwStoreUrl);
							return sGwStoreUrl;
						}

					}
				}
			}

			return sGwStoreUrl;
		}
	}

    /**
     * Types sent to the camera-scan flow; 10031 is also the type checkGatewayStatus treats as the
     * gateway.
     */
    private boolean isCameraType(int deviceType) {
        return deviceType == 10031 ||
                deviceType == 32 ||
                deviceType == 31;
    }

    /**
     * Handles the shared request code 2. The robot type goes straight to the robot list; other
     * pending types open the scanner only if the camera permission is now granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 2: {
                // Nothing happens without a saved device, because there is no way to know which
                // flow was asked for.
                if (pendingDevice == null)
                    break;
                if (pendingDevice.getDeviceTypeId() == 3103) {
                    Intent i = new Intent(PPAddDeviceActivity.this, PPRobotListActivity.class);
                    startActivity(i);
                } else {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Intent i = new Intent(PPAddDeviceActivity.this, PPCameraScanActivity.class);
                        String storeUrl = getStoreUrl(pendingDevice);
                        i.putExtra("StoreURL", storeUrl);
                        i.putExtra("DeviceName", pendingDevice.getName());
                        startActivity(i);
                    }
                }
                break;
            }
        }
    }
}
