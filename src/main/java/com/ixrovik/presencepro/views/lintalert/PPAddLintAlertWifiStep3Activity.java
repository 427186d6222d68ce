/*
 * Waits for the phone to get back on Wi-Fi and reach the server, then registers the device and
 * opens step 4. Two java.util.Timer loops start 8 s after onCreate. One checks
 * connectionChecker.isWifiConnected every 2 s until it returns true. The other calls
 * connectionChecker.checkConnection on baseUrl + "/cloud/xml/" every 5 s, passing statusHandler. A
 * message with what 1 stops both loops, shows progress and calls registerDevice, and the response
 * to request 166, success or failure, opens PPAddLintAlertWifiStep4Activity with the same
 * deviceId.
 */
package com.ixrovik.presencepro.views.lintalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.ConnectionChecker;
import com.ixrovik.presencepro.network.WifiConnectionChecker;
import com.ixrovik.presencepro.util.IntentExtras;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.settings.CameraService;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PPAddLintAlertWifiStep3Activity extends Activity implements ResponseListener {
	/**
	 * TAG is used in log lines, as the key for registerHandler and unregisterHandler, and as the
	 * tag passed with registerDevice.
	 */
	private static final String TAG = PPAddLintAlertWifiStep3Activity.class.getSimpleName();
	
	private Button cancelButton = null;
	private Context context = null;
	
	/**
	 * Each timer and task pair is null whenever its loop is not running, and onPause reads that to
	 * decide what onResume restarts.
	 */
	private Timer connectionTimer = null;
	private TimerTask connectionTask = null;
	private Timer wifiTimer = null;
	private TimerTask wifiTask = null;
	
	private ConnectionChecker	connectionChecker = null;
	/**
	 * Read once when the activity object is built, so every connection check in this activity uses
	 * the same server URL.
	 */
	private String	baseUrl = PPApp.getServerUrl();
	
	private String deviceId = null;
	private String deviceName = null;
	private String deviceType = null;
	
	private int retryCount = 0;
	private boolean resumeConnectionPolling = false;
	private boolean resumeWifiPolling = false;
	
	private final DeviceManager deviceService = DeviceManager.getInstance();
	private final CameraService sessionManager = CameraService.getInstance();
	/**
	 * Built during construction on the main thread, so the no-argument Handler constructor binds
	 * it to that thread's looper and handleMessage runs there.
	 */
	private final StatusHandler statusHandler = new StatusHandler(this);
	private final ResponseHandler messageHandler = new ResponseHandler(this);
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_lint_alert_wifi_step3);
        
        context = this;
        sessionManager.register(this);
        connectionChecker = new WifiConnectionChecker();
        
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        
        // Started here rather than in onResume because both resume flags are still false on the
        // first onResume. deviceId is read below before any tick, since the first run is 8 s away.
        startConnectionPolling();
        
        Intent intent = getIntent();
        deviceId = IntentExtras.getStringExtra(intent, "deviceId");
        
        // This dialog is dismissed by the first response to arrive, and StatusHandler shows it
        // again before registering.
        DialogHelper.showProgress(context, true);
 		startWifiPolling();
    }

	@Override
	protected void onResume() {
		super.onResume();
		deviceService.registerHandler(messageHandler, TAG);
		if(resumeConnectionPolling) {
			resumeConnectionPolling = false;
			startConnectionPolling();
		}
		if(resumeWifiPolling) {
			resumeWifiPolling = false;
			startWifiPolling();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		deviceService.unregisterHandler(TAG);
		// Both timers are cancelled here, and onResume restarts those that were still running.
		resumeConnectionPolling = connectionTimer != null;
		// wifiTimer is already null once the Wi-Fi loop has stopped itself, so a successful Wi-Fi
		// check is not repeated after resume.
		resumeWifiPolling = wifiTimer != null;
		stopConnectionPolling();
		stopWifiPolling();
	}
	
	@Override
	public void onBackPressed() {
	    // The default onBackPressed finishes this activity, and the timers are then cancelled so
	    // no tick fires after it is gone.
	    super.onBackPressed();
	    
	    stopConnectionPolling();
		stopWifiPolling();
	    sessionManager.finishActivities();
	}
	
	@Override
	public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
		if(DialogHelper.isProgressShowing()) {
			DialogHelper.dismissProgress();
		}
		
		// Only request 166 leads anywhere; any other id just dismisses the progress dialog.
		switch (reqid) {
		    case 166:
		    	Logger.logDebug(TAG, "REQ_POST_REGISTER_DEVICE SUCCESS");
		    	
		    	Intent intent = new Intent(context, PPAddLintAlertWifiStep4Activity.class);
        		intent.putExtra("deviceId", deviceId);
        		startActivity(intent);
        		break;
		}
	}

	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
		Message msg = messageHandler.obtainMessage(reqid, arg1, arg2, result);
		
		if(DialogHelper.isProgressShowing()) {
			DialogHelper.dismissProgress();
		}
		
		switch (reqid) {
		    // A failed registration still moves on to step 4, which checks the device list itself
		    // and retries registration while the device is not connected.
		    case 166:
		    	Logger.logError(TAG, "REQ_POST_REGISTER_DEVICE FAILURE");
		    	
		    	Intent intent = new Intent(context, PPAddLintAlertWifiStep4Activity.class);
        		intent.putExtra("deviceId", deviceId);
        		startActivity(intent);
        		break;
		}
        
        msg.recycle();
	}

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		    if(v == cancelButton) {
		    	sessionManager.finishActivities();
		    	stopConnectionPolling();
				stopWifiPolling();
		    }
	    }
	};
	
	/**
	 * Timing example: an 8000 ms delay and a 2000 ms period give checks at 8 s, 10 s and 12 s
	 * after start. The fields are overwritten without cancelling, so callers stop any earlier loop
	 * first.
	 */
	private void startWifiPolling() {
    	wifiTimer = new Timer();
    	
    	wifiTask = new TimerTask() {
			@Override
			public void run() {
	 	    	if(connectionChecker.isWifiConnected() == false) {
	 	    		connectionChecker.setWifiChecked(true);
	 	    		Logger.logDebug(TAG, "Check wifi every 2 sec");
	 	    	}
	 	    	else {
	 	    		// Cancels from inside its own Timer thread, which ends the loop after this
	 	    		// run.
	 	    		stopWifiPolling();
	 	    		Logger.logDebug(TAG, "Stop wifi timer");
	 	    	}
			}
	    };
		
		wifiTimer.schedule(wifiTask, 8000, 2000);
	}
	
	/**
	 * The first check runs 8 s after start and then every 5 s (13 s, 18 s, …). It never stops
	 * itself and ends only on a what-1 message, onPause, back or cancel.
	 */
	private void startConnectionPolling() {
		connectionTimer = new Timer();
	    connectionTask = new TimerTask() {
	      public void run() {
	    		Logger.logDebug(TAG, "checkConnection every 5sec");
	    		connectionChecker.checkConnection(baseUrl + "/cloud/xml/", statusHandler);
	      }
	    };
	    
	    connectionTimer.schedule(connectionTask, 8000, 5000);
	}
	
	/**
	 * The null checks make a repeated call do nothing, and onPause, back, cancel and StatusHandler
	 * may each call it.
	 */
	private void stopConnectionPolling() {
		if(connectionTask != null) {
	    	connectionTask.cancel();
	    	connectionTask = null;
	    }
	    
	    if(connectionTimer != null) {
	    	connectionTimer.cancel();
	    	connectionTimer = null;
	    }
	}
	
	private void stopWifiPolling() {
		if(wifiTask != null) {
			wifiTask.cancel();
			wifiTask = null;
	    }
	    
	    if (wifiTimer != null) {
	    	wifiTimer.cancel();
	    	wifiTimer = null;
	    }
	}

	/**
	 * Holds the activity weakly so a queued message does not keep a finished activity in memory.
	 * Messages arriving after it has been collected are dropped.
	 */
	private static class StatusHandler extends Handler {
		private final WeakReference<PPAddLintAlertWifiStep3Activity> activityRef; 
		
		public StatusHandler(PPAddLintAlertWifiStep3Activity activity) {
		    activityRef = new WeakReference<PPAddLintAlertWifiStep3Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PPAddLintAlertWifiStep3Activity wkRef = activityRef.get();
			
			if(wkRef != null) {
				switch(msg.what) {
					case 1:
						Logger.logDebug(TAG, "STATUS SUCCESS");
						
						// Both loops stop before registering, so a later check cannot trigger a
						// second registerDevice for the same device.
						wkRef.stopConnectionPolling();
						wkRef.stopWifiPolling();
						
						DialogHelper.showProgress(wkRef.context, true);
						
						// Register device to backend
						wkRef.deviceService.registerDevice(TAG, wkRef.deviceId, "130");
						break;
					
					// A what-0 message only logs, and the 5 s loop keeps checking.
					case 0:
						Logger.logError(TAG, "STATUS ERROR");
						
						break;
					default:
						Logger.logError(TAG, "Unknown message");
						break;
				}
			}
		}
	}
}
