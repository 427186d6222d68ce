/*
 * A lazily created singleton that forwards each open request to the one NavigationListener the
 * host registers, so code in this package depends only on that interface. Before setListener is
 * called, or after it is given null, every open method does nothing.
 */
package com.ixrovik.presencepro.storybook;

import android.content.Context;
import android.os.Bundle;

import com.ixrovik.presencepro.storybook.listeners.NavigationListener;

public class StorybookNavigator {
    private static StorybookNavigator instance;
    private NavigationListener listener;

    public static StorybookNavigator getInstance() {
        if (instance == null) {
            instance = new StorybookNavigator();
        }
        return instance;
    }

    private StorybookNavigator() {
    }

    /**
     * This replaces any earlier listener, because only one listener receives calls.
     */
    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    public void openDeviceSetup(Context context, String title, String id, int deviceType) {
        if (listener != null) {
            listener.openDeviceSetup(context, title, id, deviceType);
        }
    }

    public void openSetup(Context context, Bundle bundle) {
        if (listener != null) {
            listener.openSetup(context, bundle);
        }
    }

    public void openThermostatSetup(Context context, Bundle bundle, boolean isThemostat) {
        if (listener != null) {
            listener.openThermostatSetup(context, bundle, isThemostat);
        }
    }
}
