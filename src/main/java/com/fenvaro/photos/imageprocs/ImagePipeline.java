package com.fenvaro.photos.imageprocs;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ItemFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs an edit (a list of filters) over a picture, and builds the next edit from the last one.
 */
public final class ImagePipeline {

    private ImagePipeline() {
    }

    /**
     * Each filter works on the result of the one before; the source is never changed.
     */
    public static Bitmap render(Bitmap source, List<ImageFilter> filters) {
        Bitmap result = source;
        for (ImageFilter filter : filters) {
            Bitmap next = filter.apply(result);
            if (result != source) {
                result.recycle();
            }
            result = next;
        }
        return result;
    }

    /**
     * A new filter takes the place of an earlier one of its kind (a second crop replaces the
     * first, a second colour filter the first). The items over the picture (texts, stickers) are
     * drawn last, on the picture as shown: changed items keep their place among them and new ones
     * go on top, and any other filter goes last of the filters under them.
     */
    public static List<ImageFilter> withFilter(List<ImageFilter> filters, ImageFilter filter) {
        List<ImageFilter> result = new ArrayList<>();
        int at = -1;
        for (ImageFilter f : filters) {
            if (f.getClass() != filter.getClass()) {
                if (at < 0 && f instanceof ItemFilter && !(filter instanceof ItemFilter)) {
                    at = result.size();
                }
                result.add(f);
            } else if (filter instanceof ItemFilter) {
                at = result.size();
            }
        }
        result.add(at < 0 ? result.size() : at, filter);
        return result;
    }
}
