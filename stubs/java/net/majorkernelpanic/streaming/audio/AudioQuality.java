/*
 * Stand-in for the audio settings of the RTSP camera and microphone publisher the app calls as
 * net.majorkernelpanic.streaming.* (not served).
 */
package net.majorkernelpanic.streaming.audio;

public class AudioQuality {

    public final int sampleRate;
    public final int bitRate;

    public AudioQuality(int sampleRate, int bitRate) {
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
    }

    @Override
    public String toString() {
        return sampleRate + " Hz, " + bitRate + " bit/s";
    }
}
