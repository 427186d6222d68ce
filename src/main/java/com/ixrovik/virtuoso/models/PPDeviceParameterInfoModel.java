package com.ixrovik.virtuoso.models;

/**
 * One parameter of a device: its name, its value and, for parameters kept per mode, the index of
 * the mode.
 */
public class PPDeviceParameterInfoModel {

    private String name;
    private String value;
    private String index;

    public PPDeviceParameterInfoModel() {
    }

    public PPDeviceParameterInfoModel(String name, String value) {
        this.name = name;
        this.value = value;
    }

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

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
