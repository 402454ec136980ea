package com.fenvaro.lib.photos.editor.vignette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.fenvaro.lib.photos.editor.CropEditor;
import com.fenvaro.lib.photos.editor.vignette.text.editor.TextLayerEditor;
import com.fenvaro.photos.imagefilters.ImageFilter;

/**
 * A text layer over the picture: its editor draws the text. A new layer keeps the text layers
 * the edit had below it, so the edit holds them all as one filter.
 */
public class ImageLayer extends ImageFilter {

    /**
     * Hears a layer change its look, and the text panel keep or drop it.
     */
    public interface LayerListener {
        void onLayerChanged(ImageLayer layer);

        void onLayerConfirmed(ImageLayer layer);

        void onLayerCancelled(ImageLayer layer);
    }

    private final Context context;
    private final CropEditor cropEditor;
    private LayerListener listener;
    private TextLayerEditor editor;
    private ImageLayer below;

    public ImageLayer(Context context, CropEditor cropEditor) {
        this.context = context;
        this.cropEditor = cropEditor;
    }

    public Context getContext() {
        return context;
    }

    public void setListener(LayerListener listener) {
        this.listener = listener;
    }

    public LayerListener getListener() {
        return listener;
    }

    public void setEditor(TextLayerEditor editor) {
        this.editor = editor;
    }

    public TextLayerEditor getEditor() {
        return editor;
    }

    /**
     * The text layers already in the edit, drawn first.
     */
    public void stackOn(ImageLayer below) {
        this.below = below;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        draw(new Canvas(result), result.getWidth(), result.getHeight());
        return result;
    }

    private void draw(Canvas canvas, int width, int height) {
        if (below != null) {
            below.draw(canvas, width, height);
        }
        if (editor != null) {
            editor.draw(canvas, width, height);
        }
    }
}
