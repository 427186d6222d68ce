package com.ixrovik.virtuoso.session;

/**
 * Holds the Handlers screens register for events; it sends no requests of its own.
 */
public class EventManager extends BaseManager {

    private static EventManager instance = null;

    private EventManager() {
    }

    public static EventManager getInstance() {
        synchronized (EventManager.class) {
            if (instance == null) {
                instance = new EventManager();
            }
        }
        return instance;
    }
}
