/*
 * Binds a list of NavDrawerItem entries to navigation drawer rows, with one row per list element
 * and the position also used as the item id. For each row, getView reuses or inflates the row
 * layout, picks the icon font and glyph from the item's icon name, sets the title, and shows or
 * hides the counter. Any failure while binding is logged, and the view is returned in whatever
 * state it reached.
 */
package com.ixrovik.presencepro.navdrawer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.IconFonts;

import java.util.ArrayList;

public class NavDrawerAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is stored by reference, so changes made to it by the caller show up in the next
     * getCount or getView.
     */
    private ArrayList<NavDrawerItem> items;

    public NavDrawerAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.items = navDrawerItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it identifies an item only while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {


            // A recycled row still carries its old icon, title and counter, which is why every
            // field below is set again on each call.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.drawer_list_item, null);
            }

            TextView imgIcon = (TextView) convertView.findViewById(R.id.icon);
            TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
            TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

            // The video icon is taken from the regular font
            if (items.get(position).getIcon().equals("video")) {
                // For a video row the typeface is loaded from the asset on every call. A null icon
                // name throws at the equals check above and ends up in the catch block.
                imgIcon.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/fa_regular_400.ttf"));
                imgIcon.setText(IconFonts.fontLoader.resolveCodeForType("video", -1, 20));
            } else {
                imgIcon.setTypeface(IconFonts.fontLoader.getTypeface(items.get(position).getIcon(), -1));
                imgIcon.setText(IconFonts.fontLoader.getIconCode(items.get(position).getIcon(), -1));
            }
            txtTitle.setText(items.get(position).getTitle());

            // displaying count
            // check whether it set visible or not
            if (items.get(position).isCounterVisible()) {
                txtCount.setText(items.get(position).getCount());
                // VISIBLE must be set explicitly because a recycled row may have had its counter
                // hidden by the branch below.
                txtCount.setVisibility(View.VISIBLE);
            } else {
                // hide the counter view
                txtCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Only the exception message is logged. The row is returned partly bound, or as null
            // if inflation itself failed.
            Logger.logError("NAV_DRAWER", "Adapter issues..." + e.getMessage());
        }
        return convertView;
    }

}
