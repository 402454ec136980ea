package com.fenvaro.cfilters;

import android.content.res.AssetManager;

import java.lang.ref.WeakReference;

/**
 * CFilters are special effect like filters.
 *
 * <p>
 * You can use the following steps to handle your source.
 * </p>
 *
 * Basic Steps:
 * <ol>
 * <li>{@link #init(int, boolean, boolean) Initial}.</li>
 * <li>{@link #setInputSize(int, int) Set input size}.</li>
 * <li>{@link #setOutputSize(int, int) Set output size}.</li>
 * <li>{@link #setTransformMatrix(float[]) set transform matrix}</li>
 * <li>{@link #onDraw(int, boolean) On Drawing}</li>
 * </ol>
 */
public class FilterEffect {
    /**
     * -1 means no source was given; recreate() builds nothing for it. 256 marks a lookup-table
     * effect.
     */
    private int type = -1;
    private long nativeHandle;
    private AssetManager assetManager;
    /**
     * -1 means the intensity was never set. recreate() reapplies a stored value only for
     * lookup-table effects.
     */
    private float intensity = -1;
    /**
     * The table and its size are kept so that recreate() can build a new native effect from the
     * same pixels.
     */
    private byte[] lutData;
    private int lutWidth;
    private int lutHeight;

    /**
     * Create a single effect constructed from {@link #type}
     *
     * @param type         effect type.
     * @param assetManager asset manager the effect is loaded with.
     * @return A effect instance.
     * @deprecated Use {@link EffectFactory#createFromAssets(int, AssetManager, FrameListener) EffectFactory}.
     */
    @Deprecated
    static FilterEffect create(int type, AssetManager assetManager) {
        return new FilterEffect(type, assetManager);
    }

    FilterEffect(int type, AssetManager assetManager) {
        this.type = type;
        this.assetManager = assetManager;
        // The native side gets only a weak reference, so it does not keep this effect reachable.
        nativeHandle = NativeFilterBridge.effectCreateLegacy(new WeakReference<>(this), type, assetManager);
    }

    FilterEffect(byte[] data, int width, int height) {
        // 256 marks an effect built from a lookup table
        this.type = 256;
        lutData = data;
        lutWidth = width;
        lutHeight = height;
        nativeHandle = NativeFilterBridge.effectCreate(new WeakReference<>(this), data, width, height);
    }

    public void onNativeEvent(int what, int arg1, int arg2, Object obj) {
        // Override this function to handle events
    }

    public void destroy() {
        NativeFilterBridge.effectDestroy(nativeHandle);
    }

    public void destroyFrameBuffer() {
        NativeFilterBridge.effectDestroyFrameBuffer(nativeHandle);
    }

    public int drawToFrameBuffer(int texture, boolean remould) {
        return NativeFilterBridge.effectDrawToFrameBuffer(nativeHandle, texture, remould);
    }

    /**
     * Return the type of this effect.
     */
    public int getType() {
        return type;
    }

    long getNativeHandle() {
        return nativeHandle;
    }

    public int getProgram() {
        return NativeFilterBridge.effectGetProgram(nativeHandle);
    }

    public boolean hasIntensity() {
        return NativeFilterBridge.effectHasIntensity(nativeHandle);
    }

    public void init(int inputSize, boolean onYUV, boolean isFront) {
        NativeFilterBridge.effectInit(nativeHandle, inputSize, onYUV, isFront);
    }

    public void initFrameBuffer(int width, int height) {
        NativeFilterBridge.effectInitFrameBuffer(nativeHandle, width, height);
    }

    public boolean isInited() {
        return NativeFilterBridge.effectIsInited(nativeHandle);
    }

    public void onDraw(int texture, boolean draw2FrameBuffer) {
        NativeFilterBridge.effectOnDraw(nativeHandle, texture, draw2FrameBuffer);
    }

    /**
     * Replaces nativeHandle with a new native object built from the same source. For a lookup
     * table, the last intensity set is applied again.
     */
    void recreate() {
        if (!isInited()) {
            destroy();
        }
        if (type == 256) {
            nativeHandle = NativeFilterBridge.effectCreate(new WeakReference<>(this),
                    lutData, lutWidth, lutHeight);
            if (intensity != -1) {
                setIntensity(intensity);
            }
        } else if (type != -1) {
            nativeHandle = NativeFilterBridge.effectCreateLegacy(new WeakReference<>(this), type, assetManager);
        }
    }

    /**
     * Set input size.
     */
    public void setInputSize(int width, int height) {
        NativeFilterBridge.effectSetInputSize(nativeHandle, width, height);
    }

    /**
     * Set intensity of effect.
     *
     * @param intensity Intensity of effect.
     */
    public void setIntensity(float intensity) {
        // The value is stored before the native call so that recreate() can restore it on the new
        // handle.
        this.intensity = intensity;
        NativeFilterBridge.effectSetIntensity(nativeHandle, intensity);
    }

    /**
     * Set output size.
     */
    public void setOutputSize(int width, int height) {
        NativeFilterBridge.effectSetOutputSize(nativeHandle, width, height);
    }

    /**
     * Set transform matrix.
     */
    public void setTransformMatrix(float[] matrix) {
        NativeFilterBridge.effectSetTransformMatrix(nativeHandle, matrix);
    }
}
