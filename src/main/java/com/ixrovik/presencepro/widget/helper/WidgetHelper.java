package com.ixrovik.presencepro.widget.helper;

import android.content.Context;

/**
 * Holds the context of the list rows that create it.
 */
public class WidgetHelper {

    private final Context context;

    public WidgetHelper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
