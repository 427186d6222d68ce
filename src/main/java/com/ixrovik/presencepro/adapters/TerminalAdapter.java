/*
 * Lists thermostat terminal labels as rows, each with its text and an icon chosen by matching the
 * label against the terminal strings in the app resources. Rows are reused through convertView,
 * with the holder kept in the view's tag. The first row gets a rounded top background and the last
 * a rounded bottom. Middle rows get back the background the row had when it was inflated, which is
 * saved in the holder.
 */
package com.ixrovik.presencepro.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovik.presencepro.R;

import java.util.ArrayList;

public class TerminalAdapter extends BaseAdapter {

    /*************
     * Variables
     **************************************************************/
    private LayoutInflater inflater = null;

    // Thermostat terminal list
    private ArrayList<String> terminals = null;

    // Holders
    private TerminalViewHolder holder = null;

    // Contexts
    private Context context = null;

    /*************
     * Constructors
     **************************************************************/
    public TerminalAdapter(Context m_Context, ArrayList<String> terminalArrayList) {
        this.context = m_Context;
        this.inflater = LayoutInflater.from(m_Context);
        this.terminals = terminalArrayList;

    }

    /*************
     * Public methods
     **************************************************************/
    @Override
    public int getCount() {

        return this.terminals.size();
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public Object getItem(int position) {

        return terminals.get(position);
    }

    /**
     * Method to get all views
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        View v = null == view ? null : view;

        if (null == v) {

            holder = new TerminalViewHolder();

            v = inflater.inflate(R.layout.thermostat_terminal_row, null);

            holder.textView = (TextView) v.findViewById(R.id.tv_terminal);

            holder.iconView = (ImageView) v.findViewById(R.id.iv_terminal);

            // The row's inflated background is saved so that a reused row that was drawn as top or
            // bottom can be put back to the middle look.
            holder.rowBackground = v.getBackground();

            v.setTag(holder);
        } else {
            holder = (TerminalViewHolder) v.getTag();
        }

        holder.textView.setText(terminals.get(position));
        holder.iconView.setBackgroundResource(getTerminalIcon(context, terminals.get(position)));

        // With four rows, row 0 is top, rows 1 and 2 keep their saved background, and row 3 is
        // bottom. A single row takes the first branch, so it gets only the top drawable.
        if (position == 0) {
            v.setBackgroundResource(R.drawable.bg_round_light_rect_top);
        } else if (position == terminals.size() - 1) {
            v.setBackgroundResource(R.drawable.bg_round_light_rect_bottom);
        } else {
            v.setBackgroundDrawable(holder.rowBackground);
        }

        return v;
    }

    /**
     * Method to get icon
     */
    private int getTerminalIcon(Context context, String terminal) {

        // Used when no label matches. The matches are exact and case-sensitive, tested in order
        // against the app's resource strings, and the first match wins.
        int id_black = R.drawable.thumbnail_default;

        // Terminal list
        if (terminal.equals(context.getResources().getString(R.string.terminal_y1))) {
            id_black = R.drawable.icon_thermostat_terminal_black_y1;

        } else if (terminal.equals(context.getResources().getString(R.string.terminal_g))) {
            id_black = R.drawable.icon_thermostat_terminal_black_g;

        } else if (terminal.equals(context.getResources().getString(R.string.terminal_w1))) {
            id_black = R.drawable.icon_thermostat_terminal_black_w1;

        } else if (terminal.equals(context.getResources().getString(R.string.terminal_rc))) {
            id_black = R.drawable.icon_thermostat_terminal_black_rc;

        } else if (terminal.equals(context.getResources().getString(R.string.terminal_rh))) {
            id_black = R.drawable.icon_thermostat_terminal_black_rh;

        } else if (terminal.equals(context.getResources().getString(R.string.terminal_b))) {
            id_black = R.drawable.icon_thermostat_terminal_black_b;

        } else if (terminal.equals(context.getResources().getString(R.string.terminal_o))) {
            id_black = R.drawable.icon_thermostat_terminal_black_o;

        } else if (terminal.equals(context.getResources().getString(R.string.terminal_w2))) {
            id_black = R.drawable.icon_thermostat_terminal_black_w2;

        } else if (terminal.equals(context.getResources().getString(R.string.terminal_y2))) {
            id_black = R.drawable.icon_thermostat_terminal_black_y2;

        } else if (terminal.equals(context.getResources().getString(R.string.terminal_c))) {
            id_black = R.drawable.icon_thermostat_terminal_black_c;

        }

        return id_black;
    }

    // Holder
    class TerminalViewHolder {
        public TextView textView = null;
        public ImageView iconView = null;
        public Drawable rowBackground = null;

    }
}
