/*
 * Confirms that deviceId shows up as connected in deviceService's device list, then waits for the
 * device to report a signal parameter. onCreate requests the list. Each 151 response checks
 * deviceId, and if the device is not connected it waits 8 s and calls registerDevice, whose 166
 * response requests the list again. Once the device is connected, showCalibratePrompt switches the
 * screen to the calibrate prompt and requests current measurements 8 s later. Each 170 response
 * either shows the done state or starts another 8 s round. Every loop is a one-shot timer
 * rescheduled from a success callback, so a failure response ends its loop.
 */
package com.ixrovik.presencepro.views.lintalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.IntentExtras;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PPAddLintAlertWifiStep4Activity extends Activity implements ResponseListener {
	private static final String TAG = PPAddLintAlertWifiStep4Activity.class.getSimpleName();
	
	private Button cancelButton = null;
	private Button okayButton = null;
	private TextView verifyDoneText = null;
	private TextView verifyText = null;
	private TextView deviceVerifiedText = null;
	private TextView step4InstructionText = null;
	private TextView calibrateInstructionText = null;
	
	private String deviceId = null;
	private Context context = null;
	/**
	 * Set to true the first time isDeviceConnected finds deviceId in the list, and never reset. It
	 * only chooses which message the retry branch logs.
	 */
	private boolean deviceFound = false;
	
	/**
	 * Each pair is null when no run is pending. Both start methods schedule a single run, not a
	 * repeating one.
	 */
	private Timer registerTimer = null;
	private TimerTask registerTask = null;
	private Timer calibrateTimer = null;
	private TimerTask calibrateTask = null;
	
	private final DeviceManager deviceService = DeviceManager.getInstance();
	private final CameraService sessionManager = CameraService.getInstance();
	private final ResponseHandler messageHandler = new ResponseHandler(this);
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_lint_alert_wifi_step4);
        
        context = this;
        sessionManager.register(this);
        
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(clickListener);
       
        okayButton = (Button) findViewById(R.id.btn_okay);
        okayButton.setOnClickListener(clickListener);
        
        verifyText = (TextView) findViewById(R.id.tv_verify);
        verifyDoneText = (TextView) findViewById(R.id.tv_verify_done);
        deviceVerifiedText = (TextView) findViewById(R.id.tv_device_verified);
        
        calibrateInstructionText = (TextView) findViewById(R.id.tv_calibrate_instruction);
        
        step4InstructionText = (TextView) findViewById(R.id.tv_step4_instruction);
         
        // Get intent extras
        Intent intent = getIntent();
        deviceId = IntentExtras.getStringExtra(intent, "deviceId");
         
        // Attempt to verify device
        Logger.logDebug(TAG, "Attempting to verify device...");
     	// Starts the verify loop. The progress shown next stays up until a failure response or
     	// showCalibrationDone dismisses it.
     	deviceService.requestDeviceList(TAG);
     	
     	DialogHelper.showProgress(context, true);
    }

	@Override
	protected void onResume() {
		super.onResume();
		deviceService.registerHandler(messageHandler, TAG);
	}

	@Override
	protected void onPause() {
		// Timers keep running while paused. Only onDestroy, back and the two buttons stop them,
		// and responses that arrive while paused still reach the handler.
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause leaves the timers running, so this is where both loops end if the screen closes
		// without back or a button.
		deviceService.unregisterHandler(TAG);
		stopRegisterRetry();
        stopCalibrate();
	}
    
	@Override
	public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
		// Success responses never dismiss progress here; only showCalibrationDone does.
		switch (reqid) {
		    case 166:
		    	Logger.logDebug(TAG, "REQ_POST_REGISTER_DEVICE SUCCESS");
		    	
		        // Attempt to verify device
		        deviceService.requestDeviceList(TAG);
		        break;
		        
		    case 151:
		    	// isDeviceConnected also sets deviceFound as it scans, so the deviceFound test
		    	// below sees the result of this scan.
		    	if(isDeviceConnected(deviceId) == true) {
		    		Logger.logDebug(TAG, "Calibrate Start !!");
		    		showCalibratePrompt();
		    	}
		    	else {
		    		// Both branches cancel any pending retry and schedule a new one 8 s out.
		    		// Stopping first keeps at most one register timer alive.
		    		if(deviceFound == false) {
		    			Logger.logDebug(TAG, "Device not found! Check again");
		    			stopRegisterRetry();
		    			startRegisterRetry();
		    		}
		    		else if(isDeviceConnected(deviceId) == false) {
		    			Logger.logDebug(TAG, "Device not connected!");
		    			stopRegisterRetry();
		    			startRegisterRetry();
		    		}
		    	}
		    	
		    	Logger.logDebug(TAG, "REQ_GET_DEVICE_LIST SUCCESS");
		    	break;
		    	
		    case 170:
		        // A sig.type of 1 ends calibration. Anything else loops back through
		        // showCalibratePrompt, giving one measurement request every 8 s plus the round
		        // trip.
		        if(hasSignalParameter() == true) {
		        	showCalibrationDone();
		        	stopCalibrate();
		        }
		        else {
		        	showCalibratePrompt();
		        }
		        
		    	Logger.logDebug(TAG, "REQ_GET_CURRENT_MEASUREMENTS SUCCESS");
		    	break;
		}
	}

	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
		// Failures are only logged and nothing is rescheduled, so the loop whose request failed
		// stays stopped until the user leaves the screen.
		if(DialogHelper.isProgressShowing()) {
			DialogHelper.dismissProgress();
		}
		
		switch (reqid) {
		    case 166:
		    	Logger.logError(TAG, "REQ_POST_REGISTER_DEVICE FAILURE");
		    	break;
		    	
		    case 151:
		    	Logger.logError(TAG, "REQ_GET_DEVICE_LIST FAILURE");
		    	break;
		    	
		    case 170:
		    	Logger.logError(TAG, "REQ_GET_CURRENT_MEASUREMENTS FAILURE");
		        break;	
		}
	}
	
    /**
     * Both buttons run the same cleanup. finishActivities is called before the timers stop, so a
     * tick may still fire in between.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
	        if(v == cancelButton) {
	            sessionManager.finishActivities();
	            stopRegisterRetry();
	            stopCalibrate();
	        }
	        else if(v == okayButton) {
	            sessionManager.finishActivities();
	            stopRegisterRetry();
	            stopCalibrate();
	        }
	    }
	};
	
	/**
	 * Runs once on a new Timer thread 8000 ms after the call. The fields are overwritten, so
	 * callers stop the previous retry first, as the 151 branch does.
	 */
	private void startRegisterRetry() {
		registerTimer = new Timer();
		registerTask = new TimerTask() {
			@Override
			public void run() {
				Logger.logDebug(TAG, "Try register again");
				deviceService.registerDevice(TAG, deviceId, "130");
			}
		};
		
		registerTimer.schedule(registerTask, 8000);
	}
	
	private void stopRegisterRetry() {
		if(registerTimer != null) {
			registerTimer.cancel();
			registerTimer = null;
		}
		if(registerTask != null) {
			registerTask.cancel();
			registerTask = null;
		}
		
		Logger.logDebug(TAG, "Stop device register timer");
	}
	
	/**
	 * Stops any pending run first, so repeated prompts from the 170 branch never stack timers.
	 */
	private void startCalibrate() {
		stopCalibrate();
		calibrateTimer = new Timer();
		calibrateTask = new TimerTask() {
			@Override
			public void run() {
				Logger.logDebug(TAG, "Start Calibrate");
				deviceService.requestCurrentMeasurements(TAG, deviceId);
			}
		};
		
		calibrateTimer.schedule(calibrateTask, 8000);
	}
	 
	private void stopCalibrate() {
		if(calibrateTimer != null) {
			calibrateTimer.cancel();
			calibrateTimer = null;
		}
		if(calibrateTask != null) {
			calibrateTask.cancel();
			calibrateTask = null;
		}
		
		Logger.logDebug(TAG, "Stop device calibrate timer");
	}
	
	/**
	 * Called again on each 170 response without a matching parameter. It reapplies the same view
	 * state and schedules the next measurement request.
	 */
	private void showCalibratePrompt() {
		calibrateInstructionText.setVisibility(View.VISIBLE);
		verifyDoneText.setVisibility(View.GONE);
		okayButton.setVisibility(View.VISIBLE);
		verifyText.setText(getString(R.string.lint_alert_calibrate));
		step4InstructionText.setVisibility(View.GONE);
		
		startCalibrate();
		
		Logger.logDebug(TAG, "Calibrate again");
	}
	
	/**
	 * Ends the calibrate loop's visible state, and its caller stops the calibrate timer straight
	 * after.
	 */
	private void showCalibrationDone() {
		if(DialogHelper.isProgressShowing()) {
			DialogHelper.dismissProgress();
		}
		
		deviceVerifiedText.setVisibility(View.VISIBLE);
		verifyDoneText.setVisibility(View.VISIBLE);
		
		verifyText.setVisibility(View.GONE);
		calibrateInstructionText.setVisibility(View.GONE);
		
		Logger.logDebug(TAG, "Calibrate Done !!");
	}
	
	/**
	 * Walks every parameter's info list and returns true at the first "sig.type" whose value
	 * parses to 1. Values such as "0" or "2" are passed over, an empty list gives false, and a
	 * non-numeric value makes Integer.parseInt throw NumberFormatException.
	 */
	private boolean hasSignalParameter() {
    	List<PPDeviceParameterModel> deviceParam = deviceService.getDeviceParameters();
		
		boolean found = false;
		for(PPDeviceParameterModel curParam : deviceParam) {
			ArrayList<PPDeviceParameterInfoModel> deviceInfo = curParam.getDeviceParametersInfoModel();
		    
		    for(PPDeviceParameterInfoModel curParamInfo : deviceInfo) {
		    	if(curParamInfo.getName().equals("sig.type") == true) {
		    		int iValue = Integer.parseInt(curParamInfo.getValue());
		    		
		    		if(iValue == 1) {
		    			Logger.logDebug(TAG, "Found Calibrate parameter value");
		    			return true;
		    		}
		    	}
		    }
		}
		
		return found;
    }
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    
	    stopRegisterRetry();
        stopCalibrate();
	    sessionManager.finishActivities();
	}
	
	/**
	 * Matches deviceId against each entry's sDeviceId. A null deviceId matches nothing and returns
	 * false without touching deviceFound. A listed but disconnected device sets deviceFound and
	 * still returns false.
	 */
	private boolean isDeviceConnected(String deviceId) {
		List<PPDeviceInfoModel> deviceList = deviceService.getDevices();
    	
		for(PPDeviceInfoModel currentInfoModel : deviceList) {
			if(deviceId != null && deviceId.equals(currentInfoModel.sDeviceId)) {
				deviceFound = true;
				
	    		if(currentInfoModel.bConnected == true) {
	    			Logger.logDebug(TAG, "Found Device and Connected");
	    			return true;
	    		}
			}
    	}
		
		return false;
	}
}
