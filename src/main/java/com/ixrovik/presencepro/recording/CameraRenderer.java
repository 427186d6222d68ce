/*
 * Draws the camera preview on a GLSurfaceView and feeds the same camera texture to a
 * TextureMovieEncoder. onSurfaceCreated builds the drawing program and a texture, wraps it in a
 * SurfaceTexture and posts that to the camera handler as message 0 so the camera can fill it. Each
 * onDrawFrame latches the newest frame, moves recordState toward the recording flag, hands the
 * texture to the encoder, and draws only after setPreviewSize has given a positive size.
 * onDrawFrame, and updateFilter which it calls, use objects made in onSurfaceCreated, so they work
 * only after it.
 */
package com.ixrovik.presencepro.recording;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.android.grafika.gles.Texture2dProgram;
import com.ixrovik.presencepro.util.Logger;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer object for our GLSurfaceView.
 */
public class CameraRenderer implements GLSurfaceView.Renderer {

    public static final String TAG = CameraRenderer.class.getSimpleName();

    // Recording states.
    private static final int REC_STOPPED = 0;
    /**
     * REC_RECORDING means the encoder was started or resumed with this renderer's current EGL
     * context.
     */
    private static final int REC_RECORDING = 1;
    /**
     * REC_RESUMING means the encoder was already recording when the surface was re-created, so the
     * next frame only passes it the new context.
     */
    private static final int REC_RESUMING = 2;

    // Texture transform matrix of the camera SurfaceTexture.
    private final float[] transformMatrix = new float[16];

    /**
     * -1 until setPreviewSize runs; while either size is not positive, onDrawFrame feeds the
     * encoder but draws nothing.
     */
    private int previewWidth;
    private int previewHeight;

    private com.android.grafika.gles.FullFrameRect frameDrawer;
    private int textureId;

    private SurfaceTexture cameraTexture;
    /**
     * recording is the requested state, recordState what the encoder was last told; onDrawFrame
     * reconciles the two on every frame.
     */
    private boolean recording;
    private TextureMovieEncoder movieEncoder;

    private Handler cameraHandler;
    private int recordState;
    private int lastStatus;
    private boolean recordingRequested;

    /**
     * Set whenever the program or the preview size changes, so the next drawn frame passes the
     * size to the program once.
     */
    private boolean sizeChanged;

    private int filterMode;
    /**
     * Starts at -1, unlike filterMode's 0, so the first frame with a known size runs updateFilter
     * even for mode 0.
     */
    private int appliedFilter;

    private File outputFile;
    private File thumbFile;

    /**
     * textureId, recordState and the preview size start at -1 to mark "not set yet" until
     * onSurfaceCreated and setPreviewSize fill them.
     */
    public CameraRenderer(Handler handler, TextureMovieEncoder encoder1, TextureMovieEncoder encoder2) {
        cameraHandler = handler;
        movieEncoder = encoder1;
        textureId = -1;
        recordState = -1;
        recording = false;
        recordingRequested = false;
        lastStatus = -1;
        sizeChanged = false;
        previewWidth = previewHeight = -1;
        appliedFilter = -1;
        filterMode = 0;
    }

    /**
     * These files go into the EncoderConfig when onDrawFrame starts a recording, so set them
     * before setRecordingState(true).
     */
    public void setOutputFiles(File output, File thumb) {
        outputFile = output;
        thumbFile = thumb;
    }

    /**
     * Releases resources
     */
    public void release() {
        if (cameraTexture != null) {
            Logger.logDebug(TAG, "renderer pausing -- releasing SurfaceTexture");
            cameraTexture.release();
            cameraTexture = null;
        }

        if (frameDrawer != null) {
            frameDrawer.release(false);
            frameDrawer = null;
        }

        // Resetting the size makes frames after a new onSurfaceCreated skip drawing until
        // setPreviewSize is called again.
        previewWidth = previewHeight = -1;
    }

    /**
     * Sets whether camera output should be recorded into a video file
     */
    public void setRecordingState(boolean recording) {
        Logger.logDebug(TAG, "changeRecordingState: was " + this.recording + " now " + recording);
        // The change takes effect at the next onDrawFrame, which starts or stops the encoder.
        this.recording = recording;
        recordingRequested = recording;
    }

    /**
     * Updates the filter program.
     */
    public void updateFilter() {
        Texture2dProgram.ProgramType programType;
        float[] kernel = null;
        float colorAdj = 0.0f;

        Logger.logDebug(TAG, "Updating filter to " + filterMode);
        switch (filterMode) {
            case 0:
                programType = Texture2dProgram.ProgramType.TEXTURE_EXT;
                break;
            case 1:
                programType = Texture2dProgram.ProgramType.TEXTURE_EXT_BW;
                break;
            case 2:
                programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FILT;
                // Blur kernel: its weights add up to 16/16 = 1, so overall brightness is kept.
                kernel = new float[] {
                        1f/16f, 2f/16f, 1f/16f,
                        2f/16f, 4f/16f, 2f/16f,
                        1f/16f, 2f/16f, 1f/16f };
                break;
            case 3:
                programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FILT;
                // Sharpen kernel: 5 minus four 1s gives a sum of 1, so flat areas keep their
                // colour.
                kernel = new float[] {
                        0f, -1f, 0f,
                        -1f, 5f, -1f,
                        0f, -1f, 0f };
                break;
            case 4:
                programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FILT;
                // Edge kernel: 8 minus eight 1s gives 0, so flat areas go black and only edges
                // remain.
                kernel = new float[] {
                        -1f, -1f, -1f,
                        -1f, 8f, -1f,
                        -1f, -1f, -1f };
                break;
            case 5:
                programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FILT;
                // Emboss kernel: 2 - 1 - 1 = 0, with colorAdj 0.5 passed to the program together
                // with it.
                kernel = new float[] {
                        2f, 0f, 0f,
                        0f, -1f, 0f,
                        0f, 0f, -1f };
                colorAdj = 0.5f;
                break;
            default:
                throw new RuntimeException("Unknown filter mode " + filterMode);
        }

        // Do we need a whole new program?
        if (programType != frameDrawer.getProgram().getProgramType()) {
            // A new program does not have the texture size yet, so sizeChanged makes onDrawFrame
            // call setTexSize on it.
            frameDrawer.changeProgram(new Texture2dProgram(programType));
            sizeChanged = true;
        }

        // Update the filter kernel (if any).
        if (kernel != null)
            frameDrawer.getProgram().setKernel(kernel, colorAdj);

        // Recording the applied mode keeps onDrawFrame from rebuilding the filter on every frame.
        appliedFilter = filterMode;
    }

