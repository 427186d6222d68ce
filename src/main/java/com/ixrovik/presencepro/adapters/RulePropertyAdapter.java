/*
 * Lists rule properties as underlined text rows. Every row after the first starts with a colored
 * "and" word. A plus button on the last row calls back into PPRuleCreateActivity. With type 1 it
 * calls onAddAction, and with any other value onAddCondition. isSchedule hides the plus on every
 * row, and setHidePlus hides it on the last row.
 */
package com.ixrovik.presencepro.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.rules.PPRuleCreateActivity;
import com.ixrovik.virtuoso.models.rules.PPRulePropertyModel;

import java.util.List;

public class RulePropertyAdapter extends BaseAdapter {

    private static final String TAG = RulePropertyAdapter.class.getSimpleName();
    
    List<PPRulePropertyModel> rules = null;
    LayoutInflater inflater = null;
    Context context = null;

    private boolean hidePlus = false;
    private boolean isSchedule = false;

    /**
     * Chooses which activity method the plus button calls: 1 calls onAddAction, any other value
     * calls onAddCondition.
     */
    int type;

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int position) {
        return getRule(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * A position equal to the count is moved down to the last index, so with three rules
     * getRule(3) returns rules.get(2). Other out-of-range positions still throw, and on an empty
     * list getRule(0) asks for index -1.
     */
    public PPRulePropertyModel getRule(int position) {
        int targetPosition = position;
        if (position == getCount()) {
            targetPosition = position - 1;
        }
        return rules.get(targetPosition);
    }
    
    public RulePropertyAdapter(Context context, List<PPRulePropertyModel> ruleList, int type, boolean isSchedule) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rules= ruleList;
        this.type = type;
        this.isSchedule = isSchedule;
    }

    /**
     * Read only when a row is built, so it shows after the list next redraws its rows.
     */
    public void setHidePlus(boolean hidePlus) {
        this.hidePlus = hidePlus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        RulePropertyViewHolder holder = null;
        // Rows are always inflated anew
        if (v == null || true) {
            v = inflater.inflate(R.layout.rules_list_put_row, null);
            holder = new RulePropertyViewHolder();
            holder.ruleText = (TextView) v.findViewById(R.id.tv_rule_name);
            holder.plusButton = (View) v.findViewById(R.id.iv_plus);
            // The context is cast when the button is clicked, so it must be a PPRuleCreateActivity
            // by then.
            holder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 1) {
                        ((PPRuleCreateActivity) context).onAddAction();
                    } else {
                        ((PPRuleCreateActivity) context).onAddCondition();
                    }
                }
            });
            v.setTag(holder);
        } else {
            holder = (RulePropertyViewHolder) v.getTag();
        }
        
        PPRulePropertyModel rule = rules.get(position);

        // The plus shows only on the last row, and only when that rule's display value is non-zero
        // and hidePlus is false. With three rules, row 2 shows it when its display is 1; rows 0
        // and 1 never do.
        if (rule.getDisplay() != 0) {
            if (position == rules.size() - 1) {
                if (!hidePlus) {
                    holder.plusButton.setVisibility(View.VISIBLE);
                } else {
                    holder.plusButton.setVisibility(View.GONE);
                }
            } else {
                holder.plusButton.setVisibility(View.GONE);
            }
        } else {
            holder.plusButton.setVisibility(View.GONE);
        }

        // Applied after the rule above, so schedules never show the plus whatever the other
        // settings are.
        if (isSchedule) {
            holder.plusButton.setVisibility(View.GONE);
        }

        String ruleText = rule.getRuleText();
        // With "and" as the word and rule text "X on", the row reads "and X on". The color covers
        // characters 0 to 3 and the underline covers 4 to 8, which leaves the space undecorated.
        if (position > 0) {
            String and = context.getString(R.string.rule_and);
            ruleText = and + " " + ruleText;
            SpannableString ss = new SpannableString(ruleText);
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.rule_text_and)), 0, and.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new UnderlineSpan(), and.length() + 1, ruleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.ruleText.setText(ss);
        } else {
            // The first row has no prefix, so the whole text is underlined.
            SpannableString ss = new SpannableString(ruleText);
            ss.setSpan(new UnderlineSpan(), 0, ruleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.ruleText.setText(ss);
        }

        return v;
    }

    public class RulePropertyViewHolder {
        public TextView ruleText = null;
        public View plusButton = null;
    }
}
