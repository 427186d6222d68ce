/*
 * Stand-in for a media of LibVLC (org.videolan.libvlc, the video player; its served AAR needs
 * Android's native libraries, which a JVM does not have). It keeps its address and options; it
 * decodes nothing, so it has no tracks.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Media {

    public static class Track {

        public static class Type {
            public static final int Video = 1;
        }

        public final int type;

        protected Track(int type) {
            this.type = type;
        }
    }

    public static class VideoTrack extends Track {
        public int width;
        public int height;
        public int bitrate;
        public int frameRateNum;
        public int frameRateDen;
        public int sarNum;
        public int sarDen;

        public VideoTrack() {
            super(Type.Video);
        }
    }

    final Uri uri;
    final List<String> options = new ArrayList<String>();

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void addOption(String option) {
        options.add(option);
    }

    /** 0: not known, nothing is parsed. */
    public int getType() {
        return 0;
    }

    public int getTrackCount() {
        return 0;
    }

    /** Null: there are no tracks. */
    public Track getTrack(int index) {
        return null;
    }

    /** The stand-in holds nothing native, so there is nothing to let go. */
    public void release() {
    }
}
