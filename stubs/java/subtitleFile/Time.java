/*
 * Stand-in for the time of a caption in the subtitle library the app calls as subtitleFile.*
 * (not served): a point in the video, in milliseconds.
 */
package subtitleFile;

public class Time {

    /** Milliseconds from the start of the video. */
    public int mseconds;

    public Time(int milliseconds) {
        mseconds = milliseconds;
    }
}
