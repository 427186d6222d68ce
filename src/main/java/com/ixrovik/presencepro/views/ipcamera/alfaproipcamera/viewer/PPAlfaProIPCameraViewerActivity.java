/*
 * Plays a live camera stream for one device and lets the viewer change its motion settings while
 * watching. onResume takes wake and Wi-Fi locks, registers mainHandler with the manager singletons
 * and calls startStreaming, whose first pass asks for current measurements; the cases in
 * onResponseSuccess then chain a server lookup, a streaming-session request and the socket
 * connection, with connectRequested and isRequestPending steering which branch runs. Text arriving
 * through socketListener is parsed into deviceCommand, which calls back commandListener; those
 * callbacks and the click listeners post numbered codes to viewerHandler through sendMainMessage
 * and to uiHandler through sendUiMessage. StreamPlayer callbacks, the network receiver and the
 * timers move playerState through setPlayerState, which redraws the progress overlay and starts
 * the idle timer once video plays. onPause undoes what onResume set up, so its lock releases and
 * handler unregistration must stay paired with onResume.
 */
package com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.viewer;

import a.a.a.c;
import a.a.a.d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.aigestudio.wheelpicker.WheelPicker;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.CameraViewerListener;
import com.ixrovik.presencepro.alarms.VideoCallHandler;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.PPRegisterOrSigninActivity;
import com.ixrovik.presencepro.views.camera.StreamPlayer;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.requests.RequestManager;
import com.ixrovik.virtuoso.settings.MotionParamsParser;
import com.ixrovik.virtuoso.settings.PtzPreset;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.ServerConfig;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.models.PPConnectionSettingsModel;
import com.ixrovik.virtuoso.models.PPDeviceCommand;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterModel;
import com.ixrovik.virtuoso.models.PPDevicePropertyModel;
import com.ixrovik.virtuoso.models.PPServerInformationModel;
import com.ixrovik.virtuoso.models.PPServerInformationModel;
import com.ixrovik.virtuoso.models.PPStreamingInfo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Live streaming of IP camera
 */

public class PPAlfaProIPCameraViewerActivity extends Activity implements CameraViewerListener, ResponseListener{

    // LOG CAT
    public static final String TAG = PPAlfaProIPCameraViewerActivity.class.getSimpleName();

    // WEBSOCKET URL OF THE STREAMING VIEWER
    private static String streamingUrl = "ws://streaming-host.example:8080/streaming/viewer";

    /**
     * Keeps onPlayerEngineError to one delayed recovery per error burst. startPlayer,
     * onPlayerStartVideo and onPause clear it so the next error can schedule recovery again.
     * Because it is static, every instance of this activity shares it.
     */
    private static boolean playerErrorHandled = false;

    // VARIABLES
    public Context context = null;
    /**
     * Partial wake lock created in initViews, acquired in onResume and released in onPause. Those
     * two calls must stay paired, because a reference-counted wake lock throws when it is released
     * more often than it was acquired.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Wi-Fi lock that keeps the radio awake while the stream runs. It follows the same
     * acquire-in-onResume, release-in-onPause pairing as wakeLock.
     */
    private WifiManager.WifiLock wifiLock = null;
    /**
     * Holds the message most recently built by sendMainMessage or sendUiMessage. Each call
     * overwrites it, so it never refers to more than the last post.
     */
    private Message pendingMessage = null;
    /**
     * Static flag shared across instances. initViews sets it to true, and both onDestroy and the
     * teardown branch of onBackPressed set it back to false.
     */
    public static boolean isActivityRunning = false;

    // HANDLER CALLBACK
    private final Handler mainHandler = new ResponseHandler(this);
    /**
     * Receives every code posted by sendMainMessage, from socket callbacks, timer threads and
     * click handlers alike.
     */
    private final Handler viewerHandler = new ViewerMessageHandler(this);
    /**
     * Receives every code posted by sendUiMessage. commandListener uses it to pass parameter
     * changes from the camera on to the screen.
     */
    private final Handler uiHandler = new ViewerHandler(this);

    // REQUEST MANAGER
    private final RequestManager requestManager = new RequestManager(mainHandler);
    /**
     * The device, session, parameter and server singletons below are registered with mainHandler
     * under TAG in onResume and unregistered in onPause. Their replies to requests tagged with TAG
     * therefore come back through the ResponseListener methods of this activity only while it is
     * resumed.
     */
    public final DeviceManager deviceManager = DeviceManager.getInstance();
    public final SessionManager accountManager = SessionManager.getInstance();
    private final ParameterManager parameterManager = ParameterManager.getInstance();
    public final ServerConfig connectionManager = ServerConfig.getInstance();

    // SOCKET
    public d streamClient = new d();

    // REQUEST MESSAGE
    public JSONObject sessionParams = null;
    /**
     * startStreaming replaces this object on every connect pass, so host values from an earlier
     * attempt are dropped. Cases 102 and 104 fill its websocket fields, the 601 reply reads them
     * to build streamingUrl, and sSessionId is later used by socketListener and by startPlayer.
     */
    public PPStreamingInfo streamingInfo = null;

    // OPTION MAIN PAGE
    public View layoutOptionMain = null;
    /**
     * Motion-detection subpage. optionsClickListener swaps it in for layoutOptionMain, and
     * onBackPressed swaps it back out.
     */
    public View layoutOptionMainMotionDetection = null;
	/**
	 * False while a settings subpage is open. The first branch of onBackPressed needs it false
	 * before it closes the subpage instead of tearing down the stream.
	 */
	public boolean optionsHidden = true;

    // OPTION SETTINGS PAGE
    public View layoutOptionMotionDetection = null;
    public View layoutDetectAudio = null;
    public View layoutCameraName = null;
    public EditText cameraNameEdit = null;
    public View layoutAllowRemoteControl = null;
    public View layoutMotionCountdown = null;
    public View layoutMotionSensitivity = null;
    public View layoutRecordMotionMaxDuration = null;
    public View layoutAllowVideoStreaming = null;

    // CAMERA OPTION INTERFACE
    public View layoutOptionUi = null;
    public View layoutOptions = null;
    public View layoutCameraSwitch = null;
	/**
	 * setPlayerState and updateStreamingVisibility look this view up again on every call, so this
	 * field always ends up holding the lay_playProgress view.
	 */
	public View layPlayProgress = null;


    // ALLOW AUDIO STREAMING
    public View layoutAllowAudioStreaming = null;

    // CAMERA BACK
    public View layoutCameraBack = null;
    /**
     * Container for the video surface. Teardown paths remove its child at index 1 when that child
     * exists and leave index 0 in place.
     */
    public View surfaceView = null;

    // OPTION BUTTON
    public Button btnCameraOption = null;
    public Button btnTakePhoto = null;
	public TextView tvInformation = null;

    // TOGGLE BUTTON
    public ToggleButton toggleRecordMotion = null;
    public ToggleButton toggleDetectAudio = null;
	/**
	 * Progress shown under the status text. setPlayerState drives it from 0 to 100, and
	 * ViewerIdleCountdown reuses it to count down the idle prompt.
	 */
	public ProgressBar pbPlayProgress = null;

    // PRIVATE DATA
    private List<PPDeviceParameterModel> deviceParameters= null;
    private List<PPDevicePropertyModel> deviceProperties = null;
    private List<PPConnectionSettingsModel> connectionSettings = null;
    private PPServerInformationModel serverModel = null;

	private boolean isRequestPending = false;

	/**
	 * Last value reported by the viewerCount callback. A stream status of 0 posts code 6 only when
	 * this is zero, and a count of zero while the stream status is 1 stops playback.
	 */
	private int viewerCount = 0;

	/**
	 * Running progress for the setup, connecting and buffering states, which each add 10 before
	 * showing it. Starting from 0, those three states show 10, 20 and 30. Only the camera-offline
	 * state resets it to 0.
	 */
	private int progressStep = 0;

    /**
     * Idle timeout in seconds. resetCameraSettings sets it to 1800 and case 200 replaces it.
     * startIdleTimer multiplies it by 1000, and the idle tone passes it unchanged to startTone and
     * postDelayed.
     */
    private int motionDurationSeconds = 0;

    /**
     * Time of the last surface click that was acted on. The surfaceview branch of clickListener
     * uses it to post code 70 at most once every 2000 ms.
     */
    private long lastTouchTime = 0;

	/**
	 * Counts delayed recoveries run by onPlayerEngineError. Once it reaches 10, each further
	 * recovery waits 60 s instead of 5 s.
	 */
	private int engineErrorCount = 0;

    // ARGUMENT VARIABLES
    public String deviceId = null;

    /**
     * Comes from the "desc" intent extra. resetCameraSettings copies it into deviceCommand as the
     * camera name, so it has to be read before that call.
     */
    public String cameraDesc =  null;

	public String cachedStringA = null;
	public String cachedStringB = null;
	public String cachedStringC = null;

	private String deviceIoHost = null;
    private String deviceIoPort = null;

    /**
     * Streaming host with an http or https prefix, set by cases 102 and 104 and by the 104 failure
     * fallback. requestStreamSession sends it as HostName, along with streamingPort as Port.
     */
    private String streamingHost = null;
    private String streamingPort = null;

    /**
     * Value of the device's "transcoding" attribute, read when case 260 arrives.
     */
    private String transcodingAttribute = null;

    public RelativeLayout rlDummyDisableVideo = null;
    /**
     * Overlay shown by onPlayerReachEnd and by the camera-offline state. Every other call to
     * setPlayerState hides it first.
     */
    public RelativeLayout rlDummyDisconnection = null;
    public RelativeLayout layoutStopWhenMotionStops = null;
    public RelativeLayout countdownLayout = null;
    public LinearLayout layoutMotionAlarm = null;
    public LinearLayout layoutTimeBetweenRecordings = null;

    // LIVE STREAMING PLAYER
    public StreamPlayer cameraPlayer = null;
    private VideoCallHandler playerController = null;

    /**
     * Holds the camera's parameters for this viewer. It parses socket JSON and reports each field
     * to commandListener. initViews creates it with stream mode 3, and startStreaming recreates it
     * with mode 4 only if it is null.
     */
    public PPDeviceCommand deviceCommand = null;
    
	/**
	 * Timer that shows the idle prompt. startIdleTimer schedules it, and cancelTimers clears it
	 * together with idleTask, idleCountdown and pendingTask.
	 */
	private Timer idleTimer = null;
	private TimerTask idleTask = null;
    /**
     * Countdown that runs while the idle prompt is on screen. btn_continue_watching checks its
     * isTicking flag to decide between a full reconnect and simply resuming.
     */
    private ViewerIdleCountdown idleCountdown = null;
    private TimerTask pendingTask = null;
    
    /**
     * Polls current measurements every 2 s after btn_wait is pressed. It stops when case 170 calls
     * cancelRecordStatusCheck, or when onPause does.
     */
    private Timer recordStatusTimer = null;
    private TimerTask recordStatusTask = null;

    /**
     * Repeating reconnect timer started by onPlayerReachEnd. Reaching the playing state or pausing
     * cancels it, and onPlayerReachEnd checks it for null so that repeated ends do not stack up
     * timers.
     */
    private Timer reconnectTimer = null;
    private TimerTask reconnectTask = null;
    
    private SoundPool soundPool = null;
    private int soundStreamId = 0;
    
    /**
     * Last state passed to setPlayerState. dispatchTouchEvent and case 200 restart the idle timer
     * only while it equals PP_PLAYER_STATE_RTMP_PLAYING.
     */
    private int playerState = PP_PLAYER_STATE_BEGINING;
    
    // INITIAL STATE
    private static final int PP_PLAYER_STATE_BEGINING = 0;
    
    // DEVICE CONNECTED
    private static final int PP_PLAYER_STATE_DEVICE_CONNECTED = 1;
    
    // REQUEST WEBSOCKET INFO SUCCESS
    private static final int PP_PLAYER_STATE_WEBSCOKET_INFO_GATHERED = 2;
    
    // START LOCAL WEBSOCKET
    private static final int PP_PLAYER_STATE_WEBSOCKET_CONNECTED = 3;
    
    // SETUP RTMP PLAYER
    private static final int PP_PLAYER_STATE_SETTING_UP_RTMP_PLAYER = 4;
    
    // CONNECTING STREAM
    private static final int PP_PLAYER_STATE_RTMP_CONNECTING = 5;
    
    // CONNECTED, WAIT FOR VIDEO BUFFERING
    private static final int PP_PLAYER_STATE_RTMP_CONNECTED = 6;
    
    // BUFFERING
    private static final int PP_PLAYER_STATE_RTMP_BUFFERING = 7;
    
    // PLAYING
    private static final int PP_PLAYER_STATE_RTMP_PLAYING = 8;

    // NO NETWORK CONNECTION
    private static final int PP_PLAYER_STATE_NO_NETWORK = 9;
    
    // WAITING FOR USER INTERACTION
    private static final int PP_PLAYER_STATE_VIEWER_IDLE = 10;
    
