/*
 * Stand-in for the video settings of the RTSP camera and microphone publisher the app calls as
 * net.majorkernelpanic.streaming.* (not served).
 */
package net.majorkernelpanic.streaming.video;

public class VideoQuality {

    public final int width;
    public final int height;
    public final int frameRate;
    public final int bitRate;

    public VideoQuality(int width, int height, int frameRate, int bitRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
    }

    @Override
    public String toString() {
        return width + "x" + height + " at " + frameRate + " fps, " + bitRate + " bit/s";
    }
}
