/*
 * Runs a landscape viewer for one camera. It finds the streaming server, asks for a viewer session
 * and hands socketHandler to webSocketConnection, while an options panel edits the camera settings
 * held in deviceCommand. onResume starts connect(), and after that each handled result in
 * onResponseSuccess issues the next request, so the session is built as a chain of callbacks
 * rather than inside one method. Most user actions and camera callbacks end up as integer codes
 * posted to mainHandler, cameraHandler or both; deviceCommandListener turns setting values into
 * camera-handler codes. setPlayerProgress records the connection state and drives the progress
 * overlay, and onPause undoes the locks, handler registrations and receiver that onResume sets up.
 */
package com.ixrovik.presencepro.views.camera;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.alarms.CallManager;
import com.ixrovik.presencepro.alarms.CameraViewerListener;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPConnectionSettingsModel;
import com.ixrovik.virtuoso.models.PPDeviceCommand;
import com.ixrovik.virtuoso.models.PPDeviceParameterModel;
import com.ixrovik.virtuoso.models.PPDevicePropertyModel;
import com.ixrovik.virtuoso.models.PPServerInformationModel;
import com.ixrovik.virtuoso.models.PPStreamingInfo;
import com.ixrovik.virtuoso.models.PPUserInfoModel;
import com.ixrovik.virtuoso.requests.RequestManager;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.ServerConfig;
import com.ixrovik.virtuoso.session.SessionManager;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Toast;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.settings.PtzPreset;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.DragEvent;
import com.ixrovik.virtuoso.AppUtils;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import com.ixrovik.presencepro.robot.gesture.RobotGestureListener;
import android.graphics.Typeface;
import com.ixrovik.virtuoso.IconFonts;
import java.util.ArrayList;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.view.MotionEvent;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import com.aigestudio.wheelpicker.WheelPicker;
import android.content.IntentFilter;
import android.media.ToneGenerator;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.virtuoso.settings.MotionParamsParser;
import com.ixrovik.virtuoso.models.PPDeviceParameterInfoModel;
import com.ixrovik.virtuoso.models.PPUserAuthModel;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.webkit.CookieSyncManager;
import android.webkit.WebViewClient;
import com.ixrovik.presencepro.views.PPRegisterOrSigninActivity;

/**
 * The activity itself is the listener for both the player and the request results: StreamPlayer is
 * built with this for both constructor arguments, and results arrive through onResponseSuccess and
 * onResponseFailure. Most view fields are public and start null. setupViews fills them from the
 * layout, so any code that touches them must run after onCreate.
 */
public class PPLocalViewerActivity extends Activity implements CameraViewerListener, ResponseListener {

