/*
 * Plays a looping setup video from raw resources, scaled to the screen, with SRT captions loaded
 * on a background task and shown by a runnable that polls the player every 100 ms. While resumed,
 * the screen polls the device list every 5 seconds through requestHelper. When the expected device
 * appears, advanceSetup does one of two things: in gateway mode it switches to the sensor video,
 * and in sensor mode it turns permitJoining off and requests device goals for the activated
 * device's type. Reply 275 fetches friends, and reply 291 opens scenarios, device sharing or
 * device name editing, then finishes this screen. Handlers are registered in onResume and removed
 * in onPause, which also sends permitJoining false.
 */
package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.IntentExtras;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.settings.PPSettingFaqActivity;
import com.ixrovik.presencepro.views.store.PPMarketWebViewActivity;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.FriendsManager;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;

import java.io.InputStream;
import java.util.Collection;
import java.util.Locale;

public class PPGateWayVideoActivity extends Activity implements ResponseListener {

	/**
	 * Used both as the key for registering and unregistering handlers and as the tag on every
	 * manager request.
	 */
	final public static String TAG = PPGateWayVideoActivity.class.getSimpleName();
	/**
	 * Static reference to the live instance, used by click listeners and string formatting;
	 * onDestroy clears it only if it still points to this instance.
	 */
	public static Context activityContext = null;
	
	// Handler
	private final DeviceManager deviceManager = DeviceManager.getInstance();
	private final FriendsManager friendsManager = FriendsManager.getInstance();
	/**
	 * Receives manager replies for this listener and also serves as the Handler that posts and
	 * removes the polling runnables.
	 */
	private final ResponseHandler requestHelper = new ResponseHandler(this);
	/**
	 * Created lazily in scheduleRequests; when run, it requests the device list.
	 */
	private Runnable hideRunnable = null;
	/**
	 * Created lazily in sensor mode; when run, it sends permitJoining true.
	 */
	private Runnable pairRunnable = null;
	
	// Views
	private Button cancelButton = null;
	private Button buyButton = null;
	private Button faqButton = null;
	private VideoView videoView = null;
	private TextView headerText = null;
	private MediaPlayer mediaPlayer = null;
	private TextView sensorNameText = null;

	/**
	 * Video sizes come from the prepared MediaPlayer and screen sizes from updateScreenSize;
	 * updateVideoLayout needs both.
	 */
	private int videoWidth = 0, videoHeight = 0, screenWidth = 0, screenHeight = 0;
	/**
	 * Width divided by height; it stays 0 until the first onPrepared.
	 */
	private float videoAspectRatio = 0.0f;

	// Subtitles
	private Handler subtitleHandler = new Handler();
	/**
	 * Written by SubtitleLoadTask on a background thread and read by subtitleUpdater on the main
	 * thread.
	 */
	private subtitleFile.TimedTextObject subtitles;
	private TextView subtitleText;
	private SubtitleLoadTask subtitleTask;
	
	private final CameraService sessionManager = CameraService.getInstance();

