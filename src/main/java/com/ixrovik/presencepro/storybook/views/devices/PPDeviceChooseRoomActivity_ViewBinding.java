/*
 * Binds PPDeviceChooseRoomActivity's views. The constructor looks up the hint text and room list
 * into the activity's fields and routes Next clicks to onNextClicked through a debouncing
 * listener; unbind reverses both.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;

public class PPDeviceChooseRoomActivity_ViewBinding implements Unbinder {
  private PPDeviceChooseRoomActivity boundActivity;

  private View nextView;

  public PPDeviceChooseRoomActivity_ViewBinding(final PPDeviceChooseRoomActivity target,
      View source) {
    boundActivity = target;

      target.m_HintTV = Utils.findRequiredViewAsType(source, R.id.tv_hint,
          "field 'm_HintTV'", TextView.class);
      target.m_RoomLV = Utils.findRequiredViewAsType(source, R.id.lv_rooms,
          "field 'm_RoomLV'", ListView.class);

      View view;
      view = Utils.findRequiredView(source, R.id.tv_next, "method 'onNextClicked'");
    nextView = view;
    // The debouncing listener ignores repeat taps until the previous one has been handled, so a
    // burst of taps calls onNextClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PPDeviceChooseRoomActivity target = this.boundActivity;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.boundActivity = null;

    target.m_HintTV = null;
    target.m_RoomLV = null;

    // The listener is removed so the view no longer refers to the activity.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
