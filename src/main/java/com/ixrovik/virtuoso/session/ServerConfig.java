package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPConnectionSettingsModel;
import com.ixrovik.virtuoso.models.PPServerInformationModel;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The servers a device talks to: the cloud settings (102) with the device-io, app and streaming
 * servers, and the streaming server given for one camera (104).
 */
public class ServerConfig extends BaseManager {

    private static ServerConfig instance = null;

    private List<PPConnectionSettingsModel> connectionSettings;
    private PPServerInformationModel serverModel;

    private ServerConfig() {
        requestManager = new RequestManager(new ResponseHandler(this));
        requestParams = new HashMap(2);
        connectionSettings = new ArrayList<PPConnectionSettingsModel>();
        serverModel = new PPServerInformationModel();
    }

    public static ServerConfig getInstance() {
        synchronized (ServerConfig.class) {
            if (instance == null) {
                instance = new ServerConfig();
            }
        }
        return instance;
    }

    /**
     * The cloud settings of a device, its id given as "<uuid>::<userId>". A server type narrows
     * the reply to the servers of that type; null gives all of them.
     */
    public void requestCloudSettings(String tag, String deviceId, String serverType) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("deviceId", deviceId);
        jsonObj.put("type", serverType);
        jsonObj.put("TAG", tag);
        requestManager.sendGet(102, jsonObj, connectionSettings);
    }

    /**
     * The server of the given type (e.g. "streaming") for a device.
     */
    public void requestServer(String tag, String type, String deviceId, String ssl, String host,
                              String appName, String brand) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("type", type);
        jsonObj.put("deviceId", deviceId);
        jsonObj.put("ssl", ssl);
        jsonObj.put("host", host);
        jsonObj.put("appName", appName);
        jsonObj.put("brand", brand);
        jsonObj.put("TAG", tag);
        requestManager.sendGet(104, jsonObj, serverModel);
    }

    public List<PPConnectionSettingsModel> getConnectionSettings() {
        return connectionSettings;
    }

    public PPServerInformationModel getServerModel() {
        return serverModel;
    }

    /**
     * The device-io server of the cloud settings as "http(s)://host", or null before the settings
     * arrived.
     */
    public String getServerUrl() {
        PPServerInformationModel server = getDeviceIoServer();
        if (server == null) {
            return null;
        }
        return ("true".equalsIgnoreCase(server.getSsl()) ? "https://" : "http://") + server.getHost();
    }

    /**
     * The port of the device-io server, or null before the settings arrived.
     */
    public String getServerPort() {
        PPServerInformationModel server = getDeviceIoServer();
        return server == null ? null : server.getPort();
    }

    /**
     * The last "deviceio" entry of the settings wins, as on the screens that read them.
     */
    private PPServerInformationModel getDeviceIoServer() {
        PPServerInformationModel found = null;
        for (PPConnectionSettingsModel settings : connectionSettings) {
            for (PPServerInformationModel server : settings.getServerInformation()) {
                if ("deviceio".equals(server.getType())) {
                    found = server;
                }
            }
        }
        return found;
    }
}
