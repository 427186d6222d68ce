/*
 * Connects the scenario screen's list view to its activity field. The constructor looks up the
 * list view in the source view, and unbind clears the field once and throws on a second call.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.widget.PPMyListView;

public class PPScenariosActivity_ViewBinding implements Unbinder {
    private PPScenariosActivity target;

    public PPScenariosActivity_ViewBinding(PPScenariosActivity target, View source) {
        this.target = target;

        target.m_scenarioListView = Utils.findRequiredViewAsType(source, R.id.lv_scenario, "field 'm_scenarioListView'", PPMyListView.class);
    }

    @Override
    public void unbind() {
        PPScenariosActivity target = this.target;
        // Target is nulled on the first unbind, so a repeat call fails here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.m_scenarioListView = null;
        }
    }
}
