/*
 * Stand-in for the codes found in a frame by the ZBar QR scanner (net.sourceforge.zbar, native code
 * that cannot run on a JVM).
 */
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {

    final List<Symbol> symbols = new ArrayList<Symbol>();

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
