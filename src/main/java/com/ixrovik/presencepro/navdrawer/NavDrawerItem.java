/*
 * Value holder for one drawer entry: an icon name, a title and an optional counter kept as text,
 * which the drawer adapter reads.
 */
package com.ixrovik.presencepro.navdrawer;

public class NavDrawerItem {

    /**
     * count stays "0" unless the four-argument constructor sets it, and it is shown as text
     * without being parsed.
     */
    private String icon, title, count = "0";

    // boolean to set visibility of the counter
    private boolean counterVisible = false;

    public NavDrawerItem() {
        count = "0";
        counterVisible = false;
    }

    /**
     * The counter stays hidden and count stays "0".
     */
    public NavDrawerItem(String title, String icon) {
        this.title = title;
        this.icon = icon;
    }

    public NavDrawerItem(String title, String icon, boolean isCounterVisible, String count) {
        this.title = title;
        this.icon = icon;
        this.counterVisible = isCounterVisible;
        this.count = count;
    }

    public String getTitle() {
        return this.title;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getCount() {
        return this.count;
    }

    public boolean isCounterVisible() {
        return this.counterVisible;
    }
}
