/*
 * Stand-in for the time of a caption in the subtitle library the app calls as com.d.a.a.*
 * (not served): a point in the video, in milliseconds.
 */
package com.d.a.a;

public class c {

    /** Milliseconds from the start of the video. */
    public int a;

    public c(int milliseconds) {
        a = milliseconds;
    }
}
