/*
 * Stand-in for a caption of the subtitle library the app calls as subtitleFile.* (not served):
 * shown from start to end, with the text content as HTML (lines joined with <br />).
 */
package subtitleFile;

public class Caption {

    public Time start;
    public Time end;
    public String content;
}
