package com.ixrovik.virtuoso.models.userinformations;

/**
 * The state of a location.
 */
public class PPUserInformationLocationStateModel {

    /**
     * Id of the state.
     */
    private int id;

    /**
     * Name of the state.
     */
    private String name;

    /**
     * Time zone id of the state.
     */
    private String timezone;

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

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
