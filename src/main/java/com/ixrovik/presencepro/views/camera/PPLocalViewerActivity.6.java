package com.ixrovik.presencepro.views.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.CameraViewerListener;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ServerConfig;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.requests.RequestManager;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPConnectionSettingsModel;
import com.ixrovik.virtuoso.models.PPDeviceCommand;
import com.ixrovik.virtuoso.models.PPDeviceParameterModel;
import com.ixrovik.virtuoso.models.PPDevicePropertyModel;
import com.ixrovik.virtuoso.models.PPServerInformationModel;
import com.ixrovik.virtuoso.models.PPStreamingInfo;
import com.ixrovik.virtuoso.models.PPUserInfoModel;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class PPLocalViewerActivity extends Activity implements CameraViewerListener, ResponseListener {

    public static final String TAG = PPLocalViewerActivity.class.getSimpleName();
    public Context appContext;
    private final RequestManager connectionHelper = new RequestManager(uiHandler);
    public final DeviceManager deviceManager = DeviceManager.getInstance();
    public final SessionManager userManager = SessionManager.getInstance();
    private final ServerConfig cacheManager = ServerConfig.getInstance();
    public PPStreamingInfo streamingInfo;
    public View controlsView22;
    public View advancedPanel;
    public View controlsView8;
    public TextView statusText;
    public View armCountdownLayout;
    public TextView bitrateText;
    public TextView flashIcon;
    private List<PPDeviceParameterModel> deviceParameters;
    private List<PPDevicePropertyModel> deviceProperties;
    private List<PPConnectionSettingsModel> connectionSettings;
    private PPServerInformationModel serverModel;
    private boolean connectionRequested;
    public String deviceId;
    public String authorizeUrl;
    public String displayName;
    public String firstName;
    public String lastName;
    private String hostName;
    private String streamingPort;
    private WebView webView;
    public ProgressBar bufferProgressBar;
    private PPUserInfoModel userInfo;
    public PPDeviceCommand deviceCommand;
    private boolean isSwitching;
    private Animation fadeAnimation;
    public ImageView loadingImage;

    private class StartCountdownTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask.run executes on the timer's background thread, so progress and timer work
            // is moved onto the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setPlayerProgress(10);
                    if (PPLocalViewerActivity.this.countdownTimer != null) {
                        PPLocalViewerActivity.this.countdownTimer.cancel();
                    }
                    // Cancel any countdown still running before replacing it, so two never tick at
                    // once. The timer runs 30000 ms in 1000 ms steps, which gives 30 ticks over 30
                    // seconds.
                    countdownTimer = new CountdownTimer(30000, 1000);
                    countdownTimer.start();
                }
            });
        }
    }

    /**
     * Binds the icon glyphs to the control views. Call this only after the layout is set, because
     * every lookup goes through findViewById. appContext must also be non-null, because the video
     * icon loads its font from assets.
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

        // The flash icon is kept in a field, unlike the other icons, which stay local to this
        // method.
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

        Button btnIconFlip = (Button) findViewById(R.id.btn_control_flip);
        btnIconFlip.setTypeface(IconFonts.fontLoader.getTypeface("replyd", Color.WHITE));
        btnIconFlip.setText(IconFonts.fontLoader.getIconCode("replyd", Color.WHITE));

        TextView iconSpeakerVolume = (TextView) findViewById(R.id.iv_speaker_volume_icon);
        iconSpeakerVolume.setTypeface(IconFonts.fontLoader.getTypeface("volume-up", Color.WHITE));
        iconSpeakerVolume.setText(IconFonts.fontLoader.getIconCode("volume-up", Color.WHITE));
    }

    /**
     * Splits displayName at its first space and saves the parts as the user's first and last name.
     * Nothing is saved when displayName is null.
     */
    private void sendUserRegistration() {
        if (this.displayName != null) {
            if (hasSpace(this.displayName)) {
                // Everything after the first space becomes lastName. For example, "Ann Marie Lee"
                // gives firstName "Ann" and lastName "Marie Lee".
                this.firstName = this.displayName.split(" ")[0];
                this.lastName = this.displayName.substring(this.displayName.indexOf(" ") + 1);
                Logger.logDebug(TAG, "m_strFirstName1= " + this.firstName);
                Logger.logDebug(TAG, "m_strLastName1= " + this.lastName);
            } else {
                this.firstName = this.displayName.split(" ")[0];
                this.lastName = "";
            }
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("password", "");
                jsonObj.put("firstName", this.firstName);
                jsonObj.put("lastName", this.lastName);
                // Any failure while building or saving is only printed, so the caller never learns
                // that the save did not happen.
                this.userManager.saveUserInfo(TAG, null, null, jsonObj);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Starts the loading animation, then takes one of two paths. A first connection asks for
     * device info. A switch reuses or creates the command and resets the per-connection state.
     */
    public void connect() {
        this.loadingImage.startAnimation(this.fadeAnimation);
        if (!this.isSwitching) {
            this.deviceManager.requestCurrentMeasurements(TAG, deviceId);
        } else {
            // The command is created only once and keeps its stream mode across later switches.
            // The first switch always sets mode 4.
            if (this.deviceCommand == null) {
                this.deviceCommand = new PPDeviceCommand(false);
                this.deviceCommand.setCommandListner(this.deviceCommandListener);
                resetStreamSettings();
                this.deviceCommand.setStreamMode(4);
            }
            // New models on every switch, so data from the previous connection never carries over.
            this.streamingInfo = new PPStreamingInfo();
            this.deviceParameters = new ArrayList<>();
            this.deviceProperties = new ArrayList<>();
            this.connectionSettings = new ArrayList<>();
            this.userInfo = new PPUserInfoModel();
            this.serverModel = new PPServerInformationModel();
            // Mode 4 skips the server lookup entirely. The network is checked only on the path
            // that really needs the server.
            if (this.deviceCommand.getStreamMode() == 4) {
                setPlayerProgress(1);
            } else if (!AppUtils.isNetworkAvailable()) {
                showCommunicationError();
            } else {
                this.cacheManager.requestCloudSettings(TAG, this.deviceId, null);
            }
        }
    }

    /**
     * Asks for a stream connection to hostName and streamingPort, with the API key and device id.
     * The reply is written into streamingInfo.
     */
    private void requestConnection() {
        // The flag is set before the request is built. It stays true even when building or sending
        // fails.
        this.connectionRequested = true;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("HostName", this.hostName);
            jsonObj.put("Port", this.streamingPort);
            jsonObj.put("UserKey", PPApp.appSettings.getApiKey());
            jsonObj.put("deviceId", deviceId);
            // streamingInfo must already exist here. It is created in connect() on the switching
            // path.
            connectionHelper.getStreamingSession(601, jsonObj, this.streamingInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the server's authorize page for the current API key in the WebView and resets the
     * buffer progress to 0.
     */
    private void openAuthorizePage() {
        postToCameraHandler(51);
        this.authorizeUrl = PPApp.getServerUrl() + "/auth/authorize/2?PRESENCE_API_KEY=" + PPApp.appSettings.getApiKey();
        this.webView.loadUrl(this.authorizeUrl);
        this.bufferProgressBar.setProgress(0);
    }

}
