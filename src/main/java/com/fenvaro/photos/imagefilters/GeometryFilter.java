/*
 * Applies one ImageFilterModel to a bitmap in a single draw. The constructor copies the model and
 * getModel returns another copy, so a later change on either side does not reach the other. apply
 * first works out the output size from the crop ratio. It then builds one matrix that moves the
 * picture's centre to the origin, flips it, scales and rotates it, and moves the centre to the
 * middle of the output. The brightness and contrast matrix goes on the paint of that same draw.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.fenvaro.photos.imagefilters.flip.FlipMode;
import com.fenvaro.photos.imageprocs.crop.CropRatio;

/**
 * Crop and adjust in one step: brightness and contrast, a straightening angle (the picture is
 * enlarged so no empty corner shows), a flip, then a centred crop to the ratio.
 */
public class GeometryFilter extends ImageFilter {
    private final ImageFilterModel model;

    public GeometryFilter(ImageFilterModel model) {
        this.model = new ImageFilterModel(model);
    }

    public ImageFilterModel getModel() {
        return new ImageFilterModel(model);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        CropRatio ratio = model.getCropRatio();
        int outWidth = width;
        int outHeight = height;
        // A null or Free ratio keeps the full size.
        if (ratio != null && ratio != CropRatio.Free) {
            // The largest centred rect of the ratio: 400x300 at 1:1 gives 300x300.
            if ((long) width * ratio.height > (long) height * ratio.width) {
                // The division truncates, and Math.max keeps the output at least 1 pixel wide.
                outWidth = Math.max(1, height * ratio.width / ratio.height);
            } else {
                // Otherwise the picture is too tall for the ratio: 300x400 at 1:1 gives 300x300.
                outHeight = Math.max(1, width * ratio.height / ratio.width);
            }
        }
        Matrix matrix = new Matrix();
        // The centre goes to the origin, so the flip, scale and rotation all turn about it.
        matrix.postTranslate(-width / 2f, -height / 2f);
        FlipMode flip = model.getFlipMode();
        // VERTICAL negates x, HORIZONTAL negates y, and BOTH negates both.
        float flipX = flip == FlipMode.VERTICAL || flip == FlipMode.BOTH ? -1f : 1f;
        float flipY = flip == FlipMode.HORIZONTAL || flip == FlipMode.BOTH ? -1f : 1f;
        matrix.postScale(flipX, flipY);
        double radians = Math.toRadians(model.getAngle());
        // At 0 degrees no cover scale is applied: the picture is drawn at its own size, centred,
        // and the crop keeps its middle.
        if (radians != 0) {
            // Enlarged so that the rotated picture still covers the whole output rect.
            double cos = Math.abs(Math.cos(radians));
            double sin = Math.abs(Math.sin(radians));
            // Take a 400x300 picture, uncropped, at 90 degrees: cos is 0 and sin is 1, so cover =
            // max(300/400, 400/300) = 1.33. The picture becomes 533x400 and, once turned, covers
            // 400x300.
            float cover = (float) Math.max((outWidth * cos + outHeight * sin) / width,
                    (outWidth * sin + outHeight * cos) / height);
            matrix.postScale(cover, cover);
            matrix.postRotate(model.getAngle());
        }
        // The centre moves to the middle of the output, so the crop is centred.
        matrix.postTranslate(outWidth / 2f, outHeight / 2f);
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix(model.getBrightness(), model.getContrast())));
        new Canvas(result).drawBitmap(source, matrix, paint);
        return result;
    }

    /**
     * Brightness 0..50 adds up to 100 to each channel; contrast 0..50 stretches the channels
     * around mid-grey up to twice.
     */
    static ColorMatrix colorMatrix(int brightness, int contrast) {
        // Contrast 25 gives a scale of 1.5 and an offset of -63.75, so mid-grey 127.5 stays put;
        // brightness 50 then adds 100.
        float scale = 1f + contrast / 50f;
        float offset = 127.5f * (1f - scale) + brightness * 2f;
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }

    public static class ImageFilterModel {
        private int brightness;
        private int contrast;
        private float angle;
        /**
         * With these defaults, apply keeps the full, unflipped picture, and colorMatrix(0, 0) is
         * the identity.
         */
        private FlipMode flipMode = FlipMode.NONE;
        private CropRatio cropRatio = CropRatio.Free;

        public ImageFilterModel() {
        }

        /**
         * Copies all five fields, so the filter holds its own model.
         */
        public ImageFilterModel(ImageFilterModel other) {
            brightness = other.brightness;
            contrast = other.contrast;
            angle = other.angle;
            flipMode = other.flipMode;
            cropRatio = other.cropRatio;
        }

        public int getBrightness() {
            return brightness;
        }

        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }

        public int getContrast() {
            return contrast;
        }

        public void setContrast(int contrast) {
            this.contrast = contrast;
        }

        public float getAngle() {
            return angle;
        }

        public void setAngle(float angle) {
            this.angle = angle;
        }

        /**
         * Only the angle is reset; the flip, crop and colours stay.
         */
        public void resetRotation() {
            angle = 0f;
        }

        public FlipMode getFlipMode() {
            return flipMode;
        }

        public void setFlipMode(FlipMode flipMode) {
            this.flipMode = flipMode;
        }

        public CropRatio getCropRatio() {
            return cropRatio;
        }

        public void setCropRatio(CropRatio cropRatio) {
            this.cropRatio = cropRatio;
        }
    }
}