	// Data
	private int videoResourceId = R.raw.new_gateway;
	/**
	 * Playback position in ms from restored state; onPrepared seeks to it, so it is 0 unless state
	 * was restored.
	 */
	private int savedPosition = 0;
	/**
	 * Reply 171 stamps this time, and scheduleRequests resends pairing only after 60 s have passed
	 * since it; the initial 0 lets the first sensor-mode schedule post pairing at once.
	 */
	private long pairStartTime = 0;
	private String deviceId = "";
	private String storeUrl = "";
	private String deviceName = "";
	private String deviceTypeText = "";
	private int deviceType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gateway_video_activity);

		activityContext = this;

		// initViews must read videoResourceId from the intent before setupVideo builds the URI;
		// screen size must be known before onPrepared lays out the video.
		initViews();
		updateScreenSize();
		setupVideo();
	}

	/**
	 * Get screen width and height
	 */
	private void updateScreenSize() {
		Point ptSize = new Point();
		// On API 17+ getRealSize includes system bars; getSize on older versions excludes them.
		if (Build.VERSION.SDK_INT >= 17) {
			getWindowManager().getDefaultDisplay().getRealSize(ptSize);
		}
		else {
			getWindowManager().getDefaultDisplay().getSize(ptSize);
		}
		screenWidth = ptSize.x;
		screenHeight = ptSize.y;
	}
	
	public void initViews() {
		
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		buyButton = (Button) findViewById(R.id.btn_buy);
		faqButton = (Button) findViewById(R.id.btn_faq);
		headerText = (TextView) findViewById(R.id.tv_header);
		videoView = (VideoView) findViewById(R.id.vv_example_video);
		subtitleText = (TextView) findViewById(R.id.tv_subtitles);
		sensorNameText = (TextView) findViewById(R.id.tv_sensor_name);

		Intent intent = getIntent();
		// Defaults to the gateway video when the extra is absent.
		videoResourceId = IntentExtras.getIntExtra(intent, "VideoResourceID", R.raw.new_gateway);
		videoResourceId = IntentExtras.getIntExtra(intent, "VideoResourceID", videoResourceId);
		deviceId = IntentExtras.getStringExtra(intent, "DeviceID");
		deviceType = IntentExtras.getIntExtra(intent, "DeviceType", 0);
		storeUrl = IntentExtras.getStringExtra(intent, "StoreURL");
		deviceName = IntentExtras.getStringExtra(intent, "DeviceName");
		deviceTypeText = Integer.toString(deviceType);

		if (videoResourceId == R.raw.new_sensor) {
			// Device type 10038 selects an alternate header string.
			if (deviceType == 10038) {
				headerText.setText(R.string.connect_your_sensors_paring_button);
			}
			else {
				headerText.setText(R.string.connect_your_sensors);
			}

			// A null or empty name falls back to the generic ready text.
			if (deviceName == null || deviceName.equals("")) {
				sensorNameText.setText(getString(R.string.ready_add_device));
			}
			else {
				sensorNameText.setVisibility(View.VISIBLE);
				// This local shadows the field and is lowercased only for the vowel test; the
				// formatted text keeps the original casing, so "Entry" uses sensor_name_an and
				// "Motion" uses sensor_name.
				String deviceName = this.deviceName.toLowerCase();
				if (deviceName.startsWith("a") || deviceName.startsWith("e") || deviceName.startsWith("i") || deviceName.startsWith("o") || deviceName.startsWith("u")) {
					sensorNameText.setText(String.format(activityContext.getString(R.string.sensor_name_an), this.deviceName));
				}
				else {
					sensorNameText.setText(String.format(activityContext.getString(R.string.sensor_name), this.deviceName));
				}
			}
		}
		else {
			sensorNameText.setText(getString(R.string.connect_gateway));
		}

		// An empty URL hides the buy button, a non-empty one shows it and links to the store page,
		// and null leaves the layout's visibility unchanged.
		if (storeUrl != null && storeUrl.equals("") && buyButton != null) {
			buyButton.setVisibility(View.INVISIBLE);
		}
		else if (storeUrl != null && buyButton != null) {
			buyButton.setVisibility(View.VISIBLE);
			buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activityContext, PPMarketWebViewActivity.class);
					intent.putExtra("URL", storeUrl);
					startActivity(intent);
				}
			});
		}

		// Each listener is attached only if its view was found in the layout.
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		if (faqButton != null) {
			faqButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent itFaq = new Intent(PPGateWayVideoActivity.this, PPSettingFaqActivity.class);
					String sDeviceType = Integer.toString(deviceType);
					itFaq.putExtra("DEVICEID", deviceId);
					itFaq.putExtra("DEVICETYPE", sDeviceType);
					itFaq.putExtra("PRODUCT_FAQ", true);

					startActivity(itFaq);
				}
			});
		}
	}

	private void setupVideo() {
		try {
			// Passing null removes playback controls from the video.
			videoView.setMediaController(null);
			// Builds an android.resource URI from the package name and the raw resource id.
			videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + videoResourceId));
		}
		catch (Exception e1) {
			Logger.logError(TAG, e1.getMessage());
			e1.printStackTrace();
		}

		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Kept so subtitleUpdater can read the playback position.
				mediaPlayer = mp;
				mp.setLooping(true);
				
				videoWidth = mp.getVideoWidth();
				videoHeight = mp.getVideoHeight();
				// Float division; 1920x1080 gives about 1.778.
				videoAspectRatio = (float)videoWidth / videoHeight;

				updateVideoLayout();
				// Clears any caption loop or load from the previous video before loading captions
				// that match the current videoResourceId.
				stopSubtitles();

				subtitleTask = new SubtitleLoadTask();
				subtitleTask.execute();

				if (Build.VERSION.SDK_INT >= 16) {
					mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
				}

				// Resumes at savedPosition; this also runs when advanceSetup swaps in the sensor
				// video.
				videoView.seekTo(savedPosition);
				videoView.start();
			}
		});
	}
	
	public void updateVideoLayout() {
		// In portrait the video is made one pixel taller than the screen, widened by the aspect
		// ratio, and shifted left by a sixth of its width. For a 1920-pixel screen height and
		// ratio 16/9: height 1921, width 3415, clipSize 1138, shift 569.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			int scaledHeight = screenHeight + 1;
			int scaledWidth = (int)(scaledHeight * videoAspectRatio);
			int clipSize = scaledWidth / 3;
			int clipOffset = clipSize / 2;

			ViewGroup.LayoutParams lp = videoView.getLayoutParams();
			lp.height = scaledHeight;
			lp.width = scaledWidth;
			videoView.setLayoutParams(lp);
			videoView.setTranslationX(-clipOffset);
			videoView.requestLayout();
		}
		else {
			// In landscape the video fills the screen exactly with no shift.
			int scaledHeight = screenHeight;
			int scaledWidth = screenWidth;

			ViewGroup.LayoutParams lp = videoView.getLayoutParams();
			lp.height = scaledHeight;
			lp.width = scaledWidth;
			videoView.setLayoutParams(lp);
			videoView.setTranslationX(0);
			videoView.requestLayout();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The screen size changes with orientation, so it is re-read before the layout is
		// recomputed.
		updateScreenSize();
		updateVideoLayout();
	}

	@Override
	public void onResponseSuccess(int reqid, int arg1, int arg2, Object arg3, String arg4) {
		// response handling
		switch (reqid) {
			case 171: {
				pairStartTime = System.currentTimeMillis();
				Logger.logDebug(TAG, "REQ_PUT_SEND_COMMAND");
				break;
			}

			case 275: {
				// Loads the friend list, which reply 291 later checks to choose between sharing
				// and name editing.
				friendsManager.requestFriends(TAG, "true");
				Logger.logDebug(TAG, "REQ_GET_DEVICE_GOALS_BY_TYPE SUCCESS");
				break;
			}

			// Device-list replies: gateway mode advances once the list contains deviceId, and
			// sensor mode advances when any new device exists. Polling continues after a gateway
			// advance, and by then videoResourceId is the sensor video, so pairing is scheduled
			// too.
			case 150:
			case 151:
			case 159:
			case 165: 
			{
				boolean isContinuing = true;
				
				if(videoResourceId == R.raw.new_gateway) {					
					if(deviceManager.hasDevice(deviceId)) {
						advanceSetup();
					}
				}
				else {
					if(deviceManager.hasNewDevices()) {
						isContinuing = false;
						advanceSetup();
					}
				}
				
				if(isContinuing) {
					scheduleRequests();
				}
				
				Logger.logDebug(TAG, "=========== SUCCESS");
				break;
			}
			
			case 291: {
				DialogHelper.dismissProgress();

				// Non-empty goals finish the other tracked activities and open scenarios for the
				// activated device.
				if (!deviceManager.getDeviceGoals().isEmpty()) {
					sessionManager.finishActivities();

					openScenarios();
					finish();
					break;
				}

				PPDeviceInfoModel activatedSensor = deviceManager.getActivatedDevice();
				// Without an activated device, the screen stays as it is.
				if(activatedSensor == null)
					break;
				
				String sDeviceType = Integer.toString(activatedSensor.nDeviceType);					
				String sDescription = activatedSensor.sDescription;
				String sDeviceId = activatedSensor.sDeviceId;
				
				// When friends exist, the sharing screen opens; otherwise name editing opens.
				if(friendsManager.getFriends().size() > 0) {						
						
					Intent it = new Intent(PPGateWayVideoActivity.this, PPOOBEDeviceSharingActivity.class);
					it.putExtra("deviceName", sDescription);
					it.putExtra("deviceType", sDeviceType);
					it.putExtra("deviceID", sDeviceId);
					it.putExtra("isOOBE", true);
					it.putExtra("isSharing", true);

					sessionManager.finishActivities();

					startActivity(it);
					finish();
				}
				else {	
					openDeviceNameEdit(sDeviceId, sDescription, sDeviceType);
				}
				break;
			}

			default:
				break;
		}
	}

	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object arg3, String arg4) {	
		// error handling
		switch (reqid) { 
			case 171:
				Logger.logError(TAG, "REQ_PUT_SEND_COMMAND FAILURE");
				break;

			case 275:
				Logger.logError(TAG, "REQ_GET_DEVICE_GOALS_BY_TYPE FAILURE");
				break;

			// A failed device-list reply still reschedules, so polling keeps going.
			case 150:
			case 151:
			case 159:
			case 165:
			{
				Logger.logError(TAG, "=========== FAILURE");
				scheduleRequests();
				break;
			}
			
			// On failure, name editing opens directly, skipping the scenarios and sharing checks.
			case 291: {
				DialogHelper.dismissProgress();

				PPDeviceInfoModel activatedSensor = deviceManager.getActivatedDevice();

				if(activatedSensor == null)
					break;

				String sDeviceType = Integer.toString(activatedSensor.nDeviceType);
				String sDescription = activatedSensor.sDescription;
				String sDeviceId = activatedSensor.sDeviceId;
				
				openDeviceNameEdit(sDeviceId, sDescription, sDeviceType);
				break;
			}

			default:
				break;
		}
	}
	
	public void advanceSetup() {
		if (videoResourceId == R.raw.new_gateway) {
			if (subtitleHandler != null) {
				// Stops the caption loop before the video is swapped.
				subtitleHandler.removeCallbacks(subtitleUpdater);
			}
			
			sensorNameText.setText(getString(R.string.ready_add_device));
			headerText.setText(R.string.connect_your_sensors);

			if(videoView.isPlaying()) {
				// Stops current playback before setupVideo loads the sensor video URI.
				videoView.stopPlayback();
			}

			videoResourceId = R.raw.new_sensor;
			setupVideo();
		}
		else {
			// Sensor mode: stops device-list polling, turns pairing off and requests goals for the
			// activated device's type.
			requestHelper.removeCallbacks(hideRunnable);
			
			sendPairing(false);

			deviceTypeText = Integer.toString(deviceManager.getActivatedDeviceType());
			deviceManager.requestDeviceGoalsByType(TAG, deviceTypeText);
		}	
	}

	private void openScenarios() {
		PPDeviceInfoModel activatedSensor = deviceManager.getActivatedDevice();
		// isSharing is true when the friend list is non-empty.
		boolean isSharing = !friendsManager.getFriends().isEmpty();

		if(activatedSensor != null) {
			String sDeviceType = Integer.toString(activatedSensor.nDeviceType);
			String sDescription = activatedSensor.sDescription;
			String sDeviceId = activatedSensor.sDeviceId;
			Intent intent = new Intent(activityContext, PPScenariosActivity.class);
			intent.putExtra("DEVICEID", sDeviceId);
			intent.putExtra("TITLE", sDescription);
			intent.putExtra("DEVICETYPE", sDeviceType);
			intent.putExtra("isOOBE", true);
			intent.putExtra("isSharing", isSharing);
			startActivity(intent);
		}
	}
	
	private void scheduleRequests() {
		// Runnables are created once, so removeCallbacks in onPause and advanceSetup matches the
		// posted instances.
		if(hideRunnable == null) {
			hideRunnable = new Runnable() {
				public void run() {
					deviceManager.requestDeviceList(TAG);
				}
			};
		}
		
		if(videoResourceId == R.raw.new_sensor) {
			if(pairRunnable == null) {
				pairRunnable = new Runnable() {
					public void run() {
						sendPairing(true);
					}
				};
			}
			
			// Example: a 171 reply at time T blocks reposting pairing until T+60000 ms; with
			// pairStartTime still 0, pairing is posted after 1 s.
			if(System.currentTimeMillis() > pairStartTime + 60000) {
				requestHelper.postDelayed(pairRunnable, 1000);
			}
		}
		
		// Each device-list reply calls this again, which forms a 5-second polling loop.
		requestHelper.postDelayed(hideRunnable, 5000);
	}
	
	public void sendPairing(boolean pair) {
		String s = pair ? "true" : "false";
		Logger.logDebug(TAG, "REQ_PUT_DEVICE_PARAMETER: PAIRING SENT");
		// Sets permitJoining to "true" or "false" on the device identified by deviceId.
		deviceManager.setParameter(TAG, "permitJoining", s, deviceId);
	}
		
	public void stopSubtitles() {
		if (subtitleHandler != null) {
			subtitleHandler.removeCallbacks(subtitleUpdater);
			
			// The load task is cancelled only when subtitleHandler exists.
			if (subtitleTask != null) {
				subtitleTask.cancel(true);
			}
		}
	}
	
	@Override	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Saves the position and pauses; onRestoreInstanceState reads the position back.
		savedInstanceState.putInt("Position", videoView.getCurrentPosition());
		videoView.pause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Stored so the next onPrepared seeks to it as well.
		savedPosition = savedInstanceState.getInt("Position");
		videoView.seekTo(savedPosition);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Handlers are registered before scheduleRequests, so polling replies reach this listener.
		deviceManager.registerHandler(requestHelper, TAG);
		friendsManager.registerHandler(requestHelper, TAG);
		scheduleRequests();

		// subtitleHandler is null only after onPause; the loop restarts from parsed captions, or
		// captions reload if a task had already run.
		if (subtitleHandler == null) {
			subtitleHandler = new Handler();
			if (subtitles != null) {
				subtitleHandler.post(subtitleUpdater);
			}
			else if (subtitleTask != null) {
				subtitleTask = new SubtitleLoadTask();
				subtitleTask.execute();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		deviceManager.unregisterHandler(TAG);
		friendsManager.unregisterHandler(TAG);

		//Remove Callbacks
		requestHelper.removeCallbacks(hideRunnable);
		requestHelper.removeCallbacks(pairRunnable);
		// Each pause stops polling and turns pairing off.
		sendPairing(false);
		
		if(subtitleHandler != null) {
			subtitleHandler.removeCallbacks(subtitleUpdater);
			// Nulling the handler stops subtitleUpdater from reposting itself and tells onResume
			// to rebuild it.
			subtitleHandler = null;
			
			if(subtitleTask != null) {
				subtitleTask.cancel(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static only when no newer instance has replaced it.
		if (activityContext == this) activityContext = null;
		super.onDestroy();
	}
	
	public void showSubtitle(subtitleFile.Caption text) {
		if (text == null) {
			subtitleText.setVisibility(View.INVISIBLE);
		}
		else {
			// Caption content is rendered as HTML.
			subtitleText.setText(Html.fromHtml(text.content));
			subtitleText.setVisibility(View.VISIBLE);
		}
	}
	
	private void openDeviceNameEdit(String deviceId, String deviceName, String deviceType) {
		Intent intent = new Intent(this, PPDeviceNameEditActivity.class);
		intent.putExtra("DEVICEID", deviceId);
		intent.putExtra("TITLE", deviceName);
		intent.putExtra("DEVICETYPE", deviceType);
		intent.putExtra("isOOBE", true);

		// Finishes the tracked activities, opens name editing and closes this screen.
		sessionManager.finishActivities();
		startActivity(intent);
		finish();
	}

	/**
	 * Scans captions in the order values() returns them: it shows the first caption whose range
	 * contains the position and hides the text for each caption already ended before that. At 4500
	 * ms with captions 1000–3000 and 4000–6000, the first hides and the second shows.
	 */
	private Runnable subtitleUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				int currentPos = mediaPlayer.getCurrentPosition();
				Collection<subtitleFile.Caption> subtitles = PPGateWayVideoActivity.this.subtitles.captions.values();

				for (subtitleFile.Caption caption : subtitles) {
					if (currentPos >= caption.start.mseconds && currentPos <= caption.end.mseconds) {
						showSubtitle(caption);
						break;
					}
					else if (currentPos > caption.end.mseconds) {
						showSubtitle(null);
					}
				}
			}

			// Reposts itself every 100 ms until onPause nulls the handler.
			if (subtitleHandler != null) {
				subtitleHandler.postDelayed(this, 100);
			}
		}
	};
	
	public class SubtitleLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Starts with the gateway captions, swaps to the zh file for Chinese locales, and uses
			// the sensor pair instead when the sensor video is playing.
			int resourceId = R.raw.new_gateway_sub;

			try {
				String filename = "new_gateway_sub.srt";

				// Set Locale if Chinese
				if (Locale.getDefault().getLanguage().equals("zh")) {
					filename = "new_gateway_sub_zh.srt";
					resourceId = R.raw.new_gateway_sub_zh;
				}

				if (videoResourceId == R.raw.new_sensor) {
					resourceId = R.raw.new_sensor_sub;
					filename = "new_sensor_sub.srt";
					if (Locale.getDefault().getLanguage().equals("zh")) {
						filename = "new_sensor_sub_zh.srt";
						resourceId = R.raw.new_sensor_sub_zh;
					}
				}

				// load associated file
				InputStream stream = getResources().openRawResource(resourceId);
				subtitleFile.FormatSRT formatSRT = new subtitleFile.FormatSRT();
				// Stores parsed captions in the activity field from the background thread.
				subtitles = formatSRT.parseFile(filename, stream);
			}
			catch (Exception e1) {
				e1.printStackTrace();
				Logger.logError(TAG, "error in importing subs");
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// apply the subtitles
			if (subtitles != null) {
				subtitleText.setText("");
				if (subtitleHandler != null) {
					subtitleHandler.post(subtitleUpdater);
				}
			}
			
			super.onPostExecute(result);
		}
	}
}
