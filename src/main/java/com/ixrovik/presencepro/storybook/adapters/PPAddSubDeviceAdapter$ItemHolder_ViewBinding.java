/*
 * ButterKnife.bind finds this class by name for PPAddSubDeviceAdapter.ItemHolder. Its constructor
 * fills photoIV, primaryTV and secondaryTV from the row, and throws if any of those ids is missing
 * or has a different view type. unbind sets all three fields back to null.
 */
package com.ixrovik.presencepro.storybook.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;

public class PPAddSubDeviceAdapter$ItemHolder_ViewBinding implements Unbinder {
    private PPAddSubDeviceAdapter.ItemHolder target;

    public PPAddSubDeviceAdapter$ItemHolder_ViewBinding(PPAddSubDeviceAdapter.ItemHolder target, View source) {
        this.target = target;

        target.photoIV = Utils.findRequiredViewAsType(source, R.id.iv_device_icon, "field 'photoIV'", ImageView.class);
        target.primaryTV = Utils.findRequiredViewAsType(source, R.id.tv_primary, "field 'primaryTV'", TextView.class);
        target.secondaryTV = Utils.findRequiredViewAsType(source, R.id.tv_secondary, "field 'secondaryTV'", TextView.class);
    }

    @Override
    public void unbind() {
        PPAddSubDeviceAdapter.ItemHolder target = this.target;
        // target was nulled by the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photoIV = null;
        target.primaryTV = null;
        target.secondaryTV = null;
    }
}
