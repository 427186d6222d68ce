package com.ixrovik.virtuoso.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A product that can be added, with the attributes of its device type, or a separator that heads
 * a group of products.
 */
public class PPAddDeviceModel {

    private int deviceTypeId;
    private String name;
    private boolean separator;
    private String separatorName;
    private List<PPAddDeviceAttributeModel> attributes = new ArrayList<PPAddDeviceAttributeModel>();

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSeparator() {
        return separator;
    }

    public void setSeparator(boolean separator) {
        this.separator = separator;
    }

    public String getSeparatorName() {
        return separatorName;
    }

    public void setSeparatorName(String separatorName) {
        this.separatorName = separatorName;
    }

    public List<PPAddDeviceAttributeModel> getAttrbuteList() {
        return attributes;
    }

    public void setAttributes(List<PPAddDeviceAttributeModel> attributes) {
        this.attributes = attributes;
    }

    /**
     * The value of the attribute of that name, or null when the product has none.
     */
    public String attributeValue(String attrName) {
        for (PPAddDeviceAttributeModel attribute : attributes) {
            if (attrName.equals(attribute.getAttrName())) {
                return attribute.getAttrValue();
            }
        }
        return null;
    }
}