    /**
     * Sets the size of the camera preview for upcoming frames.
     */
    public void setPreviewSize(int width, int height) {
        Logger.logDebug(TAG, "setCameraPreviewSize");
        previewWidth = width;
        previewHeight = height;
        sizeChanged = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Logger.logDebug(TAG, "onSurfaceCreated");

        // Set up the texture blitter used for on-screen display.
        Texture2dProgram program = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT);
        frameDrawer = new com.android.grafika.gles.FullFrameRect(program);

        // Prepare the SurfaceTexture that receives the camera preview and hand it to the camera handler.
        recording = movieEncoder.isRecording();
        recordState = recording ? REC_RESUMING : REC_STOPPED; // reset recording state on (re)create
        textureId = frameDrawer.createTextureObject();
        cameraTexture = new SurfaceTexture(textureId);
        // Message 0 reaches CameraHandler, which hands the texture to the frame listener's
        // handleSurfaceTexture.
        cameraHandler.sendMessage(cameraHandler.obtainMessage(0, cameraTexture));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger.logDebug(TAG, "onSurfaceChanged " + width + "x" + height);
    }

    public void pauseRecording() {
        recordingRequested = false;
        // Only the thumbnail recording stops; recordState and the main recording are left as they
        // are.
        movieEncoder.stopThumbRecording();
    }

    public void stopRecording() {
        // From REC_RECORDING or REC_RESUMING the encoder is stopped and the state becomes
        // REC_STOPPED; from REC_STOPPED nothing happens.
        switch (recordState) {
            case REC_RECORDING:
            case REC_RESUMING:
                Logger.logDebug(TAG, "STOP recording");
                movieEncoder.stopRecording();
                recordState = REC_STOPPED;
                break;
            case REC_STOPPED:
                break;
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Latch the latest frame from the camera.
        cameraTexture.updateTexImage();

        if (recording) {
            switch (recordState) {
                // A new recording uses the output and thumbnail files, a 320 by 240 frame, the
                // value 400000 and the EGL context current on this thread.
                case REC_STOPPED:
                    Logger.logDebug(TAG, "START recording");
                    // Start recording
                    movieEncoder.startRecording2(new TextureMovieEncoder.EncoderConfig(
                            outputFile, thumbFile, 320, 240, 400000, EGL14.eglGetCurrentContext()));
                    recordState = REC_RECORDING;
                    break;
                case REC_RECORDING:
                    break;
                case REC_RESUMING:
                    Logger.logDebug(TAG, "RESUME recording");
                    movieEncoder.updateSharedContext(EGL14.eglGetCurrentContext());
                    recordState = REC_RECORDING;
                    break;
                default:
                    throw new RuntimeException("unknown status " + recordState);
            }
        }
        else {
            // With recording false, an encoder that is running or resuming is stopped, so clearing
            // the flag ends the recording on the next frame.
            switch (recordState) {
                case REC_STOPPED:
                    break;
                case REC_RECORDING:
                case REC_RESUMING:
                    Logger.logDebug(TAG, "STOP recording");
                    movieEncoder.stopRecording();
                    recordState = REC_STOPPED;
                    break;
                default:
                    throw new RuntimeException("unknown status " + recordState);
            }
        }

        // Set the video encoder's texture name.
        movieEncoder.setTextureId(textureId);

        // Tell the video encoder thread that a new frame is available.
        movieEncoder.frameAvailable(cameraTexture);

        // The encoder has already received this frame, so a frame skipped here for lack of a size
        // still reaches the recording.
        if (previewWidth > 0 && previewHeight > 0) {
            // Set the state of the filter program and texture-size dependent shader
            // variables.  We only need to do this if the filter has changed or if the
            // size of the video frame has changed.
            if (appliedFilter != filterMode)
                updateFilter();

            if (sizeChanged) {
                frameDrawer.getProgram().setTexSize(previewWidth, previewHeight);
                sizeChanged = false;
            }

            // Draw the video frame.
            cameraTexture.getTransformMatrix(transformMatrix);

            // transformMatrix, filled just above from the SurfaceTexture, holds the texture
            // transform for the frame being drawn.
            frameDrawer.drawFrame(textureId, transformMatrix, movieEncoder.getUseCamera2());
        }
        else {
            Logger.logDebug(TAG, "Drawing before incoming texture size set; skipping");
        }
    }

}
