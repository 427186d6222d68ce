/*
 * Wraps a RenderScript kernel, loaded from the raw resource named yuv2rgb, that writes into an
 * output allocation of 4-byte U8_4 elements. The setters bind the script's globals by slot: 0 and
 * 1 take offset and stride as unsigned 32-bit values, and 2 to 4 take allocations. Each setter
 * also caches its value on the Java side. The launch passes no input allocation, so the globals
 * must be set before convert is called.
 */
package com.ixrovik.presencepro;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class YuvToRgbScript extends ScriptC {
    private Allocation inputAllocation;
    private Element u32Element;
    private Element allocationElement;
    private Element u8x4Element;

    private FieldPacker fieldPacker;
    private Allocation outputAllocation;
    private Allocation secondInputAllocation;
    private long offsetValue;
    private long strideValue;

    public YuvToRgbScript(RenderScript rs) {
        // The resource is looked up by name at run time in the application's own package, so the
        // compiled script must ship under that name.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier("yuv2rgb", "raw", rs.getApplicationContext().getPackageName()));
    }

    public YuvToRgbScript(RenderScript rs, Resources resources, int resourceId) {
        super(rs, resources, resourceId);
        this.u32Element = android.renderscript.Element.U32(rs);
        this.allocationElement = android.renderscript.Element.ALLOCATION(rs);
        this.u8x4Element = android.renderscript.Element.U8_4(rs);
    }

    /**
     * One 4-byte FieldPacker is reset and reused by both scalar setters, and synchronized stops
     * one setter's value from being packed into the other's slot.
     */
    public synchronized void setOffset(long v) {
        if (this.fieldPacker != null) {
            this.fieldPacker.reset();
        } else {
            this.fieldPacker = new FieldPacker(4);
        }
        this.fieldPacker.addU32(v);
        setVar(0, this.fieldPacker);
        this.offsetValue = v;
    }

    public synchronized void setStride(long v) {
        if (this.fieldPacker != null) {
            this.fieldPacker.reset();
        } else {
            this.fieldPacker = new FieldPacker(4);
        }
        this.fieldPacker.addU32(v);
        setVar(1, this.fieldPacker);
        this.strideValue = v;
    }

    public synchronized void setInputAllocation(Allocation v) {
        setVar(2, v);
        this.inputAllocation = v;
    }

    public synchronized void setSecondInputAllocation(Allocation v) {
        setVar(3, v);
        this.secondInputAllocation = v;
    }

    public synchronized void setOutputAllocation(android.renderscript.Allocation v) {
        setVar(4, v);
        this.outputAllocation = v;
    }

    public void convert(Allocation aout) {
        convertWithOptions(aout, null);
    }

    /**
     * Rejects an output whose element is not compatible with U8_4 before launching kernel slot 1;
     * null options run the kernel over the whole output.
     */
    public void convertWithOptions(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(1, (Allocation)null, aout, null, sc);
    }
}
