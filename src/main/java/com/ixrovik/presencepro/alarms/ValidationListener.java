package com.ixrovik.presencepro.alarms;

/**
 * Told by the monitoring keypad when the code entered is accepted.
 */
public interface ValidationListener {
    void onValidated();
}