	/**
	 * Forwards the web view's page loading progress to the activity.
	 */
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// setBufferProgress writes the value straight to webViewProgressBar, whose maximum
			// setupViews sets to 100, so the page load percentage maps one to one onto the bar.
			PPLocalViewerActivity.this.setBufferProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}

	// Constants
	public static final String TAG = PPLocalViewerActivity.class.getSimpleName();
	/**
	 * Static and not final. The 601 success path rebuilds it from the session's websocket server,
	 * SSL flag and port, and connectWebSocket reads it. The last address built therefore outlives
	 * this activity instance, and later instances use it until it is rebuilt.
	 */
	private static String STREAMING_URL = "ws://sandbox.streaming.example:8080/streaming/viewer";
	private static boolean sessionStarted = false;
	/**
	 * Static flag. setupViews sets it to true at its end, and it is cleared in onDestroy and in
	 * the leaving branch of onBackPressed. Being static, it reflects the latest instance that
	 * changed it, not any particular one.
	 */
	public static boolean isActive = false;

	/**
	 * User interface components.
	 */
	public View addVantagePointRow;
	public View footerView;
	public TextView slot1NameText;
	public TextView slot1TimeText;
	public TextView slot2NameText;
	public TextView slot3TimeText;
	public TextView editVantagePointsText;
	public TextView informationText;
	public TextView statusText;
	public Button leftButton;
	public Button centerButton;
	public Button rightButton;
	public TextView messageText;
	public View mainOptionsLayout;
	public View cameraNameLayout;
	public TextView cameraNameText;
	public EditText cameraNameEdit;
	/**
	 * Created only in startStream, then released and nulled in several places: stopPlayer, network
	 * loss, countdown end and the delayed retries. Every use checks for null first, so null simply
	 * means no stream player exists.
	 */
	public StreamPlayer streamPlayer;

	// Main.
	public Context appContext = null;

	// Sleep and wake locks.
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Both locks are created in setupViews, acquired in onResume and released in onPause. They use
	 * default reference counting, so each acquire must be matched by exactly one release.
	 * Releasing a lock that is not held throws.
	 */
	private WifiManager.WifiLock wifiLock = null;
	/**
	 * Holds the most recent message handed to mainHandler or cameraHandler by the post helpers;
	 * each call overwrites it.
	 */
	private Message pendingMessage = null;

	// Messenger variables.
	private final Handler messageHandler = new ResponseHandler(this);
	/**
	 * messageHandler is passed to RequestManager and registered with the four managers under TAG
	 * in onResume. mainHandler and cameraHandler receive the integer codes sent by
	 * postToMainHandler, postMessageToMainHandler and postToCameraHandler. All three are final
	 * fields built during construction, so they exist before onCreate runs.
	 */
	private final Handler mainHandler = new MainHandler(this);
	private final Handler cameraHandler = new CameraHandler(this);
	/**
	 * Issues the requests this screen makes directly: the viewer session (601), device parameters
	 * (500) and the device name update (154).
	 */
	private final RequestManager connectionHelper = new RequestManager(messageHandler);
	public final DeviceManager deviceManager = DeviceManager.getInstance();
	public final SessionManager userManager = SessionManager.getInstance();
	private final ParameterManager settingsManager = ParameterManager.getInstance();
	private final ServerConfig serverConfig = ServerConfig.getInstance();
	/**
	 * connectWebSocket may replace this with a fresh instance when replaceWebSocket is set. Code
	 * must therefore read the field each time rather than keep its own reference.
	 */
	public a.a.a.d webSocketConnection = new a.a.a.d();
	public JSONObject cameraJson = null;
	public PPStreamingInfo streamingInfo = null;
	public View videoLayout = null;
	public View motionDetectionPanel = null;
	public View vantagePointAdditionPanel = null;
	public View vantagePointsOption = null;
	public View twitterConnectionOption = null;
	public View timeBetweenRecordingsLayout = null;
	public View cameraFlashLayout = null;

	// Other information.
	public boolean autoReconnect = true;
	public View flipControlsOption = null;
	public View armCountdownLayout = null;
	public View motionSensitivityLayout = null;
	public ToggleButton recordMotionToggle = null;
	public View maxRecordLayout = null;
	public EditText vantagePointNameEdit = null;
	public View vantagePointsPanel = null;
	public View speakerVolumeLayout = null;
	public TextView privacyWarningSubtext = null;
	public View vantagePointNameTimePanel = null;
	public View rotatePanel = null;
	public TextView vantagePointCountText = null;
	public View streamingOption = null;
	public LinearLayout twitterWebViewLayout = null;
	public View allowVideoStreamingLayout = null;
	public View streamingPanel = null;
	public View presetLayout = null;
	public ToggleButton cameraFlashToggle = null;
	public View settingsLayout1 = null;
	public View settingsLayout2 = null;
	public View settingsLayout3 = null;
	public View settingsLayout4 = null;
	public TextView portLabel = null;
	public EditText privacyWarningTextEdit = null;
	/**
	 * Set just before connectWebSocket on a 601 success and cleared at the end of
	 * connectWebSocket, so it only affects that one call.
	 */
	public boolean replaceWebSocket = false;
	/**
	 * Written by viewerCount and read by streamStatus: a stream-off status posts code 6 only while
	 * this is 0.
	 */
	public int currentViewerCount = 0;
	public View statusLayout1 = null;
	public View statusLayout2 = null;
	public View statusLayout3 = null;
	public View statusLayout4 = null;
	public View statusLayout5 = null;
	public TextView detailText1 = null;
	public TextView detailText2 = null;
	public TextView detailText3 = null;
	public TextView detailText4 = null;
	public TextView detailText5 = null;
	public TextView detailText6 = null;
	public EditText settingEdit1 = null;
	public EditText settingEdit2 = null;
	public EditText settingEdit3 = null;
	public View optionLayout1 = null;
	public View optionLayout2 = null;
	public View optionLayout3 = null;
	public View optionLayout4 = null;
	public View optionLayout5 = null;
	public View optionLayout6 = null;
	public View optionLayout7 = null;
	public Button takePhotoButton = null;
	public View logHeader = null;
	public View logContainer = null;
	private ScrollView optionsScroll = null;
	public View logPanel = null;
	public TextView logText = null;
	public TextView logStatusText = null;
	public ToggleButton recordFullVideoToggle = null;
	public ToggleButton blackOutToggle = null;
	public ToggleButton detectAudioToggle = null;
	public ToggleButton allowAudioToggle = null;
	public ToggleButton allowVideoToggle = null;
	public ToggleButton videoCallToggle = null;
	public ToggleButton streamRecordingToggle = null;
	public ToggleButton twitterAutoShareToggle = null;
	public ToggleButton twitterWarningToggle = null;
	public ToggleButton streamRecordingToggleAlias = null;
	public ProgressBar playProgressBar = null;
	public Button connectButton = null;
	private List<PPDeviceParameterModel> deviceParameters = null;
	private List<PPDevicePropertyModel> deviceProperties = null;
	private List<PPConnectionSettingsModel> connectionSettings = null;
	private PPServerInformationModel serverModel = null;
	/**
	 * Set only by setPlayerProgress(12). cameraConnectedStatus(7) checks it to choose between
	 * relaunching the app and requesting a new session.
	 */
	private boolean isPlaying = false;
	private boolean tipsExpanded = false;
	private int selectedIndex = 0;
	private int streamTimerSeconds = 0;
	/**
	 * Goes up by one on each delayed retry after a player end or engine error, and nothing in this
	 * class lowers it. From ten onwards, the retry delay grows from 5000 to 10000 ms.
	 */
	private int playerErrorCount = 0;
	private int reconnectCount = 0;
	/**
	 * Time of the last accepted tap on the surface view, in System.currentTimeMillis units.
	 */
	private long lastTapTime = 0L;
	private int frameCount = 0;
	private long pageLoadStartTime = 0L;
	private long pageLoadEndTime = 0L;
	private long pageLoadDuration = 0L;

	// Device information.
	public String deviceId = null;
	public String cameraName = null;
	public String authorizeUrl = null;
	public String twitterUserName = null;

	// User information.
	public String displayName = null;
	public String firstName = null;
	public String lastName = null;
	public String userId = null;
	public String accountName = null;
	private String deviceIoHost = null;
	private String deviceIoPort = null;
	private String hostName = null;
	private String streamingPort = null;

	// WebView component.
	private WebView webView = null;
	public ProgressBar webViewProgressBar = null;
	public LinearLayout listLayout = null;
	public RelativeLayout disableVideoDummyLayout = null;
	public RelativeLayout disconnectionDummyLayout = null;
	private PPUserInfoModel userInfo = null;
	private CallManager callManager = new CallManager(this);
	public PPDeviceCommand deviceCommand = null;

	// Timer, TimerTask and more.
	private GestureDetector gestureDetector = null;
	/**
	 * hideTimer and hideTask carry the stream timer from startStreamTimer. recordStatusTimer
	 * repeats measurement requests while waiting for a recording, and statusResetTimer ends a
	 * stream recording after a fixed time. The cancel helpers null each pair after cancelling, so
	 * a null field means nothing is scheduled on it.
	 */
	private Timer hideTimer = null;
	private TimerTask hideTask = null;
	private Timer recordStatusTimer = null;
	private TimerTask pendingTask = null;
	private Timer statusResetTimer = null;
	private TimerTask statusResetTask = null;

	// Shutter sound.
	private SoundPool shutterSoundPool = null;
	private int shutterSoundId = 0;
	private int shutterStreamId = 0;
	/**
	 * Guards registerReceiver and unregisterReceiver, so onResume registers the connectivity
	 * receiver once and onPause unregisters only what was registered.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Set by the wait button. While it is true, a 170 result that still reports recording keeps
	 * the recording prompt hidden.
	 */
	private boolean waitingForRecording = false;
	/**
	 * Selects which path connect() takes. false asks for current measurements first; true goes on
	 * to build the session. The 170 handler sets it before calling connect() again, and the
	 * connect button sets it directly.
	 */
	private boolean isSwitching = false;
	/**
	 * Becomes true 3000 ms after onResume, or when the stream is ready. The leaving branch of
	 * onBackPressed and the gesture path in onTouchEvent do nothing until then.
	 */
	private boolean continueAllowed = false;
	/**
	 * Set the first time a success URL finishes loading in the authorization page. Both the
	 * success and failure results of request 161 clear it, so success handling runs once per
	 * round.
	 */
	private boolean twitterSuccessHandled = false;
	/**
	 * Set by requestConnection. It is cleared by the 162 success and by the 601, 121, 200, 170 and
	 * 162 failures. While it is set, cameraConnectedStatus(7) takes no action.
	 */
	private boolean connectionRequested = false;
	private boolean connectionPending = false;
	private boolean isRecording = false;

	// Animations.
	private Animation fadeAnimation = null;

	// Loading image.
	public ImageView shineImage = null;

	// Ping Related.
	private Timer scrollTimer = null;
	private TimerTask scrollTask = null;
	private Timer heartbeatTimer = null;
	private TimerTask recordStatusTask = null;
	private Timer connectionTimer = null;
	private TimerTask connectionTimerTask = null;
	/**
	 * Built on the thread that constructs the activity, which is the main thread, so runnables
	 * posted to it may touch views.
	 */
	private Handler uiHandler = new Handler();

	/**
	 * Streaming socket callbacks: applies camera parameters received as text and
	 * requests the session parameters once the socket is open.
	 */
	a.a.a.c.a_2 socketHandler = new a.a.a.c.a_2() {
		@Override
		public void a(String payload) {
			// A payload that arrives while the activity is finishing is dropped before parsing.
			if (!PPLocalViewerActivity.this.isFinishing()) {
				Logger.logDebug(PPLocalViewerActivity.TAG,
						"onTextMessage() socket payload >>" + payload);
				try {
					// A payload that fastjson cannot parse throws before parseDataFromJson runs.
					// The exception is only printed, so the flag below stays unset.
					PPLocalViewerActivity.this.deviceCommand.parseDataFromJson(JSONObject.parseObject(payload));
					// The flag key is the device id with "setCameraParam" appended, so device D1
					// uses the key D1setCameraParam. It is set only after a payload has been
					// handed to deviceCommand without throwing.
					PPApp.appSettings.setFlag(true, PPLocalViewerActivity.this.deviceId + "setCameraParam");
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		@Override
		public void a(byte[] payload) {}

		@Override
		public void a() {
			// Passes a JSON text holding the session id from streamingInfo and an empty params
			// array to webSocketConnection.a. For example, session s1 gives
			// {"sessionId":"s1","params":[]}. The id is concatenated into the text as it is.
			PPLocalViewerActivity.this.webSocketConnection.a("{\"sessionId\":\"" + PPLocalViewerActivity.this.streamingInfo.sSessionId
					+ "\",\"params\":[]}");
			// Main code 12 goes out before the progress update. setPlayerProgress changes views,
			// so it goes through runOnUiThread, which runs it at once when already on the main
			// thread.
			PPLocalViewerActivity.this.postToMainHandler(12);
			PPLocalViewerActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PPLocalViewerActivity.this.setPlayerProgress(3);
				}
			});
		}

		@Override
		public void a(a.a.a.c.a_2.a_3 code, String reason) {}

		@Override
		public void b(byte[] payload) {}
	};
  public View twitterPanel = null;
  public TextView countDownText;

  /**
   * Sets the player progress and starts the 30 second countdown on the UI thread.
   */
  private class StartCountdownTask extends TimerTask
  {
    /**
     * A java.util.Timer runs this on its own background thread, so all view work is handed to
     * runOnUiThread.
     */
    @Override
    public void run()
    {

      runOnUiThread(new Runnable()
      {

        @Override
        public void run()
        {
          // State 10 shows the continue-watching button and plays the idle tone. The countdown
          // started next drains the progress bar from 100 to 0 over 30 seconds, in 1 second ticks.
          setPlayerProgress(10);
          // Cancelling the previous countdown first keeps a single CountdownTimer running. Two
          // running timers would both write the bar and both run onFinish.
          if (countdownTimer != null)
          {
            countdownTimer.cancel();
          }
          countdownTimer = new CountdownTimer(30000L, 1000L);
          countdownTimer.start();
        }
      });

    }
  }

  /**
   * setupViews hands this to deviceCommand through setCommandListner. The click handlers and wheel
   * pickers also call it directly after changing deviceCommand. Most methods only translate a
   * value into a camera-handler code. A value outside the expected 0 or 1 goes to
   * unknownResultCode, which only logs.
   */
  PPDeviceCommand.PPDeviceCommandInterface deviceCommandListener = new PPDeviceCommand.PPDeviceCommandInterface()
  {

    @Override
    public void throwAway(String name, String commandId)
    {
      Logger.logDebug(TAG, "Threw away = " + name);
    }

    @Override
    public void accessCameraSettings(int val)
    {
      // 0 posts code 18 and 1 posts code 17. refreshAllSettings picks from the same pair based on
      // getAccessCameraSettings.
      if (val == 0)
      {
        postToCameraHandler(18);
      }
      else if (val == 1)
      {
        postToCameraHandler(17);
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "accessCameraSettings(int value) >> " + val);
    }

    @Override
    public void cameraAlarm(int value, String commandId)
    {
      /******** NO Alarm  */
    }

    @Override
    public void cameraCaptureImage(int val, String commandId)
    {

      /******** NO CAPTURE PHOTO HANDLER  */


    }

    @Override
    public void cameraConnectedStatus(int val)
    {
      Logger.logDebug(TAG, "cameraConnectedStatus(int value) >> " + val);

      // Clearing the request-all flag means the next streamStatus call acts on its value instead
      // of only resetting the flag.
      deviceCommand.setRequestAllParam(0);

      // Any current player is released before the status is examined, so both status 6 and status
      // 7 start with no player.
      if (streamPlayer != null)
      {
        streamPlayer.release();
        streamPlayer = null;
      }

      // The surface view container can hold a second child, and the view at index 1 is removed so
      // only the first child stays. The same removal happens on network loss, player end, engine
      // error and countdown end.
      ViewGroup mContainer = (ViewGroup) findViewById(R.id.surfaceview);

      if (mContainer.getChildAt(1) != null)
      {
        mContainer.removeViewAt(1);
      }



      // Status 6 in stream mode 3, the mode setupViews sets, shows the offline state (progress 12,
      // which also sets isPlaying) and posts code 61. In any other mode it ends the call and shows
      // a toast instead.
      if (val == 6)
      {
        if (deviceCommand.getStreamMode() == 3)
        {
          Toast.makeText(appContext, getString(R.string.state_not_connected), Toast.LENGTH_SHORT).show();
          setPlayerProgress(12);
          postToCameraHandler(61);
        }
        else
        {
          callManager.endCall();
          Toast.makeText(appContext, getString(R.string.state_video_call_disconnected), Toast.LENGTH_LONG).show();
        }

      }
      else if (val == 7)
      {
        // Status 7 acts only when no session request is outstanding. If the offline state has set
        // isPlaying, it finishes the activity held in PresenceActivity.context and relaunches the
        // package's launch intent with CLEAR_TOP and NEW_TASK. Otherwise it requests a new session
        // and shows a connected toast.
        if (connectionRequested == false)
        {
          if (isPlaying)
          {
            ((Activity) PresenceActivity.context).finish();

            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
          }
          else
          {
            requestConnection();
            Toast.makeText(appContext, getString(R.string.state_camera_connected), Toast.LENGTH_SHORT).show();
          }
        }
      }
    }

    @Override
    public void flashStatus(int val, String commandId)
    {

      // 0 posts code 9 and 1 posts code 8, matching the flash toggle and refreshAllSettings.
      if (val == 0)
      {
        postToCameraHandler(9);
      }
      else if (val == 1)
      {
        postToCameraHandler(8);
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "flashStatus(int value) >> " + val);
    }

    @Override
    public void motionStatus(int val, String commandId)
    {
      // 0 posts code 20 and 1 posts code 19. The record-motion toggle posts the same codes to
      // mainHandler before calling this.
      if (val == 0)
      {
        postToCameraHandler(20);
      }
      else if (val == 1)
      {
        postToCameraHandler(19);
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "motionStatus(int value) >> " + val);
    }

    @Override
    public void motionCountDownTime(int val)
    {
      // Posts code 14 whatever the value. The countdown picker stores the new value in
      // deviceCommand before calling, so the value here is only logged.
      postToCameraHandler(14);
      Logger.logDebug(TAG, "motionCountDownTime(int value) >> " + val);
    }

    @Override
    public void motionActivatedAlarm(int val, String commandId)
    {
      // Unlike most callbacks here, this one stores the value in deviceCommand itself before
      // posting code 77. When the alarm picker calls it, the value was already stored.
      deviceCommand.setMotionActivatedAlarm(val);
      postToCameraHandler(77);
      Logger.logDebug(TAG, "motionActivatedAlarm(int value) >> " + val);
    }

    @Override
    public void cameraName(String val)
    {
      // The name argument is not used. The camera name editor stores the name in deviceCommand
      // before calling, and code 21 follows.
      postToCameraHandler(21);
    }

    @Override
    public void pingPong(int val)
    {
      // Goes to mainHandler only, with code 22, whatever the value.
      postToMainHandler(22);
      Logger.logDebug(TAG, "pingPong(int value) >>" + val);
    }

    @Override
    public void viewerCount(int val){
      // The viewer count is stored in currentViewerCount, and streamStatus reads it. With no
      // viewers left while the stream status is 1, the player stops and the device parameters are
      // sent again.
      currentViewerCount = val;

      if (currentViewerCount == 0 && deviceCommand.getStreamStatus() == 1)
      {

        stopPlayer();
        sendDeviceParams();
      postToCameraHandler(7);

      }
      Logger.logDebug(TAG, "viewerCount(int value) >>" + val);
    }

    @Override
    public void robotVantageTimer(PtzPreset point, String commandId) {
      // Posts code 86 and then code 84. The timer value is already set on the preset in
      // deviceCommand by the picker that calls this.
      postToCameraHandler(86);
      postToCameraHandler(84);
      Logger.logDebug(TAG, "robotVantageTimer(int value) >> " + point.getTimerSeconds());

    }

    @Override
    public void cameraFocus(int val, String commandId)
    {
      postToCameraHandler(70);

      Logger.logDebug(TAG, "cameraFocus(int value) >> " + val);
    }

    @Override
    public void robotVantageConfigurationStatus(int val, String commandId)
    {

    }

    @Override
    public void robotMotionDirection(int val, int val2, String commandId)
    {
    }

    @Override
    public void robotVantageMoveToIndex(int val, String commandId)
    {

    }

    @Override
    public void privacyText(String sValue)
    {
      // Code 32 goes to both handlers. The privacy editor stores the text in deviceCommand before
      // calling, so the argument itself is not used.
      postToMainHandler(32);
      postToCameraHandler(32);
    }

    @Override
    public void visualCountDown(int val, String commandId)
    {
      /******** No Countdown   */
    }

    @Override
    public void speakerVolume(int val, String commandId)
    {
      postToCameraHandler(83);
      Logger.logDebug(TAG, "speakerVolume(int value) >> " + val);
    }

    @Override
    public void robotOrientation(int val, String commandId)
    {
      /********* NO robotOrientation  */
    }

    @Override
    public void robotVantageSphericalCoordinates(PtzPreset point, String commandId)
    {
      Logger.logDebug(TAG, "robotVantageSphericalCoordinates: zoom(%s), horiz(%s), vert(%s)",
        point.getZoom(), point.getHorizontalRotation(), point.getVerticalRotation());
    }

    @Override
    public void twitterWarningStatus(int val)
    {
      if (val == 0)
      {
        postToCameraHandler(46);
      }
      else if (val == 1)
      {
        postToCameraHandler(45);
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "twitterWarningStatus(int value) >> " + val);
    }

    @Override
    public void twitterAutoShareStatus(int val, String commandId)
    {
      if (val == 0)
      {
        postToCameraHandler(44);
      }
      else if (val == 1)
      {

        // When auto share is turned on with an account already linked (status 1), code 43 is
        // posted. Without a linked account it calls userManager.requestLocations instead and posts
        // nothing.
        if (deviceCommand.getTwitterStatus() == 1)
        {
          postToCameraHandler(43);
        }
        else
        {
          userManager.requestLocations(TAG);
        }
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "twitterAutoShareStatus(int value) >> " + val);
    }

    @Override
    public void timeZone(String sValue)
    {
     // Posts code 71 to mainHandler; the zone text is not used here.
     postToMainHandler(71);
     }



    @Override
    public void robotVantageName(PtzPreset point, String commandId)
    {

      // Posts code 85 and then 84: the same tail as robotVantageTimer, with 85 in place of 86.
      postToCameraHandler(85);
      postToCameraHandler(84);
      Logger.logDebug(TAG, "robotVantageName(String name) >> " + point.getName());
    }

    @Override
    public void robotVantageSequence(String value, String commandId)
    {
      postToCameraHandler(87);
    }

    @Override
    public void blackOutScreenStatus(int val, String commandId)
    {
      // 0 posts code 40 and 1 posts code 39; the black-out toggle posts the same codes to
      // mainHandler first.
      if (val == 0)
      {
        postToCameraHandler(40);
      }
      else if (val == 1)
      {
        postToCameraHandler(39);
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "blackOutScreenStatus(int value) >> " + val);
    }

    @Override
    public void motionRecordSeconds(int val, String commandId)
    {
      // Posts code 41. The max-duration picker has already stored the value in deviceCommand, and
      // the value is not logged here.
      postToCameraHandler(41);
      Logger.logDebug(TAG, "PPCameraUtils.CameraParameter.MOTION_RECORD_SECONDS");
    }

    @Override
    public void charging(int val)
    {
      /********* NO charging   */
    }

    @Override
    public void audioStreaming(int val)
    {
      // 0 posts code 4 and 1 posts code 3. refreshAllSettings posts the same pair based on
      // getAudioStreaming.
      if (val == 0)
      {
        postToCameraHandler(4);
      }
      else if (val == 1)
      {
        postToCameraHandler(3);
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "audioStreaming(int value) >> " + val);
    }

    @Override
    public void videoStreaming(int val)
    {
      // 0 posts code 16 and 1 posts code 15, the pair refreshAllSettings picks from
      // getVideoStreaming.
      if (val == 0)
      {
        postToCameraHandler(16);
      }
      else if (val == 1)
      {
        postToCameraHandler(15);
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "videoStreaming(int value) >>" + val);
    }

    @Override
    public void version(final String sValue)
    {
    /********* NO VERSION   */
    }

    @Override
    public void errorCode(int val)
    {
      Logger.logDebug(TAG, "errorCode(int value) >> " + val);
    }

    @Override
    public void robotConnection(int val)
    {
      // Any nonzero value counts as connected and posts 64; only 0 posts 63. There is no
      // unknown-value branch.
      if (val == 0)
      {
        postToCameraHandler(63);
      }
      else
      {
          postToCameraHandler(64);
      }
      Logger.logDebug(TAG, "robotConnection(int value) >> " + val);
    }

    @Override
    public void detectAudio(int val)
    {
      // The pairing here is reversed compared with the other toggles: 0 posts 57 and 1 posts 58.
      if (val == 0)
      {
        postToCameraHandler(57);
      }
      else if (val == 1)
      {
        postToCameraHandler(58);
      }
      else
      {
        // handle unknown
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "detectAudio(int value) >> " + val);
    }

    @Override
    public void commandResponse(final String sValue)
    {
      /******** NO commandResponse  */

    }

    @Override
    public void alwaysRecordMax(int val)
    {
      // 0 posts 54 and 1 posts 55, the same pair the record-full-video toggle and
      // refreshAllSettings use.
      if (val == 0)
      {

        postToCameraHandler(54);
      }
      else if (val == 1)
      {
        postToCameraHandler(55);
      }
      else
      {
        unknownResultCode(val);
      }
    }

    @Override
    public void rapidMotionStatus(int val)
    {
      // Posts code 42 for any value. The picker raises the value to at least 60 before storing it
      // and calling this.
      postToCameraHandler(42);
      Logger.logDebug(TAG, "rapidMotionStatus(int value) >> " + val);
    }

    @Override
    public void selectedCamera(int val, String commandId)
    {
      // Values other than 0, 1 and 2 are only logged, not passed to unknownResultCode.
      if (val == 0)
      {
        postToCameraHandler(2);
      }
      else if (val == 1 || val == 2)
      {
        postToCameraHandler(1);
      }
      Logger.logDebug(TAG, "selectedCamera(int value) >> " + val);
    }

    @Override
    public void recordStreamStatus(int val)
    {
      Logger.logDebug(TAG, "PPCameraUtils.CameraParameter.RECORD_STREAM_STATUS(int value) >> " + val);
    }

    @Override
    public void motionSensitivity(int val, String commandId)
    {

      // Posts code 69 for any value. The sensitivity picker stores the value in deviceCommand
      // before calling.
      postToCameraHandler(69);
      Logger.logDebug(TAG, "motionSensitivity(int value) >> " + val);
    }

    @Override
    public void streamStatus(int val, String commandId)
    {

      // The request-all flag makes this method act only on alternate calls. With the flag clear, a
      // value of 1 sets the flag, posts 5 and counts one parameter request; the next call, with
      // any value, only clears the flag. For the values 1, 1, 1, the first and third calls act. A
      // 0 with the flag clear posts 6 only while no viewers remain.
      if (deviceCommand.isRequestAllParam() == false)
      {
        if (val == 1)
        {
          deviceCommand.setRequestAllParam(1);
          postToCameraHandler(5);
          if (deviceCommandListener != null)
          {
            // Each accepted stream-on adds one count toward getLatestParamFromServer, which the
            // 170 handler also calls. The all-parameters request needs two counts in total from
            // either source.
            deviceCommandListener.getLatestParamFromServer(true);
          }
          Logger.logDebug(TAG, "STREAM ON " + val);
        }
        else if (val == 0)
        {
          if(currentViewerCount == 0) {
            postToCameraHandler(6);
            Logger.logDebug(TAG, "STREAM OFF " + val);
          }
        }
        else
        {
          unknownResultCode(val);
        }
      }
      else
      {
        deviceCommand.setRequestAllParam(0);
      }
      Logger.logDebug(TAG, "streamStatus(int value) >> " + val);

    }

    @Override
    public void isInCall(int val)
    {
      // 1 posts 37 unless the call status is already 1; every other value posts 38.
      if (val == 1)
      {
        if (deviceCommand.getCallStatus() != 1)
        {
          postToCameraHandler(37);
        }
      }
      else
      {
        postToCameraHandler(38);
      }
    }

    @Override
    public void viewerStatus(PPDeviceCommand.PPViewerDetails m_ViewerDetail)
    {
      Logger.logDebug(TAG, "viewerStatus(PPViewerDetails m_ViewerDetail) >>" + m_ViewerDetail.toString());

    }

    @Override
    public void countDown(int val, String commandId)
    {
      /********  NO Seconds Left Countdown  */
    }

    @Override
    public void startCall(String sValue)
    {
      // The value is compared as text. "1" posts camera code 35, starts a call with an empty
      // argument and posts main code 35 after 7000 ms. "0" ends the call only when the status is
      // 1, setting it to 0 first. Any other text is only logged.
      if (sValue.equalsIgnoreCase(String.valueOf(1)))
      {
        postToCameraHandler(35);
        isNotInCall();
        callManager.startCall("");
        // new Handler() binds to the Looper of the thread that called startCall, so the delayed
        // post runs on that thread.
        new Handler().postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            Logger.logDebug(TAG, "startCall Runnable");
            postToMainHandler(35);


          }
        }, 7000L);
      }
      else if (sValue.equalsIgnoreCase(String.valueOf(0)))
      {
        if (deviceCommand.getCallStatus() == 1)
        {
          deviceCommand.setCallStatus(0);
          postToCameraHandler(36);
          callManager.endCall();

        }
      }

      Logger.logDebug(TAG, "accessCameraSettings(int value) >> " + sValue);

    }



    @Override
    public void playSound(String sounds, String cmdId)
    {

    }

    @Override
    public void videoCallSessionId(String value)
    {

    }

    @Override
    public void unknownResultCode(int val)
    {
      Logger.logDebug(TAG, "unknownResultCode(int value) >>" + val);
    }

    // Asks the camera for all parameters on every second call
    @Override
    public void getLatestParamFromServer(boolean val)
    {
      // The counter is advanced before the test and reset after a send. Starting from 0, the first
      // call leaves 1; the second reaches 2, passes {"requestAllParams":true} to
      // webSocketConnection.a and returns the counter to 0. The boolean argument is not read.
      deviceCommand.incrementRequestAllParamCount();
      if (deviceCommand.getRequestAllParamCount() == 2)
      {
        webSocketConnection.a("{\"requestAllParams\":true}");
        deviceCommand.resetRequestAllParamCount();
      }
    }

    @Override
    public void notification(String message, String commandId)
    {
    }
  };
    public TextView titleText, vantagePointCancelText;
    public TextView vantagePointNextText;
    public View allowRemoteControlLayout = null;
    /**
     * Index of the preset being added or edited. It is set from getFirstAvailableIndex or from a
     * slot's sequence position, and read by the name editor, the timer picker and
     * showVantagePoint.
     */
    public int vantagePointIndex = 0;
    public View cameraSwitchLayout = null, cameraBackOption = null;
    public Button cameraOptionButton = null;

    // Message codes: 85 vantage state change, 86 show vantage point,
    // 87 vantage point update, 88 end of position change.
    View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are told apart by id, and every id handled here is registered with this
            // listener in setupViews. An id that matches no case is only logged.
            switch (v.getId()) {
                case R.id.layout_option_change_position:
                    // Preset indexes are 0-based, but the configuration status is sent 1-based, so
                    // index 2 sends 3. The Next button later sends 0 and adds the index to the
                    // sequence.
                    deviceCommand.setVantageConfigurationStatus(vantagePointIndex + 1, false);
                    postToMainHandler(88);
                    // vantagePointNextText and vantagePointCancelText are relabelled Next and
                    // Cancel for the positioning step.
                    vantagePointNextText.setText(R.string.btn_next);
                    vantagePointCancelText.setText(R.string.cancel);
                    // The back option is hidden, and onBackPressed does nothing while the addition
                    // panel is visible, so Cancel and Next are the ways out of this positioning
                    // step.
                    cameraBackOption.setVisibility(View.GONE);
                    editVantagePointsText.setVisibility(View.GONE);
                    vantagePointsPanel.setVisibility(View.GONE);
                    vantagePointCancelText.setVisibility(View.VISIBLE);
                    vantagePointNextText.setVisibility(View.VISIBLE);
                    vantagePointAdditionPanel.setVisibility(View.VISIBLE);
                    vantagePointNameTimePanel.setVisibility(View.GONE);
                    cameraSwitchLayout.setVisibility(View.GONE);
                    break;
                case R.id.layout_option_twitter_connection:
                    cameraBackOption.setVisibility(View.VISIBLE);
                    cameraOptionButton.setVisibility(View.INVISIBLE);
                    motionDetectionPanel.setVisibility(View.GONE);
                    streamingPanel.setVisibility(View.GONE);
                    vantagePointsPanel.setVisibility(View.GONE);
                    twitterPanel.setVisibility(View.VISIBLE);
                    mainOptionsLayout.setVisibility(View.GONE);
                    vantagePointAdditionPanel.setVisibility(View.GONE);
                    vantagePointNameTimePanel.setVisibility(View.GONE);
                    // Clearing autoReconnect records that a sub-panel is open. onBackPressed then
                    // returns to the main option list and sets it back to true. The streaming,
                    // motion detection and vantage point rows do the same.
                    autoReconnect = false;
                    break;
                case R.id.tv_vantage_point_cancel:
                    // vantagePointNameTimePanel visibility selects the branch. When visible,
                    // cancelling also removes the current index from the sequence before ending
                    // the change.
                    if (vantagePointNameTimePanel.getVisibility() == View.VISIBLE) {
                        // Here Cancel reads Delete. It removes the preset's index from the
                        // sequence and posts code 87 to both handlers before returning to the
                        // preset list.
                        deviceCommand.removeIndexFromVantageSequence(vantagePointIndex);
                        postToCameraHandler(87);
                        postToMainHandler(87);
                        postToMainHandler(88);
                        // Both branches post their messages first and then run
                        // vantagePointsOption's own click handling.
                        vantagePointsOption.performClick();
                    } else {
                        postToMainHandler(88);
                        vantagePointsOption.performClick();
                    }
                    break;
                case R.id.tv_vantage_point_next:
                    // When showVantagePoint has opened the name and time panel, Next reads Save
                    // and only returns to the list; the name and timer are sent by their own
                    // editor and picker. In the positioning step, Next ends configuration with 0,
                    // adds the index to the sequence and opens the name and time panel.
                    if (vantagePointNameTimePanel.getVisibility() == View.VISIBLE) {
                        vantagePointsOption.performClick();
                    } else {
                        deviceCommand.setVantageConfigurationStatus(0, false);
                        deviceCommand.addIndexToVantageSequence(vantagePointIndex);
                        postToMainHandler(87);
                        postToMainHandler(88);
                        postToCameraHandler(85);
                        postToCameraHandler(86);
                        showVantagePoint();
                    }
                    break;
                case R.id.layout_option_streaming:
                    cameraBackOption.setVisibility(View.VISIBLE);
                    cameraOptionButton.setVisibility(View.INVISIBLE);
                    motionDetectionPanel.setVisibility(View.GONE);
                    streamingPanel.setVisibility(View.VISIBLE);
                    vantagePointsPanel.setVisibility(View.GONE);
                    twitterPanel.setVisibility(View.GONE);
                    mainOptionsLayout.setVisibility(View.GONE);
                    vantagePointAdditionPanel.setVisibility(View.GONE);
                    vantagePointNameTimePanel.setVisibility(View.GONE);
                    autoReconnect = false;
                    break;
                case R.id.layout_option_motion_detection:
                    cameraBackOption.setVisibility(View.VISIBLE);
                    cameraOptionButton.setVisibility(View.GONE);
                    motionDetectionPanel.setVisibility(View.VISIBLE);
                    streamingPanel.setVisibility(View.GONE);
                    vantagePointsPanel.setVisibility(View.GONE);
                    twitterPanel.setVisibility(View.GONE);
                    mainOptionsLayout.setVisibility(View.GONE);
                    vantagePointAdditionPanel.setVisibility(View.GONE);
                    vantagePointNameTimePanel.setVisibility(View.GONE);
                    autoReconnect = false;
                    break;
                case R.id.layout_option_vantage_points:
                    cameraBackOption.setVisibility(View.VISIBLE);
                    cameraOptionButton.setVisibility(View.INVISIBLE);
                    motionDetectionPanel.setVisibility(View.GONE);
                    streamingPanel.setVisibility(View.GONE);
                    vantagePointsPanel.setVisibility(View.VISIBLE);
                    twitterPanel.setVisibility(View.GONE);
                    mainOptionsLayout.setVisibility(View.GONE);
                    vantagePointAdditionPanel.setVisibility(View.GONE);
                    vantagePointNameTimePanel.setVisibility(View.GONE);
                    vantagePointCancelText.setVisibility(View.GONE);
                    vantagePointNextText.setVisibility(View.GONE);
                    // refreshVantageSlots runs after the panel is made visible, because it shows
                    // the Edit text and the add row only while vantagePointsPanel is visible.
                    refreshVantageSlots();
                    updateViewCountLabels();
                    autoReconnect = false;
                    break;
                case R.id.tv_vantage_points_edit:
                    toggleEditMode();
                    break;
                case R.id.layout_option_vantage_point_addition:
                    // The new preset takes the first free index from deviceCommand, and
                    // configuration starts with that index sent 1-based. The main codes 88, 85 and
                    // 86 follow in that order.
                    vantagePointIndex = deviceCommand.getFirstAvailableIndex();
                    deviceCommand.setVantageConfigurationStatus(vantagePointIndex + 1, true);
                    postToMainHandler(88);
                    postToMainHandler(85);
                    postToMainHandler(86);
                    vantagePointNextText.setText(R.string.btn_next);
                    vantagePointCancelText.setText(R.string.cancel);
                    cameraBackOption.setVisibility(View.GONE);
                    editVantagePointsText.setVisibility(View.GONE);
                    vantagePointsPanel.setVisibility(View.GONE);
                    vantagePointCancelText.setVisibility(View.VISIBLE);
                    vantagePointNextText.setVisibility(View.VISIBLE);
                    vantagePointAdditionPanel.setVisibility(View.VISIBLE);
                    cameraSwitchLayout.setVisibility(View.GONE);
                    break;
                case R.id.iv_vantage_point_one:
                    // These delete images are visible only in edit mode. The slot position is
                    // mapped to a preset index through the sequence, that index is removed, and
                    // code 87 goes to both handlers. Only the count label is refreshed here, not
                    // the slot rows.
                    vantagePointIndex = deviceCommand.getVantageSequenceAtIndex(0);
                    deviceCommand.removeIndexFromVantageSequence(vantagePointIndex);
                    postToCameraHandler(87);
                    postToMainHandler(87);
                    updateViewCountLabels();
                    // Delete vantage point option.
                    break;
                case R.id.iv_vantage_point_two:
                    vantagePointIndex = deviceCommand.getVantageSequenceAtIndex(1);
                    deviceCommand.removeIndexFromVantageSequence(vantagePointIndex);
                    postToCameraHandler(87);
                    postToMainHandler(87);
                    updateViewCountLabels();
                    // Delete vantage point option.
                    break;
                case R.id.iv_vantage_point_three:
                    vantagePointIndex = deviceCommand.getVantageSequenceAtIndex(2);
                    deviceCommand.removeIndexFromVantageSequence(vantagePointIndex);
                    postToCameraHandler(87);
                    postToMainHandler(87);
                    updateViewCountLabels();
                    // Delete vantage point option.
                    break;
                case R.id.layout_option_vantage_point_one:
                    // Slot rows are disabled in edit mode, so this opens a preset only outside it.
                    // The slot's sequence position gives vantagePointIndex; codes 85 and 86 then
                    // go to cameraHandler before showVantagePoint fills the editor.
                    vantagePointIndex = deviceCommand.getVantageSequenceAtIndex(0);
                    postToCameraHandler(85);
                    postToCameraHandler(86);
                    showVantagePoint();
                    break;
                case R.id.layout_option_vantage_point_two:
                    vantagePointIndex = deviceCommand.getVantageSequenceAtIndex(1);
                    postToCameraHandler(85);
                    postToCameraHandler(86);
                    showVantagePoint();
                    break;
                case R.id.layout_option_vantage_point_three:
                    vantagePointIndex = deviceCommand.getVantageSequenceAtIndex(2);
                    postToCameraHandler(85);
                    postToCameraHandler(86);
                    showVantagePoint();
                    break;
                default:
                    Logger.logError(TAG, "Error in option menu handle clicker: " + v);
                    break;
            }

        }
    };
    public View recordingProgressLayout;
    public TextView recordingInProgressText;
    public View vantagePointTimeRow;
    public View motionAlarmLayout = null;
    public View privacyTextLayout = null;
    public View twitterTweetOption = null;
    public View twitterSharedNameOption = null;
    public TextView twitterTipsDescText = null;
    public TextView twitterTipsMoreLessText = null;
    public EditText twitterTweetDescriptionEdit = null;
    public EditText displayNameEdit = null;
    public View optionsLayout = null;
    /**
     * Created by StartCountdownTask and nulled by cancelTimers. The continue button reads its
     * running flag to tell whether the countdown has finished.
     */
    private PPLocalViewerActivity.CountdownTimer countdownTimer = null;
    private boolean isStreamRecording = false;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Most cases return directly, and only the flip button uses break. The two tips cases
            // fall through into default, which returns.
            switch (v.getId()) {
                case R.id.btn_camera_option:
                    // The options panel is toggled by its current visibility. When visible, code
                    // 10 goes to both handlers; when hidden, code 11 goes to cameraHandler and the
                    // preset count label is refreshed.
                    if (optionsLayout.getVisibility() == View.VISIBLE) { // close
                        postToCameraHandler(10);
                        postToMainHandler(10);
                    } else {  // open
                        postToCameraHandler(11);
                        updateViewCountLabels();
                    }
                    return;
                case R.id.btn_connect:
                    // isSwitching is set before connect() runs. The recording-in-progress text and
                    // layout are then hidden.
                    isSwitching = true;
                    connect();
                    recordingInProgressText.setVisibility(View.GONE);
                    recordingProgressLayout.setVisibility(View.GONE);
                    return;
                case R.id.btn_continue_watching:
                    // Three outcomes. Without network, state 9 shows. With a countdown whose ticks
                    // have ended (running false), the stream restarts from state 0 with a new
                    // session request. In every other case, including a running countdown or one
                    // nulled by cancelTimers, state 8 hides the overlay and restarts the stream
                    // timer.
                    if (!AppUtils.isNetworkAvailable()) {
                        setPlayerProgress(9);
                    } else if (countdownTimer != null && !countdownTimer.running) {
                        shineImage.startAnimation(fadeAnimation);
                        cancelTimers();
                        setPlayerProgress(0);
                        requestConnection();
                    } else {
                        setPlayerProgress(8);
                        return;
                    }
                    return;
                case R.id.btn_control_flip:
                    postToMainHandler(90);
                    break;
                case R.id.btn_take_photo:
                    if (streamRecordingToggle.isChecked()) { // video
                        streamRecordingToggle.setChecked(true);
                        // isStreamRecording is set when this tap starts recording (code 23,
                        // recordStreamStatus(1)) and cleared when the next tap stops it (code 24).
                        // Both handlers get the same code.
                        if (isStreamRecording == false ) {
                            isStreamRecording = true;
                            postToMainHandler(23);
                            postToCameraHandler(23);
                            deviceCommandListener.recordStreamStatus(1);
                            if (userManager.hasProVideoService()) {
                                // Each recording start schedules a reset on a new Timer, after
                                // 60000 ms with the pro video service. A second tap before then
                                // posts 24, stops the recording and cancels that reset.
                                scheduleStatusReset(60000);
                            } else { // 10 seconds without the pro video service
                                scheduleStatusReset(10000);
                            }
                        }
                        else {
                            isStreamRecording = false;
                            postToMainHandler(24);
                            postToCameraHandler(24);
                            deviceCommandListener.recordStreamStatus(0);
                            cancelStatusReset();
                        }

                    } else {  // camera
                        streamRecordingToggle.setChecked(false);
						// With the shared toggle off, the button acts as a photo button and posts
						// code 93 to both handlers. Clicking the toggle itself posts 94 or 95.
						postToMainHandler(93);
                        postToCameraHandler(93);
                    }
                    return;
                case R.id.btn_wait:
                    // waitingForRecording is set, and the recording status is checked again after
                    // 1000 ms.
                    waitingForRecording = true;
                    scheduleRecordStatusCheck(1000);
                    recordingInProgressText.setText(R.string.recording_waiting_finish);
                    recordingProgressLayout.setVisibility(View.GONE);
                    return;
                case R.id.camera_name:
                    focusCameraName();
                    return;
                case R.id.lay_parent_btn_camera_switch:
                    cameraSwitchLayout.setVisibility(View.GONE);
                    cameraSwitchLayout.setEnabled(false);
                    // The switch is hidden and disabled, and enableCameraSwitchRunnable brings it
                    // back after 4000 ms. Cameras 1 and 2 switch to 0, and camera 0 switches to 1.
                    // Any other selection, such as the 4 set by resetStreamSettings, changes
                    // nothing but still hides the switch for that time.
                    messageHandler.postDelayed(enableCameraSwitchRunnable, 4000);
                    if (deviceCommand.getSelectedCamera() == 1 ||
                            deviceCommand.getSelectedCamera() == 2) {
                        postToMainHandler(2);
                        deviceCommandListener.selectedCamera(0,null);
                    } else if (deviceCommand.getSelectedCamera() == 0) {
                        postToMainHandler(1);
                        deviceCommandListener.selectedCamera(1,null);
                    }
                    return;
                case R.id.layout_camera_back:
                    onBackPressed();
                    return;
                case R.id.layout_camera_name:
                    focusCameraName();
                    return;
                case R.id.layout_motion_alarm:
                    expandSecondaryView(motionAlarmLayout);
                    return;
                case R.id.layout_motion_countdown:
                    expandSecondaryView(armCountdownLayout);
                    return;
                case R.id.layout_motion_sensitivity:
                    expandSecondaryView(motionSensitivityLayout);
                    return;
                case R.id.layout_option_privacy_text:
                    // Posts code 32 when the tapped row reports itself visible, then expands or
                    // collapses the privacy row's secondary container.
                    if (v.getVisibility() == View.VISIBLE) { // close
                        postToMainHandler(32);
                    }
                    expandSecondaryView(privacyTextLayout);
                    return;
                case R.id.layout_option_twitter_sharedname:
                    if (v.getVisibility() == View.VISIBLE) { // close
                        // The typed shared name is copied into displayName before the container
                        // toggles, and code 48 then goes to cameraHandler.
                        displayName = displayNameEdit.getText().toString();
                    }
                    expandSecondaryView(twitterSharedNameOption);
                    postToCameraHandler(48);
                    return;
                case R.id.layout_option_twitter_tweet:
                    if (v.getVisibility() == View.VISIBLE) { // close
                        // The tweet text is stored in deviceCommand before the container toggles,
                        // and code 47 follows on cameraHandler.
                        deviceCommand.setTwitterDescription(twitterTweetDescriptionEdit.getText().toString());
                    }
                    expandSecondaryView(twitterTweetOption);
                    postToCameraHandler(47);
                    return;
                case R.id.layout_option_vantage_point_time:
                    expandSecondaryView(vantagePointTimeRow);
                    return;
                case R.id.layout_record_motion_max_duration:
                    expandSecondaryView(maxRecordLayout);
                    return;
                case R.id.layout_speaker_volume:
                    expandSecondaryView(speakerVolumeLayout);
                    // The tapped row is cast to LinearLayout for scheduleScrollTo, which scrolls
                    // the options by the row's top offset 200 ms later.
                    LinearLayout svLinearLayout = (LinearLayout) v;
                    scheduleScrollTo(200, svLinearLayout);
                    return;
                case R.id.layout_time_between_recordings:
                    expandSecondaryView(timeBetweenRecordingsLayout);
                    LinearLayout tbLinearLayout = (LinearLayout) v;
                    scheduleScrollTo(200, tbLinearLayout);
                    return;
                case R.id.layout_twitter_username:
                    openAuthorizePage();
                    return;
                case R.id.surfaceview: // taps closer than 2 seconds apart are ignored
                    // Taps closer than 2000 ms apart are dropped. After a tap at 10,000 ms, the
                    // next one counts only after 12,000 ms. Since lastTapTime starts at 0, the
                    // first tap always passes.
                    if (System.currentTimeMillis() > lastTapTime + 2000) {
                        lastTapTime = System.currentTimeMillis();
                        postToMainHandler(70);
                    }
                    return;
                case R.id.tb_allow_audio:
                    // Each settings toggle posts its main code and then calls the matching
                    // listener method, which posts the camera code for the same state. For
                    // example, checking allow audio posts main 3, and audioStreaming(1) posts
                    // camera 3. The toggle's checked state decides the value.
                    if (allowAudioToggle.isChecked() ) {
                        postToMainHandler(3);
                        deviceCommandListener.audioStreaming(1);
                    } else {
                        postToMainHandler(4);
                        deviceCommandListener.audioStreaming(0);
                    }
                    return;
                case R.id.tb_allow_video:
                    if (allowVideoToggle.isChecked() ) {
                        postToMainHandler(15);
                        deviceCommandListener.videoStreaming(1);
                    } else {
                        postToMainHandler(16);
                        deviceCommandListener.videoStreaming(0);
                    }
                    return;
                case R.id.tb_black_out:
                    if (blackOutToggle.isChecked()) {
                        postToMainHandler(39);
                        deviceCommandListener.blackOutScreenStatus(1,null);
                    } else {
                        postToMainHandler(40);
                        deviceCommandListener.blackOutScreenStatus(0,null);
                    }
                    return;
                case R.id.tb_camera_flash:
                    if (cameraFlashToggle.isChecked() ) {
                        postToMainHandler(8);
                        deviceCommandListener.flashStatus(1,null);
                    } else {
                        postToMainHandler(9);
                        deviceCommandListener.flashStatus(0,null);
                    }
                    return;
                case R.id.tb_detect_audio:
                    if (detectAudioToggle.isChecked() ) {
                        postToMainHandler(58);
                        deviceCommandListener.detectAudio(1);
                    } else {
                        postToMainHandler(57);
                        deviceCommandListener.detectAudio(0);
                    }
                    return;
                case R.id.tb_record_full_video:
                    if (recordFullVideoToggle.isChecked()) {
                        // Here the listener call comes before the main post, unlike the other
                        // toggles. Both send 55 when checked and 54 when not.
                        deviceCommandListener.alwaysRecordMax(1);
                        postToMainHandler(55);
                    } else {
                        postToMainHandler(54);
                        deviceCommandListener.alwaysRecordMax(0);
                    }
                    return;
                case R.id.tb_record_motion:
                    if (recordMotionToggle.isChecked()) {
                        postToMainHandler(19);
                        deviceCommandListener.motionStatus(1,null);
                    } else {
                        postToMainHandler(20);
                        deviceCommandListener.motionStatus(0,null);
                    }
                    return;
                case R.id.tb_stream_recording:
                    if (streamRecordingToggle.isChecked()) { // video
                        // The shared toggle posts 94 when checked and 95 when not. The take-photo
                        // button reads the same toggle to choose between video and photo.
                        postToCameraHandler(94);
                    }
                    else { // camera
                        postToCameraHandler(95);
                    }

                    return;
                case R.id.tb_twitter_auto_share:
                    // The choice comes from deviceCommand, not from the toggle's checked state.
                    // With no linked account (status 0), auto share is forced off, code 44 is
                    // posted and the authorization page opens. Otherwise the stored auto share
                    // value flips, posting 43 to both handlers when turned on and 44 when turned
                    // off.
                    if (deviceCommand.getTwitterStatus() == 0) {
                        deviceCommand.setTwitterAutoShare(0);
                        postToCameraHandler(44);
                        openAuthorizePage();
                    } else if (deviceCommand.getTwitterAutoShare() == 0) {
                        deviceCommand.setTwitterAutoShare(1);
                        postToCameraHandler(43);
                        postToMainHandler(43);
                    } else {
                        deviceCommand.setTwitterAutoShare(0);
                        postToCameraHandler(44);
                        postToMainHandler(44);
                    }
                    return;
                case R.id.tb_twitter_warning:
                    // Warning status 0 posts 45, and any other value posts 46, to both handlers.
                    // This listener does not change the stored status.
                    if (deviceCommand.getTwitterWarningStatus() == 0) {
                        postToMainHandler(45);
                        postToCameraHandler(45);
                    } else {
                        postToMainHandler(46);
                        postToCameraHandler(46);
                    }
                    return;
                case R.id.tb_video_call:
                    // Call status 0 starts a call and posts 35 to both handlers. Any other status
                    // ends the call, posts 36 to both and resets the status to 0. The start path
                    // leaves the stored status unchanged.
                    if (deviceCommand.getCallStatus() == 0) {
                        postToCameraHandler(35);
                        callManager.startCall("");
                        postToMainHandler(35);
                    } else {
                        callManager.endCall();
                        postToMainHandler(36);
                        deviceCommand.setCallStatus(0);
                        postToCameraHandler(36);
                    }
                    return;
                case R.id.tv_twitter_tips_desc:
                case R.id.tv_twitter_tips_more_less:
                    // tipsExpanded toggles the tips text here. true collapses it to 2 lines, false
                    // expands it. Both cases end in the default return.
                    if (tipsExpanded) {
                        tipsExpanded = false;
                        twitterTipsDescText.setLines(2);
                        twitterTipsMoreLessText.setText(R.string.tap_to_more);
                    } else {
                        tipsExpanded = true;
                        twitterTipsDescText.setSingleLine(false);
                        twitterTipsMoreLessText.setText(R.string.tap_to_less);
                    }
                default:
                    return;
            }
        }
    };

    /**
     * Posted with a 4000 ms delay by the camera switch click; it undoes the hide and disable done
     * there.
     */
    private final Runnable enableCameraSwitchRunnable= new Runnable() {
        @Override
        public void run() {
            cameraSwitchLayout.setVisibility(View.VISIBLE);
            cameraSwitchLayout.setEnabled(true);
        }
    };

    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // CONNECTIVITY_ACTION is a sticky broadcast, so registering in onResume delivers the
            // last one at once. Skipping that replay keeps it from triggering a second session
            // request alongside connect().
            if (isInitialStickyBroadcast()) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            // A non-null active network counts as connected. The session is requested again with
            // the host and port from the last streaming server result, and the overlay restarts at
            // state 0.
            if (activeNetInfo != null) { // Network Connected
                requestConnection();
                Toast.makeText(appContext, "Network Connected", Toast.LENGTH_SHORT).show();
                setPlayerProgress(0);
                Logger.logDebug(TAG, "Network Connected");
            } else { // Network Disconnected
                Toast.makeText(appContext, "Network Disconnected", Toast.LENGTH_SHORT).show();
                Logger.logDebug(TAG, "Network Disconnected");
                setPlayerProgress(9);
                // On network loss, the request-all flag is cleared so the next stream status is
                // acted on. webSocketConnection.b() is called, the player is released and the
                // extra surface child is removed.
                deviceCommand.setRequestAllParam(0);
                if (webSocketConnection != null) {
                    webSocketConnection.b();
                }
                if (streamPlayer != null) {
                    streamPlayer.release();
                    streamPlayer = null;
                }
                ViewGroup mContainer = (ViewGroup) findViewById(R.id.surfaceview);
                if(mContainer.getChildAt(1)!=null) {
                    mContainer.removeViewAt(1);//remove the second child view
                }
                return;
            }
        }
    };

    com.ixrovik.presencepro.controls.DirectionPad.DirectionListener directionListener = new com.ixrovik.presencepro.controls.DirectionPad.DirectionListener() {
        @Override
        public void onDirection(int direction, int angle) {
            // The direction and angle travel in arg1 and arg2 of a pooled Message with code 65,
            // sent straight to mainHandler.
            Message msg = Message.obtain();
            msg.what = 65;
            msg.arg1 = direction;
            msg.arg2 = angle;
            postMessageToMainHandler(msg);
        }
    };

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // The icon's tag, "0", "1" or "2" from setupViews, becomes the clip text. The parent
            // row serves as both the drag shadow and the local state.
            View parentView = (View) view.getParent();
            ClipData clipData = ClipData.newPlainText("DRAG", (String) view.getTag());
            View.DragShadowBuilder dsb = new View.DragShadowBuilder(parentView);
            view.startDrag(clipData, dsb, parentView, 0);
            return true;
        }
    };

    private final View.OnDragListener dragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            // Registered on the same three move icons that start drags, so each icon is both a
            // source and a target. Every recognised action returns true so drag events keep
            // arriving; an unknown action returns false.
            boolean handled = true;
            int dragEventAction = dragEvent.getAction();
            View parentView = (View) view.getParent();
            switch (dragEventAction) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Logger.logDebug(TAG, "DragEvent.ACTION_DRAG_STARTED");
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Logger.logDebug(TAG, "DragEvent.ACTION_DRAG_ENTERED");
                    // Highlight the container when the Vantage Point is dragged over it.
                    parentView.setBackgroundColor(Color.GREEN);
                    parentView.invalidate();
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Logger.logDebug(TAG, "DragEvent.ACTION_DRAG_EXITED");
                    // Reset the container's background resource when the drag exits it.
                    parentView.setBackgroundResource(R.drawable.camera_setting_bg_rect);
                    parentView.invalidate();
                    break;
                case DragEvent.ACTION_DROP:
                    Logger.logDebug(TAG, "DragEvent.ACTION_DROP");

                    // Get item data from clip description.
                    ClipData.Item item = dragEvent.getClipData().getItemAt(0);
                    // Clip data is present only for ACTION_DROP, which is why it is read in this
                    // case alone.
                    String sourceData = item.getText().toString();
                    String targetData = (String) view.getTag();

                    // Verify that the source drag data and the target drop data are _not_ the same.
                    if (!sourceData.equals(targetData)) {

                        // Swap the Vantage Point sequences.
                        Logger.logDebug(TAG, "Vantage Point at index (" + sourceData + ") was dragged over index (" + targetData + ").");
                        // Dropping an icon on itself leaves the sequence alone. Dragging slot 1
                        // ("0") onto slot 3 ("2") swaps sequence positions 0 and 2 and posts 87 to
                        // both handlers.
                        deviceCommand.swapVantageSequence(sourceData, targetData);
                        // Posts the change to both handlers.
                        postToCameraHandler(87);
                        postToMainHandler(87);
                    }

                    // Reset the drop container's background.
                    parentView.setBackgroundResource(R.drawable.camera_setting_bg_rect);
                    parentView.invalidate();
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    Logger.logDebug(TAG, "DragEvent.ACTION_DRAG_ENDED");
                    break;
                default:
                    Logger.logError("DragDrop Example", "Unknown action type received by OnDragListener.");
                    handled = false;
                    break;
            }
            return handled;
        }
    };
    public View changePositionOption;
    public View slot1Layout;
    public ImageView slot1Image;
    public ImageView slot1Icon;
    public View slot2Layout;
    public ImageView slot2Image;
    public TextView slot2TimeText;
    public ImageView slot2Icon;
    public View slot3Layout;
    public ImageView slot3Image;
    public TextView slot3NameText;
    public ImageView slot3Icon;

    // Buttons.
    public Button flipControlButton;
    public Button waitButton;
    public TextView vantagePointTimeStatusText;
    public View motionDetectionOption = null;
    public View motionCountdownLayout = null;
    public View videoStreamingLayout = null;
    public View twitterUsernameLayout = null;
    public View twitterWarningLayout = null;
    public View pictureVideoSwitchLayout = null;
    public View twitterShareLayout = null;

    // TextViews.
    public TextView autoShareTwitterSubtext = null;
    public TextView twitterWarningSubtext = null;
    public TextView twitterTweetSubtext = null;
    public TextView twitterSharedNameText = null;
    public EditText twitterUsernameEdit = null;

    public View optionUiLayout = null;
    public View playProgressLayout = null;
    public View audioStreamingOption = null;
    public View surfaceView = null;
    public View robotOptionLayout = null;
    public View kubiTipsOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, and setContentView must
        // come before setupViews, because every findViewById there needs the inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_call_viewer);
        // Orientation is fixed to landscape and the screen is kept on. The partial wake lock
        // created in setupViews covers the CPU separately.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // appContext is this activity, not the application, so dialogs and toasts built from it
        // belong to this window.
        appContext = this;

        // Prepare views and data for the camera.
        setupViews();
    }

    /**
     * Binds the layout to fields, wires the listeners and creates deviceCommand, the web view and
     * the locks. onResume relies on the wake lock, the Wi-Fi lock and the views all being set
     * here.
     */
    private void setupViews() {

        // Setup images.
        initIcons();

        // Setup custom texts from the intent.
        Bundle m_ViewerBundle = getIntent().getExtras();
        // Without extras, deviceId and cameraName stay null. With extras, a missing DEVICE_ID key
        // still stores null, while "desc" is read only when present.
        if(m_ViewerBundle != null) {

            // Check if it is the name of the camera.
            if(m_ViewerBundle.containsKey("desc")) {

                String sDesc = m_ViewerBundle.getString("desc");
                PPApp.appSettings.setLastDeviceDesc(sDesc);
                cameraName = sDesc;
            }

            // Obtain the id of the camera.
            String sDeviceId = m_ViewerBundle.getString("DEVICE_ID");
            PPApp.appSettings.setLastDeviceId(sDeviceId);
            deviceId = sDeviceId;
        }

        // Create and setup the command for the camera.
        deviceCommand = new PPDeviceCommand(false);
        // The command object is built only after cameraName is read, because resetStreamSettings
        // copies cameraName into it.
        deviceCommand.setCommandListner(deviceCommandListener);

        // Prepare streaming.
        resetStreamSettings();
        // Mode 3 is set after the reset. startStreamTimer and the status-6 offline branch act only
        // in this mode, while connect() stops early only in mode 4.
        deviceCommand.setStreamMode(3);


        // Get references of all views.
        mainOptionsLayout = findViewById(R.id.layout_option_main);

        motionDetectionPanel = findViewById(R.id.layout_option_main_motion_detection);
        motionDetectionPanel.setVisibility(View.GONE);

        streamingPanel = findViewById(R.id.layout_option_main_streaming);
        streamingPanel.setVisibility(View.GONE);

        vantagePointsPanel = findViewById(R.id.layout_option_main_vantage_points);
        vantagePointsPanel.setVisibility(View.GONE);

        twitterPanel = findViewById(R.id.layout_option_main_twitter);
        twitterPanel.setVisibility(View.GONE);

        vantagePointAdditionPanel = findViewById(R.id.layout_option_main_vantage_point_addition);
        vantagePointAdditionPanel.setVisibility(View.GONE);

        // Preset name and time.
        vantagePointNameTimePanel = findViewById(R.id.layout_option_main_vantage_point_nametime);
        vantagePointNameTimePanel.setVisibility(View.GONE);
        // This view sits inside vantagePointNameTimePanel, so it stays hidden with its parent until
        // the parent is shown.
        changePositionOption = vantagePointNameTimePanel.findViewById(R.id.layout_option_change_position);
        changePositionOption.setOnClickListener(optionClickListener);

        vantagePointTimeRow = vantagePointNameTimePanel.findViewById(R.id.layout_option_vantage_point_time);
        vantagePointTimeStatusText = (TextView) vantagePointNameTimePanel.findViewById(R.id.tv_vantage_point_time_status);
        vantagePointNameEdit = (EditText) vantagePointNameTimePanel.findViewById(R.id.vantage_point_name);

        motionDetectionOption = findViewById(R.id.layout_option_motion_detection);
        motionDetectionOption.setOnClickListener(optionClickListener);

        streamingOption = findViewById(R.id.layout_option_streaming);
        streamingOption.setOnClickListener(optionClickListener);


        cameraFlashLayout = findViewById(R.id.layout_camera_flash);
        cameraFlashToggle = (ToggleButton) findViewById(R.id.tb_camera_flash);

        cameraNameLayout = findViewById(R.id.layout_camera_name);

        cameraNameEdit = (EditText) findViewById(R.id.camera_name);

        vantagePointsOption = findViewById(R.id.layout_option_vantage_points);
        vantagePointsOption.setOnClickListener(optionClickListener);
        vantagePointsOption.setVisibility(View.GONE);
        vantagePointCountText = (TextView) findViewById(R.id.tv_vantage_point_count);

        flipControlsOption = findViewById(R.id.layout_option_flip_controls);
        flipControlsOption.setVisibility(View.GONE);
        flipControlButton = (Button) flipControlsOption.findViewById(R.id.btn_control_flip);
        flipControlButton.setOnClickListener(clickListener);

        twitterConnectionOption = findViewById(R.id.layout_option_twitter_connection);
        twitterConnectionOption.setOnClickListener(optionClickListener);
        statusText = (TextView) twitterConnectionOption.findViewById(R.id.tv_twitter_connection_status);
        waitButton = (Button) findViewById(R.id.btn_wait);
        waitButton.setOnClickListener(clickListener);
        connectButton = (Button) findViewById(R.id.btn_connect);
        connectButton.setOnClickListener(clickListener);
        recordingInProgressText = (TextView) findViewById(R.id.tv_recording_in_progress);
        recordingProgressLayout = findViewById(R.id.ll_btns_recording_progress);

        // The add row inside vantagePointsPanel; vantagePointAdditionPanel is the separate addition
        // panel of the main option list.
        addVantagePointRow = vantagePointsPanel.findViewById(R.id.layout_option_vantage_point_addition);
        addVantagePointRow.setOnClickListener(optionClickListener);

        editVantagePointsText = (TextView) findViewById(R.id.tv_vantage_points_edit);
        editVantagePointsText.setOnClickListener(optionClickListener);

        vantagePointCancelText = (TextView) findViewById(R.id.tv_vantage_point_cancel);
        vantagePointCancelText.setOnClickListener(optionClickListener);

        vantagePointNextText = (TextView) findViewById(R.id.tv_vantage_point_next);
        vantagePointNextText.setOnClickListener(optionClickListener);

        slot1Layout = vantagePointsPanel.findViewById(R.id.layout_option_vantage_point_one);
        slot1Layout.setOnClickListener(optionClickListener);


        slot1Icon = (ImageView) slot1Layout.findViewById(R.id.iv_vantage_point_one_move);
        slot1Icon.setOnLongClickListener(longClickListener);
        slot1Icon.setOnDragListener(dragListener);
        // The tags are slot positions, not preset indexes; the drag listener passes them to
        // swapVantageSequence.
        slot1Icon.setTag(new String("0"));
        slot1NameText = (TextView) vantagePointsPanel.findViewById(R.id.tv_vantage_point_one);
        slot1TimeText = (TextView) vantagePointsPanel.findViewById(R.id.tv_vantage_point_one_status);

        slot1Image = (ImageView) findViewById(R.id.iv_vantage_point_one);
        slot1Image.setOnClickListener(optionClickListener);

        slot2Layout = vantagePointsPanel.findViewById(R.id.layout_option_vantage_point_two);
        slot2Layout.setOnClickListener(optionClickListener);

        slot2Icon = (ImageView) slot2Layout.findViewById(R.id.iv_vantage_point_two_move);
        slot2Icon.setOnLongClickListener(longClickListener);
        slot2Icon.setOnDragListener(dragListener);
        slot2Icon.setTag(new String("1"));
        slot2NameText = (TextView) vantagePointsPanel.findViewById(R.id.tv_vantage_point_two);
        slot2TimeText = (TextView) vantagePointsPanel.findViewById(R.id.tv_vantage_point_two_status);

        slot2Image = (ImageView) findViewById(R.id.iv_vantage_point_two);
        slot2Image.setOnClickListener(optionClickListener);

        slot3Layout = vantagePointsPanel.findViewById(R.id.layout_option_vantage_point_three);
        slot3Layout.setOnClickListener(optionClickListener);
        slot3Icon = (ImageView) slot3Layout.findViewById(R.id.iv_vantage_point_three_move);
        slot3Icon.setOnLongClickListener(longClickListener);
        slot3Icon.setOnDragListener(dragListener);
        slot3Icon.setTag(new String("2"));

        slot3TimeText = (TextView) vantagePointsPanel.findViewById(R.id.tv_vantage_point_three_status);
        slot3NameText = (TextView) vantagePointsPanel.findViewById(R.id.tv_vantage_point_three);
        slot3Image = (ImageView) findViewById(R.id.iv_vantage_point_three);
        slot3Image.setOnClickListener(optionClickListener);

        optionUiLayout = findViewById(R.id.layout_option_ui);
        optionsLayout = findViewById(R.id.layout_options);

        motionCountdownLayout = findViewById(R.id.layout_motion_countdown);
        // Two fields name the same view. setControlsEnabled and updateArmCountdownText use
        // armCountdownLayout, while the click listener matches the layout id.
        armCountdownLayout = motionCountdownLayout;

        motionAlarmLayout = findViewById(R.id.layout_motion_alarm);
        motionSensitivityLayout = findViewById(R.id.layout_motion_sensitivity);
        maxRecordLayout = findViewById(R.id.layout_record_motion_max_duration);

        timeBetweenRecordingsLayout = findViewById(R.id.layout_time_between_recordings);

        allowRemoteControlLayout = findViewById(R.id.layout_allow_remote_control);
        allowVideoStreamingLayout = findViewById(R.id.layout_allow_video_streaming);

        twitterShareLayout = findViewById(R.id.layout_twitter_share);
        cameraSwitchLayout = findViewById(R.id.lay_parent_btn_camera_switch);

        twitterUsernameLayout = findViewById(R.id.layout_twitter_username);
        twitterWarningLayout = findViewById(R.id.layout_twitter_warning);
        twitterTweetOption = findViewById(R.id.layout_option_twitter_tweet);
        twitterSharedNameOption = findViewById(R.id.layout_option_twitter_sharedname);

        playProgressLayout = findViewById(R.id.lay_playProgress);
        audioStreamingOption = findViewById(R.id.layout_allow_audio_streaming);
        cameraBackOption = findViewById(R.id.layout_camera_back);

        robotOptionLayout = findViewById(R.id.layout_option_robot);
        kubiTipsOption = findViewById(R.id.layout_option_kubi_tips);

        privacyTextLayout = findViewById(R.id.layout_option_privacy_text);

        // Looks up the same id as allowVideoStreamingLayout, so both fields hold one view.
        videoStreamingLayout = findViewById(R.id.layout_allow_video_streaming);

        speakerVolumeLayout = findViewById(R.id.layout_speaker_volume);

        pictureVideoSwitchLayout = findViewById(R.id.ll_picture_video_switch);

        cameraOptionButton = (Button) findViewById(R.id.btn_camera_option);
        // The options button starts faint and hidden. resetOptionsButton returns it to 0.4 alpha
        // whenever its caption reads Done.
        cameraOptionButton.setAlpha(0.4f);
        cameraOptionButton.setVisibility(View.INVISIBLE);

        twitterTweetDescriptionEdit = (EditText) findViewById(R.id.edt_twitter_tweet_description);

        displayNameEdit = (EditText) findViewById(R.id.edt_twitter_shared_name);

        twitterUsernameEdit = (EditText) findViewById(R.id.edt_twitter_username);

        privacyWarningTextEdit = (EditText) findViewById(R.id.edt_privacy_warning_text);

        twitterSharedNameText = (TextView) findViewById(R.id.tv_twitter_shared_name);
        twitterTipsMoreLessText = (TextView) findViewById(R.id.tv_twitter_tips_more_less);

        autoShareTwitterSubtext = (TextView) findViewById(R.id.tv_auto_share_twitter_subtext);
        twitterWarningSubtext = (TextView) findViewById(R.id.tv_twitter_warning_subtext);

        twitterTweetSubtext = (TextView) findViewById(R.id.tv_twitter_tweet_subtext);
        twitterTipsDescText = (TextView) findViewById(R.id.tv_twitter_tips_desc);
        privacyWarningSubtext = (TextView) findViewById(R.id.tv_privacy_warning_subtext);

        recordFullVideoToggle = (ToggleButton) findViewById(R.id.tb_record_full_video);
        blackOutToggle = (ToggleButton) findViewById(R.id.tb_black_out);

        allowAudioToggle = (ToggleButton) findViewById(R.id.tb_allow_audio);
        allowVideoToggle = (ToggleButton) findViewById(R.id.tb_allow_video);

        recordMotionToggle = (ToggleButton) findViewById(R.id.tb_record_motion);
        detectAudioToggle = (ToggleButton) findViewById(R.id.tb_detect_audio);

        videoCallToggle = (ToggleButton) findViewById(R.id.tb_video_call);

        streamRecordingToggle = (ToggleButton) findViewById(R.id.tb_stream_recording);
        twitterWarningToggle = (ToggleButton) findViewById(R.id.tb_twitter_warning);

        twitterAutoShareToggle = (ToggleButton) findViewById(R.id.tb_twitter_auto_share);
        // This looks up tb_stream_recording, the same id as streamRecordingToggle, so both fields
        // hold one ToggleButton and both receive clickListener.
        streamRecordingToggleAlias = (ToggleButton) findViewById(R.id.tb_stream_recording);

        takePhotoButton = (Button) findViewById(R.id.btn_take_photo);

        informationText = (TextView) findViewById(R.id.tv_information);

        disableVideoDummyLayout = (RelativeLayout) findViewById(R.id.rl_dummy_disable_video);
        disconnectionDummyLayout = (RelativeLayout) findViewById(R.id.rl_dummy_disconnection);

        playProgressBar = (ProgressBar) findViewById(R.id.pb_playProgress);
        // The play progress bar starts at 0. setPlayerProgress then moves it through
        // progressCounter in steps of 10.
        playProgressBar.setProgress(0);

        // Bind all the watchers to the EditTexts.
        bindCameraNameListener();
        bindDisplayNameListener();
        bindVantagePointNameListener();
        bindPrivacyTextListener();


        // Prepare the gesture detector.
        Point ptScreenSize = new Point();
        // getRealSize includes system decorations, so the gesture listener receives the full
        // display size in pixels.
        getWindowManager().getDefaultDisplay().getRealSize(ptScreenSize);
        gestureDetector = new GestureDetector(appContext, new RobotGestureListener(directionListener, ptScreenSize));

        // Setup surface view.
        surfaceView = findViewById(R.id.surfaceview);

        TextView tipsText = (TextView) kubiTipsOption.findViewById(R.id.tv_kubi_tip);
        tipsText.setText(getResources().getText(R.string.kubi_tips_desc_viewer));

        // allowRemoteControlLayout is hidden in this viewer regardless of account.
        allowRemoteControlLayout.setVisibility(View.GONE);
        allowVideoStreamingLayout.setBackgroundResource(R.drawable.camera_setting_bg_rect);

        twitterWebViewLayout = (LinearLayout) findViewById(R.id.lnr_twitter_webview);

        // Setup web view progress bar.
        webViewProgressBar = (ProgressBar) findViewById(R.id.pb_wv_progress);
        webViewProgressBar.setMax(100);

        // Prepare web view.
        webView = (WebView) findViewById(R.id.wv_twitter_login);
        webView.setWebViewClient(new PageWebViewClient());
        // PageWebViewClient syncs the login's cookies through the CookieSyncManager
        CookieSyncManager.createInstance(appContext);
        // The authorization page loaded by openAuthorizePage runs with JavaScript on, multiple
        // windows allowed and no cache. PageWebViewClient keeps navigation inside this web view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setSavePassword is called only up to API 18; newer levels skip it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            webView.getSettings().setSavePassword(false);
        }

        // Remove potential JavaScript weaknesses.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Hide the options.
        optionsScroll = (ScrollView) findViewById(R.id.sc_layout_options);
        optionsLayout.setVisibility(View.GONE);

        // View.setAlpha needs API 11, the level after GINGERBREAD_MR1.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {

            optionUiLayout.setAlpha(0.9f);
        }

        // Register buttons to their listener.
        cameraBackOption.setOnClickListener(clickListener);
        cameraFlashToggle.setOnClickListener(clickListener);
        recordFullVideoToggle.setOnClickListener(clickListener);
        cameraOptionButton.setOnClickListener(clickListener);

        cameraNameLayout.setOnClickListener(clickListener);
        cameraNameEdit.setOnClickListener(clickListener);
        vantagePointNameEdit.setOnClickListener(clickListener);

        recordMotionToggle.setOnClickListener(clickListener);
        detectAudioToggle.setOnClickListener(clickListener);

        motionCountdownLayout.setOnClickListener(clickListener);
        motionAlarmLayout.setOnClickListener(clickListener);
        motionSensitivityLayout.setOnClickListener(clickListener);
        timeBetweenRecordingsLayout.setOnClickListener(clickListener);
        vantagePointTimeRow.setOnClickListener(clickListener);
        maxRecordLayout.setOnClickListener(clickListener);

        allowAudioToggle.setOnClickListener(clickListener);
        allowVideoToggle.setOnClickListener(clickListener);

        streamRecordingToggle.setOnClickListener(clickListener);
        blackOutToggle.setOnClickListener(clickListener);
        videoCallToggle.setOnClickListener(clickListener);
        twitterTipsDescText.setOnClickListener(clickListener);
        twitterTipsMoreLessText.setOnClickListener(clickListener);

        privacyTextLayout.setOnClickListener(clickListener);
        speakerVolumeLayout.setOnClickListener(clickListener);

        cameraSwitchLayout.setOnClickListener(clickListener);
        streamRecordingToggleAlias.setOnClickListener(clickListener);
        takePhotoButton.setOnClickListener(clickListener);

        twitterAutoShareToggle.setOnClickListener(clickListener);
        twitterWarningToggle.setOnClickListener(clickListener);
        twitterSharedNameOption.setOnClickListener(clickListener);
        twitterTweetOption.setOnClickListener(clickListener);
        twitterUsernameLayout.setOnClickListener(clickListener);

        cameraSwitchLayout.setVisibility(View.GONE);

        // Animate the loading drawable.
        fadeAnimation = AnimationUtils.loadAnimation(appContext, R.anim.progress_anim);
        // The 10000 ms duration replaces whatever the animation resource set. connect() and the
        // continue button start it on shineImage.
        fadeAnimation.setDuration(10000);
        shineImage = (ImageView)findViewById(R.id.iv_shine);


        // Create a partial wake lock.
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The tag strings only name the locks. Both locks are created here once and reused by
        // every onResume and onPause pair.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PPC_WAKE_LOCK");

        // Create a Wifi lock as well.
        WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock("PPC_WIFI_LOCK");

        // Set that the activity is currently active.
        isActive = true;
        // The viewer-open setting is set here and cleared again by the leaving branch of
        // onBackPressed.
        PPApp.appSettings.setViewerOpen(true);

        // Show or hide certain features depending on the status of the user account.
        if(!userManager.hasProVideoService()) {

            motionAlarmLayout.setVisibility(View.GONE);
        }
        else {

            motionAlarmLayout.setVisibility(View.VISIBLE);
        }
    }
    public TextView flashIcon;

    /**
     * Gives each option icon a glyph by name from IconFonts.fontLoader; all except the video icon
     * use white. flashIcon is kept as a field because updateFlashIndicator rewrites its text
     * later, while the other icons are set only here.
     */
    private void initIcons() {
        TextView iconMotionDetection = (TextView) findViewById(R.id.iv_motion_detection);
        iconMotionDetection.setTypeface(IconFonts.fontLoader.getTypeface("sensitivity", Color.WHITE));
        iconMotionDetection.setText(IconFonts.fontLoader.getIconCode("sensitivity", Color.WHITE));

        TextView iconStreaming = (TextView) findViewById(R.id.iv_streaming);
        iconStreaming.setTypeface(IconFonts.fontLoader.getTypeface("remote", Color.WHITE));
        iconStreaming.setText(IconFonts.fontLoader.getIconCode("remote", Color.WHITE));

        TextView iconVantagePoints = (TextView) findViewById(R.id.iv_vantage_points);
        iconVantagePoints.setTypeface(IconFonts.fontLoader.getTypeface("360", Color.WHITE));
        iconVantagePoints.setText(IconFonts.fontLoader.getIconCode("360", Color.WHITE));

        TextView iconTwitterConnection = (TextView) findViewById(R.id.iv_twitter_connection);
        iconTwitterConnection.setTypeface(IconFonts.fontLoader.getTypeface("twitter", Color.WHITE));
        iconTwitterConnection.setText(IconFonts.fontLoader.getIconCode("twitter", Color.WHITE));

        TextView iconCameraName = (TextView) findViewById(R.id.iv_camera_name);
        iconCameraName.setTypeface(IconFonts.fontLoader.getTypeface("tag", Color.WHITE));
        iconCameraName.setText(IconFonts.fontLoader.getIconCode("tag", Color.WHITE));

        this.flashIcon = (TextView) findViewById(R.id.iv_camera_flash);
        this.flashIcon.setTypeface(IconFonts.fontLoader.getTypeface("flashlight-off", Color.WHITE));
        this.flashIcon.setText(IconFonts.fontLoader.getIconCode("flashlight-off", Color.WHITE));

        TextView iconRemote = (TextView) findViewById(R.id.iv_allow_remote_control);
        iconRemote.setTypeface(IconFonts.fontLoader.getTypeface("remote", Color.WHITE));
        iconRemote.setText(IconFonts.fontLoader.getIconCode("remote", Color.WHITE));

        TextView iconMotionRecord = (TextView) findViewById(R.id.iv_record_motion);
        iconMotionRecord.setTypeface(IconFonts.fontLoader.getTypeface("sensitivity", Color.WHITE));
        iconMotionRecord.setText(IconFonts.fontLoader.getIconCode("sensitivity", Color.WHITE));

        TextView iconAllowVideo = (TextView) findViewById(R.id.iv_allow_video_streaming);
        // This icon uses the bundled Font Awesome asset font and its glyph map (font type 20)
        // instead of the typeface the loader picks for the rest.
        iconAllowVideo.setTypeface(Typeface.createFromAsset(this.appContext.getAssets(), "font/fa_regular_400.ttf"));
        iconAllowVideo.setText(IconFonts.fontLoader.getIconCodeForType("video", 20));

        TextView iconAllowMic = (TextView) findViewById(R.id.iv_allow_audio_streaming);
        iconAllowMic.setTypeface(IconFonts.fontLoader.getTypeface("microphone", Color.WHITE));
        iconAllowMic.setText(IconFonts.fontLoader.getIconCode("microphone", Color.WHITE));

        TextView iconPrivacy = (TextView) findViewById(R.id.iv_privacy_warning);
        iconPrivacy.setTypeface(IconFonts.fontLoader.getTypeface("lock", Color.WHITE));
        iconPrivacy.setText(IconFonts.fontLoader.getIconCode("lock", Color.WHITE));

        TextView iconTwitter = (TextView) findViewById(R.id.iv_twitter_share);
        iconTwitter.setTypeface(IconFonts.fontLoader.getTypeface("twitter", Color.WHITE));
        iconTwitter.setText(IconFonts.fontLoader.getIconCode("twitter", Color.WHITE));

        TextView iconBlackout = (TextView) findViewById(R.id.iv_blackout);
        iconBlackout.setTypeface(IconFonts.fontLoader.getTypeface("phone", Color.WHITE));
        iconBlackout.setText(IconFonts.fontLoader.getIconCode("phone", Color.WHITE));

        TextView iconVantagePointChange = (TextView) findViewById(R.id.iv_change_position);
        iconVantagePointChange.setTypeface(IconFonts.fontLoader.getTypeface("360", Color.WHITE));
        iconVantagePointChange.setText(IconFonts.fontLoader.getIconCode("360", Color.WHITE));

        TextView iconFlipControls = (TextView) findViewById(R.id.iv_flip_controls);
        iconFlipControls.setTypeface(IconFonts.fontLoader.getTypeface("360", Color.WHITE));
        iconFlipControls.setText(IconFonts.fontLoader.getIconCode("360", Color.WHITE));

        // This is the same button setupViews later stores as flipControlButton; its icon is set
        // here, before the listener is attached.
        Button btnIconFlip = (Button) findViewById(R.id.btn_control_flip);
        btnIconFlip.setTypeface(IconFonts.fontLoader.getTypeface("replyd", Color.WHITE));
        btnIconFlip.setText(IconFonts.fontLoader.getIconCode("replyd", Color.WHITE));

        TextView iconSpeakerVolume = (TextView) findViewById(R.id.iv_speaker_volume_icon);
        iconSpeakerVolume.setTypeface(IconFonts.fontLoader.getTypeface("volume-up", Color.WHITE));
        iconSpeakerVolume.setText(IconFonts.fontLoader.getIconCode("volume-up", Color.WHITE));
    }

    /**
     * Called after a successful device property result (161). The name splits at its first space:
     * "X Y Z" gives first "X" and last "Y Z", and "X" gives "X" and "". A leading space, as in "
     * X", gives first "" and last "X". A null display name sends nothing.
     */
    private void sendUserRegistration() {
        if (this.displayName != null) {
            if (hasSpace(this.displayName)) {
                this.firstName = this.displayName.split(" ")[0];
                this.lastName = this.displayName.substring(this.displayName.indexOf(" ") + 1);
                Logger.logDebug(TAG, "m_strFirstName1= " + this.firstName);
                Logger.logDebug(TAG, "m_strLastName1= " + this.lastName);
            } else {
                this.firstName = this.displayName.split(" ")[0];
                this.lastName = "";
            }
            // The password goes out as an empty string together with the two name parts.
            // saveUserInfo receives null for its two middle arguments.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("password", "");
                jsonObj.put("firstName", this.firstName);
                jsonObj.put("lastName", this.lastName);
                this.userManager.saveUserInfo(TAG, null, null, jsonObj);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * With isSwitching false, this only asks for current measurements, and the 170 result decides
     * between the recording prompt and calling connect() again with isSwitching set. The second
     * pass resets streamingInfo and the model holders so later results fill fresh objects, then
     * requests cloud settings when the network is up.
     */
    public void connect() {
        this.shineImage.startAnimation(this.fadeAnimation);
        if (!this.isSwitching) {
            this.deviceManager.requestCurrentMeasurements(TAG, deviceId);
        } else {
            // A command built here uses stream mode 4, and mode 4 makes this pass stop at progress
            // state 1 without making any request.
            if (this.deviceCommand == null) {
                this.deviceCommand = new PPDeviceCommand(false);
                this.deviceCommand.setCommandListner(this.deviceCommandListener);
                resetStreamSettings();
                this.deviceCommand.setStreamMode(4);
            }
            this.streamingInfo = new PPStreamingInfo();
            this.deviceParameters = new ArrayList<>();
            this.deviceProperties = new ArrayList<>();
            this.connectionSettings = new ArrayList<>();
            this.userInfo = new PPUserInfoModel();
            this.serverModel = new PPServerInformationModel();
            if (this.deviceCommand.getStreamMode() == 4) {
                setPlayerProgress(1);
            } else if (!AppUtils.isNetworkAvailable()) {
                // With no network, a non-cancelable dialog appears whose button finishes the
                // activity.
                showCommunicationError();
            } else {
                this.serverConfig.requestCloudSettings(TAG, this.deviceId, null);
            }
        }
    }

    private void requestConnection() {
        // Set before the request is made. It stays set through a 601 success and is cleared only
        // by the 162 success and by failure results.
        this.connectionRequested = true;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("HostName", this.hostName);
            jsonObj.put("Port", this.streamingPort);
            jsonObj.put("UserKey", PPApp.appSettings.getApiKey());
            jsonObj.put("deviceId", deviceId);
            // Request 601 carries the streaming host and port from the streaming server result,
            // the API key and the device id, and passes streamingInfo along with them. Before any
            // server result, the host and port are null.
            connectionHelper.getStreamingSession(601, jsonObj, this.streamingInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAuthorizePage() {
        // Code 51 goes to cameraHandler before the page loads. The address joins
        // PPApp.getServerUrl(), a fixed authorize path and the API key as a query parameter. The
        // bar is zeroed after loadUrl and then follows ProgressChromeClient.
        postToCameraHandler(51);
        this.authorizeUrl = PPApp.getServerUrl() + "/auth/authorize/2?PRESENCE_API_KEY=" + PPApp.appSettings.getApiKey();
        this.webView.loadUrl(this.authorizeUrl);
        this.webViewProgressBar.setProgress(0);
    }
    public TextView labelText;
    /**
     * Static, so every instance shares it. It allows only one delayed retry to be queued after an
     * engine error, and is cleared by startStream, onStreamReady and onPause.
     */
    private static boolean engineErrorPending = false;
    /**
     * Toggled only by toggleEditMode; refreshVantageSlots turns edit mode off when the preset list
     * becomes empty.
     */
    public boolean isEditMode = false;
    /**
     * Last state passed to setPlayerProgress. State 8 is tested by dispatchTouchEvent,
     * updateStreamingState and the 200 handler.
     */
    private int playProgressState = 0;
    private Timer commTimer = null;
    private TimerTask commTimerTask = null;

    /**
     * Posts 26 and 30 first, then converts deviceCommand into device parameters and sends them as
     * request 500 under the id "<device uuid>::<user id>"; for example, uuid U and user 42 give
     * "U::42". If building the JSON fails, the error is printed and the request still goes out
     * with whatever was put.
     */
    private void sendDeviceParams() {
        postToCameraHandler(26);
        postToCameraHandler(30);
        try {
            final Object[] deviceParameters = com.ixrovik.virtuoso.settings.MotionParamsParser.toDeviceParameters(deviceCommand);
            JSONObject jsonObj = new JSONObject();
            String sDeviceId = AppUtils.getDeviceUuid(appContext) + "::" + PPApp.appSettings.getUserId();
            try {
                jsonObj.put("EspToken", PPApp.appSettings.getAuthToken());
                jsonObj.put("DeviceId", sDeviceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Send Device Params to Server
            connectionHelper.updateDeviceParameters(500, jsonObj, deviceParameters);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendDeviceNameUpdate() {
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonObjDevice = new JSONObject();

        try {
            jsonObj.put("UserKey", PPApp.appSettings.getApiKey());
            jsonObj.put("deviceId", this.deviceId);
            // The name comes from deviceCommand, which the camera name editor updates just before
            // calling this. Request 154 carries the API key and device id in one object and the
            // new description in the other.
            jsonObjDevice.put("desc", deviceCommand.getCameraName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.connectionHelper.updateDevice(154, jsonObj, jsonObjDevice);
    }

    // Refresh the Option Button caption to "Option"
    private void resetOptionsButton() {
        String done = PPApp.appContext.getString(R.string.option_camera_btn_done);
        String option = PPApp.appContext.getString(R.string.option_camera_btn_option);
        // Only a Done caption is reset. The back option is restored only from INVISIBLE, not from
        // GONE.
        if (cameraOptionButton.getText() != null && cameraOptionButton.getText().equals(done)) {
            cameraOptionButton.setText(option);
            cameraOptionButton.setAlpha(0.4f);
        }
        if (cameraBackOption.getVisibility() == View.INVISIBLE) {
            cameraBackOption.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister broadcast listeners
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the flag and the catch both cover that case.
            if (receiverRegistered) {
                unregisterReceiver(connectivityReceiver);
                receiverRegistered = false;
            }
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        }
        // Code 13 goes to mainHandler before webSocketConnection.b() and the player release;
        // onBackPressed repeats the same steps in its leaving branch.
        postToMainHandler(13);
        if (webSocketConnection != null) {
            webSocketConnection.b();
        }
        stopPlayer();
        // Handlers are unregistered under TAG, the same tag onResume registers them with.
        deviceManager.unregisterHandler(TAG);
        userManager.unregisterHandler(TAG);
        serverConfig.unregisterHandler(TAG);
        settingsManager.unregisterHandler(TAG);
        engineErrorPending = false;
        // These releases pair with the acquires in onResume. A release with no held acquire
        // throws, so the two callbacks must stay balanced.
        wifiLock.release();
        wakeLock.release();
        // The repeating status check, the stream timer and the countdown are all cancelled, so no
        // Timer thread posts into the paused screen through them.
        cancelRecordStatusCheck();
        cancelTimers();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    /**
     * With the options open and a sub-panel showing (autoReconnect false), back never leaves: it
     * is ignored during positioning, acts as Next on the name and time panel, and otherwise
     * returns to the main option list. In every other case, back does nothing until
     * continueAllowed is set; then it clears the viewer flags, stops the player and timers and
     * hides the overlay. super.onBackPressed is not called.
     */
    @Override
    public void onBackPressed() {
        final boolean bShowOptions = (optionsLayout.getVisibility() == View.VISIBLE);
        if (bShowOptions && !autoReconnect) {
            if (vantagePointAdditionPanel.getVisibility() != View.VISIBLE) {
                if (vantagePointNameTimePanel.getVisibility() == View.VISIBLE) {
                    vantagePointNextText.performClick();
                } else {
                    cameraBackOption.setVisibility(View.INVISIBLE);
                    cameraOptionButton.setVisibility(View.VISIBLE);
                    editVantagePointsText.setVisibility(View.GONE);
                    vantagePointCancelText.setVisibility(View.GONE);
                    vantagePointNextText.setVisibility(View.GONE);
                    motionDetectionPanel.setVisibility(View.GONE);
                    streamingPanel.setVisibility(View.GONE);
                    vantagePointsPanel.setVisibility(View.GONE);
                    twitterPanel.setVisibility(View.GONE);
                    mainOptionsLayout.setVisibility(View.VISIBLE);
                    vantagePointAdditionPanel.setVisibility(View.GONE);
                    vantagePointNameTimePanel.setVisibility(View.GONE);
                    autoReconnect = true;
                }
            }
        } else {
            if (continueAllowed) {
                PPApp.appSettings.setViewerOpen(false);
                PPApp.appSettings.setStreamingOpen(false);
                stopPlayer();
                cancelTimers();
                setPlayerProgress(11);
                // When the Twitter web view status is 1, only message 52 is posted. The message
                // 13, the socket call and the message 7 below are skipped, and isActive stays set.
                if (deviceCommand.getTwitterWebViewStatus() == 1) {
                    postToCameraHandler(52);
                } else {
                    postToMainHandler(13);
                    if (webSocketConnection != null) {
                        webSocketConnection.b();
                    }

                    postToCameraHandler(7);
                    isActive = false;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch while playing restarts the stream timer, so the idle countdown comes
        // streamTimerSeconds after the last touch; with 1800, that is 30 minutes. The event is
        // still dispatched normally.
        if (playProgressState == 8) {
            startStreamTimer();
        }
        return super.dispatchTouchEvent(event);
    }

    public boolean isNotInCall() {
        // Any status other than 1 counts as not in a call, including the value an unset status
        // holds.
        return (deviceCommand.getCallStatus() != 1);
    }

    public void startStream() {

        // Any previous player is released first, so at most one StreamPlayer exists, and the
        // engine error gate is reopened for the new stream.
        if (streamPlayer != null) {
            streamPlayer.release();
            streamPlayer = null;
        }
        engineErrorPending = false;


        PPDeviceInfoModel dInfo = deviceManager.getDevice(deviceId);
        if (dInfo != null) {
            if (dInfo.nDeviceType == 23) {

            }
        }

        String mPath = null;
        try {
            if (streamingInfo.sVideoServer != null) {
                mPath = "rtsp://" + streamingInfo.sVideoServer + "/ppcvideoserver/" + streamingInfo.sSessionId;

                // Rebuild the URL with the session id as credentials, dropping the port
                Pattern uri = Pattern.compile("rtsp://(.+):(\\d*)/(.+)");
                Matcher matcher = uri.matcher(mPath);
                matcher.find();
                mPath = "rtsp://" + streamingInfo.sSessionId + ":" + streamingInfo.sSessionId + "@" + matcher.group(1) + "/" + matcher.group(3);
            } else {
                // A missing video server shows a toast, finishes the activity and returns before
                // any player exists.
                Toast.makeText(PPLocalViewerActivity.this.appContext, "ERROR TO GENERATE URL FROM SERVER", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The player is always null here after the release above; it is prepared before play
        // receives the path.
        if (streamPlayer == null) {
            streamPlayer = new StreamPlayer(this, this);
            streamPlayer.prepare();
            streamPlayer.play(mPath);
        }
    }

    /**
     * Synchronized on the activity, so two callers of this method cannot interleave the null check
     * and the release.
     */
    public synchronized void stopPlayer() {
        if (streamPlayer != null) {
            streamPlayer.release();
            streamPlayer = null;
        }
    }

    public void postToMainHandler(int cmd) {
        // obtainMessage returns a pooled Message already targeted at mainHandler. Only what is
        // set, so arg1 and arg2 stay 0.
        pendingMessage = mainHandler.obtainMessage();
        pendingMessage.what = cmd;
        mainHandler.sendMessage(pendingMessage);
    }

    public void postMessageToMainHandler(Message message) {
        // Used by the direction listener so arg1 and arg2 travel along with code 65.
        pendingMessage = message;
        mainHandler.sendMessage(pendingMessage);
    }

    public void postToCameraHandler(int cmd) {
        // Message.obtain gives an untargeted pooled message, and sendMessage targets it at
        // cameraHandler. Handler.sendMessage may be called from any thread, which is why the timer
        // tasks call these helpers directly.
        pendingMessage = Message.obtain();
        pendingMessage.what = cmd;
        cameraHandler.sendMessage(pendingMessage);
    }

    private void connectWebSocket() throws a.a.a.e, URISyntaxException {
        // State 2 only records playProgressState; setPlayerProgress changes no view for it.
        setPlayerProgress(2);
        // When a() returns false, c() is tried first, and a(URI, socketHandler) with STREAMING_URL
        // follows only if c() also returns false. When a() returns true, the instance is replaced
        // only if replaceWebSocket is set. The flag is cleared on every path that does not throw.
        // A malformed STREAMING_URL throws URISyntaxException to the caller.
        if (!webSocketConnection.a()) {
            boolean isReconnected = webSocketConnection.c();
            if (!isReconnected) {
                webSocketConnection.a(new URI(STREAMING_URL), socketHandler);
            }
        } else if (replaceWebSocket) {
            webSocketConnection.b();
            webSocketConnection = null;
            webSocketConnection = new a.a.a.d();
            webSocketConnection.a(new URI(STREAMING_URL), socketHandler);
        }
        replaceWebSocket = false;
    }

    // Enable or disable user interaction with the option controls
    public void setControlsEnabled(boolean status) {
        // Option rows change through setClickable, while toggles, editors and layouts change
        // through setEnabled; the flash toggle follows its own rule below.
        motionDetectionOption.setClickable(status);
        streamingOption.setClickable(status);
        cameraNameLayout.setClickable(status);
        twitterConnectionOption.setClickable(status);
        recordMotionToggle.setEnabled(status);
        armCountdownLayout.setEnabled(status);
        motionSensitivityLayout.setEnabled(status);
        timeBetweenRecordingsLayout.setEnabled(status);
        maxRecordLayout.setEnabled(status);
        speakerVolumeLayout.setEnabled(status);
        privacyTextLayout.setEnabled(status);
        detectAudioToggle.setEnabled(status);
        allowAudioToggle.setEnabled(status);
        allowVideoToggle.setEnabled(status);
        cameraSwitchLayout.setEnabled(status);
        cameraNameEdit.setEnabled(status);
        vantagePointNameEdit.setEnabled(status);
        twitterUsernameEdit.setEnabled(status);
        twitterTweetDescriptionEdit.setEnabled(status);
        displayNameEdit.setEnabled(status);
        privacyWarningTextEdit.setEnabled(status);
        blackOutToggle.setEnabled(status);
        recordFullVideoToggle.setEnabled(status);
        twitterAutoShareToggle.setEnabled(status);
        twitterWarningToggle.setEnabled(status);
        vantagePointsOption.setEnabled(status);
        connectButton.setEnabled(status);

        // The camera flash toggle is only enabled for selected cameras 1 and 2
        if (status && ((deviceCommand.getSelectedCamera() == 1) || (deviceCommand.getSelectedCamera() == 2))) {
            cameraFlashToggle.setEnabled(true);
        } else {
            cameraFlashToggle.setEnabled(false);
        }
    }

    /**
     * Writes defaults before the camera reports its own values. Sensitivity 20 matches the normal
     * label in formatSensitivity, and a countdown of 30 shows as 30 seconds through
     * formatDuration. streamTimerSeconds returns to 1800 until the 200 result replaces it.
     * deviceCommand must already exist.
     */
    public void resetStreamSettings() {
        deviceCommand.setStreamStatus(0);
        // The default selected camera is 4, so after a reset setControlsEnabled(true) leaves the
        // camera flash toggle disabled.
        deviceCommand.setSelectedCamera(4);
        deviceCommand.setFlashOn(0);
        deviceCommand.setMotionCountDownTime(30);
        deviceCommand.setMotionActivatedAlarm(0);
        deviceCommand.setMotionSensitivity(20);
        deviceCommand.setMotionRecordSeconds(30);
        deviceCommand.setAudioStreaming(1);
        deviceCommand.setVideoStreaming(1);
        deviceCommand.setAccessCameraSettings(1);
        deviceCommand.setCameraName(cameraName);
        deviceCommand.setRobotConnectionStatus(0);
        deviceCommand.setPrivacyWarningText(getString(R.string.text_default_privacy_warning_text));
        deviceCommand.setTwitterWarningStatus(0);
        deviceCommand.setTwitterStatus(0);
        deviceCommand.setTwitterAutoShare(0);
        deviceCommand.setTwitterDescription("Checkout video on my Android ");
        streamTimerSeconds = 1800;
    }

    public void showVantagePoint() {
        // Populate text boxes with appropriate values
        final List<PtzPreset> points = deviceCommand.getVantagePointLocations();
        // An index past the end of the stored list falls back to a default name. Indices 0 to 2
        // get the stock names and any higher index shows "Bad Point". The time status then shows
        // formatDuration(10).
        if (points.size() > vantagePointIndex) {
            PtzPreset point = points.get(vantagePointIndex);
            vantagePointNameEdit.setText(point.getName());
            vantagePointTimeStatusText.setText(point.getFormattedTimer());
        } else {
            switch (vantagePointIndex) {
                case 0:
                    vantagePointNameEdit.setText(R.string.vantage_point_1);
                    break;
                case 1:
                    vantagePointNameEdit.setText(R.string.vantage_point_2);
                    break;
                case 2:
                    vantagePointNameEdit.setText(R.string.vantage_point_3);
                    break;
                default:
                    vantagePointNameEdit.setText("Bad Point");
                    break;
            }
            vantagePointTimeStatusText.setText(formatDuration(10));

        }

        // Set the edit button captions
        vantagePointNextText.setText(R.string.button_save);
        vantagePointCancelText.setText(R.string.delete);
        // Once the name and time panel is made visible below, optionClickListener treats Next as a
        // return to the list and Cancel as a delete.
        vantagePointNextText.setVisibility(View.VISIBLE);
        vantagePointCancelText.setVisibility(View.VISIBLE);

        // Reveal the view
        vantagePointAdditionPanel.setVisibility(View.GONE);
        cameraBackOption.setVisibility(View.GONE);
        editVantagePointsText.setVisibility(View.GONE);
        vantagePointsPanel.setVisibility(View.GONE);
        vantagePointNameTimePanel.setVisibility(View.VISIBLE);
        cameraSwitchLayout.setVisibility(View.GONE);
    }

    /**
     * Edit mode disables the add row and the three slot rows and shows each slot's delete image
     * and move icon. Leaving edit mode reverses every one of those changes. The Edit text reads
     * Done while the mode is on.
     */
    public void toggleEditMode() {
        if (isEditMode) {
            isEditMode = false;
            editVantagePointsText.setText(R.string.edit);
            addVantagePointRow.setEnabled(true);
            slot1Layout.setEnabled(true);
            slot2Layout.setEnabled(true);
            slot3Layout.setEnabled(true);
            slot1Image.setVisibility(View.GONE);
            slot1Icon.setVisibility(View.GONE);
            slot2Image.setVisibility(View.GONE);
            slot2Icon.setVisibility(View.GONE);
            slot3Image.setVisibility(View.GONE);
            slot3Icon.setVisibility(View.GONE);
        } else {
            isEditMode = true;
            editVantagePointsText.setText(R.string.done);
            addVantagePointRow.setEnabled(false);
            slot1Layout.setEnabled(false);
            slot2Layout.setEnabled(false);
            slot3Layout.setEnabled(false);
            slot1Image.setVisibility(View.VISIBLE);
            slot1Icon.setVisibility(View.VISIBLE);
            slot2Image.setVisibility(View.VISIBLE);
            slot2Icon.setVisibility(View.VISIBLE);
            slot3Image.setVisibility(View.VISIBLE);
            slot3Icon.setVisibility(View.VISIBLE);
        }
    }

    // Update the View Count indicators
    private void updateViewCountLabels() {
        String vps = deviceCommand.getVantageSequence();
        // The label shows how many comma-separated entries the sequence has, capped at 3: "2,0"
        // gives "2", and "0,1,2,3" still shows "3". An empty sequence or "-1" hides the label.
        // Splitting an empty string yields one element, so the length check must come first.
        String[] sequence = vps.split(",");
        int iViewCount = 0;
        if (vps.length() > 0 && !"-1".equals(vps)) {
            for (String part : sequence) {
                switch (iViewCount) {
                    case 0:
                        vantagePointCountText.setVisibility(View.VISIBLE);
                        vantagePointCountText.setText("1");
                        break;
                    case 1:
                        vantagePointCountText.setVisibility(View.VISIBLE);
                        vantagePointCountText.setText("2");
                        break;
                    case 2:
                        vantagePointCountText.setVisibility(View.VISIBLE);
                        vantagePointCountText.setText("3");
                        break;
                }
                iViewCount++;
            }
        } else {
            vantagePointCountText.setVisibility(View.INVISIBLE);
        }
    }

    // Setup a timer to scroll the scroll view to the top of a panel after a delay
    private void scheduleScrollTo(long timeout, LinearLayout panel) {
        final LinearLayout dropDown = panel;
        // The row's top is read now, and smoothScrollBy moves by that amount from the current
        // position rather than to it. The task runs on a Timer thread, so the scroll goes through
        // runOnUiThread, and the task then cancels its own timer.
        final int top = dropDown.getTop();
        scrollTimer = new Timer();
        scrollTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        optionsScroll.smoothScrollBy(0, top);
                    }
                });
                cancelScrollTask();
            }
        };
        scrollTimer.schedule(scrollTask, timeout);
    }

    // Cancel the timer that auto-scrolls the view
    private void cancelScrollTask() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
    }

    //Update the saving information to the camera screen
    public void showSavingMessage(long releaseTime) {
        // Uses a new Handler on the calling thread. The text changes after releaseTime ms, without
        // making the view visible.
        final Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                informationText.setText(getString(R.string.saving_cloud));
            }
        }, releaseTime);
    }

    //Hide the saving information from the camera screen
    public void hideSavingMessage(long releaseTime) {
        // Hides informationText after releaseTime ms on a new Handler of the calling thread.
        final Handler handler3 = new Handler();
        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                informationText.setVisibility(View.INVISIBLE);
            }
        }, releaseTime);
    }

    // Setup a timer to reset the camera screen indicators and stream record status after a delay
    public void scheduleStatusReset(long timeout) {

        // Runs once, after timeout ms, on a new Timer thread. It clears isStreamRecording, posts
        // 24 to both handlers as the stop tap does, and cancels its own timer. A stop tap before
        // then cancels it instead.
        statusResetTimer = new Timer();
        statusResetTask = new TimerTask() {
            @Override
            public void run() {
                isStreamRecording = false;
                postToMainHandler(24);
                postToCameraHandler(24);
                deviceCommandListener.recordStreamStatus(0);
                cancelStatusReset();
            }
        };
        statusResetTimer.schedule(statusResetTask, timeout);
    }

    // Cancel the timer that resets the indicators
    private void cancelStatusReset() {
        if (statusResetTimer != null) {
            statusResetTimer.cancel();
            statusResetTimer = null;
        }
        if (statusResetTask != null) {
            statusResetTask.cancel();
            statusResetTask = null;
        }
    }

    // Cancel the communication timer
    public void cancelCommTimers() {
        if (commTimer != null) {
            commTimer.cancel();
            commTimer = null;
        }
        if (commTimerTask != null) {
            commTimerTask.cancel();
            commTimerTask = null;
        }
    }

    /**
     * Loads the shutter sound into a sound pool and plays it once loaded
     */
    public void loadShutterSound() {
        // Each call drops the old pool reference and loads the shutter sample again. Playback
        // starts from the load-complete listener, not from this method. Lollipop and newer use
        // SoundPool.Builder with notification usage and up to 10 streams; older levels use the
        // notification stream with 2.
        this.shutterSoundPool = null;
        this.shutterSoundId = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // When running on Lollipop or newer, use the SoundPool new Builder pattern
            final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            this.shutterSoundPool = new SoundPool.Builder()
                    .setMaxStreams(10)
                    .setAudioAttributes(audioAttributes)
                    .build();
            this.shutterSoundId = this.shutterSoundPool.load(appContext, R.raw.camera_shutter, 1);
        } else {
            this.shutterSoundPool = new SoundPool(2, AudioManager.STREAM_NOTIFICATION, 1);
            this.shutterSoundId = this.shutterSoundPool.load(appContext, R.raw.camera_shutter, 1);
        }
        this.shutterSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Play the loaded sample
                playShutter();
            }
        });
    }

    // Play the shutter sound using the sound pool object
    private void playShutter() {
        // Plays at full left and right volume, with priority 1, no loop and normal rate.
        this.shutterSoundPool.play(this.shutterSoundId, 1f, 1f, 1, 0, 1f);
    }

    //Continuously check for camera status
    private void scheduleRecordStatusCheck(long timeout) {
        // First run after timeout ms, then every 2000 ms: after the wait tap that is 1000, 3000,
        // 5000 ms and so on. Each run requests measurements, and the 170 handler cancels the timer
        // once no recording is reported.
        recordStatusTimer = new Timer();
        recordStatusTask = new TimerTask() {
            @Override
            public void run() {
                Logger.logDebug(TAG, "Check record status again");
                deviceManager.requestCurrentMeasurements(TAG, deviceId);
            }
        };
        recordStatusTimer.schedule(recordStatusTask, timeout, 2000);
    }

    //Cancel all status timers
    private void cancelRecordStatusCheck() {
        if (recordStatusTimer != null) {
            recordStatusTimer.cancel();
            recordStatusTimer = null;
        }
        if (recordStatusTask != null) {
            recordStatusTask.cancel();
            recordStatusTask = null;
        }
    }

    // Pass unhandled touches to the gesture detector while the stream is shown and camera settings are accessible
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // bCameraAccess is true when access is not 1, so the gate requires access value 1. The
        // gesture detector also sees only touches no view consumed, after continueAllowed is set,
        // with the options hidden or the positioning panel up, and with a nonzero robot connection
        // status.
        boolean retVal = super.onTouchEvent(me);
        final boolean bEditVantage = (vantagePointAdditionPanel.getVisibility() == View.VISIBLE);
        final boolean bShowOptions = (optionsLayout.getVisibility() == View.VISIBLE);
        final boolean bCameraAccess = deviceCommand.getAccessCameraSettings() != 1;

        if (continueAllowed && !bCameraAccess && !retVal && (!bShowOptions || bEditVantage) && deviceCommand.getRobotConnectionStatus() != 0) {
            retVal = gestureDetector.onTouchEvent(me);
        }
        return retVal;
    }

    /**
     * Show an alert box for a communication error; dismissing it closes the activity
     */
    private void showCommunicationError() {
        // Built on the activity context and not cancelable, so the dismiss button, which finishes
        // the activity, is the only way out.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(appContext);
        alt_bld.setMessage(R.string.communication_error).setCancelable(false).setPositiveButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // return to the caller activity
                finish();
            }
        });
        AlertDialog alert11 = alt_bld.create();
        alert11.show();
    }

    @Override
    public void onPlayerMessage(String sMsg) {
        // Any player message moves the overlay to state 6; the text itself is ignored.
        setPlayerProgress(6);
    }

    @Override
    public void onPlayerWarning(String sWarning) {
    }

    @Override
    public void onPlayerReachEnd() {
        // Code 61 goes out at once. After 5000 ms, or 10000 ms once ten retries have run, the
        // player and the surface child are removed, the retry count goes up and code 5 is posted.
        // The delay is chosen when posting, from the count before the increase.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (streamPlayer != null) {
                    streamPlayer.release();
                    streamPlayer = null;
                }

                final ViewGroup mContainer = (ViewGroup) findViewById(R.id.surfaceview);

                // If there is any surface view, remove
                if (mContainer.getChildAt(1) != null) {
                    mContainer.removeViewAt(1);
                }
                Logger.logDebug(TAG, "onPlayerReachEnd Runnable");
                playerErrorCount++;

                postToCameraHandler(5);
            }
        }, playerErrorCount >= 10 ? 10000L : 5000L);

        postToCameraHandler(61);
    }

    @Override
    public void onPlayerEngineError(String sWarning) {
        // Engine errors that arrive before the gate reopens queue only one retry. The retry itself
        // leaves the gate closed, so later errors are ignored until startStream, onStreamReady or
        // onPause clears it.
        if (engineErrorPending == false) {
            engineErrorPending = true;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (streamPlayer != null) {
                        streamPlayer.release();
                        streamPlayer = null;
                    }
                    final ViewGroup mContainer = (ViewGroup) findViewById(R.id.surfaceview);

                    // If there is any surface view, remove
                    if (mContainer.getChildAt(1) != null) {
                        mContainer.removeViewAt(1);
                    }
                    Logger.logDebug(TAG, "onPlayerEngineError Runnable");
                    playerErrorCount++;

                    postToCameraHandler(5);
                }
            }, playerErrorCount >= 10 ? 10000L : 5000L);

            postToCameraHandler(61);
        }
    }

    @Override
    public void onStreamReady() {
        // State 8 hides the overlay and starts the stream timer. continueAllowed is set here as
        // well as by the delayed runnable from onResume.
        setPlayerProgress(8);
        engineErrorPending = false;
        continueAllowed = true;
    }
    public TextView statusView;

    @SuppressWarnings("ConstantConditions")
    public void expandSecondaryView(View v) {
        // The row must contain lay_secondary_container, while the arrow image is optional. The
        // container alternates between GONE and VISIBLE, and the arrow image follows.
        final View m_laySecondaryContainer = v.findViewById(R.id.lay_secondary_container);
        ImageView iv_Arrow = (ImageView) v.findViewById(R.id.img_arrow);

        if (m_laySecondaryContainer.getVisibility() == View.VISIBLE) {
            m_laySecondaryContainer.setVisibility(View.GONE);
            if (iv_Arrow != null) {
                iv_Arrow.setImageResource(R.drawable.adpt_arrow);
            }
        } else {

            if (iv_Arrow != null) {
                iv_Arrow.setImageResource(R.drawable.adpt_arrow_down);
            }

            m_laySecondaryContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Labels are rebuilt only when the item count changes. new_size is |max − min| / step + 1, so
     * min 0, max 40, step 10 gives 5 items. A range with the same count keeps the old labels and
     * the old listener. The selected index is (current − min) / step; for example, current 20
     * gives 2.
     */
    public void setupWheelPicker(final View v, final int min, final int max, final int step, int current) {

        WheelPicker wheelPicker = (WheelPicker)v.findViewById(R.id.wheelpicker );

        int old_size = wheelPicker.getData().size();
        int new_size = (Math.abs(max - min) / step) + 1;
        boolean regen_data = old_size != new_size ? true : false;

        // Putting default first is valid Java. Rows other than the three named ones get duration
        // labels.
        switch (v.getId()){

            default:
                // all remaining pickers show durations
                if (regen_data) {
                    List<String> list = new ArrayList<>(new_size);
                    for (int i = min; i <= max; i = i + step) {
                        list.add(formatDuration(i));
                    }
                    wheelPicker.setData(list);
                }
                break;
            case R.id.layout_speaker_volume:

                if (regen_data) {
                    List<String> list = new ArrayList<>(new_size);
                    for (int i = min; i <= max; i = i + step) {
                        list.add(formatVolume(i, max));
                    }
                    wheelPicker.setData(list);
                }
                break;
            case R.id.layout_motion_sensitivity:
                if (regen_data) {
                    List<String> list = new ArrayList<>(new_size);
                    for (int i = min; i <= max; i = i + step) {
                        list.add(formatSensitivity(i));
                    }
                    wheelPicker.setData(list);
                }
                break;
            case R.id.layout_motion_alarm:
                if (regen_data) {
                    List<String> list = new ArrayList<>(new_size);
                    for (int i = min; i <= max; i = i + step) {
                        list.add(formatMotionAlarm(i));
                    }
                    wheelPicker.setData(list);
                }
                break;
        }

        wheelPicker.setSelectedItemPosition((current - min) / step);

        // A picker is disabled only when access is exactly 0; any other value enables it.
        if (deviceCommand.getAccessCameraSettings() == 0) {
            wheelPicker.setEnabled(false);
        } else {
            wheelPicker.setEnabled(true);
        }

        if (regen_data) {

            // The listener captures v, min and step and turns a position back into a value as step
            // × position + min. It then stores that value in deviceCommand, posts the main code
            // and calls the listener method with the stored value.
            wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelPicker picker, Object data, int position) {

                    switch (v.getId()) {
                        case R.id.layout_time_between_recordings: {
                            // For example, min 0, step 30 and position 1 give 30, which the check
                            // below raises to 60.
                            int TimeBetweenRecordingsValue = step * position + min;
                            // never go below 60 seconds between recordings
                            if(TimeBetweenRecordingsValue <= 60){
                                TimeBetweenRecordingsValue = 60;
                            }
                            deviceCommand.setRapidMotionStatus(TimeBetweenRecordingsValue);
                            postToMainHandler(42);
                            deviceCommandListener.rapidMotionStatus(deviceCommand.getRapidMotionStatus());
                            break;
                        }
                        case R.id.layout_speaker_volume: {
                            int SpeakerVolumeValue = step * position + min;
                            deviceCommand.setSpeakerVolume(SpeakerVolumeValue);
                            postToMainHandler(83);
                            deviceCommandListener.speakerVolume(deviceCommand.getSpeakerVolume(), null);
                            break;
                        }

                        case R.id.layout_motion_countdown: {
                            int Countdown = step * position + min;
                            deviceCommand.setMotionCountDownTime(Countdown);
                            postToMainHandler(14);
                            deviceCommandListener.motionCountDownTime(deviceCommand.getMotionCountDownTime());
                            break;
                        }

                        case R.id.layout_motion_sensitivity: {
                            int Sensitivity = step * position + min;
                            deviceCommand.setMotionSensitivity(Sensitivity);
                            postToMainHandler(69);
                            deviceCommandListener.motionSensitivity(deviceCommand.getMotionSensitivity(), null);

                            break;
                        }

                        case R.id.layout_motion_alarm: {
                            int alarm = step * position + min;
                            deviceCommand.setMotionActivatedAlarm(alarm);
                            postToMainHandler(77);
                            deviceCommandListener.motionActivatedAlarm(deviceCommand.getMotionActivatedAlarm(), null);

                            break;
                        }

                        case R.id.layout_option_vantage_point_time:
                            int seconds = step * position + min;
                            // The timer goes to whichever preset vantagePointIndex holds when the
                            // item is selected.
                            deviceCommand.setVantagePointTimer(vantagePointIndex, seconds);
                            postToMainHandler(86);
                            deviceCommandListener.robotVantageTimer(deviceCommand.getVantagePointAtIndex(vantagePointIndex), null);
                            break;
                        case R.id.layout_record_motion_max_duration:
                            int MaxRecordTime = step * position + min;
                            deviceCommand.setMotionRecordSeconds(MaxRecordTime);
                            postToMainHandler(41);
                            deviceCommandListener.motionRecordSeconds(deviceCommand.getMotionRecordSeconds(), null);

                            break;
                    }

                }
            });
        }
    }

    public void updateSpeakerVolume(int progress, final int max) {
        // Stores the raw progress value; the subtext shows it as a percentage of max through
        // formatVolume.
        deviceCommand.setSpeakerVolume(progress);
        TextView volumeSubText = (TextView) speakerVolumeLayout.findViewById(R.id.tv_speaker_volume_subtext);
        volumeSubText.setText(formatVolume(progress, max));
    }

    public void updateFlashIndicator() {
        // -1 hides the flash row. Selected camera 0 shows the row dimmed to 0.8 with one fixed
        // glyph. Other cameras show it opaque, with the glyph chosen by flashOn 1 or 0; any other
        // value leaves the text as it was.
        int flashOn = deviceCommand.getFlashOn();
        if (flashOn == -1) {
            cameraFlashLayout.setVisibility(View.GONE);
        } else if (deviceCommand.getSelectedCamera() == 0) {
            cameraFlashLayout.setVisibility(View.VISIBLE);
            cameraFlashLayout.setAlpha(0.8f);
            flashIcon.setText("\uea29");
        } else {
            cameraFlashLayout.setVisibility(View.VISIBLE);
            cameraFlashLayout.setAlpha(1f);

            if (deviceCommand.getFlashOn() == 1) {
                flashIcon.setText("\uea2a");
            } else if (deviceCommand.getFlashOn() == 0) {
                flashIcon.setText("\uea29");
            }
        }
    }
    public void focusCameraName() {
        // Only with access value 1 does the editor take focus, move the cursor to the end and
        // force the soft keyboard open.
        if (deviceCommand.getAccessCameraSettings() == 1) {
            cameraNameEdit.requestFocus();
            cameraNameEdit.setSelection(cameraNameEdit.length());
            ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public void bindCameraNameListener() {
        cameraNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on a hardware Enter key or the Done action. The name is stored in
                // deviceCommand before cameraName, main code 21 and sendDeviceNameUpdate, which
                // reads it from there. Returning false lets the editor run its default action too.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    cameraNameEdit.clearFocus();
                    deviceCommand.setCameraName(cameraNameEdit.getText().toString());
                    deviceCommandListener.cameraName(cameraNameEdit.getText().toString());
                    postToMainHandler(21);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    sendDeviceNameUpdate();
                }
                return false;
            }
        });
    }

    public void bindVantagePointNameListener() {
        vantagePointNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    vantagePointNameEdit.clearFocus();
                    // The name is trimmed before it is stored for vantagePointIndex. The updated
                    // preset goes to robotVantageName, which posts 85 and 84 to cameraHandler, and
                    // main code 85 follows.
                    deviceCommand.setVantagePointName(vantagePointIndex, vantagePointNameEdit.getText().toString().trim());
                    deviceCommandListener.robotVantageName(deviceCommand.getVantagePointAtIndex(vantagePointIndex), null);
                    postToMainHandler(85);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    public void bindDisplayNameListener() {

        displayNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    displayNameEdit.clearFocus();
                    // The panel toggle flips the shared name option's current open state rather
                    // than forcing it closed.
                    displayName = displayNameEdit.getText().toString().toString();
                    expandSecondaryView(twitterSharedNameOption);
                    postToCameraHandler(48);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    public void bindPrivacyTextListener() {

        privacyWarningTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    privacyWarningTextEdit.clearFocus();
                    // The text is stored first, then privacyText posts 32 to both handlers;
                    // nothing is sent to the server here.
                    deviceCommand.setPrivacyWarningText(privacyWarningTextEdit.getText().toString());

                    deviceCommandListener.privacyText(privacyWarningTextEdit.getText().toString());

                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                }
                return false;
            }
        });
    }

    public void updateArmCountdownText(int m_CountDownValueInSecond) {

        // Each subtext updater finds its TextView inside its row and formats the value; the
        // countdown shows as a duration.
        TextView m_tvArmAfterCountdownSubtext = (TextView) armCountdownLayout.findViewById(R.id.tv_arm_after_countdown_subtext);
        m_tvArmAfterCountdownSubtext.setText(formatDuration(m_CountDownValueInSecond));
    }

    public void updateSensitivityText(int sensitivity) {

        TextView m_tvArmAfterSensitivitySubtext = (TextView) motionSensitivityLayout
                .findViewById(R.id.tv_arm_after_sensitivity_subtext);
        m_tvArmAfterSensitivitySubtext.setText(formatSensitivity(sensitivity));

    }

    public void updateMotionAlarmText(int times) {
        TextView tvArmAfterMotionActivatedAlarmSubtext = (TextView) motionAlarmLayout.findViewById(R.id.tv_arm_after_motion_alarm_subtext);
        tvArmAfterMotionActivatedAlarmSubtext.setText(formatMotionAlarm(times));

    }

    public void updateMaxRecordText(int m_MaxRecordTime) {

        TextView m_tvMaxRecordingTimeSubText = (TextView) maxRecordLayout.findViewById(R.id.tv_max_record_time_subtext);
        // The empty-string prefix makes the result a String; 90 seconds shows as 1 min 30 sec in
        // the app's unit strings.
        m_tvMaxRecordingTimeSubText.setText("" + formatDuration(m_MaxRecordTime));
    }

    public void updateTimeBetweenText(int m_TimeBetweenRecordings) {

        TextView m_tvTimeBetweenRecordingsSubtext = (TextView) timeBetweenRecordingsLayout.findViewById(R.id.tv_time_between_recordings_subtext);

        // 60 seconds or less shows the as-fast-as-possible text; larger values show their
        // duration, such as 90 as minutes and seconds.
        if(m_TimeBetweenRecordings <= 60){
            m_tvTimeBetweenRecordingsSubtext.setText(getResources().getString(R.string.text_record_as_fast_as_possible));
        }
        else {

            String sTimeRecordings = formatDuration(m_TimeBetweenRecordings);
            if (sTimeRecordings != null) {

                if (sTimeRecordings.equals("0 sec ")) {
                    m_tvTimeBetweenRecordingsSubtext.setText(getString(R.string.text_record_as_fast_as_possible));
                } else {
                    m_tvTimeBetweenRecordingsSubtext.setText(formatDuration(m_TimeBetweenRecordings));
                }
            }
        }
    }

    public void updateTimeText(int timeinseconds) {
        vantagePointTimeStatusText.setText(formatDuration(timeinseconds));
    }

    public String formatVolume(int progress, final int max) {
        // The percentage uses integer division before Math.round, so it truncates: progress 7 of
        // 15 gives 700 / 15 = 46. A result of 0 shows the muted text. max must not be 0.
        int volumeRatio = Math.round((progress * 100) / max);
        String sVolume;
        if (volumeRatio == 0) {
            sVolume = appContext.getResources().getString(R.string.speaker_volume_muted);
        } else {
            sVolume = getString(R.string.speaker_volume_sub, volumeRatio) +"%";
        }

        return sVolume;
    }

    public String formatDuration(int seconds) {
        // Splits the seconds into hours, minutes and remaining seconds, then joins the nonzero
        // parts with unit strings. For example, 45 gives 45 sec, 60 gives 1 min, 90 gives 1 min 30
        // sec, 3600 gives 1 hour and 3725 gives 1 hour 2 min 5 sec. The units come from string
        // resources.
        int hours = seconds / 3600; // Take the integer part of hours
        int minutes = (seconds - (hours * 3600)) / 60; // Take the integer part of minutes
        int seconds1 = seconds - (hours * 3600) - (minutes * 60); // Take the integer part of seconds
        String m_strTime;
        if (seconds < 60) {
            m_strTime = seconds1 + " " + PPApp.appContext.getString(R.string.time_sec);
        } else if (seconds < 3600) {
            m_strTime = minutes + " " + PPApp.appContext.getString(R.string.time_min);
            if (seconds1 > 0) {
                m_strTime += " " + seconds1 + " " + PPApp.appContext.getString(R.string.time_sec);
            }
        } else {
            m_strTime = seconds / 3600 + " " + PPApp.appContext.getString(R.string.time_hour);
            if (minutes > 0) {
                m_strTime += " " + minutes + " " + PPApp.appContext.getString(R.string.time_min);
            }
            if (seconds1 > 0) {
                m_strTime += " " + seconds1 + " " + PPApp.appContext.getString(R.string.time_sec);
            }
        }
        return m_strTime;
    }

    public String formatSensitivity(int nSettingValue) {
        final String sLabel;

        // Only 0, 10, 20, 30 and 40 have labels; any other value is logged and shown as an invalid
        // setting.
        switch (nSettingValue) {

            case 0:
                sLabel = getString(R.string.sensitivity_tiny);
                break;

            case 10:
                sLabel = getString(R.string.sensitivity_small);
                break;

            case 20:
                sLabel = getString(R.string.sensitivity_normal);
                break;

            case 30:
                sLabel = getString(R.string.sensitivity_large);
                break;

            case 40:
                sLabel = getString(R.string.sensitivity_huge);
                break;

            default:
                Logger.logDebug(TAG, "sensitivity = " + nSettingValue);
                sLabel = "INVALID SETTING!!!";
        }
        return sLabel;
    }

    public String formatMotionAlarm(int nSettingValue) {

        String Text;

        Logger.logDebug(TAG, "HumanReadableMotionAlarm = " + nSettingValue);

        // Values 0 to 4 pick one of five string resources; any other value is logged and shows the
        // invalid text.
        switch (nSettingValue) {
            case 0:
                Text = appContext.getResources().getString(R.string.video_setting_disable_text);
                break;
            case 1:
                Text = appContext.getResources().getString(R.string.motion_alarm_sound);
                break;
            case 2:
                Text = appContext.getResources().getString(R.string.motion_alarm_beep_1_time);
                break;
            case 3:
                Text = appContext.getResources().getString(R.string.motion_alarm_beep_2_time);
                break;
            case 4:
                Text = appContext.getResources().getString(R.string.motion_alarm_beep_3_time);
                break;

            default:
                Logger.logDebug(TAG, "motion activate alarm = " + nSettingValue);
                Text = "INVALID SETTING!!!";
        }

        return Text;

    }
    public void loadDisplayName() {
        // With no stored first name, the display name is the e-mail text before the first "@".
        // With a first name, the last name is added when one is stored and nonempty. Code 53 goes
        // to cameraHandler once a name is set.
        if (PPApp.appSettings.getUserFirstName() == null || PPApp.appSettings.getUserFirstName().equalsIgnoreCase("")) {
            // fall back to the part of the e-mail address before '@'
            String userName = userInfo.sUserEmail;
            String[] arrayUserName = null;

            arrayUserName = userName.split("@");
            displayName = arrayUserName[0].toString();
        } else {
            if (PPApp.appSettings.getUserFirstName() != null && PPApp.appSettings.getUserLastName() != null) {
                if (PPApp.appSettings.getUserLastName().equals("")) {
                    displayName = PPApp.appSettings.getUserFirstName();
                } else {
                    displayName = PPApp.appSettings.getUserFirstName() + " " + PPApp.appSettings.getUserLastName();
                }
            } else {
                displayName = PPApp.appSettings.getUserFirstName();
            }
        }
        if (displayName != null) {
            postToCameraHandler(53);
        } else {
            displayName = "";
        }
    }

    public void refreshAllSettings() {
        // Writes the name and subtexts from deviceCommand, then posts one code per toggle state. A
        // flash value other than 0 or 1 posts neither 8 nor 9, and 84 is posted only when presets
        // exist.
        cameraNameEdit.setText(deviceCommand.getCameraName());
        updateArmCountdownText(deviceCommand.getMotionCountDownTime());
        updateSensitivityText(deviceCommand.getMotionSensitivity());
        updateMaxRecordText(deviceCommand.getMotionRecordSeconds());
        updateTimeBetweenText(deviceCommand.getRapidMotionStatus());
        updateMotionAlarmText(deviceCommand.getMotionActivatedAlarm());

        if (deviceCommand.getFlashOn() == 1) {
            postToCameraHandler(8);
        } else if (deviceCommand.getFlashOn() == 0) {
            postToCameraHandler(9);
        }
        if (deviceCommand.getAudioStreaming() == 1) {

            postToCameraHandler(3);
        } else {
            postToCameraHandler(4);
        }

        if (deviceCommand.getVideoStreaming() == 1) {
            postToCameraHandler(15);
        } else {
            postToCameraHandler(16);
        }

        if (deviceCommand.getAccessCameraSettings() == 1) {
            postToCameraHandler(17);
        } else {
            postToCameraHandler(18);
        }

        if (deviceCommand.getAlwaysRecordMaxStatus() == 1) {
            postToCameraHandler(55);
        } else{
            postToCameraHandler(54);
        }

        if(deviceCommand.getVantagePointLocations().size() > 0) {
            postToCameraHandler(84);
        }
    }

    public void refreshVantageSlots() {

        // Hides all three slots, then shows one per sequence entry in order: "2,0" puts preset 2
        // in slot 1 and preset 0 in slot 2. Entries past the third are counted but not shown. A
        // non-numeric entry makes parseInt throw.
        slot1Layout.setVisibility(View.GONE);
        slot2Layout.setVisibility(View.GONE);
        slot3Layout.setVisibility(View.GONE);

        if (vantagePointsPanel.getVisibility() == View.VISIBLE) {
            editVantagePointsText.setVisibility(View.VISIBLE);
            addVantagePointRow.setVisibility(View.VISIBLE);
            cameraSwitchLayout.setVisibility(View.GONE);
        }

        String vps = deviceCommand.getVantageSequence();
        String[] sequence = vps.split(",");
        int iViewCount = 0;
        if (vps.length() > 0 && !"-1".equals(vps)) {
            for (String sIndex : sequence) {
                int index = Integer.parseInt(sIndex);
                PtzPreset vp = deviceCommand.getVantagePointAtIndex(index);
                String sTime = vp.getFormattedTimer();
                String sName = vp.getName();
                switch (iViewCount) {
                    case 0:
                        slot1Layout.setVisibility(View.VISIBLE);
                        slot1NameText.setText(sName);
                        slot1TimeText.setText(sTime);
                        break;
                    case 1:
                        slot2Layout.setVisibility(View.VISIBLE);
                        slot2NameText.setText(sName);
                        slot2TimeText.setText(sTime);
                        break;
                    case 2:
                        slot3Layout.setVisibility(View.VISIBLE);
                        slot3NameText.setText(sName);
                        slot3TimeText.setText(sTime);
                        break;
                }
                iViewCount++;
                Logger.logDebug(TAG, "View Count = " + iViewCount);
            }
        }

        // With three or more entries the add row is hidden. With none, the Edit text goes and edit
        // mode is toggled only if it is on.
        if (iViewCount > 2) {
            addVantagePointRow.setVisibility(View.GONE);
        } else if (iViewCount == 0) {
            editVantagePointsText.setVisibility(View.GONE);
            if (isEditMode) {
                toggleEditMode();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The locks are acquired and all four handlers registered under TAG before connect()
        // issues its first request. The receiver is registered afterwards, and its first sticky
        // delivery is skipped.
        wakeLock.acquire();
        wifiLock.acquire();
        deviceManager.registerHandler(messageHandler, TAG);
        userManager.registerHandler(messageHandler, TAG);
        serverConfig.registerHandler(messageHandler, TAG);
        settingsManager.registerHandler(messageHandler, TAG);
        connect();

        IntentFilter m_IntentFilter = new IntentFilter();
        m_IntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        if (!receiverRegistered) {
            registerReceiver(connectivityReceiver, m_IntentFilter);
            receiverRegistered = true;
        }

        // The back and gesture paths open 3000 ms after resuming.
        enableContinueAfterDelay(3000);
    }

    public void enableContinueAfterDelay(int delay) {

        // The Handler binds to the main thread because onResume runs there, so the flag is set on
        // that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                continueAllowed = true;
            }
        }, delay);
    }

    public void setPlayerProgress(int progress) {
        // Each call records the state, looks up the overlay again, and hides the continue button
        // and the disconnection overlay before applying the state. progressCounter rises by 10 for
        // states 1, 3, 4, 6, 7 and 8, and resets on 0 and 12. A run of 0, 1, 3, 4, 6 shows 0, 10,
        // 20, 30, 40, and state 8 then fills the bar to 100.
        playProgressState = progress;

        playProgressLayout = findViewById(R.id.lay_playProgress);
        Button m_btnContinueWatching = (Button) playProgressLayout.findViewById(R.id.btn_continue_watching);
        m_btnContinueWatching.setVisibility(View.GONE);

        TextView tv_Progress = (TextView) playProgressLayout.findViewById(R.id.tv_playProgress);
        if (disconnectionDummyLayout.getVisibility() == View.VISIBLE) {
            disconnectionDummyLayout.setVisibility(View.GONE);
        }
        switch (progress) {
            case 0:
                // Contacting the server
                playProgressLayout.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.state_contacting_server));
                if (playProgressBar != null) {
                    progressCounter = 0;
                    playProgressBar.setProgress(progressCounter);
                }
                //Resetting the "optionsBtn"
                resetOptionsButton();
                break;
            case 1:
                // Connecting to the camera
                playProgressLayout.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.state_connecting_camera));
                if (playProgressBar != null) {
                    progressCounter += 10;
                    playProgressBar.setProgress(progressCounter);
                }
                break;
            case 2:
                break;
            case 3:
                // Waiting for the camera
                playProgressLayout.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.state_waiting_camera));
                if (playProgressBar != null) {
                    progressCounter += 10;
                    playProgressBar.setProgress(progressCounter);
                }
                break;
            case 4:
                // Setting up the player
                tv_Progress.setText(getString(R.string.state_setup_player));
                if (playProgressBar != null) {
                    progressCounter += 10;
                    playProgressBar.setProgress(progressCounter);
                }
                break;
            case 5:
                break;
            case 6:
                // Starting the player
                tv_Progress.setText(getString(R.string.state_start_player));
                if (playProgressBar != null) {
                    progressCounter += 10;
                    playProgressBar.setProgress(progressCounter);
                }
                break;
            case 7:
                if (playProgressBar != null) {
                    progressCounter += 10;
                    playProgressBar.setProgress(progressCounter);
                }
                break;
            case 8:
                // The player is now playing
                if (playProgressBar != null) {
                    progressCounter += 10;
                    playProgressBar.setProgress(progressCounter);
                    playProgressBar.setProgress(100);
                }
                playProgressLayout.setVisibility(View.GONE);
                updateStreamingState();
                startStreamTimer();

                postToCameraHandler(62);
                break;
            case 9:
                // No network
                playProgressLayout.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.text_state_no_network));
                if (playProgressBar != null) {
                    playProgressBar.setProgress(0);
                }
                if (informationText.getVisibility() == View.VISIBLE) {
                    informationText.setVisibility(View.INVISIBLE);
                }
                break;
            case 10:
                // Viewer idle: offer to continue watching and sound a tone
                int iCounter_EndTime = streamTimerSeconds;
                m_btnContinueWatching.setOnClickListener(clickListener);
                m_btnContinueWatching.setVisibility(View.VISIBLE);

                // Only this state shows the continue button. The tone and the release of its
                // generator use the same length, so the generator is freed when the tone ends.
                final ToneGenerator tg = new ToneGenerator(4, 100);
                tg.startTone(93, iCounter_EndTime);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tg.release();
                    }
                }, iCounter_EndTime);
                tv_Progress.setText(getString(R.string.text_state_viewer_idle));

                if (playProgressBar != null) {
                    playProgressBar.setProgress(100);
                }
                playProgressLayout.setVisibility(View.VISIBLE);
                break;
            case 11:
                playProgressLayout.setVisibility(View.GONE);
                break;
            case 12:
                // Camera offline
                playProgressLayout.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.state_offline));

                // The offline state also sets isPlaying, which cameraConnectedStatus(7) reads
                // later.
                isPlaying = true;
                if (playProgressBar != null) {
                    progressCounter = 0;
                    playProgressBar.setProgress(progressCounter);
                }
                if (informationText.getVisibility() == View.VISIBLE) {
                    informationText.setVisibility(View.INVISIBLE);
                }

                disconnectionDummyLayout.setVisibility(View.VISIBLE);
                break;
            default:
                Logger.logError(TAG, "BAD player progress state: " + progress);
                break;
        }
    }

    public void updateStreamingState() {

        // Acts only while playing. With video streaming off, the overlay stays up with the
        // disabled message. Otherwise the overlay is hidden, and code 62 is posted unless the
        // options are open.
        if (playProgressState == 8) {

            playProgressLayout = findViewById(R.id.lay_playProgress);
            Button m_btnContinueWatching = (Button) playProgressLayout.findViewById(R.id.btn_continue_watching);
            m_btnContinueWatching.setVisibility(View.GONE);

            TextView tv_Progress = (TextView) playProgressLayout.findViewById(R.id.tv_playProgress);
            // Video Streaming is Off
            if (deviceCommand.getVideoStreaming() == 0) {
                playProgressLayout.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.text_video_streaming_is_disabled));

            } else {

                if ( optionsLayout.getVisibility() != View.VISIBLE ) {
                    postToCameraHandler(62);
                }


                playProgressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs only in stream mode 3. The delay is streamTimerSeconds seconds: 1800 gives 1,800,000 ms
     * (30 min) and 43200 gives 43,200,000 ms (12 h). Timer.schedule throws
     * IllegalArgumentException on a negative delay.
     */
    public void startStreamTimer() {
        if (deviceCommand.getStreamMode() == 3) {
            // cancelTimers also stops a running countdown, so only one StartCountdownTask schedule
            // is ever pending. streamTimerSeconds * 1000 is computed as an int.
            cancelTimers();
            hideTimer = new Timer();
            hideTask = new StartCountdownTask();
            hideTimer.schedule(hideTask, streamTimerSeconds * 1000);
        }
    }

    public void cancelTimers() {
        // Each timer and task is cancelled and nulled. A cancelled CountDownTimer does not run
        // onFinish.
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    public void setBufferProgress(int progress) {
        // Called by ProgressChromeClient with the page load percentage.
        webViewProgressBar.setProgress(progress);
    }

    private void loadEmptyPage(WebView view) {
        String customErrorPageHtml = "<html></html>";
        // Replaces the failed page with an empty document, passing null as the encoding.
        view.loadData(customErrorPageHtml, "text/html", null);
    }

    public boolean hasSpace(String spaceCheck) {
        // Only the ASCII space counts; tabs and other whitespace do not. Null and empty strings
        // give false.
        if (spaceCheck != null) {
            for (int i = 0; i < spaceCheck.length(); i++) {
                if (spaceCheck.charAt(i) == ' ') {
                    return true;
                }
            }
        }
        return false;
    }

    //Screen
    public View cameraView, menuView, settingsView, toolbarView, controlsPanel, overlayView;
    /**
     * streamTimerSeconds holds the stream-timer length in seconds, read from the system property in
     * case 200. setPlayerProgress(10) also uses it as the tone length in milliseconds.
     */
    private int progressCounter = 0;

    /**
     * Dispatches results by request id. Streaming runs 102 (host info) → 104 (streaming server) →
     * 601 (viewer session). User info runs 121 → system property 200 → current measurements 170.
     */
    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {

        switch (reqid) {
            case 121:
                Logger.logDebug(TAG, "REQ_USER_INFO SUCCESS");

                //Show Settings UI if its a Pro user
                if (userManager.hasProVideoService()) {
                    // The property name differs for pro and free accounts, and its result sets
                    // streamTimerSeconds in the 200 case. Pro accounts also get the privacy text
                    // row shown.
                    settingsManager.requestUserProperty(TAG, "android-pro-countdown_timer_total_seconds");
                    privacyTextLayout.setVisibility(View.VISIBLE);
                    privacyTextLayout.setBackgroundResource(R.drawable.camera_setting_bg_rect);
                } else {
                    settingsManager.requestUserProperty(TAG, "android-free-countdown_timer_total_seconds");
                }

                userInfo = userManager.getUserInfo();

                // Retrieve linked twitter username
                if ((userInfo.userAuthModelList != null) && (userInfo.userAuthModelList.size() > 0)) {
                    // Scans the linked accounts for app id "2". The first match marks the account
                    // as linked, keeps its user name, loads the display name and posts 43. With no
                    // match, the status is unchanged.
                    int oAuthlistCount = userInfo.userAuthModelList.size();

                    for (int i = 0; i < oAuthlistCount; i++) {

                        PPUserAuthModel oAuthModelTwitter = userInfo.userAuthModelList.get(i);

                        if (oAuthModelTwitter.sAppId.equalsIgnoreCase("2")) {
                            deviceCommand.setTwitterStatus(1);
                            twitterUserName = oAuthModelTwitter.sUserName;

                            loadDisplayName();
                            postToCameraHandler(43);
                            break;
                        }
                    }
                }
                break;
            case 161:
                try {
                    Logger.logDebug(TAG, "REQ_PUT_DEVICE_PROPERTY_SUCCESS");
                    sendUserRegistration();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared so that a later success page is handled again.
                twitterSuccessHandled = false;
                break;
            case 122:
                try {
                    Logger.logDebug(TAG, "REQ_UPDATE_USER_INFO_SUCCESS");
                    // The stored name follows the split made in sendUserRegistration. An empty
                    // name, or one without a space, becomes the first name with an empty last
                    // name. A null displayName throws, and the exception is only printed.
                    if (displayName.isEmpty() || (!hasSpace(displayName))) {
                        PPApp.appSettings.setUserFirstName(displayName);
                        PPApp.appSettings.setUserLastName("");
                        Logger.logDebug(TAG, "updated m_strUserName = " + displayName);
                    } else {
                        PPApp.appSettings.setUserFirstName(firstName);
                        PPApp.appSettings.setUserLastName(lastName);
                        Logger.logDebug(TAG, "updated m_strFirstName = " + firstName);
                        Logger.logDebug(TAG, "updated m_strLastName = " + lastName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 162:
                try {
                    // Clears the pending session flag and applies the device properties. It then
                    // posts 43 when auto share is on and 44 otherwise, followed by 47.
                    connectionRequested = false;
                    MotionParamsParser.applyProperties(deviceProperties, deviceCommand);
                    Logger.logDebug(TAG, "REQ_GET_DEVICE_PROPERTY SUCCESS");

                    //If Intial state is AutoShare, update Twitter Warning Button
                    if (deviceCommand.getTwitterAutoShare() == 1) {
                        postToCameraHandler(43);
                    } else {
                        postToCameraHandler(44);
                    }
                    postToCameraHandler(47);
                    DialogHelper.dismissProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 170:
                try {
                    List<PPDeviceParameterModel> parameterList = deviceManager.getDeviceParameters();
                    int iListSize = parameterList.size();
                    boolean bRecordingStatu = false;
                    if (iListSize > 0) {
                        // Only the last entry of the parameter list is scanned for recordStatus
                        // "1". An empty list counts as not recording.
                        List<PPDeviceParameterInfoModel> deviceParameterInfoList = parameterList.get(iListSize - 1).getDeviceParametersInfoModel();
                        for (PPDeviceParameterInfoModel currentParamInfoModels : deviceParameterInfoList) {
                            if (currentParamInfoModels.getName().equals("recordStatus")) {
                                if (currentParamInfoModels.getValue() != null) {
                                    if (currentParamInfoModels.getValue().equals("1")) {
                                        bRecordingStatu = true;
                                    }
                                }
                            }
                        }
                        Logger.logDebug(TAG, "Record Status = " + bRecordingStatu);
                    }

                    // While recording, parameters are not applied and no connection starts. Only
                    // the recording-in-progress layout is shown, and not when waitingForRecording
                    // is set.
                    if ((bRecordingStatu) && (!isSwitching)) {
                        if (!waitingForRecording) {
                            playProgressLayout.setVisibility(View.VISIBLE);
                            recordingInProgressText.setVisibility(View.VISIBLE);
                            recordingProgressLayout.setVisibility(View.VISIBLE);
                        }
                        Logger.logDebug(TAG, "REQ_GET_SINGLE_DEVICE_PARAMETER SUCCESS FOR RECORDING STATUS CHECK ");
                    } else {

                        Logger.logDebug(TAG, "REQ_GET_SINGLE_DEVICE_PARAMETER SUCCESS");
                        // When not recording, the parameters are applied and the status check
                        // stops. On the first pass, isSwitching becomes true and connect() builds
                        // the session. On later passes every setting is posted as a camera code
                        // and measurements are requested again, so each later 170 result repeats
                        // this block.
                        deviceParameters = deviceManager.getDeviceParameters();
                        MotionParamsParser.applyParameters(deviceParameters, deviceCommand);
                        cancelRecordStatusCheck();

                        if (!isSwitching) {
                            isSwitching = true;
                            recordingInProgressText.setVisibility(View.GONE);
                            recordingProgressLayout.setVisibility(View.GONE);
                            connect();
                        } else {
                            // Handle flash
                            if (deviceCommand.getFlashOn() == -1) {
                                // -1 posts 28 and any other flash value posts 27, in line with
                                // updateFlashIndicator, where -1 hides the flash row.
                                postToCameraHandler(28);
                            } else {
                                postToCameraHandler(27);
                            }

                            // Handle Motion Detection Initial State
                            if (deviceCommand.getMotionStatus() == 1) {
                                postToCameraHandler(19);
                            } else {
                                postToCameraHandler(20);
                            }

                            // Handle Auditory Detection Initial State
                            if (deviceCommand.getAudioDetectionStatus() == 1) {
                                postToCameraHandler(58);
                            } else {
                                postToCameraHandler(57);
                            }

                            if (deviceCommand.getRobotConnectionStatus() != 0) {
                                postToCameraHandler(64);
                            } else {
                                postToCameraHandler(63);
                            }

                            // Handle Twitter Warning Initial State
                            if (deviceCommand.getTwitterWarningStatus() == 1) {
                                postToCameraHandler(45);
                            } else {
                                postToCameraHandler(46);
                            }



                            if (deviceCommand.getAlwaysRecordMaxStatus() == 1) {
                                postToCameraHandler(55);
                            } else {
                                postToCameraHandler(54);
                            }

                            // These codes refresh the remaining settings in a fixed order. 84 is
                            // posted here even with no presets, unlike in refreshAllSettings.
                            postToCameraHandler(32);
                            postToCameraHandler(14);
                            postToCameraHandler(69);
                            postToCameraHandler(77);
                            postToCameraHandler(41);
                            postToCameraHandler(42);
                            postToCameraHandler(21);
                            postToCameraHandler(83);
                            postToCameraHandler(84);


                            DialogHelper.dismissProgress();

                            if (deviceCommandListener != null) {
                                deviceCommandListener.getLatestParamFromServer(true);
                            }

                            deviceManager.requestCurrentMeasurements(TAG, deviceId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 200:
                try {

                    Logger.logDebug(TAG, "REQ_GET_SYSTEM_PROPERTY SUCCESS");
                    // Specific Case for Stream Timer. Hence, Grap & register it here.
                    String strStreamTimerSeconds;
                    try {
                        // A non-numeric string leaves streamTimerSeconds at its previous value,
                        // which starts at 0. A result that is not a String is caught by the outer
                        // catch, and then the measurements request is skipped.
                        strStreamTimerSeconds = (String) result;
                        // The result is cast to String and parsed as seconds. A negative value
                        // falls back to 43200 (12 hours) for pro accounts or 1800 (30 minutes)
                        // otherwise.
                        streamTimerSeconds = Integer.parseInt(strStreamTimerSeconds);

                        // Ensure a proper return Value if nothing is returned
                        if (streamTimerSeconds < 0) {
                            if (userManager.hasProVideoService()) {
                                streamTimerSeconds = 43200;
                            } else {
                                streamTimerSeconds = 1800;
                            }
                        }
                    } catch (NumberFormatException exception) {
                        exception.printStackTrace();
                    }

                    // Start the Stream Timer
                    if (playProgressState == 8) {
                        // If playback started before this result arrived, the timer is restarted
                        // with the new length.
                        startStreamTimer();
                    }

                    // Measurements are requested whenever the steps above do not throw, which
                    // leads back to the 170 handler.
                    deviceManager.requestCurrentMeasurements(TAG, deviceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 102:
                connectionSettings = serverConfig.getConnectionSettings();
                if (connectionSettings != null) {
                    String sSSLDeviceIo;
                    // Only servers of type "deviceio" are used, and when several match, the last
                    // one wins. The host gets an https or http scheme from its SSL flag, and the
                    // host, port and flag are stored in app settings.
                    for (PPConnectionSettingsModel currConnSetting : connectionSettings) {
                        for (PPServerInformationModel currServerInfo : currConnSetting.getServerInformation()) {
                            if (currServerInfo.getType().equals("deviceio")) {
                                if (currServerInfo.getSsl().equalsIgnoreCase("true")) {
                                    sSSLDeviceIo = "true";
                                    deviceIoHost = "https://" + currServerInfo.getHost();
                                } else {
                                    sSSLDeviceIo = "false";
                                    deviceIoHost = "http://" + currServerInfo.getHost();
                                }
                                deviceIoPort = currServerInfo.getPort();

                                PPApp.appSettings.setDeviceIoHost(deviceIoHost);
                                PPApp.appSettings.setDeviceIoPort(deviceIoPort);
                                PPApp.appSettings.setDeviceIoSsl(sSSLDeviceIo);

                                Logger.logDebug(TAG, "device io,  sHostName = " + deviceIoHost);
                                Logger.logDebug(TAG, "device io,  sPortNum = " + deviceIoPort);
                                Logger.logDebug(TAG, "device io,  sSSL = " + sSSLDeviceIo);
                            }
                        }
                    }
                }

                // The overlay restarts at state 0, and the streaming server is requested next
                // whether or not a deviceio server was found.
                setPlayerProgress(0);

                serverConfig.requestServer(TAG, "streaming", deviceId, "true", null, "presence", "presence");
                Logger.logDebug(TAG, "REQ_GET_HOST_INFORMATION SUCCESS");
                break;
            case 104:
                serverModel = serverConfig.getServerModel();
                // Only a "streaming" server fills streamingInfo and the host and port fields.
                // requestConnection runs in either case, with the previous values when the type
                // differs.
                if (serverModel.getType().equals("streaming")) {
                    if (serverModel.getSsl().equalsIgnoreCase("true")) {
                        streamingInfo.bWebsocketServerSsl = true;
                        hostName = "https://" + serverModel.getHost();
                    } else {
                        streamingInfo.bWebsocketServerSsl = false;
                        hostName = "http://" + serverModel.getHost();
                    }

                    streamingInfo.sWebsocketServer = serverModel.getHost();
                    streamingInfo.sWebsocketPort = serverModel.getPort();
                    streamingPort = serverModel.getPort();

                    Logger.logDebug("PPVideoCallViewer", "REQ_GET_SERVER Streaming,  HostStreaming = " + hostName);
                    Logger.logDebug("PPVideoCallViewer", "REQ_GET_SERVER Streaming,  PortStreaming  = " + streamingPort);
                }
                requestConnection();
                Logger.logDebug(TAG, "REQ_GET_SERVER SUCCESS");

                break;
            case 601:
                // Dismiss any prompts.
                DialogHelper.dismissProgress();

                Logger.logDebug(TAG, "REQ_GET_STREAMING_SESSION_VIEWER SUCCESS");

                try {
                    // Build the websocket server URL
                    if (streamingInfo.sWebsocketServer != null) {
                        StringBuilder sbURL = new StringBuilder();
                        if (streamingInfo.bWebsocketServerSsl) {
                            sbURL.append("wss://");
                        } else {
                            sbURL.append("ws://");
                        }
                        sbURL.append(streamingInfo.sWebsocketServer);
                        sbURL.append(":");
                        sbURL.append(streamingInfo.sWebsocketPort);
                        sbURL.append("/streaming/viewer");
                        STREAMING_URL = sbURL.toString();
                    }

                    // User info is requested before the socket step. replaceWebSocket makes
                    // connectWebSocket replace webSocketConnection when a() returns true.
                    setPlayerProgress(1);

                    userManager.requestUserInfo(TAG, null, null);

                    if (!isFinishing()) {
                        replaceWebSocket = true;
                        connectWebSocket();
                    }

                    // Posted only when the URL and socket steps did not throw.
                    postToCameraHandler(61);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 141:
                DialogHelper.dismissProgress();
                Logger.logDebug(TAG, "REQ_TWITTER_USER_INFO SUCCESS");
                // The same scan as in case 121, but a match also posts 43 to mainHandler.
                userInfo = userManager.getUserInfo();

                // Retrieve linked twitter username
                if ((userInfo.userAuthModelList != null) && (userInfo.userAuthModelList.size() > 0)) {
                    int oAuthlistCount = userInfo.userAuthModelList.size();

                    for (int i = 0; i < oAuthlistCount; i++) {
                        PPUserAuthModel oAuthModelTwitter = userInfo.userAuthModelList.get(i);

                        if (oAuthModelTwitter.sAppId.equalsIgnoreCase("2")) {
                            deviceCommand.setTwitterStatus(1);
                            twitterUserName = oAuthModelTwitter.sUserName;

                            //Intialize Display Name
                            loadDisplayName();
                            postToCameraHandler(43);
                            postToMainHandler(43);
                            break;

                        }
                    }
                }
                break;
        }
    }
	public TextView titleView;

	private class PageWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.logDebug("PPTwitterLogInActivity", "url = " + url);

			// Every link is loaded in this same web view; returning false also lets the web view
			// handle the URL itself.
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Only a host lookup failure replaces the page with an empty document; other errors
			// keep the web view's own error page.
			if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
				loadEmptyPage(view);
				Logger.logDebug("PPTwitterLogInActivity", "errorCode = " + errorCode);
			}
		}

		@Override
		@SuppressLint("NewApi")
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			pageLoadStartTime = System.currentTimeMillis();

			//Loading 속도 계산용 =============================================================================================================================
			Logger.logError("WebView Start Loading :", url);
			//===============================================================================================================================================
		}

		@Override
		@SuppressLint("NewApi")
		public void onPageFinished(WebView view, String url) {
			// Cookies are synced on every finished page, before the URL is checked.
			CookieSyncManager.getInstance().sync();
			super.onPageFinished(view, url);

			//Loading 속도 계산용 =============================================================================================================================
			Logger.logError("WebView Finished loading :", url);

			pageLoadEndTime = System.currentTimeMillis();
			pageLoadDuration = pageLoadEndTime - pageLoadStartTime;
			//===============================================================================================================================================

			if (url.contains("success")) {
				// The URL is matched by substring, and "success" is checked first, so a URL
				// containing both words counts as success. Both outcomes hide the web view layout.
				// Success marks the account as linked and requests user locations; fail marks it
				// as unlinked.
				twitterWebViewLayout.setVisibility(View.GONE);
				Toast.makeText(appContext, "Success", Toast.LENGTH_LONG).show();

				// twitterSuccessHandled makes the success handling run once, even if a success URL
				// finishes loading again; a device property failure (161) clears it.
				if (!twitterSuccessHandled) {
					twitterSuccessHandled = true;
					Logger.logError(TAG, "Btn Clicked");

					deviceCommand.setTwitterStatus(1);

					userManager.requestLocations(TAG);
				}

			} else if (url.contains("fail")) {
				twitterWebViewLayout.setVisibility(View.GONE);
				deviceCommand.setTwitterStatus(0);

				Toast.makeText(appContext, "Fail", Toast.LENGTH_LONG).show();
			}

			//Loading 속도 계산용 =============================================================================================================================
			Logger.logDebug("WebView Loading Test", "Start Time= " + pageLoadStartTime + " ,End Time= " + pageLoadEndTime + " ,Loading Time= " + pageLoadDuration);
			//===============================================================================================================================================

		}
	}

	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag) {

		// The Message is built from the request id and its arguments so that showMessageAlert can
		// read it, and it is recycled after the switch on every path.
		Message msg = messageHandler.obtainMessage(reqid, arg1, arg2, obj);

		switch (reqid) {
			case 102:
				Logger.logDebug(TAG, "REQ_GET_HOST_INFORMATION ERROR");
				break;
			case 601:
				DialogHelper.dismissProgress();
				// A wrong API key is recognised by the resource string here and in the 200, 170
				// and 162 cases, but by the literal "Wrong API key" in the 122 and 161 cases.
				// Either match opens the sign-in screen and finishes this activity.
				if (obj != null && obj.equals(getString(R.string.wrong_api_key))) {
					Intent intent = new Intent(appContext, PPRegisterOrSigninActivity.class);
					startActivity(intent);
					finish();
				}
				Logger.logError(TAG, "REQ_GET_STREAMING_SESSION_VIEWER ERROR");

				connectionRequested = false;

				if (arg2 == RequestManager.ERROR_NETWORK || arg2 == RequestManager.ERROR_HTTP || arg2 == RequestManager.ERROR_REPLY) {
					Logger.logError(TAG, "REQ_GET_STREAMING_SESSION_VIEWER ERROR_CONNECTION");
				}
				break;
			case 104:
				// Only arg2 29 reads the streaming server from the cached connection settings. The
				// session is requested in every case, using whatever host and port were last
				// filled.
				if (arg2 == 29) {
					connectionSettings = serverConfig.getConnectionSettings();
					if (connectionSettings != null) {
						for (PPConnectionSettingsModel currConnSetting : connectionSettings) {
							for (PPServerInformationModel currServerInfo : currConnSetting.getServerInformation()) {
								if (currServerInfo.getType().equals("streaming")) {
									if (currServerInfo.getSsl().equalsIgnoreCase("true")) {
										streamingInfo.bWebsocketServerSsl = true;
										hostName = "https://" + currServerInfo.getHost();
									} else {
										streamingInfo.bWebsocketServerSsl = false;
										hostName = "http://" + currServerInfo.getHost();
									}
									streamingInfo.sWebsocketServer = currServerInfo.getHost();
									streamingInfo.sWebsocketPort = currServerInfo.getPort();

									streamingPort = currServerInfo.getPort();

									Logger.logDebug("PPVideoCallViewer", "Streaming,  HostStreaming = " + hostName);
									Logger.logDebug("PPVideoCallViewer", "Streaming,  PortStreaming  = " + streamingPort);
								}
							}
						}
					}
				}
				requestConnection();
				Logger.logError(TAG, "REQ_GET_SERVER FAILURE");
				break;
			case 121:
				DialogHelper.dismissProgress();
				Logger.logError(TAG, "REQ_USER_INFO ERROR");

				connectionRequested = false;

				if (arg2 == RequestManager.ERROR_NETWORK || arg2 == RequestManager.ERROR_HTTP || arg2 == RequestManager.ERROR_REPLY) {
					Logger.logError(TAG, "REQ_USER_INFO ERROR_CONNECTION");
				}

				// Even on failure, the cached user info is scanned for a linked account, as on
				// success.
				userInfo = userManager.getUserInfo();

				if (userInfo.userAuthModelList != null && userInfo.userAuthModelList.size() > 0) {
					PPUserAuthModel oAuthModelTwitter;
					int oAuthlistCount = userInfo.userAuthModelList.size();
					for (int i = 0; i < oAuthlistCount; i++) {
						oAuthModelTwitter = userInfo.userAuthModelList.get(i);
						if (oAuthModelTwitter.sAppId.equalsIgnoreCase("2")) { //Twitter
							deviceCommand.setTwitterStatus(1);

							twitterUserName = oAuthModelTwitter.sUserName;
							loadDisplayName();
							postToCameraHandler(43);

							break;
						}
					}
				}
				break;
			case 122:
				try {
					if (obj == null) {
						DialogHelper.showAlert(appContext, 4);
						// This break leaves the whole switch, so the arg2 log below is skipped for
						// a null object, while recycle() still runs.
						break;
					} else {
						if (obj.equals("Wrong API key")) {
							Intent intent = new Intent(appContext, PPRegisterOrSigninActivity.class);
							startActivity(intent);
							finish();
							break;
						} else {
							DialogHelper.showMessageAlert(appContext, msg);
						}
					}

					// Reached only for a non-null object other than the wrong-key text.
					if (arg2 == RequestManager.ERROR_HTTP) {
						Logger.logError(TAG, "REQ_UPDATE_USER_INFO_ERROR");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 141:
				DialogHelper.dismissProgress();
				Logger.logError(TAG, "REQ_TWITTER_USER_INFO ERROR");

				if (arg2 == RequestManager.ERROR_NETWORK || arg2 == RequestManager.ERROR_HTTP || arg2 == RequestManager.ERROR_REPLY) {
					Logger.logError(TAG, "REQ_TWITTER_USER_INFO ERROR_CONNECTION");
				}

				// This scan uses the userInfo field as it stands, without refreshing it from
				// userManager as the 121 failure does.
				if (userInfo.userAuthModelList != null && userInfo.userAuthModelList.size() > 0) {
					PPUserAuthModel oAuthModelTwitter;
					int oAuthlistCount = userInfo.userAuthModelList.size();
					for (int i = 0; i < oAuthlistCount; i++) {
						oAuthModelTwitter = userInfo.userAuthModelList.get(i);
						if (oAuthModelTwitter.sAppId.equalsIgnoreCase("2")) { //Twitter
							deviceCommand.setTwitterStatus(1);

							twitterUserName = oAuthModelTwitter.sUserName;
							loadDisplayName();
							postToCameraHandler(43);

							postToMainHandler(43);

							break;
						}
					}
				}
				break;
			case 200:
				try {
					DialogHelper.dismissProgress();
					if (obj != null && obj.equals(getString(R.string.wrong_api_key))) {
						Intent intent = new Intent(appContext, PPRegisterOrSigninActivity.class);
						startActivity(intent);
						finish();
					}

					connectionRequested = false;
					Logger.logError(TAG, "REQ_GET_SYSTEM_PROPERTY ERROR");

					if (arg2 == RequestManager.ERROR_NETWORK || arg2 == RequestManager.ERROR_HTTP || arg2 == RequestManager.ERROR_REPLY) {
						Logger.logError(TAG, "REQ_GET_SYSTEM_PROPERTY ERROR_CONNECTION");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 170:
				try {
					DialogHelper.dismissProgress();
					if (obj != null && obj.equals(getString(R.string.wrong_api_key))) {
						Intent intent = new Intent(appContext, PPRegisterOrSigninActivity.class);
						startActivity(intent);
						finish();
					}
					Logger.logError(TAG, "REQ_GET_SINGLE_DEVICE_PARAMETER ERROR");
					connectionRequested = false;

					if (arg2 == RequestManager.ERROR_NETWORK || arg2 == RequestManager.ERROR_HTTP || arg2 == RequestManager.ERROR_REPLY) {
						Logger.logError(TAG, "REQ_GET_SINGLE_DEVICE_PARAMETER ERROR_CONNECTION");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 161:
				try {
					if (obj == null) {
						DialogHelper.showAlert(appContext, 4);
					} else {
						if (obj.equals("Wrong API key")) {
							Intent intent = new Intent(appContext, PPRegisterOrSigninActivity.class);
							startActivity(intent);
							finish();
						} else {
							DialogHelper.showMessageAlert(appContext, msg);

							if (arg2 == RequestManager.ERROR_HTTP) {
								Logger.logError(TAG, "REQ_PUT_DEVICE_PROPERTY_ERROR");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Cleared on failure as well as on success, so another success page can be
				// handled.
				twitterSuccessHandled = false;
				break;
			case 162:
				try {
					connectionRequested = false;
					DialogHelper.dismissProgress();
					if (obj != null && obj.equals(getString(R.string.wrong_api_key))) {
						Intent intent = new Intent(appContext, PPRegisterOrSigninActivity.class);
						startActivity(intent);
						finish();
					}
					Logger.logError(TAG, "REQ_DEVICE_PROPERTY ERROR");

					if (arg2 == RequestManager.ERROR_NETWORK || arg2 == RequestManager.ERROR_HTTP || arg2 == RequestManager.ERROR_REPLY) {
						Logger.logError(TAG, "REQ_DEVICE_PROPERTY ERROR_CONNECTION");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}

		msg.recycle();
	}

	/**
	 * A CountDownTimer that drains playProgressBar and stops the stream when it finishes. running
	 * marks the span from the first tick to onFinish, which lets the continue button tell whether
	 * the countdown has ended.
	 */
	private class CountdownTimer extends CountDownTimer {
		private long totalDuration = 0;
		public boolean running = false;

		public CountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Kept so onTick can compute the remaining percentage.
			totalDuration = millisInFuture;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			running = true;

			// The arithmetic is done in long before the cast: 15000 ms left of 30000 gives 100 ×
			// 15000 / 30000 = 50.
			int progress = (int) (100 * millisUntilFinished / totalDuration);
			playProgressBar.setProgress(progress);
		}

		@Override
		public void onFinish() {
			playProgressBar.setProgress(0);

			// Stopping the viewer clears the request flag, releases the player and nulls it so
			// later null checks skip it.
			deviceCommand.setRequestAllParam(0);

			// webSocketConnection.b() is called before the player release, in the same order as on
			// network loss.
			if (webSocketConnection != null) {
				webSocketConnection.b();
			}

			if (streamPlayer != null) {
				streamPlayer.release();
				streamPlayer = null;
			}

			ViewGroup mContainer = (ViewGroup) findViewById(R.id.surfaceview);
			if (mContainer.getChildAt(1) != null) {
				mContainer.removeViewAt(1);
			}

			// running drops to false only here, so from this point the continue button requests a
			// new session instead of resuming.
			running = false;
			Logger.logDebug(TAG, "onFinish StopViewerTask");
		}
	}
}
