package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.session.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's robots (devices with a robot type) from the device list (151).
 */
public class PPRobotListActivity extends Activity implements ResponseListener {

    private static final String TAG = "PPRobotListActivity";

    private final ResponseHandler handler = new ResponseHandler(this);
    private final DeviceManager deviceManager = DeviceManager.getInstance();
    private ListView robotList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_list);
        robotList = (ListView) findViewById(R.id.lv_device);
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        deviceManager.registerHandler(handler, TAG);
        deviceManager.requestDeviceList(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        deviceManager.unregisterHandler(TAG);
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 151) {
            List<String> names = new ArrayList<String>();
            for (PPDeviceInfoModel device : deviceManager.getDevices()) {
                if (!device.bSeparator && device.iRobotType > 0) {
                    names.add(device.sDescription != null ? device.sDescription : device.sDeviceId);
                }
            }
            robotList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag) {
    }
}
