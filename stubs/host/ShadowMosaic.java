// Stand-in for the native panorama stitcher (libjni_mosaic, which the app's Mosaic binds and which is not to be had):
// a Robolectric shadow of Mosaic that answers its native methods and skips the library's loading.
// It sees no pixels: the native side reads each frame from the GPU, which is not there. It takes each frame as one
// steady step of an eighth of a frame further along the sweep, and its stitched picture is a plain grey strip of the
// width the frames cover, in NV21 with the width and height in the last 8 bytes, as the library hands it back.
package host;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.quavitia.kxcamera.Mosaic;

@Implements(Mosaic.class)
public class ShadowMosaic {
    /** Each frame moves the sweep this part of a frame's width. */
    private static final int STEP_DIVISOR = 8;

    private int frameWidth;
    private int frameHeight;
    private int frames;
    private int progress;
    private byte[] mosaic;

    /** The library is not loaded. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Room for frames of this width and height. */
    @Implementation
    protected void allocateMosaicMemory(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        reset();
    }

    @Implementation
    protected void freeMosaicMemory() {
        mosaic = null;
    }

    /** Stitches the frames taken so far: answers 0, or -1 when there is none. */
    @Implementation
    protected int createMosaic(boolean isCameraBack) {
        if (frames == 0) {
            return -1;
        }
        int width = (frameWidth + (frames - 1) * (frameWidth / STEP_DIVISOR)) & ~1;
        int height = frameHeight & ~1;
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        mosaic = ByteBuffer.allocate(nv21.length + 8).put(nv21).putInt(width).putInt(height).array();
        progress = 100;
        return 0;
    }

    /** The stitched picture in NV21, then its width and height (4 bytes each, big-endian). */
    @Implementation
    protected byte[] getFinalMosaicNV21() {
        return mosaic;
    }

    /** How far the stitching is, 0 to 100. */
    @Implementation
    protected int reportProgress(boolean isFront, boolean isCollectGPUData) {
        return progress;
    }

    /**
     * Takes the next frame: answers a 3x3 transform of it (translation at 2 and 5) and the number
     * of frames taken (at 9).
     */
    @Implementation
    protected float[] setSourceImageFromGPU() {
        frames++;
        float[] frame = new float[10];
        frame[0] = 1;
        frame[4] = 1;
        frame[8] = 1;
        frame[2] = (frames - 1) * (frameWidth / STEP_DIVISOR);
        frame[9] = frames;
        return frame;
    }

    @Implementation
    protected void setStripType(int stripType) {
    }

    @Implementation
    protected void reset() {
        frames = 0;
        progress = 0;
        mosaic = null;
    }
}
