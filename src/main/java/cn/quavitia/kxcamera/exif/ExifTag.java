package cn.quavitia.kxcamera.exif;

/**
 * One EXIF tag to write: its attribute name and its value.
 */
public class ExifTag {
    final String name;
    final String value;

    ExifTag(String name, Object value) {
        this.name = name;
        this.value = String.valueOf(value);
    }
}
