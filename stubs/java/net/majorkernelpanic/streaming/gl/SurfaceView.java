/*
 * Stand-in for the preview view of the RTSP camera and microphone publisher the app calls as
 * net.majorkernelpanic.streaming.* (not served; it drives the camera, the microphone and the
 * encoders): a plain SurfaceView.
 */
package net.majorkernelpanic.streaming.gl;

import android.content.Context;
import android.util.AttributeSet;

public class SurfaceView extends android.view.SurfaceView {

    public SurfaceView(Context context) {
        super(context);
    }

    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
