/*
 * Android service that keeps a long-poll HTTP task running while the app is bound or started, and
 * sends the camera settings to the device manager when it ends. onCreate fetches the
 * DeviceCommandManager singleton. Each bind or start command rebuilds the CameraSettings,
 * registers the battery receiver and asks for a poll. startHttpCommand2 launches a LongPollTask
 * only when none is running and polling is allowed. onDestroy unregisters the receiver, reloads
 * and sends the settings, then launches a StopLongPollTask.
 */
package com.ixrovik.presencepro.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.alarms.ServiceCallback;
import com.ixrovik.presencepro.camera.CameraSettings;
import com.ixrovik.presencepro.manager.DeviceCommandManager;
import com.ixrovik.presencepro.network.LongPollTask;
import com.ixrovik.presencepro.network.StopLongPollTask;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.camera.CameraHandler;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.session.ServerConfig;

public class PPDeviceIOService extends Service implements ServiceCallback {

	//########################################
	// Class Constants
	//########################################
	private final static String TAG = PPDeviceIOService.class.getSimpleName();
	
	//########################################
	// Class Members
	//########################################
	private boolean receiverRegistered = false;
	/**
	 * Set once in onDestroy and read by startHttpCommand2; it is never reset, since Android does
	 * not reuse a destroyed service instance.
	 */
	private boolean destroyed = false;
	private Context context;
	private DeviceCommandManager deviceManager;
	private CameraSettings cameraParams;
	private LocalBinder binder = new LocalBinder();
	/**
	 * The current poll task, kept so startHttpCommand2 can tell whether one is still running.
	 */
	private LongPollTask httpTask = null;
	private Handler handler;
	private final ServerConfig virtuosoClient;

	//########################################
	// Constructors / Overrides
	//########################################
	public PPDeviceIOService() {		
		
		// Created in the constructor, so every LongPollTask and StopLongPollTask this service
		// launches gets the same handler.
		this.handler = new CameraHandler(this);		
		virtuosoClient = ServerConfig.getInstance();
	}

	@Override
	public IBinder onBind(Intent intent) {
		setupCameraParams();
		return this.binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Keeps the base Service's restart mode as the return value.
		int retValue = super.onStartCommand(intent, flags, startId);
		setupCameraParams();
		
		return retValue;
	}

	@Override
	public void onCreate() {
		super.onCreate();
				
		this.context = this;
		
		initDeviceManager();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// a poll that ends after this must not start another one
		destroyed = true;
		
		setBatteryReceiverEnabled(false);
		releaseDeviceManager();
		stopHttpCommand2();
	}
	
	private void initDeviceManager() {
		this.deviceManager = DeviceCommandManager.getInstance();
	}
	
	private void setupCameraParams() {
		// A fresh CameraSettings is built on each bind or start command, so the values match what
		// is stored at that moment.
		this.cameraParams = new CameraSettings();	
		String deviceId = AppUtils.getDeviceId(PPApp.appContext);
		
		// defaults are applied only the first time for this device
		if (PPApp.appSettings.isFlagSet(deviceId +
				"setCameraParam") == false) {
			this.cameraParams.applyDefaults();
			PPApp.appSettings.setFlag(true, 
					deviceId + "setCameraParam");
		}
		else {
			this.cameraParams.loadFromPreferences();
		}
		
		// Both calls are guarded, so repeating them on every bind or start command leaves one
		// receiver registered and at most one poll running.
		setBatteryReceiverEnabled(true);
		startHttpCommand2();
	}
	
	private void releaseDeviceManager() {
		// the camera screen and the cloud's commands may have changed the stored settings since
		this.cameraParams.loadFromPreferences();
		this.deviceManager.sendDeviceParameters(this.cameraParams);
	}

	/** Start processing HTTP requests */
	@Override
	public synchronized void startHttpCommand2() {
		// Synchronized so two callers can't both see a missing or finished task and start two
		// polls.
		boolean startTheTask = false;
		if(this.httpTask == null) {
			startTheTask = true;
		}
		else if(this.httpTask.getStatus() == AsyncTask.Status.FINISHED) {
			startTheTask = true;
		}
		
		// These checks override the ones above: a finished task with polling enabled starts a new
		// one, while a running task, disabled polling or a destroyed service starts nothing.
		if (PPApp.appSettings.isPollingEnabled() == false || destroyed) {
			startTheTask = false;
		}
		if(startTheTask) {
			this.httpTask = new LongPollTask(this.context, handler);
			// Runs on the shared thread pool rather than AsyncTask's default serial executor, so
			// the long poll does not hold up other AsyncTasks.
			this.httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
			Logger.logDebug(TAG, "startHttpCommand()");
		}		
	}

	/** Stop processing HTTP requests */
	public void stopHttpCommand2() {
		// Leaves httpTask alone; the stop request runs as its own task on the pool, alongside any
		// poll still running.
		StopLongPollTask stopLPT = new StopLongPollTask(this.context, handler);
		stopLPT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		Logger.logDebug(TAG, "stopHttpCommand()");
	}

    private void setBatteryReceiverEnabled(boolean turnOn) {
    	
        // The flag blocks a second registration and also an unregister of a receiver that isn't
        // registered, which would throw IllegalArgumentException.
        if (turnOn && !receiverRegistered) {
            receiverRegistered = true;
            IntentFilter m_IntentBattery = new IntentFilter();
            m_IntentBattery.addAction(Intent.ACTION_BATTERY_CHANGED);
            // Battery changes are a sticky broadcast, so the receiver gets the current state right
            // after registering.
            registerReceiver(batteryReceiver, m_IntentBattery);
        } else if ((receiverRegistered && !turnOn)) {
            unregisterReceiver(batteryReceiver);
            receiverRegistered = false;
        }
    }

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Both start at -1, so the first broadcast never matches the previous values.
        private int lastLevel = -1;
        private int lastPlugType = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // Missing extras fall back to level 0 and scale 100.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                
                
                Logger.logDebug(TAG, "Battery level= "+level+
                        " Scale = "+scale+" Last level= "+ lastLevel);
                
                if (level == lastLevel && plugType != lastPlugType) {
                    // plug state change is not acted on
                }
                // Saved on every battery broadcast for the comparison on the next one.
                lastLevel = level;
                lastPlugType = plugType;
            }
        }
    };

	//########################################
	// Class Private Class
	//########################################
	private class LocalBinder extends Binder {
	}
}
