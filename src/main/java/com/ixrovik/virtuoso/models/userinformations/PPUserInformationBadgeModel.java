package com.ixrovik.virtuoso.models.userinformations;

/**
 * A badge count of one type.
 */
public class PPUserInformationBadgeModel {

    /**
     * Type of the badge.
     */
    private int type;

    /**
     * Count of the badge.
     */
    private int count;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
