/*
 * Drives the legacy android.hardware.Camera API: it opens a back or front camera, sets a fixed
 * 320x240 NV21 preview on a SurfaceTexture with rotation compensation, forwards every non-empty
 * preview frame to the listener, and saves taken pictures. The usual order is openCamera, then
 * setSurfaceTexture, then startPreviewIfInitialized. The surface can also come first, because
 * startPreview3 attaches whatever texture is stored. A picture goes from takePicture to
 * pictureCallback, which posts a PictureSaver to the worker thread and restarts the preview. The
 * saver writes the JPEG bytes to a new temp file and passes them to sendFrame. release tears the
 * camera down, and isCameraReleased reports it from the null camera field.
 */
package com.ixrovik.presencepro.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.alarms.CameraInterface;
import com.ixrovik.presencepro.command.CommandManager;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.util.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera manager. Provides methods for communicating with the camera such as
 * opening, releasing, previewing and taking pictures.
 */
public class CameraController extends CameraRecorder implements
		CameraInterface {

	/**
	 * Null means never opened or already released; every public camera operation checks it and
	 * does nothing while it is null.
	 */
	private Camera camera = null;

	/**
	 * Only logged when the camera is released.
	 */
	private int orientationMode = 4;
	/**
	 * Incremented on each attempt to attach the preview texture; it is only reported in the
	 * failure log.
	 */
	private int previewCount = 0;
	private int previewWidth = 0;
	private int previewHeight = 0;

	/**
	 * Stays -1 after openCamera when no camera faces front, since it is assigned from
	 * findFrontCameraId.
	 */
	private int frontCameraId = 0;
	private int backCameraId = 0;
	/**
	 * Chooses which id getCameraId returns and which orientation math startPreview3 applies.
	 */
	private boolean isFrontCamera = false;

	/**
	 * Kept so a texture supplied before the camera opens can still be attached later by
	 * startPreview3.
	 */
	private SurfaceTexture surfaceTexture;
	private boolean cameraReady = false;

	private boolean pictureInProgress = false;
	/**
	 * Only one saved image file exists at a time; createTempImageFile deletes this one before
	 * creating the next.
	 */
	private File tempFile;
	private String imagePath;

	private WorkerThread worker;

	/**
	 * context must be an Activity, because startPreviewIfInitialized casts it for the display
	 * rotation.
	 */
	public CameraController(Context context, int width, int height,
			CameraInterface.FrameListener cb, GLSurfaceView glv) {
		super(glv,cb);
		this.context = context;
		previewWidth = width;
		previewHeight = height;
		listener = cb;

		// Created but not started; startBackgroundThread must run before pictures are posted to
		// it.
		worker = new WorkerThread();
	}

	/**
	 * Scans ids in ascending order and returns the first front-facing one, or -1 if none is found.
	 */
	private static int findFrontCameraId() {
		int cameraId = -1;
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	@Override
	public int openCamera(int index) {
		int status = -1;
		try {
			// Index 1 opens camera id 0 as the back camera; any other index opens the first
			// front-facing camera.
			if (index == 1) {
				isFrontCamera = false;
				backCameraId = 0;
				camera = Camera.open(backCameraId);
			} else {
				isFrontCamera = true;
				frontCameraId = findFrontCameraId();

				camera = Camera.open(frontCameraId);
			}
			// The listener is told only after Camera.open succeeds; any exception leaves status at
			// -1.
			listener.onCameraOpened();
			status = 0;
		} catch (Exception e) {
			Logger.logError(
					"PPCameraController",
					"Your camera is already in use or no permission to connect camera. Please restart your camera!");
			Logger.logError("PPCameraController", e.getMessage());
			status = -1;
		}
		return status;
	}

	@Override
	public void release() {
		// The superclass is released first, then the Camera itself.
		super.release();

		if (camera != null) {
			// release camera
			Logger.logDebug("PPCameraController", "Releasing Camera "
					+ orientationMode);

			// The preview callback is cleared before stopping, so no frame reaches the listener
			// during teardown.
			camera.setPreviewCallback(null);
			camera.stopPreview();

			camera.release();
			camera = null;
		}
	}

	@Override
	public int getCameraId() {
		return isFrontCamera ? frontCameraId : backCameraId;
	}

	@Override
	public void setSurfaceTexture(SurfaceTexture data) {
		surfaceTexture = data;
		// If the camera is not open yet, the texture is only stored and is attached later in
		// startPreview3.
		if (camera != null) {
			try {
				camera.setPreviewTexture(surfaceTexture);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void startPreviewIfInitialized() {
		if (camera == null) {
			Logger.logError("PPCameraController",
					"The camera is not initialized!");
			return;
		}

		try {
			// A non-Activity context throws ClassCastException here, which is caught and printed.
			startPreview3((Activity) context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startBackgroundThread() {
		worker.start("PPCamera1");
	}

	@Override
	public void stopBackgroundThread() {
		worker.stop();
	}

	@Override
	public void takePicture() {
		if (camera != null) {
			// Only the JPEG callback is supplied; the shutter and raw callbacks are null.
			camera.takePicture(null, null, pictureCallback);
		}
	}

	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (data != null && data.length != 0) {
				listener.onPreviewFrame(data);
			}
		}
	};

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Writing the file happens off this callback thread. The preview is restarted because
			// the platform stops it after a capture.
			CameraController.this.worker.post(new PictureSaver(data));
			CameraController.this.camera.startPreview();
		}
	};

	@Override
	public boolean isCameraReleased() {
		if (camera == null)
			return true;
		else
			return false;
	}

	@Override
	public int getPreviewWidth() {
		// Fixed to match the size set in applyPreviewParameters, regardless of the width passed to
		// the constructor.
		return 320;
	}

	@Override
	public int getPreviewHeight() {
		return 240;
	}

	@Override
	public void setFlashOn(boolean onoff) {
		if (camera != null) {
			Camera.Parameters flashParameters = camera.getParameters();
			if (onoff) {
				// Torch mode keeps the light on continuously until it is set back to off.
				flashParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			} else {
				flashParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			camera.setParameters(flashParameters);
		}
	}

	@Override
	public void autoFocus() {
		if (camera != null) {
			camera.autoFocus(autoFocusCallback);
		}
	}

	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				Logger.logDebug("PPCameraController", "Camera FOCUS SUCCESS!");
			} else {
				Logger.logDebug("PPCameraController", "Camera FOCUS FAILED!");
			}
		}
	};

	/**
	 * Hands the commands of a device-io long-poll reply to CommandManager; false, which ends the
	 * poll, once the camera is released or when the reply carries no commands.
	 */
	public boolean parseJsonInformationFromHttp(JSONObject json) {
		if (isCameraReleased()) {
			return false;
		}
		return CommandManager.getInstance().handleCommands(json);
	}

	@Override
	public CameraDevice setup() {
		return null;
	}

	@Override
	public Camera createStorageDir() {
		// Returns the open Camera, or null after release.
		return camera;
	}

	/**
	 * Reads the sensor mounting angle and subtracts the display rotation. For example, a back
	 * sensor at 90 with the display at ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
	 */
	private void configureOrientation(Activity activity, boolean frontCamera) {
		if (camera != null) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			if (!frontCamera) {
				// Id 0 matches the id openCamera uses for the back camera.
				Camera.getCameraInfo(0, info);
			} else {
				Camera.getCameraInfo(findFrontCameraId(), info);
			}

			int degrees = 0;
			switch (activity.getWindowManager().getDefaultDisplay()
					.getRotation()) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}

			int result;

			if (frontCamera) {
				result = (info.orientation + degrees) % 360;

				// Front example: sensor 270 at rotation 0 gives 270 on the previous line, then
				// (360 - 270) % 360 = 90.
				result = (360 - result) % 360; // compensate the mirror
			} else { // back-facing

				// Adding 360 keeps the result non-negative. For example, sensor 0 at rotation 270
				// gives 90.
				result = (info.orientation - degrees + 360) % 360;
			}
			camera.setDisplayOrientation(result);
		}
	}

	public void startPreview3(Activity act) {
		// Nothing happens unless both the camera and the texture exist. Parameters are applied
		// before the texture, orientation and startPreview.
		if (camera != null && surfaceTexture != null) {
			// Setup the format and size of the preview
			applyPreviewParameters();

			try {
				this.previewCount++;
				camera.setPreviewTexture(surfaceTexture);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logDebug("PPCameraController",
						"startPreview() Unable to set Preview Display: "
								+ this.previewCount);
			}

			// The back camera uses the back-camera math, the front camera the mirrored one.
			if (!isFrontCamera) {
				configureOrientation(act, false);
			} else {
				configureOrientation(act, true);
			}
			try {
				// The callback is registered before startPreview so the first frames already reach
				// the listener.
				camera.setPreviewCallback(previewCallback);
				camera.startPreview();

			} catch (Exception e) {

				// A failed start releases the camera completely, so isCameraReleased then returns
				// true.
				release();
				Logger.logDebug("PPCameraController",
						"Error starting camera preview: " + e.getMessage());
			}
		}
	}

	private void applyPreviewParameters() {
		if (camera != null) {
			// Setup the format and size of the preview
			Camera.Parameters cParams = camera.getParameters();

			Logger.logDebug("PPCameraController",
					"DEFAULT: Camera Preview Parameters: " + cParams.flatten());
			cParams.setPreviewSize(320, 240);
			// NV21 is the format of the byte arrays passed to onPreviewFrame.
			cParams.setPreviewFormat(ImageFormat.NV21);

			// apply some default parameters
			cParams.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

			cParams.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);

			Logger.logDebug("PPCameraController",
					"NEW: Camera Preview Parameters: " + cParams.flatten());
			camera.setParameters(cParams);
		}
	}

	/**
	 * Runs on the worker thread. It writes the JPEG bytes to a fresh temp file and always closes
	 * the stream.
	 */
	private class PictureSaver implements Runnable {
		private byte[] imageData;

		public PictureSaver(byte[] data) {
			imageData = data;
		}

		@Override
		public void run() {
			if (imageData != null) {
				FileOutputStream fos = null;
				try {
					createTempImageFile();
					fos = new FileOutputStream(imagePath);
					fos.write(imageData);
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Reached even when the file write failed, so the frame is still sent.
				CameraController.this.sendFrame(imageData);
			}
		}
	}

	private void deleteTempFile() {
		if (tempFile != null) {
			tempFile.delete();
		}
	}

	/**
	 * Creates the Image file in which the last picture taken will be stored.
	 * 
	 * @throws IOException
	 */
	private void createTempImageFile() throws IOException {
		// Create an image file name
		String sTimeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss"))
				.format(new Date());
		String sImagePrefix = "presencepro_" + sTimeStamp;

		// Delete temp file just to make sure that we have not missed anything
		deleteTempFile();

		// createTempFile adds a unique part between prefix and suffix, so two pictures in the same
		// second still get different files.
		tempFile = File
				.createTempFile(sImagePrefix, /* prefix */".jpg" /* suffix */,
						storageDir /* directory */);

		// save the real path on the filesystem.
		imagePath = tempFile.getAbsolutePath();
	}
}
