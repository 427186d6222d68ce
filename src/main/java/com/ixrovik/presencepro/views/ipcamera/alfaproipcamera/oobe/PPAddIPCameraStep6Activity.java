/*
 * Shows the screen reached once the camera is on the account and chooses the next setup screen.
 * Each resume requests the device goals for type "7000", and when they arrive it requests the
 * friends list, whose non-emptiness sets isSharing. The Next button then opens scenarios, sharing
 * or name editing, passing on the device ID and default name received from
 * PPAddIPCameraStep5Activity.
 */
package com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.oobe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Dialogs;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.devices.PPDeviceNameEditActivity;
import com.ixrovik.presencepro.views.devices.PPOOBEDeviceSharingActivity;
import com.ixrovik.presencepro.views.devices.PPScenariosActivity;
import com.ixrovik.presencepro.views.settings.PPSettingFaqActivity;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.FriendsManager;
import com.ixrovik.virtuoso.settings.CameraService;

/**
 * Alfa Pro IP Camera OOBE - Step 6(After step5, camera is added to your account)
 */
public class PPAddIPCameraStep6Activity extends Activity implements ResponseListener {

    private static final String TAG = PPAddIPCameraStep6Activity.class.getSimpleName();
    private Context context;
    private Button backButton, nextButton;
    private TextView infoIcon;
    /**
     * False until the friends response arrives, so tapping Next before that takes the non-sharing
     * path.
     */
    private boolean isSharing;
    /**
     * Both come from the intent extras set by the previous screen.
     */
    private String newDeviceId, defaultName;

    private final CameraService connectionManager = CameraService.getInstance();
    private final DeviceManager deviceManager = DeviceManager.getInstance();
    private final FriendsManager friendsManager = FriendsManager.getInstance();
    private final ResponseHandler responseListener = new ResponseHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_ipcamera_step6);
        context = this;
        connectionManager.register(this);
        initViews();
    }

    private void initViews(){
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(clickListener);
        infoIcon = (TextView) findViewById(R.id.tv_info_Icon);
        infoIcon.setTypeface(IconFonts.fontLoader.getTypeface("question-circle", Color.WHITE));
        infoIcon.setText(IconFonts.fontLoader.getIconCode("question-circle", Color.WHITE));
        infoIcon.setOnClickListener(clickListener);

        newDeviceId = getIntent().getStringExtra("DEVICEID");
        defaultName = getIntent().getStringExtra("DEFAULTNAME");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Event Register
        deviceManager.registerHandler(responseListener, TAG);
        friendsManager.registerHandler(responseListener, TAG);

        // Each resume requests the goals again. The friends request follows only after the goals
        // succeed, so a goals failure leaves isSharing false.
        if(!AppUtils.isNetworkAvailable()){
            Dialogs.showResourceMessageDialog(context, R.string.communication_error);
        }else{
            deviceManager.requestDeviceGoalsByType(TAG, "7000");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Event Deregister
        deviceManager.unregisterHandler(TAG);
        friendsManager.unregisterHandler(TAG);
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object responsedata, String tag) {
        switch(reqid) {
            case 291: { // REQ_GET_FRIENDS
                // Any friend in the list brings the sharing screen into the flow.
                isSharing = !friendsManager.getFriends().isEmpty();
                Logger.logDebug(TAG, "REQ_GET_FRIENDS SUCCESS");
                break;
            }
            case 275: // REQ_GET_DEVICE_GOALS_BY_TYPE
                friendsManager.requestFriends(TAG, "true");
                Logger.logDebug(TAG, "REQ_GET_DEVICE_GOALS_BY_TYPE SUCCESS");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object responsedata, String tag) {
        switch(reqid) {
            case 275: // REQ_GET_DEVICE_GOALS_BY_TYPE
                // Failures are only logged, and Next still works with whatever goals the device
                // manager holds.
                Logger.logError(TAG, "REQ_GET_DEVICE_GOALS_BY_TYPE FAILURE");
                break;
            case 291: // REQ_GET_FRIENDS
                Logger.logError(TAG, "REQ_GET_FRIENDS FAILURE");
                break;
            default:
                break;
        }

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_next:
                    // Scenarios come first when goals exist and the device has no scenario index
                    // yet (-1). Otherwise the sharing screen opens if there are friends, else name
                    // editing.
                    if(!deviceManager.getDeviceGoals().isEmpty() && PPApp.appSettings.getScenarioIndex(newDeviceId) == -1) {
                        goToScenarios();
                    } else if(isSharing) {
                        Intent it = new Intent(context, PPOOBEDeviceSharingActivity.class);
                        it.putExtra("deviceName", defaultName);
                        it.putExtra("deviceType", "7000");
                        it.putExtra("deviceID", newDeviceId);
                        it.putExtra("isOOBE", true);
                        startActivity(it);
                    } else {
                        goToDeviceNameEdit();
                    }
                    break;
                case R.id.tv_info_Icon: // Show faq page
                    Intent i = new Intent(context, PPSettingFaqActivity.class);
                    startActivity(i);
                    break;
                default: // Do nothing
                    break;
            }
        }
    };

    private void goToScenarios() {
        Intent intent = new Intent(context, PPScenariosActivity.class);
        intent.putExtra("DEVICEID", newDeviceId);
        intent.putExtra("TITLE", defaultName);
        intent.putExtra("DEVICETYPE", "7000");
        intent.putExtra("isOOBE", true);
        // isSharing is passed on to the scenarios screen.
        intent.putExtra("isSharing", isSharing);
        startActivity(intent);
    }

    private void goToDeviceNameEdit() {
        // Goes straight to naming the device, with the same ID, title, type and OOBE extras as the
        // scenarios screen but without isSharing.
        Intent intent = new Intent(this, PPDeviceNameEditActivity.class);
        intent.putExtra("DEVICEID", newDeviceId);
        intent.putExtra("TITLE", defaultName);
        intent.putExtra("DEVICETYPE", "7000");
        intent.putExtra("isOOBE", true);
        startActivity(intent);
    }

}
