package com.ixrovik.virtuoso.settings;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens of a running set-up flow (adding a device, a camera, a thermostat, ...) so
 * that the flow can close all of them at once when it ends or is cancelled.
 */
public class CameraService {

    private static CameraService instance = null;

    private final List<Activity> activities = new ArrayList<Activity>();

    private CameraService() {
    }

    public static CameraService getInstance() {
        synchronized (CameraService.class) {
            if (instance == null) {
                instance = new CameraService();
            }
        }
        return instance;
    }

    /**
     * Starts with an empty flow.
     */
    public static void start() {
        getInstance();
    }

    /**
     * Forgets the screens of the flow without closing them, as on sign-out.
     */
    public static void stop() {
        synchronized (CameraService.class) {
            instance = null;
        }
    }

    /**
     * Adds a screen to the flow.
     */
    public void register(Activity activity) {
        synchronized (activities) {
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    /**
     * Takes a screen out of the flow.
     */
    public void unregister(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /**
     * Closes every screen of the flow and empties it.
     */
    public void finishActivities() {
        List<Activity> toFinish;
        synchronized (activities) {
            toFinish = new ArrayList<Activity>(activities);
            activities.clear();
        }
        for (Activity activity : toFinish) {
            activity.finish();
        }
    }
}
