package com.ixrovik.presencepro.views.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.CameraInterface;
import com.ixrovik.presencepro.alarms.StreamingListener;
import com.ixrovik.presencepro.audio.AudioRecorder;
import com.ixrovik.presencepro.camera.CameraController;
import com.ixrovik.presencepro.camera.CameraSettings;
import com.ixrovik.presencepro.camera.StreamingController;
import com.ixrovik.presencepro.command.CommandManager;
import com.ixrovik.presencepro.manager.DeviceCommandManager;
import com.ixrovik.presencepro.services.PPDeviceIOService;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.util.WeakHandler;
import com.ixrovik.presencepro.views.camera.upload.MotionVideoUploader;
import com.ixrovik.presencepro.views.camera.upload.UploadListener;
import com.ixrovik.presencepro.views.camera.upload.VideoUploader;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.models.PPDeviceCommand;
import com.ixrovik.virtuoso.models.PPStreamingInfo;
import com.ixrovik.virtuoso.requests.RequestManager;
import com.ixrovik.virtuoso.session.ServerConfig;
import com.ixrovik.virtuoso.session.SessionManager;

import net.majorkernelpanic.streaming.gl.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This phone as a camera: shows the preview, records on request, on motion in the preview or on
 * sound at the microphone, and uploads what it recorded (motion clips as motion events, others
 * into the user's files). It streams live over RTSP to the streaming session the cloud gives this
 * camera (601), while the streaming switch or the command ppc.streamStatus 1 asks for it; the
 * camera then goes to the streaming session instead of the preview. The device-io service it
 * starts takes the commands the cloud queued for this camera; they reach this screen through
 * DeviceCommandManager and change its settings (motion detection, flash, front or back camera,
 * streaming, recording length) or focus the camera. Extras: STATE 1, desc the camera's name.
 */
public class PPLocalCameraActivity extends Activity implements CameraInterface.FrameListener,
        CameraInterface.RecordingCallback, UploadListener, StreamingListener {
    private static final String TAG = PPLocalCameraActivity.class.getSimpleName();

    private static final int MSG_COMMAND = CommandManager.COMMAND_RECEIVED;
    private static final int MSG_STOP_RECORDING = 1;
    private static final int MSG_RECORDING_STOPPED = 2;
    private static final int MSG_CHECK_SOUND = 3;
    private static final int MSG_RECORDING_STARTED = 4;
    /** The streaming session is live (StreamingController, 2 s after it started). */
    private static final int MSG_STREAMING_LIVE = 12;
    private static final int REQ_STREAMING_SESSION = 601;

    /** The camera of the screen while it is shown; the long poll hands it the cloud's commands. */
    public static CameraController cameraController = null;

    private GLSurfaceView glView;
    private TextView nameText;
    private TextView statusText;
    private ToggleButton motionToggle;
    private ToggleButton soundToggle;
    private ToggleButton flashToggle;
    private Button recordButton;
    private ToggleButton streamingToggle;
    private SurfaceView streamingView;
    private StreamingController streamingController;
    private RequestManager streamingRequests;
    private final PPStreamingInfo streamingInfo = new PPStreamingInfo();
    private boolean streaming = false;

    private final CameraSettings settings = new CameraSettings();
    private final Handler handler = new LocalCameraHandler(this);
    private AudioRecorder audioRecorder;
    private VideoUploader videoUploader;
    private MotionVideoUploader motionUploader;

    private String cameraName;
    private int selectedCamera = 1;
    private boolean recording = false;
    private boolean recordingForMotion = false;
    private long recordingStartMs = 0;
    private long lastEventMs = 0;
    private long armedAtMs = 0;
    private byte[] lastFrame;
    private byte[] previousFrame;
    private String thumbPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_local_camera);

        Bundle extras = getIntent().getExtras();
        String deviceId = AppUtils.getDeviceId(this);
        cameraName = extras == null ? null : extras.getString("desc");
        if (cameraName == null || cameraName.isEmpty()) {
            cameraName = PPApp.appSettings.getString("ppc.cameraName::" + deviceId);
        }
        if (cameraName == null || cameraName.isEmpty()) {
            cameraName = AppUtils.getDefaultDeviceName();
        }

        // the camera settings start from their defaults the first time on this phone
        if (!PPApp.appSettings.isFlagSet(deviceId + "setCameraParam")) {
            settings.applyDefaults();
            PPApp.appSettings.setFlag(true, deviceId + "setCameraParam");
        }
        PPApp.appSettings.putString(cameraName, "ppc.cameraName::" + deviceId);
        settings.loadFromPreferences();
        selectedCamera = settings.getSelectedCamera() == 1 ? 1 : 0;

        glView = (GLSurfaceView) findViewById(R.id.gl_camera_preview);
        nameText = (TextView) findViewById(R.id.tv_camera_name);
        statusText = (TextView) findViewById(R.id.tv_camera_status);
        motionToggle = (ToggleButton) findViewById(R.id.tb_motion_detection);
        soundToggle = (ToggleButton) findViewById(R.id.tb_sound_detection);
        flashToggle = (ToggleButton) findViewById(R.id.tb_camera_flash);
        recordButton = (Button) findViewById(R.id.btn_record);
        streamingToggle = (ToggleButton) findViewById(R.id.tb_streaming);
        streamingView = (SurfaceView) findViewById(R.id.sv_streaming);
        streamingRequests = new RequestManager(handler);
        nameText.setText(cameraName);

        cameraController = new CameraController(this, 320, 240, this, glView);
        cameraController.setCallback(this);
        videoUploader = new VideoUploader();
        motionUploader = new MotionVideoUploader(this);
        audioRecorder = new AudioRecorder();

        motionToggle.setChecked(settings.getMotionStatus() == 1);
        flashToggle.setChecked(PPApp.appSettings.getInt("ppc.flashOn") == 1);
        motionToggle.setOnCheckedChangeListener(toggleListener);
        soundToggle.setOnCheckedChangeListener(toggleListener);
        flashToggle.setOnCheckedChangeListener(toggleListener);
        streamingToggle.setOnCheckedChangeListener(toggleListener);
        recordButton.setOnClickListener(clickListener);
        findViewById(R.id.btn_switch_camera).setOnClickListener(clickListener);
        updateStatus();

        // the device-io service sends this camera's settings and takes the cloud's commands
        startService(new Intent(this, PPDeviceIOService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceCommandManager.getInstance().registerHandler(handler, TAG);
        cameraController.startBackgroundThread();
        if (cameraController.openCamera(selectedCamera) != 0) {
            statusText.setText(R.string.local_camera_not_available);
        }
        cameraController.startPreview2();
        if (soundToggle.isChecked()) {
            startSoundDetection();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (streaming) {
            streamingToggle.setChecked(false);
        }
        if (recording) {
            stopRecording();
        }
        stopSoundDetection();
        cameraController.stopPreview();
        cameraController.release();
        cameraController.stopBackgroundThread();
        DeviceCommandManager.getInstance().unregisterHandler(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        videoUploader.stop();
        stopService(new Intent(this, PPDeviceIOService.class));
        if (cameraController != null && cameraController.isCameraReleased()) {
            cameraController = null;
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_record:
                    if (recording) {
                        stopRecording();
                    } else {
                        startRecording(false);
                    }
                    break;
                case R.id.btn_switch_camera:
                    switchCamera(selectedCamera == 1 ? 0 : 1);
                    sendSettings();
                    break;
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.tb_motion_detection:
                    setMotionDetection(isChecked);
                    sendSettings();
                    break;
                case R.id.tb_sound_detection:
                    if (isChecked) {
                        startSoundDetection();
                    } else {
                        stopSoundDetection();
                    }
                    updateStatus();
                    break;
                case R.id.tb_streaming:
                    if (isChecked) {
                        startStreaming();
                    } else {
                        stopStreaming();
                    }
                    break;
                case R.id.tb_camera_flash:
                    PPApp.appSettings.putInt(isChecked ? 1 : 0, "ppc.flashOn");
                    settings.setFlashOn(isChecked ? 1 : 0);
                    cameraController.setFlashOn(isChecked);
                    sendSettings();
                    break;
            }
        }
    };

    private void setMotionDetection(boolean on) {
        PPApp.appSettings.putInt(on ? 1 : 0, "motionStatusParam");
        settings.setMotionStatus(on ? 1 : 0);
        // the camera arms after the countdown
        armedAtMs = System.currentTimeMillis() + settings.getMotionCountDownTime() * 1000L;
        previousFrame = null;
        updateStatus();
    }

    private void switchCamera(int camera) {
        if (camera == selectedCamera) {
            return;
        }
        if (recording) {
            stopRecording();
        }
        selectedCamera = camera;
        PPApp.appSettings.putInt(camera, "selectedCamera");
        settings.setSelectedCamera(camera);
        if (!streaming) {
            cameraController.release();
            if (cameraController.openCamera(selectedCamera) == 0) {
                cameraController.startPreviewIfInitialized();
            }
        }
        previousFrame = null;
    }

    /** The settings as the cloud keeps them for this camera (501). */
    private void sendSettings() {
        DeviceCommandManager.getInstance().sendDeviceParameters(settings);
    }

    /** A command the cloud queued for this camera, already stored under its settings key. */
    private void applyCommand(JSONObject command) {
        String name = command.getString("name");
        if (name == null) {
            return;
        }
        settings.loadFromPreferences();
        if ("motionStatus".equals(name)) {
            motionToggle.setChecked(settings.getMotionStatus() == 1);
        } else if ("ppc.flashOn".equals(name)) {
            flashToggle.setChecked(PPApp.appSettings.getInt("ppc.flashOn") == 1);
        } else if ("selectedCamera".equals(name)) {
            switchCamera(settings.getSelectedCamera() == 1 ? 1 : 0);
        } else if ("ppc.streamStatus".equals(name)) {
            streamingToggle.setChecked("1".equals(command.getString("value")));
        } else if ("cameraFocus".equals(name)) {
            cameraController.autoFocus();
        }
        updateStatus();
    }

    // ----- streaming -----

    /** Leaves the preview and asks the cloud for this camera's streaming session (601). */
    private void startStreaming() {
        if (streaming) {
            return;
        }
        if (recording) {
            stopRecording();
        }
        streaming = true;
        cameraController.stopPreview();
        cameraController.release();
        glView.setVisibility(View.GONE);
        streamingView.setVisibility(View.VISIBLE);
        statusText.setText(R.string.local_camera_streaming_connecting);

        JSONObject json = new JSONObject();
        json.put("HostName", ServerConfig.getInstance().getServerUrl());
        json.put("Port", ServerConfig.getInstance().getServerPort());
        json.put("UserKey", PPApp.appSettings.getApiKey());
        json.put("deviceId", AppUtils.getDeviceId(this));
        json.put("TAG", TAG);
        streamingRequests.getStreamingSession(REQ_STREAMING_SESSION, json, streamingInfo);
    }

    /** The session came: the camera and the microphone publish to it. */
    private void onStreamingSession() {
        if (!streaming || streamingInfo.sSessionId == null) {
            return;
        }
        PPDeviceCommand command = new PPDeviceCommand(true);
        command.setFlashOn(flashToggle.isChecked() ? 1 : 0);
        command.setVideoStreaming(settings.getVideoStreaming());
        command.setAudioStreaming(settings.getAudioStreaming());
        int cameraId = selectedCamera == 1 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        try {
            streamingController = new StreamingController(this, streamingView, streamingInfo,
                    SessionManager.getInstance().hasProVideoService(), handler, command, cameraId, selectedCamera != 1);
            streamingController.setCallback(this);
            streamingController.startRtsp();
        } catch (RuntimeException e) {
            Logger.logError(TAG, "streaming could not start: " + e);
            streamingToggle.setChecked(false);
        }
    }

    /** Ends the stream and goes back to the preview. */
    private void stopStreaming() {
        if (!streaming) {
            return;
        }
        streaming = false;
        if (streamingController != null) {
            streamingController.release();
            streamingController = null;
        }
        streamingView.setVisibility(View.GONE);
        glView.setVisibility(View.VISIBLE);
        if (cameraController.openCamera(selectedCamera) == 0) {
            cameraController.startPreview2();
        }
        updateStatus();
    }

    @Override
    public void saveImage(byte[] data) {
        Logger.logDebug(TAG, "picture of " + data.length + " bytes from the stream saved");
    }

    // ----- recording -----

    private void startRecording(boolean forMotion) {
        if (recording || cameraController.isCameraReleased()) {
            return;
        }
        thumbPath = saveThumbnail();
        recording = true;
        recordingForMotion = forMotion;
        recordingStartMs = System.currentTimeMillis();
        cameraController.startRecording();
        int seconds = settings.getRecordSeconds() > 0 ? settings.getRecordSeconds() : 30;
        handler.sendEmptyMessageDelayed(MSG_STOP_RECORDING, seconds * 1000L);
        recordButton.setText(R.string.local_camera_stop_recording);
        updateStatus();
    }

    private void stopRecording() {
        handler.removeMessages(MSG_STOP_RECORDING);
        if (!recording) {
            return;
        }
        recording = false;
        cameraController.stopRecording();
        recordButton.setText(R.string.local_camera_record);
        updateStatus();
    }

    /** The latest preview frame as a JPEG next to the recordings, the recording's thumbnail. */
    private String saveThumbnail() {
        if (lastFrame == null) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "Presence");
        File file = new File(dir, "thumb_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            dir.mkdirs();
            out = new FileOutputStream(file);
            int width = cameraController.getPreviewWidth();
            int height = cameraController.getPreviewHeight();
            new YuvImage(lastFrame, ImageFormat.NV21, width, height, null)
                    .compressToJpeg(new Rect(0, 0, width, height), 80, out);
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Logger.logError(TAG, "thumbnail: " + e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRecordingStarted() {
        handler.sendEmptyMessage(MSG_RECORDING_STARTED);
    }

    @Override
    public void onRecordingStopped() {
        handler.sendEmptyMessage(MSG_RECORDING_STOPPED);
    }

    /** The recording's files are complete: upload them. */
    private void uploadRecording() {
        String videoPath = cameraController.getFilePath();
        int seconds = (int) ((System.currentTimeMillis() - recordingStartMs) / 1000);
        if (videoPath == null || !new File(videoPath).exists() || thumbPath == null) {
            Logger.logDebug(TAG, "nothing was recorded");
            return;
        }
        statusText.setText(R.string.local_camera_uploading);
        if (recordingForMotion) {
            motionUploader.setMedia(thumbPath, videoPath, seconds);
        } else {
            videoUploader.enqueue(thumbPath, videoPath, seconds);
        }
    }

    @Override
    public void onUploadCompleted() {
        statusText.setText(R.string.local_camera_uploaded);
    }

    @Override
    public void onUploadFailed() {
        statusText.setText(R.string.local_camera_upload_failed);
    }

    // ----- motion and sound -----

    /** Motion or sound: records a clip, unless one is recording or the last ended too recently. */
    private void onEventDetected() {
        long now = System.currentTimeMillis();
        if (recording || now < armedAtMs) {
            return;
        }
        if (lastEventMs != 0 && now - lastEventMs < settings.getRapidMotionStatus() * 1000L
                && settings.getRecordFullDuration() == 0) {
            return;
        }
        lastEventMs = now;
        startRecording(true);
    }

    /**
     * Compares the brightness of the frame with the one before at every 8th pixel; the share of
     * changed pixels that counts as motion falls as the sensitivity (0 to 40) rises.
     */
    private boolean hasMotion(byte[] frame) {
        int pixels = cameraController.getPreviewWidth() * cameraController.getPreviewHeight();
        if (previousFrame == null || previousFrame.length < pixels || frame.length < pixels) {
            return false;
        }
        int changed = 0;
        int sampled = 0;
        for (int i = 0; i < pixels; i += 8) {
            sampled++;
            if (Math.abs((frame[i] & 0xff) - (previousFrame[i] & 0xff)) > 25) {
                changed++;
            }
        }
        int sensitivity = Math.max(0, Math.min(40, settings.getMotionSensitivity()));
        double share = 0.30 - sensitivity * 0.007;
        return changed > sampled * share;
    }

    private void startSoundDetection() {
        try {
            audioRecorder.start();
            handler.sendEmptyMessageDelayed(MSG_CHECK_SOUND, 1000);
        } catch (RuntimeException e) {
            Logger.logError(TAG, "the microphone is not available: " + e);
        }
    }

    private void stopSoundDetection() {
        handler.removeMessages(MSG_CHECK_SOUND);
        try {
            audioRecorder.stop();
        } catch (RuntimeException e) {
            Logger.logError(TAG, "stopping the microphone: " + e);
        }
    }

    private void checkSound() {
        if (audioRecorder.isAboveThreshold()) {
            onEventDetected();
        }
        handler.sendEmptyMessageDelayed(MSG_CHECK_SOUND, 1000);
    }

    private void updateStatus() {
        if (streaming) {
            statusText.setText(R.string.local_camera_streaming);
        } else if (recording) {
            statusText.setText(R.string.local_camera_recording);
        } else if (settings.getMotionStatus() == 1 || soundToggle.isChecked()) {
            statusText.setText(R.string.local_camera_watching);
        } else {
            statusText.setText(R.string.local_camera_ready);
        }
    }

    // ----- CameraInterface.FrameListener -----

    @Override
    public void onCameraOpened() {
        Logger.logDebug(TAG, "camera " + selectedCamera + " opened");
        if (PPApp.appSettings.getInt("ppc.flashOn") == 1) {
            cameraController.setFlashOn(true);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        lastFrame = data;
        if (settings.getMotionStatus() == 1 && hasMotion(data)) {
            onEventDetected();
        }
        if (previousFrame == null || previousFrame.length != data.length) {
            previousFrame = new byte[data.length];
        }
        System.arraycopy(data, 0, previousFrame, 0, data.length);
    }

    @Override
    public void handleSurfaceTexture(SurfaceTexture texture) {
        texture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                if (cameraController != null) {
                    cameraController.refresh();
                }
            }
        });
        cameraController.setSurfaceTexture(texture);
        cameraController.startPreviewIfInitialized();
    }

    @Override
    public void handleFrameData(byte[] data) {
        Logger.logDebug(TAG, "picture of " + data.length + " bytes saved");
    }

    private static class LocalCameraHandler extends WeakHandler<PPLocalCameraActivity> {
        LocalCameraHandler(PPLocalCameraActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            PPLocalCameraActivity activity = getOwner();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_COMMAND:
                    if (msg.obj instanceof JSONObject) {
                        try {
                            activity.applyCommand((JSONObject) msg.obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_STOP_RECORDING:
                    activity.stopRecording();
                    break;
                case MSG_RECORDING_STOPPED:
                    // the encoder ended before the screen stopped it: it could not record
                    activity.stopRecording();
                    activity.uploadRecording();
                    break;
                case MSG_RECORDING_STARTED:
                    activity.updateStatus();
                    break;
                case MSG_CHECK_SOUND:
                    activity.checkSound();
                    break;
                case MSG_STREAMING_LIVE:
                    activity.updateStatus();
                    break;
                case REQ_STREAMING_SESSION:
                    if (msg.arg1 == 1) {
                        activity.onStreamingSession();
                    } else {
                        Logger.logError(TAG, "no streaming session: " + msg.obj);
                        activity.streamingToggle.setChecked(false);
                    }
                    break;
            }
        }
    }
}
