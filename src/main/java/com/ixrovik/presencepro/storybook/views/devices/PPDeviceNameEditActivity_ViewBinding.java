/*
 * Binds five fields by id with required presence and type checks, and routes taps on the next
 * button to onNextClicked. unbind undoes all of it: it nulls the fields, removes the click
 * listener and drops its own references. After that, a second call throws.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.widgets.InputEditRow;

public class PPDeviceNameEditActivity_ViewBinding implements Unbinder {
  private PPDeviceNameEditActivity target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View nextView;

  public PPDeviceNameEditActivity_ViewBinding(final PPDeviceNameEditActivity target, View source) {
    this.target = target;

    target.m_HintTV = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'm_HintTV'", TextView.class);
    target.m_SearchRow = Utils.findRequiredViewAsType(source, R.id.sr_name, "field 'm_SearchRow'", InputEditRow.class);
    target.m_ElecRateRL = Utils.findRequiredViewAsType(source, R.id.layout_elecrate_edit, "field 'm_ElecRateRL'", RelativeLayout.class);
    target.m_ElecRateET = Utils.findRequiredViewAsType(source, R.id.et_electric_rate, "field 'm_ElecRateET'", EditText.class);
    target.m_KwattTV = Utils.findRequiredViewAsType(source, R.id.tv_kwatt, "field 'm_KwattTV'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.tv_next, "method 'onNextClicked'");
    nextView = view;
    // The debouncing listener runs only the first of several rapid taps, so one burst of taps on
    // Next sends one update request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PPDeviceNameEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_HintTV = null;
    target.m_SearchRow = null;
    target.m_ElecRateRL = null;
    target.m_ElecRateET = null;
    target.m_KwattTV = null;

    // Detaches the listener, which holds a reference to the activity, before the view reference is
    // dropped.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
