package com.ixrovik.virtuoso.models.storybook;

/**
 * A text of the catalogue by language; the app shows the English one.
 */
public class LocalizedText {

    private String en;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }
}