    // VIDEO ENDED
    private static final int PP_PLAYER_STATE_CLEAR = 11;

    // CAMERA OFFLINE
    private static final int PP_PLAYER_STATE_CAMERA_OFFLINE = 12;

    /**
     * Set to true 3 s after onResume by enableBackAfterDelay, and again once video starts. Until
     * then, onBackPressed does nothing unless an options subpage is open.
     */
    private boolean playbackReady = false;

    /**
     * Records whether networkReceiver is registered, so that onResume registers it once and
     * onPause unregisters it at most once.
     */
    private boolean receiverRegistered = false;

    /**
     * Set when the camera-offline state is shown. It makes status 7 in cameraConnectedStatus
     * relaunch the app instead of requesting a new session.
     */
    private boolean cameraOffline = false;

	/**
	 * False on the first startStreaming pass, which only checks recording status. Case 170 sets it
	 * when the camera is not recording, and btn_connect sets it when the user connects anyway;
	 * after that, startStreaming takes the connect branch.
	 */
	private boolean connectRequested = false;

    /**
     * Set by btn_wait. While polling continues, it stops case 170 from showing the recording panel
     * again.
     */
    private boolean waitingForRecording = false;

    /**
     * Set just before connectWebSocket in the 601 reply and cleared at the end of
     * connectWebSocket. While it is set, the branch in which streamClient.a() returns true
     * replaces the client with a new d instance.
     */
    private boolean reconnectPending = false;

    /**
     * Toggled by btn_take_photo, and cleared by the photo timer when it fires. It decides whether
     * the next tap starts or stops the capture.
     */
    private boolean photoInProgress =false;

    /**
     * Loaded in initViews with its duration overridden to 10000 ms. startStreaming and
     * btn_continue_watching play it on shineImage.
     */
    private Animation progressAnimation = null;

    public TextView tvRecordingInProgress;
    public ImageView shineImage = null;

    private Timer shineTimer = null;
    private TimerTask shineTask = null;

    private Timer photoTimer;
    private TimerTask photoTask;

    public Button btnWait;
    public Button btnConnect;

    /**
     * Holds the wait and connect buttons shown while the camera reports that it is recording.
     */
    public View recordingProgressLayout;

    // DELAYED AND POSTED HANDLER IF NECESSARY
    private Handler postHandler = new Handler();

