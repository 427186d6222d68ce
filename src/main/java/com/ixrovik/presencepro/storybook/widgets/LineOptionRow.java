/*
 * Builds a list row from a layout with primary and secondary texts, a note view, and a selection
 * marker that can sit on the left or the right. The constructor reads the same attribute set as
 * LineActionRow for the texts and their sizes. setRowMode picks the side for the marker, and
 * setRowSelected shows or hides the marker on whichever side the current mode uses.
 */
package com.ixrovik.presencepro.storybook.widgets;

import android.content.Context;
import android.content.res.TypedArray;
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

/**
 * <pre>
 *      {@link RelativeLayout} that shows left or right icon on selected and text
 * </pre>
 */
public class LineOptionRow extends RelativeLayout
{


    @BindView(R.id.iv_lselect)
    View m_LSelectIV;

    @BindView(R.id.iv_rselect)
    View m_RSelectIV;

    @BindView(R.id.tv_primary)
    TextView m_PrimaryTV;

    @BindView(R.id.tv_secondary)
    TextView m_SecondaryTV;

    @BindView(R.id.iv_note)
    View m_NoteIV;

    /**
     * 0 puts the marker on the left. setRowSelected treats any other value as the right, though
     * setRowMode handles only 1.
     */
    private int rowMode = 0;

    public LineOptionRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_storybook_line_option_row, this);

        ButterKnife.bind(this);

        if (attrs != null) {
            // Reuses the LActionRow styleable, so both row types accept the same primaryText,
            // secondaryText and text size attributes.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LActionRow);
            CharSequence primaryText = ta.getText(R.styleable.LActionRow_primaryText);
            if (primaryText != null) {
                m_PrimaryTV.setText(primaryText);
            }
            CharSequence secondaryText = ta.getText(R.styleable.LActionRow_secondaryText);
            if (secondaryText != null) {
                m_SecondaryTV.setText(secondaryText);
            }
            int ptSize = ta.getDimensionPixelSize(R.styleable.LActionRow_primaryTextSize, getResources().getDimensionPixelSize(R.dimen.text_size_primary));
            m_PrimaryTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ptSize);

            int stSize = ta.getDimensionPixelSize(R.styleable.LActionRow_secondaryTextSize, getResources().getDimensionPixelSize(R.dimen.text_size_secondary));
            m_SecondaryTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, stSize);
            ta.recycle();
        }
    }

    public void setRowMode(int rowMode)
    {
        this.rowMode = rowMode;
        switch (rowMode) {
            case 0:
                // The side in use becomes INVISIBLE so its space is reserved for the marker, while
                // the unused side is GONE and takes no room.
                m_LSelectIV.setVisibility(View.INVISIBLE);
                m_RSelectIV.setVisibility(View.GONE);
                break;
            case 1:
                m_LSelectIV.setVisibility(View.GONE);
                m_RSelectIV.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void setRowSelected(boolean selected)
    {
        // Before any setRowMode call, the default mode 0 sends this to the left marker, and the
        // right one keeps its layout visibility.
        if (rowMode == 0) {
            m_LSelectIV.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
        else {
            m_RSelectIV.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setTexts(String primaryText, String secondaryText)
    {
        m_PrimaryTV.setText(primaryText);
        // A null or empty secondary text hides the view but leaves its previous text in place.
        if (TextUtils.isEmpty(secondaryText)) {
            m_SecondaryTV.setVisibility(GONE);
        }
        else {
            m_SecondaryTV.setText(secondaryText);
            m_SecondaryTV.setVisibility(VISIBLE);
        }
    }

    public void setNoteVisibility(boolean visible)
    {
        m_NoteIV.setVisibility(visible ? VISIBLE : GONE);
    }
}
