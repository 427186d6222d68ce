package com.ixrovik.presencepro.network;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.ixrovik.presencepro.alarms.ConnectionChecker;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.AppUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks the phone's Wi-Fi for the lint alert setup on a worker thread: startCheck reports the
 * networks the phone sees, checkConnection whether the server answers an HTTP GET.
 */
public class WifiConnectionChecker implements ConnectionChecker {

    private static final String TAG = WifiConnectionChecker.class.getSimpleName();

    private WifiManager getWifiManager() {
        Context context = AppController.getInstance().getContext();
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * what 1 with the SSIDs in obj, 0 when no network is seen, -1 while Wi-Fi is not connected or
     * on an exception.
     */
    @Override
    public void startCheck(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(-1);
                try {
                    if (isWifiConnected()) {
                        ArrayList<String> ssids = new ArrayList<String>();
                        List<ScanResult> results = getWifiManager().getScanResults();
                        if (results != null) {
                            for (ScanResult result : results) {
                                if (result.SSID != null && result.SSID.length() > 0 && !ssids.contains(result.SSID)) {
                                    ssids.add(result.SSID);
                                }
                            }
                        }
                        msg.what = ssids.isEmpty() ? 0 : 1;
                        msg.obj = ssids;
                    }
                } catch (Exception e) {
                    Logger.logError(TAG, "startCheck " + e);
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * what 1 when the server answers at all, 0 when it can't be reached.
     */
    @Override
    public void checkConnection(final String url, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int what = 0;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.getResponseCode();
                    what = 1;
                } catch (Exception e) {
                    Logger.logError(TAG, "checkConnection " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                handler.sendEmptyMessage(what);
            }
        }).start();
    }

    @Override
    public boolean isWifiConnected() {
        return AppUtils.isWifiConnected();
    }

    /**
     * Turns the phone's Wi-Fi on (or off).
     */
    @Override
    public void setWifiChecked(boolean checked) {
        getWifiManager().setWifiEnabled(checked);
    }
}
