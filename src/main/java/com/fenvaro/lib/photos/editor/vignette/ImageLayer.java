package com.fenvaro.lib.photos.editor.vignette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.fenvaro.lib.photos.editor.CropEditor;
import com.fenvaro.lib.photos.editor.vignette.text.editor.TextLayerEditor;
import com.fenvaro.photos.imagefilters.ItemFilter;
import com.fenvaro.photos.imagefilters.Placement;

import java.util.ArrayList;
import java.util.List;

/**
 * A text layer over the picture: its editor draws the text where the layer's placement puts it.
 * A new layer keeps the text layers the edit had below it, so the edit holds them all as one
 * filter; a layer without an editor holds no text.
 */
public class ImageLayer extends ItemFilter {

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
    private Placement placement = Placement.CENTRE;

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
     * The text layers already in the edit, drawn first; this one starts where it hides none of
     * them exactly.
     */
    public void stackOn(ImageLayer below) {
        this.below = below;
        List<Placement> taken = new ArrayList<>();
        for (int i = 0; below != null && i < below.getItemCount(); i++) {
            taken.add(below.getPlacement(i));
        }
        placement = Placement.free(taken);
    }

    /**
     * The text layers of this one, the lowest first and this one last.
     */
    public List<ImageLayer> getLayers() {
        List<ImageLayer> layers = below != null ? below.getLayers() : new ArrayList<ImageLayer>();
        if (editor != null) {
            layers.add(this);
        }
        return layers;
    }

    /**
     * A copy of this layer with an editor of its own, whose changes leave this layer as it is.
     */
    public ImageLayer copy() {
        ImageLayer copy = copy(null);
        copy.editor = editor.copyFor(copy);
        return copy;
    }

    private ImageLayer copy(ImageLayer below) {
        ImageLayer copy = new ImageLayer(context, cropEditor);
        copy.listener = listener;
        copy.editor = editor;
        copy.placement = placement;
        copy.below = below;
        return copy;
    }

    /**
     * These text layers with the given layer in place of the one at the index.
     */
    public ImageLayer withLayer(int index, ImageLayer layer) {
        List<ImageLayer> layers = getLayers();
        layers.set(index, layer);
        return restack(layers);
    }

    private ImageLayer restack(List<ImageLayer> layers) {
        ImageLayer top = new ImageLayer(context, cropEditor);
        for (ImageLayer layer : layers) {
            top = layer.copy(top);
        }
        return top;
    }

    @Override
    public int getItemCount() {
        return getLayers().size();
    }

    @Override
    public Placement getPlacement(int index) {
        return getLayers().get(index).placement;
    }

    @Override
    public RectF getItemBounds(int index, int width, int height) {
        return getLayers().get(index).editor.getBounds(width, height);
    }

    @Override
    public ImageLayer withPlacement(int index, Placement placement) {
        ImageLayer moved = getLayers().get(index).copy(null);
        moved.placement = placement;
        return withLayer(index, moved);
    }

    @Override
    public ImageLayer without(int index) {
        List<ImageLayer> layers = getLayers();
        layers.remove(index);
        return restack(layers);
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
            canvas.save();
            canvas.concat(placement.getMatrix(width, height));
            editor.draw(canvas, width, height);
            canvas.restore();
        }
    }
}
