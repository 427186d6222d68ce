package com.ixrovik.presencepro.views.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.ServiceCallback;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.settings.PtzPreset;

import java.lang.ref.WeakReference;

/**
 * Handler on the main looper with one of two owners, both held weakly:
 * - a PPLocalViewerActivity: the codes the viewer posts (postToCameraHandler) bring its screen up
 *   to date with the remote camera's settings and stream state;
 * - a ServiceCallback (the device I/O service): the long-poll tasks report here (what 4: a reply,
 *   3: a timeout or failure, 1: the poll was stopped), and the next poll is started after a reply
 *   at once and after a failure with a short pause.
 */
public class CameraHandler extends Handler {

    public static final String TAG = CameraHandler.class.getSimpleName();

    /** Pause before polling again after a failed poll. */
    private static final long RETRY_DELAY_MS = 5000L;

    private final WeakReference<PPLocalViewerActivity> viewerRef;
    private final WeakReference<ServiceCallback> serviceRef;

    public CameraHandler(PPLocalViewerActivity owner) {
        super(Looper.getMainLooper());
        viewerRef = new WeakReference<PPLocalViewerActivity>(owner);
        serviceRef = new WeakReference<ServiceCallback>(null);
    }

    public CameraHandler(ServiceCallback owner) {
        super(Looper.getMainLooper());
        viewerRef = new WeakReference<PPLocalViewerActivity>(null);
        serviceRef = new WeakReference<ServiceCallback>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        final ServiceCallback service = serviceRef.get();
        if (service != null) {
            handleServiceMessage(service, msg);
            return;
        }
        final PPLocalViewerActivity viewer = viewerRef.get();
        if (viewer != null) {
            handleViewerMessage(viewer, msg);
        }
    }

