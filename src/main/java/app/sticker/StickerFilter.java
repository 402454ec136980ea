package app.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fenvaro.photos.imagefilters.ImageFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sticker layers of an edit, drawn over the picture in the order they were picked. Each
 * sticker sits at the centre, a third of the picture's width wide, keeping its own aspect.
 */
public class StickerFilter extends ImageFilter {

    private final List<Bitmap> stickers;

    public StickerFilter(List<Bitmap> stickers) {
        this.stickers = Collections.unmodifiableList(new ArrayList<>(stickers));
    }

    /**
     * These layers plus one more on top.
     */
    public StickerFilter plus(Bitmap sticker) {
        List<Bitmap> list = new ArrayList<>(stickers);
        list.add(sticker);
        return new StickerFilter(list);
    }

    public List<Bitmap> getStickers() {
        return stickers;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (Bitmap sticker : stickers) {
            float width = result.getWidth() / 3f;
            float height = width * sticker.getHeight() / sticker.getWidth();
            float left = (result.getWidth() - width) / 2f;
            float top = (result.getHeight() - height) / 2f;
            canvas.drawBitmap(sticker, null, new RectF(left, top, left + width, top + height), paint);
        }
        return result;
    }
}
