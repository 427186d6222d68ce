package com.ixrovik.presencepro.alarms;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;

/**
 * What a camera of this phone offers the screen that shows and records it: open, preview, torch,
 * focus, pictures and release.
 */
public interface CameraInterface {

    /**
     * Opens the back camera for 1, the front camera otherwise; 0 on success, -1 on failure.
     */
    int openCamera(int index);

    void release();

    int getCameraId();

    void setSurfaceTexture(SurfaceTexture texture);

    void startPreviewIfInitialized();

    void startBackgroundThread();

    void stopBackgroundThread();

    void takePicture();

    boolean isCameraReleased();

    int getPreviewWidth();

    int getPreviewHeight();

    void setFlashOn(boolean on);

    void autoFocus();

    CameraDevice setup();

    /**
     * The open camera, or null.
     */
    Camera createStorageDir();

    /**
     * The owner of a camera: hears when it opens, gets its preview frames, the texture the
     * renderer made for the preview (what 0 of the camera handler) and the bytes of a picture
     * taken (what 1).
     */
    interface FrameListener {
        void onCameraOpened();

        void onPreviewFrame(byte[] data);

        void handleSurfaceTexture(SurfaceTexture texture);

        void handleFrameData(byte[] data);
    }

    /**
     * Hears the recording encoder: a recording started, and its files are complete.
     */
    interface RecordingCallback {
        void onRecordingStarted();

        void onRecordingStopped();
    }
}
