/*
 * Binds the device ListView and its SwipeRefreshLayout to PPMonitorPermissionActivity and clears
 * both on unbind. A missing id stops binding with an exception that names the field.
 */
package com.ixrovik.presencepro.views.monitor;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.R;

public class PPMonitorPermissionActivity_ViewBinding implements Unbinder {
    private PPMonitorPermissionActivity target;

    public PPMonitorPermissionActivity_ViewBinding(PPMonitorPermissionActivity target, View source) {
        this.target = target;

        target.m_lvDevices = Utils.findRequiredViewAsType(source, R.id.lv_devices, "field 'm_lvDevices'", ListView.class);
        target.m_svLayout = Utils.findRequiredViewAsType(source, R.id.sr_devices, "field 'm_svLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        PPMonitorPermissionActivity target = this.target;
        // Nulling target first makes a second unbind call throw instead of clearing the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_lvDevices = null;
        target.m_svLayout = null;
    }
}
