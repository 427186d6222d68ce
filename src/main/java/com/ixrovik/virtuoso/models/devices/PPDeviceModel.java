package com.ixrovik.virtuoso.models.devices;

import java.util.List;

/**
 * Class that represents a Device information model.
 */
public class PPDeviceModel {

    /**
     * The device's unique identifier
     */
    private String id;

    /**
     * The device's ProxyId
     */
    private String proxyId;

    /**
     * Property 'icon'.
     */
    private String icon;

    /**
     * Location ID.
     */
    private int locationId;

    /**
     * Property 'type'.
     */
    private int type;

    /**
     * TypeCategory.
     */
    private int typeCategory;

    /**
     * Property 'goalId'.
     */
    private int goalId;

    /**
     * Property 'desc'.
     */
    private String desc;

    /**
     * Property 'connected'.
     */
    private boolean connected;

    /**
     * Property 'newDevice'.
     */
    private boolean newDevice;

    /**
     * Property 'shared'.
     */
    private boolean shared;

    /**
     * Property 'typeAttributes'.
     */
    private List<PPDeviceTypeAttributeModel> typeAttributes;

    /**
     * Property 'parameters'.
     */
    private List<PPDeviceParameterModel> parameters;

    /**
     * Property 'spaces'.
     */
    private List<PPLocationSpaceModel> spaces;


    /**
     * Property 'lastDataReceivedDate'.
     */
    private String lastDataReceivedDate;

    /**
     * Property 'lastConnectedDate'.
     */
    private String lastConnectedDate;

    /**
     * Property 'lastConnectedDateMs'.
     */
    private long lastConnectedDateMs;

    /**
     * Property 'lastDataReceivedDateMs'.
     */
    private long lastDataReceivedDateMs;

    /**
     * Property 'lastMeasureDate'.
     */
    private String lastMeasureDate;

    /**
     * Property 'lastMeasureDateMs'.
     */
    private long lastMeasureDateMs;


    // ----------------------------------------------------------------------
    // GETTERS AND SETTERS
    // ----------------------------------------------------------------------


    /**
     * Getter for property 'id'.
     *
     * @return Value for property 'id'.
     */
    public String getId() {
        // All fields start as null, 0 or false and change only through these setters. No getter
        // fills in a default.
        return id;
    }

    /**
     * Setter for property 'id'.
     *
     * @param id Value to set for property 'id'.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Getter for property 'proxyId'.
     *
     * @return Value for property 'proxyId'.
     */
    public String getProxyId() {
        return proxyId;
    }

    /**
     * Setter for property 'proxyId'.
     *
     * @param proxyId Value to set for property 'proxyId'.
     */
    public void setProxyId(String proxyId) {
        this.proxyId = proxyId;
    }

    /**
     * Getter for property 'icon'.
     *
     * @return Value for property 'icon'.
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Setter for property 'icon'.
     *
     * @param icon Value to set for property 'icon'.
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Getter for property 'type'.
     *
     * @return Value for property 'type'.
     */
    public int getType() {
        // type and typeCategory are separate fields, and setting one leaves the other as it was.
        return type;
    }

    /**
     * Setter for property 'type'.
     *
     * @param type Value to set for property 'type'.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Getter for property 'typeCategory'.
     *
     * @return Value for property 'typeCategory'.
     */
    public int getTypeCategory() {
        return typeCategory;
    }

    /**
     * Setter for property 'typeCategory'.
     *
     * @param typeCategory Value to set for property 'typeCategory'.
     */
    public void setTypeCategory(int typeCategory) {
        this.typeCategory = typeCategory;
    }

    /**
     * Getter for property 'goalId'.
     *
     * @return Value for property 'goalId'.
     */
    public int getGoalId() {
        return goalId;
    }

    /**
     * Setter for property 'goalId'.
     *
     * @param goalId Value to set for property 'goalId'.
     */
    public void setGoalId(int goalId) {
        this.goalId = goalId;
    }

    /**
     * Getter for property 'locationId'.
     *
     * @return Value for property 'locationId'.
     */
    public int getLocationId() {
        // Stays 0 until setLocationId is called.
        return locationId;
    }

    /**
     * Setter for property 'locationId'.
     *
     * @param locationId Value to set for property 'locationId'.
     */
    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    /**
     * Getter for property 'desc'.
     *
     * @return Value for property 'desc'.
     */
    public String getDesc() {
        return desc;
    }

    /**
     * Setter for property 'desc'.
     *
     * @param desc Value to set for property 'desc'.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Getter for property 'connected'.
     *
     * @return Value for property 'connected'.
     */
    public boolean isConnected() {
        // Reads false until set, so a model that was never filled in looks disconnected.
        return connected;
    }

    /**
     * Setter for property 'connected'.
     *
     * @param connected Value to set for property 'connected'.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Getter for property 'newDevice'.
     *
     * @return Value for property 'newDevice'.
     */
    public boolean isNewDevice() {
        return newDevice;
    }

    /**
     * Setter for property 'newDevice'.
     *
     * @param newDevice Value to set for property 'newDevice'.
     */
    public void setNewDevice(boolean newDevice) {
        this.newDevice = newDevice;
    }

    /**
     * Getter for property 'shared'.
     *
     * @return Value for property 'shared'.
     */
    public boolean isShared() {
        return shared;
    }

