// Stand-in for the native panorama stitcher (libjni_mosaic, which the app's Mosaic binds and which is not to be had).
// It sees no pixels: the native side reads each frame from the GPU, which is not there. It takes each frame as one
// steady step of an eighth of a frame further along the sweep, and its stitched picture is a plain grey strip of the
// width the frames cover, in NV21 with the width and height in the last 8 bytes, as the library hands it back.
package cn.quavitia.kxcamera;

import java.nio.ByteBuffer;

public class Mosaic {
    /** Each frame moves the sweep this part of a frame's width. */
    private static final int STEP_DIVISOR = 8;

    private int frameWidth;
    private int frameHeight;
    private int frames;
    private int progress;
    private byte[] mosaic;

    /** Room for frames of this width and height. */
    public void allocateMosaicMemory(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        reset();
    }

    public void freeMosaicMemory() {
        mosaic = null;
    }

    /** Stitches the frames taken so far: answers 0, or -1 when there is none. */
    public int createMosaic(boolean isCameraBack) {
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
    public byte[] getFinalMosaicNV21() {
        return mosaic;
    }

    /** How far the stitching is, 0 to 100. */
    public int reportProgress(boolean isFront, boolean isCollectGPUData) {
        return progress;
    }

    /**
     * Takes the next frame: answers a 3x3 transform of it (translation at 2 and 5) and the number
     * of frames taken (at 9).
     */
    public float[] setSourceImageFromGPU() {
        frames++;
        float[] frame = new float[10];
        frame[0] = 1;
        frame[4] = 1;
        frame[8] = 1;
        frame[2] = (frames - 1) * (frameWidth / STEP_DIVISOR);
        frame[9] = frames;
        return frame;
    }

    public void setStripType(int stripType) {
    }

    public void reset() {
        frames = 0;
        progress = 0;
        mosaic = null;
    }
}
