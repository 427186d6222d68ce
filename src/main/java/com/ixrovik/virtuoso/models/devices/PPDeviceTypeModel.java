package com.ixrovik.virtuoso.models.devices;

import android.content.Context;

import com.ixrovik.virtuoso.AppResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app knows of a device type: whether its own screen (the local view) can show it, its
 * localized name, and which parameters it shows first.
 */
public class PPDeviceTypeModel {

    /**
     * The parameters each device type shows, the first one on the local view's gauge. The local
     * view shows exactly these types.
     */
    private static final Map<Integer, List<String>> DISPLAY_PARAMETERS = new HashMap<Integer, List<String>>();

    /**
     * The cloud's device type names (lower case) and the app's string for each.
     */
    private static final Map<String, Integer> TYPE_NAMES = new HashMap<String, Integer>();

    static {
        // temperature and humidity sensors
        display(Arrays.asList("degC", "relativeHumidity"), 4201, 9003, 9004, 10034);
        display(Arrays.asList("degC"), 10032, 10033);
        // entry and water sensors
        display(Arrays.asList("doorStatus"), 10014);
        display(Arrays.asList("waterLeak"), 10017);
        // the outlets that report on and off as 1 and 0, and the smart LED
        display(Arrays.asList("outletStatus", "power"), 10035);
        display(Arrays.asList("outletStatus"), 9001);
        display(Arrays.asList("state", "currentLevel"), 10036);
        // the air conditioner's measured temperature; its dial comes from its climate parameters
        display(Arrays.asList("degC", "relativeHumidity"), 4220);
        // smoke alarms: the local view offers their test alarm, no parameter
        display(new ArrayList<String>(), 9002, 9009);

        TYPE_NAMES.put("android camera", AppResources.StringIds.device_type_android_camera);
        TYPE_NAMES.put("ios camera", AppResources.StringIds.device_type_ios_camera);
        TYPE_NAMES.put("ip camera", AppResources.StringIds.device_type_ip_camera);
        TYPE_NAMES.put("outlet", AppResources.StringIds.device_type_outlet);
        TYPE_NAMES.put("lint alert", AppResources.StringIds.device_type_lint_alert);
        TYPE_NAMES.put("presence gateway", AppResources.StringIds.device_name_presence_gateway);
        TYPE_NAMES.put("entry sensor", AppResources.StringIds.device_name_entry_sensor);
        TYPE_NAMES.put("motion sensor", AppResources.StringIds.device_name_motion_sensor);
        TYPE_NAMES.put("water sensor", AppResources.StringIds.device_name_water_sensor);
        TYPE_NAMES.put("touch sensor", AppResources.StringIds.device_name_touch_sensor);
        TYPE_NAMES.put("temperature sensor", AppResources.StringIds.device_name_temperature_sensor);
        TYPE_NAMES.put("humidity and temperature sensor", AppResources.StringIds.device_name_humidity_temp_sensor);
        TYPE_NAMES.put("smart plug", AppResources.StringIds.device_name_smart_plug);
        TYPE_NAMES.put("smart led", AppResources.StringIds.device_name_smart_led);
    }

    private static void display(List<String> parameters, int... types) {
        for (int type : types) {
            DISPLAY_PARAMETERS.put(type, parameters);
        }
    }

    private final Context context;

    public PPDeviceTypeModel(Context context) {
        this.context = context;
    }

    /**
     * True if the app's own device screen shows the type; other types open the device's web page.
     */
    public boolean supportsLocalDeviceUI(int deviceType) {
        return DISPLAY_PARAMETERS.containsKey(deviceType);
    }

    /**
     * The app's name for a device type name of the cloud, e.g. "IP camera" gives "IP Camera", the
     * case of the cloud's name aside. For a name the app does not know, emptyIfUnknown gives null
     * and otherwise the name itself.
     */
    public String localizedDeviceTypeDefaultDescriptionFromName(String name, boolean emptyIfUnknown) {
        Integer stringId = name == null ? null : TYPE_NAMES.get(name.trim().toLowerCase());
        if (stringId != null) {
            return context.getString(stringId);
        }
        return emptyIfUnknown ? null : name;
    }

    /**
     * Categories that measure electricity: the energy meter (1), the meters (14000-14999) and the
     * switches and outlets (23000-23999).
     */
    public boolean isElectricalMeter(int category) {
        return category == 1 || (category >= 14000 && category <= 14999) || (category >= 23000 && category <= 23999);
    }

    /**
     * Thermostats and climate control (categories 4 and 7000-7998), and the types that show a
     * temperature.
     */
    public boolean isTemperatureSensor(int category, int deviceType) {
        return category == 4 || (category > 6999 && category < 7999)
                || defaultDisplayParameterNames(deviceType, category).contains("degC");
    }

    /**
     * The parameters a device shows first: those of its type, else by category the temperature of
     * climate control and the state of locks. Empty when none is known.
     */
    public List<String> defaultDisplayParameterNames(int deviceType, int category) {
        if (DISPLAY_PARAMETERS.containsKey(deviceType)) {
            return new ArrayList<String>(DISPLAY_PARAMETERS.get(deviceType));
        }
        List<String> names = new ArrayList<String>();
        if (category == 4 || (category > 6999 && category < 7999)) {
            names.add("degC");
        } else if (category == 5 || (category > 11999 && category <= 12999)) {
            names.add("lockStatus");
        }
        return names;
    }
}
