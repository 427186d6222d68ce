/*
 * Stand-in for the parsed subtitle file of the subtitle library the app calls as com.d.a.a.*
 * (not served).
 */
package com.d.a.a;

import java.util.Map;
import java.util.TreeMap;

public class d {

    /** The captions by start time in milliseconds, in time order. */
    public Map<Integer, a_2> i = new TreeMap<Integer, a_2>();
}
