package com.ixrovik.presencepro.views.camera;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.CameraViewerListener;
import com.ixrovik.presencepro.robot.gesture.RobotGestureListener;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.models.PPDeviceCommand;
import java.util.TimerTask;

/**
 * This is a landscape-only viewer screen that keeps the screen on. It receives camera viewer
 * callbacks and responses through the two listener interfaces.
 */
public class PPLocalViewerActivity extends Activity implements CameraViewerListener, ResponseListener {

    /**
     * This is static and set true during setup, so it is shared by every instance of this
     * activity.
     */
    public static boolean isActive = false;

    // Vantage point views.
    public View controlsView9;
    public View changePositionOption;
    public View controlsView;
    public ImageView logoImage;
    public TextView slot1NameText;
    public TextView slot1TimeText;
    public ImageView iconImage;
    public View slot2View;
    public ImageView arrowImage;
    public TextView slot2NameText;
    public TextView dateText;
    public ImageView snapshotImage;
    public View bottomPanel;
    public ImageView batteryIcon;
    public TextView slot3TimeText;
    public TextView batteryText;
    public ImageView signalIcon;
    public TextView signalText;
    public TextView errorText;
    public TextView infoText;

    // Buttons.
    public Button retryButton;
    public Button closeButton;
    public Button connectButton;
    public TextView bufferingText;
    public View loadingOverlay;
    public View loadingView;
    public TextView hintText;
    public EditText vantagePointNameEdit;

    public Context appContext = null;
    /**
     * Both locks stay null until setupViews() creates them.
     */
    private PowerManager.WakeLock wakeLock = null;
    private WifiManager.WifiLock wifiLock = null;
    public final DeviceManager deviceManager = DeviceManager.getInstance();
    public final SessionManager userManager = SessionManager.getInstance();

    // Layouts.
    public View headerView = null;
    public View controlsView2 = null;
    public View recordingLayout = null;
    public View focusPanel = null;
    public View controlsView1 = null;
    public View controlsView22 = null;
    public View cameraNameLayout = null;
    public boolean autoReconnect = true;
    public View motionDetectionOption = null;
    public View leftPanel = null;
    public View cameraFlashLayout = null;
    public ToggleButton audioToggle = null;
    public View cameraNameLayout2 = null;
    public EditText cameraNameEdit = null;
    public View accessLayout = null;
    public View controlsView7 = null;
    public TextView vantagePointCountText = null;
    public View advancedPanel = null;
    public View controlsView8 = null;
    public TextView statusText = null;
    public View motionCountdownLayout = null;
    public View armCountdownLayout = null;
    public View maxRecordLayout = null;
    public View timeBetweenRecordingsLayout = null;
    public View motionAlarmLayout = null;
    public ToggleButton flipToggle = null;
    public View allowVideoStreamingLayout = null;
    public View videoStreamingLayout = null;
    public View rotatePanel = null;
    public View privacyTextLayout = null;
    public TextView bitrateText = null;
    public EditText portInput = null;
    public View twitterUsernameLayout = null;
    public View sliderPanel = null;
    public View tiltPanel = null;
    public View panPanel = null;
    public View recordingPanel = null;

    // TextViews.
    public TextView autoShareTwitterSubtext = null;
    public TextView twitterWarningSubtext = null;
    public TextView latencyText = null;
    public TextView frameText = null;
    public TextView lossText = null;
    public TextView rateText = null;

    // EditTexts.
    public EditText twitterTweetDescriptionEdit = null;
    public EditText displayNameEdit = null;
    public EditText ipInput = null;

    public View tabPanel1 = null;
    public View optionsLayout = null;
    public View cameraSwitchLayout = null;
    public View playProgressLayout = null;
    public View audioStreamingOption = null;
    public View cameraBackOption = null;
    public View surfaceView = null;
    public Button cameraOptionButton = null;
    public View robotOptionLayout = null;
    public View footerPanel = null;
    private ScrollView logScroll = null;
    public View presetListPanel = null;
    public TextView informationText = null;

