/*
 * Connects the success screen's views to its activity. The constructor finds the web view and the
 * done label in the source view, stores them in the activity's fields, and routes debounced taps
 * on the done label to onDoneClicked. unbind clears those fields and the listener and may be
 * called only once.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;

public class PPDeviceOauthSuccessActivity_ViewBinding implements Unbinder {
    private PPDeviceOauthSuccessActivity target;

    private View view;

    public PPDeviceOauthSuccessActivity_ViewBinding(final PPDeviceOauthSuccessActivity target, View source) {
        this.target = target;

        View view;
        target.m_detailWV = Utils.findRequiredViewAsType(source, R.id.wv_oobe_detail, "field 'm_detailWV'", WebView.class);
        view = Utils.findRequiredView(source, R.id.tv_done, "field 'm_DoneTV' and method 'onDoneClicked'");
        target.m_DoneTV = Utils.castView(view, R.id.tv_done, "field 'm_DoneTV'", TextView.class);
        // Kept so unbind can detach the click listener from the same view.
        this.view = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDoneClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        PPDeviceOauthSuccessActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.m_detailWV = null;
            target.m_DoneTV = null;

            this.view.setOnClickListener((View.OnClickListener) null);
            this.view = null;
        }
    }
}
