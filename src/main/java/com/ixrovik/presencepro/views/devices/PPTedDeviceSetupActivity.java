package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.DeviceManager;

/**
 * Adds a TED energy meter (type 1004): registers the device id the user enters (166).
 */
public class PPTedDeviceSetupActivity extends Activity implements ResponseListener {

    private static final String TAG = "PPTedDeviceSetupActivity";

    private final ResponseHandler handler = new ResponseHandler(this);
    private final DeviceManager deviceManager = DeviceManager.getInstance();
    private EditText deviceIdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ted_device_setup);
        deviceIdEdit = (EditText) findViewById(R.id.et_device_name);
        ((Button) findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceId = deviceIdEdit.getText().toString().trim();
                if (deviceId.length() > 0) {
                    DialogHelper.showProgress(PPTedDeviceSetupActivity.this, true);
                    deviceManager.registerDevice(TAG, deviceId, "1004");
                }
            }
        });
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
    }

    @Override
    protected void onPause() {
        super.onPause();
        deviceManager.unregisterHandler(TAG);
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 166) {
            DialogHelper.dismissProgress();
            finish();
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 166) {
            DialogHelper.dismissProgress();
            Toast.makeText(this, arg2 == 22 ? R.string.err_msg_device_belong_other : R.string.communication_error, Toast.LENGTH_LONG).show();
        }
    }
}
