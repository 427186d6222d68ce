/*
 * Builds a list row from a layout with an optional leading icon or selection marker, primary and
 * secondary texts, and a trailing chevron. The constructor styles the texts from XML attributes
 * and sets the fonts for the icon and the chevron. An integer row mode decides which leading
 * element is shown: 0 hides both, 1 shows the text icon, and 2 reserves space for the selection
 * marker. The icon and selection setters switch the mode themselves before updating, so callers
 * need not call setRowMode first.
 */
package com.ixrovik.presencepro.storybook.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.virtuoso.IconFonts;

/**
 * <pre>
 *      {@link RelativeLayout} that shows an icon view, texts and a forward arrow, and
 * have multiple choices for the icon view : text icon via {@link IconFonts} or select icon.
 * </pre>
 */
public class LineActionRow extends RelativeLayout
{

    @BindView(R.id.tv_icon)
    TextView m_IconTV;

    @BindView(R.id.iv_select)
    View m_SelectIV;

    @BindView(R.id.tv_primary)
    TextView m_PrimaryTV;

    @BindView(R.id.tv_secondary)
    TextView m_SecondaryTV;

    @BindView(R.id.tv_forward)
    TextView m_ForwardTV;

    /**
     * Starts at 0 without touching view visibility, so until setRowMode runs the leading views
     * appear as the layout declares them.
     */
    private int rowMode = 0;

    public LineActionRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_storybook_line_action_row, this);

        ButterKnife.bind(this);

        if (attrs != null) {
            // The icon typeface is set only when attributes are present; setTextIcon relies on it,
            // or on an earlier setIcon, and sets no typeface of its own.
            m_IconTV.setTypeface(IconFonts.fontLoader.getTypefaceForType(0));

            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LActionRow);
            CharSequence primaryText = ta.getText(R.styleable.LActionRow_primaryText);
            if (primaryText != null) {
                m_PrimaryTV.setText(primaryText);
            }
            CharSequence secondaryText = ta.getText(R.styleable.LActionRow_secondaryText);
            if (secondaryText != null) {
                m_SecondaryTV.setText(secondaryText);
            }
            // The sizes come back in pixels and fall back to the shared dimension resources. They
            // are applied with COMPLEX_UNIT_PX so they are not scaled again as sp.
            int ptSize = ta.getDimensionPixelSize(R.styleable.LActionRow_primaryTextSize, getResources().getDimensionPixelSize(R.dimen.text_size_primary));
            m_PrimaryTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ptSize);

            int stSize = ta.getDimensionPixelSize(R.styleable.LActionRow_secondaryTextSize, getResources().getDimensionPixelSize(R.dimen.text_size_secondary));
            m_SecondaryTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, stSize);
            ta.recycle();
        }

        // The forward chevron is set even without attributes, so it always uses the Font Awesome
        // icon font (font type 20).
        m_ForwardTV.setTypeface(IconFonts.fontLoader.getTypefaceForType(20));
        m_ForwardTV.setText(IconFonts.fontLoader.getIconCodeForType("chevron-right", 20));
    }


    public void setRowMode(int rowMode)
    {
        this.rowMode = rowMode;
        // Values other than 0, 1 and 2 are stored, but both leading views keep their current
        // visibility.
        switch (rowMode) {
            case 0:
                m_IconTV.setVisibility(View.GONE);
                m_SelectIV.setVisibility(View.GONE);
                break;
            case 1:
                m_IconTV.setVisibility(View.VISIBLE);
                m_SelectIV.setVisibility(View.GONE);
                break;

            case 2:
                m_IconTV.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the marker's space, so the texts line up
                // whether or not the row is selected; setRowSelected then switches it to VISIBLE.
                m_SelectIV.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void setIcon(Typeface font, String text)
    {
        if (rowMode != 1) {
            setRowMode(1);
        }
        m_IconTV.setTypeface(font);
        m_IconTV.setText(text);
    }

    public void setTextIcon(String text)
    {
        if (rowMode != 1) {
            setRowMode(1);
        }
        m_IconTV.setText(text);
    }

    public void setRowSelected(boolean selected)
    {
        if (rowMode != 2) {
            setRowMode(2);
        }
        m_SelectIV.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    public void setForwardVisibility(boolean visible)
    {
        m_ForwardTV.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnRowSelectListener(OnClickListener listener)
    {
        m_SelectIV.setOnClickListener(listener);
    }

    public void setTexts(String primaryText, String secondaryText)
    {
        m_PrimaryTV.setText(primaryText);
        // A null or empty secondary text hides the view and leaves its previous text in place.
        if (TextUtils.isEmpty(secondaryText)) {
            m_SecondaryTV.setVisibility(GONE);
        }
        else {
            m_SecondaryTV.setText(secondaryText);
            m_SecondaryTV.setVisibility(VISIBLE);
        }
    }

    public void setSecondaryTextVisibility(int visibility)
    {
        m_SecondaryTV.setVisibility(visibility);
    }
}
