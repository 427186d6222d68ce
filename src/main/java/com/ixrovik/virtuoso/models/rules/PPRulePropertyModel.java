package com.ixrovik.virtuoso.models.rules;

import java.io.Serializable;
import java.util.List;

/**
 * A trigger, state or action of a rule.
 */
public class PPRulePropertyModel implements Serializable {

    /**
     * Kind of trigger: 11 time, 12 location or mode, 13 and 14 device.
     */
    private int display;

    /**
     * Short description, e.g. "My mode changes to Away".
     */
    private String desc;

    /**
     * The phrase shown in the rule editor.
     */
    private String ruleText;

    private List<PPRuleParameterModel> parameters;

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRuleText() {
        return ruleText;
    }

    public void setRuleText(String ruleText) {
        this.ruleText = ruleText;
    }

    public List<PPRuleParameterModel> getParameters() {
        return parameters;
    }

    public void setParameters(List<PPRuleParameterModel> parameters) {
        this.parameters = parameters;
    }
}
