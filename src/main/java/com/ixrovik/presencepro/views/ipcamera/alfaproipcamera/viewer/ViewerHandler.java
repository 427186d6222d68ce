/*
 * Applies integer-coded UI messages to the viewer activity, which is held through a weak
 * reference, by reading and changing its deviceCommand state and views directly. Messages 5 and 6,
 * which start or stop the player, are handled first in every stream mode. All other messages are
 * handled only when deviceCommand's stream mode is not 4. Some messages chain: 6 posts 7 back
 * through the activity's sendUiMessage, and 7 finishes the activity.
 */
package com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.viewer;

import android.os.Message;
import android.view.View;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.util.WeakHandler;
import com.ixrovik.virtuoso.settings.MotionParamsParser;

import java.util.Arrays;

/**
 * Handles UI messages for the camera viewer activity.
 */
public class ViewerHandler extends WeakHandler<PPAlfaProIPCameraViewerActivity>{

    public static final String TAG = ViewerHandler.class.getSimpleName();

    public ViewerHandler(PPAlfaProIPCameraViewerActivity owner) {
        super(owner);
    }

    @Override
    public void handleMessage(Message msg) {

        // The owner is held weakly; once the activity has been collected, the message is dropped.
        PPAlfaProIPCameraViewerActivity wkRef = getOwner();
        if (wkRef == null) {
            return;
        }

        switch (msg.what) {
            case 5:
                // Progress is set first; startPlayer runs only when no player exists and the
                // activity is not finishing, so a repeated 5 does not start a second player.
                wkRef.setProgress(4);

                // the player may not have been created yet
                if (wkRef.cameraPlayer == null && !wkRef.isFinishing()) {
                    wkRef.startPlayer();
                }
                break;
            case 6:
                // Stream status is cleared and the player stopped before 7 is posted; in stream
                // mode 4 that 7 reaches the early return below and does not finish the activity.
                wkRef.deviceCommand.setStreamStatus(0);
                wkRef.stopPlayer();
                wkRef.sendUiMessage(7);
                break;
        }

        // no further UI updates in stream mode 4
        if (wkRef.deviceCommand.getStreamMode() == 4) {
            return;
        }

        // Cases 5 and 6 have no entry here, so they pass through this switch with no effect.
        switch (msg.what) {
            case 7:
                Logger.logDebug(TAG, "C1 CAMERA :: Exit called");
                wkRef.finish();
                break;

            case 10:
                // Sends the motion settings held in deviceCommand to the device, then restores the
                // normal viewer controls; case 11 sets up the reverse layout.
                wkRef.deviceManager.setParameters(PPAlfaProIPCameraViewerActivity.TAG, wkRef.deviceId,
                        Arrays.asList(MotionParamsParser.toDeviceParameters(wkRef.deviceCommand)));
                wkRef.btnCameraOption.setText(
                        PPApp.appContext.getString(R.string.option_camera_btn_option));
                wkRef.layoutOptions.setVisibility(View.GONE); // hide settings
                wkRef.btnCameraOption.setAlpha(0.4f);
                wkRef.btnTakePhoto.setVisibility(View.VISIBLE);
                wkRef.layoutCameraBack.setVisibility(View.VISIBLE);
                Logger.logDebug(TAG, "buttonComponentHide OPTION_OFF");
                break;

            case 21:
                wkRef.cameraNameEdit.setText(wkRef.deviceCommand.getCameraName());
                break;

            case 69:
                wkRef.updateSensitivityText(
                        wkRef.deviceCommand.getMotionSensitivity());
                // The label is refreshed from the current motion sensitivity, then the picker on
                // the same layout is rebuilt with that value and fixed arguments.
                wkRef.setupWheelPicker(wkRef.layoutMotionSensitivity,
                        0,
                        40,
                        10,
                        wkRef.deviceCommand.getMotionSensitivity());
                break;

            case 14:
                wkRef.updateMotionCountdownText(
                        wkRef.deviceCommand.getMotionCountDownTime());
                // Follows the same pattern as 69, using the countdown time and its own fixed
                // arguments.
                wkRef.setupWheelPicker(wkRef.layoutMotionCountdown,
                        5,
                        60,
                        5,
                        wkRef.deviceCommand.getMotionCountDownTime());
                break;

            case 19:
                // The model and the toggle are both set, so the toggle matches the status without
                // being read back; 20 does the reverse.
                wkRef.deviceCommand.setMotionStatus(1);
                wkRef.toggleRecordMotion.setChecked(true);
                break;

            case 20:
                wkRef.deviceCommand.setMotionStatus(0);
                wkRef.toggleRecordMotion.setChecked(false);
                break;

            case 11:
                // The settings views are refreshed from deviceCommand before the panel is made
                // visible.
                wkRef.refreshSettingsUi();

                wkRef.btnCameraOption.setText(
                        PPApp.appContext.getString(R.string.option_camera_btn_done));
                wkRef.layoutOptions.setVisibility(View.VISIBLE); // show settings
                wkRef.btnCameraOption.setAlpha(1.0f);
                wkRef.btnTakePhoto.setVisibility(View.GONE);// hide shutter button
                wkRef.layoutCameraBack.setVisibility(View.INVISIBLE);
                break;

            case 96:
                wkRef.startStreaming();
                break;

            case 23:
                // Marks recording as active and shows a half-transparent label.
                wkRef.deviceCommand.setRecordStreamStatus(1);
                wkRef.tvInformation.setVisibility(View.VISIBLE);
                wkRef.tvInformation.setAlpha(0.5f);
                wkRef.tvInformation.setText(PPApp.appContext.getString(R.string.recording_live));
                break;

            case 24:
                wkRef.deviceCommand.setRecordStreamStatus(0);
                // Both delayed actions use 4000 ms, while the label text is replaced immediately
                // and the shine timers are cancelled.
                wkRef.showSavingCloudDelayed(4000L);
                wkRef.hideInfoDelayed(4000L);
                wkRef.cancelShineTimers();
                wkRef.tvInformation.setText(PPApp.appContext.getString(R.string.saving_cloud));
                break;

            case 61:
                // 61 hides both controls; 62 brings them back and also hides the shine image.
                wkRef.btnCameraOption.setVisibility(View.GONE);
                wkRef.btnTakePhoto.setVisibility(View.GONE);
                break;

            case 62:
                wkRef.btnCameraOption.setVisibility(View.VISIBLE);
                wkRef.btnTakePhoto.setVisibility(View.VISIBLE);
                wkRef.shineImage.setVisibility(View.GONE);
                break;

            case 97:
                wkRef.setPlayerState(12);
                break;

            case 57:
                // The order is the opposite of 19 and 20: here 57 turns detection off and 58 turns
                // it on.
                wkRef.deviceCommand.setAudioDetectionStatus(0);
                wkRef.toggleDetectAudio.setChecked(false);
                break;

            case 58:
                wkRef.deviceCommand.setAudioDetectionStatus(1);
                wkRef.toggleDetectAudio.setChecked(true);
                break;
        }
    }

}