    // CAMERA ORIENTATION
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    // WEBSOCKET LISTENER
    c.a_2 socketListener = new c.a_2() {

		// Sends the session-id JSON through streamClient, posts code 12 to viewerHandler, then
		// switches to the websocket-connected state. setPlayerState changes views, so it runs
		// through runOnUiThread. Any exception is printed, and the state is left unchanged.
		@Override
		public void a() {
            try {
                // For a session id of s1 this sends {"sessionId":"s1","params":[]}. The id is
                // inserted into the text as it is, without escaping.
                streamClient.a("{\"sessionId\":\"" + streamingInfo.sSessionId + "\",\"params\":[]}");
                sendMainMessage(12);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setPlayerState(PP_PLAYER_STATE_WEBSOCKET_CONNECTED);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

		@Override
		public void a(c.a_2.a_3 code, String reason) {
		}

	    @Override
	    public void a(byte[] sMessage) {
	    	// useless
	    }
	    
	    @Override
	    public void b(byte[] sMessage) {
	    	// useless
	    }

		// Ignores text once the activity is finishing. Otherwise it parses the text into
		// deviceCommand, which reports each field to commandListener, and then sets the app flag
		// named deviceId + "setCameraParam" (device id 123 gives "123setCameraParam"). A parse
		// failure is printed and leaves that flag unset, because setFlag comes after the parse in
		// the same try block.
		@Override
		public void a(String sMessage) {
			if(!isFinishing()){
				Logger.logDebug(TAG, "onTextMessage() socket payload >>" + sMessage);
	    	
				try {
					deviceCommand.parseDataFromJson(JSONObject.parseObject(sMessage));
                    PPApp.appSettings.setFlag(true, deviceId + "setCameraParam");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	
	/**
	 * ============================================================================================
	 * 
	 * 	COMMAND LISTENER
	 * 
	 * */
	
	PPDeviceCommand.PPDeviceCommandInterface commandListener = new PPDeviceCommand.PPDeviceCommandInterface() {
		
	    // Only logs the message id it is given.
	    @Override
	    public void throwAway(String msgID, String camID){
	    	// useless
	    	Logger.logDebug(TAG, "Threw away = " + msgID);
	    }

	    // Alternates on deviceCommand's request-all flag. With the flag clear, status 1 sets the
	    // flag, posts code 5 and calls getLatestParamFromServer. Status 0 posts code 6 when there
	    // are no viewers, and any other value goes to unknownResultCode. With the flag set, the
	    // call only clears it, so every second report is skipped.
	    @Override
	    public void streamStatus(int streamStatus, String camID){
	    	if (!deviceCommand.isRequestAllParam()) {
	    		if(streamStatus == 1) {
	    			deviceCommand.setRequestAllParam(1);
		    		sendUiMessage(5);
		    		if (commandListener !=null) {
		    			// getLatestParamFromServer sends its request only on every second call, so
		    			// a single stream-on report does not by itself ask for all parameters.
		    			commandListener.getLatestParamFromServer(true);
		    		}
		    		Logger.logDebug(TAG, "STREAM ON " + streamStatus);
				} else if(streamStatus == 0){
		    		if(viewerCount == 0){
			    		sendUiMessage(6);
                        Logger.logDebug(TAG, "STREAM OFF " + streamStatus);
		    		}
				} else {
					unknownResultCode(streamStatus);
				}
			} else {
	    		deviceCommand.setRequestAllParam(0);
			}
	    	Logger.logDebug(TAG, "streamStatus(int value) >> " + streamStatus);
	    }

	    // Posts code 70 to uiHandler whatever the focus value is; the value is only logged.
	    @Override
	    public void cameraFocus(int focusStatus, String camID){
			sendUiMessage(70);
	    	Logger.logDebug(TAG, "cameraFocus(int value) >> " + focusStatus);
	    }

	    @Override
	    public void blackOutScreenStatus(int blackoutStatus, String camID){
	    	// useless
	    }
	    
	    @Override
	    public void audioStreaming(int audioStreaming){
	    	// useless
	    }

	    @Override
	    public void videoStreaming(int videoStreaming){
	    	// useless
	    }

	    @Override
	    public void flashStatus(int flashStatus, String camID){
	    	// useless
	    }

		// Maps 0 to code 20 and 1 to code 19 on uiHandler, and logs any other value through
		// unknownResultCode. The record-motion toggle also calls this directly, with a null camera
		// id, so the screen follows the user's change.
		@Override
		public void motionStatus(int motionStatus, String camID) {
			if(motionStatus == 0) {
				sendUiMessage(20);
			} else if (motionStatus == 1) {
				sendUiMessage(19);
			} else {
				unknownResultCode(motionStatus);
			}
			Logger.logDebug(TAG, "motionStatus(int value) >> " + motionStatus);
		}

	    @Override
	    public void motionActivatedAlarm(int times, String camID){
	    	// useless
	    }

	    @Override
	    public void robotOrientation(int value, String camID){
	    	// useless
	    }

	    @Override
	    public void cameraCaptureImage(int value, String camID){
	    	// useless
	    }

	    @Override
	    public void cameraAlarm(int times, String camID){
	    	// useless
	    }

	    // Maps 0 to code 57 and 1 to code 58 on uiHandler, and logs any other value through
	    // unknownResultCode. The detect-audio toggle also calls it directly.
	    @Override
	    public void detectAudio(int audioDetectionStatus) {
			if(audioDetectionStatus == 0){
				sendUiMessage(57);
			} else if (audioDetectionStatus == 1) {
				sendUiMessage(58);
			} else {
				unknownResultCode(audioDetectionStatus);
			}
			Logger.logDebug(TAG, "audioDetectionStatus(int value) >> " + audioDetectionStatus);
	    }

	    // Posts only code 14; the value itself is only logged. The wheel picker listener calls
	    // this after storing a new countdown in deviceCommand.
	    @Override
	    public void motionCountDownTime(int value){
	    	sendUiMessage(14);
	    	Logger.logDebug(TAG, "motionCountDownTime(int value) >> " + value);
	    }

	    // Posts only code 69; the value itself is only logged. The wheel picker listener calls it
	    // after storing a new sensitivity.
	    @Override
	    public void motionSensitivity(int value, String camID){
	    	sendUiMessage(69);
	    	Logger.logDebug(TAG, "motionSensitivity(int value) >> " + value);
	    }

	    @Override
	    public void motionRecordSeconds(int value, String camID){
	    	// useless
	    }

	    @Override
	    public void rapidMotionStatus(int value){
	    	// useless
	    }

	    @Override
	    public void selectedCamera(int value, String camID){
	    	// useless
	    }

	    @Override
	    public void accessCameraSettings(int value){
	    	// useless
	    }

	    // Posts code 21 to uiHandler. setupNameEditor calls it after the user confirms a new name.
	    @Override
	    public void cameraName(String cameraName){
	    	sendUiMessage(21);
	    }
	    
	    // Only logs. btn_take_photo calls it with 1 and 0, and the photo timer calls it with 0
	    // when it fires.
	    @Override
	    public void recordStreamStatus(int value){
	    	Logger.logDebug(TAG, "PPCameraUtils.CameraParameter.RECORD_STREAM_STATUS(int value) >> " + value);
	    }

	    @Override
	    public void alwaysRecordMax(int value){
	    	// useless
	    }
	    
	    @Override
	    public void videoCallSessionId(String sessionId){
	    	// useless
	    }
	    
	    @Override
	    public void startCall(String value){
	    	// useless
	    }
	    
	    @Override
	    public void isInCall(int value){
	    	// useless
	    }

	    // Stores the viewer count. When the count drops to zero while deviceCommand reports stream
	    // status 1, it stops the player, uploads the current parameters and posts code 7 to
	    // uiHandler.
	    @Override
	    public void viewerCount(int value) {
	    	viewerCount = value;
	        if( viewerCount == 0 && deviceCommand.getStreamStatus() == 1){
	        	stopPlayer();
	        	uploadDeviceParameters();
	        	sendUiMessage(7);
	        }
            Logger.logDebug(TAG, "viewerCount(int value) >>" + value);
	    }
	    
	    @Override
	    public void errorCode(int value){
	    	Logger.logDebug(TAG, "errorCode(int value) >> " + value);
	    }

	    // Posts code 22 to viewerHandler each time a ping value arrives.
	    @Override
	    public void pingPong(int value){
	    	sendMainMessage(22);
            Logger.logDebug(TAG, "pingPong(int value) >>" + value);
	    }

	    @Override
	    public void viewerStatus(PPDeviceCommand.PPViewerDetails m_ViewerDetail){
	    	Logger.logDebug(TAG, "viewerStatus(PPViewerDetails m_ViewerDetail) >>" + m_ViewerDetail.toString());
	    }

		// Clears the request-all flag, releases any player and removes the surface overlay, then
		// branches on the status. Status 6 in stream mode 3 posts codes 97 and 61; in any other
		// mode it ends the call and shows a toast. Status 7 is ignored while a session request is
		// pending; otherwise it either relaunches the app, when the camera was offline, or
		// requests a new session. Any other status gets only the teardown.
		@Override
		public void cameraConnectedStatus(int ip_cam_connection_status) {
            Logger.logDebug(TAG, "cameraConnectedStatus(int value) >> " + ip_cam_connection_status);
			deviceCommand.setRequestAllParam(0);

            /**
             * If you have a stream player,
             * stop that stream, shut down connection to stream server.
             */
            if ( cameraPlayer != null ) {
                cameraPlayer.release();
                cameraPlayer = null;
            }

            ViewGroup mContainer = (ViewGroup) findViewById(R.id.surfaceview);
            // getChildAt returns null for an index out of range, so this removes the second child
            // only when the container has one.
            if ( ( mContainer.getChildAt(1) ) != null ) {
                mContainer.removeViewAt(1);
            }

			if (ip_cam_connection_status == 6) {
				// Stream mode 3 is the value initViews sets. startStreaming switches to mode 4
				// only when it has to recreate deviceCommand.
				if ( deviceCommand.getStreamMode() == 3 ) {
                    sendUiMessage(97);
                    sendUiMessage(61);
                }
				else {
                    playerController.endCall();

                    Toast.makeText(context,
                            getString(R.string.state_video_call_disconnected),
                            Toast.LENGTH_LONG).show();
                }
			} else if ( ip_cam_connection_status == 7 && !isRequestPending ) {

                // After an offline period, this finishes the activity held in
                // PresenceActivity.context and starts the package's launch intent with NEW_TASK
                // and CLEAR_TOP, instead of reconnecting in place.
                if ( cameraOffline ) {
                    ((Activity) PresenceActivity.context).finish();

                    Intent i = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    Logger.logDebug(TAG, "C1 CAMERA :: cameraConnectedStatus startActivity");
                }
                else {
                    // The 601 reply to this request leads on to connectWebSocket. isRequestPending
                    // stays set until that reply, or a failure case, clears it.
                    requestStreamSession();

                    Toast.makeText(context,
                            getString(R.string.state_camera_connected),
                            Toast.LENGTH_SHORT).show();
                }
			}
		}

	    @Override
	    public void unknownResultCode(int code){
            Logger.logDebug(TAG, "unknownResultCode(int value) >>" + code);
	    }

	    // Increments the count on every call, and at a count of 2 sends {"requestAllParams":true}
	    // and resets it to zero. The first call after a reset therefore sends nothing, and the
	    // second call sends the request.
	    @Override
	    public void getLatestParamFromServer(boolean isRequestAll){
	    	deviceCommand.incrementRequestAllParamCount();
	    	if (deviceCommand.getRequestAllParamCount() == 2) {
	    		// request all parameter
	            streamClient.a("{\"requestAllParams\":" + true + "}");
	            deviceCommand.resetRequestAllParamCount();
	    	}
	    }
	    
	    @Override
	    public void robotConnection(int state){
	    	// useless
	    }
	    
	    @Override
	    public void robotMotionDirection(int angle, int speed, String id){
	    	// useless
	    }
	    
	    @Override
	    public void robotVantageConfigurationStatus(int status, String id){
	    	// useless
	    }

	    @Override
	    public void robotVantageSphericalCoordinates(PtzPreset preset, String id){
	    	// useless
	    }
	    
	    @Override
	    public void robotVantageTimer(PtzPreset preset, String id){
	    	// useless
	    }
	    
	    @Override
	    public void robotVantageName(PtzPreset preset, String id){
	    	// useless
	    }

	    @Override
	    public void robotVantageSequence(String autoSequence, String id){
	    	// useless
	    }

	    @Override
	    public void robotVantageMoveToIndex(int index, String id){
	    	// useless
	    }

	    @Override
	    public void privacyText(String value){
	    	// useless
	    }

	    @Override
	    public void twitterWarningStatus(int twitterWarningStatus){
	    	// useless
	    }

	    @Override
	    public void twitterAutoShareStatus(int twitterAutoShareStatus, String id){
	    	// useless
	    }

	    @Override
	    public void timeZone(String timeZone){
	    	// A time-zone change posts code 71 to viewerHandler; the value is not passed on.
	    	sendMainMessage(71);
	    }

	    @Override
	    public void charging(int value){
	    	// useless
	    }

	    @Override
	    public void version(String value){
	    	// useless
	    }

	    @Override
	    public void speakerVolume(int value, String id){
	    	// useless
	    }
	    
	    @Override
	    public void countDown(int value, String id){
	    	// useless
	    }

	    @Override
	    public void visualCountDown(int value, String id){
	    	// useless
	    }

	    @Override
	    public void playSound(String data, String id){
	    	// useless
	    }

	    @Override
	    public void notification(String data, String id){
	    	// useless
	    }

	    @Override
	    public void commandResponse(String data){
	    	// useless
	    }

	};
	
	/**
	 * 	============================================================================================
	 * 	JAVA LIFE CYCYLE
	 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features requested after the content is set.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alfapro_ipcamera_viewer);

        // Keep screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Stored for the dialogs, toasts, animation loading and Wi-Fi lookup that follow.
        context = this;

        // INITIAL VIEWS
        initViews();
    }

    /**
     * Reads the intent extras before creating deviceCommand, because resetCameraSettings copies
     * cameraDesc into it. It then looks up and hides views, wires the two click listeners, and
     * creates the wake and Wi-Fi locks that onResume acquires. If these views are missing, the
     * later methods that use them without null checks will fail.
     */
    private void initViews() {
        setIconTypefaces();

        // Setup variables.
        Bundle m_ViewerBundle = getIntent().getExtras();
        // With no extras, deviceId and cameraDesc stay null and later requests carry a null device
        // id.
        if (m_ViewerBundle != null) {
            // DESC
            if (m_ViewerBundle.containsKey("desc")) {
                String sDesc = m_ViewerBundle.getString("desc");
                PPApp.appSettings.setLastDeviceDesc(sDesc);
                cameraDesc = sDesc;
            }

            // DEVICE ID
            String sDeviceId = m_ViewerBundle.getString("DEVICE_ID");
            // Also saved as the last device id in app settings, along with the description above.
            PPApp.appSettings.setLastDeviceId(sDeviceId);
            deviceId = sDeviceId;
        }

        // The false argument is passed as is to PPDeviceCommand. setCommandListner must run before
        // any socket text is parsed, because parsing reports fields through that listener.
        deviceCommand = new PPDeviceCommand(false);
        deviceCommand.setCommandListner(commandListener);
        // Sets the default stream status, countdown, sensitivity and streaming flags, and sets
        // motionDurationSeconds to 1800, before any reply from the camera replaces them.
        resetCameraSettings();
        deviceCommand.setStreamMode(3); // Set streamMode number to paramModel's Stream Mode


        // OPTION VIEWS
        layoutOptionMain = findViewById(R.id.layout_option_main);
        layoutOptionMainMotionDetection = findViewById(R.id.layout_option_main_motion_detection);
        layoutOptionMainMotionDetection.setVisibility(View.GONE);
        layoutMotionAlarm = (LinearLayout) findViewById(R.id.layout_motion_alarm);
        layoutMotionAlarm.setVisibility(View.GONE);
        layoutTimeBetweenRecordings = (LinearLayout) findViewById(R.id.layout_time_between_recordings);
        layoutTimeBetweenRecordings.setVisibility(View.GONE);

        layoutOptionMotionDetection = findViewById(R.id.layout_option_motion_detection);
        layoutOptionMotionDetection.setOnClickListener(optionsClickListener);
        layoutStopWhenMotionStops = (RelativeLayout) findViewById(R.id.layout_stop_when_motion_stops);
        layoutStopWhenMotionStops.setVisibility(View.GONE);

        layoutCameraName = findViewById(R.id.layout_camera_name);
        cameraNameEdit = (EditText) findViewById(R.id.camera_name);

        // CONNECTION BUTTON
        btnWait = (Button) findViewById(R.id.btn_wait);
        btnWait.setOnClickListener(clickListener);

        btnConnect = (Button) findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(clickListener);

        tvRecordingInProgress = (TextView) findViewById(R.id.tv_recording_in_progress);
        recordingProgressLayout = findViewById(R.id.ll_btns_recording_progress);


        layoutOptionUi = findViewById(R.id.layout_option_ui);
        layoutOptions = findViewById(R.id.layout_options);
        layoutMotionCountdown = findViewById(R.id.layout_motion_countdown);
        layoutMotionSensitivity = findViewById(R.id.layout_motion_sensitivity);
        layoutRecordMotionMaxDuration = findViewById(R.id.layout_record_motion_max_duration);
        layoutRecordMotionMaxDuration.setVisibility(View.GONE);


        layoutAllowRemoteControl = findViewById(R.id.layout_allow_remote_control);
        layoutCameraSwitch = findViewById(R.id.lay_parent_btn_camera_switch);
        layoutCameraSwitch.setVisibility(View.GONE);
		layPlayProgress = findViewById(R.id.lay_playProgress);

        layoutAllowAudioStreaming = findViewById(R.id.layout_allow_audio_streaming);

        layoutCameraBack = findViewById(R.id.layout_camera_back);
        layoutAllowVideoStreaming = findViewById(R.id.layout_allow_video_streaming);
        layoutDetectAudio = findViewById(R.id.layout_detect_audio);
        layoutDetectAudio.setVisibility(View.GONE);

        // OPTION BUTTON
        btnCameraOption = (Button) findViewById(R.id.btn_camera_option);
        // Dimmed to 0.4 and hidden until the stream is ready; resetOptionButton restores this same
        // alpha.
        btnCameraOption.setAlpha(0.4f);
        btnCameraOption.setVisibility(View.INVISIBLE);

        // TOGGLE BUTTON
        toggleRecordMotion = (ToggleButton) findViewById(R.id.tb_record_motion);
        toggleDetectAudio = (ToggleButton) findViewById(R.id.tb_detect_audio);

        countdownLayout = (RelativeLayout) findViewById(R.id.countdown_layout);
        countdownLayout.setVisibility(View.GONE);

        btnTakePhoto = (Button) findViewById(R.id.btn_take_photo);
		tvInformation = (TextView) findViewById(R.id.tv_information);
        rlDummyDisableVideo = (RelativeLayout) findViewById(R.id.rl_dummy_disable_video);
        rlDummyDisconnection = (RelativeLayout) findViewById(R.id.rl_dummy_disconnection);
		pbPlayProgress = (ProgressBar) findViewById(R.id.pb_playProgress);
		pbPlayProgress.setProgress(0);

        // SET EDIT CAMERA NAME
        setupNameEditor();
        surfaceView = findViewById(R.id.surfaceview);

        // INITIAL ALL SETTINGS
        layoutAllowRemoteControl.setVisibility(View.GONE);
        layoutOptions.setVisibility(View.GONE);

        // SET CLICK LISTENERS
        layoutCameraBack.setOnClickListener(clickListener);
        btnCameraOption.setOnClickListener(clickListener);
        layoutCameraName.setOnClickListener(clickListener);
        cameraNameEdit.setOnClickListener(clickListener);
        toggleRecordMotion.setOnClickListener(clickListener);
        toggleDetectAudio.setOnClickListener(clickListener);
        layoutMotionCountdown.setOnClickListener(clickListener);
        layoutMotionSensitivity.setOnClickListener(clickListener);

        layoutCameraSwitch.setOnClickListener(clickListener);
        btnTakePhoto.setOnClickListener(clickListener);

		layoutCameraSwitch.setVisibility(View.GONE);

        progressAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_anim);
        // Overrides whatever duration the XML animation declares, so one shine pass takes 10 s.
        progressAnimation.setDuration(10000);

        shineImage = (ImageView) findViewById(R.id.iv_shine);

        // INITIAL WAKE LOCK
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running. The screen itself stays on because of the
        // window flag set in onCreate.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PPC_WAKE_LOCK");

        // The Wi-Fi service is obtained through the application context rather than the activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock("PPC_WIFI_LOCK");

        isActivityRunning = true;

        // Marks the viewer as open in app settings; the teardown branch of onBackPressed clears
        // this again.
        PPApp.appSettings.setViewerOpen(true);
    }

    /**
     * Gives four icon TextViews their glyph and typeface from IconFonts.fontLoader. The
     * motion-detection and record-motion icons both use the "sensitivity" glyph.
     */
    private void setIconTypefaces ( ) {
        TextView iconMotionDetection = (TextView) findViewById(R.id.iv_motion_detection);

        iconMotionDetection.setTypeface(IconFonts.fontLoader.getTypeface("sensitivity", -1));
        iconMotionDetection.setText(IconFonts.fontLoader.getIconCode("sensitivity", -1));

        TextView iconCameraName = (TextView) findViewById(R.id.iv_camera_name);

        iconCameraName.setTypeface(IconFonts.fontLoader.getTypeface("tag", -1));
        iconCameraName.setText(IconFonts.fontLoader.getIconCode("tag", -1));

        TextView iconMotionRecord = (TextView) findViewById(R.id.iv_record_motion);

        iconMotionRecord.setTypeface(IconFonts.fontLoader.getTypeface("sensitivity", -1));
        iconMotionRecord.setText(IconFonts.fontLoader.getIconCode("sensitivity", -1));

        TextView iconAudioDetect = (TextView) findViewById(R.id.iv_audio_detection);

        iconAudioDetect.setTypeface(IconFonts.fontLoader.getTypeface("microphone", -1));
        iconAudioDetect.setText(IconFonts.fontLoader.getIconCode("microphone", -1));
    }

    /**
     * Android delivers this, instead of recreating the activity, only for the configuration
     * changes that the manifest declares. The orientation is recorded even when no player exists,
     * but it reaches the player only if one is live at that moment.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        orientation = newConfig.orientation;

        if(orientation == Configuration.ORIENTATION_PORTRAIT && cameraPlayer != null) {
            cameraPlayer.setPortrait(true);
        }
        else if( cameraPlayer != null ) {
            cameraPlayer.setPortrait(false);
        }
    }

	/**
	 * Runs in two passes. Without connectRequested, it only asks for current measurements so that
	 * case 170 can check recordStatus. With it set, it resets the request containers and either
	 * jumps straight to the device-connected state in stream mode 4 or asks for supported
	 * products, after first checking that a network is available.
	 */
	public void startStreaming ( ) {
		// Start animation
        shineImage.startAnimation(progressAnimation);

		if(!connectRequested) {
            // Case 170 either shows the recording panel or sets connectRequested and calls back
            // here for the second pass.
            deviceManager.requestCurrentMeasurements(TAG, deviceId); // check device recording status
		} else {

			// Reset object.
            if (deviceCommand == null) {
                // Recreated only if it is null. Mode 4 here, unlike the mode 3 set in initViews,
                // sends this pass straight to the device-connected state below.
                deviceCommand = new PPDeviceCommand(false);
                deviceCommand.setCommandListner(commandListener);
                resetCameraSettings();
                deviceCommand.setStreamMode(4); // Set streamMode number to paramModel's Stream Mode
            }

            // New containers on every connect pass, so the 102 and 104 cases write into fresh
            // objects and no stale websocket host survives a reconnect.
            streamingInfo = new PPStreamingInfo();
            deviceParameters = new ArrayList<PPDeviceParameterModel>();
            deviceProperties = new ArrayList<PPDevicePropertyModel>();
            connectionSettings = new ArrayList<PPConnectionSettingsModel>();
            serverModel = new PPServerInformationModel();

            // Mode 4 skips both the product and server requests and only updates the progress
            // overlay.
            if (deviceCommand.getStreamMode() == 4) {
                setPlayerState(PP_PLAYER_STATE_DEVICE_CONNECTED);
            } else {
                if (!AppUtils.isNetworkAvailable()) {
                    // Opens a dialog that cannot be cancelled and whose button finishes the
                    // activity.
                    showCommunicationError();
                } else {
					// get device's property
					JSONObject jsonObj = new JSONObject();
                    jsonObj.put("attrName", "available");
                    // Asks for the "available" attribute with product code 7000. Case 260 later
                    // reads the "transcoding" attribute with the same code.
                    deviceManager.requestSupportedProducts(TAG, jsonObj, "7000", false);
                }
            }
        }
	}

	public void requestStreamSession(){
		// This is set before every session request. The session reply and the error handlers in
		// onResponseFailure clear it, and cameraConnectedStatus ignores status 7 while it is set.
		isRequestPending = true;

        JSONObject jsonObj = new JSONObject();

		try {
            jsonObj.put("HostName", streamingHost);
            jsonObj.put("Port", streamingPort);
            jsonObj.put("UserKey", PPApp.appSettings.getApiKey());
            jsonObj.put("deviceId", deviceId);

            // streamingInfo is passed in to be filled. The 601 success case then reads its
            // websocket server, port and SSL flag to build streamingUrl.
            requestManager.getStreamingSession(601, jsonObj, streamingInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts codes 26 and 30 to uiHandler, converts deviceCommand into a parameter array with
	 * MotionParamsParser, and sends it under request code 500. The device id sent is the app's
	 * UUID joined to the user id, so UUID u1 and user 42 give "u1::42". Any failure is printed and
	 * nothing is sent.
	 */
	private void uploadDeviceParameters ( ) {
		sendUiMessage(26);
		sendUiMessage(30);
        Object[] m_DeviceParameters;

		try {
			m_DeviceParameters = MotionParamsParser.toDeviceParameters(deviceCommand);

			JSONObject jsonObj = new JSONObject();

			String sDeviceId = AppUtils.getDeviceUuid(context) + "::" + PPApp.appSettings.getUserId();
            try {
                jsonObj.put("EspToken", PPApp.appSettings.getAuthToken());
                jsonObj.put("DeviceId", sDeviceId);
            } catch (JSONException e) {
				e.printStackTrace();
			}

            requestManager.updateDeviceParameters(500, jsonObj, m_DeviceParameters);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the API key and device id in one object and the new desc in another, under request
	 * code 154. Neither response handler has a 154 case, so the reply falls through to default.
	 */
	private void updateCameraName ( ) {
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonObjDevice = new JSONObject();

		try {
            jsonObj.put("UserKey", PPApp.appSettings.getApiKey());
            jsonObj.put("deviceId", deviceId);
            jsonObjDevice.put("desc", deviceCommand.getCameraName());
		} catch (JSONException e) {
			e.printStackTrace();
		}

        requestManager.updateDevice(154, jsonObj, jsonObjDevice);
	}

    /**
     * Returns the option button to its dimmed "option" label only if it currently reads "done". It
     * also makes the back layout visible again if it was left invisible.
     */
    private void resetOptionButton() {
        String done = PPApp.appContext.getString(R.string.option_camera_btn_done);
        String option = PPApp.appContext.getString(R.string.option_camera_btn_option);

        if (btnCameraOption.getText() != null && btnCameraOption.getText().equals(done)) {
            btnCameraOption.setText(option);
            btnCameraOption.setAlpha(0.4f);
        }

        if (layoutCameraBack.getVisibility() == View.INVISIBLE) {
            layoutCameraBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tears down in this order: network receiver, code 13 to viewerHandler, streamClient.b(),
     * player, handler registrations, error flag, locks, then all timers. Unregistering is wrapped
     * in a try because unregisterReceiver throws IllegalArgumentException for a receiver that is
     * not registered.
     */
    @Override
	public void onPause() {
		super.onPause();

        try {
            if (receiverRegistered) {
                unregisterReceiver(networkReceiver);
                receiverRegistered = false;
            }
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // The same code 13 is posted by the teardown branch of onBackPressed.
        sendMainMessage(13);

        if (streamClient != null) streamClient.b();

        stopPlayer();

        deviceManager.unregisterHandler(TAG);
        accountManager.unregisterHandler(TAG);
        connectionManager.unregisterHandler(TAG);
        parameterManager.unregisterHandler(TAG);

        playerErrorHandled = false;

        // Releases the locks acquired in onResume. Each pause has to follow a resume, or these
        // releases will not match an acquire.
        wifiLock.release();
        wakeLock.release();

        cancelRecordStatusCheck();

        cancelReconnectTimer();

        cancelTimers();
	}

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Cleared before the superclass runs. onPause has already released the locks and timers.
        isActivityRunning = false;

        super.onDestroy();
    }

    /**
     * The first branch closes an open settings subpage. The second, reached only once
     * playbackReady is true, clears the viewer flags, stops the player and timers, posts codes 13
     * and 7 and clears isActivityRunning. super.onBackPressed is not called, so the default finish
     * does not happen here.
     */
    @Override
	public void onBackPressed() {
		boolean optionsOn;

		// True when the options panel is showing.
		optionsOn = ( layoutOptions.getVisibility() == View.VISIBLE )
						? true
						: false;

		if ( optionsOn && !optionsHidden ) {
			// Hide the options window if it's visible.
            layoutCameraBack.setVisibility(View.INVISIBLE);
            btnCameraOption.setVisibility(View.VISIBLE);
            layoutOptionMainMotionDetection.setVisibility(View.GONE);
            layoutOptionMain.setVisibility(View.VISIBLE);
			// Lets the next back press fall through to the teardown branch.
			optionsHidden = true;
		}
		else if ( playbackReady ) {

            PPApp.appSettings.setViewerOpen(false);

            PPApp.appSettings.setStreamingOpen(false);

            stopPlayer();

            // Cancel timers.
            cancelTimers();

            // Hides the progress overlay before the socket is shut down below.
            setPlayerState(PP_PLAYER_STATE_CLEAR);

            sendMainMessage(13);

            if (streamClient != null) streamClient.b();

            sendUiMessage(7);

            isActivityRunning = false;
        }
	}

	/**
	 * Every touch during playback calls startIdleTimer, which cancels and reschedules the idle
	 * prompt, so an active viewer is never asked whether they are still watching. Returning super
	 * keeps normal touch dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent m_MotionEvent) {
        if (playerState == PP_PLAYER_STATE_RTMP_PLAYING) {
            startIdleTimer();
        }

        return super.dispatchTouchEvent(m_MotionEvent);
	}

	/**
	 * 	============================================================================================
	 * 	RTMP PLAYER FUNCTION
	 */

	// CAMERA PLAY
	public void startPlayer(){

        // Releases any previous player first, because the player is built below only when this
        // field is null.
        if(cameraPlayer != null ) {
            cameraPlayer.release();
            cameraPlayer = null;
        }		

        // Cleared so that an engine error from the new player can schedule its own recovery.
        playerErrorHandled = false;

        PPDeviceInfoModel dInfo = deviceManager.getDevice(deviceId);

        if (dInfo != null && dInfo.nDeviceType == 23) {
        }

		// GENERATE URL CODE
		String mPath = null;

		try {
			// When sVideoServer is null, mPath stays null and is still passed to play.
			if(streamingInfo.sVideoServer != null){
				mPath = "rtsp://" + streamingInfo.sVideoServer + "/ppcvideoserver/" + streamingInfo.sSessionId;

			    Pattern uri = Pattern.compile("rtsp://(.+):(\\d*)/(.+)");
                Matcher m = uri.matcher(mPath);
                   
                // If the server string has no colon, find() fails, group(1) throws
                // IllegalStateException, and the catch leaves mPath at its first form without
                // credentials.
                m.find();
                // Session id is used as user and password of the RTSP stream.
                mPath = "rtsp://"+ streamingInfo.sSessionId +":"+ streamingInfo.sSessionId +"@" + m.group(1) +"/"+ m.group(3);
			    
			    /* LOG THE URL HOST WITHOUT CREDENTIALS */
                Logger.logDebug(TAG, "Streaming URL = rtsp://" + m.group(1));
			}
			else {
				Logger.logDebug(TAG, "ERROR TO GENERATE URL FROM SERVER");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// SETUP VIDEO PLAYER
		if(cameraPlayer == null ){
            // Passes this activity, which implements CameraViewerListener, so the player's
            // progress reaches the onPlayer methods below. prepare must run before play.
            cameraPlayer = new StreamPlayer(this, this);
			cameraPlayer.prepare();
			cameraPlayer.play(mPath, true);
		}

	}

	// CAMERA STOP
	public synchronized void stopPlayer( ) {

		// synchronized so that a call from the reconnect timer's thread and one from the UI thread
		// cannot both release the same player.
		if(cameraPlayer != null) {
            cameraPlayer.release();
			cameraPlayer = null;
		}
	}
	
	/**
	 * ===============================================================
	 * 
	 *  PRIVATE METHOD
	 */

	// SEND MAIN THREAD HANDLER
	public void sendMainMessage ( int cmd_id ) {
		// Obtaining the message from viewerHandler sets it as the target before it is queued.
		pendingMessage = viewerHandler.obtainMessage();
        pendingMessage.what = cmd_id;
        viewerHandler.sendMessage(pendingMessage);
	}

    // SEND UI MESSAGE
    public void sendUiMessage ( int cmd_id ){
        // Taken from the global pool without a target; uiHandler.sendMessage assigns itself as the
        // target.
        pendingMessage = Message.obtain();
        pendingMessage.what = cmd_id;
        uiHandler.sendMessage(pendingMessage);
    }

	// CONNECT SOCKET
	private void connectWebSocket ( ) throws a.a.a.e, URISyntaxException {
        // The 60% progress step is shown before the client is touched, so it appears even when the
        // code below throws.
        setPlayerState(PP_PLAYER_STATE_WEBSCOKET_INFO_GATHERED);

        // When streamClient.a() is false, streamClient.c() is tried, and a() is called with the
        // URL and socketListener only if c() also returns false. When a() is true and a reconnect
        // is pending, a new d instance replaces the old one and is given the same URL and
        // listener.
        if (!streamClient.a()) {
            boolean isReconnected = streamClient.c();
            if (!isReconnected) streamClient.a(new URI(streamingUrl), socketListener);
        }
        else {
            if (reconnectPending) {
                streamClient = null;
                streamClient = new d();
                streamClient.a(new URI(streamingUrl), socketListener);
            }
        }

        // Cleared so that a later call with a() true keeps the existing client.
        reconnectPending = false;
	}
	
	/**
	 * Defaults for a new connection: stream off, countdown 30, sensitivity 20 (formatSensitivity
	 * shows it as normal), record 30, audio and video on. The 1800-second idle timeout gives
	 * startIdleTimer 1,800,000 ms, or 30 minutes.
	 */
	public void resetCameraSettings( ) {
		deviceCommand.setStreamStatus(0);
		deviceCommand.setSelectedCamera(4);
		deviceCommand.setMotionCountDownTime(30);
		deviceCommand.setMotionSensitivity(20);
		deviceCommand.setMotionRecordSeconds(30);
		deviceCommand.setAudioStreaming(1);
		deviceCommand.setVideoStreaming(1);

		deviceCommand.setCameraName(cameraDesc);

        motionDurationSeconds = 1800;
	}


    /**
     * new Handler() binds to the calling thread's looper, so this has to be called from a thread
     * that has one, such as the UI thread.
     */
    public void showSavingCloudDelayed ( long delay ) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvInformation.setText(getString(R.string.saving_cloud));
            }
        }, delay);
    }

	/**
	 * Hides the information text after the delay, using a Handler bound to the calling thread's
	 * looper.
	 */
	public void hideInfoDelayed ( long delay ) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvInformation.setVisibility(View.INVISIBLE);
            }
        }, delay);
    }

    /**
     * After the delay in ms, the timer thread clears photoInProgress, posts code 24 to both
     * handlers, reports status 0 and cancels its own timer. Each call overwrites the fields, so
     * btn_take_photo schedules only when no capture is running.
     */
    public void schedulePhotoStop ( long remaining ) {
        photoTimer = new Timer();
        photoTask = new TimerTask() {
            @Override
            public void run() {
                photoInProgress = false;
                sendMainMessage(24);
                sendUiMessage(24);
                commandListener.recordStreamStatus(0);
                cancelPhotoTimer();
            }
        };

        photoTimer.schedule(photoTask, remaining);
    }

    /**
     * Null-safe, and also called from inside photoTask itself; a Timer cancelled from its own task
     * finishes that run and schedules nothing more.
     */
    private void cancelPhotoTimer ( ) {
        if (photoTimer != null) {
            photoTimer.cancel();
            photoTimer = null;
        }

        if (photoTask != null) {
            photoTask.cancel();
            photoTask = null;
        }
    }

    public void cancelShineTimers() {
        if (shineTimer != null) {
            shineTimer.cancel();
            shineTimer = null;
        }

        if (shineTask != null) {
            shineTask.cancel();
            shineTask = null;
        }
    }

    /**
     * Runs the first check after the delay and then every 2000 ms on the timer thread. btn_wait
     * passes 1000, so checks land at about 1 s, 3 s, 5 s and so on, until case 170 or onPause
     * cancels them.
     */
    private void scheduleRecordStatusCheck ( long delay ) {
        recordStatusTimer = new Timer();
        recordStatusTask = new TimerTask() {
            @Override
            public void run() {
                Logger.logDebug(TAG, "Check record status again");
                deviceManager.requestCurrentMeasurements(TAG, deviceId);
            }
        };

        recordStatusTimer.schedule(recordStatusTask, delay, 2000L);
    }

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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean wasHandled = super.onTouchEvent(event);

		if ( layoutOptions.getVisibility() == View.VISIBLE ) {
		}

		if ( deviceCommand.getAccessCameraSettings() == 1 ) {
		}

		return wasHandled;
	}

	/**
	 * The dialog cannot be cancelled by back or an outside touch; its only button finishes the
	 * activity.
	 */
	private void showCommunicationError ( ) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
        alt_bld.setMessage(R.string.communication_error).setCancelable(
                false).setPositiveButton(getString(R.string.dismiss),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finish();
                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

	/**
	 * ===============================================================
	 * 
	 * PLAYER LISTENER
	 */
	@Override
	public void onPlayerConnected(String byMessage) {
		// Moves the overlay to the connected state, with the progress bar at 100.
		setPlayerState(PP_PLAYER_STATE_RTMP_CONNECTED);
	}

	/**
	 * Releases the player and posts code 61. The first time, it also shows the disconnection
	 * overlay and starts a reconnect timer that fires 30 s later and then every 30 s. Later ends
	 * while that timer exists only release and post.
	 */
	@Override
	public void onPlayerReachEnd() {
        if(cameraPlayer != null ) {
            cameraPlayer.release();
            cameraPlayer = null;
        }

		Logger.logDebug(TAG, "C1 CAMERA :: onPlayerReachEnd");
		
		sendUiMessage(61);
		if (reconnectTimer == null) {
            rlDummyDisconnection.setVisibility(View.VISIBLE);

            Logger.logDebug(TAG, "C1 CAMERA :: RESTART TIMER");
            startReconnectTimer(30000L, 30000L);
        }
	}

	/**
	 * Each burst of errors schedules one recovery, which releases the player, removes the overlay,
	 * increments engineErrorCount and posts code 5. The delay is chosen from the count before it
	 * is incremented: counts 0 to 9 wait 5 s, so the eleventh recovery is the first to wait 60 s.
	 * Code 61 is posted immediately.
	 */
	@Override
	public void onPlayerEngineError(String byMessage) {
		// HANDLE PLAYER ERROR CALL BACK
        if (!playerErrorHandled) {
            playerErrorHandled = true;
            postHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    /**
                     * If you have a stream player,
                     * stop that stream, shut down connection to stream server.
                     */
                    if (cameraPlayer != null) {
                        cameraPlayer.release();
                        cameraPlayer = null;
                    }

                    ViewGroup mContainer = (ViewGroup) findViewById(R.id.surfaceview);
                    if ((mContainer.getChildAt(1)) != null) {
                        mContainer.removeViewAt(1);
                    }

                    Logger.logDebug(TAG, "C1 CAMERA :: onPlayerEngineError");

                    engineErrorCount++;
                    sendUiMessage(5);
                }
            }, engineErrorCount >= 10 ? 60000L : 5000L);

            sendUiMessage(61);
        }
	}

	@Override
	public void onPlayerMessage(String byMessage) {
	}

	@Override
    public void onPlayerStartVideo() {
        // Reaching the playing state also cancels the reconnect timer and starts the idle timer
        // through setPlayerState.
        setPlayerState(PP_PLAYER_STATE_RTMP_PLAYING);
        // Allows the next engine error to schedule a recovery again.
        playerErrorHandled = false;
        playbackReady = true;
		
		Logger.logDebug(TAG, "C1 CAMERA :: onPlayerStartVideo");
    }

    /**
     * Toggles lay_secondary_container inside the given row and flips its arrow image to match.
     * Rows without img_arrow toggle without changing an icon.
     */
    public void expandSecondaryView ( View v ) {
        View m_laySecondaryContainer = v.findViewById(R.id.lay_secondary_container);
        ImageView iv_Arrow = (ImageView) v.findViewById(R.id.img_arrow);

        if (m_laySecondaryContainer.getVisibility() == View.VISIBLE) {
            m_laySecondaryContainer.setVisibility(View.GONE);

            if (iv_Arrow != null) {
                iv_Arrow.setImageResource(R.drawable.adpt_arrow);
            }
        }
        else {
            if (iv_Arrow != null) {
                iv_Arrow.setImageResource(R.drawable.adpt_arrow_down);
            }
            m_laySecondaryContainer.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Builds |max - min| / step + 1 entries, so 0 to 40 by 10 gives 5, and rebuilds the data and
	 * listener only when the wheel's current size differs. The selected position is (current -
	 * min) / step, so sensitivity 20 selects position 2. The listener keeps the v, min and step of
	 * the call that installed it, and later calls with the same size keep that listener.
	 */
	public void setupWheelPicker ( final View v, final int min, int max, final int step, int currentValue ) {
        WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheelpicker);
        int iCurrentSize = wheelPicker.getData().size();
        int iNeededSize = Math.abs(max - min) / step + 1;
        boolean bNeedsInit = (iCurrentSize != iNeededSize);

        switch ( v.getId() ) {
            // Sensitivity values go through formatSensitivity, which names only 0, 10, 20, 30 and
            // 40; every other row type uses formatDuration.
            case R.id.layout_motion_sensitivity : {
                // Init wheel if necessary
                if (bNeedsInit) {
                    List<String> lstMovements = new ArrayList<String>(iNeededSize);

                    for (int i = min; i <= max; i += step) {
                        lstMovements.add(formatSensitivity(i));
                    }

                    wheelPicker.setData(lstMovements);
                }

                break;
            }
            default : {
                // Init wheel if necessary
                if (bNeedsInit) {
                    List<String> lstSeconds = new ArrayList<String>(iNeededSize);

                    for (int i = min; i <= max; i += step) {
                        lstSeconds.add(formatDuration(i));
                    }

                    wheelPicker.setData(lstSeconds);
                }

                break;
            }
        }

        // Select item in wheel
        wheelPicker.setSelectedItemPosition((currentValue - min) / step);

        // Disable the wheel when camera settings are not accessible
        if ( deviceCommand.getAccessCameraSettings() == 0 ) {
            // Wheel edits are blocked while access to camera settings is 0; any other value
            // enables the wheel.
            wheelPicker.setEnabled(false);
        } else {
            wheelPicker.setEnabled(true);
        }

        // Init listener
        if (bNeedsInit) {
            wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelPicker picker, Object data, int position) {
                    int mDisplay;

                    switch ( v.getId() ) {
                        case R.id.layout_motion_countdown : {
                            // Reverses the selection mapping: with min 10 and step 10, position 2
                            // stores a countdown of 30.
                            mDisplay = step * position + min;
                            deviceCommand.setMotionCountDownTime(mDisplay);
                            // Posts code 14 to viewerHandler, then calls the listener, which posts
                            // code 14 to uiHandler.
                            sendMainMessage(14);
                            commandListener.motionCountDownTime(deviceCommand.getMotionCountDownTime());

                            break;
                        }
                        case R.id.layout_motion_sensitivity : {
                            mDisplay = step * position + min;
                            deviceCommand.setMotionSensitivity(mDisplay);
                            sendMainMessage(69);
                            commandListener.motionSensitivity(deviceCommand.getMotionSensitivity(), null);

                            break;
                        }
                        default :
                            break;
                    }
                }
            });
        }

    }

