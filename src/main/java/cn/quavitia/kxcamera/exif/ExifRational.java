/*
 * Holds an EXIF rational as two longs, not reduced or checked; toString gives, for example, "3/2".
 */
package cn.quavitia.kxcamera.exif;

/**
 * An EXIF rational value, numerator over denominator.
 */
public class ExifRational {
    public final long numerator;
    public final long denominator;

    public ExifRational(long numerator, long denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    @Override
    public String toString() {
        return numerator + "/" + denominator;
    }
}
