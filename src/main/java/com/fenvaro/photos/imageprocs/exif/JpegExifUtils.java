package com.fenvaro.photos.imageprocs.exif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Carries the EXIF block (the APP1 segment) of a JPEG over to a newly encoded one.
 */
public class JpegExifUtils {
    private byte[] exifSegment;

    /**
     * Reads the markers up to the image data and keeps the EXIF segment, marker and length
     * included; a stream that is not a JPEG gives none.
     */
    public void readExif(InputStream is) throws IOException {
        exifSegment = null;
        if (is == null) {
            return;
        }
        try (DataInputStream in = new DataInputStream(is)) {
            if (in.readUnsignedShort() != 0xFFD8) {
                return;
            }
            while (true) {
                int marker = in.readUnsignedShort();
                if ((marker & 0xFF00) != 0xFF00 || marker == 0xFFDA || marker == 0xFFD9) {
                    return;
                }
                int length = in.readUnsignedShort();
                byte[] body = new byte[length - 2];
                in.readFully(body);
                if (marker == 0xFFE1 && body.length >= 6 && body[0] == 'E' && body[1] == 'x' && body[2] == 'i' && body[3] == 'f') {
                    exifSegment = new byte[length + 2];
                    exifSegment[0] = (byte) 0xFF;
                    exifSegment[1] = (byte) 0xE1;
                    exifSegment[2] = (byte) (length >> 8);
                    exifSegment[3] = (byte) length;
                    System.arraycopy(body, 0, exifSegment, 4, body.length);
                    return;
                }
            }
        }
    }

    /**
     * Encodes the bitmap as a JPEG at full quality with the kept EXIF segment right after the
     * start marker.
     */
    public void writeBitmap(Bitmap bitmap, OutputStream out) throws IOException {
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, encoded);
        byte[] jpeg = encoded.toByteArray();
        out.write(jpeg, 0, 2);
        if (exifSegment != null) {
            out.write(exifSegment);
        }
        out.write(jpeg, 2, jpeg.length - 2);
        out.flush();
    }
}
