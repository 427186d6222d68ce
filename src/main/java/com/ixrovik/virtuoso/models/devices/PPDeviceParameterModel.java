package com.ixrovik.virtuoso.models.devices;

/**
 * A parameter of a device in the device list: its name and its value.
 */
public class PPDeviceParameterModel {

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
