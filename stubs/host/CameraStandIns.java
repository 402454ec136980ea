// Registers the camera's stand-ins for a run or a test under Robolectric: a back and a front camera device (the
// shadow camera) whose captures deliver the given JPEG, the accelerometer and magnetometer the compass reads, the
// media save service for binding (Robolectric binds no service by itself; for the camera's own intent only, so the
// editor's binding stays EditorStandIns'), and the media provider (MediaProvider).
// The shadows themselves (ShadowJpegCamera, ShadowEglProbe, ShadowGlSurface) are named in the run's or test's
// @Config(shadows = ...).
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.provider.MediaStore;

import cn.quavitia.kxcamera.MediaSaveService;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.robolectric.Shadows.shadowOf;

public final class CameraStandIns {

    private CameraStandIns() {
    }

    public static void register(Application app, byte[] jpeg) {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        ShadowJpegCamera.setJpeg(jpeg);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        MediaSaveService service = Robolectric.setupService(MediaSaveService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MediaSaveService.class),
                new ComponentName(app, MediaSaveService.class), service.onBind(null));
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * One reading of both sensors: the device lying flat with its top to the east (compass azimuth
     * 90 degrees).
     */
    public static void sendCompassReading(Application app) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        send(sensors, Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        send(sensors, Sensor.TYPE_MAGNETIC_FIELD, -30f, 0f, -40f);
    }

    private static void send(SensorManager sensors, int type, float x, float y, float z) {
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type))
                .setValues(new float[]{x, y, z})
                .build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }
}
