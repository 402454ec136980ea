package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.photos.imagefilters.GeometryFilter;
import com.fenvaro.photos.imagefilters.GeometryFilter.ImageFilterModel;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imageprocs.ImagePipeline;
import com.fenvaro.photos.imageprocs.crop.CropRatio;
import com.fenvaro.photos.imageprocs.history.History;

import java.util.List;

/**
 * Shows the picture as its history's current record makes it, or with a filter on trial while a
 * panel is open, or the original while the compare button is held. Applying a filter adds a
 * record to the history.
 */
public class EditorView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix drawMatrix = new Matrix();
    private final RectF cropRect = new RectF();
    private Bitmap source;
    private Bitmap shown;
    private History history;
    private List<ImageFilter> preview = java.util.Collections.emptyList();
    private ImageFilterModel previewModel;
    private CropRatio cropRatio = CropRatio.Free;
    private boolean cropMode;
    private boolean showingOriginal;

    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    public void setSource(Bitmap source, History history) {
        this.source = source;
        this.history = history;
        refresh();
    }

    public History getHistory() {
        return history;
    }

    /**
     * The picture as shown now.
     */
    public Bitmap getBitmap() {
        return shown;
    }

    /**
     * Draws again from the history's current record and the filter on trial.
     */
    public void refresh() {
        if (source == null) {
            return;
        }
        if (previewModel == null) {
            cropRatio = committedModel().getCropRatio();
        }
        List<ImageFilter> filters = current();
        if (previewModel != null) {
            ImageFilterModel model = new ImageFilterModel(previewModel);
            model.setCropRatio(cropRatio);
            filters = ImagePipeline.withFilter(filters, new GeometryFilter(model));
        }
        for (ImageFilter filter : preview) {
            filters = ImagePipeline.withFilter(filters, filter);
        }
        Bitmap next = showingOriginal ? source : ImagePipeline.render(source, filters);
        if (shown != null && shown != source && shown != next) {
            shown.recycle();
        }
        shown = next;
        invalidate();
    }

    private List<ImageFilter> current() {
        return history != null ? history.current() : java.util.Collections.<ImageFilter>emptyList();
    }

    private ImageFilterModel committedModel() {
        for (ImageFilter filter : current()) {
            if (filter instanceof GeometryFilter) {
                return ((GeometryFilter) filter).getModel();
            }
        }
        return new ImageFilterModel();
    }

    public void showOriginal(boolean original) {
        showingOriginal = original;
        refresh();
    }

    /**
     * Puts a filter on trial over the current record; null takes it off.
     */
    public void previewFilter(ImageFilter filter) {
        previewFilters(filter == null ? java.util.Collections.<ImageFilter>emptyList()
                : java.util.Collections.singletonList(filter));
    }

    /**
     * Puts a chain of filters on trial over the current record.
     */
    public void previewFilters(List<ImageFilter> filters) {
        preview = filters;
        refresh();
    }

    /**
     * Adds the filter to the edit as a new history record.
     */
    public void applyFilter(ImageFilter filter) {
        applyFilters(java.util.Collections.singletonList(filter));
    }

    /**
     * Adds a chain of filters to the edit as one new history record.
     */
    public void applyFilters(List<ImageFilter> filters) {
        preview = java.util.Collections.emptyList();
        previewModel = null;
        if (history != null) {
            List<ImageFilter> next = history.current();
            for (ImageFilter filter : filters) {
                next = ImagePipeline.withFilter(next, filter);
            }
            history.push(next);
        }
        refresh();
    }

    public ImageFilterModel getCurrentParameter() {
        return committedModel();
    }

    public void updateParameter(ImageFilterModel model) {
        previewModel = new ImageFilterModel(model);
        refresh();
    }

    public void commitParameter(ImageFilterModel model) {
        model.setCropRatio(cropRatio);
    }

    public void setGeometryFilter(ImageFilter filter) {
        applyFilter(filter);
    }

    public CropRatio getCropRatio() {
        return committedModel().getCropRatio();
    }

    public void setCropRatio(CropRatio ratio) {
        cropRatio = ratio;
    }

    public RectF getCropRectF() {
        return new RectF(cropRect);
    }

    public void setCropRect(RectF rect, boolean animate) {
        cropRect.set(rect);
    }

    public void refreshCrop() {
        refresh();
    }

    public void setCropMode(boolean cropMode) {
        this.cropMode = cropMode;
        invalidate();
    }

    public void setCropState(boolean cropping) {
        if (!cropping) {
            previewModel = null;
            refresh();
        }
    }

    public void exitCrop() {
        cropMode = false;
        previewModel = null;
        refresh();
    }

    public int getEditorWidth() {
        return getWidth();
    }

    public int getEditorHeight() {
        return getHeight();
    }

    /**
     * The point of the shown picture under a point of this view, as onDraw places the picture.
     */
    public float[] toBitmapPoint(float x, float y) {
        float[] point = {x, y};
        if (shown != null && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min(getWidth() / (float) shown.getWidth(), getHeight() / (float) shown.getHeight());
            point[0] = (x - (getWidth() - shown.getWidth() * scale) / 2f) / scale;
            point[1] = (y - (getHeight() - shown.getHeight() * scale) / 2f) / scale;
        }
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown == null || shown.isRecycled()) {
            return;
        }
        float scale = Math.min(getWidth() / (float) shown.getWidth(), getHeight() / (float) shown.getHeight());
        float dx = (getWidth() - shown.getWidth() * scale) / 2f;
        float dy = (getHeight() - shown.getHeight() * scale) / 2f;
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(dx, dy);
        canvas.drawBitmap(shown, drawMatrix, paint);
        if (cropMode) {
            canvas.drawRect(dx, dy, dx + shown.getWidth() * scale, dy + shown.getHeight() * scale, framePaint);
        }
    }
}
