package com.ixrovik.virtuoso.models.rules;

import java.io.Serializable;
import java.util.List;

/**
 * States of a rule that must all hold.
 */
public class PPRuleAndModel implements Serializable {

    private List<PPRulePropertyModel> state;

    public List<PPRulePropertyModel> getState() {
        return state;
    }

    public void setState(List<PPRulePropertyModel> state) {
        this.state = state;
    }
}
