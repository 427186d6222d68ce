/*
 * Wraps a GLSurfaceView preview and a shared movie encoder so that subclasses can preview camera
 * frames and record them to timestamped files in a Presence folder on external storage. The
 * constructor wires a frame handler into the renderer, attaches the renderer to the view and
 * creates the storage folder. Preview and recording changes are then queued onto the view's GL
 * thread, so the renderer only changes state there. startRecording creates the output files before
 * raising the recording flag, while stopRecording and captureThumbnail store the paths that
 * getFilePath and getThumbPath return.
 */
package com.ixrovik.presencepro.camera;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Environment;

import com.ixrovik.presencepro.alarms.CameraInterface;
import com.ixrovik.presencepro.recording.CameraHandler;
import com.ixrovik.presencepro.recording.CameraRenderer;
import com.ixrovik.presencepro.recording.TextureMovieEncoder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class CameraRecorder {

    protected CameraHandler handler;
    /**
     * Static, so every recorder shares one encoder, its thumbnail setting and its callback; the
     * constructor reads its recording state so a new instance reflects a recording already in
     * progress.
     */
    protected static TextureMovieEncoder sSettings = new TextureMovieEncoder();
    protected boolean recording = false; // recording state
    protected GLSurfaceView glView;
    protected CameraRenderer renderer;

    protected File storageDir;
    protected File videoFile;
    protected File thumbFile;
    protected Context context;
    protected String filePath;
    protected String thumbPath;
    protected CameraInterface.FrameListener listener;

    public CameraRecorder(GLSurfaceView glView, CameraInterface.FrameListener listener) {
        // Handles incoming frames
        this.handler = new CameraHandler(listener);
        recording = sSettings.isRecording();


        this.glView = glView;
        // Must come before setRenderer, since GLSurfaceView only accepts the client version while
        // no renderer is attached.
        this.glView.setEGLContextClientVersion(2);
        renderer = new CameraRenderer(handler, sSettings, null);
        this.glView.setRenderer(renderer);
        // Frames are drawn only when requested, which refresh does.
        this.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        setup();
    }

    private void setup() {
        createStorageDir();
        sSettings.setThumbEnabled(false);
    }

    public void setCallback(CameraInterface.RecordingCallback callback) {
        sSettings.setListener(callback);
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public void startPreview2() {
        this.glView.onResume();
        this.glView.queueEvent(new Runnable() {
            @Override public void run() {
                // The preview size is set on the GL thread after the view resumes; it is fixed at
                // 320 by 240.
                renderer.setPreviewSize(320, 240);
            }
        });
    }

    public void stopPreview() {
        this.glView.queueEvent(new Runnable() {
            @Override public void run() {
                renderer.release();
            }
        });

        this.glView.onPause();

    }
    
    public void refresh() {
        this.glView.requestRender();
    }

    public void startRecording() {
        try {
            createOutputFiles();
        } catch (IOException e) {
            // If the files cannot be created, the stack trace is printed and recording still
            // starts below.
            e.printStackTrace();
        }
        recording = true;
        this.glView.queueEvent(new Runnable() {
            @Override public void run() {
                // notify the renderer that we want to change the encoder's state
                renderer.setRecordingState(recording);
            }
        });
    }

    public void stopRecording() {
        // Requires an earlier createOutputFiles call, or videoFile is null here; getFilePath stays
        // null until the first stop.
        this.filePath = this.videoFile.getAbsolutePath();
        recording = false;
        this.glView.queueEvent(new Runnable() {
            @Override public void run() {
                // notify the renderer that we want to change the encoder's state
                renderer.setRecordingState(recording);
            }
        });
    }

    public void release() {
        this.glView.queueEvent(new Runnable() {
            @Override public void run() {
                renderer.stopRecording();
            }
        });
    }

    public void captureThumbnail() {
        // Like stopRecording, this depends on createOutputFiles having set thumbFile.
        thumbPath = thumbFile.getAbsolutePath();
        this.glView.queueEvent(new Runnable() {
            @Override public void run() {
                renderer.pauseRecording();
            }
        });
    }

    private void createStorageDir() {
        // Create the storage directory
        File rootDir = Environment.getExternalStorageDirectory();
        storageDir = new File(rootDir, "Presence");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
    }

    public void createOutputFiles() throws IOException {
        // Names take the form presencepro_yyyyMMdd_HHmmss.mp4, so two calls within the same second
        // produce the same file names.
        String sTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        videoFile = new File(storageDir.getAbsolutePath() + "/presencepro_" + sTimeStamp + ".mp4");
        thumbFile = new File(storageDir.getAbsolutePath() + "/thumb_" + "presencepro_" + sTimeStamp + ".mp4");
        renderer.setOutputFiles(videoFile, thumbFile);
    }

    protected void sendFrame(byte[] datas) {
        // Frame bytes go to the handler as message code 1, so they are processed on the handler's
        // thread rather than the caller's.
        handler.sendMessage(handler.obtainMessage(1, datas));
    }
}
