package cn.quavitia.kxcamera.exif;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The EXIF of a captured JPEG: the rotation read from it, and the tags added to it, which are
 * written into the saved file.
 */
public class ExifData {
    /** GPS IFD tag ids. */
    public static final int GPS_IMG_DIRECTION_REF = 0x0010;
    public static final int GPS_IMG_DIRECTION = 0x0011;

    private final int rotation;
    private final List<ExifTag> tags = new ArrayList<>();

    ExifData(int rotation) {
        this.rotation = rotation;
    }

    int getRotation() {
        return rotation;
    }

    public ExifTag buildTag(int tagId, Object value) {
        switch (tagId) {
            case GPS_IMG_DIRECTION_REF:
                return new ExifTag(ExifInterface.TAG_GPS_IMG_DIRECTION_REF, value);
            case GPS_IMG_DIRECTION:
                return new ExifTag(ExifInterface.TAG_GPS_IMG_DIRECTION, value);
            default:
                throw new IllegalArgumentException("Unknown EXIF tag " + tagId);
        }
    }

    public void addTag(ExifTag tag) {
        tags.add(tag);
    }

    /** Writes the added tags into the JPEG file. */
    public void writeTo(File jpegFile) throws IOException {
        if (tags.isEmpty()) return;
        ExifInterface exif = new ExifInterface(jpegFile.getAbsolutePath());
        for (ExifTag tag : tags) {
            exif.setAttribute(tag.name, tag.value);
        }
        exif.saveAttributes();
    }
}
