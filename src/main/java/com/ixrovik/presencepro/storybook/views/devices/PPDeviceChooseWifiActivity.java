/*
 * Lets the user pick a scanned Wi-Fi network and enter its password, then asks the device service
 * for an activation key and hands the ssid, password and key back to the caller as one query-style
 * string. While the screen is resumed, a broadcast receiver collects scan results, drops repeated
 * SSIDs and refills the list adapter. A static handler starts a new scan every five seconds for as
 * long as the scanning flag stays true. onResume registers the response handler and the receiver
 * and starts scanning; onPause clears the flag and unregisters both, so the posted runnable stops
 * rescheduling itself. The Next button sends the activation request, and a successful reply in
 * onResponseSuccess returns the result and closes the screen.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.adapters.WifiAdapter;
import com.ixrovik.presencepro.storybook.views.PPBaseCompatActivity;
import com.ixrovik.presencepro.storybook.widgets.InputEditRow;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.settings.Logger;
import com.ixrovik.virtuoso.settings.StringUtils;
import com.ixrovik.virtuoso.models.PPWifiModel;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PPDeviceChooseWifiActivity extends PPBaseCompatActivity implements ResponseListener {
    private static final String TAG = PPDeviceChooseWifiActivity.class.getSimpleName();
    /**
     * Matches only scan-complete broadcasts; it is shared by every instance and registered
     * together with scanReceiver in onResume.
     */
    private static final IntentFilter scanFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    private static final Handler handler = new Handler();

    @BindView(R.id.sr_name)
    InputEditRow m_SearchRow;
    @BindView(R.id.lv_wifis)
    ListView m_WifiLV;
    @BindView(R.id.tv_hint)
    TextView  m_HintTV;

    private WifiAdapter wifiAdapter;
    private WifiScanReceiver scanReceiver;
    /**
     * Controls both the rescan loop and list refreshes; onPause sets it false so a late broadcast
     * or an already-posted runnable does nothing.
     */
    private boolean scanning = true;
    /**
     * Holds the latest list from the manager; the receiver removes duplicate SSIDs from it in
     * place before the adapter sees it.
     */
    private List<ScanResult> scanResults;
    private WifiManager wifiManager;

    private String deviceType;
    private String ssid;
    private String password;
    private String security;
    /**
     * Set only when the activation request succeeds, and returnWifiResult reads it immediately
     * afterwards.
     */
    private String activationKey;

    /**
     * Routes the service's replies to onResponseSuccess and onResponseFailure while it is
     * registered under TAG.
     */
    private final ResponseHandler presenter = new ResponseHandler(this);
    private final DeviceManager service = DeviceManager.getInstance();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_storybook_device_choose_wifi;
    }

    @Override
    protected View.OnClickListener createRightClickListener() {
        return null;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.evo_title_choose_wifi);
    }

    @Override
    protected void initViews() {
        // Read from the launching intent and sent unchanged with the activation request; it is
        // null if the extra is absent.
        deviceType = getIntent().getStringExtra("EVO_DEVICE_TYPE");
        // The row holds the Wi-Fi password, so its text is masked.
        m_SearchRow.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        wifiAdapter = new WifiAdapter(this);
        m_WifiLV.setAdapter(wifiAdapter);
        m_WifiLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a network also clears the password field, so each new selection needs
                // its password entered again.
                wifiAdapter.selectPosition(position);
                m_SearchRow.setText(null);
            }
        });

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        scanReceiver = new WifiScanReceiver();
        // Scans return results only when Wi-Fi is on, so the radio is switched on if it is
        // disabled.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        // setFrequencyBand is a hidden API, so it is called through reflection
        try {
            // The method is found by name at runtime; if the lookup or the call fails, the error
            // is only logged and setup continues.
            Method m = wifiManager.getClass().getMethod("setFrequencyBand", int.class, boolean.class);
            m.invoke(wifiManager, 2, true);
        } catch (Exception e) {
            Logger.logError(TAG, "ERROR with using hidden methods of WiFi Manager: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        scanning = false;
        // Undoes the registrations made in onResume; the service handler is released under the
        // same TAG.
        unregisterReceiver(scanReceiver);
        service.unregisterHandler(TAG);
    }

    @Override protected void onResume() {
        super.onResume();
        service.registerHandler(presenter, TAG);
        scanning = true;
        registerReceiver(scanReceiver, scanFilter);
        // One scan starts right away, and scheduleScan then posts the repeating five-second
        // rescans.
        wifiManager.startScan();
        scheduleScan();
    }

    @OnClick(R.id.tv_next)
    public void onNextClicked(View view) {
        // The field is read before validation, so the empty check below uses its current content.
        password = m_SearchRow.getRawContent();

        ScanResult curWifi = null;
        // The selection is checked first, so with no network and no password only the
        // choose-network message is shown.
        PPWifiModel selectModel = wifiAdapter.getSelected();
        if (selectModel == null)
            Toast.makeText(this, "Please choose wifi first", Toast.LENGTH_SHORT).show();
        else if (TextUtils.isEmpty(password))
            Toast.makeText(this, "Please enter your wifi password", Toast.LENGTH_SHORT).show();
        else {
            ssid = selectModel.scanResult.SSID;
            curWifi = selectModel.scanResult;
            security = curWifi.capabilities;
            // The first matching keyword wins, so "[WPA2-PSK-CCMP][ESS]" gives WPA2 and
            // "[WPA-PSK-TKIP][ESS]" gives WPA; a string with none of the keywords gives an empty
            // value, and an empty one skips the mapping.
            if (!StringUtils.isEmpty(curWifi.capabilities)) {
                if (curWifi.capabilities.contains("WPA2"))
                    security = "WPA2";
                else if (curWifi.capabilities.contains("WPA"))
                    security = "WPA";
                else if (curWifi.capabilities.contains("WPA3"))
                    security = "WPA3";
                else if (curWifi.capabilities.contains("WPS"))
                    security = "WPS";
                else if (curWifi.capabilities.contains("WEP"))
                    security = "WEP";
                else if (curWifi.capabilities.contains("ESS"))
                    security = "ESS";
                else
                    security = "";
            }
            // The result is returned only after the activation key arrives in onResponseSuccess. On
            // failure the screen stays open.
            service.requestDeviceActivationInfo(TAG, deviceType);
        }
    }

    private void scheduleScan() {
        // Each call queues one run, and the runnable calls this again after scanning. The loop
        // ends once scanning is false or the manager is null.
        handler.postDelayed(scanRunnable, 5000);
    }

    private final Runnable scanRunnable = new Runnable() {
        @Override public void run() {
            if (wifiManager != null && scanning) {
                wifiManager.startScan();
                scheduleScan();
            }
        }
    };

    private void returnWifiResult() {
        // Builds a string such as ssid=Home&pw=secret&key=abc, with each value concatenated as it
        // is.
        String sb = "ssid=" + ssid +
                "&pw=" + password +
                "&key=" + activationKey;

        Intent i = new Intent();
        i.putExtra("QRCode", sb);
        // The caller receives the string under the QRCode extra with RESULT_OK, and this screen
        // then closes.
        setResult(RESULT_OK, i);
        finish();
    }

    private void refreshWifiList() {
        // Each refresh replaces the whole list with the latest deduplicated results.
        wifiAdapter.clearItems();
        wifiAdapter.addScanResults(scanResults);
        wifiAdapter.notifyDataSetChanged();
    }

    class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty scan leaves the current rows on screen, and results that arrive after
            // onPause are ignored.
            scanResults = wifiManager.getScanResults();
            if (scanning && scanResults.size() > 0) {
                removeDuplicateSsids();
                refreshWifiList();
            }
        }

        /**
         * Keeps the first result seen for each SSID and removes later ones, so two access points
         * both named Office leave a single row; the order of the remaining entries does not
         * change.
         */
        private void removeDuplicateSsids() {
            Set<String> marks = new HashSet<>();
            Iterator<ScanResult> iterator = scanResults.iterator();
            while (iterator.hasNext()) {
                ScanResult vo = iterator.next();
                if (marks.contains(vo.SSID)) {
                    iterator.remove();
                } else {
                    marks.add(vo.SSID);
                }
            }
        }
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        switch (reqid) {
            // REQ_GET_DEVICE_ACTIVATION_INFO_AT_LOCATION
            case 159:
                // The key is read from the activation info the service stored for this request,
                // then the result is returned and the activity finishes.
                activationKey = service.getDeviceActivationInfo().getActivationKey();
                returnWifiResult();
                Logger.logDebug(TAG, "REQ_GET_DEVICE_ACTIVATION_INFO_AT_LOCATION SUCCESS");
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        switch (reqid) {
            // REQ_GET_DEVICE_ACTIVATION_INFO_AT_LOCATION
            case 159:
                // A failure is only logged; no message is shown, and the user can press Next
                // again.
                Logger.logError(TAG, "REQ_GET_DEVICE_ACTIVATION_INFO_AT_LOCATION FAILURE");
                break;
        }
    }
}
