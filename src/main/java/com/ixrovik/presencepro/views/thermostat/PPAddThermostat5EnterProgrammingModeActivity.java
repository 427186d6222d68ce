/*
 * Programming-mode step. It runs the same pairing poll as the add-to-network step. While this
 * screen is in the foreground, it requests the device list every round and sets "permitJoining" to
 * "true" at most once per minute of 171 replies. It leaves for the finished screen when
 * DeviceManager reports a connected device. onResume starts the loop. Each failure reply to ids
 * 150, 151, 159 or 165, and each success reply before a connection, posts the next round. onPause
 * unregisters the handler, cancels both tasks and switches joining off. The only manual exit is
 * the back button.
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

public class PPAddThermostat5EnterProgrammingModeActivity extends Activity implements ResponseListener {

	private static final String logTag = PPAddThermostat5EnterProgrammingModeActivity.class.getSimpleName();
	private Button backButton = null;

	private final DeviceManager deviceService = DeviceManager.getInstance();
    private final CameraService manager = CameraService.getInstance();
    /**
     * Replies and delayed tasks share this handler, so removeCallbacks on it stops the whole loop.
     */
    private final ResponseHandler handler = new ResponseHandler(this);
    private Runnable statusCheckTask = null;
    private Runnable permitJoiningTask = null;
    /**
     * Stays 0 until a 171 reply arrives. Until then, every round posts permitJoiningTask.
     */
    private long lastCommandTime = 0;

	private String gatewayId = null;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// This screen has no Next button; moving forward happens only through goToFinished.
			if (v == backButton) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_thermostat5_enter_programming_mode);
		
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);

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
        // Both tasks must be removed; otherwise a queued permit-joining post would reopen joining
        // after the "false" below.
        handler.removeCallbacks(permitJoiningTask);

        setPermitJoining(false);
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object returnObject, String callerTag) {
        // Polling is rescheduled only while no device is connected. A failure reply reschedules it
        // as well.
        boolean isContinuing = true;

        switch (reqid) {
            case 150:
            case 151:
            case 159:
            case 165:
            		// Device connected
            	if (deviceService.isDeviceConnected()) {
            		// Suppresses the next round; goToFinished has already removed the pending
            		// status check.
            		isContinuing = false;
            		goToFinished();
            	}
            	if (isContinuing) {
            		schedulePolling();
            		Logger.logDebug(logTag, "Check device again");
            	}

                Logger.logDebug(logTag, "=========== SUCCESS");
                break;

            case 171:
                // Records the reply time. For 60 seconds afterwards, schedulePolling skips the
                // permit-joining post.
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
     * The handler stays registered until onPause. Any permit-joining post still queued at this
     * point is removed there, and "false" is sent again.
     */
    public void goToFinished() {
        handler.removeCallbacks(statusCheckTask);
        setPermitJoining(false);
        Intent i = new Intent(PPAddThermostat5EnterProgrammingModeActivity.this, PPAddThermostat6finishedActivity.class);
        i.putExtra("GatewayId", gatewayId);
        startActivity(i);
    }

    public void setPermitJoining(boolean setPairing) {
        String permitJoining = setPairing ? "true" : "false";

        Logger.logDebug(logTag, "REQ_PUT_DEVICE_PARAMETER: PAIRING SENT");
        // Sends the literal strings "true" or "false" for the gateway id read in onCreate.
        deviceService.setParameter(logTag, "permitJoining", permitJoining, gatewayId);
    }

    /*
    * Schedule polling to wait for the device to pair;
    * permit joining is sent again if no command went out in the last minute
    * */
    private void schedulePolling() {
       	// Built once and then reused, so a removeCallbacks call with the same reference cancels
       	// every queued copy.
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

    	// Example: a 171 reply at 10000 ms blocks this post until the clock passes 70000 ms. A
    	// round at 15000 ms posts only the status check.
    	if(System.currentTimeMillis() > lastCommandTime + 60000L) {
    		handler.postDelayed(permitJoiningTask, 1000L);
    	}

        // The status check is queued five seconds out on every round, including rounds where the
        // throttle blocked the permit-joining post.
        handler.postDelayed(statusCheckTask, 5000L);
    }
}
