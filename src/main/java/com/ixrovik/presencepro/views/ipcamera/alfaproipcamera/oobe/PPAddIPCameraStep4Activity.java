/*
 * Runs one step of adding an IP camera. It scans nearby Wi-Fi to find the security type of the
 * SSID passed in, asks the device manager for an activation key and default name, and collects the
 * ids of existing devices of type 7000, then hands all of these to the next step. Scan results
 * arrive through a broadcast receiver, registered only once location permission is granted and
 * removed in onPause. The flag receiverRegistered stops that receiver from being registered twice.
 * Server replies arrive in onResponseSuccess, keyed by request id, and startStep5 forwards the
 * collected fields as extras to PPAddIPCameraStep5Activity.
 */
package com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.oobe;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Dialogs;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.settings.PPSettingFaqActivity;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PPAddIPCameraStep4Activity extends Activity implements ResponseListener {

  private static final String TAG = PPAddIPCameraStep4Activity.class.getSimpleName();

  private Context context;
  private Button backButton;
  private Button nextButton;

  private TextView infoIcon;

  private String activationKey;
  private String defaultName;

  private final CameraService sdkManager = CameraService.getInstance();
  private WifiManager wifiManager;
  private String ssid;
  private String password;
  private String securityType;
  private List<ScanResult> scanResults;
  private boolean receiverRegistered = false;
  /**
   * Set when Next is pressed before a key has arrived, so that the next successful reply for
   * request 159 opens step 5 instead of storing the key.
   */
  private boolean waitingForActivation = false;

  /**
   * Wraps this activity as the listener for device manager replies. It is registered under TAG in
   * onResume and unregistered in onDestroy.
   */
  private final ResponseHandler requestHandler = new ResponseHandler(this);
  private final DeviceManager deviceManager = DeviceManager.getInstance();
  private String deviceType;
  private ArrayList<String> existingDevices;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_add_ipcamera_step4);
    this.context = this;
    this.sdkManager.register(this);
    initViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    this.deviceManager.registerHandler(requestHandler, TAG);
    // Without a network, neither request is sent and activationKey stays empty, so pressing Next
    // tries the activation request again.
    if (!AppUtils.isNetworkAvailable()) {
      Dialogs.showResourceMessageDialog(this.context, R.string.communication_error);
    } else {
      this.deviceManager.requestDeviceActivationInfo(TAG, deviceType);
      this.deviceManager.requestDeviceSeparateInfo(TAG);
    }
    // The receiver removed in onPause is registered again; after a stop, onRestart already did it.
    if (!receiverRegistered && ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION)
        == PackageManager.PERMISSION_GRANTED) {
      registerWifiReceiver();
      this.wifiManager.startScan();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The flag guards against unregistering a receiver that was never registered, which would
    // throw IllegalArgumentException.
    if (receiverRegistered) {
      this.context.unregisterReceiver(wifiReceiver);
      receiverRegistered = false;
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // onRestart runs before onResume, so registering here sets receiverRegistered and onResume
    // then skips its own registration and scan.
    DialogHelper.showProgress(this.context, true);
    registerWifiReceiver();
    this.wifiManager.startScan();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    this.deviceManager.unregisterHandler(TAG);
  }

  View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int i = v.getId();
      if (i == R.id.btn_back) {
        finish();
      } else if (i == R.id.btn_next) {
        if (StringUtils.isEmpty(activationKey)) { // No key yet, request the device activation info first
          if (!AppUtils.isNetworkAvailable()) {
            Dialogs.showResourceMessageDialog(context, R.string.communication_error);
          } else {
            // Only this path sets the flag, so a reply to the request sent from onResume still
            // stores the key instead of jumping ahead.
            waitingForActivation = true;
            deviceManager.requestDeviceActivationInfo(TAG, Integer.toString(7000));
          }
        } else {
          startStep5();
        }
      } else if (i == R.id.tv_info_Icon) {
        Intent faqIntent = new Intent(context, PPSettingFaqActivity.class);
        startActivity(faqIntent);
      }
    }
  };

  private void initViews() {
    backButton = (Button) findViewById(R.id.btn_back);
    backButton.setOnClickListener(onClickListener);

    nextButton = (Button) findViewById(R.id.btn_next);
    nextButton.setOnClickListener(onClickListener);

    infoIcon = (TextView) findViewById(R.id.tv_info_Icon);
    infoIcon.setTypeface(
        IconFonts.fontLoader.getTypeface("question-circle", -1));
    infoIcon.setText(
        IconFonts.fontLoader.getIconCode("question-circle", -1));
    infoIcon.setOnClickListener(onClickListener);

    // deviceType feeds the activation request in onResume, and ssid is matched against scan
    // results to pick the security type.
    deviceType = getIntent().getStringExtra("DEVICETYPE");
    ssid = getIntent().getStringExtra("SSID");
    password = getIntent().getStringExtra("PASSWORD");

    if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {
      // 13 is the request code that onRequestPermissionsResult matches before it registers the
      // receiver and starts a scan.
      ActivityCompat.requestPermissions((Activity) this.context,
                                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                        13);
    } else {
      registerWifiReceiver();
      this.wifiManager.startScan();
    }
  }

  private void registerWifiReceiver() {
    try {
      this.wifiManager = (WifiManager) this.context.getSystemService(this.context.WIFI_SERVICE);
      // Turns Wi-Fi on when it is off, so that the scan started right after registration can
      // report networks.
      if (!wifiManager.isWifiEnabled()) {
        this.wifiManager.setWifiEnabled(true);
      }

      IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
      intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
      // The progress dialog stays up until a scan finds the matching SSID or the reply for request
      // 165 arrives, since both dismiss it.
      DialogHelper.showProgress(this.context, true);
      this.context.registerReceiver(this.wifiReceiver, intentFilter);
      receiverRegistered = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        String action = intent.getAction();
        if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
          scanResults = wifiManager.getScanResults();
          for (ScanResult curWifi : scanResults) {
            // If the SSID extra is absent, nothing matches, securityType stays null and this
            // receiver never dismisses the progress dialog.
            if (ssid != null && ssid.equals(curWifi.SSID)) {
              securityType = curWifi.capabilities;
              // The checks run in order and the first match wins:
              // "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" yields "WPA2", and "[ESS]" alone yields
              // "ESS". When capabilities is empty, securityType keeps that raw value.
              if (!StringUtils.isEmpty(curWifi.capabilities)) {
                if (curWifi.capabilities.contains("WPA2")) {
                  securityType = "WPA2";
                } else if (curWifi.capabilities.contains("WPA")) {
                  securityType = "WPA";
                } else if (curWifi.capabilities.contains("WPA3")) {
                  securityType = "WPA3";
                } else if (curWifi.capabilities.contains("WPS")) {
                  securityType = "WPS";
                } else if (curWifi.capabilities.contains("WEP")) {
                  securityType = "WEP";
                } else if (curWifi.capabilities.contains("ESS")) {
                  securityType = "ESS";
                } else {
                  securityType = "";
                }
              }
              if (DialogHelper.isProgressShowing()) {
                DialogHelper.dismissProgress();
              }
              Logger.logDebug(TAG, "SCANNED WIFI SSID = " + curWifi.SSID);
              Logger.logDebug(TAG, "SCANNED WIFI Security Type = " + securityType);
            }
          } // for loop
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
          // Each network state change is relayed as an app-defined broadcast action, so other
          // receivers can react without listening to the system action.
          PPAddIPCameraStep4Activity.this.context.sendBroadcast(new Intent("wifi.ON_NETWORK_STATE_CHANGED"));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }; // END of wifiReceiver definition

  @Override
  public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String url) {
    switch (reqid) {
      // 159 is the activation info reply. The same id answers both the request from onResume and
      // the one sent from the Next button.
      case 159:
        if (this.waitingForActivation) {
          this.waitingForActivation = false;
          startStep5();
        } else {
          // Stores the key and the default name for device type 7000, which startStep5 forwards as
          // ACTIVATIONKEY and DEFAULTNAME.
          this.activationKey = this.deviceManager.getDeviceActivationInfo().getActivationKey();
          this.defaultName = this.deviceManager.getDefaultDeviceName(7000);
        }
        Logger.logDebug(TAG, "REQ_GET_DEVICE_ACTIVATION_INFO_AT_LOCATION SUCCESS");
        break;
      // 165 is the separate info reply. After it succeeds, the device manager's device list is
      // read to build existingDevices.
      case 165:
        if (DialogHelper.isProgressShowing()) {
          DialogHelper.dismissProgress();
        }
        collectExistingDevices();
        Logger.logDebug(TAG, "REQ_GET_DEVICE_SEPARATE_INFO SUCCESS");
        break;
    }
  }

  @Override
  public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String url) {
    // Failures are only logged, so activationKey or existingDevices keep whatever value they had
    // before.
    switch (reqid) {
      case 159:
        Logger.logError(TAG, "REQ_GET_DEVICE_ACTIVATION_INFO_AT_LOCATION FAILURE");
        break;
      case 165:
        Logger.logDebug(TAG, "REQ_GET_DEVICE_SEPARATE_INFO FAILURE");
        break;
    }
  }

  private void collectExistingDevices() {
    // The list is rebuilt from scratch on each reply, keeping only ids of devices whose type is
    // 7000. Until one reply succeeds it stays null.
    this.existingDevices = new ArrayList<>();
    for (PPDeviceInfoModel DeviceInfoModel : this.deviceManager.getDevices()) {
      if (DeviceInfoModel.nDeviceType == 7000) {
        this.existingDevices.add(DeviceInfoModel.sDeviceId);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 13: { // location permission request from initViews
        // Registration and the scan run on any result for code 13, whatever grantResults holds.
        registerWifiReceiver();
        this.wifiManager.startScan();
      }
      break;
    }
  }

  /**
   * Fields are sent as they stand, so any reply or scan that has not arrived yet leaves its extra
   * null or empty in step 5.
   */
  private void startStep5() {
    Intent intent = new Intent(context, PPAddIPCameraStep5Activity.class);
    intent.putExtra("SSID", ssid);
    intent.putExtra("PASSWORD", password);
    intent.putExtra("ACTIVATIONKEY", activationKey);
    intent.putExtra("SECURITYTYPE", securityType);
    intent.putExtra("DEFAULTNAME", defaultName);
    intent.putStringArrayListExtra("EXISTINGDEVICE", this.existingDevices);
    startActivity(intent);
  }

}
