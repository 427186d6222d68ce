package com.ixrovik.virtuoso;

import com.ixrovik.presencepro.R;

/**
 * Resource ids the library reads, under the names the library uses. They alias the app's R, so
 * the library and the app share one set of resources.
 */
public class AppResources {

    public static class StringIds {
        public static final int device_name_entry_sensor = R.string.device_name_entry_sensor;
        public static final int device_name_humidity_temp_light_sensor = R.string.device_name_humidity_temp_light_sensor;
        public static final int device_name_humidity_temp_sensor = R.string.device_name_humidity_temp_sensor;
        public static final int device_name_motion_sensor = R.string.device_name_motion_sensor;
        public static final int device_name_presence_gateway = R.string.device_name_presence_gateway;
        public static final int device_name_smart_led = R.string.device_name_smart_led;
        public static final int device_name_smart_plug = R.string.device_name_smart_plug;
        public static final int device_name_temperature_sensor = R.string.device_name_temperature_sensor;
        public static final int device_name_touch_sensor = R.string.device_name_touch_sensor;
        public static final int device_name_water_sensor = R.string.device_name_water_sensor;
        public static final int mode_away_readable = R.string.mode_away_readable;
        public static final int mode_home_readable = R.string.mode_home_readable;
        public static final int mode_sleep_readable = R.string.mode_sleep_readable;
        public static final int mode_stay_readable = R.string.mode_stay_readable;
        public static final int mode_test_readable = R.string.mode_test_readable;
        public static final int mode_vacation_readabale = R.string.mode_vacation_readable;
        public static final int rule_and = R.string.rule_and;
        public static final int rule_then = R.string.rule_then;
        public static final int rules_mode_unknown = R.string.rules_mode_unknown;
        public static final int separator_admin_tools = R.string.separator_admin_tools;
        public static final int separator_alarms = R.string.separator_alarms;
        public static final int separator_analytics = R.string.separator_analytics;
        public static final int separator_audio = R.string.separator_audio;
        public static final int separator_cameras = R.string.separator_cameras;
        public static final int separator_climate_control = R.string.separator_climate_control;
        public static final int separator_displays = R.string.separator_displays;
        public static final int separator_environmental = R.string.separator_environmental;
        public static final int separator_health = R.string.separator_health;
        public static final int separator_lighting = R.string.separator_lighting;
        public static final int separator_locks = R.string.separator_locks;
        public static final int separator_media = R.string.separator_media;
        public static final int separator_meter = R.string.separator_meter;
        public static final int separator_meters = R.string.separator_meters;
        public static final int separator_miscellaneous = R.string.separator_miscellaneous;
        public static final int separator_monster = R.string.separator_monster;
        public static final int separator_other_devices = R.string.separator_other_devices;
        public static final int separator_other_gateway = R.string.separator_other_gateway;
        public static final int separator_perimeter_monitoring = R.string.separator_perimeter_monitoring;
        public static final int separator_remote_cameras = R.string.separator_remote_cameras;
        public static final int separator_remote_control = R.string.separator_remote_control;
        public static final int separator_robotics = R.string.separator_robotics;
        public static final int separator_routers_gateway = R.string.separator_routers_gateway;
        public static final int separator_safety = R.string.separator_safety;
        public static final int separator_security = R.string.separator_security;
        public static final int separator_sensors = R.string.separator_sensors;
        public static final int separator_shades = R.string.separator_shades;
        public static final int separator_social = R.string.separator_social;
        public static final int separator_solar = R.string.separator_solar;
        public static final int separator_switches = R.string.separator_switches;
        public static final int separator_thermostats = R.string.separator_thermostats;
        public static final int separator_this_camera = R.string.separator_this_camera;
        public static final int separator_toys = R.string.separator_toys;
        public static final int separator_transportation = R.string.separator_transportation;
        public static final int separator_unknown = R.string.separator_unknown;
        public static final int separator_videos = R.string.separator_videos;
        public static final int separator_water = R.string.separator_water;
        public static final int time_hour = R.string.time_hour;
        public static final int time_min = R.string.time_min;
        public static final int time_sec = R.string.time_sec;
        public static final int vantage_point_1 = R.string.vantage_point_1;
        public static final int vantage_point_2 = R.string.vantage_point_2;
        public static final int vantage_point_3 = R.string.vantage_point_3;
        public static final int error_bad_credentials = R.string.error_bad_credentials;
        public static final int error_account_locked = R.string.error_account_locked;
        public static final int error_duplicate_user = R.string.error_duplicate_user;
        public static final int error_not_available = R.string.error_not_available;
        public static final int error_bad_api_key = R.string.error_bad_api_key;
        public static final int error_network = R.string.error_network;
        public static final int error_unknown = R.string.error_unknown;
    }
}
