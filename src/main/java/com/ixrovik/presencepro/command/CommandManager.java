package com.ixrovik.presencepro.command;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.manager.DeviceCommandManager;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes the commands the cloud queued for this phone as a camera, as its device-io long poll
 * returns them: {"data":{"commands":[{"commandId","name","value"}]}}. Each command is stored under
 * the camera-settings key of its parameter (where CameraSettings reads it back), handed to the
 * Handlers registered on DeviceCommandManager (what COMMAND_RECEIVED, obj the command) and
 * answered to the cloud with its result, "1" for a known parameter and "0" for any other.
 */
public class CommandManager {
    private static final String TAG = CommandManager.class.getSimpleName();

    /** The what of the message that hands a command to DeviceCommandManager's Handlers. */
    public static final int COMMAND_RECEIVED = 503;

    /** The camera parameters a command may set, and the camera-settings key each is kept under. */
    private static final Map<String, String> SETTING_KEYS = new HashMap<String, String>();

    static {
        SETTING_KEYS.put("selectedCamera", "selectedCamera");
        SETTING_KEYS.put("ppc.flashOn", "ppc.flashOn");
        SETTING_KEYS.put("ppc.motionCountDownTime", "ppc.motionCountDownTime");
        SETTING_KEYS.put("ppc.motionSensitivity", "ppc.motionSensitivity");
        SETTING_KEYS.put("ppc.rapidMotionStatus", "ppc.rapidMotionStatus");
        SETTING_KEYS.put("ppc.recordSeconds", "ppc.recordSeconds");
        SETTING_KEYS.put("audioStreaming", "audioStreaming");
        SETTING_KEYS.put("videoStreaming", "videoStreaming");
        SETTING_KEYS.put("accessCameraSettings", "accessCameraSettings");
        SETTING_KEYS.put("ppc.twitterStatus", "ppc.twitterStatus");
        SETTING_KEYS.put("twitterAutoShare", "twitterAutoShare");
        SETTING_KEYS.put("ppc.blackoutScreenOn", "ppc.blackoutScreenOn");
        SETTING_KEYS.put("motionStatus", "motionStatusParam");
        SETTING_KEYS.put("ppc.warningStatus", "ppc.warningStatus");
        SETTING_KEYS.put("ppc.recordFullDuration", "ppc.recordFullDuration");
        SETTING_KEYS.put("ppc.motionAlarm", "ppc.motionAlarm");
        SETTING_KEYS.put("ppc.streamStatus", "ppc.streamStatus");
    }

    private static CommandManager instance = null;

    private CommandManager() {
    }

    public static CommandManager getInstance() {
        synchronized (CommandManager.class) {
            if (instance == null) {
                instance = new CommandManager();
            }
        }
        return instance;
    }

    /**
     * One line of the long poll's reply.
     */
    public void handleCommands(String line) {
        handleCommands(JSONObject.parseObject(line));
    }

    /**
     * The long poll's reply; false when it carries no list of commands.
     */
    public boolean handleCommands(JSONObject reply) {
        if (reply == null) {
            return false;
        }
        JSONObject data = reply.getJSONObject("data");
        JSONArray commands = data == null ? null : data.getJSONArray("commands");
        if (commands == null) {
            Logger.logDebug(TAG, "no commands in " + reply);
            return false;
        }
        for (Object o : commands) {
            handleCommand((JSONObject) o);
        }
        return true;
    }

    private void handleCommand(JSONObject command) {
        String name = command.getString("name");
        String value = command.getString("value");
        Logger.logDebug(TAG, "command " + command.getString("commandId") + ": " + name + " = " + value);
        String result = "0";
        String key = name == null ? null : SETTING_KEYS.get(name);
        if (key != null) {
            try {
                PPApp.appSettings.putInt(Integer.parseInt(value), key);
                result = "1";
            } catch (NumberFormatException e) {
                Logger.logError(TAG, "not a number for " + name + ": " + value);
            }
        } else if ("ppc.warningText".equals(name)) {
            // CameraSettings reads the warning text under this phone's device id
            PPApp.appSettings.putString(value, AppUtils.getDeviceId(PPApp.appContext) + "ppc.warningText");
            result = "1";
        }
        DeviceCommandManager manager = DeviceCommandManager.getInstance();
        manager.onResponseSuccess(COMMAND_RECEIVED, 1, 0, command, null);
        try {
            manager.sendCommandResponse(command.getString("commandId"), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
