package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPAddDeviceModel;
import com.ixrovik.virtuoso.models.PPBillingInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceActivationInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceGoalsModel;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterModel;
import com.ixrovik.virtuoso.models.PPDeviceRegistrationInfoModel;
import com.ixrovik.virtuoso.models.PPGatewayInformationModel;
import com.ixrovik.virtuoso.models.PPInstallationInstructionsModel;
import com.ixrovik.virtuoso.models.devices.PPFirmwareJobModel;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's devices: registration, the device list, updates, commands and parameters, goals,
 * activation, firmware jobs, billing and the supported products. The state the screens read comes
 * from the replies.
 */
public class DeviceManager extends BaseManager {

    /**
     * This phone's own camera, set by the device-list parser when the list holds it.
     */
    public static PPDeviceInfoModel localCamera = null;
    public static boolean noLocalCamera = true;

    /**
     * When set, the device screen refreshes by registering this phone again instead of asking for
     * the list.
     */
    public static boolean silentUpdateEnabled = false;

    private static DeviceManager instance = null;

    private List<PPDeviceInfoModel> devices = new ArrayList<PPDeviceInfoModel>();
    private PPDeviceRegistrationInfoModel registrationInfo = new PPDeviceRegistrationInfoModel();
    private PPDeviceActivationInfoModel activationInfo = new PPDeviceActivationInfoModel();
    private List<PPDeviceParameterModel> deviceParameters = new ArrayList<PPDeviceParameterModel>();
    private List<PPDeviceGoalsModel> deviceGoals = new ArrayList<PPDeviceGoalsModel>();
    private List<PPAddDeviceModel> supportedProducts = new ArrayList<PPAddDeviceModel>();
    private List<PPFirmwareJobModel> firmwareJobs = new ArrayList<PPFirmwareJobModel>();
    private PPBillingInfoModel billingInfo = new PPBillingInfoModel();
    private PPInstallationInstructionsModel installationInstructions = new PPInstallationInstructionsModel();

    private DeviceManager() {
        requestManager = new RequestManager(new ResponseHandler(this));
    }

    public static DeviceManager getInstance() {
        synchronized (DeviceManager.class) {
            if (instance == null) {
                instance = new DeviceManager();
            }
        }
        return instance;
    }

    /**
     * Pending requests are cancelled, so no reply arrives after the instance is gone.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.requestManager.cancelAll();
            instance.requestManager.release();
            instance = null;
            localCamera = null;
            noLocalCamera = true;
        }
    }

    /**
     * A device-list reply is parsed into a new list, which replaces the old one here on the main
     * thread, so a list a screen holds never changes under it.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 151 || reqid == 165) {
            devices = (List<PPDeviceInfoModel>) obj;
        }
        notifyListeners(reqid, arg1, arg2, obj, tag);
    }

    private static JSONObject params(String tag) {
        JSONObject json = new JSONObject();
        json.put("TAG", tag);
        return json;
    }

    // ----------------------------------------------------------------------
    // REQUESTS
    // ----------------------------------------------------------------------

    /**
     * Registers this phone as a device of the given type and name. The reply (150) holds the
     * token it authenticates with.
     */
    public void registerDevice(String tag, String productId, String authenticate, String desc) {
        JSONObject json = params(tag);
        json.put("deviceId", AppUtils.getDeviceUuid(AppController.getInstance().getContext()) + "::"
                + AppController.getInstance().getSettings().getUserId());
        json.put("productId", productId);
        json.put("authenticate", authenticate);
        json.put("desc", desc);
        requestManager.sendPost(150, json, registrationInfo);
    }

    /**
     * Adds a device by the id read from its code and its product id (null when unknown). The
     * reply (166) gives the id it was registered under.
     */
    public void registerDevice(String tag, String deviceId, String productId) {
        JSONObject json = params(tag);
        json.put("deviceId", deviceId);
        json.put("productId", productId);
        requestManager.sendPost(166, json, registrationInfo);
    }

