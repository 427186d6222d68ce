package com.ixrovik.presencepro.views.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.CameraViewerListener;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.models.PPDeviceCommand;
import java.util.TimerTask;

/**
 * Local camera viewer screen. Most UI actions become numeric codes posted to the main and camera
 * handlers, and device-side changes also go through deviceCommandListener. Connectivity changes
 * stop the player or restart it.
 */
public class PPLocalViewerActivity extends Activity implements CameraViewerListener, ResponseListener {
    public static final String TAG = PPLocalViewerActivity.class.getSimpleName();

    // Util
    public Context appContext = null;
    /**
     * The handler is built with this activity as its ResponseListener, so responses come back to
     * this class.
     */
    private final Handler messageHandler = new ResponseHandler(this);
    public final DeviceManager deviceManager = DeviceManager.getInstance();
    public final SessionManager userManager = SessionManager.getInstance();

    // UI
    public LocalStreamPlayer cameraController;
    public a.a.a.d commandSender = new a.a.a.d();
    public View loadingOverlay;
    public TextView bufferingText;
    public View loadingView;
    public View focusPanel = null;
    public View controlsView1 = null;
    public View controlsView22 = null;
    public View audioPanel = null;
    public ToggleButton audioToggle = null;
    public View controlsView7 = null;
    public View controlsView8 = null;
    public View accessLayout = null;
    public TextView statusText = null;
    public View armCountdownLayout = null;
    public View cmdView = null;
    public View maxRecordLayout = null;
    public View controlsView9 = null;
    public View motionAlarmLayout = null;
    public ToggleButton flipToggle = null;
    public View rotatePanel = null;
    public View speakerVolumeLayout = null;
    public View cameraSettingView = null;
    public View panPanel = null;
    public View presetListPanel = null;
    public TextView frameText = null;
    public TextView rateText = null;
    public EditText twitterTweetDescriptionEdit = null;
    public EditText displayNameEdit = null;
    public View optionsLayout = null;
    public View cameraSwitchLayout = null;
    public ToggleButton modeToggle1 = null;
    public ToggleButton blackOutToggle = null;
    public ToggleButton detectAudioToggle = null;
    public ToggleButton allowAudioToggle = null;
    public ToggleButton allowVideoToggle = null;
    public ToggleButton modeToggle7 = null;
    private long lastFrameTime = 0;

    // Others
    public String displayName = null;
    private com.ixrovik.presencepro.alarms.CallManager callManager = null;
    public PPDeviceCommand deviceCommand = null;
    public TextView titleText;
    private PPLocalViewerActivity.CountdownTimer countdownTimer = null;

