package com.ixrovik.virtuoso.models.devices;

import android.content.Context;

import com.ixrovik.virtuoso.AppResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The text the app shows for a device parameter: its label, or its value in words (modes, on and
 * off, open and closed) or as a number.
 */
public class PPDeviceParameterStringModel {

    /**
     * The label of each parameter the app shows.
     */
    private static final Map<String, Integer> LABELS = new HashMap<String, Integer>();

    /**
     * Parameters the cloud keeps a history of measurements for.
     */
    private static final List<String> MEASURED = Arrays.asList("degC", "relativeHumidity", "power", "outletStatus",
            "state", "currentLevel", "doorStatus", "waterLeak", "lockStatus");

    static {
        LABELS.put("degC", AppResources.StringIds.parameter_temperature);
        LABELS.put("relativeHumidity", AppResources.StringIds.parameter_humidity);
        LABELS.put("power", AppResources.StringIds.parameter_power);
        LABELS.put("outletStatus", AppResources.StringIds.parameter_outlet);
        LABELS.put("state", AppResources.StringIds.parameter_light);
        LABELS.put("currentLevel", AppResources.StringIds.parameter_brightness);
        LABELS.put("doorStatus", AppResources.StringIds.parameter_door);
        LABELS.put("waterLeak", AppResources.StringIds.parameter_water_leak);
        LABELS.put("lockStatus", AppResources.StringIds.parameter_lock);
        LABELS.put("systemMode", AppResources.StringIds.parameter_mode);
        LABELS.put("systemModeStatus", AppResources.StringIds.parameter_mode);
        LABELS.put("fanMode", AppResources.StringIds.parameter_fan);
        LABELS.put("swingMode", AppResources.StringIds.parameter_swing);
        LABELS.put("powerStatus", AppResources.StringIds.parameter_power_status);
        LABELS.put("coolingSetpoint", AppResources.StringIds.parameter_cooling_setpoint);
        LABELS.put("heatingSetpoint", AppResources.StringIds.parameter_heating_setpoint);
    }

    private final Context context;

    public PPDeviceParameterStringModel(Context context) {
        this.context = context;
    }

    /**
     * 1 if the cloud keeps a history of the parameter's measurements, else 0.
     */
    public int parameterSupportHistoricalMeasurement(String name) {
        return MEASURED.contains(name) ? 1 : 0;
    }

    /**
     * The option that stringForDeviceParameter reads for a value. Every device type's spelling of
     * a value (1/0, true/false, ON/OFF) is read alike, so the type changes nothing.
     */
    public Map<String, String> parameterOptionWithValue(String value, int deviceType) {
        Map<String, String> option = new HashMap<String, String>();
        option.put("value", value);
        return option;
    }

    /**
     * Without an option, the parameter's label (its name if it has none). With one, its "value"
     * in words, e.g. systemMode "3.0" gives "Cool" and doorStatus "true" gives "Open"; numbers
     * stay numbers ("45.0" gives "45"), power in watts and the level in percent. A value of an
     * unknown parameter, or a missing one, comes back as it is.
     */
    public String stringForDeviceParameter(String name, Map<String, String> option) {
        if (option == null) {
            Integer label = LABELS.get(name);
            return label == null ? name : context.getString(label);
        }
        String value = option.get("value");
        if (value == null || value.equals("null")) {
            return value;
        }
        if (name.equals("state") || name.equals("outletStatus") || name.equals("powerStatus") || name.equals("swingMode")) {
            return context.getString(isOn(value) ? AppResources.StringIds.parameter_value_on : AppResources.StringIds.parameter_value_off);
        } else if (name.equals("doorStatus")) {
            return context.getString(isOn(value) ? AppResources.StringIds.status_entry_open : AppResources.StringIds.status_entry_closed);
        } else if (name.equals("waterLeak")) {
            return context.getString(isOn(value) ? AppResources.StringIds.status_water_leak_wet : AppResources.StringIds.status_water_leak_dry);
        }
        Integer number = wholeNumber(value);
        if (name.equals("systemMode") || name.equals("systemModeStatus") || name.equals("fanMode") || name.equals("lockStatus")) {
            Integer words = number == null ? null : modeString(name, number);
            return words == null ? value : context.getString(words);
        }
        String shown = number != null ? Integer.toString(number) : value;
        if (name.equals("power")) {
            return shown + " W";
        } else if (name.equals("currentLevel")) {
            return shown + "%";
        }
        return shown;
    }

