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

public class PPLocalViewerActivity extends Activity implements CameraViewerListener, ResponseListener {

	/**
	 * Forwards the web view's page loading progress to the activity.
	 */
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The activity is notified before the base class handles the same progress value.
			PPLocalViewerActivity.this.onPageProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}

	// Constants
	public static final String TAG = PPLocalViewerActivity.class.getSimpleName();
	private static String streamingViewerUrl = "ws://sandbox.streaming.example:8080/streaming/viewer";
	/**
	 * Static, so the value is shared by every instance of this activity and outlives any one of
	 * them within the process.
	 */
	private static boolean sessionStarted = false;
	/**
	 * Public and static, so other classes can read or change it with no instance at hand.
	 */
	public static boolean isActive = false;

	/**
	 * User interface components.
	 */
	public View headerView;
	public View footerView;
	public View slot1Layout;
	public ImageView slot1Icon;
	public TextView slot1NameText;
	public TextView slot1TimeText;
	public ImageView slot1Image;
	public View slot2Layout;
	public ImageView slot2Icon;
	public TextView slot2NameText;
	public TextView slot2TimeText;
	public ImageView slot2Image;
	public View slot3Layout;
	public ImageView slot3Icon;
	public TextView slot3NameText;
	public TextView slot3TimeText;
	public ImageView slot3Image;
	public TextView infoText;
	public TextView informationText;
	public TextView statusText;
	public Button leftButton;
	public Button centerButton;
	public Button rightButton;
	public TextView messageText;
	public View cameraNameLayout;
	public View cameraNameLayout2;
	public TextView cameraNameText;
	public EditText cameraNameEdit;
	public CameraController cameraController;

	// Main.
	public Context appContext = null;

	// Sleep and wake locks.
	private PowerManager.WakeLock wakeLock = null;
	private WifiManager.WifiLock wifiLock = null;
	private Message pendingMessage = null;

	// Messenger variables.
	private final Handler messageHandler = new ResponseHandler(this);
	private final Handler mainHandler = new MainHandler(this);
	private final Handler cameraHandler = new CameraHandler(this);
	/**
	 * Built from messageHandler, so responses to its requests go back through that
	 * ResponseHandler.
	 */
	private final RequestManager connectionHelper = new RequestManager(messageHandler);
	public final DeviceManager deviceManager = DeviceManager.getInstance();
	public final SessionManager sessionManager = SessionManager.getInstance();
	private final ParameterManager parameterManager = ParameterManager.getInstance();
	private final ServerConfig serverConfig = ServerConfig.getInstance();
	public a.a.a.d webSocketConnection = new a.a.a.d();
	public JSONObject cameraJson = null;
	public PPStreamingInfo streamingInfo = null;
	public View videoLayout = null;
	public View controlsView2 = null;
	public View controlsView22 = null;
	public View controlsView7 = null;
	public View controlsView8 = null;
	public View controlsView9 = null;
	public View cameraFlashLayout = null;

	// Other information.
	public boolean autoReconnect = true;
	public View advancedPanel = null;
	public View armCountdownLayout = null;
	public View cmdView = null;
	public ToggleButton flipToggle = null;
	public View maxRecordLayout = null;
	public EditText vantagePointNameEdit = null;
	public View focusPanel = null;
	public View speakerVolumeLayout = null;
	public TextView bitrateText = null;
	public View audioPanel = null;
	public View rotatePanel = null;
	public TextView vantagePointCountText = null;
	public View leftPanel = null;
	public View controlBar = null;
	public View allowVideoStreamingLayout = null;
	public View recordingLayout = null;
	public View presetLayout = null;
	public ToggleButton audioToggle = null;
	public View settingsLayout1 = null;
	public View settingsLayout2 = null;
	public View settingsLayout3 = null;
	public View settingsLayout4 = null;
	public TextView portLabel = null;
	public EditText portInput = null;
	public boolean isPtzEnabled = false;
	public int activePreset = 0;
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
	public Button startButton = null;
	public View logHeader = null;
	public View logContainer = null;
	private ScrollView logScroll = null;
	public View logPanel = null;
	public TextView logText = null;
	public TextView logStatusText = null;
	public ToggleButton modeToggle1 = null;
	public ToggleButton blackOutToggle = null;
	public ToggleButton detectAudioToggle = null;
	public ToggleButton allowAudioToggle = null;
	public ToggleButton allowVideoToggle = null;
	public ToggleButton modeToggle6 = null;
	public ToggleButton modeToggle7 = null;
	public ToggleButton modeToggle8 = null;
	public ToggleButton modeToggle9 = null;
	public ToggleButton modeToggle10 = null;
	public ProgressBar playProgressBar = null;
	public Button connectButton = null;
	private List<PPDeviceParameterModel> deviceParameters = null;
	private List<PPDevicePropertyModel> deviceProperties = null;
	private List<PPConnectionSettingsModel> connectionSettings = null;
	private PPServerInformationModel serverModel = null;
	private boolean isPlaying = false;
	private boolean isLoggedIn = false;
	private int selectedIndex = 0;
	private int brightnessLevel = 0;
	private int playerErrorCount = 0;
	private int reconnectCount = 0;
	private long lastFrameTime = 0L;
	private int frameCount = 0;
	private long pageLoadStartTime = 0L;
	private long connectTime = 0L;
	private long lastPingTime = 0L;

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
	public ProgressBar bufferProgressBar = null;
	public LinearLayout listLayout = null;
	public RelativeLayout disableVideoDummyLayout = null;
	public RelativeLayout disconnectionDummyLayout = null;
	private PPUserInfoModel userInfo = null;
	private CallManager callManager = null;
	public PPDeviceCommand deviceCommand = null;

	// Timer, TimerTask and more.
	private GestureDetector gestureDetector = null;
	private Timer hideTimer = null;
	private TimerTask hideTask = null;
	private ReconnectCountDownTimer reconnectTimer = null;
	private TimerTask pendingTask = null;
	private Timer statsTimer = null;
	private TimerTask statsTask = null;

	// Shutter sound.
	private SoundPool shutterSoundPool = null;
	private int shutterSoundId = 0;
	private int shutterStreamId = 0;
	private boolean isFullscreen = false;
	private boolean isLocked = false;
	private boolean isSwitching = false;
	private boolean continueAllowed = false;
	private boolean isPaused = false;
	private boolean connectionRequested = false;
	private boolean connectionPending = false;
	private boolean isRecording = false;

	// Animations.
	private Animation fadeAnimation = null;

	// Loading image.
	public ImageView loadingImage = null;

	// Ping Related.
	private Timer pingTimer = null;
	private TimerTask pingTask = null;
	private Timer heartbeatTimer = null;
	private TimerTask heartbeatTask = null;
	private Timer connectionTimer = null;
	private TimerTask connectionTimerTask = null;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * activity.
	 */
	private Handler uiHandler = new Handler();

	/**
	 * Streaming socket callbacks: applies camera parameters received as text and
	 * requests the session parameters once the socket is open.
	 */
	a.a.a.c.a_2 socketHandler = new a.a.a.c.a_2() {
		@Override
		public void a(String payload) {
			// Payloads that arrive once the activity is finishing are dropped, so neither
			// deviceCommand nor the preference flag changes.
			if (!PPLocalViewerActivity.this.isFinishing()) {
				Logger.logDebug(PPLocalViewerActivity.TAG,
						"onTextMessage() socket payload >>" + payload);
				try {
					PPLocalViewerActivity.this.deviceCommand.parseDataFromJson(JSONObject.parseObject(payload));
					// Runs only if parsing did not throw, so the flag marks a parse that
					// completed. The key is the device id followed by setCameraParam; a null
					// deviceId gives a key starting with "null".
					PPApp.appSettings.setFlag(true, PPLocalViewerActivity.this.deviceId + "setCameraParam");
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		// Binary payloads are ignored; only text payloads update the camera parameters.
		@Override
		public void a(byte[] payload) {}

		@Override
		public void a() {
			// Needs streamingInfo set before this callback fires, or it throws
			// NullPointerException. For a session id of abc the text sent is
			// {"sessionId":"abc","params":[]}, with an empty params array.
			PPLocalViewerActivity.this.webSocketConnection.a("{\"sessionId\":\"" + PPLocalViewerActivity.this.streamingInfo.sSessionId
					+ "\",\"params\":[]}");
			// Sent only after the session message above has been handed to the connection.
			PPLocalViewerActivity.this.sendCommand(12);
			// Views may only be touched on the UI thread. runOnUiThread runs the update at once if
			// already on it and posts it otherwise.
			PPLocalViewerActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PPLocalViewerActivity.this.updateStreamProgress(3);
				}
			});
		}

		@Override
		public void a(a.a.a.c.a_2.a_3 code, String reason) {}

		@Override
		public void b(byte[] payload) {}
	};
}
