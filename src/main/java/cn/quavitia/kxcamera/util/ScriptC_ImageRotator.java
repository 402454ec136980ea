/*
 * Wraps a RenderScript script for Java callers. Setters give it a source allocation, a width and
 * height, two flip flags and a clockwise degree, and the forEach methods launch one of six kernels
 * that write into an output allocation of four unsigned bytes per cell. Each setter sends its
 * value into the script at once with setVar and keeps a Java copy; the getters return only that
 * copy and never read from the script. Every kernel launch passes a null input allocation, so the
 * source image and its sizes reach the kernels only through these setters, which must therefore
 * run before a launch. Setters of the same scalar type share one FieldPacker, and because the
 * setters are synchronized, two threads never fill it at once.
 */
package cn.quavitia.kxcamera.util;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.FieldPacker;
import androidx.renderscript.RSRuntimeException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.ScriptC;

public class ScriptC_ImageRotator extends ScriptC {
    /**
     * Resource name passed to the ScriptC constructor together with the 32- and 64-bit bitcode.
     */
    private static final String __rs_resource_name = "imagerotator";

    /**
     * Slot numbers tie each Java method to a kernel in the script. They do not follow the order
     * the methods appear in: rotateClockwiseAndFlip is slot 1 and flip_horizontally is slot 5.
     * Renumbering one means matching the script.
     */
    private static final int mExportForEachIdx_flip_horizontally = 5;
    public void forEach_flip_horizontally(androidx.renderscript.Allocation aout) {
        // A null LaunchOptions lets the kernel run over the whole of aout.
        forEach_flip_horizontally(aout, (androidx.renderscript.Script.LaunchOptions) null);
    }

    /**
     * Only the element type of aout is checked against U8_4; its width and height are not compared
     * with inWidth or inHeight. A mismatch throws RSRuntimeException before anything is launched.
     */
    public void forEach_flip_horizontally(androidx.renderscript.Allocation aout, androidx.renderscript.Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // The input allocation and the FieldPacker are both null, so the kernel gets nothing per
        // launch beyond the output and the launch options.
        forEach(mExportForEachIdx_flip_horizontally, (androidx.renderscript.Allocation) null, aout, (androidx.renderscript.FieldPacker) null, sc);
    }

    private static final int mExportForEachIdx_flip_vertically = 6;
    public void forEach_flip_vertically(androidx.renderscript.Allocation aout) {
        forEach_flip_vertically(aout, (androidx.renderscript.Script.LaunchOptions) null);
    }