    private boolean isLoggedIn = false;
    private boolean isSwitching = false;
    private boolean isLocked = false;
    private boolean isNightMode = false;
    private Animation fadeAnimation = null;
    public ImageView loadingImage = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_camera_option:
                    // Closing the open options panel posts code 10 to both handlers. Opening it
                    // posts 11 to the camera handler only and refreshes the view counts.
                    if (optionsLayout.getVisibility() == View.VISIBLE) { // close
                        postToCameraHandler(10);
                        postToMainHandler(10);
                    } else {  // open
                        postToCameraHandler(11);
                        updateViewCountLabels();
                    }
                    return;
                case R.id.btn_connect:
                    // isSwitching is set before connect() runs. The buffering text and overlay are
                    // then hidden.
                    isSwitching = true;
                    connect();
                    bufferingText.setVisibility(View.GONE);
                    loadingOverlay.setVisibility(View.GONE);
                    return;
                case R.id.btn_continue_watching:
                    if (!AppUtils.isNetworkAvailable()) {
                        setPlayerProgress(9);
                    } else if (countdownTimer != null && !countdownTimer.running) {
                        loadingImage.startAnimation(fadeAnimation);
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
                    if (modeToggle7.isChecked()) { // video
                        modeToggle7.setChecked(true);
                        // isNightMode is set when this tap starts recording (code 23,
                        // recordStreamStatus(1)) and cleared when the next tap stops it (code 24).
                        // Both handlers get the same code.
                        if (isNightMode == false ) {
                            isNightMode = true;
                            postToMainHandler(23);
                            postToCameraHandler(23);
                            deviceCommandListener.recordStreamStatus(1);
                            // The scheduled status reset comes after 60000 ms with the pro video
                            // service and after 10000 ms without it. Stopping cancels it.
                            if (userManager.hasProVideoService()) {
                                scheduleStatusReset(60000);
                            } else { // 10 seconds without the pro video service
                                scheduleStatusReset(10000);
                            }
                        }
                        else {
                            isNightMode = false;
                            postToMainHandler(24);
                            postToCameraHandler(24);
                            deviceCommandListener.recordStreamStatus(0);
                            cancelStatusReset();
                        }

                    } else {  // camera
                        modeToggle7.setChecked(false);
						postToMainHandler(93);
                        postToCameraHandler(93);
                    }
                    return;
                case R.id.btn_wait:
                    // isLocked is set, and the recording status is checked again after 1000 ms.
                    isLocked = true;
                    scheduleRecordStatusCheck(1000);
                    bufferingText.setText(R.string.recording_waiting_finish);
                    loadingOverlay.setVisibility(View.GONE);
                    return;
                case R.id.camera_name:
                    focusCameraName();
                    return;
                case R.id.lay_parent_btn_camera_switch:
                    cameraSwitchLayout.setVisibility(View.GONE);
                    cameraSwitchLayout.setEnabled(false);
                    // The switch button stays hidden and disabled for 4000 ms, until
                    // enableCameraSwitchRunnable brings it back. This prevents switch requests
                    // from stacking up.
                    messageHandler.postDelayed(enableCameraSwitchRunnable, 4000);
                    // Camera 1 or 2 switches to 0, and 0 switches to 1. Any other value sends
                    // nothing, but the button is still hidden for 4 seconds.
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
                    expandSecondaryView(cmdView);
                    return;
                case R.id.layout_option_privacy_text:
                    if (v.getVisibility() == View.VISIBLE) { // close
                        postToMainHandler(32);
                    }
                    expandSecondaryView(cameraSettingView);
                    return;
                case R.id.layout_option_twitter_sharedname:
                    // The edited name is saved into displayName before expandSecondaryView changes
                    // the panel.
                    if (v.getVisibility() == View.VISIBLE) { // close
                        displayName = displayNameEdit.getText().toString();
                    }
                    expandSecondaryView(presetListPanel);
                    postToCameraHandler(48);
                    return;
                case R.id.layout_option_twitter_tweet:
                    // The tweet description is saved into deviceCommand before the panel is
                    // toggled.
                    if (v.getVisibility() == View.VISIBLE) { // close
                        deviceCommand.setTwitterDescription(twitterTweetDescriptionEdit.getText().toString());
                    }
                    expandSecondaryView(panPanel);
                    postToCameraHandler(47);
                    return;
                case R.id.layout_option_vantage_point_time:
                    expandSecondaryView(loadingView);
                    return;
                case R.id.layout_record_motion_max_duration:
                    expandSecondaryView(maxRecordLayout);
                    return;
                case R.id.layout_speaker_volume:
                    expandSecondaryView(speakerVolumeLayout);
                    LinearLayout svLinearLayout = (LinearLayout) v;
                    // The scroll is scheduled 200 ms after the panel is expanded instead of
                    // running at once.
                    scheduleScrollTo(200, svLinearLayout);
                    return;
                case R.id.layout_time_between_recordings:
                    expandSecondaryView(controlsView9);
                    LinearLayout tbLinearLayout = (LinearLayout) v;
                    scheduleScrollTo(200, tbLinearLayout);
                    return;
                case R.id.layout_twitter_username:
                    openAuthorizePage();
                    return;
                case R.id.surfaceview: // taps closer than 2 seconds apart are ignored
                    // Taps closer than 2000 ms apart are dropped. After a tap at 10,000 ms, the
                    // next one counts only after 12,000 ms. Since lastFrameTime starts at 0, the
                    // first tap always passes.
                    if (System.currentTimeMillis() > lastFrameTime + 2000) {
                        lastFrameTime = System.currentTimeMillis();
                        postToMainHandler(70);
                    }
                    return;
                case R.id.tb_allow_audio:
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
                    if (audioToggle.isChecked() ) {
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
                    if (modeToggle1.isChecked()) {
                        deviceCommandListener.alwaysRecordMax(1);
                        postToMainHandler(55);
                    } else {
                        postToMainHandler(54);
                        deviceCommandListener.alwaysRecordMax(0);
                    }
                    return;
                case R.id.tb_record_motion:
                    if (flipToggle.isChecked()) {
                        postToMainHandler(19);
                        deviceCommandListener.motionStatus(1,null);
                    } else {
                        postToMainHandler(20);
                        deviceCommandListener.motionStatus(0,null);
                    }
                    return;
                case R.id.tb_stream_recording:
                    if (modeToggle7.isChecked()) { // video
                        postToCameraHandler(94);
                    }
                    else { // camera
                        postToCameraHandler(95);
                    }

                    return;
                case R.id.tb_twitter_auto_share:
                    // While getTwitterStatus() is 0, auto-share is forced to 0 and the authorize
                    // page opens instead of toggling. Otherwise auto-share flips between 0 (code
                    // 44) and 1 (code 43).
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
                    if (deviceCommand.getTwitterWarningStatus() == 0) {
                        postToMainHandler(45);
                        postToCameraHandler(45);
                    } else {
                        postToMainHandler(46);
                        postToCameraHandler(46);
                    }
                    return;
                case R.id.tb_video_call:
                    // Call status 0 starts a call. Any other value ends it and sets the status
                    // back to 0 here, before code 36 reaches the camera handler.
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
                    // isLoggedIn toggles the tips text here. true collapses it to 2 lines, false
                    // expands it. Both cases end in the default return.
                    if (isLoggedIn) {
                        isLoggedIn = false;
                        frameText.setLines(2);
                        rateText.setText(R.string.tap_to_more);
                    } else {
                        isLoggedIn = true;
                        frameText.setSingleLine(false);
                        rateText.setText(R.string.tap_to_less);
                    }
                default:
                    return;
            }
        }
    };

    private final Runnable enableCameraSwitchRunnable= new Runnable() {
        @Override
        public void run() {
            cameraSwitchLayout.setVisibility(View.VISIBLE);
            cameraSwitchLayout.setEnabled(true);
        }
    };

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // WebView progress, 0 to 100, is passed straight to the buffer progress display.
            setBufferProgress(progress);
            super.onProgressChanged(view, progress);
        }
    }

    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A receiver registered for connectivity changes is handed the last sticky broadcast
            // right away. Skipping it keeps registration from triggering a reconnect and a toast
            // when nothing has changed.
            if (isInitialStickyBroadcast()) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            // Any active network counts as connected: the stream is requested again and the player
            // goes back to progress state 0.
            if (activeNetInfo != null) { // Network Connected
                requestConnection();
                Toast.makeText(appContext, "Network Connected", Toast.LENGTH_SHORT).show();
                setPlayerProgress(0);
                Logger.logDebug(TAG, "Network Connected");
            } else { // Network Disconnected
                Toast.makeText(appContext, "Network Disconnected", Toast.LENGTH_SHORT).show();
                Logger.logDebug(TAG, "Network Disconnected");
                setPlayerProgress(9);
                // On disconnect the player is released and set to null, so later code sees that no
                // player exists until the next connection builds a new one.
                deviceCommand.setRequestAllParam(0);
                if (commandSender != null) {
                    commandSender.b();
                }
                if (cameraController != null) {
                    cameraController.release();
                    cameraController = null;
                }
                ViewGroup mContainer = (ViewGroup) findViewById(R.id.surfaceview);
                // Only the child at index 1 is removed, and only if it exists. getChildAt returns
                // null for an index out of range, so a container with one child is left as it is.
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
            // Message.obtain reuses a pooled message. Code 65 carries the direction in arg1 and
            // the angle in arg2.
            Message msg = Message.obtain();
            msg.what = 65;
            msg.arg1 = direction;
            msg.arg2 = angle;
            postMessageToMainHandler(msg);
        }
    };

    private class StartCountdownTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's thread, so the view and countdown changes are moved to
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPlayerProgress(10);
                    // Any running countdown is cancelled first, so only one is ever active.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    // 30000 ms with a 1000 ms interval gives 30 one-second ticks.
                    countdownTimer = new PPLocalViewerActivity.CountdownTimer(30000L, 1000L);
                    countdownTimer.start();
                }
            });
        }
    }

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            View parentView = (View) view.getParent();
            // The drag carries the view's tag as plain text, so the tag must be a String or the
            // cast throws. The parent view serves as both the shadow and the local state.
            ClipData clipData = ClipData.newPlainText("DRAG", (String) view.getTag());
            View.DragShadowBuilder dsb = new View.DragShadowBuilder(parentView);
            view.startDrag(clipData, dsb, parentView, 0);
            return true;
        }
    };

    private final View.OnDragListener dragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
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
                    String sourceData = item.getText().toString();
                    String targetData = (String) view.getTag();

                    // Verify that the source drag data and the target drop data are _not_ the same.
                    if (!sourceData.equals(targetData)) {

                        // Swap the Vantage Point sequences.
                        Logger.logDebug(TAG, "Vantage Point at index (" + sourceData + ") was dragged over index (" + targetData + ").");
                        // After the swap, code 87 goes to both handlers so the camera and the
                        // screen see the new order.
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
                    // Unrecognised actions return false, so this listener does not claim them.
                    handled = false;
                    break;
            }
            return handled;
        }
    };
}
