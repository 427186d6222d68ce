/*
 * Links the connected screen's web view and done text view to the layout and forwards debounced
 * done clicks to onDoneClicked. unbind clears both view fields and the listener, and it throws if
 * called twice.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;

public class PPDeviceConnectedActivity_ViewBinding implements Unbinder {
  private PPDeviceConnectedActivity target;

  private View doneView;

  public PPDeviceConnectedActivity_ViewBinding(final PPDeviceConnectedActivity target, View source) {
    this.target = target;

    View view;
    target.m_detailWV = Utils.findRequiredViewAsType(source, R.id.wv_oobe_detail, "field 'm_detailWV'", WebView.class);
    // The same view becomes the m_DoneTV field after a type-checked cast, and it also receives the
    // click listener.
    view = Utils.findRequiredView(source, R.id.tv_done, "field 'm_DoneTV' and method 'onDoneClicked'");
    target.m_DoneTV = Utils.castView(view, R.id.tv_done, "field 'm_DoneTV'", TextView.class);
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View clickedView
      ) {
        target.onDoneClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    PPDeviceConnectedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_detailWV = null;
    target.m_DoneTV = null;

    // Removing the listener drops the anonymous click handler, which holds a reference to the
    // activity.
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
