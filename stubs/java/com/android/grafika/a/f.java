/*
 * Stand-in for the texture program of Grafika's GL helpers (com.android.grafika, a GLES 2 sample
 * that is not served and needs a GL context, which a JVM does not have). It compiles no shader: it
 * keeps its type, filter kernel and texture size.
 */
package com.android.grafika.a;

public class f {

    /** The kinds of program: camera texture as is, in black and white, or through a 3x3 kernel. */
    public enum a_2 {
        TEXTURE_EXT,
        TEXTURE_EXT_BW,
        TEXTURE_EXT_FILT
    }

    private final a_2 type;
    float[] kernel;
    float colorAdjust;
    int textureWidth;
    int textureHeight;

    public f(a_2 type) {
        this.type = type;
    }

    public a_2 b() {
        return type;
    }

    /** Sets the 3x3 filter kernel and the value added to each colour. */
    public void a(float[] kernel, float colorAdjust) {
        this.kernel = kernel.clone();
        this.colorAdjust = colorAdjust;
    }

    /** Sets the size of the texture the kernel steps over. */
    public void a(int width, int height) {
        textureWidth = width;
        textureHeight = height;
    }
}
