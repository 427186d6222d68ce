/*
 * Stand-in for the scanner of the ZBar QR scanner (net.sourceforge.zbar, native code that cannot run
 * on a JVM): it decodes the frame with zxing (com.google.zxing).
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner {

    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet();

    public ImageScanner() {
    }

    /** zxing reads every row and column of the frame, so the density settings change nothing. */
    public void setConfig(int symbol, int config, int value) {
    }

    /** Decodes a "Y800" frame and returns how many codes it found (0 or 1). */
    public int scanImage(Image image) {
        results = new SymbolSet();
        if (!"Y800".equals(image.format) || image.data == null
                || image.data.length < image.width * image.height) {
            return 0;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            results.symbols.add(new Symbol(result.getText()));
        } catch (NotFoundException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        return results.symbols.size();
    }

    /** The codes found by the last scanImage. */
    public SymbolSet getResults() {
        return results;
    }
}
