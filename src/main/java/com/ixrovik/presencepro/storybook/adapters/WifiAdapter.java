/*
 * Single-choice list of scanned Wi-Fi networks. addScanResults wraps each ScanResult as an
 * unselected model, and selectPosition marks one of them and remembers it. bindHolder highlights
 * rows by comparing their SSID with the remembered model. getSelected returns that model, or null
 * before any selection.
 */
package com.ixrovik.presencepro.storybook.adapters;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.widgets.LineOptionRow;
import com.ixrovik.virtuoso.models.PPWifiModel;

import java.util.List;

public class WifiAdapter extends SimpleListAdapter<PPWifiModel> {
    private PPWifiModel selectedModel;

    public WifiAdapter(Context context) {
        super(context);
    }

    public void addScanResults(List<ScanResult> list) {
        for (ScanResult result : list) {
            PPWifiModel model = new PPWifiModel(result, false);
            // No notification is sent here, so the caller must call notifyDataSetChanged.
            addItem(model);
        }
    }

    public void selectPosition(int position) {
        // Every flag is rewritten, so at most the item at position stays selected. A position
        // outside the list clears all the flags but keeps the previous selectedModel.
        for (int i=0; i != getCount(); i++) {
            PPWifiModel item = (PPWifiModel) getItem(i);
            item.isSelected = (position == i);
            if (item.isSelected) {
                selectedModel = item;
            }
        }
        notifyDataSetChanged();
    }

    public PPWifiModel getSelected() {
        return selectedModel;
    }

    @Override
    protected int getLayoutRes(int position) {
        return R.layout.item_storybook_option_row;
    }

    @Override
    protected ViewHolder createHolder(int position, View convertView) {
        WifiHolder holder = new WifiHolder();
        holder.row = (LineOptionRow) findView(convertView, R.id.or_alert);
        // The note visibility and row mode are set once per inflated row, because they do not
        // depend on the item.
        holder.row.setNoteVisibility(false);
        holder.row.setRowMode(1);
        return holder;
    }

    @Override
    protected void bindHolder(int position, PPWifiModel item, ViewHolder baseHolder) {
        WifiHolder holder = (WifiHolder) baseHolder;
        if (selectedModel != null) {
            // Matching is by SSID, not by object. Two scan results with the same network name are
            // therefore both highlighted.
            holder.row.setRowSelected(item.scanResult.SSID.equals(selectedModel.scanResult.SSID));
        }
        else {
            holder.row.setRowSelected(false);
        }
        holder.row.setTexts(item.scanResult.SSID, null);
    }

    private class WifiHolder extends ViewHolder {
        LineOptionRow row;
    }
}
