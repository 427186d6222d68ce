/*
 * Binds the views of the input-code layout to fields of PPMonitorInputCodeActivity and later
 * releases them. The constructor looks up each id in the source view and stores the view on the
 * activity. unbind nulls the same fields and is meant to run once per binding, because a second
 * call throws.
 */
package com.ixrovik.presencepro.views.monitor;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.R;

public class PPMonitorInputCodeActivity_ViewBinding implements Unbinder {
    private PPMonitorInputCodeActivity target;

    /**
     * Each lookup goes through ButterKnife's findRequiredView helpers, which fail with an
     * exception naming the quoted field when the id is absent from source, so a layout missing any
     * of these ids stops binding at that field.
     */
    public PPMonitorInputCodeActivity_ViewBinding(PPMonitorInputCodeActivity target, View source) {
        this.target = target;

        target.m_tvCircle1 = Utils.findRequiredViewAsType(source, R.id.circle_1, "field 'm_tvCircle1'", TextView.class);
        target.m_tvCircle2 = Utils.findRequiredViewAsType(source, R.id.circle_2, "field 'm_tvCircle2'", TextView.class);
        target.m_tvCircle3 = Utils.findRequiredViewAsType(source, R.id.circle_3, "field 'm_tvCircle3'", TextView.class);
        target.m_tvCircle4 = Utils.findRequiredViewAsType(source, R.id.circle_4, "field 'm_tvCircle4'", TextView.class);
        // The ten digit keys are bound with findRequiredView and get no type check. The circles,
        // the clear and back labels, the title and the tip are checked and cast to TextView.
        target.m_tvKeypad1 = Utils.findRequiredView(source, R.id.keypad_1, "field 'm_tvKeypad1'");
        target.m_tvKeypad2 = Utils.findRequiredView(source, R.id.keypad_2, "field 'm_tvKeypad2'");
        target.m_tvKeypad3 = Utils.findRequiredView(source, R.id.keypad_3, "field 'm_tvKeypad3'");
        target.m_tvKeypad4 = Utils.findRequiredView(source, R.id.keypad_4, "field 'm_tvKeypad4'");
        target.m_tvKeypad5 = Utils.findRequiredView(source, R.id.keypad_5, "field 'm_tvKeypad5'");
        target.m_tvKeypad6 = Utils.findRequiredView(source, R.id.keypad_6, "field 'm_tvKeypad6'");
        target.m_tvKeypad7 = Utils.findRequiredView(source, R.id.keypad_7, "field 'm_tvKeypad7'");
        target.m_tvKeypad8 = Utils.findRequiredView(source, R.id.keypad_8, "field 'm_tvKeypad8'");
        target.m_tvKeypad9 = Utils.findRequiredView(source, R.id.keypad_9, "field 'm_tvKeypad9'");
        target.m_tvKeypadClear = Utils.findRequiredViewAsType(source, R.id.tv_keypad_clear, "field 'm_tvKeypadClear'", TextView.class);
        target.m_tvKeypad0 = Utils.findRequiredView(source, R.id.keypad_0, "field 'm_tvKeypad0'");
        target.m_tvKeypadBack = Utils.findRequiredViewAsType(source, R.id.tv_keypad_back, "field 'm_tvKeypadBack'",
                TextView.class);
        // keypad_back and keypad_clear are separate ids from the tv_keypad_back and
        // tv_keypad_clear labels bound above, so each key has both a container field and a label
        // field.
        target.m_keypadBack = Utils.findRequiredView(source, R.id.keypad_back, "field 'm_keypadBack'");
        target.m_keypadClear = Utils.findRequiredView(source, R.id.keypad_clear, "field 'm_keypadClear'");
        target.m_tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_input_code_title, "field 'm_tvTitle'", TextView.class);
        target.m_tvTip = Utils.findRequiredViewAsType(source, R.id.tv_input_code_tip, "field 'm_tvTip'",
                TextView.class);
    }

    @Override
    public void unbind() {
        // Reading target into a local and nulling the field before clearing the views means any
        // later unbind call finds null and throws instead of touching the activity again.
        PPMonitorInputCodeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_tvCircle1 = null;
        target.m_tvCircle2 = null;
        target.m_tvCircle3 = null;
        target.m_tvCircle4 = null;
        target.m_tvKeypad1 = null;
        target.m_tvKeypad2 = null;
        target.m_tvKeypad3 = null;
        target.m_tvKeypad4 = null;
        target.m_tvKeypad5 = null;
        target.m_tvKeypad6 = null;
        target.m_tvKeypad7 = null;
        target.m_tvKeypad8 = null;
        target.m_tvKeypad9 = null;
        target.m_tvKeypadClear = null;
        target.m_tvKeypad0 = null;
        target.m_tvKeypadBack = null;
        target.m_keypadBack = null;
        target.m_keypadClear = null;
        target.m_tvTitle = null;
        target.m_tvTip = null;
    }
}
