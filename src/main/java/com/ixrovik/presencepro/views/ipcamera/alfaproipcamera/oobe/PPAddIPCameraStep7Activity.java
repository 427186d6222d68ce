/*
 * Final step of the add-camera flow: it shows a name field, prefilled from the DEFAULTNAME extra,
 * and saves the entered name as the device description. A text watcher keeps deviceName in step
 * with the field. Either the keyboard's done action or the done button closes the flow at once
 * when no DEVICEID extra was given, or otherwise sends an update carrying a desc field through
 * DeviceManager. The response handler is registered in onResume and removed in onPause under the
 * same TAG. Request 154 ends the flow through cameraService.finishActivities() and finish()
 * whether it succeeds or fails.
 */
package com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.oobe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.settings.PPSettingFaqActivity;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.StringUtils;

/**
 * This class is used to enter the Name for the Camera
 */
public class PPAddIPCameraStep7Activity extends Activity implements
        ResponseListener {
    private static final String TAG = PPAddIPCameraStep7Activity.class.getSimpleName();
    private Context context;
    private Button backButton, doneButton;
    private TextView infoIcon,titleView;
    private EditText nameEditText;
    private ImageView nameCancelIcon;
    private RelativeLayout nameCancelLayout;
    /**
     * deviceName is the value that gets sent and is kept equal to the field by the text watcher;
     * defaultName is the prefill read from the starting intent.
     */
    private String deviceId, deviceName, defaultName;
    private final CameraService cameraService = CameraService.getInstance();
    private final DeviceManager deviceManager = DeviceManager.getInstance();
    /**
     * Wraps this activity as the ResponseListener; this same instance is registered and
     * unregistered with the device manager under TAG.
     */
    private final ResponseHandler responseListener = new ResponseHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_ipcamera_step7);

        this.context = PPAddIPCameraStep7Activity.this;
        // Registers this activity with the camera service, which is later asked to finish its
        // activities when the flow ends.
        cameraService.register(PPAddIPCameraStep7Activity.this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause under the same TAG key, so registration is redone
        // on every return to the foreground.
        deviceManager.registerHandler(responseListener, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        deviceManager.unregisterHandler(TAG);
    }


    /**
     * This method is used to initilize the views of the activity
     */
    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(clickListener);

        infoIcon = (TextView) findViewById(R.id.tv_info_Icon);
        // The info icon is a font glyph, so its typeface and its character both come from the icon
        // font loader.
        this.infoIcon.setTypeface(IconFonts.fontLoader.getTypeface("question-circle", -1));
        this.infoIcon.setText(IconFonts.fontLoader.getIconCode("question-circle", -1));
        infoIcon.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.tv_title);
        nameEditText = (EditText) findViewById(R.id.et_enter_name);
        this.nameCancelIcon = (ImageView) findViewById(R.id.iv_name_cancel);
        this.nameCancelIcon.setOnClickListener(clickListener);
        nameCancelLayout = (RelativeLayout) findViewById(R.id.rl_name_cancel);
        nameCancelLayout.setClickable(true);
        nameCancelLayout.setOnClickListener(clickListener);

        deviceId = getIntent().getStringExtra(
                "DEVICEID");
        defaultName = getIntent().getStringExtra(
                "DEFAULTNAME");
        nameEditText = (EditText) findViewById(R.id.et_enter_name);
        nameEditText.requestFocus();

        // Prefill only when a default was passed; otherwise deviceName stays null until the first
        // edit fires the watcher.
        if (!StringUtils.isEmpty(defaultName)) {
            nameEditText.setText(defaultName);
            deviceName = defaultName;
        }

        // Forces the soft keyboard open so the focused name field can be typed into at once.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same outcome as the done button, except that the name is reread from the field
                // and shown in the title first.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    deviceName = nameEditText.getText().toString();
                    Logger.logDebug(TAG, "DeviceName = " + deviceName);
                    titleView.setText(deviceName);
                    if (StringUtils.isEmpty(deviceId)) {
                            cameraService.finishActivities();
                            finish();
                    } else {
                        updateDescription(deviceName);
                    }
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // of the done key still runs.
                return false;
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the done button can use deviceName without reading the
                // field; the clear icon shows only while there is text.
                deviceName = nameEditText.getText().toString();
                if (!StringUtils.isEmpty(deviceName)) {
                    nameCancelIcon.setVisibility(View.VISIBLE);
                } else {
                    nameCancelIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

    }

    /***
     * Handles clicks on the buttons of this screen
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.rl_name_cancel:
                case R.id.iv_name_cancel:
                    // Clearing the text also fires the watcher, which sets deviceName to an empty
                    // string and hides the icon; the keyboard is then shown again so typing can
                    // resume.
                    nameEditText.setText("");
                    nameCancelIcon.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nameEditText, 0);
                    break;
                case R.id.tv_info_Icon:
                    Intent intent = new Intent(context,
                            PPSettingFaqActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_done:
                    // With no device id there is nothing to rename on the server, so the flow
                    // closes now; otherwise closing waits for the update response.
                    if (StringUtils.isEmpty(deviceId)) {
                        cameraService.finishActivities();
                        finish();
                    } else {
                        updateDescription(deviceName);
                    }
                    break;
            }
        }
    };


    /***
     * This method is used to update the name of the Camera
     *
     * @param deviceName the new name of the camera
     */
    private void updateDescription(String deviceName) {
        JSONObject jsonObj = new JSONObject();
        try {
            // The name goes under the desc key; if put throws, the trace is printed and the update
            // is still sent with whatever the object holds.
            jsonObj.put("desc", deviceName);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The outcome arrives later in onResponseSuccess or onResponseFailure through the handler
        // registered in onResume.
        deviceManager.updateDevice(TAG, deviceId, jsonObj);
    }

    @Override
    public void onResponseSuccess(int reqId, int arg1, int arg2,
            Object responseObject, String tag) {
        switch (reqId) {
            // Only request id 154 is acted on; other ids are ignored.
            case 154:
                Logger.logDebug(TAG, "REQ_PUT_UPDATE_DEVICE SUCCESS");
                cameraService.finishActivities();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqId, int arg1, int arg2, Object responseObject, String tag) {
        switch (reqId) {
            // Failure closes the flow exactly as success does, only logging an error instead of a
            // debug line.
            case 154:
                Logger.logError(TAG, "REQ_PUT_UPDATE_DEVICE FAILURE");
                cameraService.finishActivities();
                finish();
                break;
            default:
                break;
        }
    }
}
