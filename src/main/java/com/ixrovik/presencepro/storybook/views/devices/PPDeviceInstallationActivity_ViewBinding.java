/*
 * Looks up the activity's pager and indicator bar by id, with required presence and type checks,
 * and clears both fields on unbind.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.virtuoso.PPIndicatorBar;

public class PPDeviceInstallationActivity_ViewBinding implements Unbinder {
  private PPDeviceInstallationActivity target;

  public PPDeviceInstallationActivity_ViewBinding(PPDeviceInstallationActivity target, View source) {
    this.target = target;

    target.m_InstallVP = Utils.findRequiredViewAsType(source, R.id.vp_install, "field 'm_InstallVP'", ViewPager.class);
    target.m_Indicator = Utils.findRequiredViewAsType(source, R.id.ib_indicator, "field 'm_Indicator'", PPIndicatorBar.class);
  }

  @Override
  public void unbind() {
    PPDeviceInstallationActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_InstallVP = null;
    target.m_Indicator = null;
  }
}
