/*
 * Shows device models in a RecyclerView, where each entry is either a separator row or a tappable
 * device row. getItemViewType maps each entry's separator flag to view type 0 or 1,
 * createItemHolder builds a separator holder for type 0, and bindItem fills the row's text and
 * icon from the model at that position. Each holder keeps the model it was last bound to, and its
 * click listener reads that model to build an intent with the device details. The intent opens
 * either the local device screen or the web device screen. The list is stored by reference, so the
 * adapter reads whatever the caller's list holds at bind time.
 */
package com.ixrovik.presencepro.adapters.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.storybook.widgets.LineActionRow;
import com.ixrovik.presencepro.views.devices.PPDeviceLocalViewActivity;
import com.ixrovik.presencepro.views.devices.PPDeviceWebViewActivity;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceTypeModel;

import java.util.List;

public class PPDeviceListAdapter extends RecyclerView.Adapter {

    /**
     * Positions index straight into this list; non-separator entries need a non-null sDeviceId
     * because bindItem compares it.
     */
    private List<PPDeviceInfoModel> items;
    private Context context;
    private LayoutInflater inflater;

    public PPDeviceListAdapter(Context context, List<PPDeviceInfoModel> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A holder's separator role is fixed at creation; RecyclerView only reuses it for positions of
     * the same view type, so that role stays valid.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ar_device)
        LineActionRow m_ItemRow;

        @BindView(R.id.v_margin)
        View m_MarginView;

        /**
         * Replaced on every bind, so the click listener always acts on the model currently shown
         * in this recycled row.
         */
        PPDeviceInfoModel deviceInfo;

        public ItemHolder(View itemView, final boolean isSeperator) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Rows show a single line; bindItem always passes null as the second text.
            m_ItemRow.setSecondaryTextVisibility(View.GONE);
            if (isSeperator) {
                m_MarginView.setVisibility(View.VISIBLE);
            } else {
                m_MarginView.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Separator rows accept the click but do nothing.
                    if (isSeperator) {
                        return;
                    }
                    // Devices with a local UI open natively, all others in a web view
                    PPDeviceTypeModel deviceModel = new PPDeviceTypeModel(context);
                    Intent intent;
                    if (deviceModel.supportsLocalDeviceUI(deviceInfo.nDeviceType)) {
                        intent = new Intent(context, PPDeviceLocalViewActivity.class);
                    } else {
                        intent = new Intent(context, PPDeviceWebViewActivity.class);
                        // The web screen gets HAS_OPTION true for every device type except 10037.
                        intent.putExtra("HAS_OPTION", !(deviceInfo.nDeviceType == 10037));
                    }

                    Bundle urlBundleInfoLocal = new Bundle();
                    // Device type 15 loads its page from the app's bundled assets; every other
                    // type uses the base URL from location preferences.
                    if (deviceInfo.nDeviceType == 15) {
                        urlBundleInfoLocal.putString("baseUrl", "file:///android_asset/html/products/");
                    } else {
                        urlBundleInfoLocal.putString("baseUrl", IconFonts.LocationPrefs.getBaseUrl());
                    }
                    urlBundleInfoLocal.putString("deviceType", Integer.toString(deviceInfo.nDeviceType));
                    // Converted to a string by concatenation, so a location id of 42 is sent as
                    // "42".
                    urlBundleInfoLocal.putString("locationId", deviceInfo.nLocationId + "");
                    urlBundleInfoLocal.putString("deviceId", deviceInfo.sDeviceId);
                    urlBundleInfoLocal.putString("icon",deviceInfo.sIcon) ;
                    urlBundleInfoLocal.putInt("deviceTypeCategory", deviceInfo.nDeviceCategory);
                    urlBundleInfoLocal.putInt("goalId", deviceInfo.nGoalId);
                    urlBundleInfoLocal.putLong("lastMeasureDateMs", deviceInfo.lastMeasureDateMs);

                    // A device without a description still gets a title, taken from the
                    // unnamed_device string resource.
                    if (deviceInfo.sDescription != null) {
                        urlBundleInfoLocal.putString("deviceTitle", deviceInfo.sDescription);
                    } else {
                        urlBundleInfoLocal.putString("deviceTitle", context.getString(R.string.unnamed_device));
                    }

                    intent.putExtras(urlBundleInfoLocal);
                    Logger.logDebug("pullToUpate","onclick::::onRefreshComplete");
                    context.startActivity(intent);
                }
            });
        }

        public void setDeviceInfo(PPDeviceInfoModel item) {
            this.deviceInfo = item;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_storybook_rv_add_device, parent, false);
        // View type 0 comes from getItemViewType for separator entries, so only those holders show
        // the margin view and ignore clicks.
        return new ItemHolder(rootView, viewType == 0);
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an entry with bSeparator true gets type 0 and is inflated as a separator,
        // while any other entry gets type 1.
        if (items.get(position).bSeparator) {
            return 0;
        } else {
            return 1;
        }
    }

    public void bindItem(ItemHolder holder, final int position) {
        final PPDeviceInfoModel item = items.get(position);
        String title = item.sDescription;

        // The description is set first and may be overwritten below for some separator rows.
        holder.m_ItemRow.setTexts(title, null);
        holder.setDeviceInfo(item); // set device info

        if (item.bSeparator) {
            // A separator with no list title keeps just the description text set above.
            if (item.sListTitle != null) {
                // Compared with the localized this_camera string, so the match depends on the
                // current locale; a match is shown with the remote_camera text instead and without
                // a forward arrow.
                if (item.sListTitle.equals(context.getString(R.string.this_camera))) {
                    // for local camera
                    holder.m_ItemRow.setTexts(context.getString(R.string.remote_camera), null);
                    holder.m_ItemRow.setForwardVisibility(false);

                } else if (item.nDeviceType == 10031 ||
                        item.nDeviceType == 32 ||
                        item.nDeviceType == 31) {
                    
                    // Separators for device types 10031, 32 and 31 keep their description text but
                    // gain a forward arrow and the wifi icon.
                    holder.m_ItemRow.setForwardVisibility(true);
                    holder.m_ItemRow.setIcon(IconFonts.fontLoader.getTypeface("wifi", item.nDeviceType),
                            IconFonts.fontLoader.getIconCode("wifi", item.nDeviceType));
                } else {
                    // Any other titled separator shows its list title in place of the description.
                    holder.m_ItemRow.setForwardVisibility(false);
                    holder.m_ItemRow.setTexts(item.sListTitle, null);
                }

            }

        } else {
            
            // The device whose id matches the camera device id stored for the current location key
            // gets the camera icon; every other device uses its own icon name.
            if (item.sDeviceId.equals(IconFonts.LocationPrefs.getCameraDeviceId(IconFonts.LocationPrefs.getLocationKey()))) {
                holder.m_ItemRow.setIcon(IconFonts.fontLoader.getTypeface("camera", item.nDeviceType),
                        IconFonts.fontLoader.getIconCode("camera", item.nDeviceType));
            } else {
                holder.m_ItemRow.setIcon(IconFonts.fontLoader.getTypeface(item.sIcon, item.nDeviceType),
                                        IconFonts.fontLoader.getIconCode(item.sIcon, item.nDeviceType));
            }
        

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
