package com.ixrovik.virtuoso.models;

import java.util.ArrayList;

/**
 * The user's professional monitoring call center: the verbal code word, the alarm permit id and
 * the people the call center calls.
 */
public class PPCallCenterModel {

    /**
     * Verbal password the call center asks for.
     */
    private String codeWord;

    /**
     * Alarm permit id of the location.
     */
    private String permitId;

    /**
     * The call tree contacts, in the order they are called.
     */
    private ArrayList<PPCallCenterContactsModel> callCenterContactsModelArrayList = new ArrayList<PPCallCenterContactsModel>();

    public String getCodeWord() {
        return codeWord;
    }

    public void setCodeWord(String codeWord) {
        this.codeWord = codeWord;
    }

    public String getPermitId() {
        return permitId;
    }

    public void setPermitId(String permitId) {
        this.permitId = permitId;
    }

    public ArrayList<PPCallCenterContactsModel> getCallCenterContactsModelArrayList() {
        return callCenterContactsModelArrayList;
    }

    public void setCallCenterContactsModelArrayList(ArrayList<PPCallCenterContactsModel> contacts) {
        this.callCenterContactsModelArrayList = contacts;
    }
}
