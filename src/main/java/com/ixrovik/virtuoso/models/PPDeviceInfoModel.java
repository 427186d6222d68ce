package com.ixrovik.virtuoso.models;

import com.ixrovik.virtuoso.models.devices.PPDeviceParameterModel;
import com.ixrovik.virtuoso.models.devices.PPLocationSpaceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the device list: a device, or a separator that heads a group of devices.
 */
public class PPDeviceInfoModel {

    public String sDeviceId;
    public String sProxyId;
    public String sDescription;
    public String sIcon;
    public String sDeviceListIcon;
    public String sLastDataReceivedDate;
    public String sLastMeasureDate;
    public String sLastDate;
    public String sDeviceDetailURL;

    /**
     * Title of a separator row.
     */
    public String sListTitle;

    public int nDeviceType;
    public int nDeviceCategory;
    public int nGoalId;
    public int nLocationId;
    public int nLastLevel;
    public int iRobotType;

    public long lastMeasureDateMs;
    public long lastConnectedDateMs;

    public boolean bConnected;
    public boolean bNewDevice;
    public boolean bShared;
    public boolean bLocalCamera;
    public boolean bSeparator;
    public boolean bEnableMultiSpaces;

    private List<PPDeviceParameterInfoModel> deviceParameters = new ArrayList<PPDeviceParameterInfoModel>();
    private List<PPLocationSpaceModel> deviceSpaces = new ArrayList<PPLocationSpaceModel>();

    public PPDeviceInfoModel() {
    }

    /**
     * A separator row with its title.
     */
    public PPDeviceInfoModel(String title, boolean separator) {
        this.sListTitle = title;
        this.bSeparator = separator;
    }

    /**
     * Adds the parameters of the device-list reply to this device.
     */
    public void addDeviceParameters(List<PPDeviceParameterModel> parameters) {
        for (PPDeviceParameterModel parameter : parameters) {
            deviceParameters.add(new PPDeviceParameterInfoModel(parameter.getName(), parameter.getValue()));
        }
    }

    public List<PPDeviceParameterInfoModel> getDeviceParameters() {
        return deviceParameters;
    }

    public String getDeviceDetailURL() {
        return sDeviceDetailURL;
    }

    public List<PPLocationSpaceModel> getDeviceSpaces() {
        return deviceSpaces;
    }

    public void setDeviceSpaces(List<PPLocationSpaceModel> deviceSpaces) {
        this.deviceSpaces = deviceSpaces;
    }
}
