/*
 * Stand-in for the video output of LibVLC (org.videolan.libvlc, the video player; its served AAR
 * needs Android's native libraries, which a JVM does not have).
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoView);

    void addCallback(Callback callback);

    /** Attaching the views tells each Callback that the surfaces are there. */
    void attachViews();

    void setWindowSize(int width, int height);
}
