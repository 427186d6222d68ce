package com.ixrovik.virtuoso.listener;

/**
 * Restarts the app, e.g. after the server rejected the API key.
 */
public interface PresenceRestartListener {

    void restartPresence(String className);
}
