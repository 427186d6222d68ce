/*
 * Assigns the five child views of LineActionRow by id when the row's constructor binds it, and
 * clears them on unbind. Each lookup is required, so a layout missing any of these ids makes
 * binding fail instead of leaving a null field.
 */
package com.ixrovik.presencepro.storybook.widgets;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;

public class LineActionRow_ViewBinding implements Unbinder
{
    private LineActionRow target;

    public LineActionRow_ViewBinding(LineActionRow target, View source)
    {
        this.target = target;

        target.m_IconTV = Utils.findRequiredViewAsType(source, R.id.tv_icon, "field 'm_IconTV'", TextView.class);
        // The select view is kept as a plain View, so any view type with the id iv_select
        // satisfies it.
        target.m_SelectIV = Utils.findRequiredView(source, R.id.iv_select, "field 'm_SelectIV'");
        target.m_PrimaryTV = Utils.findRequiredViewAsType(source, R.id.tv_primary, "field 'm_PrimaryTV'", TextView.class);
        target.m_SecondaryTV = Utils.findRequiredViewAsType(source, R.id.tv_secondary, "field 'm_SecondaryTV'", TextView.class);
        target.m_ForwardTV = Utils.findRequiredViewAsType(source, R.id.tv_forward, "field 'm_ForwardTV'", TextView.class);
    }

    @Override
    public void unbind()
    {
        LineActionRow target = this.target;
        // Unbinding twice throws; the first call drops the target before nulling its fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_IconTV = null;
        target.m_SelectIV = null;
        target.m_PrimaryTV = null;
        target.m_SecondaryTV = null;
        target.m_ForwardTV = null;
    }
}
