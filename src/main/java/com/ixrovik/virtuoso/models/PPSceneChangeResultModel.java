package com.ixrovik.virtuoso.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of a mode change: the devices the new mode starts sharing with friends, and those it
 * stops sharing.
 */
public class PPSceneChangeResultModel {

    private List<PPSceneChangeModel> sharedDevices = new ArrayList<PPSceneChangeModel>();
    private List<PPSceneChangeModel> stopSharingDevices = new ArrayList<PPSceneChangeModel>();

    public List<PPSceneChangeModel> getSharedDevices() {
        return sharedDevices;
    }

    public void setSharedDevices(List<PPSceneChangeModel> sharedDevices) {
        this.sharedDevices = sharedDevices;
    }

    public List<PPSceneChangeModel> getStopSharingDevices() {
        return stopSharingDevices;
    }

    public void setStopSharingDevices(List<PPSceneChangeModel> stopSharingDevices) {
        this.stopSharingDevices = stopSharingDevices;
    }
}
