/*
 * ButterKnife binding for PPAddDeviceActivity that fills its four view fields from a root view.
 * unbind nulls them again, and it can only be called once.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;

public class PPAddDeviceActivity_ViewBinding implements Unbinder {
    private PPAddDeviceActivity targetActivity;

    public PPAddDeviceActivity_ViewBinding(PPAddDeviceActivity target, View source) {
        this.targetActivity = target;
        // Each findRequired call throws if the id is absent or has the wrong type, and the quoted
        // field name appears in the error message.
        target.m_DeviceRV = Utils.findRequiredViewAsType(source, R.id.rv_devices, "field 'm_DeviceRV'", RecyclerView.class);
        target.m_SearchET = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'm_SearchET'", EditText.class);
        target.m_CancelView = Utils.findRequiredView(source, R.id.layout_email_cancel, "field 'm_CancelView'");
        target.m_NoResultView = Utils.findRequiredView(source, R.id.tv_cannot_find_devices, "field 'm_NoResultView'");
    }

    @Override
    public void unbind() {
        PPAddDeviceActivity target = this.targetActivity;
        // targetActivity is nulled on the first unbind, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.targetActivity = null;

        target.m_DeviceRV = null;
        target.m_SearchET = null;
        target.m_CancelView = null;
        target.m_NoResultView = null;
    }
}
