package com.ixrovik.presencepro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixrovik.presencepro.manager.NotificationHelper;
import com.ixrovik.presencepro.storybook.StorybookNavigator;
import com.ixrovik.presencepro.storybook.listeners.NavigationListener;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.devices.PPDeviceLocalViewActivity;
import com.ixrovik.presencepro.views.devices.PPDeviceWebViewActivity;
import com.ixrovik.presencepro.views.devices.PPThirdpartyApplicationsWebViewActivity;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.settings.AppSettings;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.listener.PresenceRestartListener;
import com.ixrovik.virtuoso.session.DeviceHelper;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.FriendsManager;
import com.ixrovik.virtuoso.session.HubHelper;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.RoomHelper;
import com.ixrovik.virtuoso.session.SessionManager;

import java.util.Iterator;
import java.util.List;

/**
 * Application subclass that owns the process-wide statics below. They stay null until onCreate
 * runs, so static helpers here must not be called earlier.
 */
public class PPApp extends MultiDexApplication implements NavigationListener, PresenceRestartListener {
	// Global link to application context
	public static Context appContext;

	// Global app settings
	public static AppSettings appSettings;

	public static boolean isDebug = false;

	public static AppController virtuosoManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Logging is switched once, at startup. Changing isDebug afterwards has no effect unless
		// setEnabled is called again.
		Logger.setEnabled(PPApp.isDebug);
		PPApp.appContext = getApplicationContext();
		IconFonts.appName = "presence";
		IconFonts.productName = "presence";
		// This must run before IconFonts.initialize and any static accessor, because appSettings
		// comes from the controller created here.
		virtuosoManager = AppController.getInstance(appContext);
		appSettings = virtuosoManager.getSettings();
		
		IconFonts.initialize(this, appSettings);

		IconFonts.register(this);

		// Set up device details
		AppUtils.initialize();
		virtuosoManager.setModel(AppUtils.getDeviceModel());
		virtuosoManager.setUserAgent(AppUtils.getUserAgent(appContext));

		// Storybook navigation calls come back to openSetup, openDeviceSetup and
		// openThermostatSetup on this object.
		StorybookNavigator.getInstance().setListener(this);

		// Initialize Android ImageLoader library
		initImageLoader(getApplicationContext());

		// Foreground/background tracking
		registerActivityLifecycleCallbacks(new ActivityTracker());
		
