/*
 * ButterKnife.bind finds this class by name for PPAddDeviceAdapter.ItemHolder. Its constructor
 * fills deviceAR from the row and throws if R.id.ar_device is missing or is not a LineActionRow.
 * unbind clears the field again.
 */
package com.ixrovik.presencepro.storybook.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.widgets.LineActionRow;

public class PPAddDeviceAdapter$ItemHolder_ViewBinding implements Unbinder {
    private PPAddDeviceAdapter.ItemHolder target;

    public PPAddDeviceAdapter$ItemHolder_ViewBinding(PPAddDeviceAdapter.ItemHolder target, View source) {
        this.target = target;

        target.deviceAR = Utils.findRequiredViewAsType(source, R.id.ar_device, "field 'deviceAR'", LineActionRow.class);
    }

    @Override
    public void unbind() {
        PPAddDeviceAdapter.ItemHolder target = this.target;
        // target was nulled by the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.deviceAR = null;
    }
}
