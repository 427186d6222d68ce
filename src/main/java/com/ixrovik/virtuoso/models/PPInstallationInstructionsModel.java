package com.ixrovik.virtuoso.models;

/**
 * How to install a device of some type.
 */
public class PPInstallationInstructionsModel {

    private String installationDetail;

    public String getInstallationDetail() {
        return installationDetail;
    }

    public void setInstallationDetail(String installationDetail) {
        this.installationDetail = installationDetail;
    }
}
