package com.ixrovik.virtuoso.models;

/**
 * A row of a UI screen section.
 */
public class PPUIScreenItemModel {

    /**
     * Title of the row.
     */
    private String itemName;

    /**
     * Status text of the row.
     */
    private String itemDetails;

    /**
     * Icon path under /img/enterprise/.
     */
    private String itemIcons;

    /**
     * Product the row opens.
     */
    private String itemProduct;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDetails() {
        return itemDetails;
    }

    public void setItemDetails(String itemDetails) {
        this.itemDetails = itemDetails;
    }

    public String getItemIcons() {
        return itemIcons;
    }

    public void setItemIcons(String itemIcons) {
        this.itemIcons = itemIcons;
    }

    public String getItemProduct() {
        return itemProduct;
    }

    public void setItemProduct(String itemProduct) {
        this.itemProduct = itemProduct;
    }
}
