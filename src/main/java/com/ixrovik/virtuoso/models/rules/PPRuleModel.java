package com.ixrovik.virtuoso.models.rules;

import java.io.Serializable;
import java.util.List;

/**
 * A rule: when its trigger fires and its states hold, its actions run. The lists also hold entries
 * that are only headers (condition, action or day headers) and no rule.
 */
public class PPRuleModel implements Serializable {

    private int id;

    /**
     * 1 enabled, 2 disabled.
     */
    private int status;

    private PPRulePropertyModel trigger;

    private PPRuleStatesModel states;

    private List<PPRulePropertyModel> actions;

    private boolean conditionHeader;

    private boolean actionHeader;

    /**
     * Name of the day when this entry is a day header of a schedule list.
     */
    private String dayHeader;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public PPRulePropertyModel getTrigger() {
        return trigger;
    }

    public void setTrigger(PPRulePropertyModel trigger) {
        this.trigger = trigger;
    }

    public PPRuleStatesModel getStates() {
        return states;
    }

    public void setStates(PPRuleStatesModel states) {
        this.states = states;
    }

    public List<PPRulePropertyModel> getActions() {
        return actions;
    }

    public void setActions(List<PPRulePropertyModel> actions) {
        this.actions = actions;
    }

    public boolean isConditionHeader() {
        return conditionHeader;
    }

    public void setConditionHeader(boolean conditionHeader) {
        this.conditionHeader = conditionHeader;
    }

    public boolean isActionHeader() {
        return actionHeader;
    }

    public void setActionHeader(boolean actionHeader) {
        this.actionHeader = actionHeader;
    }

    public String getDayHeader() {
        return dayHeader;
    }

    public void setDayHeader(String dayHeader) {
        this.dayHeader = dayHeader;
    }
}