    public void forEach_flip_vertically(androidx.renderscript.Allocation aout, androidx.renderscript.Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_flip_vertically, (androidx.renderscript.Allocation) null, aout, (androidx.renderscript.FieldPacker) null, sc);
    }

    private static final int mExportForEachIdx_rotateClockwiseAndFlip = 1;
    public void forEach_rotateClockwiseAndFlip(androidx.renderscript.Allocation aout) {
        forEach_rotateClockwiseAndFlip(aout, (androidx.renderscript.Script.LaunchOptions) null);
    }

    public void forEach_rotateClockwiseAndFlip(androidx.renderscript.Allocation aout, androidx.renderscript.Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_rotateClockwiseAndFlip, (androidx.renderscript.Allocation) null, aout, (androidx.renderscript.FieldPacker) null, sc);
    }

    private static final int mExportForEachIdx_rotate_180_clockwise = 3;
    public void forEach_rotate_180_clockwise(androidx.renderscript.Allocation aout) {
        forEach_rotate_180_clockwise(aout, (androidx.renderscript.Script.LaunchOptions) null);
    }

    public void forEach_rotate_180_clockwise(androidx.renderscript.Allocation aout, androidx.renderscript.Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_rotate_180_clockwise, (androidx.renderscript.Allocation) null, aout, (androidx.renderscript.FieldPacker) null, sc);
    }

    private static final int mExportForEachIdx_rotate_270_clockwise = 4;
    public void forEach_rotate_270_clockwise(androidx.renderscript.Allocation aout) {
        forEach_rotate_270_clockwise(aout, (androidx.renderscript.Script.LaunchOptions) null);
    }

    public void forEach_rotate_270_clockwise(androidx.renderscript.Allocation aout, androidx.renderscript.Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_rotate_270_clockwise, (androidx.renderscript.Allocation) null, aout, (androidx.renderscript.FieldPacker) null, sc);
    }

    private static final int mExportForEachIdx_rotate_90_clockwise = 2;
    public void forEach_rotate_90_clockwise(androidx.renderscript.Allocation aout) {
        forEach_rotate_90_clockwise(aout, (androidx.renderscript.Script.LaunchOptions) null);
    }

    public void forEach_rotate_90_clockwise(androidx.renderscript.Allocation aout, androidx.renderscript.Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_rotate_90_clockwise, (androidx.renderscript.Allocation) null, aout, (androidx.renderscript.FieldPacker) null, sc);
    }

    /**
     * Variable slots are numbered separately from kernel slots, so slot 5 here is unrelated to the
     * flip_horizontally kernel's slot 5.
     */
    private static final int mExportVarIdx_degreeClockwise = 5;
    /**
     * Java copy of the last value set. The constructor sets it to 0, and it changes only after
     * setVar returns, so a throwing setVar leaves the old value.
     */
    private long mExportVar_degreeClockwise;
    public long get_degreeClockwise() {
        return mExportVar_degreeClockwise;
    }

    public Script.FieldID getFieldID_degreeClockwise() {
        return createFieldID(mExportVarIdx_degreeClockwise, null);
    }

    /**
     * Reuses the shared four-byte U32 packer. The reset rewinds it, so the single addU32 lands at
     * offset 0 and setVar sends exactly four bytes. The long parameter carries the unsigned range
     * 0 to 4294967295.
     */
    public synchronized void set_degreeClockwise(long v) {
        if (__rs_fp_U32 != null) {
            __rs_fp_U32.reset();
        } else {
            __rs_fp_U32 = new FieldPacker(4);
        }
        __rs_fp_U32.addU32(v);
        setVar(mExportVarIdx_degreeClockwise, __rs_fp_U32);
        mExportVar_degreeClockwise = v;
    }

    private static final int mExportVarIdx_flipHorizontally = 3;
    private boolean mExportVar_flipHorizontally;
    public boolean get_flipHorizontally() {
        return mExportVar_flipHorizontally;
    }

    public Script.FieldID getFieldID_flipHorizontally() {
        return createFieldID(mExportVarIdx_flipHorizontally, null);
    }

    /**
     * Shares a one-byte packer with set_flipVertically. Because both are synchronized on this
     * object, one caller's reset cannot clear the other's packed byte in the middle of a call.
     */
    public synchronized void set_flipHorizontally(boolean v) {
        if (__rs_fp_BOOLEAN != null) {
            __rs_fp_BOOLEAN.reset();
        } else {
            __rs_fp_BOOLEAN = new FieldPacker(1);
        }
        __rs_fp_BOOLEAN.addBoolean(v);
        setVar(mExportVarIdx_flipHorizontally, __rs_fp_BOOLEAN);
        mExportVar_flipHorizontally = v;
    }

    private static final int mExportVarIdx_flipVertically = 4;
    private boolean mExportVar_flipVertically;
    public boolean get_flipVertically() {
        return mExportVar_flipVertically;
    }

    public Script.FieldID getFieldID_flipVertically() {
        return createFieldID(mExportVarIdx_flipVertically, null);
    }

    public synchronized void set_flipVertically(boolean v) {
        if (__rs_fp_BOOLEAN != null) {
            __rs_fp_BOOLEAN.reset();
        } else {
            __rs_fp_BOOLEAN = new FieldPacker(1);
        }
        __rs_fp_BOOLEAN.addBoolean(v);
        setVar(mExportVarIdx_flipVertically, __rs_fp_BOOLEAN);
        mExportVar_flipVertically = v;
    }

    private static final int mExportVarIdx_inHeight = 2;
    private long mExportVar_inHeight;
    public long get_inHeight() {
        return mExportVar_inHeight;
    }

    public Script.FieldID getFieldID_inHeight() {
        return createFieldID(mExportVarIdx_inHeight, null);
    }

    /**
     * Uses the same four-byte packing path as set_degreeClockwise and shares its packer.
     */
    public synchronized void set_inHeight(long v) {
        if (__rs_fp_U32 != null) {
            __rs_fp_U32.reset();
        } else {
            __rs_fp_U32 = new FieldPacker(4);
        }
        __rs_fp_U32.addU32(v);
        setVar(mExportVarIdx_inHeight, __rs_fp_U32);
        mExportVar_inHeight = v;
    }

    private static final int mExportVarIdx_inImage = 0;
    private Allocation mExportVar_inImage;
    public Allocation get_inImage() {
        return mExportVar_inImage;
    }

    public Script.FieldID getFieldID_inImage() {
        return createFieldID(mExportVarIdx_inImage, null);
    }

    /**
     * Allocations go straight to setVar with no packer, so the script refers to this allocation
     * object itself. The Java field holds a reference to it for get_inImage.
     */
    public synchronized void set_inImage(Allocation v) {
        setVar(mExportVarIdx_inImage, v);
        mExportVar_inImage = v;
    }

    private static final int mExportVarIdx_inWidth = 1;
    private long mExportVar_inWidth;
    public long get_inWidth() {
        return mExportVar_inWidth;
    }

    public Script.FieldID getFieldID_inWidth() {
        return createFieldID(mExportVarIdx_inWidth, null);
    }

    public synchronized void set_inWidth(long v) {
        if (__rs_fp_U32 != null) {
            __rs_fp_U32.reset();
        } else {
            __rs_fp_U32 = new FieldPacker(4);
        }
        __rs_fp_U32.addU32(v);
        setVar(mExportVarIdx_inWidth, __rs_fp_U32);
        mExportVar_inWidth = v;
    }

    /**
     * A KernelID lets a kernel be wired into a ScriptGroup instead of launched through forEach. It
     * uses the same slot constant as the matching forEach method.
     */
    public Script.KernelID getKernelID_flip_horizontally() {
        return createKernelID(mExportForEachIdx_flip_horizontally, 58, null, null);
    }

    public Script.KernelID getKernelID_flip_vertically() {
        return createKernelID(mExportForEachIdx_flip_vertically, 58, null, null);
    }

    public Script.KernelID getKernelID_rotateClockwiseAndFlip() {
        return createKernelID(mExportForEachIdx_rotateClockwiseAndFlip, 58, null, null);
    }

    public Script.KernelID getKernelID_rotate_180_clockwise() {
        return createKernelID(mExportForEachIdx_rotate_180_clockwise, 58, null, null);
    }

    public Script.KernelID getKernelID_rotate_270_clockwise() {
        return createKernelID(mExportForEachIdx_rotate_270_clockwise, 58, null, null);
    }

    public Script.KernelID getKernelID_rotate_90_clockwise() {
        return createKernelID(mExportForEachIdx_rotate_90_clockwise, 58, null, null);
    }

    /**
     * The constructor creates these Elements once per RenderScript context; __U8_4 is the element
     * every forEach check compares against.
     */
    private Element __ALLOCATION;
    private Element __BOOLEAN;
    private Element __U32;
    private Element __U8_4;
    private FieldPacker __rs_fp_ALLOCATION;
    private FieldPacker __rs_fp_BOOLEAN;
    private FieldPacker __rs_fp_U32;
    /**
     * Sets only Java-side defaults (flags false, degree 0) without calling setVar, so the getters
     * report these until a setter runs. inWidth, inHeight and inImage keep the Java defaults 0 and
     * null.
     */
    public ScriptC_ImageRotator(RenderScript rs) {
        super(rs, __rs_resource_name, ScriptBitcode.getBitCode32(), ScriptBitcode.getBitCode64());
        __ALLOCATION = Element.ALLOCATION(rs);
        __U32 = Element.U32(rs);
        mExportVar_flipHorizontally = false;
        __BOOLEAN = Element.BOOLEAN(rs);
        mExportVar_flipVertically = false;
        mExportVar_degreeClockwise = 0;
        __U8_4 = Element.U8_4(rs);
    }
}
