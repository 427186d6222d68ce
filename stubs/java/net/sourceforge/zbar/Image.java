/*
 * Stand-in for the frame of the ZBar QR scanner (net.sourceforge.zbar, native code that cannot run
 * on a JVM): a greyscale ("Y800") frame, one byte per pixel, row by row. A camera's NV21 preview
 * buffer starts with such a plane.
 */
package net.sourceforge.zbar;

public class Image {

    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
