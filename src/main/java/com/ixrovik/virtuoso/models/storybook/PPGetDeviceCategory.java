package com.ixrovik.virtuoso.models.storybook;

import java.util.List;

/**
 * An entry of the device catalogue: a heading (no parent, no models) or a kind of device under a
 * heading with the models of that kind.
 */
public class PPGetDeviceCategory {

    private String id;

    /**
     * Id of the heading this entry is listed under; empty for a heading.
     */
    private String parentId;

    /**
     * Name of the entry's glyph in the icon font.
     */
    private String icon;

    private LocalizedText name;

    private List<Model> models;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public LocalizedText getName() {
        return name;
    }

    public void setName(LocalizedText name) {
        this.name = name;
    }

    public List<Model> getModels() {
        return models;
    }

    public void setModels(List<Model> models) {
        this.models = models;
    }
}
