/*
 * Assigns the five child views of LineOptionRow by id when the row's constructor binds it, and
 * clears them on unbind. The two selection markers and the note are bound as plain Views, so only
 * their ids are checked, while the two texts must be TextViews.
 */
package com.ixrovik.presencepro.storybook.widgets;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;

public class LineOptionRow_ViewBinding implements Unbinder
{
    private LineOptionRow target;

    public LineOptionRow_ViewBinding(LineOptionRow target, View source)
    {
        this.target = target;

        target.m_LSelectIV = Utils.findRequiredView(source, R.id.iv_lselect, "field 'm_LSelectIV'");
        target.m_RSelectIV = Utils.findRequiredView(source, R.id.iv_rselect, "field 'm_RSelectIV'");
        target.m_PrimaryTV = Utils.findRequiredViewAsType(source, R.id.tv_primary, "field 'm_PrimaryTV'", TextView.class);
        target.m_SecondaryTV = Utils.findRequiredViewAsType(source, R.id.tv_secondary, "field 'm_SecondaryTV'", TextView.class);
        target.m_NoteIV = Utils.findRequiredView(source, R.id.iv_note, "field 'm_NoteIV'");
    }

    @Override
    public void unbind()
    {
        LineOptionRow target = this.target;
        // A repeated unbind throws, since the first call already dropped the target and set its
        // fields to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_LSelectIV = null;
        target.m_RSelectIV = null;
        target.m_PrimaryTV = null;
        target.m_SecondaryTV = null;
        target.m_NoteIV = null;
    }
}
