/*
 * Connects the activity's hint text, network list and password row to their layout views. It also
 * wires the Next view to onNextClicked through a debouncing listener, which ignores rapid repeat
 * taps.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.widgets.InputEditRow;

public class PPDeviceChooseWifiActivity_ViewBinding implements Unbinder {
  private PPDeviceChooseWifiActivity target;

  private View nextView;

  public PPDeviceChooseWifiActivity_ViewBinding(final PPDeviceChooseWifiActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the view is missing or has the wrong type, so a layout mismatch shows
    // up as soon as the screen is built.
    target.m_HintTV = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'm_HintTV'", TextView.class);
    target.m_WifiLV = Utils.findRequiredViewAsType(source, R.id.lv_wifis, "field 'm_WifiLV'", ListView.class);
    target.m_SearchRow = Utils.findRequiredViewAsType(source, R.id.sr_name, "field 'm_SearchRow'", InputEditRow.class);
    view = Utils.findRequiredView(source, R.id.tv_next, "method 'onNextClicked'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View clickedView
      ) {
        target.onNextClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    PPDeviceChooseWifiActivity target = this.target;
    // A second unbind throws. This method removes only the click listener, and the activity's view
    // fields keep their references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
