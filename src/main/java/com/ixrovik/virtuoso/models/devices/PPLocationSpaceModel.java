package com.ixrovik.virtuoso.models.devices;

/**
 * A space (room) of the location that a device can be placed in.
 */
public class PPLocationSpaceModel {

    private int id;
    private int type;
    private String name;
    private boolean isActived;

    public PPLocationSpaceModel() {
    }

    /**
     * A space of that kind not yet created in the cloud (id -1).
     */
    public PPLocationSpaceModel(int type) {
        this.id = -1;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * True when the device is placed in this space.
     */
    public boolean getIsActived() {
        return isActived;
    }

    public void setIsActived(boolean isActived) {
        this.isActived = isActived;
    }
}