    /**
     * Does nothing unless access to camera settings is 1. It puts the cursor after the last
     * character and forces the soft keyboard open.
     */
    public void focusCameraName () {
        if( deviceCommand.getAccessCameraSettings() == 1 ) {
            cameraNameEdit.requestFocus();

            // move cursor to the end of edit text
            cameraNameEdit.setSelection(cameraNameEdit.length());

            // Force keyboard to popup
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE) ;
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

	/**
	 * Enter or the IME done action clears focus, stores the text as the camera name, posts code 21
	 * to both handlers (to uiHandler through cameraName), hides the keyboard and sends the name to
	 * the server. Returning false leaves the event unconsumed, so default editor handling still
	 * runs.
	 */
	public void setupNameEditor ( ) {
        cameraNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode()== KeyEvent.KEYCODE_ENTER)) || actionId==EditorInfo.IME_ACTION_DONE ) {
                    // clear focus.
                    cameraNameEdit.clearFocus();

                    deviceCommand.setCameraName(cameraNameEdit.getText().toString());
                    commandListener.cameraName(cameraNameEdit.getText().toString());
                    sendMainMessage(21);

                    // request to hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    updateCameraName();
                }

                return false;
            }
        });
	}

    /**
     * Writes formatDuration's text into the countdown row's subtitle.
     */
    public void updateMotionCountdownText ( final int m_CountDownValueInSecond ) {
        TextView m_tvArmAfterCountdownSubtext = (TextView) layoutMotionCountdown.findViewById(R.id.tv_arm_after_countdown_subtext);
        m_tvArmAfterCountdownSubtext.setText(formatDuration(m_CountDownValueInSecond));
    }

    /**
     * Writes formatSensitivity's label into the sensitivity row's subtitle.
     */
    public void updateSensitivityText ( int sensitivity ) {
        TextView m_tvArmAfterSensitivitySubtext = (TextView) layoutMotionSensitivity.findViewById(R.id.tv_arm_after_sensitivity_subtext);
        m_tvArmAfterSensitivitySubtext.setText(formatSensitivity(sensitivity));
    }

    /**
     * Splits the value into hours, minutes and seconds with integer division. 45 gives "45 sec",
     * 90 gives "1 min 30 sec", and 3725 gives "1 hour 2 min 5 sec", using the localized unit
     * strings. Zero parts after the leading unit are left out, so 3600 gives "1 hour".
     */
    public String formatDuration ( int seconds ) {
        int iHours = (seconds / 3600);
        int iMinutes = (seconds - iHours * 3600) / 60;
        int iSeconds = (seconds - iHours * 3600 - iMinutes * 60);

        String m_strTime;

        // Create time string.
        if ( seconds < 60 ) {
            m_strTime = iSeconds + " " + PPApp.appContext.getString(R.string.time_sec);
        }
        else if ( seconds < 3600 ) {
            m_strTime = iMinutes + " " + PPApp.appContext.getString(R.string.time_min);
            if ( iSeconds > 0 ) m_strTime += " " + iSeconds + " " + PPApp.appContext.getString(R.string.time_sec);
        }
        else {
            m_strTime = (seconds / 3600) + " " + PPApp.appContext.getString(R.string.time_hour);
            if ( iMinutes > 0 ) m_strTime += " " + iMinutes + " " + PPApp.appContext.getString(R.string.time_min);
            if ( iSeconds > 0 ) m_strTime += " " + iSeconds + " " + PPApp.appContext.getString(R.string.time_sec);
        }

        return m_strTime;
    }

    /**
     * Only 0, 10, 20, 30 and 40 map to localized labels. Any other value is logged and shown as
     * the literal invalid-setting text.
     */
    public String formatSensitivity ( int sensitivity ) {
        String sSensitivity;

        switch ( sensitivity ) {
            case 0:
                sSensitivity = getString(R.string.sensitivity_tiny);
                break;
            case 10:
                sSensitivity = getString(R.string.sensitivity_small);
                break;
            case 20:
                sSensitivity = getString(R.string.sensitivity_normal);
                break;
            case 30:
                sSensitivity = getString(R.string.sensitivity_large);
                break;
            case 40:
                sSensitivity = getString(R.string.sensitivity_huge);
                break;
            default:
                Logger.logDebug(TAG, "sensitivity = " + sensitivity);
                sSensitivity = "INVALID SETTING!!!";
                break;
        }

        return sSensitivity;
    }

	/**
	 * Copies the camera name, countdown and sensitivity from deviceCommand into the settings rows.
	 */
	public void refreshSettingsUi ( ) {
        cameraNameEdit.setText(deviceCommand.getCameraName());
        updateMotionCountdownText(deviceCommand.getMotionCountDownTime());
        updateSensitivityText(deviceCommand.getMotionSensitivity());
	}

	/*
	 * 	============================================================================================
	 *		NETWORK CONNECTION HANDLER
	 *
	 *		NetworkReceiver will listen NetworkConnection changes 
	 *		and take action on Connection Lost or Connection Restore scenario
	 */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // Skips the sticky broadcast delivered at registration, so reopening the viewer does not
        // count as a reconnect. A live network requests a new session and resets the overlay to
        // its first state. No network sets the no-network state, clears the request-all flag,
        // calls streamClient.b(), releases the player and removes the surface overlay.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isInitialStickyBroadcast()) {
                // check Internet connection
                ConnectivityManager m_ConnectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = m_ConnectivityMgr.getActiveNetworkInfo();
                if (networkInfo != null) {

                    requestStreamSession();
                    Toast.makeText(PPAlfaProIPCameraViewerActivity.this.context, "Network Connected", Toast.LENGTH_SHORT).show();

                    setPlayerState(PP_PLAYER_STATE_BEGINING);

                    Logger.logDebug(TAG, "Network Connected");
                } else {

                    Toast.makeText(PPAlfaProIPCameraViewerActivity.this.context, "Network Disconnected", Toast.LENGTH_SHORT).show();
                    Logger.logDebug(TAG, "Network Disconnected");
                    setPlayerState(PP_PLAYER_STATE_NO_NETWORK);
                    deviceCommand.setRequestAllParam(0);
                    if (streamClient != null) streamClient.b();

                    if (cameraPlayer != null) {
                        cameraPlayer.release();
                        cameraPlayer = null;
                    }

                    ViewGroup mContainer = (ViewGroup) findViewById(R.id.surfaceview);
                    if ((mContainer.getChildAt(1)) != null) {
                        mContainer.removeViewAt(1);
                    }
                }
            }
        }
    };

	@Override
	public void onResume() {
		// Locks are acquired and handlers registered before startStreaming, so the replies to its
		// first request reach this activity.
		super.onResume();

        wakeLock.acquire();

        wifiLock.acquire();

        // Register response handlers.
        deviceManager.registerHandler(mainHandler, TAG);
        accountManager.registerHandler(mainHandler, TAG);
        connectionManager.registerHandler(mainHandler, TAG);
        parameterManager.registerHandler(mainHandler, TAG);

		startStreaming();

        // Register network receiver.
        IntentFilter m_IntentFilter = new IntentFilter();
        m_IntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Guards against registering twice when onResume runs without an onPause in between.
        if (!receiverRegistered) {
            registerReceiver(networkReceiver, m_IntentFilter);
            receiverRegistered = true;
        }

        // Back presses are ignored for the first 3 s unless an options subpage is open.
        enableBackAfterDelay(3000);
	}

	/**
	 * Sets playbackReady after the delay in ms, using a Handler bound to the calling thread's
	 * looper.
	 */
	public void enableBackAfterDelay ( int delay ) {
		Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
    		@Override
			public void run() {
				playbackReady = true;
			}
    	}, delay);
	}

	/**
	 * Records the state and redraws the overlay. The continue button and the disconnection overlay
	 * are hidden first, and the progress is set to 20, 40, 60, 80 or 100 for the fixed steps, or
	 * increased by 10 for the setup, connecting and buffering steps. Unknown values are logged as
	 * errors, and playerState keeps them.
	 */
	public void setPlayerState(int state ) {
        playerState = state;

        // Get progress layout and dependent
		layPlayProgress = findViewById(R.id.lay_playProgress);
		Button m_btnContinueWatching = (Button) layPlayProgress.findViewById(R.id.btn_continue_watching);
        m_btnContinueWatching.setVisibility(View.GONE); // Hide by default.
		TextView tv_Progress = (TextView) layPlayProgress.findViewById(R.id.tv_playProgress);

        // The camera-offline state shows this overlay again further down, and onPlayerReachEnd
        // shows it after calling its own setPlayerState.
        if (rlDummyDisconnection.getVisibility() == View.VISIBLE) rlDummyDisconnection.setVisibility(View.GONE);

		switch ( state ) {
			case PP_PLAYER_STATE_BEGINING:
			    Logger.logDebug(TAG, "C1 CAMERA :: STATE_BEGINING");
                layPlayProgress.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.state_contacting_server));

                if ( pbPlayProgress != null ) {
                    pbPlayProgress.setProgress(20);
                }

                // Returning to the first state also returns the option button to its dimmed option
                // label.
                resetOptionButton();
                break;

            case PP_PLAYER_STATE_DEVICE_CONNECTED:
			    Logger.logDebug(TAG, "C1 CAMERA :: STATE_DEVICE_CONNECTED");
                layPlayProgress.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.state_connecting_camera));

                if ( pbPlayProgress != null ) {
                    pbPlayProgress.setProgress(40);
                }

                break;

            case PP_PLAYER_STATE_WEBSCOKET_INFO_GATHERED:
			    Logger.logDebug(TAG, "C1 CAMERA :: STATE_WEBSCOKET_INFO_GATHERED");

                if ( pbPlayProgress != null ) {
                    pbPlayProgress.setProgress(60);
                }

                break;

            case PP_PLAYER_STATE_WEBSOCKET_CONNECTED: // Waiting for video
			    Logger.logDebug(TAG, "C1 CAMERA :: STATE_WEBSOCKET_CONNECTED");
                layPlayProgress.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.state_waiting_camera));

                if ( pbPlayProgress != null ) {
                    pbPlayProgress.setProgress(80);
                }

                break;

            case PP_PLAYER_STATE_SETTING_UP_RTMP_PLAYER:
			    Logger.logDebug(TAG, "C1 CAMERA :: STATE_SETTING_UP_RTMP_PLAYER");
                tv_Progress.setText(getString(R.string.state_setup_player));

                if ( pbPlayProgress != null ) {
                    pbPlayProgress.setProgress(progressStep += 10);
                }

                break;

            case PP_PLAYER_STATE_RTMP_CONNECTING:
			    Logger.logDebug(TAG, "C1 CAMERA :: STATE_RTMP_CONNECTING");

                if ( pbPlayProgress != null ) {
                    pbPlayProgress.setProgress(progressStep += 10);
                }

                break;

            case PP_PLAYER_STATE_RTMP_CONNECTED:
			    Logger.logDebug(TAG, "C1 CAMERA :: STATE_RTMP_CONNECTED");
                tv_Progress.setText(getString(R.string.state_start_player));

                if ( pbPlayProgress != null ) {
                    pbPlayProgress.setProgress(100);
                }

                break;

            case PP_PLAYER_STATE_RTMP_BUFFERING:
			    Logger.logDebug(TAG, "C1 CAMERA :: STATE_RTMP_BUFFERING");

                if ( pbPlayProgress != null ) {
                    pbPlayProgress.setProgress(progressStep += 10);
                }

                break;
            case PP_PLAYER_STATE_RTMP_PLAYING:
                Logger.logDebug(TAG, "C1 CAMERA :: STATE_RTMP_PLAYING");
                // Playback cancels any pending reconnect before the idle timer starts.
                cancelReconnectTimer();
                layPlayProgress.setVisibility(View.GONE);

                /**
                 * GOOD Stream state, start idle timer
                 */
                updateStreamingVisibility();
                // Starts the idle countdown only in stream mode 3; see startIdleTimer.
                startIdleTimer();
                sendUiMessage(62);
                break;

            case PP_PLAYER_STATE_NO_NETWORK:
			    Logger.logDebug(TAG, "C1 CAMERA :: STATE_NO_NETWOROK");
                // Show warning view
                layPlayProgress.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString((R.string.text_state_no_network)));

                // Show load view
                if ( pbPlayProgress != null ) {
                    pbPlayProgress.setProgress(0);
                }

                // Hide hint
                if (tvInformation.getVisibility() == View.VISIBLE) {
                    tvInformation.setVisibility(View.INVISIBLE);
                }

                break;

            case PP_PLAYER_STATE_VIEWER_IDLE:
			    Logger.logDebug(TAG, "C1 CAMERA :: STATE_VIEWER_IDLE");
                // OK button
                m_btnContinueWatching.setOnClickListener(clickListener);
                m_btnContinueWatching.setVisibility(View.VISIBLE);

                // Play a tone
                final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                // startTone's duration and postDelayed's delay are both in milliseconds, so the
                // generator is released after the same span the tone is asked to play.
                tg.startTone(93, motionDurationSeconds);
                postHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tg.release();
                    }
                }, motionDurationSeconds);

                tv_Progress.setText(getString(R.string.text_state_viewer_idle));

                if (pbPlayProgress != null) {
                    pbPlayProgress.setProgress(100);
                }

                layPlayProgress.setVisibility(View.VISIBLE);

                break;

            case PP_PLAYER_STATE_CLEAR:
			    Logger.logDebug(TAG, "C1 CAMERA :: STATE_CLEAR");
                layPlayProgress.setVisibility(View.GONE);
                break;

            case PP_PLAYER_STATE_CAMERA_OFFLINE:
                Logger.logDebug(TAG, "C1 CAMERA :: STATE_CAMERA_OFFLINE");
                layPlayProgress.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.state_offline));

                // Makes the next status-7 report in cameraConnectedStatus relaunch the app.
                cameraOffline = true;

                // Show load view
                if ( pbPlayProgress != null ) {
                    progressStep = 0;
                    pbPlayProgress.setProgress(progressStep);
                }

                // Hide hint
                if (tvInformation.getVisibility() == View.VISIBLE) {
                    tvInformation.setVisibility(View.INVISIBLE);
                }

                rlDummyDisconnection.setVisibility(View.VISIBLE);
                break;

            default:
                Logger.logError(TAG, "BAD player progress state: " + state);
				break;
		}
	}

    /**
     * Acts only while playing. With video streaming off, it shows the disabled-video text over the
     * player. Otherwise it hides the overlay, and posts code 62 only while the options panel is
     * closed.
     */
    public void updateStreamingVisibility() {
        if (playerState == PP_PLAYER_STATE_RTMP_PLAYING) {
            layPlayProgress = findViewById(R.id.lay_playProgress);
            Button m_btnContinueWatching = (Button) layPlayProgress.findViewById(R.id.btn_continue_watching);
            m_btnContinueWatching.setVisibility(View.GONE); // Hide by default.
            TextView tv_Progress = (TextView) layPlayProgress.findViewById(R.id.tv_playProgress);

            if (deviceCommand.getVideoStreaming() == 0) {
                layPlayProgress.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.text_video_streaming_is_disabled));
            } else {
                if (layoutOptions.getVisibility() != View.VISIBLE) {
                    sendUiMessage(62);
                }
                layPlayProgress.setVisibility(View.GONE);

            }
        }
    }

	/**
	 * Acts only in stream mode 3. cancelTimers runs first, so at most one idle timer exists. The
	 * delay is seconds times 1000; even the 43200-second value from case 200 gives 43,200,000 ms,
	 * which fits in an int.
	 */
	public void startIdleTimer () {
        if ( deviceCommand.getStreamMode() == 3) {
            cancelTimers();
            idleTimer = new Timer();
            idleTask = new IdleStartTask();
            idleTimer.schedule(idleTask, motionDurationSeconds * 1000); // Get ms
        }
	}

    /**
     * Cancels the running idle countdown as well, so the prompt's progress stops along with the
     * timers.
     */
    public void cancelTimers ( ) {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }

        if (idleCountdown != null) {
            idleCountdown.cancel();
            idleCountdown = null;
        }

        if (idleTask != null) {
            idleTask.cancel();
            idleTask = null;
        }

        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
    }

	/**
	 * =========================================================================================================
	 *  	============================== HANDLER CALLBACK FUNCTION  ===========================================
	 *  	=======================================================================================================
	 */
	@Override
    public void onResponseSuccess(int what, int arg1, int arg2, Object obj, String tag) {
        switch (what) {
		// Clears isRequestPending, builds streamingUrl from the reply, starts the user-info
		// request, connects the socket unless the activity is finishing, and posts code 61. An
		// exception anywhere in the try block is printed, and the remaining steps in it are
		// skipped.
		case 601: // REQ_GET_STREAMING_SESSION_VIEWER
				DialogHelper.dismissProgress();

            	Logger.logDebug(TAG, "REQ_GET_STREAMING_SESSION_VIEWER SUCCESS");
            	isRequestPending = false;
            	
            	try {
                    if (streamingInfo.sWebsocketServer != null) {
                        StringBuilder sbURL = new StringBuilder();
                        if (streamingInfo.bWebsocketServerSsl) {
                            sbURL.append("wss://");
                        }
                        else {
                            sbURL.append("ws://");
                        }
                        sbURL.append(streamingInfo.sWebsocketServer);
                        sbURL.append(":");
                        sbURL.append(streamingInfo.sWebsocketPort);
                        sbURL.append("/streaming/viewer");

                        streamingUrl = sbURL.toString();
                    }

                    setPlayerState(PP_PLAYER_STATE_DEVICE_CONNECTED);

                    // Its 121 reply requests the countdown property, and case 200 turns that value
                    // into motionDurationSeconds.
                    accountManager.requestUserInfo(TAG, null, null);

                    if (!isFinishing()) {
                        // Forces connectWebSocket to build a new client if the current one returns
                        // true from a().
                        reconnectPending = true;
                        connectWebSocket();
                    }

                    sendUiMessage(61);
                } catch (Exception e) {
					e.printStackTrace();
				}
            	break;
        // Reads the last entry of the parameter list and sets bRecordingStatu when any item named
        // recordStatus has the value "1". An empty list counts as not recording.
        case 170: // REQ_GET_SINGLE_DEVICE_PARAMETER
        	
            try {
                List<PPDeviceParameterModel> parameterList = deviceManager.getDeviceParameters();
                int iListSize = parameterList.size();
                boolean bRecordingStatu = false;

                if (iListSize > 0) {
                    List<PPDeviceParameterInfoModel> deviceParameterInfoList = parameterList.get(iListSize - 1).getDeviceParametersInfoModel();

                    for (PPDeviceParameterInfoModel currentParamInfoModels : deviceParameterInfoList) {
                        if (currentParamInfoModels.getName().equals("recordStatus")
                                && currentParamInfoModels.getValue() != null
                                && currentParamInfoModels.getValue().equals("1")) {
                               bRecordingStatu = true;
                         }
                    }
                    Logger.logDebug(TAG, "Record Status = " + bRecordingStatu);
                }

                // During the first pass, a recording camera shows the wait and connect buttons
                // unless the user already chose to wait. The break leaves any record-status
                // polling running, so the next reply checks again.
                if (bRecordingStatu && !connectRequested) {
                    // Add proper btn & textview visibility
                	if(!waitingForRecording) {
                        layPlayProgress.setVisibility(View.VISIBLE);
                        tvRecordingInProgress.setVisibility(View.VISIBLE);
                        recordingProgressLayout.setVisibility(View.VISIBLE);
                	}

	        	    Logger.logDebug(TAG, "REQ_GET_SINGLE_DEVICE_PARAMETER SUCCESS FOR RECORDING STATUS CHECK ");
                    break;
                }

				Logger.logDebug(TAG, "REQ_GET_SINGLE_DEVICE_PARAMETER SUCCESS");

                // Applies the received parameters to deviceCommand before anything reads them, and
                // stops the polling, since the camera is no longer reported as recording.
                deviceParameters = deviceManager.getDeviceParameters();
                MotionParamsParser.applyParameters(deviceParameters, deviceCommand);

                cancelRecordStatusCheck();

                // The first reply that gets this far starts the connect pass. Later replies
                // refresh the motion, countdown, sensitivity and name rows, ask for all parameters
                // and request the device list.
                if (!connectRequested) {
                    connectRequested = true;
                    tvRecordingInProgress.setVisibility(View.GONE);
                    recordingProgressLayout.setVisibility(View.GONE);

					startStreaming();
				}
				else {
					if (deviceCommand.getMotionStatus() == 1) {
                        sendUiMessage(19);
                    }
					else {
                        sendUiMessage(20);
                    }

					sendUiMessage(14);
					sendUiMessage(69);
					sendUiMessage(21);

                    DialogHelper.dismissProgress();
					if(commandListener !=null){
						commandListener.getLatestParamFromServer(true);
					}

					deviceManager.requestDeviceList(TAG);
				}
            } catch (Exception e) {
				e.printStackTrace();
			}
            break;
        case 161: // REQ_PUT_DEVICE_PROPERTY

            try {
				Logger.logDebug(TAG, "REQ_PUT_DEVICE_PROPERTY_SUCCESS");
            } catch (Exception e) {
				e.printStackTrace();
			}
            break;
        // Stores the transcoding attribute and then asks for the streaming server of this device.
        // Case 104 handles that reply and requests the session.
        case 260: // REQ_GET_DEVICE
            Logger.logDebug(TAG, "Device attribute value =  " +deviceManager.getAttributeValue("transcoding", 7000));
            transcodingAttribute = deviceManager.getAttributeValue("transcoding", 7000);

            connectionManager.requestServer(TAG, "streaming", deviceId, "true", null, "presence", "presence");
            break;

        // Parses the property as seconds, so "600" gives a 10-minute idle timeout. A negative
        // value becomes 43200 with the pro video service and 1800 without it, and text that does
        // not parse leaves the previous value. A playing stream restarts its idle timer with the
        // new value, and current measurements are requested again.
        case 200: // REQ_GET_SYSTEM_PROPERTY
            try {
                Logger.logDebug(TAG, "REQ_GET_SYSTEM_PROPERTY SUCCESS");

                try {
                    motionDurationSeconds = Integer.parseInt((String) obj);
                    if (motionDurationSeconds < 0) {
                        // Case : Has Pro-video service
                        if (accountManager.hasProVideoService()) {
                            motionDurationSeconds = 43200;
                        }
                        // Case : Does NOT have Pro-video service
                        else {
                            motionDurationSeconds = 1800;
                        }
                    }
                }catch ( NumberFormatException nfe ){
                    nfe.printStackTrace();
                }

                if (playerState == PP_PLAYER_STATE_RTMP_PLAYING) {
                    startIdleTimer();
                }
 
                deviceManager.requestCurrentMeasurements(TAG, deviceId);
            } catch (Exception e) {
				e.printStackTrace();
			}
            break;
        
        // Scans the servers of the first connection setting only. A deviceio entry saves the
        // device IO host, port and SSL flag to app settings, and a streaming entry fills
        // streamingInfo and the host and port fields; the session request follows.
        case 102: // REQ_GET_HOST_INFORMATION
            connectionSettings = connectionManager.getConnectionSettings();
            if(connectionSettings != null){
            	for (PPServerInformationModel currServerInfo : connectionSettings.get(0).getServerInformation()){
            		
            		if (currServerInfo.getType().equals("deviceio")) {
                        String sSSLDeviceIo;
            			
                		if (currServerInfo.getSsl().equalsIgnoreCase("true")) {
                            sSSLDeviceIo = "true";
                            deviceIoHost = "https://" + currServerInfo.getHost(); // For device IO
                		}
                		else {
                			sSSLDeviceIo = "false";
                            deviceIoHost = "http://" + currServerInfo.getHost(); // For device IO
                		}
                        deviceIoPort = currServerInfo.getPort(); // For device IO

                        PPApp.appSettings.setDeviceIoHost(deviceIoHost);
                        PPApp.appSettings.setDeviceIoPort(deviceIoPort);
                        PPApp.appSettings.setDeviceIoSsl(sSSLDeviceIo);

                        Logger.logDebug(TAG, "device io,  sHostName = " + deviceIoHost);
                        Logger.logDebug(TAG, "device io,  sPortNum = " + deviceIoPort);
                        Logger.logDebug(TAG, "device io,  sSSL = " + sSSLDeviceIo);
                    }
                	
                	if (currServerInfo.getType().equals("streaming")) {
                		if(currServerInfo.getSsl().equalsIgnoreCase("true")){
                            streamingInfo.bWebsocketServerSsl = true;
                            streamingHost = "https://" + currServerInfo.getHost();
                		}else{
                            streamingInfo.bWebsocketServerSsl = false;
                            streamingHost = "http://" + currServerInfo.getHost();
                        }
                		
                        streamingInfo.sWebsocketServer = currServerInfo.getHost();
                        streamingInfo.sWebsocketPort = currServerInfo.getPort();
                        streamingPort = currServerInfo.getPort();
                        
                        Logger.logDebug("PPVideoCallViewer", "Streaming,  HostStreaming = " + streamingHost);
                        Logger.logDebug("PPVideoCallViewer", "Streaming,  PortStreaming  = " + streamingPort);
                    }
            	}
            }
            
            setPlayerState(PP_PLAYER_STATE_BEGINING);
            requestStreamSession();
          
            Logger.logDebug(TAG, "REQ_GET_HOST_INFORMATION SUCCESS");
            break;

        // A streaming server fills streamingInfo and the host and port fields. The session request
        // is sent whatever type the server has, so another type leaves the earlier values in
        // place.
        case 104: // REQ_GET_SERVER
            serverModel = connectionManager.getServerModel();
            if (serverModel.getType().equals("streaming")) {
                if (serverModel.getSsl().equalsIgnoreCase("true")) {
                    streamingInfo.bWebsocketServerSsl = true;
                    streamingHost = "https://" + serverModel.getHost();
                }
                else {
                	streamingInfo.bWebsocketServerSsl = false;
                    streamingHost = "http://" + serverModel.getHost();
                }
                
                streamingInfo.sWebsocketServer = serverModel.getHost();
                streamingInfo.sWebsocketPort = serverModel.getPort();
                streamingPort = serverModel.getPort();

                Logger.logDebug("PPVideoCallViewer", "REQ_GET_SERVER Streaming,  HostStreaming = " + streamingHost);
                Logger.logDebug("PPVideoCallViewer", "REQ_GET_SERVER Streaming,  PortStreaming  = " + streamingPort);
            }

            requestStreamSession();
            Logger.logDebug(TAG, "REQ_GET_SERVER SUCCESS");
            break;
               
            // Chooses the pro or free countdown property from the account's service. Its reply
            // arrives as case 200.
            case 121: // REQ_USER_INFO
                Logger.logDebug(TAG, "REQ_USER_INFO SUCCESS");
                if (accountManager.hasProVideoService()) {
                    parameterManager.requestUserProperty(TAG, "android-pro-countdown_timer_total_seconds");
                } else {
                    parameterManager.requestUserProperty(TAG, "android-free-countdown_timer_total_seconds");
                }
                break;
            default:
                break;
        }
	}

	@Override
	public void onResponseFailure(int what, int arg1, int arg2, Object obj, String tag) {
		Message msg;
		// Carries the failure details for showMessageAlert below. It is recycled once the switch
		// ends.
		msg = mainHandler.obtainMessage(what, arg1, arg2, obj);
		
        switch (what) {	
        // A wrong-API-key reply opens the sign-in screen and finishes the activity. Clearing
        // isRequestPending lets a later status-7 report trigger a new session request.
        case 601: // REQ_GET_STREAMING_SESSION_VIEWER
                DialogHelper.dismissProgress();

                if (obj != null && obj.equals(getString(R.string.wrong_api_key))) {
                    Intent intent;
                    intent = new Intent(context, PPRegisterOrSigninActivity.class);
                    startActivity(intent);
                    finish();
                }

                Logger.logError(TAG, "REQ_GET_STREAMING_SESSION_VIEWER ERROR");
                isRequestPending = false;

                if(arg2 == RequestManager.ERROR_NETWORK || arg2 == RequestManager.ERROR_HTTP || arg2 == RequestManager.ERROR_REPLY) {
                    Logger.logError(TAG, "REQ_GET_STREAMING_SESSION_VIEWER ERROR_CONNECTION");
                }
            	break;
        case 170: // REQ_GET_SINGLE_DEVICE_PARAMETER
				try {
                    DialogHelper.dismissProgress();

                    if (obj != null && obj.equals(getString(R.string.wrong_api_key))) {
                        Intent intent;
                        intent = new Intent(context, PPRegisterOrSigninActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    Logger.logError(TAG, "REQ_GET_SINGLE_DEVICE_PARAMETER ERROR");
                    isRequestPending = false;

                    if(arg2 == RequestManager.ERROR_NETWORK || arg2 == RequestManager.ERROR_HTTP || arg2 == RequestManager.ERROR_REPLY) {
                        Logger.logError(TAG, "REQ_GET_SINGLE_DEVICE_PARAMETER ERROR_CONNECTION");
                    }
                }catch ( Exception e ) {
					e.printStackTrace();
				}
            	break;
        case 161: // REQ_PUT_DEVICE_PROPERTY
				try {
                    // A null reply shows alert type 4 and goes no further. This case compares
                    // against the literal "Wrong API key" rather than the string resource.
                    if (obj == null) {
                        DialogHelper.showAlert(context, 4);
                        break;
                    }

                    if (obj.equals("Wrong API key")) {
                        Intent intent;
                        intent = new Intent(context, PPRegisterOrSigninActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    }

                    DialogHelper.showMessageAlert(context, msg);

                    if(arg2 == RequestManager.ERROR_HTTP) {
                        Logger.logError(TAG, "REQ_PUT_DEVICE_PROPERTY_ERROR");
                    }
                }catch ( Exception e ) {
					e.printStackTrace();
				}
            	break;
        case 122: // REQ_UPDATE_USER
				try {
                    if (obj == null) {
                        DialogHelper.showAlert(context, 4);
                        break;
                    }

                    if (obj.equals("Wrong API key")) {
                        Intent intent;
                        intent = new Intent(context, PPRegisterOrSigninActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    }

                    DialogHelper.showMessageAlert(context, msg);

                    if(arg2 == RequestManager.ERROR_HTTP) {
                        Logger.logError(TAG, "REQ_UPDATE_USER_INFO_ERROR");
                    }
                }catch ( Exception e ) {
					e.printStackTrace();
				}
            	break;
        case 162: // REQ_DEVICE_PROPERTY
              	try {
					// Cleared first, so a later session request is not blocked by this failure.
					isRequestPending = false;
					DialogHelper.dismissProgress();

                    if (obj != null && obj.equals(getString(R.string.wrong_api_key))) {
						Intent intent;
						intent = new Intent(context, PPRegisterOrSigninActivity.class);
						startActivity(intent);
						finish();
					}

                    Logger.logError(TAG, "REQ_DEVICE_PROPERTY ERROR");

                    if(arg2 == RequestManager.ERROR_NETWORK || arg2 == RequestManager.ERROR_HTTP || arg2 == RequestManager.ERROR_REPLY) {
                        Logger.logError(TAG, "REQ_DEVICE_PROPERTY ERROR_CONNECTION");
                    }
                }catch ( Exception e ) {
					e.printStackTrace();
				}
              	break;
        case 121: // REQ_USER_INFO
                DialogHelper.dismissProgress();
                Logger.logError(TAG, "REQ_USER_INFO ERROR");
                isRequestPending = false;

                if(arg2 == RequestManager.ERROR_NETWORK || arg2 == RequestManager.ERROR_HTTP || arg2 == RequestManager.ERROR_REPLY) {
                    Logger.logError(TAG, "REQ_USER_INFO ERROR_CONNECTION");
                }
                break;
        case 200: // REQ_GET_SYSTEM_PROPERTY
              	try {
					DialogHelper.dismissProgress();

                    if (obj != null && obj.equals(getString(R.string.wrong_api_key))) {
						Intent intent;
						intent = new Intent(context, PPRegisterOrSigninActivity.class);
						startActivity(intent);
						finish();
					}

					isRequestPending = false;
                    Logger.logError(TAG, "REQ_GET_SYSTEM_PROPERTY ERROR");

                    if(arg2 == RequestManager.ERROR_NETWORK || arg2 == RequestManager.ERROR_HTTP || arg2 == RequestManager.ERROR_REPLY) {
                        Logger.logError(TAG, "REQ_GET_SYSTEM_PROPERTY ERROR_CONNECTION");
                    }
              	}catch ( Exception e ) {
					e.printStackTrace();
				}
              	break;

        case 102: // REQ_GET_HOST_INFORMATION
            Logger.logError(TAG, "REQ_GET_HOST_INFORMATION ERROR");
            break;

        case 104: // REQ_GET_SERVER
            // Error 29 falls back to the connection settings, scanning every setting, unlike case
            // 102, which looks only at the first. The session request below is sent whatever the
            // error was.
            if(arg2 == 29) {
            	connectionSettings = connectionManager.getConnectionSettings();
                if(connectionSettings != null){
                	for(PPConnectionSettingsModel currConnSetting :  connectionSettings) {
                		for(PPServerInformationModel currServerInfo : currConnSetting.getServerInformation()){
                			if(currServerInfo.getType().equals("streaming")){
                	    		if(currServerInfo.getSsl().equalsIgnoreCase("true")){
                                    streamingInfo.bWebsocketServerSsl = true;
                                    streamingHost = "https://" + currServerInfo.getHost();
                	    		}else{
                                    streamingInfo.bWebsocketServerSsl = false;
                                    streamingHost = "http://" + currServerInfo.getHost();
                                }
                	    		
                                streamingInfo.sWebsocketServer = currServerInfo.getHost();
                                streamingInfo.sWebsocketPort = currServerInfo.getPort();
                                streamingPort = currServerInfo.getPort();
                                Logger.logDebug("PPVideoCallViewer", "Streaming,  HostStreaming = " + streamingHost);
                                Logger.logDebug("PPVideoCallViewer", "Streaming,  PortStreaming  = " + streamingPort);
                            }

                		}
                	}
                }

            }
            requestStreamSession();

            Logger.logError(TAG, "REQ_GET_SERVER FAILURE");
            break;
        case 260: // REQ_GET_SUPPORTED_PRODUCTS
            Logger.logError(TAG, "REQ_GET_SUPPORTED_PRODUCTS ERROR");
            break;
        default:
            break;
        }

        // Returns the message obtained at the top to the pool after every case, including the
        // early breaks.
        msg.recycle();
	}

    /**
     * Fires first after start ms and then every remaining ms on the timer thread, stopping the
     * player, calling streamClient.b() and posting code 96. It keeps repeating until
     * cancelReconnectTimer runs, which the playing state and onPause both do.
     */
    private void startReconnectTimer ( long start, long remaining ) {
        reconnectTimer = new Timer();
        reconnectTask = new TimerTask() {
            @Override
            public void run() {
                Logger.logDebug(TAG, "C1 CAMERA :: START_RECONNECTION");
                stopPlayer();
                if (streamClient != null) streamClient.b();
                sendUiMessage(96);
            }
        };

        reconnectTimer.schedule(reconnectTask, start, remaining);
    }

    /**
     * Null-safe. purge drops cancelled tasks from the queue before the timer is cancelled and both
     * fields are cleared.
     */
    private void cancelReconnectTimer() {
        if (reconnectTimer != null) {
            reconnectTimer.purge();
            reconnectTimer.cancel();
            reconnectTimer = null;
        }

        if (reconnectTask != null) {
            reconnectTask.cancel();
            reconnectTask = null;
        }

        Logger.logDebug(TAG, "C1 CAMERA :: CANCEL TIMER");
    }

	
    // Shows the idle prompt and starts its countdown when the viewer has been idle too long.
    private class IdleStartTask extends TimerTask {
        /**
         * Runs on the timer thread and hands off to the UI thread, because setPlayerState and
         * CountDownTimer touch views and need a looper.
         */
        @Override
        public void run() {

        	runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	setPlayerState(PP_PLAYER_STATE_VIEWER_IDLE);
                	
                	if ( idleCountdown != null ) idleCountdown.cancel();
                    // Gives the viewer 30 s, ticking every second, before onFinish shuts the
                    // stream down.
                    idleCountdown = new ViewerIdleCountdown(30000, 1000);
                    idleCountdown.start();
                }
            });
        }
    }

    // Counts down the idle prompt and stops the stream when it runs out.
    private class ViewerIdleCountdown extends CountDownTimer {

        private long totalMillis = 0;
        /**
         * True from the first tick until onFinish. btn_continue_watching treats false as an
         * expired prompt and reconnects.
         */
        public boolean isTicking = false;

        public ViewerIdleCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            totalMillis = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isTicking = true;
            // With 15000 ms left of 30000, the bar shows 100 * 15000 / 30000 = 50. The product is
            // computed as a long, so it cannot overflow.
            int progress = (int)(100 * millisUntilFinished / totalMillis);
			
			pbPlayProgress.setProgress(progress);
        }

        @Override
        public void onFinish() {

			// Ends the stream but leaves the idle prompt on screen, so the continue button can
			// start a full reconnect.
			pbPlayProgress.setProgress(0);
			
			deviceCommand.setRequestAllParam(0);
        	if (streamClient != null) streamClient.b();

            if(cameraPlayer != null) {
            	cameraPlayer.release();
            	cameraPlayer = null;
            }

			ViewGroup mContainer = (ViewGroup) findViewById(R.id.surfaceview);
			if ( (mContainer.getChildAt(1)) != null ) {
                mContainer.removeViewAt(1);
            }

            isTicking = false;
        	Logger.logDebug(TAG, "onFinish StopViewerTask");
        }
    }
	
	/**
	 * The motion row opens its subpage and hides the option button. The streaming row hides both
	 * main pages. Either way optionsHidden is cleared so that back closes the subpage first.
	 */
	View.OnClickListener optionsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Set main option
			case R.id.layout_option_motion_detection:
                layoutCameraBack.setVisibility(View.VISIBLE);
                btnCameraOption.setVisibility(View.GONE);
                layoutOptionMainMotionDetection.setVisibility(View.VISIBLE);
                layoutOptionMain.setVisibility(View.GONE);
				optionsHidden = false;
				break;
			case R.id.layout_option_streaming:
                layoutCameraBack.setVisibility(View.VISIBLE);
                btnCameraOption.setVisibility(View.INVISIBLE);
                layoutOptionMainMotionDetection.setVisibility(View.GONE);
                layoutOptionMain.setVisibility(View.GONE);
				optionsHidden = false;
				break;
			default:
				Logger.logError(TAG, "Error in option menu handle clicker: " + v);
				break;
			}
		}
	};
	
	/**
	 * 	====================================================================================================
	 * 
	 * 	VIEW CLICKER
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// A visible options panel posts code 10 to both handlers; a hidden one posts code 11
			// to uiHandler only.
			case R.id.btn_camera_option:
				if( layoutOptions.getVisibility() == View.VISIBLE ) {

					sendUiMessage(10);
                    sendMainMessage(10);
                } else {

                    sendUiMessage(11);
                }
				
				break;

            case R.id.btn_connect:
                // Set before startStreaming so that the call takes the connect branch, even though
                // the camera reported that it was recording.
                connectRequested = true;
                startStreaming();

                tvRecordingInProgress.setVisibility(View.GONE);
                recordingProgressLayout.setVisibility(View.GONE);
                break;

            // Without a network, it shows the no-network state and stops. An expired prompt
            // restarts the shine, cancels the timers and requests a new session; a prompt still
            // counting down returns to the playing state, which restarts the idle timer.
            case R.id.btn_continue_watching:
                if (!AppUtils.isNetworkAvailable()) {
                    setPlayerState(PP_PLAYER_STATE_NO_NETWORK);
                    break;
                }

                if ( idleCountdown != null && !idleCountdown.isTicking ) {
                    shineImage.startAnimation(progressAnimation);

                    cancelTimers();
                    setPlayerState(PP_PLAYER_STATE_BEGINING);
                    requestStreamSession();
                }
                else {
                    setPlayerState(PP_PLAYER_STATE_RTMP_PLAYING);
                }

                break;

            // Alternates between start and stop. Start posts code 23 to both handlers, reports 1
            // and schedules an automatic stop; stop posts code 24, reports 0 and cancels that
            // timer.
            case R.id.btn_take_photo:

                if(!photoInProgress) {
                    photoInProgress = true;

                    sendMainMessage(23);
                    sendUiMessage(23);
                    commandListener.recordStreamStatus(1);

                    // Accounts with the pro video service get 60 s before the automatic stop; the
                    // others get 10 s.
                    if( accountManager.hasProVideoService() ) schedulePhotoStop(60000L);
                    else schedulePhotoStop(10000L);
                }
                else {
                    photoInProgress = false;

                    sendMainMessage(24);
                    sendUiMessage(24);
                    commandListener.recordStreamStatus(0);

                    cancelPhotoTimer();
                }

                break;

            case R.id.btn_wait:
                // Keeps the recording panel from coming back while the record-status poll runs.
                waitingForRecording = true;

                scheduleRecordStatusCheck(1000L);

                tvRecordingInProgress.setText(R.string.recording_waiting_finish);
                recordingProgressLayout.setVisibility(View.GONE);

                break;

			case R.id.layout_camera_back:
				onBackPressed();
				break;

			case R.id.layout_motion_countdown:
				expandSecondaryView(layoutMotionCountdown);
				break;

			case R.id.layout_camera_name:
				focusCameraName();
				break;
			case R.id.camera_name:
				focusCameraName();
				break;
			case R.id.layout_motion_sensitivity:
				expandSecondaryView(layoutMotionSensitivity);
				break;

			// The toggle's new checked state decides both the code posted to viewerHandler and the
			// value passed to motionStatus, which updates the screen through uiHandler.
			case R.id.tb_record_motion:
				if(toggleRecordMotion.isChecked()){
					sendMainMessage(19);
					commandListener.motionStatus(1, null);
				}else{
					sendMainMessage(20);
					commandListener.motionStatus(0, null);
				}
				break;
				
			case R.id.tb_detect_audio:
				if(toggleDetectAudio.isChecked()){
                    sendMainMessage(58);
                    commandListener.detectAudio(1);
				}else{
                    sendMainMessage(57);
                    commandListener.detectAudio(0);
				}
				break;
			case R.id.surfaceview:

                // Clicks at T and T + 1500 ms send code 70 once; a click at T + 2500 ms sends it
                // again.
                if (System.currentTimeMillis() > lastTouchTime + 2000L) {
                    lastTouchTime = System.currentTimeMillis();
                    sendMainMessage(70);
                }

				break;

			default:
				break;
			}
		}
	};
}
