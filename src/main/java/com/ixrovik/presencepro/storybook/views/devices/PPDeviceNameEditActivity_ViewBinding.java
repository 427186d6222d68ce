package com.ixrovik.presencepro.storybook.views.devices;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.DebouncingOnClickListener;
import butterknife.a.b;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.widgets.InputEditRow;

public class PPDeviceNameEditActivity_ViewBinding implements Unbinder {
  private PPDeviceNameEditActivity target;

  private View nextView;

  public PPDeviceNameEditActivity_ViewBinding(PPDeviceNameEditActivity target, View source) {
    this.target = target;

    target.m_HintTV = b.a(source, R.id.tv_hint, "field 'm_HintTV'", TextView.class);
    target.m_SearchRow = b.a(source, R.id.sr_name, "field 'm_SearchRow'", InputEditRow.class);
    target.m_ElecRateRL = b.a(source, R.id.layout_elecrate_edit, "field 'm_ElecRateRL'", RelativeLayout.class);
    target.m_ElecRateET = b.a(source, R.id.et_electric_rate, "field 'm_ElecRateET'", EditText.class);
    target.m_KwattTV = b.a(source, R.id.tv_kwatt, "field 'm_KwattTV'", TextView.class);
    // The tv_next click reaches onNextClicked through butterknife's DebouncingOnClickListener,
    // which drops rapid repeat clicks. The view is kept in nextView.
    View view = b.a(source, R.id.tv_next, "method 'onNextClicked'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked(p0);
      }
    });
  }
}
