/*
 * ButterKnife binding that sets PPAddDeviceSubActivity's RecyclerView field from a root view,
 * throwing if the id is missing. unbind clears the field.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;

public class PPAddDeviceSubActivity_ViewBinding implements Unbinder {
    private PPAddDeviceSubActivity targetActivity;

    public PPAddDeviceSubActivity_ViewBinding(PPAddDeviceSubActivity target, View source) {
        this.targetActivity = target;
        target.m_DeviceRV = Utils.findRequiredViewAsType(source, R.id.rv_devices, "field 'm_DeviceRV'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PPAddDeviceSubActivity target = this.targetActivity;
        // targetActivity is nulled on the first unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.targetActivity = null;

        target.m_DeviceRV = null;
    }
}
