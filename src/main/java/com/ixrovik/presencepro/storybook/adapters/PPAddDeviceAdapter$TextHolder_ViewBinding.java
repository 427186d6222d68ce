/*
 * ButterKnife.bind finds this class by name for PPAddDeviceAdapter.TextHolder. Its constructor
 * fills titleTV from R.id.tv_text and throws if that view is missing or is not a TextView. unbind
 * clears the field.
 */
package com.ixrovik.presencepro.storybook.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;

public class PPAddDeviceAdapter$TextHolder_ViewBinding implements Unbinder {
    private PPAddDeviceAdapter.TextHolder target;

    public PPAddDeviceAdapter$TextHolder_ViewBinding(PPAddDeviceAdapter.TextHolder target, View source) {
        this.target = target;

        target.titleTV = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'titleTV'", TextView.class);
    }

    @Override
    public void unbind() {
        PPAddDeviceAdapter.TextHolder target = this.target;
        // target was nulled by the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTV = null;
    }
}
