package com.ixrovik.presencepro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.friends.PPFriendInfoActivity;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;
import com.ixrovik.virtuoso.session.FriendsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's devices on the friend info screen, each with the modes it is shared with the friend
 * in. While the screen is editing, a tap adds the device to (or removes it from)
 * FriendsManager.getSelectedDevices().
 */
public class FriendsInfoAdapter extends BaseAdapter {

    private static final String[] MODES = {"HOME", "AWAY", "VACATION", "SLEEP", "STAY"};

    private final Context context;
    private final int resource;
    private final int friendshipId;
    private final FriendsManager friendsManager = FriendsManager.getInstance();
    private final List<PPDeviceInfoModel> devices = new ArrayList<PPDeviceInfoModel>();

    public FriendsInfoAdapter(Context context, int resource, List<PPDeviceInfoModel> devices, int friendshipId) {
        this.context = context;
        this.resource = resource;
        this.friendshipId = friendshipId;
        setDevices(devices);
    }

    public void setDevices(List<PPDeviceInfoModel> list) {
        devices.clear();
        if (list != null) {
            // the device list holds separator rows between its groups: only devices can be shared
            for (PPDeviceInfoModel device : list) {
                if (!device.bSeparator) {
                    devices.add(device);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public PPDeviceInfoModel getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isEditing() {
        return context instanceof PPFriendInfoActivity && ((PPFriendInfoActivity) context).editing;
    }

    private PPFriendsInfoModel getFriend() {
        for (PPFriendsInfoModel friend : friendsManager.getFriends()) {
            if (friend.getFriendshipID() == friendshipId) {
                return friend;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(resource, parent, false);
        }
        final PPDeviceInfoModel device = getItem(position);

        TextView icon = (TextView) row.findViewById(R.id.tv_device_icon);
        String iconName = IconFonts.fontLoader.getIconNameForType(device.nDeviceType);
        icon.setTypeface(IconFonts.fontLoader.getTypeface(iconName, device.nDeviceType));
        icon.setText(IconFonts.fontLoader.getIconCode(iconName, device.nDeviceType));

        ((TextView) row.findViewById(R.id.tv_device_name)).setText(device.sDescription);

        StringBuilder modes = new StringBuilder();
        PPFriendsInfoModel friend = getFriend();
        if (friend != null) {
            for (String mode : MODES) {
                if (friend.containsScene(mode, device.sDeviceId)) {
                    if (modes.length() > 0) {
                        modes.append(", ");
                    }
                    modes.append(mode);
                }
            }
        }
        ((TextView) row.findViewById(R.id.tv_device_modes)).setText(modes.toString());

        final CheckBox selected = (CheckBox) row.findViewById(R.id.cb_device_selected);
        final List<PPDeviceInfoModel> selection = friendsManager.getSelectedDevices();
        selected.setVisibility(isEditing() ? View.VISIBLE : View.GONE);
        selected.setChecked(selection != null && selection.contains(device));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PPDeviceInfoModel> current = friendsManager.getSelectedDevices();
                if (!isEditing() || current == null) {
                    return;
                }
                if (current.contains(device)) {
                    current.remove(device);
                } else {
                    current.add(device);
                }
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
