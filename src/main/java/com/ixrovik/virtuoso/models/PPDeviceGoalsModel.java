package com.ixrovik.virtuoso.models;

/**
 * A goal (scenario) a device of some type can be used for.
 */
public class PPDeviceGoalsModel {

    private int id;
    private String name;
    private String desc;
    private String category;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
