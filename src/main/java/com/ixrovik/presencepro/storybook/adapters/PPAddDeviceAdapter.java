/*
 * RecyclerView adapter for device categories, shown as one flat list of header rows, each followed
 * by its tappable device rows, with a text filter over the English names. allItems keeps the full
 * list. CategoryFilter always searches allItems and replaces items with the matches, and
 * resetItems puts the full list back. A tap on a device row sends the category bound to that row
 * to the ItemSelectListener.
 */
package com.ixrovik.presencepro.storybook.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.widgets.LineActionRow;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.models.storybook.Model;
import com.ixrovik.virtuoso.models.storybook.PPGetDeviceCategory;

import java.util.ArrayList;
import java.util.List;

public class PPAddDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private Context context;
    private LayoutInflater inflater;
    private List<PPGetDeviceCategory> items;
    /**
     * At construction this is the same list object as items. Filtering only ever replaces items,
     * so allItems stays the full set.
     */
    private List<PPGetDeviceCategory> allItems;
    /**
     * publishResults shows this view, and hides listView, when a query has no matches.
     */
    private View noResultView;
    private View listView;
    private ItemSelectListener itemSelectListener;

    public PPAddDeviceAdapter(Context context,View noResultView,View listView, List<PPGetDeviceCategory> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.noResultView = noResultView;
        this.listView = listView;
        this.items = items;
        this.allItems = items;
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * This does not change the visibility of noResultView or listView.
     */
    public void resetItems() {
        this.items = allItems;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // A new filter is made on each call. It keeps no state of its own: it reads allItems and
        // writes items of this adapter.
        return new CategoryFilter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // getItemViewType returns only 5 or 6. Type 5 builds a header TextHolder and type 6 a
        // device ItemHolder.
        switch (viewType) {
            case 5:
                view = inflater.inflate(R.layout.item_storybook_rv_type_text, parent, false);
                holder = new TextHolder(view);
                break;
            case 6:
                view = inflater.inflate(R.layout.item_storybook_rv_add_device, parent, false);
                holder = new ItemHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PPGetDeviceCategory item = items.get(position);
        if (getItemViewType(position) == 5) {
            TextHolder holder = (TextHolder)viewHolder;
            // Header text falls back in order: empty for a null entry, the id when there is no
            // name, and otherwise the English name.
            if (item == null) {
                holder.titleTV.setText("");
            }
            else if (item.getName() == null) {
                holder.titleTV.setText(item.getId());
            }
            else {
                holder.titleTV.setText(item.getName().getEn());
            }
        }
        else {
            ItemHolder holder = (ItemHolder)viewHolder;
            holder.setDevice(item);
            // With several models the row shows the category name (or its id) and no subtitle.
            // Otherwise it shows the first model's name and description, so a device row needs a
            // non-null models list with at least one entry.
            if (item.getModels().size() > 1) {
                holder.deviceAR.setIcon(IconFonts.fontLoader.getTypeface(item.getIcon(), -1), IconFonts.fontLoader.getIconCode(item.getIcon(), -1));
                holder.deviceAR.setTexts(item.getName() == null ? item.getId() : item.getName().getEn(), null);
            }
            else {
                Model model = item.getModels().get(0);
                holder.deviceAR.setIcon(IconFonts.fontLoader.getTypeface(item.getIcon(), -1), IconFonts.fontLoader.getIconCode(item.getIcon(), -1));
                holder.deviceAR.setTexts(model.getName().getEn(), model.getDesc().getEn());
            }
            // getItemViewType returns 6 past the end, so the size check is what marks the final
            // row. For example, with [H, A, B, H2, C], B and C get list_bg_bottom and A gets
            // list_bg.
            if (getItemViewType(position + 1) == 5 || position == items.size() - 1) {
                holder.deviceAR.setBackgroundResource(R.drawable.list_bg_bottom);
            }
            else {
                holder.deviceAR.setBackgroundResource(R.drawable.list_bg);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // This guards the position + 1 lookup made in onBindViewHolder.
        if (position < items.size()) {
            PPGetDeviceCategory item = items.get(position);
            // An entry is a header when it is null, or when it has an empty parent id and null
            // models. An entry with a parent id is always a device row.
            if (item == null || (TextUtils.isEmpty(item.getParentId()) && item.getModels() == null)) {
                return 5;
            }
        }
        return 6;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class CategoryFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {

            FilterResults results = new FilterResults();

            //If there's nothing to filter on, return the original data for your list
            if(constraint == null || constraint.length() == 0)
            {
                // For an empty query, the result is allItems itself rather than a copy.
                results.values = allItems;
                results.count = allItems.size();
            }
            else
            {
                ArrayList<PPGetDeviceCategory> filterDataList = new ArrayList<>();
                filterDataList.clear();
                // Searches allItems, so each query matches against the full list.
                for(PPGetDeviceCategory data : allItems)
                {
                    // Matching is a case-insensitive substring test on the English name; the
                    // startsWith test is already covered by contains. For example, "mo" matches
                    // both "Motion Sensor" and "Smoke Detector". Entries without a name, including
                    // null headers, drop out, while a header whose name matches stays in.
                    if (data != null && data.getName() != null &&  (data.getName().getEn().toUpperCase().startsWith(constraint.toString().toUpperCase())
                            || (data.getName().getEn().toUpperCase().contains(constraint.toString().toUpperCase()))))
                    {
                        filterDataList.add(data);
                    }
                }

                results.values = filterDataList;

                results.count = filterDataList.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {

            // With zero matches, items keeps its previous contents and only the two views are
            // switched.
            if (results.count == 0) {

                noResultView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                // The cast means allItems has to be an ArrayList whenever an empty query is
                // published.
                items = (ArrayList<PPGetDeviceCategory>) results.values;
                noResultView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                PPAddDeviceAdapter.this.notifyDataSetChanged();
            }

        }

    }

    public interface ItemSelectListener {
        void onItemSelected(PPGetDeviceCategory device);
    }

    class TextHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_text)
        TextView titleTV;
        TextHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ar_device)
        LineActionRow deviceAR;
        /**
         * Each bind sets this field, so the click listener, which is created only once, reports
         * the entry the row currently shows.
         */
        private PPGetDeviceCategory device;
        public void setDevice(PPGetDeviceCategory device) {
            this.device = device;
        }
        ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so setItemSelectListener must be called
                    // before any row is tapped.
                    itemSelectListener.onItemSelected(device);
                }
            });
        }
    }
}
