package com.fenvaro.photos.imagefilters;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A filter that draws items over the picture (the texts, the stickers), each where its placement
 * puts it. The editor moves, turns, scales and removes them one at a time; each change is a new
 * filter, so the history keeps the items as they stood.
 */
public abstract class ItemFilter extends ImageFilter {

    public abstract int getItemCount();

    public abstract Placement getPlacement(int index);

    /**
     * The item's box as it is drawn centred on a picture of this size, before its placement.
     */
    public abstract RectF getItemBounds(int index, int width, int height);

    public abstract ItemFilter withPlacement(int index, Placement placement);

    public abstract ItemFilter without(int index);

    /**
     * The topmost item under a point of a picture of this size, or -1.
     */
    public int indexAt(float x, float y, int width, int height) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            Matrix inverse = new Matrix();
            getPlacement(i).getMatrix(width, height).invert(inverse);
            float[] point = {x, y};
            inverse.mapPoints(point);
            if (getItemBounds(i, width, height).contains(point[0], point[1])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The corners of the item's box where it stands: top left, top right, bottom right, bottom
     * left.
     */
    public float[] getCorners(int index, int width, int height) {
        RectF box = getItemBounds(index, width, height);
        float[] corners = {box.left, box.top, box.right, box.top, box.right, box.bottom, box.left, box.bottom};
        getPlacement(index).getMatrix(width, height).mapPoints(corners);
        return corners;
    }
}
