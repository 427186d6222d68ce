/*
 * Pairing step. While this screen is in the foreground, it keeps requesting the device list from
 * DeviceManager and periodically sets the gateway's "permitJoining" parameter to "true". Once
 * DeviceManager reports a connected device, it moves on to the finished screen. onResume registers
 * the response handler and starts the loop. After that, every failure reply to ids 150, 151, 159
 * or 165 posts the next round, and so does every success reply while no device is connected. The
 * loop therefore continues only while replies keep arriving. onPause unregisters, cancels pending
 * posts and sets permitJoining back to "false". The waiting-connect button skips to the
 * programming-mode step.
 */
package com.ixrovik.presencepro.views.thermostat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.IntentExtras;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.settings.CameraService;

public class PPAddThermostat4AddToNetworkActivity extends Activity implements ResponseListener {

	private static final String logTag = PPAddThermostat4AddToNetworkActivity.class.getSimpleName();
	private Button backButton = null;
	private Button waitingConnectButton = null;

	private final DeviceManager deviceService = DeviceManager.getInstance();
    private final CameraService manager = CameraService.getInstance();
    /**
     * This handler both receives the DeviceManager replies and runs the delayed tasks.
     * removeCallbacks on it therefore cancels both loops.
     */
    private final ResponseHandler handler = new ResponseHandler(this);
    /**
     * Created on the first schedulePolling call and reused afterwards. Reusing the same instances
     * lets removeCallbacks find every pending post by identity.
     */
    private Runnable statusCheckTask = null;
    private Runnable permitJoiningTask = null;
    /**
     * Epoch milliseconds of the last 171 reply. It starts at 0, so the first round always posts
     * the permit-joining task.
     */
    private long lastCommandTime = 0;

	private String gatewayId = null;
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				finish();
			} else if (v == waitingConnectButton) {				
				Intent i = new Intent(PPAddThermostat4AddToNetworkActivity.this, PPAddThermostat5EnterProgrammingModeActivity.class);
				i.putExtra("GatewayId", gatewayId);
				startActivity(i);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_thermostat4_add_to_network);
		
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);
		
		waitingConnectButton = (Button)findViewById(R.id.btn_waiting_connect);
		waitingConnectButton.setOnClickListener(clickListener);

		gatewayId = IntentExtras.getStringExtra(getIntent(), "GatewayId");

        // initialize service manager
        manager.register(this);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // start listeners
        deviceService.registerHandler(handler, logTag);

        // start loops
        schedulePolling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //stop listeners
        deviceService.unregisterHandler(logTag);

        // stop loops
        handler.removeCallbacks(statusCheckTask);
        // Without this removal, a pending permit-joining post could set joining back to "true"
        // after the "false" sent below.
        handler.removeCallbacks(permitJoiningTask);

        // Runs after the posts are cancelled, so joining is left off whenever this screen leaves
        // the foreground.
        setPermitJoining(false);
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object returnObject, String callerTag) {
        // Polling is driven by replies, not by a fixed timer. Each successful reply to these ids
        // schedules the next round, and so does a failure reply (see onResponseFailure).
        boolean isContinuing = true;

        switch (reqid) {
            case 150:
            case 151:
            case 159:
            case 165:
            		// device connected
            	if (deviceService.isDeviceConnected()) {
            		// Clearing the flag stops the connected case from posting another round while
            		// the finished screen opens.
            		isContinuing = false;
            		goToFinished();
            	}
            	if (isContinuing) {
            		schedulePolling();
            		Logger.logDebug(logTag, "Check device");
            	}
                Logger.logDebug(logTag, "=========== SUCCESS");
                break;

            case 171:
                // This timestamp throttles schedulePolling: for the next 60 seconds, rounds post
                // only the status check.
                lastCommandTime = System.currentTimeMillis();
                Logger.logDebug(logTag, "REQ_PUT_SEND_COMMAND");
                break;
                
            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object returnObject, String callerTag) {
        switch (reqid) {
            case 150:
            case 151:
            case 159:
            case 165:
                Logger.logError(logTag, "=========== FAILURE");
                schedulePolling();
                break;

            case 171:
                Logger.logError(logTag, "REQ_PUT_SEND_COMMAND FAILURE");
                break;

            default:
                break;
        }
    }

    /**
     * Cancels only the status task. The handler stays registered, and any pending permit-joining
     * post stays queued until onPause clears it and sends "false" again.
     */
    public void goToFinished() {
        handler.removeCallbacks(statusCheckTask);
        setPermitJoining(false);
        Intent i = new Intent(PPAddThermostat4AddToNetworkActivity.this, PPAddThermostat6finishedActivity.class);
        i.putExtra("GatewayId", gatewayId);
        startActivity(i);
    }

    public void setPermitJoining(boolean setPairing) {
        String permitJoining = setPairing ? "true" : "false";
        Logger.logDebug(logTag, "REQ_PUT_DEVICE_PARAMETER: PAIRING SENT");
        // The flag is sent as the text "true" or "false" and targets the gateway id received from
        // the earlier steps.
        deviceService.setParameter(logTag, "permitJoining", permitJoining, gatewayId);
    }

    /*
    * Schedule polling to wait for the device to pair;
    * permit joining is sent again if no command went out in the last minute
    * */
    private void schedulePolling() {
    	if(statusCheckTask == null) {
    		statusCheckTask = new Runnable() {
    			@Override
                public void run() {
                    deviceService.requestDeviceList(logTag);
                }
    		};
    	}

    	if(permitJoiningTask == null) {
    		permitJoiningTask = new Runnable() {
    			@Override
                public void run() {
		    		setPermitJoining(true);
    			}
    		};
    	}

    	// Example: with lastCommandTime at 0, this test holds on every round. After a 171 reply at
    	// time T, a round at T+5000 sees T+5000 > T+60000 as false and skips. The first round
    	// after T+60000 posts the task again, one second ahead of the status check.
    	if(System.currentTimeMillis() > lastCommandTime + 60000L) {
    		handler.postDelayed(permitJoiningTask, 1000L);
    	}

    	// Posted on every round, whether or not the throttle allowed the permit-joining post.
    	handler.postDelayed(statusCheckTask, 5000L);
    }
}
