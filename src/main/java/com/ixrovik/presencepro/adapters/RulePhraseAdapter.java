/*
 * Shows rule phrase models as text-only rows, using the same row layout as the device phrase list
 * with its icon hidden. Backgrounds are chosen from row position so the rows form one grouped
 * block, and item ids are positions.
 */
package com.ixrovik.presencepro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.models.rules.PPRulePhraseModel;

import java.util.List;

public class RulePhraseAdapter extends BaseAdapter {

    private static final String TAG = RulePhraseAdapter.class.getSimpleName();
    
    /**
     * The caller's list itself; it must be non-null before getCount is called.
     */
    List<PPRulePhraseModel> phrases = null;
    LayoutInflater inflater = null;
    Context context = null;
    
    @Override
    public int getCount() {
        return phrases.size();
    }

    @Override
    public Object getItem(int position) {
        return getPhrase(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public PPRulePhraseModel getPhrase(int position) {
        return phrases.get(position);
    }
    
    public RulePhraseAdapter(Context context, List<PPRulePhraseModel> list) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        phrases= list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        RulePhraseViewHolder holder = null;
        // Rows are always inflated anew
        if (v == null || true) {
            v = inflater.inflate(R.layout.rules_selection_list_row, null);
            holder = new RulePhraseViewHolder();
            holder.descText = (TextView) v.findViewById(R.id.tv_rule_name);
            holder.iconView = (TextView) v.findViewById(R.id.iv_rule_icon);
            holder.rowLayout = (View) v.findViewById(R.id.rl_row_layout);
            // This row layout carries an icon slot that phrases do not use, so it is removed from
            // the layout.
            holder.iconView.setVisibility(View.GONE);
            v.setTag(holder);
        } else {
            holder = (RulePhraseViewHolder) v.getTag();
        }

        PPRulePhraseModel phrase = phrases.get(position);
        // With two rows, row 0 gets the top drawable and row 1 the bottom one. A single row falls
        // through to the top-bottom drawable.
        if (position == 0 && phrases.size() > 1) {
            holder.rowLayout.setBackgroundResource(R.drawable.list_bg_top);
        } else if (position == getCount() - 1 && phrases.size() > 1) {
            holder.rowLayout.setBackgroundResource(R.drawable.list_bg_bottom);
        } else if (position == 0 && phrases.size() == 1) {
            holder.rowLayout.setBackgroundResource(R.drawable.list_bg_top_bottom);
        } else {
            holder.rowLayout.setBackgroundResource(R.drawable.list_bg);
        }

        // The description is shown as plain text, with no prefix or spans.
        String desc = phrase.getDesc();
        holder.descText.setText(desc);

        return v;
    }

    public class RulePhraseViewHolder {
        public TextView descText = null;
        public TextView iconView = null;
        public View rowLayout = null;
    }
}
