/*
 * Implemented by the host and registered with StorybookNavigator, which passes each of these three
 * calls through unchanged.
 */
package com.ixrovik.presencepro.storybook.listeners;

import android.content.Context;
import android.os.Bundle;

public interface NavigationListener {
    void openDeviceSetup(Context context, String title, String id, int deviceType);

    void openSetup(Context context, Bundle bundle);

    void openThermostatSetup(Context context, Bundle bundle, boolean isThemostat);
}
