/*
 * Stand-in for a caption of the subtitle library the app calls as com.d.a.a.* (not served):
 * shown from a to b, with the text c as HTML (lines joined with <br />).
 */
package com.d.a.a;

public class a_2 {

    public c a;
    public c b;
    public String c;
}
