/*
 * Stand-in for the texture program of Grafika's GL helpers (com.android.grafika, a GLES 2 sample
 * that is not served and needs a GL context, which a JVM does not have). It compiles no shader: it
 * keeps its type, filter kernel and texture size.
 */
package com.android.grafika.gles;

public class Texture2dProgram {

    /** The kinds of program: camera texture as is, in black and white, or through a 3x3 kernel. */
    public enum ProgramType {
        TEXTURE_EXT,
        TEXTURE_EXT_BW,
        TEXTURE_EXT_FILT
    }

    private final ProgramType type;
    float[] kernel;
    float colorAdjust;
    int textureWidth;
    int textureHeight;

    public Texture2dProgram(ProgramType type) {
        this.type = type;
    }

    public ProgramType getProgramType() {
        return type;
    }

    /** Sets the 3x3 filter kernel and the value added to each colour. */
    public void setKernel(float[] kernel, float colorAdjust) {
        this.kernel = kernel.clone();
        this.colorAdjust = colorAdjust;
    }

    /** Sets the size of the texture the kernel steps over. */
    public void setTexSize(int width, int height) {
        textureWidth = width;
        textureHeight = height;
    }
}
