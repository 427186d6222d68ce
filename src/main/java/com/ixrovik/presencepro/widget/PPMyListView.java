package com.ixrovik.presencepro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The app's list view used by the scenario and rule screens.
 */
public class PPMyListView extends ListView {

    public PPMyListView(Context context) {
        super(context);
    }

    public PPMyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPMyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
