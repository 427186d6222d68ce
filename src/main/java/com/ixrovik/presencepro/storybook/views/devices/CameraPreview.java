package com.ixrovik.presencepro.storybook.views.devices;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixrovik.virtuoso.settings.Logger;

import java.io.IOException;

/**
 * A basic Camera preview class
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;
	private Camera.PreviewCallback previewCallback = null;
	private Camera.AutoFocusCallback autoFocusCallback = null;

	/**
	 * The camera must already be open. This view only draws its preview and never releases it.
	 */
	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        this.camera = camera;
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        // deprecated setting, but required on Android versions prior to 3.0
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
		    // A failure is only logged. surfaceChanged sets the display again before starting the
		    // preview.
		    camera.setPreviewDisplay(holder);
        } catch (IOException e) {
			Logger.logDebug("DBG", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // empty. Take care of releasing the Camera preview in your activity.
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Make sure to stop the preview before restarting it.
		if (this.holder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }

        // start preview with new settings
        try {
            camera.setPreviewDisplay(this.holder);
			// The frame callback is set before the preview starts so that it receives the first
			// frame.
			camera.setPreviewCallback(previewCallback);
            camera.startPreview();
			// Auto-focus is requested after startPreview, since the camera accepts it only while a
			// preview is running.
			camera.autoFocus(autoFocusCallback);
        } catch (Exception e){
			// Any failure is only logged, and the preview stays stopped until the next surface
			// change.
			Logger.logDebug("DBG", "Error starting camera preview: " + e.getMessage());
        }
    }

}
