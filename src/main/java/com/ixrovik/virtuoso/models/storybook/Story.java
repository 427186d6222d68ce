package com.ixrovik.virtuoso.models.storybook;

import java.util.ArrayList;
import java.util.List;

/**
 * One story of a device model's pairing: the pages shown in turn, and the pairing details the
 * screens copy onto it as the flow goes on. Ids: 1 connect the device, 2 connected, 3 connection
 * failed, 4 installation, 20 authorised.
 */
public class Story {

    private int id;

    private String title;

    /**
     * How the device pairs: 1 by scanning its QR code, 4 through the maker's web page (OAuth),
     * 8 through a gateway, 32 over Wi-Fi.
     */
    private int pairingType;

    private int deviceType;

    /**
     * The third-party application that pairs the device, for pairing type 4.
     */
    private int oauthAppId;

    private String deviceName;

    private List<Page> pages = new ArrayList<Page>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPairingType() {
        return pairingType;
    }

    public void setPairingType(int pairingType) {
        this.pairingType = pairingType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getOauthAppId() {
        return oauthAppId;
    }

    public void setOauthAppId(int oauthAppId) {
        this.oauthAppId = oauthAppId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }
}
