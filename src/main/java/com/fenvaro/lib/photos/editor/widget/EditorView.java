package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenvaro.photos.imagefilters.GeometryFilter;
import com.fenvaro.photos.imagefilters.GeometryFilter.ImageFilterModel;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ItemFilter;
import com.fenvaro.photos.imagefilters.Placement;
import com.fenvaro.photos.imageprocs.ImagePipeline;
import com.fenvaro.photos.imageprocs.crop.CropRatio;
import com.fenvaro.photos.imageprocs.history.History;

import java.util.List;

/**
 * Shows the picture as its history's current record makes it, or with a filter on trial while a
 * panel is open, or the original while the compare button is held. Applying a filter adds a
 * record to the history. The items over the picture (texts, stickers) follow the fingers: one
 * drags an item, two scale and turn it, a tap selects it, and the corner of the selected one
 * removes it.
 */
public class EditorView extends View {

    /**
     * Hears a tap choose an item, and a move or a removal add a record to the history.
     */
    public interface ItemListener {
        void onItemSelected(ItemFilter items, int index);

        void onItemChanged();
    }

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
    /**
     * The filters the shown picture was drawn with: the record's, then those on trial.
     */
    private List<ImageFilter> shownFilters = java.util.Collections.emptyList();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ItemListener itemListener;
    private Class<?> selectedKind;
    private int selectedItem;
    /**
     * The gesture on an item: the item as touched, its placement and the fingers' middle, span
     * and angle when the gesture (or its last change of fingers) began, and the item as moved.
     */
    private ItemFilter touchedItems;
    private int touchedIndex;
    private Placement startPlacement;
    private float[] startFingers;
    private float downX;
    private float downY;
    private ItemFilter movedItems;
    private boolean deleting;

    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(framePaint.getStrokeWidth());
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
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
        shownFilters = showingOriginal ? java.util.Collections.<ImageFilter>emptyList() : filters;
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
        // The selection stays only while the trial is the selected item's own (a text open again
        // in its panel): the same items, one of them changed.
        ItemFilter selected = itemsOf(current(), selectedKind);
        if (selected == null || filters.size() != 1 || filters.get(0).getClass() != selectedKind
                || ((ItemFilter) filters.get(0)).getItemCount() != selected.getItemCount()) {
            selectedKind = null;
        }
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
            Matrix inverse = new Matrix();
            updateDrawMatrix().invert(inverse);
            inverse.mapPoints(point);
        }
        return point;
    }

    /**
     * The points of this view over points of the shown picture (x and y after each other).
     */
    public float[] toViewPoints(float... points) {
        float[] mapped = points.clone();
        updateDrawMatrix().mapPoints(mapped);
        return mapped;
    }

    /**
     * The picture fits the view and stands in its middle.
     */
    private Matrix updateDrawMatrix() {
        float scale = Math.min(getWidth() / (float) shown.getWidth(), getHeight() / (float) shown.getHeight());
        float dx = (getWidth() - shown.getWidth() * scale) / 2f;
        float dy = (getHeight() - shown.getHeight() * scale) / 2f;
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(dx, dy);
        return drawMatrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown == null || shown.isRecycled()) {
            return;
        }
        canvas.drawBitmap(shown, updateDrawMatrix(), paint);
        if (cropMode) {
            float[] corners = toViewPoints(0, 0, shown.getWidth(), shown.getHeight());
            canvas.drawRect(corners[0], corners[1], corners[2], corners[3], framePaint);
        }
        float[] corners = selectedCorners();
        if (corners != null) {
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
            }
            // The removing corner: a dark disc with a white cross.
            float radius = handleRadius();
            handlePaint.setColor(Color.DKGRAY);
            canvas.drawCircle(corners[0], corners[1], radius, handlePaint);
            handlePaint.setColor(Color.WHITE);
            float arm = radius / 2f;
            canvas.drawLine(corners[0] - arm, corners[1] - arm, corners[0] + arm, corners[1] + arm, handlePaint);
            canvas.drawLine(corners[0] - arm, corners[1] + arm, corners[0] + arm, corners[1] - arm, handlePaint);
        }
    }

    private float handleRadius() {
        return 12f * getResources().getDisplayMetrics().density;
    }

    /**
     * The last filter of this kind in the list, or null.
     */
    private static ItemFilter itemsOf(List<ImageFilter> filters, Class<?> kind) {
        ItemFilter items = null;
        for (ImageFilter filter : filters) {
            if (filter.getClass() == kind) {
                items = (ItemFilter) filter;
            }
        }
        return items;
    }

    /**
     * The corners of the selected item as shown, in this view, or null.
     */
    private float[] selectedCorners() {
        ItemFilter items = itemsOf(shownFilters, selectedKind);
        if (items == null || selectedItem >= items.getItemCount() || shown == null || shown.isRecycled()) {
            return null;
        }
        return toViewPoints(items.getCorners(selectedItem, shown.getWidth(), shown.getHeight()));
    }

    /**
     * A gesture that begins on an item is the item's; one that begins on the picture goes on to
     * the view's own touch handling, and clears the selection.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return onItemTouch(event) || super.dispatchTouchEvent(event);
    }

    private boolean onItemTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchedItems = null;
            float[] corners = selectedCorners();
            deleting = corners != null && previewModel == null
                    && Math.hypot(event.getX() - corners[0], event.getY() - corners[1]) <= 1.5f * handleRadius();
            if (!deleting && preview.isEmpty() && previewModel == null && shown != null) {
                float[] point = toBitmapPoint(event.getX(), event.getY());
                for (int i = shownFilters.size() - 1; i >= 0 && touchedItems == null; i--) {
                    if (shownFilters.get(i) instanceof ItemFilter) {
                        ItemFilter items = (ItemFilter) shownFilters.get(i);
                        touchedIndex = items.indexAt(point[0], point[1], shown.getWidth(), shown.getHeight());
                        touchedItems = touchedIndex >= 0 ? items : null;
                    }
                }
                selectedKind = touchedItems != null ? touchedItems.getClass() : null;
                selectedItem = touchedIndex;
                downX = event.getX();
                downY = event.getY();
                movedItems = null;
                if (touchedItems != null) {
                    startGesture(event, -1);
                }
                invalidate();
            }
            return deleting || touchedItems != null;
        }
        if (deleting) {
            if (action == MotionEvent.ACTION_UP) {
                deleting = false;
                ItemFilter items = itemsOf(shownFilters, selectedKind);
                selectedKind = null;
                applyFilter(items.without(selectedItem));
                if (itemListener != null) {
                    itemListener.onItemChanged();
                }
            }
            return true;
        }
        if (touchedItems == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            startGesture(event, -1);
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            startGesture(event, event.getActionIndex());
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (movedItems != null || event.getPointerCount() > 1 || Math.hypot(event.getX() - downX, event.getY() - downY)
                    > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                float[] fingers = fingers(event, -1);
                movedItems = touchedItems.withPlacement(touchedIndex, startPlacement.moved(
                        (fingers[0] - startFingers[0]) / shown.getWidth(), (fingers[1] - startFingers[1]) / shown.getHeight(),
                        fingers[2] / startFingers[2], fingers[3] - startFingers[3]));
                preview = java.util.Collections.<ImageFilter>singletonList(movedItems);
                refresh();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            ItemFilter touched = touchedItems;
            touchedItems = null;
            if (movedItems != null && action == MotionEvent.ACTION_UP) {
                applyFilter(movedItems);
                if (itemListener != null) {
                    itemListener.onItemChanged();
                }
            } else if (movedItems != null) {
                previewFilters(java.util.Collections.<ImageFilter>emptyList());
            } else if (itemListener != null && action == MotionEvent.ACTION_UP) {
                itemListener.onItemSelected(touched, touchedIndex);
            }
        }
        return true;
    }

    /**
     * A gesture begins again from where the item stands, with the fingers that stay down.
     */
    private void startGesture(MotionEvent event, int lifted) {
        startPlacement = (movedItems != null ? movedItems : touchedItems).getPlacement(touchedIndex);
        startFingers = fingers(event, lifted);
    }

    /**
     * The middle, span and angle of the first two fingers down but the lifted one, on the shown
     * picture; one finger is its own middle.
     */
    private float[] fingers(MotionEvent event, int lifted) {
        float[] points = new float[4];
        int count = 0;
        for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
            if (i != lifted) {
                float[] point = toBitmapPoint(event.getX(i), event.getY(i));
                points[count * 2] = point[0];
                points[count * 2 + 1] = point[1];
                count++;
            }
        }
        if (count < 2) {
            return new float[]{points[0], points[1], 1f, 0f};
        }
        float dx = points[2] - points[0];
        float dy = points[3] - points[1];
        return new float[]{(points[0] + points[2]) / 2f, (points[1] + points[3]) / 2f,
                Math.max(1f, (float) Math.hypot(dx, dy)), (float) Math.toDegrees(Math.atan2(dy, dx))};
    }
}
