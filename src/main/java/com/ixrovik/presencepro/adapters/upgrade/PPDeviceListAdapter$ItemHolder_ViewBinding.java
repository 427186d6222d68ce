/*
 * Binds the two view fields of a device-list row holder from its inflated row layout and clears
 * them again on unbind. The binding must be created before unbind is called, and a second unbind
 * throws because the stored target is already null.
 */
package com.ixrovik.presencepro.adapters.upgrade;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.storybook.widgets.LineActionRow;

public class PPDeviceListAdapter$ItemHolder_ViewBinding implements Unbinder {
  private PPDeviceListAdapter.ItemHolder target;

  public PPDeviceListAdapter$ItemHolder_ViewBinding(PPDeviceListAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // Both lookups are required, so a row layout without either id fails here instead of leaving a
    // null field.
    target.m_ItemRow = Utils.findRequiredViewAsType(source, R.id.ar_device, "field 'm_ItemRow'", LineActionRow.class);
    target.m_MarginView = Utils.findRequiredView(source, R.id.v_margin, "field 'm_MarginView'");
  }

  @Override public void unbind() {
    PPDeviceListAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_ItemRow = null;
    target.m_MarginView = null;
  }
}
