package com.ixrovik.virtuoso.models.storybook;

/**
 * A picture of a device model.
 */
public class Medium {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
