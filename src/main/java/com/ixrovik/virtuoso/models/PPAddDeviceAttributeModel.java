package com.ixrovik.virtuoso.models;

/**
 * An attribute of a device type, e.g. "category", "storeUrl" or "defaultDescription".
 */
public class PPAddDeviceAttributeModel {

    private String attrName;
    private String attrValue;

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }
}
