/*
 * Sticker layers kept as two parallel immutable lists, bitmaps and placements, where index i of
 * one belongs to index i of the other. Each change (plus, withPlacement, without) builds a new
 * filter from copies instead of altering this one, so a filter already handed out keeps its
 * layers. apply copies the source and draws each sticker through its placement's matrix onto the
 * box getItemBounds gives.
 */
package app.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fenvaro.photos.imagefilters.ItemFilter;
import com.fenvaro.photos.imagefilters.Placement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sticker layers of an edit, drawn over the picture in the order they were picked. Each
 * sticker is a third of the picture's width wide, keeping its own aspect, centred where its
 * placement puts it.
 */
public class StickerFilter extends ItemFilter {

    private final List<Bitmap> stickers;
    private final List<Placement> placements;

    public StickerFilter(List<Bitmap> stickers) {
        // Every sticker given here starts at the centre placement, one per bitmap, so both lists
        // start the same size.
        this(stickers, Collections.nCopies(stickers.size(), Placement.CENTRE));
    }

    private StickerFilter(List<Bitmap> stickers, List<Placement> placements) {
        // Copying and then wrapping means later changes to the caller's lists can't reach this
        // filter.
        this.stickers = Collections.unmodifiableList(new ArrayList<>(stickers));
        this.placements = Collections.unmodifiableList(new ArrayList<>(placements));
    }

    /**
     * These layers plus one more on top, where it hides none of them exactly.
     */
    public StickerFilter plus(Bitmap sticker) {
        List<Bitmap> list = new ArrayList<>(stickers);
        list.add(sticker);
        List<Placement> spots = new ArrayList<>(placements);
        spots.add(Placement.free(placements));
        return new StickerFilter(list, spots);
    }

    public List<Bitmap> getStickers() {
        return stickers;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public Placement getPlacement(int index) {
        return placements.get(index);
    }

    @Override
    public RectF getItemBounds(int index, int width, int height) {
        Bitmap sticker = stickers.get(index);
        // A 900x1200 picture with a 200x100 sticker gives a 300-wide box, 300*100/200 = 150 high,
        // at left 300 and top 525; the box is always centred, and the placement's matrix moves it
        // only in apply.
        float stickerWidth = width / 3f;
        float stickerHeight = stickerWidth * sticker.getHeight() / sticker.getWidth();
        float left = (width - stickerWidth) / 2f;
        float top = (height - stickerHeight) / 2f;
        return new RectF(left, top, left + stickerWidth, top + stickerHeight);
    }

    @Override
    public StickerFilter withPlacement(int index, Placement placement) {
        List<Placement> spots = new ArrayList<>(placements);
        // An index outside 0..size-1 throws IndexOutOfBoundsException from the list, as in
        // without.
        spots.set(index, placement);
        return new StickerFilter(stickers, spots);
    }

    @Override
    public StickerFilter without(int index) {
        List<Bitmap> list = new ArrayList<>(stickers);
        list.remove(index);
        List<Placement> spots = new ArrayList<>(placements);
        spots.remove(index);
        return new StickerFilter(list, spots);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // Drawing goes onto a mutable ARGB_8888 copy, so the source bitmap is left untouched.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < stickers.size(); i++) {
            // save and restore keep one placement's matrix from adding onto the next sticker's.
            canvas.save();
            canvas.concat(placements.get(i).getMatrix(result.getWidth(), result.getHeight()));
            canvas.drawBitmap(stickers.get(i), null, getItemBounds(i, result.getWidth(), result.getHeight()), paint);
            canvas.restore();
        }
        return result;
    }
}
