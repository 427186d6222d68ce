package com.ixrovik.presencepro.alarms;

/**
 * Told by the Wi-Fi list which network the user picked; an empty name when the pick is cleared.
 */
public interface SsidSelectListener {
    void onSsidSelected(String ssid);
}
