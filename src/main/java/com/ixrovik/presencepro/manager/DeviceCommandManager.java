/*
 * Sends device-parameter and command-result reports to the server and routes the replies to
 * Android Handlers. Handlers register under a purpose string. Each success or failure callback is
 * turned into a Message with the same what, arg1, arg2 and obj, and it goes to the handler for
 * that purpose, or to every registered handler when the purpose is null. Both send methods build
 * the same connection block (host, port, auth token, device id and TAG) from the app settings
 * before handing it to the web client.
 */
package com.ixrovik.presencepro.manager;

import android.os.Handler;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.camera.CameraSettings;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.web.WebClient;

import java.util.HashMap;

public class DeviceCommandManager implements ResponseListener {

    private static final String TAG = DeviceCommandManager.class.getSimpleName();

    /**
     * Keyed by purpose, so registering a second handler under the same purpose replaces the first.
     * The map is created in the constructor, so the null checks in register and unregister pass
     * once the object exists.
     */
    protected HashMap<String, Handler> handlers = null;

    private static DeviceCommandManager instance = null;

    /**
     * One response handler serves every request this manager sends.
     */
    private ResponseHandler callback = new ResponseHandler(this);

    private DeviceCommandManager() {
        initHandlers();
    }

    public static DeviceCommandManager getInstance() {
        synchronized (DeviceCommandManager.class) {
            if (instance == null) {
                instance = new DeviceCommandManager();
            }
        }
        return instance;
    }

    public void registerHandler(Handler handlerToRegister, String purpose) {
        if (handlers != null) {
            handlers.put(purpose, handlerToRegister);
        }
    }

    public void unregisterHandler(String purpose) {
        if (handlers != null) {
            handlers.remove(purpose);
        }
    }

    private void initHandlers() {
        handlers = new HashMap<String, Handler>(2);
    }

    /**
     * A null purpose broadcasts to all registered handlers, while an unknown purpose drops the
     * message. Each message is obtained from its target handler, so it is delivered on that
     * handler's looper thread.
     */
    protected void dispatch(int what, int arg1, int arg2, Object obj, String purpose) {
        if (purpose == null) {
            for (Handler listener : handlers.values()) {
                listener.obtainMessage(what, arg1, arg2, obj).sendToTarget();
            }
        } else {
            Handler h = handlers.get(purpose);
            if (h != null) {
                h.obtainMessage(what, arg1, arg2, obj).sendToTarget();
            }
        }
    }

    @Override
    public void onResponseSuccess(final int what, final int arg1, final int arg2, final Object obj, final String purpose) {
        dispatch(what, arg1, arg2, obj, purpose);
    }

    /**
     * Failures follow the same route as successes; a handler tells them apart only by the values
     * in the message.
     */
    @Override
    public void onResponseFailure(final int what, final int arg1, final int arg2, final Object obj, final String purpose) {
        dispatch(what, arg1, arg2, obj, purpose);
    }

    /**
     * Sends the camera's device parameters together with the
     * connection details of this device.
     */
    public void sendDeviceParameters(CameraSettings cs) {
        try {
            // The camera settings supply the parameter payload, which is passed next to the JSON
            // as a separate argument.
            Object[] data = cs.getDeviceParameters();
            JSONObject json = new JSONObject();
            // The id is the unique id and the user id joined by "::". For example, "abc"
            // and user 42 give "abc::42".
            String deviceID = AppUtils.getDeviceUuid(PPApp.appContext) + "::" + PPApp.appSettings.getUserId();
            String hostName = PPApp.appSettings.getDeviceIoHost();
            String port = PPApp.appSettings.getDeviceIoPort();
            // A failed put is only printed, so the request still goes out with whatever keys were
            // set before the failure.
            try {
                json.put("HostName", hostName);
                json.put("Port", port);
                json.put("EspToken", PPApp.appSettings.getAuthToken());
                json.put("deviceId", deviceID);
                json.put("TAG", TAG);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // The callback was built with this manager as its listener, which is where onResponseSuccess
            // and onResponseFailure are implemented.
            WebClient.sendParameterRequest(501, callback, json, data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the result of a command, identified by its command id,
     * together with the connection details of this device.
     */
    public void sendCommandResponse(String xid, String result) {
        try {
            JSONObject json = new JSONObject();
            String deviceID = AppUtils.getDeviceUuid(PPApp.appContext) + "::" + PPApp.appSettings.getUserId();
            String hostName = PPApp.appSettings.getDeviceIoHost();
            String port = PPApp.appSettings.getDeviceIoPort();
            try {
                json.put("HostName", hostName);
                json.put("Port", port);
                json.put("EspToken", PPApp.appSettings.getAuthToken());
                json.put("deviceId", deviceID);
                json.put("TAG", TAG);
                // With a null command id, neither commandId nor result is added and only the
                // connection details are sent; with a non-null id, result is added as given.
                if (xid != null) {
                    json.put("commandId", xid);
                    json.put("result", result);
                }
                Logger.logDebug(TAG, "requestCommandResponse!!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.logDebug(TAG, "xd: " + xid);
            // Unlike the parameter report, this uses sendRequest with no extra payload.
            WebClient.sendRequest(502, callback, json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