    /**
     * The device list, grouped under its separators (151).
     */
    public void requestDeviceList(String tag) {
        requestManager.sendGet(151, params(tag), new ArrayList<PPDeviceInfoModel>());
    }

    /**
     * The same list as the device screen's request (165).
     */
    public void requestDeviceSeparateInfo(String tag) {
        requestManager.sendGet(165, params(tag), new ArrayList<PPDeviceInfoModel>());
    }

    /**
     * Changes the fields of the device given in the JSON object, e.g. "desc", "goalId" or
     * "newDevice".
     */
    public void updateDevice(String tag, String deviceId, JSONObject device) {
        JSONObject json = params(tag);
        json.putAll(device);
        json.put("deviceId", deviceId);
        requestManager.sendPut(154, json);
    }

    public void deleteDevice(String tag, String deviceId) {
        JSONObject json = params(tag);
        json.put("deviceId", deviceId);
        requestManager.sendDelete(155, json);
    }

    public void requestDeviceActivationInfo(String tag, String deviceType) {
        JSONObject json = params(tag);
        json.put("deviceType", deviceType);
        requestManager.sendGet(159, json, activationInfo);
    }

    /**
     * Status 2 schedules the update of the device's firmware at the given time, status 3 cancels
     * it.
     */
    public void putFirmwareUpdateStatus(String tag, String deviceId, int status, long timeMs) {
        JSONObject json = params(tag);
        json.put("deviceId", deviceId);
        json.put("status", status);
        json.put("startTimeMs", timeMs);
        requestManager.sendPut(168, json);
    }

    public void requestFirmwareJobs(String tag) {
        requestManager.sendGet(169, params(tag), firmwareJobs);
    }

    /**
     * The current parameters of one device (170). hasParameter, getParameterValue and the mode
     * values read them.
     */
    public void requestCurrentMeasurements(String tag, String deviceId) {
        JSONObject json = params(tag);
        json.put("deviceId", deviceId);
        requestManager.sendGet(170, json, deviceParameters);
    }

    /**
     * Sends one parameter to a device (171).
     */
    public void setParameter(String tag, String name, String value, String deviceId) {
        JSONObject parameter = new JSONObject();
        parameter.put("name", name);
        parameter.put("value", value);
        setParameters(tag, deviceId, Collections.singletonList(parameter));
    }

    /**
     * Sends parameters, each a JSON object with "name" and "value", to a device (171).
     */
    public void setParameters(String tag, String deviceId, List<?> parameters) {
        JSONObject json = params(tag);
        json.put("deviceId", deviceId);
        json.put("params", parameters);
        requestManager.sendPut(171, json);
    }

    public void requestBillingInformation(String tag) {
        requestManager.sendGet(255, params(tag), billingInfo);
    }

    /**
     * Saves the electricity rate given as "id" and "value".
     */
    public void updateBillingInformation(String tag, JSONObject rate) {
        JSONObject json = params(tag);
        json.putAll(rate);
        requestManager.sendPut(256, json);
    }

    /**
     * The products that can be added (260): those of the given type, or with dependency those
     * that depend on it, or all when the type is null. The filter's "attrName" keeps only the
     * products that have that attribute.
     */
    public void requestSupportedProducts(String tag, JSONObject filter, String deviceType, boolean dependency) {
        JSONObject json = params(tag);
        if (filter != null) {
            json.putAll(filter);
        }
        json.put("deviceType", deviceType);
        json.put("dependency", dependency);
        requestManager.sendGet(260, json, supportedProducts);
    }

    public void requestDeviceGoalsByType(String tag, String deviceType) {
        JSONObject json = params(tag);
        json.put("deviceType", deviceType);
        requestManager.sendGet(275, json, deviceGoals);
    }

    // ----------------------------------------------------------------------
    // STATE
    // ----------------------------------------------------------------------

    /**
     * The rows of the last device list, separators included.
     */
    public List<PPDeviceInfoModel> getDevices() {
        return devices;
    }

