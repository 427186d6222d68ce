package com.ixrovik.presencepro.alarms;

/**
 * Told by AlarmPlayer when the alarm sound has played its rounds.
 */
public interface AlarmActionCallback {
    void onActionDone(boolean done);
}
