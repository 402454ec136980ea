/*
 * Declares native mosaic methods implemented in the jni_mosaic library, which the static block
 * loads once when the class is first initialized.
 */
package cn.quavitia.kxcamera;

import android.os.Build;

public class Mosaic {

    static {
        // At KitKat (API 19) and older, the shared C++ runtime is loaded first so it is already
        // present when jni_mosaic loads.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            System.loadLibrary("c++_shared");
        }
        System.loadLibrary("jni_mosaic");
    }

    public native void allocateMosaicMemory(int imgNum, int imgPixelNum);

    public native void freeMosaicMemory();

    public native int createMosaic(boolean isCameraBack);

    public native byte[] getFinalMosaicNV21();

    public native int reportProgress(boolean isFront, boolean isCollectGPUData);

    public native float[] setSourceImageFromGPU();

    public native void setStripType(int stripType);

    public native void reset();
}
