package com.ixrovik.presencepro.views.monitor.items;

/**
 * One device row of the monitoring permissions list: AppAccessManager fills it from the device
 * list and the monitoring app's access entries, PermissionDeviceAdapter shows it.
 */
public class DeviceMonitorItem {
    public String deviceId;
    public int deviceType;
    public String state;
    public int category;
    /** Name of the device shown in the row. */
    public String description;
    /** Why the monitoring app wants the device, shown under the name. */
    public String reason;
    /** True while the monitoring app may use the device (its access entry is not excluded). */
    public boolean enabled;
    /** Icon name for the icon font, from the device type. */
    public String iconKey;
}
