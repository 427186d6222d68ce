/*
 * Shows rule device phrases as list rows, each with a name and an icon-font glyph. Each row's
 * background drawable is chosen from its position, so the rows form one grouped block. getItem and
 * getRule return the phrase model at the position, and item ids are the positions themselves.
 */
package com.ixrovik.presencepro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.models.rules.PPRuleDevicePhrasesModel;

import java.util.List;

public class RuleDevicePhrasesAdapter extends BaseAdapter {

    private static final String TAG = RuleDevicePhrasesAdapter.class.getSimpleName();
    
    /**
     * The caller's list itself, not a copy; it must be non-null before getCount is called.
     */
    List<PPRuleDevicePhrasesModel> phrases = null;
    LayoutInflater inflater = null;
    Context context = null;
    
    @Override
    public int getCount() {
        return phrases.size();
    }

    @Override
    public Object getItem(int position) {
        return getRule(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public PPRuleDevicePhrasesModel getRule(int position) {
        return phrases.get(position);
    }
    
    public RuleDevicePhrasesAdapter(Context context, List<PPRuleDevicePhrasesModel> list) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        phrases= list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        RuleDeviceViewHolder holder = null;
        // Rows are always inflated anew
        if (v == null || true) {
            v = inflater.inflate(R.layout.rules_selection_list_row, null);
            holder = new RuleDeviceViewHolder();
            holder.nameView = (TextView) v.findViewById(R.id.tv_rule_name);
            holder.iconView = (TextView) v.findViewById(R.id.iv_rule_icon);
            holder.rowLayout = (View) v.findViewById(R.id.rl_row_layout);

            v.setTag(holder);
        } else {
            holder = (RuleDeviceViewHolder) v.getTag();
        }

        PPRuleDevicePhrasesModel device = phrases.get(position);
        // With three rows, row 0 gets the top drawable, row 1 the plain one and row 2 the bottom
        // one. With a single row the first two tests fail because the size is 1, so the top-bottom
        // drawable is used.
        if (position == 0 && phrases.size() > 1) {
            holder.rowLayout.setBackgroundResource(R.drawable.list_bg_top);
        } else if (position == getCount() - 1 && phrases.size() > 1) {
            holder.rowLayout.setBackgroundResource(R.drawable.list_bg_bottom);
        } else if (position == 0 && phrases.size() == 1) {
            holder.rowLayout.setBackgroundResource(R.drawable.list_bg_top_bottom);
        } else {
            holder.rowLayout.setBackgroundResource(R.drawable.list_bg);
        }
        String name = "";
        // The four built-in ids show the bare device name. Any other id is treated as a user
        // device, and its name is placed into the rule_str_my_device format string.
        if ("event".equals(device.getDeviceId())) {
            name = device.getDeviceName();
        } else if ("schedule".equals(device.getDeviceId())) {
            name = device.getDeviceName();
        } else if ("action_notification".equals(device.getDeviceId())) {
            name = device.getDeviceName();
        } else if ("action_email".equals(device.getDeviceId())) {
            name = device.getDeviceName();
        } else {
            name = String.format(context.getString(R.string.rule_str_my_device), device.getDeviceName());
        }
        holder.nameView.setText(name);
        // The typeface and the glyph code are both looked up from the same icon and type pair, so
        // the glyph matches the font it is drawn with.
        holder.iconView.setTypeface(IconFonts.fontLoader.getTypeface(device.getDeviceIcon(), device.getDeviceType()));
        holder.iconView.setText(IconFonts.fontLoader.getIconCode(device.getDeviceIcon(), device.getDeviceType()));

        return v;
    }

    /**
     * Views looked up once per inflated row and kept in its tag.
     */
    public class RuleDeviceViewHolder {
        public TextView nameView = null;
        public TextView iconView = null;
        public View rowLayout = null;
    }
}
