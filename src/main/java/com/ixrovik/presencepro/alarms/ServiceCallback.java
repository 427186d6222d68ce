package com.ixrovik.presencepro.alarms;

/**
 * The owner of the device-io long poll: starts the next poll when the last one has ended.
 */
public interface ServiceCallback {
    void startHttpCommand2();
}