		// Notification channels exist only from API 26, so older releases skip this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationHelper.createNotificationChannels(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public Context getApplicationContext() {
		return super.getApplicationContext();
	}

	/**
	 * Configures and installs a single global configuration for the image loader.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Calling getInstance creates each singleton up front; stopServices is the teardown
	 * counterpart.
	 */
	public static void startServices() {
		SessionManager.getInstance();
		FriendsManager.getInstance();
		DeviceManager.getInstance();
		RoomHelper.getInstance();
		DeviceHelper.getInstance();
		ParameterManager.getInstance();

		CameraService.start();
	}

	//States for app foreground and background
	public enum AppState {
		BACKGROUND, RETURNED_TO_FOREGROUND, FOREGROUND
	};

	/**
	 * Starts as FOREGROUND, so isInForeground is true before any activity has started.
	 */
	private AppState appState = AppState.FOREGROUND;

	// Time the app went to the background
	private long lastBackgroundTime = 0;

	public static void stopServices() {
		FriendsManager.clearInstance();
		SessionManager.clearInstance();
		DeviceManager.clearInstance();
		RoomHelper.clearInstance();
		DeviceHelper.clearInstance();
		HubHelper.clearInstance();
		ParameterManager.clearInstance();
		CameraService.stop();
	}
	
	/**
	 * This API checks whether the given activity is on top, or for a fragment,
	 * whether the given fragment position is the current one.
	 *
	 * @param sName class name of the activity
	 * @param fragment true to check a fragment position instead of an activity
	 * @param fragmentPosition position of the fragment to check
	 * @return true if the activity or fragment is currently shown
	 */
	static public boolean isActivityRunning(String sName, boolean fragment, int fragmentPosition) {
		// Only the top task is checked, and the match is by substring, so a short name can match
		// several classes. On current Android, getRunningTasks reports only this app's own tasks.
		if (fragment == false) {
			ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);
			Iterator<ActivityManager.RunningTaskInfo> iterator = info.iterator();
			while (iterator.hasNext()) {
				ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
				if (runningTaskInfo.topActivity.getClassName().contains(sName)) {
					Logger.logDebug("PPApp", "Top activity is " + sName);
					return (true);
				}
			}
			return (false);

		} else {
			if (PresenceActivity.currentPosition == fragmentPosition)
				return true;
			else
				return false;
		}

	}


	@Override
	public void restartPresence(String className) {
		boolean isBadKey = false;
		
		// A class name containing "badkey" also tears down the session services before
		// relaunching.
		if (className.contains("badkey")){
			isBadKey = true;
		}
		
		if(PresenceActivity.context != null) {
			((Activity) PresenceActivity.context).finish();
		} 
		
		if(isBadKey){
			stopServices();
		}
		
		Logger.logDebug("PPAPP", "RESTARTING PRESENCE!!!");
		Logger.logDebug("PPAPP", "RESTARTING PRESENCE!!!");
		Logger.logDebug("PPAPP", "RESTARTING PRESENCE!!!");
		Logger.logDebug("PPAPP", "RESTARTING PRESENCE!!!");
		Logger.logDebug("PPAPP", "RESTARTING PRESENCE!!!");
		Logger.logDebug("PPAPP", "RESTARTING PRESENCE!!!");
		Logger.logDebug("PPAPP", "RESTARTING PRESENCE!!!");
		
		// NEW_TASK is needed because the launch comes from the application context, not an
		// activity. CLEAR_TOP drops any screens left above the launcher activity.
		Intent intent = PPApp.appContext.getPackageManager().getLaunchIntentForPackage( PPApp.appContext.getPackageName() );
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PPApp.appContext.startActivity(intent);

    }

	public static String getServerUrl() {
		// May return null; the null case is only logged.
		if (appSettings.getServerUrl() == null) {
			Logger.logDebug("PPApp", "getServerUrl: Somebody called me and I am null!");
		}
		return appSettings.getServerUrl();
	}

	public static void setServerUrl(String stringURL, Object classType) {
		// classType is used only for its class name in the log, and it must be non-null.
		String caller = classType.getClass().getName();
		// A null URL is ignored, so the previously stored value stays.
		if (stringURL != null) {
			appSettings.setServerUrl(stringURL);
			Logger.logDebug("PPApp", "Setting Server URL: (" + caller + ") is setting me to: " + stringURL);
		}
		else {
			Logger.logDebug("PPApp", "WARNING!!! Setting Server URL: (" + caller + ") tried to set  me to  null!");
		}
	}

	public static PPApp getInstance(Context context) {
		return (PPApp) context.getApplicationContext();
	}

	/**
	 * Counts started-but-not-stopped activities to tell when the whole app leaves or re-enters the
	 * screen.
	 */
	public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

		private int startedCount = 0;

		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {}

		@Override
		public void onActivityStarted(Activity activity) {
			startedCount++;
			// App returns to foreground
			if (startedCount == 1) {
				appState = AppState.RETURNED_TO_FOREGROUND;
			} else if (startedCount > 1) {
				appState = AppState.FOREGROUND;
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {}

		@Override
		public void onActivityPaused(Activity activity) {}

		@Override
		public void onActivityStopped(Activity activity) {
			startedCount--;
			// App goes background
			if (startedCount == 0) {
				appState = AppState.BACKGROUND;
				lastBackgroundTime = System.currentTimeMillis();
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

		@Override
		public void onActivityDestroyed(Activity activity) {}
	}

	public boolean isInForeground() {
		// This relies on BACKGROUND being declared first in AppState; reordering the enum changes
		// the result.
		return appState.ordinal() > AppState.BACKGROUND.ordinal();
	}

	/**
	 * This method checks if a session refresh is necessary
	 * @return true if the app returned to the foreground after more than five minutes in the background
	 */
	public boolean shouldRefreshSession() {
		// If the app has returned to the foreground
		if (appState == AppState.RETURNED_TO_FOREGROUND) {
			// If we have a background time
			if (lastBackgroundTime > 0) {
				// With no recorded background time (0), this never asks for a refresh.
				long currentTime = System.currentTimeMillis();
				// If our delta has passed our allowable gap for background (5 minutes)
				if (currentTime - lastBackgroundTime > 300000L) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void openSetup(Context context, Bundle bundle) {

		Intent mStartActivity = new Intent(context, PPDeviceLocalViewActivity.class);
		mStartActivity.putExtras(bundle);
		context.startActivity(mStartActivity);
	}

	@Override
	public void openDeviceSetup(Context context, String title, String id, int evoDeviceType) {
		Intent mStartActivity = new Intent(context, PPThirdpartyApplicationsWebViewActivity.class);
		mStartActivity.putExtra("title", title);
		mStartActivity.putExtra("id", id);
		mStartActivity.putExtra("EVO_DEVICE_TYPE", evoDeviceType);
		context.startActivity(mStartActivity);
	}

	@Override
	public void openThermostatSetup(Context context, Bundle bundle, boolean hasSpecialSetup) {
		Intent mStartActivity = new Intent(context, PPDeviceWebViewActivity.class);
		mStartActivity.putExtras(bundle);
		mStartActivity.putExtra("HAS_OPTION", hasSpecialSetup);
		context.startActivity(mStartActivity);
	}

	public static void syncDeviceData(Context context) {
		virtuosoManager.setUniqueId(AppUtils.getDeviceUuid(context));
	}
}
