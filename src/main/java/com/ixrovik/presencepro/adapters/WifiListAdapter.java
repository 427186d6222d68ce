/*
 * Lists scanned Wi-Fi SSIDs during IP camera setup, lets at most one row be checked, and reports
 * the chosen SSID to a SsidSelectListener. selectedPosition holds the checked row, and
 * selectionMade records whether the user has picked anything. Until the user picks, the row that
 * matches the connected SSID is checked automatically. The last row is not an SSID choice: tapping
 * it opens PPAddIPCameraStep3Activity for manual setup.
 */
package com.ixrovik.presencepro.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.SsidSelectListener;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.oobe.PPAddIPCameraStep3Activity;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    private static final String LOG_TAG = WifiListAdapter.class.getSimpleName();

    private LayoutInflater inflater = null;
    private Context context = null;
    private String deviceType = null;
    private String connectedSsid = null;

    private List<String> scanResults = null;
    /**
     * Index of the checked row, or -1 when none is checked. Each bind checks only this row.
     */
    private int selectedPosition = -1;

    /**
     * Set by the first checkbox click and never cleared; once set, the connected SSID is no longer
     * selected automatically.
     */
    private boolean selectionMade = false;
    private SsidSelectListener ipCameraInfo;

    public WifiListAdapter(Context context, String deviceType, String connectedSSID, List<String> scanResult,
                           SsidSelectListener ipIPcameraInfo) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.deviceType = deviceType;
        this.scanResults = scanResult;
        this.connectedSsid = connectedSSID;
        this.ipCameraInfo = ipIPcameraInfo;
    }

    @Override
    public int getCount() {
        return this.scanResults.size();
    }

    @Override
    public Object getItem(int position) {
        return this.scanResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        WifiListViewHolder holder = null;

        if (v == null) {
            holder = new WifiListViewHolder();
            v = inflater.inflate(R.layout.layout_wifi_list_row, null);

            holder.ssidText = (TextView) v.findViewById(R.id.tv_ssid);
            holder.checkBox = (CheckBox) v.findViewById(R.id.cb_check_ssid);
            holder.rowLayout = (RelativeLayout) v.findViewById(R.id.rl_connected_ssid);

            v.setTag(holder);
        } else {
            holder = (WifiListViewHolder) v.getTag();
        }

        holder.ssidText.setText(this.scanResults.get(position));
        // The tag is set again on each bind so a recycled checkbox carries the position of its
        // current row.
        holder.checkBox.setTag(Integer.valueOf(position));

        // Before any user choice, binding the connected SSID's row makes it the selection and
        // reports it again, so the listener hears it on every rebind of that row. For example, if
        // the connected SSID is at row 2, row 2 stays checked until the user clicks.
        if (this.connectedSsid.equals(this.scanResults.get(position)) && !this.selectionMade) {
            this.selectedPosition = position;
            this.ipCameraInfo.onSsidSelected(this.connectedSsid);
        } else {
            holder.checkBox.setChecked(false);
        }

        Logger.logDebug(LOG_TAG, "SSID = " + this.scanResults.get(position) + " Position = " + position);

        // Only the row at selectedPosition is checked and all others are cleared, which keeps a
        // single check mark after notifyDataSetChanged.
        if (position == this.selectedPosition) {
            Logger.logDebug(LOG_TAG, "selectedPosition 1 = " + this.selectedPosition);
            holder.checkBox.setChecked(true);
        } else {
            Logger.logDebug(LOG_TAG, "selectedPosition 2 = " + this.selectedPosition);
            holder.checkBox.setChecked(false);
        }

        // The first row gets the top background. The last row gets the bottom background and hides
        // its checkbox, since it opens manual setup. With a single row, the position 0 branch
        // wins, so that row keeps the top background and a visible checkbox.
        if (position == 0) {
            holder.rowLayout.setBackgroundResource(R.drawable.list_bg_top);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else if (position == this.scanResults.size() - 1) {
            holder.rowLayout.setBackgroundResource(R.drawable.list_bg_bottom);
            holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            holder.rowLayout.setBackgroundResource(R.drawable.list_bg);
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        // A fresh listener is created each bind so the position it captures matches the row.
        holder.checkBox.setOnClickListener(createCheckBoxListener(holder.checkBox, position));

        final WifiListViewHolder finalHolder = holder;
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On any other row, the SSID is reported and performClick toggles the checkbox,
                // then runs its listener. For example, tapping unchecked row 4 reports its SSID
                // twice and makes 4 the selection; tapping it again unchecks it and reports an
                // empty string.
                if (position == WifiListAdapter.this.scanResults.size() - 1) {
                    openOtherCameraSetup();
                } else {
                    String sSelectedSSID = (String)WifiListAdapter.this.scanResults.get(position);
                    WifiListAdapter.this.ipCameraInfo.onSsidSelected(sSelectedSSID);
                    finalHolder.checkBox.performClick();
                }
            }
        });

        return v;
    }

    private View.OnClickListener createCheckBoxListener(final CheckBox checkBox, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the toggle caused by this click.
                if (checkBox.isChecked()) {
                    WifiListAdapter.this.selectedPosition = position;
                    Logger.logDebug(LOG_TAG, "Selected position 1 = " + WifiListAdapter.this.selectedPosition);
                    String sSelectedSSID = (String)WifiListAdapter.this.scanResults.get(position);
                    WifiListAdapter.this.ipCameraInfo.onSsidSelected(sSelectedSSID);
                } else {
                    WifiListAdapter.this.selectedPosition = -1;
                    WifiListAdapter.this.ipCameraInfo.onSsidSelected("");
                    Logger.logDebug(LOG_TAG, "Selected position 2 = " + WifiListAdapter.this.selectedPosition);
                }
                WifiListAdapter.this.selectionMade = true;
                // Rebinding the visible rows removes the old check mark, so only the new selection
                // stays checked.
                WifiListAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /**
     * The OTHER flag and the adapter's device type go to the next setup step as extras.
     */
    private void openOtherCameraSetup() {
        Intent itOther = new Intent(this.context, PPAddIPCameraStep3Activity.class);
        itOther.putExtra("OTHER", true);
        itOther.putExtra("DEVICETYPE", this.deviceType);
        this.context.startActivity(itOther);
    }

    public class WifiListViewHolder {
        public TextView ssidText = null;
        public CheckBox checkBox = null;
        public RelativeLayout rowLayout = null;
    }
}
