/*
 * Stand-in for a decoded code of the ZBar QR scanner (net.sourceforge.zbar, native code that cannot
 * run on a JVM).
 */
package net.sourceforge.zbar;

public class Symbol {

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    /** The text the code holds. */
    public String getData() {
        return data;
    }
}
