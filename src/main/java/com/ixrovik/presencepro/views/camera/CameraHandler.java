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

    private void handleViewerMessage(PPLocalViewerActivity viewer, Message msg) {
        if (viewer.deviceCommand == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                viewer.deviceCommand.setSelectedCamera(1);
                viewer.updateFlashIndicator();
                break;
            case 2:
                viewer.deviceCommand.setSelectedCamera(0);
                viewer.updateFlashIndicator();
                break;
            case 3:
                viewer.deviceCommand.setAudioStreaming(1);
                viewer.allowAudioToggle.setChecked(true);
                break;
            case 4:
                viewer.deviceCommand.setAudioStreaming(0);
                viewer.allowAudioToggle.setChecked(false);
                break;
            case 5:
                viewer.deviceCommand.setStreamStatus(1);
                viewer.setPlayerProgress(4);
                // a closing viewer starts no player
                if (!viewer.isFinishing()) {
                    viewer.startStream();
                }
                break;
            case 6:
                viewer.deviceCommand.setStreamStatus(0);
                viewer.stopPlayer();
                viewer.postToCameraHandler(7);
                break;
            case 7:
                Logger.logDebug(TAG, "viewer exit");
                viewer.finish();
                break;
            case 8:
                viewer.deviceCommand.setFlashOn(1);
                viewer.cameraFlashToggle.setChecked(true);
                viewer.updateFlashIndicator();
                break;
            case 9:
                viewer.deviceCommand.setFlashOn(0);
                viewer.cameraFlashToggle.setChecked(false);
                viewer.updateFlashIndicator();
                break;
            case 10:
                // options closed
                viewer.cameraOptionButton.setText(PPApp.appContext.getString(R.string.option_camera_btn_option));
                viewer.cameraOptionButton.setAlpha(0.4f);
                viewer.optionsLayout.setVisibility(View.GONE);
                viewer.takePhotoButton.setVisibility(View.VISIBLE);
                viewer.cameraBackOption.setVisibility(View.VISIBLE);
                break;
            case 11:
                // options opened with the current values
                viewer.refreshAllSettings();
                viewer.cameraOptionButton.setText(PPApp.appContext.getString(R.string.option_camera_btn_done));
                viewer.cameraOptionButton.setAlpha(1.0f);
                viewer.optionsLayout.setVisibility(View.VISIBLE);
                viewer.takePhotoButton.setVisibility(View.GONE);
                viewer.cameraBackOption.setVisibility(View.INVISIBLE);
                // the value rows and their pickers
                for (int code : new int[]{14, 41, 42, 69, 77, 83}) {
                    viewer.postToCameraHandler(code);
                }
                break;
            case 14:
                viewer.updateArmCountdownText(viewer.deviceCommand.getMotionCountDownTime());
                viewer.setupWheelPicker(viewer.armCountdownLayout, 5, 60, 5, viewer.deviceCommand.getMotionCountDownTime());
                break;
            case 15:
                viewer.deviceCommand.setVideoStreaming(1);
                viewer.allowVideoToggle.setChecked(true);
                viewer.disableVideoDummyLayout.setVisibility(View.GONE);
                break;
            case 16:
                viewer.deviceCommand.setVideoStreaming(0);
                viewer.allowVideoToggle.setChecked(false);
                viewer.disableVideoDummyLayout.setVisibility(View.VISIBLE);
                break;
            case 17:
                viewer.deviceCommand.setAccessCameraSettings(1);
                viewer.setControlsEnabled(true);
                break;
            case 18:
                viewer.deviceCommand.setAccessCameraSettings(0);
                viewer.setControlsEnabled(false);
                break;
            case 19:
                viewer.deviceCommand.setMotionStatus(1);
                viewer.recordMotionToggle.setChecked(true);
                break;
            case 20:
                viewer.deviceCommand.setMotionStatus(0);
                viewer.recordMotionToggle.setChecked(false);
                break;
            case 21:
                viewer.cameraNameEdit.setText(viewer.deviceCommand.getCameraName());
                break;
            case 23:
                viewer.deviceCommand.setRecordStreamStatus(1);
                viewer.informationText.setVisibility(View.VISIBLE);
                viewer.informationText.setAlpha(0.5f);
                viewer.informationText.setText(PPApp.appContext.getString(R.string.recording_live));
                break;
            case 24:
                viewer.deviceCommand.setRecordStreamStatus(0);
                viewer.showSavingMessage(0L);
                viewer.hideSavingMessage(4000L);
                break;
            case 27:
            case 28:
                viewer.updateFlashIndicator();
                break;
            case 32:
                // the privacy text the viewer typed is already in its field
                break;
            case 35:
                viewer.deviceCommand.setCallStatus(1);
                viewer.videoCallToggle.setChecked(true);
                break;
            case 36:
                viewer.deviceCommand.setCallStatus(0);
                viewer.videoCallToggle.setChecked(false);
                break;
            case 37:
                viewer.videoCallToggle.setChecked(true);
                break;
            case 38:
                viewer.videoCallToggle.setChecked(false);
                break;
            case 39:
                viewer.blackOutToggle.setChecked(true);
                break;
            case 40:
                viewer.blackOutToggle.setChecked(false);
                break;
            case 41:
                viewer.updateMaxRecordText(viewer.deviceCommand.getMotionRecordSeconds());
                viewer.setupWheelPicker(viewer.maxRecordLayout, 10, 300, 10, viewer.deviceCommand.getMotionRecordSeconds());
                break;
            case 42:
                viewer.updateTimeBetweenText(viewer.deviceCommand.getRapidMotionStatus());
                // 0 stands for "as fast as possible" (stored as 60)
                viewer.setupWheelPicker(viewer.timeBetweenRecordingsLayout, 0, 3600, 60, viewer.deviceCommand.getRapidMotionStatus());
                break;
            case 43:
                viewer.deviceCommand.setTwitterAutoShare(1);
                viewer.twitterAutoShareToggle.setChecked(true);
                break;
            case 44:
                viewer.deviceCommand.setTwitterAutoShare(0);
                viewer.twitterAutoShareToggle.setChecked(false);
                break;
            case 45:
                viewer.deviceCommand.setTwitterWarningStatus(1);
                viewer.twitterWarningToggle.setChecked(true);
                break;
            case 46:
                viewer.deviceCommand.setTwitterWarningStatus(0);
                viewer.twitterWarningToggle.setChecked(false);
                break;
            case 48:
            case 53:
                viewer.displayNameEdit.setText(viewer.displayName);
                break;
            case 51:
                viewer.twitterWebViewLayout.setVisibility(View.VISIBLE);
                break;
            case 52:
                viewer.twitterWebViewLayout.setVisibility(View.GONE);
                break;
            case 54:
                viewer.deviceCommand.setAlwaysRecordMaxStatus(0);
                viewer.recordFullVideoToggle.setChecked(false);
                break;
            case 55:
                viewer.deviceCommand.setAlwaysRecordMaxStatus(1);
                viewer.recordFullVideoToggle.setChecked(true);
                break;
            case 57:
                viewer.deviceCommand.setAudioDetectionStatus(0);
                viewer.detectAudioToggle.setChecked(false);
                break;
            case 58:
                viewer.deviceCommand.setAudioDetectionStatus(1);
                viewer.detectAudioToggle.setChecked(true);
                break;
            case 61:
                // no stream: nothing to set or photograph
                viewer.cameraOptionButton.setVisibility(View.GONE);
                viewer.takePhotoButton.setVisibility(View.GONE);
                break;
            case 62:
                viewer.cameraOptionButton.setVisibility(View.VISIBLE);
                viewer.takePhotoButton.setVisibility(View.VISIBLE);
                break;
            case 63:
                viewer.deviceCommand.setRobotConnectionStatus(0);
                viewer.robotOptionLayout.setVisibility(View.GONE);
                break;
            case 64:
                viewer.deviceCommand.setRobotConnectionStatus(1);
                viewer.robotOptionLayout.setVisibility(View.VISIBLE);
                break;
            case 69:
                viewer.updateSensitivityText(viewer.deviceCommand.getMotionSensitivity());
                viewer.setupWheelPicker(viewer.motionSensitivityLayout, 0, 40, 10, viewer.deviceCommand.getMotionSensitivity());
                break;
            case 77:
                viewer.updateMotionAlarmText(viewer.deviceCommand.getMotionActivatedAlarm());
                viewer.setupWheelPicker(viewer.motionAlarmLayout, 0, 4, 1, viewer.deviceCommand.getMotionActivatedAlarm());
                break;
            case 83:
                viewer.updateSpeakerVolume(viewer.deviceCommand.getSpeakerVolume(), 100);
                viewer.setupWheelPicker(viewer.speakerVolumeLayout, 0, 100, 10, viewer.deviceCommand.getSpeakerVolume());
                break;
            case 84:
            case 85:
            case 87:
                viewer.refreshVantageSlots();
                break;
            case 86:
                // the point's editor, when open, shows its name and time
                if (viewer.vantagePointNameTimePanel.getVisibility() == View.VISIBLE) {
                    viewer.showVantagePoint();
                    int index = viewer.vantagePointIndex;
                    PtzPreset point = index >= 0 && index < viewer.deviceCommand.getVantagePointLocations().size()
                            ? viewer.deviceCommand.getVantagePointAtIndex(index) : null;
                    viewer.setupWheelPicker(viewer.vantagePointTimeRow, 10, 300, 10, point == null ? 10 : point.getTimerSeconds());
                }
                break;
            case 93:
                viewer.loadShutterSound();
                break;
            case 94:
                viewer.streamRecordingToggle.setChecked(true);
                break;
            case 95:
                viewer.streamRecordingToggle.setChecked(false);
                break;
            default:
                break;
        }
    }
}
