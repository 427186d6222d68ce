/*
 * Lets the user pick the Wi-Fi network the camera should join, then hands the chosen SSID to step
 * 3. onCreate turns Wi-Fi on and asks for coarse location if it is missing. Otherwise it registers
 * wifiReceiver and starts a scan behind a progress dialog, and onRequestPermissionsResult does the
 * same after the prompt. Each scan result rebuilds the list through WifiListAdapter, which is
 * given this activity as the listener whose onSsidSelected stores a pick in selectedSsid.
 * receiverRegistered is shared by the lifecycle methods, so onResume skips re-registering after
 * onCreate did it and onPause unregisters only a registered receiver.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.adapters.WifiListAdapter;
import com.ixrovik.presencepro.alarms.SsidSelectListener;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.settings.PPSettingFaqActivity;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PPAddIPCameraStep2Activity extends Activity implements SsidSelectListener {
    private static final String TAG = PPAddIPCameraStep2Activity.class.getSimpleName();

    private ListView wifiListView;

    private WifiManager wifiManager;
    private BaseAdapter wifiAdapter;
    /**
     * Latest results from the scan, replaced on every SCAN_RESULTS_AVAILABLE_ACTION broadcast.
     */
    private List<ScanResult> scanResults;

    /**
     * Network passed on by Next. It starts as the connected network once scan results arrive and
     * is then overwritten by picks reported through onSsidSelected.
     */
    private String selectedSsid;
    private String deviceType;

    private Button btnNext;
    private Button btnBack;
    private TextView tvInfoIcon;
    private ImageView checkIcon;
    private TextView ssidText;
    private LinearLayout connectedSsidLayout;

    private Context context;
    private ScrollView scrollView;

    private final CameraService sdk = CameraService.getInstance();

    /**
     * Tracks whether wifiReceiver is currently registered. unregisterReceiver throws for a
     * receiver that is not registered, so onPause checks this flag first.
     */
    private boolean receiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_add_ipcamera_step2);

        this.context = this;

        sdk.register(this);

        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        // The scan below needs Wi-Fi on, so setWifiEnabled is called only when it is off.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        initViews();

        // Scan results need the location permission; request code 13 is handled in onRequestPermissionsResult
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) this.context,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 13);
        } else {
            try {
                // Scan completions and network state changes go to the same receiver, which
                // branches on the action.
                IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                this.context.registerReceiver(this.wifiReceiver , filter);
                this.receiverRegistered = true;

                wifiManager.startScan();
                // The progress dialog stays up until a scan result yields a non-empty
                // selectedSsid.
                DialogHelper.showProgress(context, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver removed in onPause is registered again so pending scan results still arrive.
        if (!this.receiverRegistered && ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                this.context.registerReceiver(this.wifiReceiver , filter);
                this.receiverRegistered = true;

                // A progress dialog that is still showing means no usable result has arrived yet,
                // so the scan is started again.
                if (DialogHelper.isProgressShowing())
                    wifiManager.startScan();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (this.receiverRegistered) {
            // Unregistering here keeps broadcasts from reaching the receiver while the screen is
            // not in the foreground.
            this.receiverRegistered = false;
            this.context.unregisterReceiver(this.wifiReceiver);
        }
    }

    private void initViews() {

        this.btnBack = (Button) findViewById(R.id.btn_back);
        this.btnBack.setOnClickListener(this.clickListener);
        this.btnNext = (Button) findViewById(R.id.btn_next);
        this.btnNext.setOnClickListener(this.clickListener);

        this.connectedSsidLayout = (LinearLayout) findViewById(R.id.ll_connected_ssid);
        this.connectedSsidLayout.setOnClickListener(this.clickListener);

        this.tvInfoIcon = (TextView) findViewById(R.id.tv_info_Icon);
        this.tvInfoIcon.setTypeface(IconFonts.fontLoader.getTypeface("question-circle", -1));
        this.tvInfoIcon.setText(IconFonts.fontLoader.getIconCode("question-circle", -1));
        this.tvInfoIcon.setOnClickListener(this.clickListener);

        this.checkIcon = (ImageView) findViewById(R.id.iv_check_ssid);

        this.ssidText = (TextView) findViewById(R.id.tv_ssid);

        this.wifiListView = (ListView) findViewById(R.id.lv_wifi);

        this.scrollView = (ScrollView) findViewById(R.id.sv_wifi);

        // getStringExtra returns null when the extra is absent; deviceType is passed to the
        // adapter and to step 3 either way.
        this.deviceType = this.getIntent().getStringExtra("DEVICETYPE");
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_next:
                    // Next requires a selection: an empty value, or one containing "unknown ssid",
                    // shows the same instruction toast and keeps the user on this screen.
                    if (StringUtils.isEmpty(selectedSsid)) {
                        Toast.makeText(context, getString(R.string.select_wifi_instruction), Toast.LENGTH_SHORT).show();
                        break;
                    } else if (selectedSsid.contains("unknown ssid")) {
                        Toast.makeText(context, getString(R.string.select_wifi_instruction), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Intent step3Intent = new Intent(context, PPAddIPCameraStep3Activity.class);
                    // OTHER false tells step 3 that the SSID is already known, so it asks only for
                    // the password.
                    step3Intent.putExtra("OTHER", false);
                    step3Intent.putExtra("SSID", selectedSsid);
                    step3Intent.putExtra("DEVICETYPE", deviceType);
                    startActivity(step3Intent);
                    break;
                case R.id.tv_info_Icon:
                    Intent iFaqIntent = new Intent(context, PPSettingFaqActivity.class);
                    startActivity(iFaqIntent);
                    break;
            }
        }
    };

   private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

                    scanResults = wifiManager.getScanResults();
                    List<String> wifiList = new ArrayList<String>();

                    String connectedSSID = wifiManager.getConnectionInfo().getSSID();
                    // getSSID wraps readable names in double quotes. For example, "\"Home\""
                    // becomes "Home". The connected network is the selection only until a pick
                    // is made from the list.
                    connectedSSID = connectedSSID.replace("\"", "");
                    // An "unknown ssid" value is treated like no selection and replaced by the
                    // connected name, since Next would reject it.
                    if (StringUtils.isEmpty(selectedSsid) || selectedSsid.contains("unknown ssid"))
                        selectedSsid = connectedSSID;

                    // Hidden networks with empty SSIDs are skipped, and an SSID seen from several
                    // access points is listed once. For example, results Home, Home, Office and an
                    // empty name give the list Home, Office.
                    for (ScanResult curWifi : scanResults) {

                        if(!curWifi.SSID.isEmpty() && !containsSsid(wifiList, curWifi.SSID))
                            wifiList.add(curWifi.SSID);
                    }

                    // The "other" entry is always appended last, after the scanned names.
                    wifiList.add(getString(R.string.select_wifi_other));

                    // A new adapter is built for every scan, carrying the current selection, with
                    // this activity as the SsidSelectListener.
                    wifiAdapter = new WifiListAdapter(PPAddIPCameraStep2Activity.this.context, deviceType, selectedSsid, wifiList, PPAddIPCameraStep2Activity.this);
                    wifiListView.setAdapter(wifiAdapter);

                    wifiListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                    // The label shows connectedSSID even when selectedSsid is a list pick. The
                    // dialog is dismissed only on this branch, so an empty selection keeps it up
                    // until a later scan.
                    if (!StringUtils.isEmpty(selectedSsid)) {
                        ssidText.setText(connectedSSID);
                        checkIcon.setImageResource(R.drawable.btn_new_checked);
                        if (DialogHelper.isProgressShowing())
                            DialogHelper.dismissProgress();
                        Logger.logDebug(TAG, "CURRENT CONNECTED SSID = " + selectedSsid);
                    } else {
                        checkIcon.setImageResource(R.drawable.btn_new_unchecked);
                        Logger.logDebug(TAG, "CURRENT SSID = " + selectedSsid);
                    }
                } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    // Network state changes are relayed as a "wifi.ON_NETWORK_STATE_CHANGED" app
                    // broadcast, and this screen does nothing else with them.
                    PPAddIPCameraStep2Activity.this.context.sendBroadcast(new Intent("wifi.ON_NETWORK_STATE_CHANGED"));
                    Logger.logDebug(TAG, "wifi.ON_NETWORK_STATE_CHANGED");

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Linear search of the names gathered so far, skipping empty entries. It returns true on the
     * first exact, case-sensitive match, and false for an empty list.
     */
    private boolean containsSsid(List<String> wifiList, String SSID) {
        boolean isDuplicated = false;
        for (String ssid : wifiList) {
            if (!StringUtils.isEmpty(ssid)) {
                if (ssid.equals(SSID)) {
                    isDuplicated = true;
                    break;
                }
            }
        }

        return isDuplicated;
    }

    @Override
    public void onSsidSelected(String sSelecdedSSID) {
        this.selectedSsid = sSelecdedSSID;
        Logger.logDebug(TAG, "Selected SSID is = " + sSelecdedSSID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // Request code 13 matches the one used in onCreate. Here the receiver is registered and a
        // scan started, the same way onCreate does it.
        switch (requestCode) {
            case 13:
                try {
                    IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    this.context.registerReceiver(this.wifiReceiver , filter);
                    wifiManager.startScan();
                    this.receiverRegistered = true;

                    DialogHelper.showProgress(context, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }
}
