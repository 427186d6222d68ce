/*
 * Static fields shared by the storybook screens: category, selected location id, index and list,
 * plus a changed flag.
 */
package com.ixrovik.presencepro.storybook;

import com.ixrovik.virtuoso.models.devices.PPLocationSpaceModel;

import java.util.List;

public class StorybookState {
    public static String category = "presence";
    public static String selectedLocationId = null;
    public static List<PPLocationSpaceModel> locations = null;
    public static int selectedIndex;
    public static boolean changed = false;
}
