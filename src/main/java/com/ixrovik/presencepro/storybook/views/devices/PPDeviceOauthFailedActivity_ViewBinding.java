/*
 * Wires the oauth-failed activity's WebView and done text view from the layout and sends clicks on
 * the done view through a debouncing listener to onDoneClicked. The view is kept in doneView so
 * unbind can remove that listener. unbind nulls the target first, so any later call does nothing.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrovik.presencepro.storybook.R;

public class PPDeviceOauthFailedActivity_ViewBinding implements Unbinder {
    private PPDeviceOauthFailedActivity target;

    private View doneView;

    public PPDeviceOauthFailedActivity_ViewBinding(final PPDeviceOauthFailedActivity target, View source) {
        this.target = target;

        target.m_detailWV = Utils.findRequiredViewAsType(source, R.id.wv_oobe_detail, "field 'm_detailWV'", WebView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.tv_done, "field 'm_DoneTV' and method 'onDoneClicked'");
        target.m_DoneTV = Utils.castView(view, R.id.tv_done, "field 'm_DoneTV'", TextView.class);
        // Kept after the fields are assigned, because unbind nulls target.m_DoneTV and needs its
        // own reference to clear the click listener.
        doneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDoneClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        PPDeviceOauthFailedActivity target = this.target;
        if (target == null) {
            return;
        }
        this.target = null;

        target.m_detailWV = null;
        target.m_DoneTV = null;

        doneView.setOnClickListener(null);
        doneView = null;
    }

}
