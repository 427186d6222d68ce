package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.FriendsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step of adding a device (extras deviceName, deviceType, deviceID, isOOBE, isSharing): lists the
 * friends (291) and shares the new device with the ones checked (292), then closes. Done ends the add
 * flow, so the device is no longer new (154), with or without a friend checked.
 */
public class PPOOBEDeviceSharingActivity extends Activity implements ResponseListener {

    private static final String TAG = "PPOOBEDeviceSharingActivity";

    private final ResponseHandler handler = new ResponseHandler(this);
    private final FriendsManager friendsManager = FriendsManager.getInstance();
    private ListView friendList;
    private final List<PPFriendsInfoModel> friends = new ArrayList<PPFriendsInfoModel>();
    private String deviceId;
    private int pendingShares = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oobe_device_sharing);

        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceID");
        String deviceName = intent.getStringExtra("deviceName");
        TextView title = (TextView) findViewById(R.id.tv_device_name);
        title.setText(deviceName != null ? deviceName : "");

        friendList = (ListView) findViewById(R.id.lv_friends);
        friendList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        Button doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWithChecked();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        friendsManager.registerHandler(handler, TAG);
        friendsManager.requestFriends(TAG, "true");
    }

    @Override
    protected void onPause() {
        super.onPause();
        friendsManager.unregisterHandler(TAG);
    }

    private void showFriends() {
        friends.clear();
        List<String> names = new ArrayList<String>();
        for (PPFriendsInfoModel friend : friendsManager.getFriends()) {
            if (friend.isBlocked()) {
                continue;
            }
            friends.add(friend);
            names.add(friend.getFullName() != null ? friend.getFullName() : friend.getEmail());
        }
        friendList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    private void shareWithChecked() {
        JSONObject setUp = new JSONObject();
        setUp.put("newDevice", false);
        DeviceManager.getInstance().updateDevice(TAG, deviceId, setUp);
        pendingShares = 0;
        for (int i = 0; i < friends.size(); i++) {
            if (!friendList.isItemChecked(i)) {
                continue;
            }
            JSONObject device = new JSONObject();
            device.put("id", deviceId);
            JSONArray devices = new JSONArray();
            devices.add(device);
            JSONObject friend = new JSONObject();
            friend.put("blocked", false);
            friend.put("ownDevices", devices);
            JSONObject friendObj = new JSONObject();
            friendObj.put("friend", friend);
            JSONObject friendship = new JSONObject();
            friendship.put("friendshipId", friends.get(i).getFriendshipID());
            friendship.put("friendObj", friendObj);
            friendsManager.updateFriendship(TAG, friendship);
            pendingShares++;
        }
        if (pendingShares == 0) {
            finish();
        } else {
            DialogHelper.showProgress(this, true);
        }
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 291) {
            showFriends();
        } else if (reqid == 292) {
            if (--pendingShares <= 0) {
                DialogHelper.dismissProgress();
                finish();
            }
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 292) {
            DialogHelper.dismissProgress();
            pendingShares = 0;
        }
        Toast.makeText(this, R.string.communication_error, Toast.LENGTH_LONG).show();
    }
}
