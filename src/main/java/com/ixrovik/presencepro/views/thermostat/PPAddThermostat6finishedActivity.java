/*
 * Final setup screen, shown after a thermostat connects. Done calls finishActivities on the camera
 * service manager. Next starts a chain of replies: the 165 reply stores the activated device's
 * type, id and description and then requests friends; the 291 reply requests goals for that device
 * type; the 275 reply opens one of three screens. A device with goals goes to scenarios.
 * Otherwise, existing friends lead to sharing, and no friends lead to naming. Handlers for both
 * managers are registered only between onResume and onPause.
 */
package com.ixrovik.presencepro.views.thermostat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.devices.PPDeviceNameEditActivity;
import com.ixrovik.presencepro.views.devices.PPOOBEDeviceSharingActivity;
import com.ixrovik.presencepro.views.devices.PPScenariosActivity;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.FriendsManager;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;

public class PPAddThermostat6finishedActivity extends Activity implements ResponseListener {
	
	private static final String logTag = PPAddThermostat6finishedActivity.class.getSimpleName();
    private Button doneButton = null;
    private Button nextButton = null;
    private Context context = null;

    private final CameraService manager = CameraService.getInstance();
    private final DeviceManager deviceService = DeviceManager.getInstance();
    private final FriendsManager friendsManager = FriendsManager.getInstance();
    private final ResponseHandler handler = new ResponseHandler(this);

    /**
     * Filled by checkForNewSensor from the 165 reply. These stay null if no activated device is
     * returned, and each move method passes them as extras.
     */
    private String deviceType = null;
    private String deviceId = null;
    private String deviceTitle = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if (v == doneButton) {				
				manager.finishActivities();
			} else if (v == nextButton) {
				// Starts the reply chain; the destination screen is chosen only after the 275
				// reply.
				deviceService.requestDeviceSeparateInfo(logTag);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_thermostat6finished);

        context = this;
        
        doneButton = (Button)findViewById(R.id.btn_done);
        doneButton.setOnClickListener(clickListener);
		
        nextButton = (Button)findViewById(R.id.btn_next);
		nextButton.setOnClickListener(clickListener);

        // initialize service manager
        manager.register(this);
        Logger.logDebug(logTag, "Thermostat registering is done...go to next steps");
	}

    @Override
    protected void onResume() {
        super.onResume();
        // start listeners
        deviceService.registerHandler(handler, logTag);
        // Both managers report to the same handler, so the friends reply arrives in the
        // onResponseSuccess shared with the device replies.
        friendsManager.registerHandler(handler, logTag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stop listeners
        deviceService.unregisterHandler(logTag);
        friendsManager.unregisterHandler(logTag);
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object returnObject, String callerTag) {
        // Checked on every success, so any progress dialog still showing is closed before the next
        // step or screen change.
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }

        switch (reqid) {
            case 291:
                // Relies on deviceType, which the 165 branch set before it requested friends.
                deviceService.requestDeviceGoalsByType(logTag, deviceType);
                Logger.logDebug(logTag, "REQ_GET_FRIENDS SUCCESS");
                break;

            case 165:
                // This must run before requestFriends, because the friends reply requests goals
                // using deviceType. Without an activated device the chain stops here.
                checkForNewSensor();
                if (deviceType != null) {
                    friendsManager.requestFriends(logTag, "true");
                }
                Logger.logDebug(logTag, "REQ_GET_DEVICE_SEPARATE_INFO SUCCESS");
                break;

            case 275:
                if (DialogHelper.isProgressShowing()) {
                    DialogHelper.dismissProgress();
                }

                // Goals take priority. Example: no goals and two friends open device sharing; no
                // goals and no friends open device naming.
                if (!deviceService.getDeviceGoals().isEmpty()) {
                    moveToScenario();
                } else if (friendsManager != null && friendsManager.getFriends().size() > 0) {
                    moveToDeviceSharing();
                } else {
                    moveToDeviceName();
                }
                Logger.logDebug(logTag, "REQ_GET_DEVICE_GOALS_BY_TYPE SUCCESS");
                break;

            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object returnObject, String callerTag) {
        // Failures are only logged; the chain stops without an error message, and Next can be
        // pressed again to restart it.
        Message msg = handler.obtainMessage(reqid, arg1, arg2, returnObject);

        switch (reqid) {
            case 291:
                Logger.logError(logTag, "REQ_GET_FRIENDS FAILURE");
                break;

            case 165:
                Logger.logError(logTag, "REQ_GET_DEVICE_SEPARATE_INFO FAILURE");
                break;

            case 275:
                Logger.logError(logTag, "REQ_GET_DEVICE_GOALS_BY_TYPE FAILURE");
                break;

            default:
                break;
        }

        msg.recycle();
    }

    private void checkForNewSensor() {
        PPDeviceInfoModel activatedDevice = deviceService.getActivatedDevice();
        if (activatedDevice != null) {
            // The numeric type is converted to text, for example 4 becomes "4", and later steps
            // receive it in that form.
            deviceType = Integer.toString(activatedDevice.nDeviceType);
            deviceTitle = activatedDevice.sDescription;
            deviceId = activatedDevice.sDeviceId;

            Logger.logDebug(logTag, "checkForNewSensor");
        }
    }

    private void moveToScenario() {
        // Scenarios receive isSharing, so they can also handle the sharing decision that
        // moveToDeviceSharing would have made.
        boolean isSharing = !friendsManager.getFriends().isEmpty();

        Intent intent = new Intent(context, PPScenariosActivity.class);
        intent.putExtra("DEVICEID", deviceId);
        intent.putExtra("TITLE", deviceTitle);
        intent.putExtra("DEVICETYPE", deviceType);
        intent.putExtra("isOOBE", true);
        intent.putExtra("isSharing", isSharing);
        startActivity(intent);

        Logger.logDebug(logTag, "moveToScenario");
    }

    private void moveToDeviceName() {
        Intent intent = new Intent(context, PPDeviceNameEditActivity.class);
        intent.putExtra("DEVICEID", deviceId);
        intent.putExtra("TITLE", deviceTitle);
        intent.putExtra("DEVICETYPE", deviceType);
        intent.putExtra("isOOBE", true);
        startActivity(intent);

        Logger.logDebug(logTag, "moveToDeviceName");
    }

    private void moveToDeviceSharing() {
        // This screen expects different extra keys ("deviceName", "deviceType", "deviceID") from
        // the other two destinations.
        Intent it = new Intent(context, PPOOBEDeviceSharingActivity.class);
        it.putExtra("deviceName", deviceTitle);
        it.putExtra("deviceType", deviceType);
        it.putExtra("deviceID", deviceId);
        it.putExtra("isOOBE", true);
        startActivity(it);

        Logger.logDebug(logTag, "moveToDeviceSharing");
    }
}