    // Toggles.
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

    // Progress Bars.
    public ProgressBar playProgressBar = null;
    public Button startButton = null;
    public String deviceId = null;
    public String cameraName = null;

    // WebViews.
    private WebView webView = null;
    public ProgressBar bufferProgressBar = null;
    public LinearLayout controlBar = null;
    public RelativeLayout disableVideoView = null;
    public RelativeLayout disconnectionView = null;
    public PPDeviceCommand deviceCommand = null;
    private GestureDetector gestureDetector = null;
    private Animation fadeAnimation = null;
    public ImageView loadingImage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView; Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_call_viewer);
        // The orientation is fixed to landscape whatever the device's rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // This keeps the display on only while this window is visible. The partial wake lock below
        // is a separate CPU lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This is set before setupViews() because that method passes appContext to the gesture
        // detector, the animation loader and the Wi-Fi lookup.
        appContext = this;

        // Prepare views and data for the camera.
        setupViews();
    }

    /**
     * Every findViewById result here is used without a null check, so the layout must contain each
     * of these ids. Intent data and the device command are prepared before the views.
     */
    private void setupViews() {

        // Setup images.
        initIcons();

        // Setup custom texts from the intent.
        Bundle m_ViewerBundle = getIntent().getExtras();
        // With no extras, deviceId and cameraName stay null and the stored settings are left as
        // they were.
        if(m_ViewerBundle != null) {

            // Check if it is the name of the camera.
            if(m_ViewerBundle.containsKey("desc")) {

                String sDesc = m_ViewerBundle.getString("desc");
                PPApp.appSettings.setLastDeviceDesc(sDesc);
                cameraName = sDesc;
            }

            // Obtain the id of the camera.
            String sDeviceId = m_ViewerBundle.getString("DEVICE_ID");
            // getString returns null when "DEVICE_ID" is absent, and that null is still stored in
            // the settings.
            PPApp.appSettings.setLastDeviceId(sDeviceId);
            deviceId = sDeviceId;
        }

        // Create and setup the command for the camera.
        deviceCommand = new PPDeviceCommand(false);
        deviceCommand.setCommandListner(deviceCommandListener);

        // Prepare streaming.
        resetStreamSettings();
        // This is applied after resetStreamSettings(), so mode 3 is in place when setup ends,
        // whatever the reset set.
        deviceCommand.setStreamMode(3);


        // Get references of all views.
        headerView = findViewById(R.id.layout_option_main);

        // These sub-panels start hidden, with only the main option layout showing.
        controlsView2 = findViewById(R.id.layout_option_main_motion_detection);
        controlsView2.setVisibility(View.GONE);

        recordingLayout = findViewById(R.id.layout_option_main_streaming);
        recordingLayout.setVisibility(View.GONE);

        focusPanel = findViewById(R.id.layout_option_main_vantage_points);
        focusPanel.setVisibility(View.GONE);

        controlsView1 = findViewById(R.id.layout_option_main_twitter);
        controlsView1.setVisibility(View.GONE);

        controlsView22 = findViewById(R.id.layout_option_main_vantage_point_addition);
        controlsView22.setVisibility(View.GONE);

        // Preset name and time.
        cameraNameLayout = findViewById(R.id.layout_option_main_vantage_point_nametime);
        cameraNameLayout.setVisibility(View.GONE);
        // This view sits inside cameraNameLayout, so it stays hidden with its parent until the
        // parent is shown.
        changePositionOption = cameraNameLayout.findViewById(R.id.layout_option_change_position);
        changePositionOption.setOnClickListener(optionClickListener);

        loadingView = cameraNameLayout.findViewById(R.id.layout_option_vantage_point_time);
        hintText = (TextView) cameraNameLayout.findViewById(R.id.tv_vantage_point_time_status);
        vantagePointNameEdit = (EditText) cameraNameLayout.findViewById(R.id.vantage_point_name);

        motionDetectionOption = findViewById(R.id.layout_option_motion_detection);
        motionDetectionOption.setOnClickListener(optionClickListener);

        leftPanel = findViewById(R.id.layout_option_streaming);
        leftPanel.setOnClickListener(optionClickListener);


        cameraFlashLayout = findViewById(R.id.layout_camera_flash);
        audioToggle = (ToggleButton) findViewById(R.id.tb_camera_flash);

        cameraNameLayout2 = findViewById(R.id.layout_camera_name);

        cameraNameEdit = (EditText) findViewById(R.id.camera_name);

        controlsView7 = findViewById(R.id.layout_option_vantage_points);
        controlsView7.setOnClickListener(optionClickListener);
        controlsView7.setVisibility(View.GONE);
        vantagePointCountText = (TextView) findViewById(R.id.tv_vantage_point_count);

        advancedPanel = findViewById(R.id.layout_option_flip_controls);
        advancedPanel.setVisibility(View.GONE);
        retryButton = (Button) advancedPanel.findViewById(R.id.btn_control_flip);
        retryButton.setOnClickListener(controlClickListener);

        controlsView8 = findViewById(R.id.layout_option_twitter_connection);
        controlsView8.setOnClickListener(optionClickListener);
        statusText = (TextView) controlsView8.findViewById(R.id.tv_twitter_connection_status);
        closeButton = (Button) findViewById(R.id.btn_wait);
        closeButton.setOnClickListener(controlClickListener);
        connectButton = (Button) findViewById(R.id.btn_connect);
        connectButton.setOnClickListener(controlClickListener);
        bufferingText = (TextView) findViewById(R.id.tv_recording_in_progress);
        loadingOverlay = findViewById(R.id.ll_btns_recording_progress);

        // Scoped to focusPanel, while controlsView22 looked up the same id from the whole window.
        // findViewById returns the first match in the hierarchy, so the two fields need not hold
        // the same view.
        controlsView9 = focusPanel.findViewById(R.id.layout_option_vantage_point_addition);
        controlsView9.setOnClickListener(optionClickListener);

        infoText = (TextView) findViewById(R.id.tv_vantage_points_edit);
        infoText.setOnClickListener(optionClickListener);

        signalText = (TextView) findViewById(R.id.tv_vantage_point_cancel);
        signalText.setOnClickListener(optionClickListener);

        errorText = (TextView) findViewById(R.id.tv_vantage_point_next);
        errorText.setOnClickListener(optionClickListener);

        controlsView = focusPanel.findViewById(R.id.layout_option_vantage_point_one);
        controlsView.setOnClickListener(optionClickListener);


        iconImage = (ImageView) controlsView.findViewById(R.id.iv_vantage_point_one_move);
        iconImage.setOnLongClickListener(vantageLongClickListener);
        iconImage.setOnDragListener(vantageDragListener);
        // The tags "0", "1" and "2" give each drag handle its slot index. All three share the same
        // long-click and drag listeners, which can use the tag to tell the handles apart.
        iconImage.setTag(new String("0"));
        slot1NameText = (TextView) focusPanel.findViewById(R.id.tv_vantage_point_one);
        slot1TimeText = (TextView) focusPanel.findViewById(R.id.tv_vantage_point_one_status);

        logoImage = (ImageView) findViewById(R.id.iv_vantage_point_one);
        logoImage.setOnClickListener(optionClickListener);

        slot2View = focusPanel.findViewById(R.id.layout_option_vantage_point_two);
        slot2View.setOnClickListener(optionClickListener);

        snapshotImage = (ImageView) slot2View.findViewById(R.id.iv_vantage_point_two_move);
        snapshotImage.setOnLongClickListener(vantageLongClickListener);
        snapshotImage.setOnDragListener(vantageDragListener);
        snapshotImage.setTag(new String("1"));
        slot2NameText = (TextView) focusPanel.findViewById(R.id.tv_vantage_point_two);
        dateText = (TextView) focusPanel.findViewById(R.id.tv_vantage_point_two_status);

        arrowImage = (ImageView) findViewById(R.id.iv_vantage_point_two);
        arrowImage.setOnClickListener(optionClickListener);

        bottomPanel = focusPanel.findViewById(R.id.layout_option_vantage_point_three);
        bottomPanel.setOnClickListener(optionClickListener);
        signalIcon = (ImageView) bottomPanel.findViewById(R.id.iv_vantage_point_three_move);
        signalIcon.setOnLongClickListener(vantageLongClickListener);
        signalIcon.setOnDragListener(vantageDragListener);
        signalIcon.setTag(new String("2"));

        slot3TimeText = (TextView) focusPanel.findViewById(R.id.tv_vantage_point_three);
        batteryText = (TextView) focusPanel.findViewById(R.id.tv_vantage_point_three_status);
        batteryIcon = (ImageView) findViewById(R.id.iv_vantage_point_three);
        batteryIcon.setOnClickListener(optionClickListener);

        tabPanel1 = findViewById(R.id.layout_option_ui);
        optionsLayout = findViewById(R.id.layout_options);

        motionCountdownLayout = findViewById(R.id.layout_motion_countdown);

        motionAlarmLayout = findViewById(R.id.layout_motion_alarm);
        armCountdownLayout = findViewById(R.id.layout_motion_sensitivity);
        maxRecordLayout = findViewById(R.id.layout_record_motion_max_duration);

        timeBetweenRecordingsLayout = findViewById(R.id.layout_time_between_recordings);

        accessLayout = findViewById(R.id.layout_allow_remote_control);
        allowVideoStreamingLayout = findViewById(R.id.layout_allow_video_streaming);

        recordingPanel = findViewById(R.id.layout_twitter_share);
        cameraSwitchLayout = findViewById(R.id.lay_parent_btn_camera_switch);

        twitterUsernameLayout = findViewById(R.id.layout_twitter_username);
        sliderPanel = findViewById(R.id.layout_twitter_warning);
        tiltPanel = findViewById(R.id.layout_option_twitter_tweet);
        panPanel = findViewById(R.id.layout_option_twitter_sharedname);

        playProgressLayout = findViewById(R.id.lay_playProgress);
        audioStreamingOption = findViewById(R.id.layout_allow_audio_streaming);
        cameraBackOption = findViewById(R.id.layout_camera_back);

        robotOptionLayout = findViewById(R.id.layout_option_robot);
        footerPanel = findViewById(R.id.layout_option_kubi_tips);

        privacyTextLayout = findViewById(R.id.layout_option_privacy_text);

        // Same id as allowVideoStreamingLayout, so both fields hold one view and the background
        // set below applies to both.
        videoStreamingLayout = findViewById(R.id.layout_allow_video_streaming);

        rotatePanel = findViewById(R.id.layout_speaker_volume);

        presetListPanel = findViewById(R.id.ll_picture_video_switch);

        cameraOptionButton = (Button) findViewById(R.id.btn_camera_option);
        // The button starts at 40% opacity and INVISIBLE. Unlike GONE, INVISIBLE keeps its space
        // in the layout.
        cameraOptionButton.setAlpha(0.4f);
        cameraOptionButton.setVisibility(View.INVISIBLE);

        twitterTweetDescriptionEdit = (EditText) findViewById(R.id.edt_twitter_username);

        displayNameEdit = (EditText) findViewById(R.id.edt_twitter_tweet_description);

        ipInput = (EditText) findViewById(R.id.edt_twitter_shared_name);

        portInput = (EditText) findViewById(R.id.edt_privacy_warning_text);

        lossText = (TextView) findViewById(R.id.tv_twitter_shared_name);
        rateText = (TextView) findViewById(R.id.tv_twitter_tips_more_less);

        autoShareTwitterSubtext = (TextView) findViewById(R.id.tv_auto_share_twitter_subtext);
        twitterWarningSubtext = (TextView) findViewById(R.id.tv_twitter_warning_subtext);

        latencyText = (TextView) findViewById(R.id.tv_twitter_tweet_subtext);
        frameText = (TextView) findViewById(R.id.tv_twitter_tips_desc);
        bitrateText = (TextView) findViewById(R.id.tv_privacy_warning_subtext);

        modeToggle1 = (ToggleButton) findViewById(R.id.tb_record_full_video);
        blackOutToggle = (ToggleButton) findViewById(R.id.tb_black_out);

        allowAudioToggle = (ToggleButton) findViewById(R.id.tb_allow_audio);
        allowVideoToggle = (ToggleButton) findViewById(R.id.tb_allow_video);

        flipToggle = (ToggleButton) findViewById(R.id.tb_record_motion);
        detectAudioToggle = (ToggleButton) findViewById(R.id.tb_detect_audio);

        modeToggle6 = (ToggleButton) findViewById(R.id.tb_video_call);

        modeToggle7 = (ToggleButton) findViewById(R.id.tb_stream_recording);
        modeToggle9 = (ToggleButton) findViewById(R.id.tb_twitter_warning);

        modeToggle8 = (ToggleButton) findViewById(R.id.tb_twitter_auto_share);
        // This looks up tb_stream_recording, the same id as modeToggle7, so both fields hold one
        // ToggleButton and both receive controlClickListener.
        modeToggle10 = (ToggleButton) findViewById(R.id.tb_stream_recording);

        startButton = (Button) findViewById(R.id.btn_take_photo);

        informationText = (TextView) findViewById(R.id.tv_information);

        disableVideoView = (RelativeLayout) findViewById(R.id.rl_dummy_disable_video);
        disconnectionView = (RelativeLayout) findViewById(R.id.rl_dummy_disconnection);

        playProgressBar = (ProgressBar) findViewById(R.id.pb_playProgress);
        // The play progress starts empty at 0.
        playProgressBar.setProgress(0);

        // Bind all the watchers to the EditTexts.
        bindCameraNameListener();
        bindDisplayNameListener();
        bindVantagePointNameListener();
        bindPrivacyTextListener();


        // Prepare the gesture detector.
        Point ptScreenSize = new Point();
        // getRealSize measures the full display, including areas used by system bars. The gesture
        // listener receives this size.
        getWindowManager().getDefaultDisplay().getRealSize(ptScreenSize);
        gestureDetector = new GestureDetector(appContext, new RobotGestureListener(gestureListener, ptScreenSize));

        // Setup surface view.
        surfaceView = (View)findViewById((int)R.id.surfaceview);

        TextView tipsText = (TextView) footerPanel.findViewById(R.id.tv_kubi_tip);
        tipsText.setText(getResources().getText(R.string.kubi_tips_desc_viewer));

        // accessLayout is hidden in this viewer regardless of account.
        accessLayout.setVisibility(View.GONE);
        allowVideoStreamingLayout.setBackgroundResource(R.drawable.camera_setting_bg_rect);

        controlBar = (LinearLayout) findViewById(R.id.lnr_twitter_webview);

        // Setup buffer progress bar.
        bufferProgressBar = (ProgressBar) findViewById(R.id.pb_wv_progress);
        // A maximum of 100 matches the 0–100 range that WebChromeClient reports in
        // onProgressChanged.
        bufferProgressBar.setMax(100);

        // Prepare web view.
        webView = (WebView) findViewById(R.id.wv_twitter_login);
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new ProgressChromeClient());
        // LOAD_NO_CACHE makes every page load come from the network instead of the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setSavePassword is only called up to API 18 (JELLY_BEAN_MR2), the level at which it was
        // deprecated.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            webView.getSettings().setSavePassword(false);
        }

        // Remove potential JavaScript weaknesses.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Hide the options.
        logScroll = (ScrollView) findViewById(R.id.sc_layout_options);
        optionsLayout.setVisibility(View.GONE);

        // View.setAlpha exists from API 11. GINGERBREAD_MR1 is API 10, so "> GINGERBREAD_MR1"
        // means API 11 or newer.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {

            tabPanel1.setAlpha(0.9f);
        }

        // Register buttons to their listener.
        cameraBackOption.setOnClickListener(controlClickListener);
        audioToggle.setOnClickListener(controlClickListener);
        modeToggle1.setOnClickListener(controlClickListener);
        cameraOptionButton.setOnClickListener(controlClickListener);

        cameraNameLayout2.setOnClickListener(controlClickListener);
        cameraNameEdit.setOnClickListener(controlClickListener);
        vantagePointNameEdit.setOnClickListener(controlClickListener);

        flipToggle.setOnClickListener(controlClickListener);
        detectAudioToggle.setOnClickListener(controlClickListener);

        motionCountdownLayout.setOnClickListener(controlClickListener);
        motionAlarmLayout.setOnClickListener(controlClickListener);
        armCountdownLayout.setOnClickListener(controlClickListener);
        timeBetweenRecordingsLayout.setOnClickListener(controlClickListener);
        loadingView.setOnClickListener(controlClickListener);
        maxRecordLayout.setOnClickListener(controlClickListener);

        allowAudioToggle.setOnClickListener(controlClickListener);
        allowVideoToggle.setOnClickListener(controlClickListener);

        modeToggle7.setOnClickListener(controlClickListener);
        blackOutToggle.setOnClickListener(controlClickListener);
        modeToggle6.setOnClickListener(controlClickListener);
        frameText.setOnClickListener(controlClickListener);
        rateText.setOnClickListener(controlClickListener);

        privacyTextLayout.setOnClickListener(controlClickListener);
        rotatePanel.setOnClickListener(controlClickListener);

        cameraSwitchLayout.setOnClickListener(controlClickListener);
        modeToggle10.setOnClickListener(controlClickListener);
        startButton.setOnClickListener(controlClickListener);

        modeToggle8.setOnClickListener(controlClickListener);
        modeToggle9.setOnClickListener(controlClickListener);
        tiltPanel.setOnClickListener(controlClickListener);
        panPanel.setOnClickListener(controlClickListener);

        // The listener was registered above, so the layout responds to clicks once it is made
        // visible.
        cameraSwitchLayout.setVisibility(View.GONE);

        // Animate the loading drawable.
        fadeAnimation = AnimationUtils.loadAnimation(appContext, R.anim.progress_anim);
        // This overrides the duration from the animation resource: 10000 ms is 10 seconds per run.
        // The animation is only loaded here, not started.
        fadeAnimation.setDuration(10000);
        loadingImage = (ImageView)findViewById(R.id.iv_shine);


        // Create a partial wake lock.
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. Creating it does not
        // acquire it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PPC_WAKE_LOCK");

        // Create a Wifi lock as well.
        WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Like the wake lock, this is only created here; it holds nothing until acquired.
        wifiLock = wifiManager.createWifiLock("PPC_WIFI_LOCK");

        // Set that the activity is currently active.
        isActive = true;
        PPApp.appSettings.setViewerOpen(true);

        // Show or hide certain features depending on the status of the user account.
        if(!userManager.hasProVideoService()) {

            motionAlarmLayout.setVisibility(View.GONE);
        }
        else {

            motionAlarmLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This forwards WebView page-load progress (0–100) to bufferProgressBar, whose maximum is set
     * to 100.
     */
    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setBufferProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }


    /**
     * TimerTask.run executes on the Timer's background thread, so all view and timer work is
     * posted to the UI thread.
     */
    private class StartCountdownTask extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    setPlayerProgress(10);
                    // The field is null on the first run. Cancelling any earlier timer before
                    // replacing it keeps a single countdown referenced by this field.
                    if(countdownTimer != null) {

                        countdownTimer.cancel();
                    }

                    // 30 * 1000 = 30,000, paired with 1,000 as the second argument.
                    countdownTimer = new CountdownTimer(30 * 1000, 1000);
                    countdownTimer.start();
                }
            });
        }
    }
}
