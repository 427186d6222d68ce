package com.ixrovik.virtuoso.models.storybook;

import android.graphics.Bitmap;

/**
 * A page of a story: its HTML and the button under it.
 */
public class Page {

    private String htmlContent;

    /**
     * What the button does: 0 next page, 1 the action of actionStyle, 3 take a photo, 6 choose
     * the Wi-Fi network, 7 contact support.
     */
    private int actionType;

    /**
     * Look of the button; 2 is the plain link that opens the connection-failed story.
     */
    private int actionStyle;

    /**
     * Text of the button; empty shows "Next".
     */
    private String actionDesc;

    /**
     * "picture" for a page that takes a photo.
     */
    private String style;

    /**
     * The QR code the page shows, made on the phone (never sent by the cloud).
     */
    private Bitmap bitmap;

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getActionStyle() {
        return actionStyle;
    }

    public void setActionStyle(int actionStyle) {
        this.actionStyle = actionStyle;
    }

    public String getActionDesc() {
        return actionDesc;
    }

    public void setActionDesc(String actionDesc) {
        this.actionDesc = actionDesc;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
