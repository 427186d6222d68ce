package com.ixrovik.presencepro.views.rules;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list for use inside a scrolling parent, where it shows all its rows rather than scrolling by
 * itself.
 */
public class PPRuleNoScrollListView extends ListView {

    public PPRuleNoScrollListView(Context context) {
        super(context);
    }

    public PPRuleNoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPRuleNoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A scrolling parent leaves the height open: then the list takes the height of all its rows.
     * Given a height, it scrolls as any list does.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