    /**
     * Setter for property 'shared'.
     *
     * @param shared Value to set for property 'shared'.
     */
    public void setShared(boolean shared) {
        this.shared = shared;
    }

    /**
     * Getter for property 'typeAttributes'.
     *
     * @return Value for property 'typeAttributes'.
     */
    public List<PPDeviceTypeAttributeModel> getTypeAttributes() {
        // The list is stored and returned by reference, so edits made through either side are
        // visible to both. It is null until set.
        return typeAttributes;
    }

    /**
     * Setter for property 'typeAttributes'.
     *
     * @param typeAttributes Value to set for property 'typeAttributes'.
     */
    public void setTypeAttributes(List<PPDeviceTypeAttributeModel> typeAttributes) {
        this.typeAttributes = typeAttributes;
    }

    /**
     * Getter for property 'parameters'.
     *
     * @return Value for property 'parameters'.
     */
    public List<PPDeviceParameterModel> getParameters() {
        // Same reference rule as typeAttributes: the caller's list is kept, not copied, and may be
        // null.
        return this.parameters;
    }

    /**
     * Setter for property 'parameters'.
     *
     * @param parameters Value to set for property 'parameters'.
     */
    public void setParameters(List<PPDeviceParameterModel> parameters) {
        this.parameters = parameters;
    }

    /**
     * Getter for property 'spaces'.
     *
     * @return Value for property 'spaces'.
     */
    public List<PPLocationSpaceModel> getSpaces() {
        // Same reference rule as the other lists; null until setSpaces is called.
        return spaces;
    }

    /**
     * Setter for property 'spaces'.
     *
     * @param spaces Value to set for property 'spaces'.
     */
    public void setSpaces(List<PPLocationSpaceModel> spaces) {
        this.spaces = spaces;
    }

    /**
     * Getter for property 'lastDataReceivedDate'.
     *
     * @return Value for property 'lastDataReceivedDate'.
     */
    public String getLastDataReceivedDate() {
        // lastDataReceivedDate and lastDataReceivedDateMs are independent fields. Setting one
        // leaves the other unchanged, so set both to keep them matching.
        return lastDataReceivedDate;
    }

    /**
     * Setter for property 'lastDataReceivedDate'.
     *
     * @param lastDataReceivedDate Value to set for property 'lastDataReceivedDate'.
     */
    public void setLastDataReceivedDate(String lastDataReceivedDate) {
        this.lastDataReceivedDate = lastDataReceivedDate;
    }

    /**
     * Getter for property 'lastConnectedDate'.
     *
     * @return Value for property 'lastConnectedDate'.
     */
    public String getLastConnectedDate() {
        // The string and the Ms value of the last connection are stored separately. Neither is
        // derived from the other.
        return lastConnectedDate;
    }

    /**
     * Setter for property 'lastConnectedDate'.
     *
     * @param lastConnectedDate Value to set for property 'lastConnectedDate'.
     */
    public void setLastConnectedDate(String lastConnectedDate) {
        this.lastConnectedDate = lastConnectedDate;
    }

    /**
     * Getter for property 'lastConnectedDateMs'.
     *
     * @return Value for property 'lastConnectedDateMs'.
     */
    public long getLastConnectedDateMs() {
        // Stays 0 until set, which is indistinguishable from a stored value of 0.
        return lastConnectedDateMs;
    }

    /**
     * Setter for property 'lastConnectedDateMs'.
     *
     * @param lastConnectedDateMs Value to set for property 'lastConnectedDateMs'.
     */
    public void setLastConnectedDateMs(long lastConnectedDateMs) {
        this.lastConnectedDateMs = lastConnectedDateMs;
    }

    /**
     * Getter for property 'lastDataReceivedDateMs'.
     *
     * @return Value for property 'lastDataReceivedDateMs'.
     */
    public long getLastDataReceivedDateMs() {
        return lastDataReceivedDateMs;
    }

    /**
     * Setter for property 'lastDataReceivedDateMs'.
     *
     * @param lastDataReceivedDateMs Value to set for property 'lastDataReceivedDateMs'.
     */
    public void setLastDataReceivedDateMs(long lastDataReceivedDateMs) {
        this.lastDataReceivedDateMs = lastDataReceivedDateMs;
    }

    /**
     * Getter for property 'lastMeasureDate'.
     *
     * @return Value for property 'lastMeasureDate'.
     */
    public String getLastMeasureDate() {
        // Same pairing as the other dates: lastMeasureDateMs is not updated when this string is
        // set.
        return lastMeasureDate;
    }

    /**
     * Setter for property 'lastMeasureDate'.
     *
     * @param lastMeasureDate Value to set for property 'lastMeasureDate'.
     */
    public void setLastMeasureDate(String lastMeasureDate) {
        this.lastMeasureDate = lastMeasureDate;
    }

    /**
     * Getter for property 'lastMeasureDateMs'.
     *
     * @return Value for property 'lastMeasureDateMs'.
     */
    public long getLastMeasureDateMs() {
        return lastMeasureDateMs;
    }

    /**
     * Setter for property 'lastMeasureDateMs'.
     *
     * @param lastMeasureDateMs Value to set for property 'lastMeasureDateMs'.
     */
    public void setLastMeasureDateMs(long lastMeasureDateMs) {
        this.lastMeasureDateMs = lastMeasureDateMs;
    }
}
