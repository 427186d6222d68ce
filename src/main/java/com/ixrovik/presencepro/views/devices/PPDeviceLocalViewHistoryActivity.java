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
import com.ixrovik.virtuoso.models.PPDeviceParameterInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterModel;
import com.ixrovik.virtuoso.session.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the measurements the cloud holds for one device (extras DEVICEID, DEVICETYPE,
 * DEVICETYPECATEGORY) through the current-measurements request (170).
 */
public class PPDeviceLocalViewHistoryActivity extends Activity implements ResponseListener {

    private static final String TAG = "PPDeviceLocalViewHistoryActivity";

    private final ResponseHandler handler = new ResponseHandler(this);
    private final DeviceManager deviceManager = DeviceManager.getInstance();
    private ListView historyList;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_list);
        deviceId = getIntent().getStringExtra("DEVICEID");
        historyList = (ListView) findViewById(R.id.lv_device);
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
        deviceManager.requestCurrentMeasurements(TAG, deviceId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        deviceManager.unregisterHandler(TAG);
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 170) {
            List<String> rows = new ArrayList<String>();
            for (PPDeviceParameterModel model : deviceManager.getDeviceParameters()) {
                if (deviceId != null && !deviceId.equals(model.getDeviceId())) {
                    continue;
                }
                for (PPDeviceParameterInfoModel param : model.getDeviceParametersInfoModel()) {
                    rows.add(param.getName() + ": " + param.getValue());
                }
            }
            historyList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag) {
    }
}
