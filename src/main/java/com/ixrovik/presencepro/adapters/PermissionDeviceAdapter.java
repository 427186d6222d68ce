/*
 * Lists the device items held by the AppAccessManager singleton, each row showing an icon, name,
 * reason text and an on/off toggle. Tapping a row flips its toggle, looks up the device's access
 * model and reports the new state to a registered PermissionChangeListener. The list is read from
 * the manager at construction and read again only when reloadDevices is called.
 */
package com.ixrovik.presencepro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.manager.AppAccessManager;
import com.ixrovik.presencepro.views.monitor.items.DeviceMonitorItem;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.models.appinfo.PPAppAccessesModel;

import java.util.List;

public class PermissionDeviceAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return getAccessItem(position);
	}

    private class PermissionViewHolder {
    	public TextView iconText = null;
        public TextView nameText = null;
        public TextView tipText = null;
        public ToggleButton toggleButton = null;
    }
    
    private static final String LOG_TAG = PermissionDeviceAdapter.class
            .getSimpleName();
    
    private final AppAccessManager deviceManager = AppAccessManager
            .getInstance();
    /**
     * Taken from the manager; replaced only in the constructor and in reloadDevices.
     */
    private List<DeviceMonitorItem> devices;
    private Context context;
    private PermissionChangeListener listener;

    public PermissionDeviceAdapter(Context context) {
        super();
        this.context = context;
        this.devices = deviceManager.getDeviceItems();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    public DeviceMonitorItem getAccessItem(int position) {

        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void setPermissionListener(PermissionChangeListener listener){
    	this.listener = listener;
    }
    
    /**
     * Re-reads the items from the manager and has the list rebind its rows.
     */
    public void reloadDevices(){
    	this.devices = deviceManager.getDeviceItems();
    	notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        PermissionViewHolder holder = null;
        
        // The item is fetched before the view check so new and recycled rows are filled from it
        // alike.
        final DeviceMonitorItem item = getAccessItem(position);
        if (v == null) {
        	
            holder = new PermissionViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.layout_permission_device_list,
                    parent, false);
            holder.iconText = (TextView) v.findViewById(R.id.iv_permission_icon);
            holder.nameText = (TextView) v.findViewById(R.id.tv_device_name);
            holder.tipText = (TextView) v.findViewById(R.id.tv_device_tip);

            holder.toggleButton = (ToggleButton) v
                    .findViewById(R.id.tb_device_on_off);

            v.setTag(holder);
        } else {
            holder = (PermissionViewHolder) v.getTag();
        }
        
        // Both the typeface and the glyph come from the item's iconKey, with -1 passed as the
        // second argument in both calls.
        holder.iconText.setTypeface(IconFonts.fontLoader.getTypeface(item.iconKey, -1));
        holder.iconText.setText(IconFonts.fontLoader.getIconCode(item.iconKey, -1));

        holder.nameText.setText(item.description);
        holder.tipText.setText(item.reason);
        
        // Rows whose deviceType is 25 get no toggle; every other row shows the toggle, checked
        // from item.enabled.
        if(item.deviceType != 25){
            holder.toggleButton.setVisibility(View.VISIBLE);
            holder.toggleButton.setChecked(item.enabled);

            final PermissionViewHolder finalHolder = holder;
            // The listener is set again on each bind so a recycled row does not keep the position
            // and item of the row it showed before.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the toggle is flipped, not item.enabled, so a later rebind sets it back
                    // from item.enabled. The listener is called only if one is registered and the
                    // manager finds an access model for this device id.
                    finalHolder.toggleButton.setChecked(!finalHolder.toggleButton.isChecked());
                    PPAppAccessesModel accessModel = deviceManager.findAccessModel(item.deviceId);
                    if(accessModel != null && listener != null)
                        listener.onPermissionChanged(position, finalHolder.toggleButton.isChecked(), accessModel);
                }
            });
        }else{
            holder.toggleButton.setVisibility(View.GONE);
            // Removes any click listener left on a recycled view by a row that had a toggle.
            v.setOnClickListener(null);
        }

        return v;
    }
    
    public interface PermissionChangeListener{
    	void onPermissionChanged(int position, boolean checked, PPAppAccessesModel accessModel);
    }
}
