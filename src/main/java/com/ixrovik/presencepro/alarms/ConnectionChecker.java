package com.ixrovik.presencepro.alarms;

import android.os.Handler;

/**
 * Checks the Wi-Fi link during the lint alert setup. Results come back to the handler as a
 * Message: what 1 ok (for startCheck, obj holds the scanned SSIDs as an ArrayList of String),
 * 0 error, -1 exception or not yet connected (the caller retries).
 */
public interface ConnectionChecker {

    void startCheck(Handler handler);

    void checkConnection(String url, Handler handler);

    boolean isWifiConnected();

    void setWifiChecked(boolean checked);
}