    /**
     * The icon of a mode button for the parameter and its value, an icon name of the font maps.
     */
    public String fontIconStringForDeviceParameter(String name, String value) {
        if (name.equals("fanMode")) {
            return "air";
        } else if (name.equals("powerStatus")) {
            return "switch";
        } else if (name.equals("swingMode")) {
            return "repeat";
        } else if (name.equals("relativeHumidity")) {
            return "temp-humidity";
        } else if (name.equals("systemModeStatus")) {
            Integer mode = wholeNumber(value);
            return mode != null && mode == 3 ? "ac" : "thermostat";
        }
        return name;
    }

    /**
     * The fan modes a fan mode sequence offers: 0 low, medium, high; 1 low, high; 2 low, medium,
     * high, auto; 3 low, high, auto; 4 on, auto. Fan modes: 1 low, 2 medium, 3 high, 4 on, 5 auto.
     */
    public List<Integer> fanModesForSequence(int sequence) {
        switch (sequence) {
            case 0:
                return new ArrayList<Integer>(Arrays.asList(1, 2, 3));
            case 1:
                return new ArrayList<Integer>(Arrays.asList(1, 3));
            case 2:
                return new ArrayList<Integer>(Arrays.asList(1, 2, 3, 5));
            case 3:
                return new ArrayList<Integer>(Arrays.asList(1, 3, 5));
            case 4:
                return new ArrayList<Integer>(Arrays.asList(4, 5));
            default:
                return new ArrayList<Integer>();
        }
    }

    /**
     * The power statuses to cycle through: 0 off, 1 on.
     */
    public List<Integer> powerStatuses() {
        return new ArrayList<Integer>(Arrays.asList(0, 1));
    }

    /**
     * The words for a mode number, or null for a number the parameter does not have.
     */
    private static Integer modeString(String name, int mode) {
        if (name.equals("lockStatus")) {
            return mode == 1 ? AppResources.StringIds.lock_locked : mode == 2 ? AppResources.StringIds.lock_unlocked
                    : mode == 0 ? AppResources.StringIds.lock_not_fully_locked : null;
        }
        if (mode == 0) {
            return AppResources.StringIds.parameter_value_off;
        }
        if (name.equals("fanMode")) {
            switch (mode) {
                case 1: return AppResources.StringIds.fan_mode_low;
                case 2: return AppResources.StringIds.fan_mode_medium;
                case 3: return AppResources.StringIds.fan_mode_high;
                case 4: return AppResources.StringIds.parameter_value_on;
                case 5: return AppResources.StringIds.fan_mode_auto;
                default: return null;
            }
        }
        if (name.equals("systemModeStatus")) {
            // what the thermostat is doing in auto mode
            return mode == 3 ? AppResources.StringIds.system_mode_cooling : mode == 4 ? AppResources.StringIds.system_mode_heating : null;
        }
        switch (mode) {
            case 1: return AppResources.StringIds.system_mode_auto;
            case 3: return AppResources.StringIds.system_mode_cool;
            case 4: return AppResources.StringIds.system_mode_heat;
            case 5: return AppResources.StringIds.system_mode_emergency_heat;
            case 6: return AppResources.StringIds.system_mode_precooling;
            case 7: return AppResources.StringIds.system_mode_fan_only;
            case 8: return AppResources.StringIds.system_mode_dry;
            case 9: return AppResources.StringIds.system_mode_sleep;
            default: return null;
        }
    }

    /**
     * On for "true", "on" and any number but 0.
     */
    private static boolean isOn(String value) {
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("on")) {
            return true;
        }
        try {
            return Float.parseFloat(value) != 0.0f;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The value as a whole number ("3.0" gives 3), or null if it is no whole number.
     */
    private static Integer wholeNumber(String value) {
        try {
            float number = Float.parseFloat(value);
            return number == Math.rint(number) && !Float.isInfinite(number) ? Integer.valueOf((int) number) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
