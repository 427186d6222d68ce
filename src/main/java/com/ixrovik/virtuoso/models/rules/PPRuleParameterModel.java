package com.ixrovik.virtuoso.models.rules;

import java.io.Serializable;

/**
 * A named value of a rule's trigger, state or action, e.g. "deviceId" or "coolingSetpoint".
 */
public class PPRuleParameterModel implements Serializable {

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
