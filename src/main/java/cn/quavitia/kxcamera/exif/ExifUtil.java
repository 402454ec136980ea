package cn.quavitia.kxcamera.exif;

import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the EXIF of a JPEG.
 */
public class ExifUtil {

    /** The JPEG's EXIF; a JPEG without readable EXIF gives rotation 0. */
    public static ExifData parse(byte[] jpeg) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            rotation = exif.getRotationDegrees();
        } catch (IOException e) {
            Log.w("KX_ExifUtil", "No EXIF in the picture", e);
        }
        return new ExifData(rotation);
    }

    public static int getRotation(ExifData exifData) {
        return exifData.getRotation();
    }
}
