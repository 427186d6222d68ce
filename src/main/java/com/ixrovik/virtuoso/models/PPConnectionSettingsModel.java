package com.ixrovik.virtuoso.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One block of the cloud settings: the servers a device talks to.
 */
public class PPConnectionSettingsModel {

    /**
     * Name of the cloud the servers belong to.
     */
    private String name;

    private List<PPServerInformationModel> serverInformation = new ArrayList<PPServerInformationModel>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PPServerInformationModel> getServerInformation() {
        return serverInformation;
    }

    public void setServerInformation(List<PPServerInformationModel> serverInformation) {
        this.serverInformation = serverInformation;
    }
}
