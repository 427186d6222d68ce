/*
 * Wraps an EditText and a clear view, inflated from a layout and configured from XML attributes.
 * The constructor inflates the layout into this row and binds the two child views. It then applies
 * the hint, input type and max lines from the attributes. Last, it adds a text watcher that shows
 * the clear view only while the field holds text. Clicking the clear view empties the field, which
 * fires the watcher and hides the clear view again; the other methods pass through to the EditText
 * or read its contents.
 */
package com.ixrovik.presencepro.storybook.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.listeners.SimpleTextWatcher;

/**
 * <pre>
 * {@link LinearLayout} that shows a EditText and a clear button to reset
 *
 * </pre>
 */
public class InputEditRow extends LinearLayout implements View.OnClickListener
{

    @BindView(R.id.et_input)
    EditText m_InputET;

    @BindView(R.id.vw_clear)
    View m_ClearView;


    public InputEditRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_storybook_input_row, this);

        // Binding must come after inflation, because it looks up et_input and vw_clear among the
        // children just added; before this call both fields are null.
        ButterKnife.bind(this);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputEditRow);
            CharSequence hintText = ta.getText(R.styleable.InputEditRow_hintText);
            if (hintText != null) {
                m_InputET.setHint(hintText);
            }
            // Attributes left out of the XML fall back to the defaults passed here, 1 for the
            // input type and 1 for max lines.
            int inputType = ta.getInt(R.styleable.InputEditRow_inputType, 1);
            m_InputET.setInputType(inputType);

            int maxLines = ta.getInt(R.styleable.InputEditRow_maxLines, 1);
            m_InputET.setMaxLines(maxLines);
            ta.recycle();
        }

        // The clear view's visibility follows every edit, including programmatic ones through
        // setText and the clear click; until the first change it keeps whatever visibility the
        // layout gives it.
        m_InputET.addTextChangedListener(new SimpleTextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                String inputContent = m_InputET.getText().toString();
                if (inputContent != null) {
                    if (!TextUtils.isEmpty(inputContent)) {
                        m_ClearView.setVisibility(View.VISIBLE);
                    }
                    else {
                        m_ClearView.setVisibility(View.GONE);
                    }
                }
            }
        });
        m_ClearView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        m_InputET.setText(null);
    }

    public void setText(String text)
    {
        m_InputET.setText(text);
    }

    public void setSelection(int index)
    {
        m_InputET.setSelection(index);
    }

    public String getRawContent()
    {
        return m_InputET.getText().toString();
    }

    /**
     * Removes every space and newline, so "a b\nc" becomes "abc". Tabs and other whitespace stay,
     * and empty text is returned unchanged.
     */
    public String getCleanContent()
    {
        String content = m_InputET.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            content = content.replace(" ", "").replace("\n", "");
        }
        return content;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener)
    {
        m_InputET.setOnEditorActionListener(listener);
    }

    public void setInputType(int type)
    {
        m_InputET.setInputType(type);
    }
}
