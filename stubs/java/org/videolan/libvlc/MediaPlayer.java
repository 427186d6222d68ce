/*
 * Stand-in for the media player of LibVLC (org.videolan.libvlc, the video player; its served AAR
 * needs Android's native libraries, which a JVM does not have). It plays nothing: it logs what it is
 * asked to do and reports it to its EventListener on the main looper as the real player would
 * (play: Opening, Playing, Vout and a first PositionChanged; stop: Stopped), so that the screens go
 * on as with a stream that started.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    private static final String TAG = "LibVLC stand-in";

    public interface EventListener {
        void onEvent(VLCEvent event);
    }

    public static class Event extends VLCEvent {
        public static final int Opening = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
        public static final int Stopped = 4;
        public static final int EndReached = 5;
        public static final int EncounteredError = 6;
        public static final int TimeChanged = 7;
        public static final int PositionChanged = 8;
        public static final int Vout = 9;

        private final long timeChanged;
        private final float positionChanged;
        private final int voutCount;

        Event(int type, long timeChanged, float positionChanged, int voutCount) {
            super(type);
            this.timeChanged = timeChanged;
            this.positionChanged = positionChanged;
            this.voutCount = voutCount;
        }

        /** -1: no elementary stream changed. */
        public int getEsChangedType() {
            return -1;
        }

        public float getPositionChanged() {
            return positionChanged;
        }

        public long getTimeChanged() {
            return timeChanged;
        }

        public int getVoutCount() {
            return voutCount;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private boolean playing;
    private long startedAt;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
        Log.i(TAG, "media " + media.uri + " options " + media.options);
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        if (media == null || playing) {
            return;
        }
        Log.i(TAG, "play " + media.uri);
        playing = true;
        startedAt = SystemClock.elapsedRealtime();
        report(Event.Opening, 0);
        report(Event.Playing, 0);
        report(Event.Vout, 1);
        report(Event.PositionChanged, 0);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        if (!playing) {
            return;
        }
        Log.i(TAG, "stop " + media.uri);
        playing = false;
        report(Event.Stopped, 0);
    }

    public void release() {
        Log.i(TAG, "release");
        playing = false;
        listener = null;
    }

    public void setRate(float rate) {
        Log.i(TAG, "rate " + rate);
    }

    /** A live stream has no length: the position stays 0. */
    public float getPosition() {
        return 0f;
    }

    /** Milliseconds since play(). */
    public long getTime() {
        return playing ? SystemClock.elapsedRealtime() - startedAt : 0;
    }

    /** 0: a live stream has no length. */
    public long getLength() {
        return 0;
    }

    private void report(int type, int voutCount) {
        final Event event = new Event(type, getTime(), getPosition(), voutCount);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(event);
                }
            }
        });
    }

    private class Vout implements IVLCVout {

        private final List<Callback> callbacks = new ArrayList<Callback>();
        private SurfaceView videoView;

        @Override
        public void setVideoView(SurfaceView videoView) {
            this.videoView = videoView;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void attachViews() {
            Log.i(TAG, "attach views " + videoView);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Callback callback : new ArrayList<Callback>(callbacks)) {
                        callback.onSurfacesCreated(Vout.this);
                    }
                }
            });
        }

        @Override
        public void setWindowSize(int width, int height) {
            Log.i(TAG, "window " + width + "x" + height);
        }
    }
}
