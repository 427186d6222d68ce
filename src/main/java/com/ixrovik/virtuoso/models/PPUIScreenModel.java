package com.ixrovik.virtuoso.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the UI screens, with its rows.
 */
public class PPUIScreenModel {

    /**
     * Title of the section.
     */
    public String sSectionName;

    /**
     * Organization the section belongs to.
     */
    public String sOrganizationId;

    /**
     * The rows of the section.
     */
    private List<PPUIScreenItemModel> uiScreenItemModel = new ArrayList<PPUIScreenItemModel>();

    public List<PPUIScreenItemModel> getUIScreenItemModel() {
        return uiScreenItemModel;
    }

    public void setUiScreenItemModel(List<PPUIScreenItemModel> uiScreenItemModel) {
        this.uiScreenItemModel = uiScreenItemModel;
    }
}
