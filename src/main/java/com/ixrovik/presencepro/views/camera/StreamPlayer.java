package com.ixrovik.presencepro.views.camera;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.CameraViewerListener;
import com.ixrovik.presencepro.alarms.PlaybackCallback;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.widget.media.VlcPlayer;

/**
 * Plays a camera's stream in a viewer: puts a video surface as the second child of the viewer's
 * R.id.surfaceview container (the viewer removes that child after each release), plays the URL
 * there through VlcPlayer and reports what happens to the viewer.
 */
public class StreamPlayer implements PlaybackCallback {

    private static final String TAG = StreamPlayer.class.getSimpleName();

    private final Activity activity;
    private final CameraViewerListener listener;
    private VlcPlayer player = null;
    private boolean released = false;

    public StreamPlayer(Activity activity, CameraViewerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Adds a fresh video surface to the viewer's container.
     */
    public void prepare() {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.surfaceview);
        if (container.getChildAt(1) != null) {
            container.removeViewAt(1);
        }
        SurfaceView surface = new SurfaceView(activity);
        surface.setId(R.id.sv_primary);
        container.addView(surface, Math.min(1, container.getChildCount()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Plays the URL in a landscape-only viewer. */
    public void play(String url) {
        play(url, false);
    }

    /**
     * Plays the URL; portraitSupport lets the video be fitted to a portrait screen as well.
     */
    public void play(String url, boolean portraitSupport) {
        released = false;
        player = new VlcPlayer(activity, portraitSupport);
        player.setListener(this);
        player.initPlayer();
        if (!player.startPlayback(url)) {
            Logger.logDebug(TAG, "no stream to play: " + url);
            listener.onPlayerEngineError("no stream to play");
        }
    }

    /** Stops playback and frees the player; it reports nothing more. */
    public void release() {
        released = true;
        if (player != null) {
            player.setListener(null);
            player.stopPlayback();
            player.releasePlayer();
            player = null;
        }
    }

    public void setPortrait(boolean portrait) {
        if (player != null) {
            player.setPortraitMode(portrait);
            player.fitVideoToScreen();
        }
    }

    @Override
    public void onPlaying() {
        if (!released) {
            listener.onPlayerConnected("playing");
            listener.onPlayerMessage("playing");
        }
    }

    @Override
    public void onVideoOutput() {
        if (!released) {
            listener.onStreamReady();
            listener.onPlayerStartVideo();
        }
    }

    @Override
    public void onPaused() {
        if (!released) {
            listener.onPlayerWarning("paused");
        }
    }

    @Override
    public void onStopped() {
        if (!released) {
            listener.onPlayerReachEnd();
        }
    }

    @Override
    public void onEndReached() {
        if (!released) {
            listener.onPlayerReachEnd();
        }
    }

    @Override
    public void onError(int code, String message) {
        if (!released) {
            listener.onPlayerEngineError(message);
        }
    }
}
