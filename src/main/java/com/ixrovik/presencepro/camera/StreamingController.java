/*
 * Streams camera video and microphone audio over RTSP to the video server and session named in
 * PPStreamingInfo, using the net.majorkernelpanic streaming library. The constructor builds the
 * URI, saves it with port 1935 in shared preferences, picks quality by isPro, builds the Session
 * and RtspClient, and then registers for surface events. surfaceCreated starts the preview.
 * startRtsp starts the worker and connects. onSessionStarted applies the flash, video and audio
 * flags of the PPDeviceCommand, then messages the handler after two seconds. saveImage stores a
 * picture in recordingDir and hands it to the callback set by setCallback. release undoes
 * registration, worker, client and session.
 */
package com.ixrovik.presencepro.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.ixrovik.presencepro.alarms.StreamingListener;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.util.WorkerThread;
import com.ixrovik.virtuoso.models.PPDeviceCommand;
import com.ixrovik.virtuoso.models.PPStreamingInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.majorkernelpanic.streaming.Session;
import net.majorkernelpanic.streaming.SessionBuilder;
import net.majorkernelpanic.streaming.gl.SurfaceView;

public class StreamingController implements SurfaceHolder.Callback,
		StreamingListener, Session.Callback,
		net.majorkernelpanic.streaming.rtsp.RtspClient.Callback {

	private final static String TAG = StreamingController.class.getSimpleName();
	/**
	 * These fields hold this controller's own context and view.
	 */
	private Context context;
	// SurfaceView where the preview is displayed
	private SurfaceView surfaceView;
	/**
	 * Must be set through setCallback before saveImage is used, because PictureSaver calls it.
	 */
	private StreamingListener callback;
	/**
	 * Fetched lazily from the session by initAudio.
	 */
	private net.majorkernelpanic.streaming.audio.AudioStream audioStream = null;
	/**
	 * Fetched lazily by initVideo or requestAutoFocus.
	 */
	private net.majorkernelpanic.streaming.video.VideoStream videoStream = null;
	/**
	 * Local mirror of the session's flash state, so toggleFlash runs only on a real change.
	 */
	private boolean flashOn = false;
	private boolean frontCamera = false;
	private String rtspUri;
	/**
	 * Used both as the stream path segment and as the RTSP user name and password.
	 */
	private String sessionId;
	private Handler handler;

	private WorkerThread worker;
	private PPDeviceCommand command;
	private File recordingDir;

	private net.majorkernelpanic.streaming.audio.AudioQuality audioConfig;
	private net.majorkernelpanic.streaming.video.VideoQuality videoConfig;
	private Session session;
	private net.majorkernelpanic.streaming.rtsp.RtspClient rtspClient;

	public StreamingController(Context context, SurfaceView view,
			PPStreamingInfo info, boolean isPro, Handler handler,
			PPDeviceCommand command, int cameraId, boolean frontCamera) {
		this.context = context;
		surfaceView = view;
		// The URI is the server from the info, then the fixed path ppcvideoserver, then the
		// session id.
		this.rtspUri = "rtsp://" + info.sVideoServer
				+ "/ppcvideoserver/" + info.sSessionId;
		this.sessionId = info.sSessionId;
		this.handler = handler;
		this.command = command;
		this.frontCamera = frontCamera;

		final File ext = Environment.getExternalStorageDirectory();
		// Pictures are written to a Presence folder on external storage.
		recordingDir = new File(ext, "Presence");
		worker = new WorkerThread();

		// Stores the stream URI and the RTSP port
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"CameraRtspStreaming", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("uri", rtspUri);
		// The same port that configureRtspClient passes to setServerAddress.
		editor.putString("rtsp_port", String.valueOf(1935));
		// commit writes synchronously, so the values are stored before the session is built.
		editor.commit();

		// Both tiers use 44.1 kHz audio and 320x240 video at 30 fps. Pro doubles the bitrates:
		// 64000 instead of 32000 for audio, and 500000 instead of 256000 for video.
		if (isPro) {
			audioConfig = new net.majorkernelpanic.streaming.audio.AudioQuality(
					44100, 64000);
			videoConfig = new net.majorkernelpanic.streaming.video.VideoQuality(320, 240, 30, 500000);
		} else {
			audioConfig = new net.majorkernelpanic.streaming.audio.AudioQuality(
					44100, 32000);
			videoConfig = new net.majorkernelpanic.streaming.video.VideoQuality(320, 240, 30, 256000);
		}
		// setCallback(this) routes the session events to the onSession methods below.
		session = SessionBuilder
				.getInstance()
				.setCallback(this)
				.setSurfaceView(surfaceView)
				.setCamera(cameraId)
				.setPreviewOrientation(0)
				.setContext(context)
				.setAudioEncoder(5)
				.setAudioQuality(audioConfig)
				.setVideoEncoder(1)
				.setVideoQuality(videoConfig).build();

		rtspClient = new net.majorkernelpanic.streaming.rtsp.RtspClient();
		rtspClient.setSession(session);
		rtspClient.setCallback(this);
		rtspClient.setTransportMode(1);

		// Registered last, so surfaceCreated can call session.startPreview() only after the session and
		// client exist.
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void onPreviewStarted() {
		Logger.logDebug(TAG, "Preview started.");
	}

	@Override
	public void onSessionConfigured() {
		Logger.logDebug(TAG, "Preview configured.");
		Logger.logDebug(TAG, session.getSessionDescription());
	}

	public void sendMessage(final int messageType) {
		Message message = Message.obtain();
		message.what = messageType;
		handler.sendMessage(message);
	}

	@Override
	public void onSessionStarted() {
		Logger.logDebug(TAG, "Streaming session started.");
		applyStreamingOptions();
		// new Handler() binds to the calling thread's Looper. Message 12 is sent 2000 ms after the
		// session starts.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				sendMessage(12);
			}
		}, 2000);
	}

	@Override
	public void onSessionStopped() {
		Logger.logDebug(TAG, "Streaming session stopped.");
	}

	@Override
	public void onBitrateUpdate(long bitrate) {
		Logger.logDebug(TAG, "Bitrate: " + bitrate);
	}

	@Override
	public void onSessionError(int message, int streamType, Exception e) {
		Logger.logException(TAG, "An error occured", e);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The preview needs a live surface, so it is started only once the holder reports one.
		session.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void release() {
		// Unregistering first stops a later surfaceCreated from starting a preview on the released
		// session.
		surfaceView.getHolder().removeCallback(this);
		worker.stop();
		rtspClient.d();
		session.release();
	}

	public void startRtsp() {
		// The worker is started here, and saveImage posts to it.
		worker.start("PPCameraRtspStreaming");
		configureRtspClient();
	}

	@Override
	public void saveImage(byte[] data) {
		worker.post(new PictureSaver(data));
	}

	public void setCallback(StreamingListener callback) {
		this.callback = callback;
		session.a(this);
	}

	@Override
	public void onRtspUpdate(int message, Exception exception) {
		// Codes 1 and 3 get their own log line; any other code is logged as unknown.
		switch (message) {
		case 1:
			Logger.logError(TAG, "ERROR RTSP CLIENT CONNECTION FAILED!");
			break;

		case 3:
			Logger.logError(TAG, "ERROR RTSP CLIENT WRONG CREDENTIALS!");
			break;

		default:
			Logger.logError(TAG, "UNKNOWN RTSP MESSAGE: " + message);
		}
	}

	private void configureRtspClient() {
		// Identifies the correct regex to find out the ip,port,session of the
		// remote
		Pattern uri = Pattern.compile("rtsp://(.+):(\\d*)/(.+)");
		Matcher m = uri.matcher(rtspUri);
		m.find();

		String server = m.group(1);
		// The parsed port is discarded; the server is always contacted on 1935.
		m.group(2);
		String session = m.group(3);
		rtspClient.setCredentials(sessionId, sessionId);
		rtspClient.setServerAddress(server, 1935);
		// The stream path is the part after the port, with a leading slash added back.
		rtspClient.setStreamPath("/" + session);

		rtspClient.startStream();

	}

	/**
	 * The flash is only ever switched on here, when the flag is 1. A video or audio flag of 0
	 * calls the init method, and any other value calls the start method.
	 */
	public void applyStreamingOptions() {
		if (command.getFlashOn() == 1)
			enableFlash();
		if (command.getVideoStreaming() == 0)
			initVideo();
		else
			startVideo();

		if (command.getAudioStreaming() == 0)
			initAudio();
		else
			startAudio();
	}

	/**
	 * Does nothing until initAudio has fetched the audio track.
	 */
	public void startAudio() {
		if (audioStream != null) {
			try {
				audioStream.e();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.logError(TAG, "ERROR TURNING ON AUDIO!!!");
			}
		}
	}

	public void initAudio() {
		if (audioStream == null) {
			audioStream = session.getAudioTrack();
		}

		if (audioStream != null) {
			audioStream.f();
		}
	}

	/**
	 * Does nothing until initVideo or requestAutoFocus has fetched the video track.
	 */
	public void startVideo() {
		if (videoStream != null) {
			try {
				videoStream.e();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.logError(TAG, "ERROR TURNING ON VIDEO!!!");
			}
		}
	}

	public void initVideo() {
		if (videoStream == null) {
			videoStream = session.getVideoTrack();
		}

		if (videoStream != null) {
			videoStream.f();
		}
	}

	public void enableFlash() {
		// session.toggleFlash() is called only when the state differs, so the local flag stays in step with
		// the session.
		if (!flashOn) {
			session.toggleFlash();
			flashOn = !flashOn;
		}
	}

	public void disableFlash() {
		if (flashOn) {
			session.toggleFlash();
			flashOn = !flashOn;
		}
	}

	public void switchToFrontCamera() {
		// Same pattern as the flash: session.switchCamera() is called only on a real change of side.
		if (!frontCamera) {
			session.switchCamera();
			frontCamera = !frontCamera;
		}
	}

	public void switchToBackCamera() {
		if (frontCamera) {
			session.switchCamera();
			frontCamera = !frontCamera;
		}
	}

	public void requestAutoFocus(Camera.AutoFocusCallback cb) {
		// Acts only while the session streams, fetching the video track first if needed.
		if (session != null && session.isStreaming()) {
			if (videoStream == null) {
				videoStream = session.getVideoTrack();
			}
			videoStream.a(cb);
		}
	}

	public boolean isStreaming() {
		// False when no client exists.
		return rtspClient != null && rtspClient.isStreaming();
	}

	/**
	 * Runs on the worker thread. It writes the bytes to a new temp file under recordingDir and
	 * closes the stream.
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
				// Called whether or not the write succeeded, so the callback always receives the
				// bytes.
				StreamingController.this.callback.saveImage(imageData);
			}
		}
	}

	/**
	 * Removes the old temp file that corresponded to the last Image taken.
	 */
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

		// Throws IOException if recordingDir cannot hold the file. PictureSaver catches it and
		// still hands the bytes on.
		tempFile = File
				.createTempFile(sImagePrefix, /* prefix */".jpg" /* suffix */,
						recordingDir /* directory */);

		// save the real path on the filesystem.
		imagePath = tempFile.getAbsolutePath();
	}

	/**
	 * Replaced on every save; the previous file is deleted first, so only the latest image is
	 * kept.
	 */
	private File tempFile;
	private String imagePath;

}