    private void handleServiceMessage(final ServiceCallback service, Message msg) {
        switch (msg.what) {
            case 4:
                service.startHttpCommand2();
                break;
            case 3:
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        service.startHttpCommand2();
                    }
                }, RETRY_DELAY_MS);
                break;
            default:
                Logger.logDebug(TAG, "long poll ended: " + msg.what + " / " + msg.arg1);
                break;
        }
    }

    private void handleViewerMessage(PPLocalViewerActivity v, Message msg) {
        if (v.deviceCommand == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                v.deviceCommand.setSelectedCamera(1);
                v.updateFlashIndicator();
                break;
            case 2:
                v.deviceCommand.setSelectedCamera(0);
                v.updateFlashIndicator();
                break;
            case 3:
                v.deviceCommand.setAudioStreaming(1);
                v.allowAudioToggle.setChecked(true);
                break;
            case 4:
                v.deviceCommand.setAudioStreaming(0);
                v.allowAudioToggle.setChecked(false);
                break;
            case 5:
                v.deviceCommand.setStreamStatus(1);
                v.setPlayerProgress(4);
                // a closing viewer starts no player
                if (!v.isFinishing()) {
                    v.startStream();
                }
                break;
            case 6:
                v.deviceCommand.setStreamStatus(0);
                v.stopPlayer();
                v.postToCameraHandler(7);
                break;
            case 7:
                Logger.logDebug(TAG, "viewer exit");
                v.finish();
                break;
            case 8:
                v.deviceCommand.setFlashOn(1);
                v.cameraFlashToggle.setChecked(true);
                v.updateFlashIndicator();
                break;
            case 9:
                v.deviceCommand.setFlashOn(0);
                v.cameraFlashToggle.setChecked(false);
                v.updateFlashIndicator();
                break;
            case 10:
                // options closed
                v.cameraOptionButton.setText(PPApp.appContext.getString(R.string.option_camera_btn_option));
                v.cameraOptionButton.setAlpha(0.4f);
                v.optionsLayout.setVisibility(View.GONE);
                v.takePhotoButton.setVisibility(View.VISIBLE);
                v.cameraBackOption.setVisibility(View.VISIBLE);
                break;
            case 11:
                // options opened with the current values
                v.refreshAllSettings();
                v.cameraOptionButton.setText(PPApp.appContext.getString(R.string.option_camera_btn_done));
                v.cameraOptionButton.setAlpha(1.0f);
                v.optionsLayout.setVisibility(View.VISIBLE);
                v.takePhotoButton.setVisibility(View.GONE);
                v.cameraBackOption.setVisibility(View.INVISIBLE);
                // the value rows and their pickers
                for (int code : new int[]{14, 41, 42, 69, 77, 83}) {
                    v.postToCameraHandler(code);
                }
                break;
            case 14:
                v.updateArmCountdownText(v.deviceCommand.getMotionCountDownTime());
                v.setupWheelPicker(v.armCountdownLayout, 5, 60, 5, v.deviceCommand.getMotionCountDownTime());
                break;
            case 15:
                v.deviceCommand.setVideoStreaming(1);
                v.allowVideoToggle.setChecked(true);
                v.disableVideoDummyLayout.setVisibility(View.GONE);
                break;
            case 16:
                v.deviceCommand.setVideoStreaming(0);
                v.allowVideoToggle.setChecked(false);
                v.disableVideoDummyLayout.setVisibility(View.VISIBLE);
                break;
            case 17:
                v.deviceCommand.setAccessCameraSettings(1);
                v.setControlsEnabled(true);
                break;
            case 18:
                v.deviceCommand.setAccessCameraSettings(0);
                v.setControlsEnabled(false);
                break;
            case 19:
                v.deviceCommand.setMotionStatus(1);
                v.recordMotionToggle.setChecked(true);
                break;
            case 20:
                v.deviceCommand.setMotionStatus(0);
                v.recordMotionToggle.setChecked(false);
                break;
            case 21:
                v.cameraNameEdit.setText(v.deviceCommand.getCameraName());
                break;
            case 23:
                v.deviceCommand.setRecordStreamStatus(1);
                v.informationText.setVisibility(View.VISIBLE);
                v.informationText.setAlpha(0.5f);
                v.informationText.setText(PPApp.appContext.getString(R.string.recording_live));
                break;
            case 24:
                v.deviceCommand.setRecordStreamStatus(0);
                v.showSavingMessage(0L);
                v.hideSavingMessage(4000L);
                break;
            case 27:
            case 28:
                v.updateFlashIndicator();
                break;
            case 32:
                // the privacy text the viewer typed is already in its field
                break;
            case 35:
                v.deviceCommand.setCallStatus(1);
                v.videoCallToggle.setChecked(true);
                break;
            case 36:
                v.deviceCommand.setCallStatus(0);
                v.videoCallToggle.setChecked(false);
                break;
            case 37:
                v.videoCallToggle.setChecked(true);
                break;
            case 38:
                v.videoCallToggle.setChecked(false);
                break;
            case 39:
                v.blackOutToggle.setChecked(true);
                break;
            case 40:
                v.blackOutToggle.setChecked(false);
                break;
            case 41:
                v.updateMaxRecordText(v.deviceCommand.getMotionRecordSeconds());
                v.setupWheelPicker(v.maxRecordLayout, 10, 300, 10, v.deviceCommand.getMotionRecordSeconds());
                break;
            case 42:
                v.updateTimeBetweenText(v.deviceCommand.getRapidMotionStatus());
                // 0 stands for "as fast as possible" (stored as 60)
                v.setupWheelPicker(v.timeBetweenRecordingsLayout, 0, 3600, 60, v.deviceCommand.getRapidMotionStatus());
                break;
            case 43:
                v.deviceCommand.setTwitterAutoShare(1);
                v.twitterAutoShareToggle.setChecked(true);
                break;
            case 44:
                v.deviceCommand.setTwitterAutoShare(0);
                v.twitterAutoShareToggle.setChecked(false);
                break;
            case 45:
                v.deviceCommand.setTwitterWarningStatus(1);
                v.twitterWarningToggle.setChecked(true);
                break;
            case 46:
                v.deviceCommand.setTwitterWarningStatus(0);
                v.twitterWarningToggle.setChecked(false);
                break;
            case 48:
            case 53:
                v.displayNameEdit.setText(v.displayName);
                break;
            case 51:
                v.twitterWebViewLayout.setVisibility(View.VISIBLE);
                break;
            case 52:
                v.twitterWebViewLayout.setVisibility(View.GONE);
                break;
            case 54:
                v.deviceCommand.setAlwaysRecordMaxStatus(0);
                v.recordFullVideoToggle.setChecked(false);
                break;
            case 55:
                v.deviceCommand.setAlwaysRecordMaxStatus(1);
                v.recordFullVideoToggle.setChecked(true);
                break;
            case 57:
                v.deviceCommand.setAudioDetectionStatus(0);
                v.detectAudioToggle.setChecked(false);
                break;
            case 58:
                v.deviceCommand.setAudioDetectionStatus(1);
                v.detectAudioToggle.setChecked(true);
                break;
            case 61:
                // no stream: nothing to set or photograph
                v.cameraOptionButton.setVisibility(View.GONE);
                v.takePhotoButton.setVisibility(View.GONE);
                break;
            case 62:
                v.cameraOptionButton.setVisibility(View.VISIBLE);
                v.takePhotoButton.setVisibility(View.VISIBLE);
                break;
            case 63:
                v.deviceCommand.setRobotConnectionStatus(0);
                v.robotOptionLayout.setVisibility(View.GONE);
                break;
            case 64:
                v.deviceCommand.setRobotConnectionStatus(1);
                v.robotOptionLayout.setVisibility(View.VISIBLE);
                break;
            case 69:
                v.updateSensitivityText(v.deviceCommand.getMotionSensitivity());
                v.setupWheelPicker(v.motionSensitivityLayout, 0, 40, 10, v.deviceCommand.getMotionSensitivity());
                break;
            case 77:
                v.updateMotionAlarmText(v.deviceCommand.getMotionActivatedAlarm());
                v.setupWheelPicker(v.motionAlarmLayout, 0, 4, 1, v.deviceCommand.getMotionActivatedAlarm());
                break;
            case 83:
                v.updateSpeakerVolume(v.deviceCommand.getSpeakerVolume(), 100);
                v.setupWheelPicker(v.speakerVolumeLayout, 0, 100, 10, v.deviceCommand.getSpeakerVolume());
                break;
            case 84:
            case 85:
            case 87:
                v.refreshVantageSlots();
                break;
            case 86:
                // the point's editor, when open, shows its name and time
                if (v.vantagePointNameTimePanel.getVisibility() == View.VISIBLE) {
                    v.showVantagePoint();
                    int index = v.vantagePointIndex;
                    PtzPreset point = index >= 0 && index < v.deviceCommand.getVantagePointLocations().size()
                            ? v.deviceCommand.getVantagePointAtIndex(index) : null;
                    v.setupWheelPicker(v.vantagePointTimeRow, 10, 300, 10, point == null ? 10 : point.getTimerSeconds());
                }
                break;
            case 93:
                v.loadShutterSound();
                break;
            case 94:
                v.streamRecordingToggle.setChecked(true);
                break;
            case 95:
                v.streamRecordingToggle.setChecked(false);
                break;
            default:
                break;
        }
    }
}