    /**
     * The device of that id, a gateway too: the list shows a gateway as the separator row heading
     * its devices.
     */
    public PPDeviceInfoModel getDevice(String deviceId) {
        for (PPDeviceInfoModel device : devices) {
            if (device.sDeviceId != null && device.sDeviceId.equals(deviceId)) {
                return device;
            }
        }
        return null;
    }

    public PPDeviceInfoModel getDeviceByType(int deviceType) {
        for (PPDeviceInfoModel device : devices) {
            if (!device.bSeparator && device.nDeviceType == deviceType) {
                return device;
            }
        }
        return null;
    }

    public boolean hasDevice(String deviceId) {
        return getDevice(deviceId) != null;
    }

    public int getDeviceCount() {
        int count = 0;
        for (PPDeviceInfoModel device : devices) {
            if (!device.bSeparator) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when the list holds a device of the user's own, which may be deleted.
     */
    public boolean canEditDevices() {
        for (PPDeviceInfoModel device : devices) {
            if (!device.bSeparator && !device.bShared) {
                return true;
            }
        }
        return false;
    }

    public String getDeviceTitle(String deviceId) {
        PPDeviceInfoModel device = getDevice(deviceId);
        return device == null ? null : device.sDescription;
    }

    public String getIconName(String deviceId) {
        PPDeviceInfoModel device = getDevice(deviceId);
        return device == null ? null : device.sIcon;
    }

    public int getDeviceType(String deviceId) {
        PPDeviceInfoModel device = getDevice(deviceId);
        return device == null ? -1 : device.nDeviceType;
    }

    public int getGoalId(String deviceId) {
        PPDeviceInfoModel device = getDevice(deviceId);
        return device == null ? 0 : device.nGoalId;
    }

    /**
     * The value of the device's "state" parameter in the device list.
     */
    public String getDeviceState(String deviceId) {
        PPDeviceInfoModel device = getDevice(deviceId);
        return device == null ? null : find(device.getDeviceParameters(), "state", null);
    }

    /**
     * A newly added device, not yet set up (its goal not yet chosen), or null.
     */
    public PPDeviceInfoModel getActivatedDevice() {
        for (PPDeviceInfoModel device : devices) {
            if (!device.bSeparator && device.bNewDevice) {
                return device;
            }
        }
        return null;
    }

    /**
     * A newly added device that joined over Wi-Fi by itself rather than through a gateway, or null.
     */
    public PPDeviceInfoModel getWifiPairedDevice() {
        for (PPDeviceInfoModel device : devices) {
            if (!device.bSeparator && device.bNewDevice && device.sProxyId == null) {
                return device;
            }
        }
        return null;
    }

    public int getActivatedDeviceType() {
        PPDeviceInfoModel device = getActivatedDevice();
        return device == null ? 0 : device.nDeviceType;
    }

    public boolean hasNewDevices() {
        return getActivatedDevice() != null;
    }

    /**
     * True when the newly added device is online.
     */
    public boolean isDeviceConnected() {
        PPDeviceInfoModel device = getActivatedDevice();
        return device != null && device.bConnected;
    }

    /**
     * The connected gateways of the given types. The list shows gateways as separator rows, so
     * those rows count too.
     */
    public ArrayList<PPGatewayInformationModel> getGatewayInformation(List<Integer> deviceTypes) {
        ArrayList<PPGatewayInformationModel> gateways = new ArrayList<PPGatewayInformationModel>();
        for (PPDeviceInfoModel device : devices) {
            if (device.bConnected && deviceTypes != null && deviceTypes.contains(device.nDeviceType)) {
                PPGatewayInformationModel gateway = new PPGatewayInformationModel();
                gateway.setDeviceId(device.sDeviceId);
                gateway.setIsConnected(true);
                gateway.setDescription(device.sDescription);
                gateways.add(gateway);
            }
        }
        return gateways;
    }

    public PPDeviceRegistrationInfoModel getDeviceRegistrationInfo() {
        return registrationInfo;
    }

    public String getRegisteredDeviceId() {
        return registrationInfo.sDeviceId;
    }

    public void setRegisteredDeviceId(String deviceId) {
        registrationInfo.sDeviceId = deviceId;
    }

    public PPDeviceActivationInfoModel getDeviceActivationInfo() {
        return activationInfo;
    }

    public List<PPDeviceParameterModel> getDeviceParameters() {
        return deviceParameters;
    }

    /**
     * The value of the parameter of that name, with that index unless the index is null.
     */
    private String find(List<PPDeviceParameterInfoModel> parameters, String name, String index) {
        for (PPDeviceParameterInfoModel parameter : parameters) {
            if (name.equals(parameter.getName()) && (index == null || index.equals(parameter.getIndex()))) {
                return parameter.getValue();
            }
        }
        return null;
    }

    /**
     * Looks in the parameters of requestCurrentMeasurements' device.
     */
    private String findParameter(String name, String index) {
        for (PPDeviceParameterModel model : deviceParameters) {
            String value = find(model.getDeviceParametersInfoModel(), name, index);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public boolean hasParameter(String name) {
        return findParameter(name, null) != null;
    }

    public String getParameterValue(String name) {
        return findParameter(name, null);
    }

    /**
     * The comma separated values the parameter takes in the given mode, e.g. "tempValues" in
     * system mode 3.
     */
    public String getModeValues(String name, int mode) {
        return findParameter(name, Integer.toString(mode));
    }

    public boolean hasModeValues(String name, int mode) {
        return getModeValues(name, mode) != null;
    }

    /**
     * True when a camera's parameters let its motion detection be switched.
     */
    public boolean isMotionSupported(List<PPDeviceParameterInfoModel> parameters) {
        return parameters != null && find(parameters, "motionStatus", null) != null;
    }

    /**
     * Never null.
     */
    public List<PPDeviceGoalsModel> getDeviceGoals() {
        return deviceGoals;
    }

    public PPInstallationInstructionsModel getInstallationInstructions() {
        return installationInstructions;
    }

    public List<PPFirmwareJobModel> getFirmwareJobs() {
        return firmwareJobs;
    }

    public PPBillingInfoModel getBillingInfo() {
        return billingInfo;
    }

    public List<PPAddDeviceModel> getSupportedProducts() {
        return supportedProducts;
    }

    private PPAddDeviceModel getProduct(int deviceType) {
        for (PPAddDeviceModel product : supportedProducts) {
            if (!product.isSeparator() && product.getDeviceTypeId() == deviceType) {
                return product;
            }
        }
        return null;
    }

    /**
     * The value of an attribute of the device type in the supported products, or null.
     */
    public String getAttributeValue(String attrName, int deviceType) {
        PPAddDeviceModel product = getProduct(deviceType);
        return product == null ? null : product.attributeValue(attrName);
    }

    public boolean isFeatureSupported(int deviceType, String feature) {
        return "true".equals(getAttributeValue(feature, deviceType));
    }

    public String getDeviceTypeName(int deviceType) {
        PPAddDeviceModel product = getProduct(deviceType);
        return product == null ? null : product.getName();
    }

    public String getDefaultDeviceName(int deviceType) {
        String name = getAttributeValue("defaultDescription", deviceType);
        return name != null ? name : getDeviceTypeName(deviceType);
    }

    /**
     * True when the gateway can take one more device: it serves fewer devices than the
     * "maxDevices" attribute of its type in the given products allows.
     */
    public boolean canAddDevice(String gatewayId, List<PPAddDeviceModel> products) {
        PPDeviceInfoModel gateway = getDevice(gatewayId);
        if (gateway == null) {
            return false;
        }
        String max = null;
        for (PPAddDeviceModel product : products) {
            if (product.getDeviceTypeId() == gateway.nDeviceType) {
                max = product.attributeValue("maxDevices");
            }
        }
        int served = 0;
        for (PPDeviceInfoModel device : devices) {
            if (!device.bSeparator && gatewayId.equals(device.sProxyId)) {
                served++;
            }
        }
        return max == null || served < Integer.parseInt(max);
    }
}
