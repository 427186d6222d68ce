/*
 * Stand-in for the LibVLC instance (org.videolan.libvlc, the video player; its served AAR needs
 * Android's native libraries, which a JVM does not have). It keeps the options it was given and
 * whether it was released; MediaPlayer does the reporting.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {

    final ArrayList<String> options;
    private boolean released;

    public LibVLC(Context context, ArrayList<String> options) {
        this.options = options;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
