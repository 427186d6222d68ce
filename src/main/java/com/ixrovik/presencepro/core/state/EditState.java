package com.ixrovik.presencepro.core.state;

/**
 * The edit state of a list screen, as a plain number the adapters compare against.
 */
public class EditState {

    private int state;

    public EditState() {
    }

    public EditState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
