package com.ixrovik.virtuoso.models;

/**
 * How many devices, files, rules and friends the user has.
 */
public class PPUserTotalsModel {

    /**
     * Number of devices.
     */
    private int devicesTotal;

    /**
     * Number of files.
     */
    private int filesTotal;

    /**
     * Number of rules.
     */
    private int rulesTotal;

    /**
     * Number of friends.
     */
    private int friendsTotal;

    public int getDevicesTotal() {
        return devicesTotal;
    }

    public void setDevicesTotal(int devicesTotal) {
        this.devicesTotal = devicesTotal;
    }

    public int getFilesTotal() {
        return filesTotal;
    }

    public void setFilesTotal(int filesTotal) {
        this.filesTotal = filesTotal;
    }

    public int getRulesTotal() {
        return rulesTotal;
    }

    public void setRulesTotal(int rulesTotal) {
        this.rulesTotal = rulesTotal;
    }

    public int getFriendsTotal() {
        return friendsTotal;
    }

    public void setFriendsTotal(int friendsTotal) {
        this.friendsTotal = friendsTotal;
    }
}
