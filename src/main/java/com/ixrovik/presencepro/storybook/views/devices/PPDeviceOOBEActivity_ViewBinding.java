/*
 * Looks up the OOBE activity's view pager and indicator bar by id in the inflated layout and
 * stores them in its fields, failing if either is missing or of the wrong type. unbind clears both
 * fields, and once the target has been nulled a second unbind returns at once.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.virtuoso.PPIndicatorBar;

public class PPDeviceOOBEActivity_ViewBinding implements Unbinder {
    private PPDeviceOOBEActivity target;

    public PPDeviceOOBEActivity_ViewBinding(PPDeviceOOBEActivity target, View source) {
        this.target = target;

        target.m_InstallVP = Utils.findRequiredViewAsType(source, R.id.vp_install, "field 'm_InstallVP'", ViewPager.class);
        target.m_Indicator = Utils.findRequiredViewAsType(source, R.id.ib_indicator, "field 'm_Indicator'", PPIndicatorBar.class);

    }

    @Override
    public void unbind() {
        PPDeviceOOBEActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;

        target.m_InstallVP = null;
        target.m_Indicator = null;
    }

}
