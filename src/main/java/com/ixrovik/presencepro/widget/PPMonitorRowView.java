package com.ixrovik.presencepro.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovik.virtuoso.IconFonts;

/**
 * One row of the monitoring settings: an icon-font glyph, a top and a bottom text (the bottom
 * one turns red while the row needs attention) and an optional count on the right.
 */
public class PPMonitorRowView extends LinearLayout {

    private static final int TEXT_COLOR = Color.rgb(0x22, 0x22, 0x22);
    private static final int DETAIL_COLOR = Color.rgb(0x66, 0x66, 0x66);
    private static final int ALERT_COLOR = Color.rgb(0xC6, 0x28, 0x28);

    private final TextView iconText;
    private final TextView topText;
    private final TextView bottomText;
    private final TextView informationText;

    public PPMonitorRowView(Context context) {
        this(context, null);
    }

    public PPMonitorRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);

        iconText = new TextView(context);
        iconText.setTextColor(TEXT_COLOR);
        iconText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        iconText.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(dp(40), LayoutParams.WRAP_CONTENT);
        addView(iconText, iconParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        topText = new TextView(context);
        topText.setTextColor(TEXT_COLOR);
        topText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bottomText = new TextView(context);
        bottomText.setTextColor(DETAIL_COLOR);
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        bottomText.setVisibility(GONE);
        texts.addView(topText);
        texts.addView(bottomText);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        informationText = new TextView(context);
        informationText.setTextColor(TEXT_COLOR);
        informationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        informationText.setVisibility(GONE);
        addView(informationText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows the glyph of the icon-font icon of that name.
     */
    public void setIconText(String iconName) {
        if (IconFonts.fontLoader != null) {
            iconText.setTypeface(IconFonts.fontLoader.getTypeface(iconName, -1));
            iconText.setText(IconFonts.fontLoader.getIconCode(iconName, -1));
        }
        iconText.setVisibility(VISIBLE);
    }

    /**
     * Makes room for the count set by setInformation.
     */
    public void enableInformation() {
        informationText.setVisibility(VISIBLE);
    }

    public void setInformation(String information) {
        informationText.setText(information);
    }

    public void setTexts(String top, String bottom) {
        setTopText(top);
        setBottomText(bottom);
    }

    public void setTopText(String text) {
        topText.setText(text);
    }

    /**
     * Null or "" hides the bottom line.
     */
    public void setBottomText(String text) {
        bottomText.setText(text);
        bottomText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setAlert(boolean alert) {
        bottomText.setTextColor(alert ? ALERT_COLOR : DETAIL_COLOR);
    }
}
