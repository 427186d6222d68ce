/*
 * Stand-in for the scanner settings of the ZBar QR scanner (net.sourceforge.zbar, native code that
 * cannot run on a JVM): the setting names ImageScanner.setConfig takes.
 */
package net.sourceforge.zbar;

public class Config {

    /** Scan every n-th column. */
    public static final int X_DENSITY = 1;
    /** Scan every n-th row. */
    public static final int Y_DENSITY = 2;
}
