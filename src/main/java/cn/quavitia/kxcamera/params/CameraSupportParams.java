package cn.quavitia.kxcamera.params;

import android.hardware.Camera;

import cn.quavitia.kxcamera.CameraSettings2;

import java.util.ArrayList;
import java.util.List;

/**
 * What the open camera supports, as the parameters panel builds its sliders from: white balance,
 * scene modes, ISO, the exposure compensation range and the picture sizes. A list the camera does
 * not report is empty.
 */
public class CameraSupportParams {
    private final Camera.Parameters parameters;

    public CameraSupportParams(Camera.Parameters parameters) {
        this.parameters = parameters;
    }

    public List<String> getSupportedWhiteBalance() {
        return orEmpty(parameters.getSupportedWhiteBalance());
    }

    public List<String> getSupportedSceneModes() {
        return orEmpty(parameters.getSupportedSceneModes());
    }

    public List<String> getSupportISO() {
        return orEmpty(CameraSettings2.getSupportedIsoValues(parameters));
    }

    public int getMaxExposureCompensation() {
        return parameters.getMaxExposureCompensation();
    }

    public int getMinExposureCompensation() {
        return parameters.getMinExposureCompensation();
    }

    public float getExposureCompensationStep() {
        return parameters.getExposureCompensationStep();
    }

    public List<Camera.Size> getSupportedPictureSizes() {
        return parameters.getSupportedPictureSizes();
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list != null ? list : new ArrayList<T>();
    }
}
