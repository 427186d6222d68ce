package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.DeviceManager;

/**
 * Names a device (extras DEVICEID, TITLE, DEVICETYPE, isOOBE) through the update-device request (154).
 * Named, the device is no longer new, so the list shows it under this name and does not open its
 * add flow again. In the add-device flow (isOOBE) it goes on to the scenario screen.
 */
public class PPDeviceNameEditActivity extends Activity implements ResponseListener {

    private static final String TAG = "PPDeviceNameEditActivity";

    private final ResponseHandler handler = new ResponseHandler(this);
    private final DeviceManager deviceManager = DeviceManager.getInstance();
    private EditText nameEdit;
    private String deviceId;
    private String deviceType;
    private boolean isOOBE;
    private String newName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_name_edit);

        Intent intent = getIntent();
        deviceId = intent.getStringExtra("DEVICEID");
        deviceType = intent.getStringExtra("DEVICETYPE");
        isOOBE = intent.getBooleanExtra("isOOBE", false);

        nameEdit = (EditText) findViewById(R.id.et_device_name);
        String title = intent.getStringExtra("TITLE");
        if (title != null) {
            nameEdit.setText(title);
        }
        Button saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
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

    private void saveName() {
        newName = nameEdit.getText().toString().trim();
        if (newName.length() == 0) {
            nameEdit.setError(getString(R.string.input_device_name));
            return;
        }
        JSONObject device = new JSONObject();
        device.put("desc", newName);
        device.put("newDevice", false);
        DialogHelper.showProgress(this, true);
        deviceManager.updateDevice(TAG, deviceId, device);
    }

    private void goOn() {
        if (isOOBE) {
            Intent intent = new Intent(this, PPScenariosActivity.class);
            intent.putExtra("DEVICEID", deviceId);
            intent.putExtra("TITLE", newName);
            intent.putExtra("DEVICETYPE", deviceType);
            intent.putExtra("isOOBE", true);
            startActivity(intent);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 154) {
            DialogHelper.dismissProgress();
            goOn();
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 154) {
            DialogHelper.dismissProgress();
            Toast.makeText(this, R.string.communication_error, Toast.LENGTH_LONG).show();
        }
    }
}
