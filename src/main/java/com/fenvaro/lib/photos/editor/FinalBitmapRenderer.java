/*
 * Renders the attached CropEditor into an ARGB_8888 bitmap sized from the editor's crop rectangle
 * and keeps only the latest result, recycling the one it replaces. requestLayout and onRectChanged
 * push rectangles into the editor through updateRects, and those rectangles decide the size of the
 * next render. Until setEditor is called, these methods change nothing, and getFinalBitmap returns
 * the bitmap it last held.
 */
package com.fenvaro.lib.photos.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.photos.imageprocs.EditorShow;
import com.fenvaro.photos.imageprocs.SaveConfig;

public class FinalBitmapRenderer implements EditorShow<CropEditor> {

    private final SaveConfig bitmapSource;
    private CropEditor editor;
    private Bitmap finalBitmap = null;

    private int viewWidth = 0;

    private int viewHeight = 0;

    public FinalBitmapRenderer(SaveConfig source) {
        bitmapSource = source;
    }

    @Override
    public void release() {
        if (finalBitmap != null && !finalBitmap.isRecycled()) {
            finalBitmap.recycle();
        }
    }

    @Override
    public void onEditorInvalid() {
        Log.d("FinalEditorShow", "onEditorInvalid");
    }

    @Override
    public void onRectChanged(RectF crop, RectF bounds, boolean center) {
        if (editor != null) {
            // bounds is passed as both the crop and the display rectangle, and crop becomes the
            // original, so the editor's crop size, and with it the rendered bitmap size, follows
            // bounds.
            editor.updateRects(bounds, crop, bounds, center);
        }
    }

    public void setEditor(CropEditor editor) {
        this.editor = editor;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    @Override
    public Bitmap getFinalBitmap() {
        if (editor != null) {
            try {
                int width = editor.getCropWidth();
                int height = editor.getCropHeight();
                // Keep the bitmap within the view's pixel count when one is set.
                int mWidth = viewWidth * viewHeight;
                // Only the longer side is shrunk. With a 2000x1000 crop and a 1000x1000 view, the
                // cap is 1,000,000, which is below 2,000,000, so width becomes 1,000,000 / 1000 =
                // 1000, giving a 1000x1000 bitmap. A view size of zero turns the cap off.
                if (width * height > mWidth && mWidth != 0) {
                    if (width > height) {
                        width = mWidth / height;
                    } else {
                        height = mWidth / width;
                    }
                }
                Bitmap bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bg);
                editor.render(canvas);

                // The previous bitmap is recycled only after the new one has been drawn. On
                // OutOfMemoryError the catch below recycles it anyway and the method returns null.
                if (finalBitmap != null && !finalBitmap.isRecycled()) {
                    finalBitmap.recycle();
                }
                finalBitmap = bg;
            } catch (OutOfMemoryError e) {
                Log.e("FinalEditorShow", "getFinalBitmap =" + e.getMessage());
                if (finalBitmap != null && !finalBitmap.isRecycled()) {
                    finalBitmap.recycle();
                    System.gc();
                }
                finalBitmap = null;
            }
        }
        return finalBitmap;
    }

    @Override
    public void requestLayout() {
        RectF bounds = new RectF();
        // 1920x1920 is used when the editor is not in Single mode and the source reports no size.
        int width = 1920;
        int height = 1920;
        // In Single mode the editor's current crop size is kept. Otherwise the size comes from the
        // SaveConfig.
        if (editor != null && editor.getMode() == EditorHost.EditMode.Single) {
            width = editor.getCropWidth();
            height = editor.getCropHeight();
        } else {
            SaveConfig.PhotoSize photoSize = bitmapSource.getSize();
            if (photoSize != null) {
                width = photoSize.getWidth();
                height = photoSize.getHeight();
            }
        }
        bounds.set(0, 0, width, height);
        if (editor != null) {
            // All three rectangles are identical, so after this call the crop width and height
            // equal width and height.
            editor.updateRects(bounds, bounds, bounds, false);
        }
    }
}
