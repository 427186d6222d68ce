package com.ixrovik.virtuoso.models.rules;

/**
 * A phrase offered in the rule editor.
 */
public class PPRulePhraseModel {

    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
