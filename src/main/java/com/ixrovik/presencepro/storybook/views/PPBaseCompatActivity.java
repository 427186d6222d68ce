/*
 * Builds a shared header for subclass screens: a title, a back button and an optional right
 * button, filled in from overridable hooks during onCreate. onCreate removes the window title,
 * inflates the subclass layout, binds @BindView fields with ButterKnife, looks up the header views
 * by id and applies the hook results. Last, it calls initViews, so subclass setup runs after both
 * the bound views and the header exist. setTitleText depends on titleView, which is only assigned
 * inside onCreate.
 */
package com.ixrovik.presencepro.storybook.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixrovik.presencepro.storybook.R;

public abstract class PPBaseCompatActivity extends Activity {

    private Button backButton;
    private Button rightButton;
    private TextView titleView;

    /**
     * The default left action defers to onBackPressed. An override can return null, and onCreate
     * then leaves the back button without a listener.
     */
    protected View.OnClickListener createBackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
    }

    protected abstract View.OnClickListener createRightClickListener();

    protected abstract void initViews();

    protected abstract String getTitleText();

    protected String getBackButtonText() {
        return getString(R.string.button_back);
    }

    protected abstract int getLayoutResId();

    protected String getRightButtonText() {
        return null;
    }

    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this must stay ahead of
        // setContentView.
        disableTitleBar();
        setContentView(getLayoutResId());
        // Binding happens before initViews so that subclass @BindView fields are already set when
        // initViews uses them.
        ButterKnife.bind(this);
        // These ids must exist in the subclass layout. A missing view stays null and throws
        // NullPointerException at its first use below.
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (Button) findViewById(R.id.btn_back);
        rightButton = (Button) findViewById(R.id.btn_right);
        if (shouldShowBackButton()) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setText(getBackButtonText());
        } else {
            backButton.setVisibility(View.GONE);
        }
        View.OnClickListener leftClickListener = createBackClickListener();
        View.OnClickListener rightClickListener = createRightClickListener();
        String title = getTitleText();
        if (title != null) {
            titleView.setText(title);
        }
        String rightText = getRightButtonText();
        // The right button is only made visible when text is given. Otherwise it keeps whatever
        // visibility the layout declares.
        if (rightText != null) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(rightText);
        }
        if (leftClickListener != null) {
            backButton.setOnClickListener(leftClickListener);
        }
        if (rightClickListener != null) {
            rightButton.setOnClickListener(rightClickListener);
        }
        // This runs last, after the header has been filled in, so initViews may overwrite the
        // title through setTitleText.
        initViews();
    }

    /**
     * This is valid only after onCreate has assigned titleView. An earlier call throws
     * NullPointerException.
     */
    protected void setTitleText(final String title) {
        titleView.setText(title);
    }

    protected void disableTitleBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
