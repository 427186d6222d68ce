/*
 * Plays a URL through LibVLC onto the activity's sv_primary SurfaceView, forwards player events to
 * a PlaybackCallback and sizes the surface to the video. Calls must come in order: initPlayer
 * creates the LibVLC instance and the surface holder, startPlayback builds a fresh MediaPlayer on
 * them, and stopPlayback or releasePlayer frees both, so initPlayer must run again before the next
 * start. URLs starting with "rtmp" are sized from their first video track on the first position
 * change and then fast-forwarded once. Other URLs are sized when VLC reports its surfaces created.
 * Player creation, release and rate changes share the instance lock.
 */
package com.ixrovik.presencepro.widget.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.PlaybackCallback;
import com.ixrovik.presencepro.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class VlcPlayer implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, MediaPlayer.EventListener {

    private static final String TAG = VlcPlayer.class.getSimpleName();
    /**
     * Static, so every instance shares the application context of whichever instance was
     * constructed last.
     */
    private static Context appContext;

    // Media Player Options
    private static final String COMMAND_LINE_OPTIONS[] =  {
            "--file-caching=100",
            "--disc-caching=100",
            "--live-caching=100",
            "--rtsp-caching=100",
            "--network-caching=300",
            "--sout-mux-caching=300",
            "--no-audio-time-stretch",
            "--avcodec-fast",
            "--aout=opensles",
            "--vout=gles2",
            "--avcodec-skiploopfilter=3",
            "--avcodec-skip-frame=0",
            "--avcodec-skip-idct=0",
            "--rtsp-tcp",
            "--network-synchronisation"
    };

    /**
     * Added to each Media in startPlayback before it is given to the player, so they apply per
     * item on top of the LibVLC-wide options.
     */
    private String DEFAULT_MEDIA_OPTIONS[] =  {
            ":file-caching=100",
            ":disc-caching=100",
            ":live-caching=100",
            ":rtsp-caching=100",
            ":network-caching=300",
            ":sout-mux-caching=300",
            ":avcodec-hurry-up",
            "--no-audio-time-stretch",
            "--avcodec-fast",
            "--aout=opensles",
            "--vout=gles2",
            ":avcodec-skiploopfilter=3",
            ":avcodec-skip-frame=0",
            ":avcodec-skip-idct=0",
            ":rtsp-tcp"
    };

    private LibVLC libVlc = null;
    private MediaPlayer mediaPlayer = null;
    private boolean streaming = false;

    private boolean localStream = false;
    private boolean portraitMode = false;
    /**
     * Volatile because these flags are set by the playback methods and read from the player event
     * and fast-forward paths. awaitingFirstPosition is reset on each start so the first
     * PositionChanged is handled once per playback.
     */
    private volatile boolean awaitingFirstPosition = true;
    /**
     * rtmpStream starts true but is overwritten in startPlayback, and cleared after the one
     * fast-forward. videoSized is set by either sizing method and gates that fast-forward.
     */
    private volatile boolean rtmpStream = true;
    private volatile boolean videoSized = false;
    private volatile boolean playbackActive = true;

    private long startTime = 0;
    private Activity activity = null;
    private SurfaceHolder surfaceHolder = null;

    // Event Listener For Callbacks
    private PlaybackCallback listener = null;

    // Video Stream Details
    private int videoWidth  = 320;
    private int videoHeight = 240;
    private int sarNum = 0;
    private int sarDen = 0;

    @Override
    public void onEvent(VLCEvent event) {
        // The cast assumes every event delivered to this listener is a MediaPlayer.Event, which
        // holds while it is only registered on a MediaPlayer.
        handleEvent((MediaPlayer.Event) event);
    }

    public VlcPlayer(Activity m_Activity){
        activity = m_Activity;
        appContext = activity.getApplicationContext();
    }

    public VlcPlayer(Activity m_Activity, boolean bPortraitSupport){
        portraitMode = bPortraitSupport;
        activity = m_Activity;
        appContext = activity.getApplicationContext();
    }

    /**
     * A second call releases the earlier LibVLC first and registers surfaceCallback on the holder
     * again. Always returns true.
     */
    public boolean initPlayer(){

        if(libVlc != null && !libVlc.isReleased()){
            libVlc.release();
        }

        libVlc = new LibVLC(appContext, new ArrayList<String>(Arrays.asList(COMMAND_LINE_OPTIONS)));
        SurfaceView mSurfaceView = (SurfaceView) activity.findViewById(R.id.sv_primary);
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);

        Logger.logDebug(TAG, "VIEWER CAMERA :: initPlayer");

        return true;
    }

    /**
     * Returns true only when LibVLC exists and the URL is non-null. With a null URL and a live
     * LibVLC, a player is still created and attached to the view, but no media is set and the
     * result is false. The streaming flag is set even when it fails.
     */
    public boolean startPlayback(String rtmpUrl){

        streaming = true;

        if(libVlc != null) {

            // Under the lock shared with release and the fast-forward thread, any previous player
            // is stopped and released so only one player is attached to the surface.
            synchronized (this) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }

            Logger.logDebug(TAG, "STARTING STREAM PLAYBACK FOR URL: " + rtmpUrl);

            for (String it : COMMAND_LINE_OPTIONS) {
                Logger.logDebug(TAG, "COMMAND_LINE_OPTIONS: " + it);
            }

            awaitingFirstPosition = true;

            // RTMP URLs are remote streams, everything else is treated as a local stream.
            // The two are sized at different points of playback.
            if (rtmpUrl != null && rtmpUrl.startsWith("rtmp")) {
                rtmpStream = true;
                videoSized = false;
                localStream = false;
            } else {
                rtmpStream = false;
                videoSized = false;
                localStream = true;
            }

            // Requires initPlayer to have set surfaceHolder, which holds whenever libVlc is
            // non-null in this path.
            surfaceHolder.setKeepScreenOn(true);

            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(this);

            final IVLCVout vlcVout = mediaPlayer.getVLCVout();
            final SurfaceView mSurfaceView = (SurfaceView) activity.findViewById(R.id.sv_primary);
            // The view must be set and attached before play so VLC can report onSurfacesCreated,
            // where local streams are sized.
            vlcVout.setVideoView(mSurfaceView);
            vlcVout.addCallback(this);
            vlcVout.attachViews();

            if(rtmpUrl != null){

                Uri tempUri = Uri.parse(rtmpUrl);
                Media mediaToPlay = new Media(libVlc, tempUri);
                for (String it : DEFAULT_MEDIA_OPTIONS) {
                    Logger.logDebug(TAG,"DEFAULT_MEDIA_OPTIONS: " + it);
                    mediaToPlay.addOption(it);
                }

                Logger.logDebug(TAG,"Media.Type = " + mediaToPlay.getType());
                mediaPlayer.setMedia(mediaToPlay);
                // The local Media reference is released once handed to the player; the player
                // keeps its own.
                mediaToPlay.release();
                mediaPlayer.play();
                return true;
            }
        }

        return false;
    }

    /**
     * A null vout means "size from the stream": the first video track's width, height and sample
     * aspect ratio go to setVideoSize. A non-null vout comes from onSurfacesCreated and sizes with
     * the stored dimensions via fitVideoToScreen.
     */
    public void setupVideoLayout(IVLCVout vlcOut){
        if(vlcOut == null){
            // Size the view from the first video track of the active media

            Media activeMedia = mediaPlayer.getMedia();
            int trackCount = activeMedia.getTrackCount();

            Media.Track track;
            Media.VideoTrack videoTrack;

            // The loop stops at the first video track. If the media has none, nothing is sized,
            // videoSized stays false and the one-time fast-forward never runs.
            for(int x=0; x<trackCount; x++) {
                track = activeMedia.getTrack(x);
                if (track.type == Media.Track.Type.Video) {
                    videoTrack = (Media.VideoTrack)track;
                    setVideoSize(videoTrack.width, videoTrack.height, videoTrack.sarNum,videoTrack.sarDen);

                    Logger.logDebug(TAG,"       Video width: = " + videoTrack.width);
                    Logger.logDebug(TAG,"      Video height: = " + videoTrack.height);
                    Logger.logDebug(TAG,"     Video bitrate: = " + videoTrack.bitrate);
                    Logger.logDebug(TAG,"Video frameRateNum: = " + videoTrack.frameRateNum);
                    Logger.logDebug(TAG,"Video frameRateDen: = " + videoTrack.frameRateDen);
                    Logger.logDebug(TAG,"      Video sarNum: = " + videoTrack.sarNum);
                    Logger.logDebug(TAG,"      Video sarDen: = " + videoTrack.sarDen);

                    break;
                }
            }
            // Releases the reference returned by getMedia.
            activeMedia.release();

        } else {
            // We have a surface but we haven't sized it yet
            fitVideoToScreen();
        }
    }

    /**
     * Unlike releasePlayer, this also clears the streaming flag and the keep-screen-on flag, so it
     * needs a surface holder from initPlayer. It always returns true.
     */
    public boolean stopPlayback(){

        streaming = false;
        surfaceHolder.setKeepScreenOn(false);

        synchronized (this) {
            if(mediaPlayer != null){

                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        if(libVlc != null){
            libVlc.release();
            libVlc = null;
        }

        return true;
    }

    public void releasePlayer(){
        synchronized (this) {
            if(mediaPlayer != null){
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        if(libVlc != null){
            libVlc.release();
            libVlc = null;
        }
    }

    /**
     * Plays at 3x for elapsetime milliseconds on a new thread and then returns to 1x; with 2500 ms
     * the player moves through about 7.5 s of media in that time. Each rate change takes the
     * instance lock and checks for null, so a player released meanwhile is skipped.
     */
    public void fastForward(final int elapsetime){
        // Create a background thread and set player to Fast Forward for the given time
        Thread runOutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (VlcPlayer.this) {
                    if(mediaPlayer != null){
                        mediaPlayer.setRate(3.0f);
                    }
                }
                try{
                    Thread.sleep(elapsetime);
                } catch (InterruptedException e) {
                    // An interrupt only shortens the wait; the rate is still reset to 1x below.
                    e.printStackTrace();
                }
                synchronized (VlcPlayer.this) {
                    if(mediaPlayer != null){
                        mediaPlayer.setRate(1.0f);
                    }
                }
            }
        });

        runOutThread.start();
    }

    public void setListener(PlaybackCallback cb) { listener = cb; }
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        Logger.logError(TAG, "onNewVideoLayout was triggered!!!");
    }

    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {
        Logger.logError(TAG, "onSurfacesCreated was triggered!!!");

        // Only non-rtmp playback is sized here, because remote streams are sized from their track
        // data on the first position change.
        if(localStream) {
            setupVideoLayout(ivlcVout);
        }
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {
        Logger.logError(TAG, "onSurfacesDestroyed was triggered!!!");
    }

    /**
     * Maps player events to PlaybackCallback calls, skipping each when no listener is set.
     * onVideoOutput can fire twice per playback: once on Vout and again on the first
     * PositionChanged.
     */
    public void handleEvent(MediaPlayer.Event event) {

        switch (event.type) {

            //This event signals the end of the video.
            case MediaPlayer.Event.EndReached: {
                Logger.logDebug(TAG, "MediaPlayer.Event.EndReached");
                if(listener != null) { listener.onEndReached(); }
            } break;

            case MediaPlayer.Event.EncounteredError: {
                Logger.logError(TAG, "MediaPlayer.Event.EncounteredError");
                if(listener != null) {
                    listener.onError(1, "libVLC Media Player Error Encountered!!!");
                }
            } break;

            //This event signals the beginning of the video
            case MediaPlayer.Event.Playing: {
                Logger.logDebug(TAG, "MediaPlayer.Event.Playing");
                if(listener != null) { listener.onPlaying(); }
            } break;

            case MediaPlayer.Event.Paused: {
                Logger.logDebug(TAG, "MediaPlayer.Event.Paused");
                if(listener != null) { listener.onPaused(); }
            } break;

            case MediaPlayer.Event.Stopped: {
                Logger.logDebug(TAG, "MediaPlayer.Event.Stopped");
                if(listener != null) { listener.onStopped(); }
            } break;

            case MediaPlayer.Event.Opening: {
                Logger.logDebug(TAG, "MediaPlayer.Event.Opening");
            } break;

            case MediaPlayer.Event.Vout: {
                Logger.logDebug(TAG, "MediaPlayer.Event.Vout");

                if(listener != null) { listener.onVideoOutput(); }
            } break;

            case MediaPlayer.Event.TimeChanged: {
                // Logs position, time and length only while rtmpStream is still true, that is,
                // until the one fast-forward has run.
                if (rtmpStream) {
                    Logger.logError(TAG, "Posi: " + mediaPlayer.getPosition());
                    Logger.logError(TAG, "Time: " + mediaPlayer.getTime());
                    Logger.logError(TAG, "Leng: " + mediaPlayer.getLength());
                }
            } break;

            case MediaPlayer.Event.PositionChanged: {
                if(libVlc != null) {

                    // Runs once per startPlayback because startPlayback resets
                    // awaitingFirstPosition. For rtmp URLs it also sizes the surface from the
                    // track data.
                    if (awaitingFirstPosition) {
                        Logger.logDebug(TAG, "MediaPlayer.Event.PositionChanged");

                        awaitingFirstPosition = false;
                        if (listener != null) { listener.onVideoOutput(); }

                        // Remote streams are sized on their first position change
                        if (!localStream) {
                            setupVideoLayout(null);
                        }
                    }

                    // Fast-forward a sized remote stream once
                    if (rtmpStream && videoSized) {

                        fastForward(2500);
                        long currTime = mediaPlayer.getTime();
                        float playPos = mediaPlayer.getPosition();
                        Logger.logError(TAG, "Current Position: " + playPos + " Current Time: " + currTime);

                        rtmpStream = false;
                    }
                }
            } break;

            default:
                Logger.logDebug(TAG,"         MediaPlayer.Event.Type: " + event.type);
                Logger.logDebug(TAG,"MediaPlayer.Event.EsChangedType: " + event.getEsChangedType());
                Logger.logDebug(TAG,"   MediaPlayer.Event.PosChanged: " + event.getPositionChanged());
                Logger.logDebug(TAG,"  MediaPlayer.Event.TimeChanged: " + event.getTimeChanged());
                Logger.logDebug(TAG,"    MediaPlayer.Event.VoutCount: " + event.getVoutCount());
                break;
        }
    }

    /**
     * Logs surface lifecycle changes only; all sizing is done through the VLC callbacks.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            if(libVlc != null){
                Logger.logDebug(TAG, "VIEWER CAMERA :: surfaceChanged");
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.logError(TAG, "Viewer surfaceCreated!!!");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.logDebug(TAG, "VIEWER CAMERA :: surfaceDestroyed");
        }
    };

    /**
     * Stores the track dimensions, then makes the view as tall as the display and as wide as the
     * aspect ratio allows. For example, a 640x360 track on a 1080-pixel-high display gives 1080 *
     * 1.777… → width 1920. Setting videoSized enables the rtmp fast-forward in handleEvent.
     */
    public void setVideoSize(final int width, final int height, final int sar_num, final int sar_den) {

        videoHeight = height;
        videoWidth  = width;

        sarNum = sar_num;
        sarDen = sar_den;

        videoSized = true;

        Point size = new Point();
        final SurfaceView mSurfaceView = (SurfaceView) activity.findViewById(R.id.sv_primary);
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        float aspectLandScapeRatio = (float)videoWidth/(float)videoHeight;

        size.y = 0;
        size.x = 0;
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        // Fill the screen height and keep the video's aspect ratio
        int screenHeight = size.y;
        layoutParams.height = screenHeight;
        layoutParams.width = (int) (screenHeight * aspectLandScapeRatio);

        if( mSurfaceView == null) return;

        // Layout params are applied on the UI thread because this can run from a player event
        // callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSurfaceView.setLayoutParams(layoutParams);
            }
        });

        if (localStream) {
            IVLCVout mediaOut = mediaPlayer.getVLCVout();
            if (mediaOut != null) {
                mediaOut.setWindowSize(layoutParams.width, layoutParams.height);
            }
        }
    }

    public void setPortraitMode(boolean bPortrait){
        portraitMode = bPortrait;
    }
    /**
     * In portrait mode the view becomes a square as wide as the display, so a 1080x1920 display
     * gives 1080x1080. Otherwise it fills the display height at the stored aspect ratio, so the
     * 320x240 defaults on a 1080-pixel-high display give width 1440.
     */
    public void fitVideoToScreen(){

        videoSized = true;

        Point size = new Point();
        final SurfaceView mSurfaceView = (SurfaceView) activity.findViewById(R.id.sv_primary);
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        float aspectLandScapeRatio = (float)videoWidth/(float)videoHeight;

        size.y = 0;
        size.x = 0;
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        if(portraitMode){
            // Square view as wide as the screen
            layoutParams.height = size.x;
            layoutParams.width =  size.x;
        } else {
            // Fill the screen height and keep the video's aspect ratio
            int screenHeight = size.y;
            layoutParams.height = screenHeight;
            layoutParams.width = (int) (screenHeight * aspectLandScapeRatio);
        }

        if( mSurfaceView == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSurfaceView.setLayoutParams(layoutParams);
            }
        });

        // Only local streams resize the video output window
        IVLCVout vlcOut;
        // The VLC window size is updated only for non-rtmp playback, so VLC renders at the same
        // size as the resized view.
        if (localStream) {
            if (mediaPlayer != null) {
                vlcOut = mediaPlayer.getVLCVout();
                if (vlcOut != null) {
                    vlcOut.setWindowSize(layoutParams.width, layoutParams.height);
                }
            }
        }
    }
}
