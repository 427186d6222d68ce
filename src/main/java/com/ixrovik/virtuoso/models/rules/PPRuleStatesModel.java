package com.ixrovik.virtuoso.models.rules;

import java.io.Serializable;
import java.util.List;

/**
 * The states a rule checks: a plain list, or "and" groups when there is no plain list.
 */
public class PPRuleStatesModel implements Serializable {

    private List<PPRulePropertyModel> state;

    private List<PPRuleAndModel> and;

    public List<PPRulePropertyModel> getState() {
        return state;
    }

    public void setState(List<PPRulePropertyModel> state) {
        this.state = state;
    }

    public List<PPRuleAndModel> getAnd() {
        return and;
    }

    public void setAnd(List<PPRuleAndModel> and) {
        this.and = and;
    }
}
