/*
 * Stand-in for the parsed subtitle file of the subtitle library the app calls as subtitleFile.*
 * (not served).
 */
package subtitleFile;

import java.util.Map;
import java.util.TreeMap;

public class TimedTextObject {

    /** The captions by start time in milliseconds, in time order. */
    public Map<Integer, Caption> captions = new TreeMap<Integer, Caption>();
}
