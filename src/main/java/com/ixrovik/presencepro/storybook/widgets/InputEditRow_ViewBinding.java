/*
 * Fills and clears the two view fields of InputEditRow; ButterKnife.bind in the row's constructor
 * finds this class and creates it, passing the row as both target and source.
 */
package com.ixrovik.presencepro.storybook.widgets;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;

public class InputEditRow_ViewBinding implements Unbinder
{
    private InputEditRow target;

    public InputEditRow_ViewBinding(InputEditRow target, View source)
    {
        this.target = target;

        target.m_InputET = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'm_InputET'", EditText.class);
        target.m_ClearView = Utils.findRequiredView(source, R.id.vw_clear, "field 'm_ClearView'");
    }

    @Override
    public void unbind()
    {
        InputEditRow target = this.target;
        // A second unbind is rejected; nulling the fields afterwards drops the row's references to
        // its child views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_InputET = null;
        target.m_ClearView = null;
    }
}
