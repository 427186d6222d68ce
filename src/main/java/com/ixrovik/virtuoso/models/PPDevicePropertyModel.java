package com.ixrovik.virtuoso.models;

/**
 * A property of a device: its name and its value.
 */
public class PPDevicePropertyModel {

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
