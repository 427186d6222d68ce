package com.ixrovik.virtuoso.models.devices;

/**
 * An attribute of a device's type, e.g. "deviceListIcon".
 */
public class PPDeviceTypeAttributeModel {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
