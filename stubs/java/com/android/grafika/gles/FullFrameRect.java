/*
 * Stand-in for the full-screen rectangle of Grafika's GL helpers (com.android.grafika, a GLES 2
 * sample that is not served and needs a GL context, which a JVM does not have). It draws nothing:
 * it hands out texture names, keeps its program and logs every 100th frame it was asked to draw.
 */
package com.android.grafika.gles;

import android.util.Log;

import java.util.Arrays;

public class FullFrameRect {

    private static int lastTextureName;

    private Texture2dProgram program;
    private int framesDrawn;

    public FullFrameRect(Texture2dProgram program) {
        this.program = program;
    }

    /** Lets go of the program; true if the GL context is still current. */
    public void release(boolean contextCurrent) {
        program = null;
    }

    public Texture2dProgram getProgram() {
        return program;
    }

    public void changeProgram(Texture2dProgram program) {
        this.program = program;
    }

    /** A new texture name for the camera's frames. */
    public int createTextureObject() {
        synchronized (FullFrameRect.class) {
            return ++lastTextureName;
        }
    }

    /** Draws the texture over the whole view; flipped when the frames come from the camera2 API. */
    public void drawFrame(int textureId, float[] texMatrix, boolean camera2) {
        framesDrawn++;
        if (framesDrawn % 100 == 1) {
            Log.i("Grafika stand-in", "frame " + framesDrawn + " from texture " + textureId + " with "
                    + program.getProgramType() + " at " + program.textureWidth + "x" + program.textureHeight
                    + (program.kernel != null ? ", kernel " + Arrays.toString(program.kernel) + " + " + program.colorAdjust : ""));
        }
    }
}
