/*
 * Stand-in for the event base class of LibVLC (org.videolan.libvlc, the video player; its served AAR
 * needs Android's native libraries, which a JVM does not have).
 */
package org.videolan.libvlc;

public class VLCEvent {

    public final int type;

    protected VLCEvent(int type) {
        this.type = type;
    }
}
