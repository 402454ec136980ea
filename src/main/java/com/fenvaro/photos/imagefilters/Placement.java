package com.fenvaro.photos.imagefilters;

import android.graphics.Matrix;

import java.util.List;

/**
 * Where an item over the picture (a text, a sticker) stands: its centre in fractions of the
 * picture's width and height, its scale and its angle in degrees. A move makes a new placement,
 * so each record of the history keeps the one it had.
 */
public final class Placement {
    public static final Placement CENTRE = new Placement(0.5f, 0.5f, 1f, 0f);
    /**
     * A new item's step from an item that stands on its spot, in fractions of the picture.
     */
    private static final float STEP = 0.05f;
    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 5f;

    private final float x;
    private final float y;
    private final float scale;
    private final float angle;

    public Placement(float x, float y, float scale, float angle) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.angle = angle;
    }

    /**
     * Takes what is drawn centred on a picture of this size to where the item stands.
     */
    public Matrix getMatrix(int width, int height) {
        Matrix matrix = new Matrix();
        matrix.setTranslate(-width / 2f, -height / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        matrix.postTranslate(x * width, y * height);
        return matrix;
    }

    /**
     * Moved by fractions of the picture, scaled by a factor and turned by degrees; the centre
     * stays on the picture, so the item can be reached again.
     */
    public Placement moved(float dx, float dy, float factor, float degrees) {
        return new Placement(Math.max(0f, Math.min(1f, x + dx)), Math.max(0f, Math.min(1f, y + dy)),
                Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor)), angle + degrees);
    }

    /**
     * A new item's spot: the centre, or a step down and to the right of it for each item that
     * stands there already, so that it does not hide one exactly.
     */
    public static Placement free(List<Placement> taken) {
        Placement spot = CENTRE;
        while (spot.standsOnOneOf(taken)) {
            spot = new Placement(spot.x + STEP, spot.y + STEP, 1f, 0f);
        }
        return spot;
    }

    private boolean standsOnOneOf(List<Placement> placements) {
        for (Placement placement : placements) {
            if (placement.x == x && placement.y == y) {
                return true;
            }
        }
        return false;
    }
}
