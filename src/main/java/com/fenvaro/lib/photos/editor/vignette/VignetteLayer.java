/*
 * Draws one photo in the editor with an optional darken/brighten overlay, and lets the user place
 * a vignette focus or pick a white-balance point on it. The bitmap is drawn through drawMatrix,
 * which updateMatrix or onTransformChanged rebuild from baseRect (full image size), displayRect
 * (crop) and viewBounds (view space). In editing mode handleTouch moves, rotates or pinches a
 * radial circle or a pair of parallel lines; updateFilterPreview then maps the center from view
 * pixels to bitmap pixels and submits a VignetteFilter preview request to the editor host. In
 * selection mode the same mapping feeds applyWhiteBalance, which submits an ImageFilterWBalance
 * request instead. Each request lists this layer as its listener, so results return through
 * onImageLoaded, which swaps the bitmap, updates the rects and the crop controller, and redraws;
 * serialize and createRequestGroup save and rebuild the layer state as JSON.
 */
package com.fenvaro.lib.photos.editor.vignette;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;

import androidx.core.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.CropEditor;
import com.fenvaro.lib.photos.editor.DimenRes;
import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.StringRes;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.listener.GestureHandler;
import com.fenvaro.lib.photos.editor.listener.LayerCallback;
import com.fenvaro.lib.photos.editor.listener.LayerInfo;
import com.fenvaro.lib.photos.editor.listener.VignetteListener;
import com.fenvaro.lib.photos.editor.util.ImageUtils;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterWBalance;
import com.fenvaro.photos.imagefilters.VignetteFilter;
import com.fenvaro.photos.imagefilters.VignetteFilter.VignetteParams;
import com.fenvaro.photos.imagefilters.model.ImageFilterModel;
import com.fenvaro.photos.imagefilters.options.FilterOptions;
import com.fenvaro.photos.imagefilters.params.FilterParams;
import com.fenvaro.photos.imageprocs.CropController;
import com.fenvaro.photos.imageprocs.ImageLoadListener;
import com.fenvaro.photos.imageprocs.ImageRequest;
import com.fenvaro.photos.imageprocs.RequestGroup;
import com.fenvaro.photos.imageprocs.RequestType;
import com.fenvaro.photos.imageprocs.crop.CropDefaults;
import com.fenvaro.photos.imageprocs.source.ImageSource;
import com.fenvaro.photos.imageprocs.source.ImageSourceCache;
import com.fenvaro.photos.imageprocs.transform.TransformResult;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the load listener for every request it builds, so both plain loads and filtered previews
 * come back through onImageLoaded.
 */
public class VignetteLayer extends BaseLayer<ImageRequest, RequestGroup<ImageRequest>>
        implements ImageLoadListener<ImageSource>,
        LayerCallback, LayerInfo, GestureHandler {

    /**
     * Stroke width for the indicator paints; borderWidth is one less, so the overlay drawable
     * reaches 2 px past each view edge.
     */
    private static final int NORMAL_STROKE_WIDTH = 3;

    /** 图片文件Uri */
    private Uri imageUri;

    /**
     * The bitmap that draw renders; it can be the latest loaded source or a cached one restored by
     * restoreCachedImage.
     */
    private Bitmap bitmap;
    /**
     * Last entry of the host's image cache, fetched lazily the first time restoreCachedImage runs.
     */
    private ImageSource cachedImage;
    /**
     * Image returned by the latest successful load; it is released when a newer one arrives.
     */
    private ImageSource sourceImage;

    private VignetteListener listener;
    private ImageFilterModel imageFilter;

    /**
     * Full image size in bitmap pixels; displayRect is the crop region in the same space and
     * equals baseRect when nothing is cropped.
     */
    private final RectF baseRect = new RectF(CropDefaults.DEFAULT_RECT);
    /**
     * False from createRequest or createRequestGroup until onImageLoaded receives a bitmap; the
     * bounds callbacks return it to the caller.
     */
    private boolean ready = true;
    private boolean selectionActive = false;

    /**
     * Size limits that are serialized and passed to each request built in createRequestGroup.
     */
    private int maxWidth;
    private int maxHeight;

    /**
     * Indicator center in view coordinates, shared by the radial circle, the linear handle and the
     * white-balance crosshair.
     */
    private float centerX = 0;
    private float centerY = 0;
    private int strokeColor = Color.WHITE;
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF(CropDefaults.DEFAULT_RECT);
    private boolean cropping = false;
    private TransformResult transformResult;
    private final RectF savedRect = new RectF(CropDefaults.DEFAULT_RECT);
    /**
     * Area the layer draws into; updateBounds sets it to (0,0,w,h) while not cropping, and
     * onViewBoundsChanged copies the given bounds.
     */
    private RectF viewBounds = new RectF();
    private int borderWidth = NORMAL_STROKE_WIDTH - 1;
    /**
     * Overlay alpha from 0 to 255, derived from vignetteProgress in setVignetteProgress.
     */
    private int vignetteAlpha = 0;
    private Drawable vignetteDrawable;
    private VignetteParams vignetteParams;
    private ImageFilterWBalance.Params whiteBalance;
    private boolean vignetteVisible = false;
    /**
     * 100 is neutral (alpha 0); lower values darken and higher values brighten the overlay.
     */
    private int vignetteProgress = 100;
    /**
     * The focus indicator is drawn only while editing is true and idle is false; idle returns to
     * true after a pause, a cancel, or the end of the pulse animation.
     */
    private boolean editing = false;
    private boolean idle = true;
    private Handler handler;
    private float touchDownX = 0f;
    private float touchDownY = 0f;
    /**
     * Radius of the radial circle in view pixels, and the half-gap between the linear lines
     * measured perpendicular to them.
     */
    private float focusRadius = 150f;
    private Paint strokePaint;
    private Paint dashPaint;
    private Paint fillPaint;
    private Paint handlePaint;
    /** 0: radial focus, 1: linear focus */
    private int focusType = 0;
    /**
     * Pinch state: scaling is set when a second finger goes down, scale is clamped to 0.5–3, and
     * lastSpan is the previous finger distance.
     */
    private boolean scaling = false;
    private float scale = 1.0f;
    private float lastSpan = 1;
    /**
     * Set while the pulse animation runs, so a second call to startPulseAnimation does nothing.
     */
    private boolean animating = false;
    private PaintFlagsDrawFilter drawFilter;
    private FilterParams filterParams;
    /**
     * Sent to the filter as both feather and intensity.
     */
    private int focusProgress = 90;
    /**
     * Tangent of rotationAngle; the lines are drawn as y = centerY + lineSlope * (x - centerX) ±
     * lineOffset.
     */
    private float lineSlope = 0.0f;
    private float handleRadius = 20f;
    /**
     * Chosen on ACTION_DOWN in linear mode; when true, drags move the center instead of rotating
     * the lines.
     */
    private boolean touchOnHandle = false;
    /**
     * rotationAngle is in degrees and clamped to ±89.999; baseRotation holds the angle at the last
     * ACTION_UP, and new drags are added to it.
     */
    private float rotationAngle = 0;
    private float baseRotation = 0;
    /**
     * Vertical distance from the center line to each drawn line, equal to focusRadius /
     * cos(angle); at 60° it is 2 × focusRadius, so the perpendicular gap stays focusRadius.
     */
    private float lineOffset;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    /**
     * scaleBase comes from the transform filter; scaleX and scaleY are full-to-crop ratios set by
     * onTransformed, and getTotalScaleX/Y multiply them.
     */
    private float scaleBase = 1.0f;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * Passed as the single-image size to each request in createRequestGroup; the dimensions are
     * serialized with the rest of the state.
     */
    private int singleWidth = 1920;
    private int singleHeight = 1920;
    private int handleColor = Color.BLUE;
    /**
     * While pulsing, dot rings are drawn around the indicator; pulseStage (0–4) controls which
     * rings show, and handleSize is the largest dot radius.
     */
    private boolean pulsing = false;
    private float handleSize = 3f;
    private int pulseStage = 0;

    public VignetteLayer(Context context, CropEditor editor) {
        super(context, editor);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // Clears no flags and adds antialiasing and bitmap filtering to everything drawn on a
        // canvas this filter is set on.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        vignetteDrawable = context.getResources().getDrawable(DrawableRes.ICON_BRIGHTEN);
        // Alpha starts at 0, so the overlay stays invisible until setVignetteProgress picks a
        // drawable and an alpha.
        vignetteDrawable.setAlpha(vignetteAlpha);
        Resources res = context.getResources();
        // Resource dimensions replace the field defaults for the circle radius, the handle radius
        // and the dot size.
        focusRadius = res.getDimensionPixelOffset(DimenRes.FOCUS_RADIUS);
        handleRadius = res.getDimensionPixelOffset(DimenRes.HANDLE_RADIUS);
        handleSize = res.getDimensionPixelOffset(DimenRes.HANDLE_SIZE);
        handleColor = context.getResources().getColor(ColorRes.HANDLE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        //dash path
        final float intervals[] = new float[]{20f, 20f, 20f, 20f, 20f};
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStrokeWidth(NORMAL_STROKE_WIDTH);
        dashPaint.setPathEffect(new DashPathEffect(intervals, 1.0f));
        // Fills the linear-mode handle; handleTouch switches its color to handleColor while the
        // handle is held.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStrokeWidth(NORMAL_STROKE_WIDTH);
        // Draws the pulse dots; the animation changes its alpha on every frame.
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStrokeCap(Paint.Cap.ROUND);
        handlePaint.setStrokeJoin(Paint.Join.ROUND);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(NORMAL_STROKE_WIDTH);

        // Runs on the main looper and posts the delayed return to the idle state after a touch
        // ends.
        handler = new RedrawHandler(this);
    }

    /**
     * The grab area is twice the drawn handle radius; with handleRadius 20, a touch within 40 px
     * of the center counts.
     */
    private boolean isNearHandle(float x, float y) {
        double distance = Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
        return distance < handleRadius * 2;
    }

    /**
     * Keeps the whole handle inside a view area of viewBounds width and height, starting at 0;
     * with width 1000 and handleRadius 20, centerX stays between 20 and 980.
     */
    private void clampCenter() {
        if (centerX <= handleRadius)
            centerX = handleRadius;

        if (centerY <= handleRadius)
            centerY = handleRadius;

        if (centerX > viewBounds.width() - handleRadius)
            centerX = viewBounds.width() - handleRadius;

        if (centerY > viewBounds.height() - handleRadius)
            centerY = viewBounds.height() - handleRadius;
    }

    /**
     * Clamps the center into viewBounds, converts it to bitmap pixels and submits a white-balance
     * preview, but only after onWhiteBalanceSelected has set whiteBalance.
     */
    private void applyWhiteBalance() {
        if (whiteBalance != null) {
            if (centerX < viewBounds.left) centerX = viewBounds.left;
            if (centerX > viewBounds.right) centerX = viewBounds.right;
            if (centerY < viewBounds.top) centerY = viewBounds.top;
            if (centerY > viewBounds.bottom) centerY = viewBounds.bottom;

            Matrix matrix = new Matrix();
            float[] point = new float[]{centerX, centerY};
            // Scales displayRect to view size; matrixRect then has the view's width and height, so
            // the ratios below become view size over bitmap size.
            matrix.postScale(viewBounds.width() / displayRect.width(), viewBounds.height() / displayRect.height());

            RectF matrixRect = new RectF();
            matrix.mapRect(matrixRect, displayRect);
            matrix.postTranslate(-matrixRect.left, -matrixRect.top);
            matrix.mapPoints(point);

            // With a view 1080 wide and a bitmap 2160 wide, scaleX is 0.5, so centerX 540 becomes
            // realX 1080.
            float scaleX = matrixRect.width() / bitmap.getWidth();
            float scaleY = matrixRect.height() / bitmap.getHeight();
            float realX = centerX / scaleX;
            float realY = centerY / scaleY;
            whiteBalance.setPoint(baseRect, (int) realX, (int) realY);
            // Without a host nothing is submitted; the point is still stored in whiteBalance.
            EditorHost host = editor.getHost();
            if (host != null) {
                Pair filter = new Pair<>(ImageFilterWBalance.class, new ImageFilterWBalance.Params(whiteBalance));
                ImageRequest imageRequest = new ImageRequest(RequestType.Preview, 2);
                imageRequest.setImageUri(imageUri);
                imageRequest.setFilters(Collections.singletonList(filter));
                imageRequest.setListener(this);
                host.submit(imageRequest);
            }
        }
    }

    /**
     * Converts the current indicator to bitmap-space vignette parameters and submits a preview
     * request; it does nothing until setVignetteParams and a loaded bitmap exist.
     */
    private void updateFilterPreview(boolean resetScale) {
        if (vignetteParams != null && bitmap != null) {
            Matrix matrix = new Matrix();
            final float vW = viewBounds.width();
            final float vH = viewBounds.height();
            float[] point = new float[]{centerX, centerY};
            matrix.postScale(vW / displayRect.width(), vH / displayRect.height());

            RectF matrixRect = new RectF();
            matrix.mapRect(matrixRect, displayRect);
            matrix.postTranslate(-matrixRect.left, -matrixRect.top);
            matrix.mapPoints(point);

            //preset
            if (resetScale) {
                // Resets the radius to a fifth of the shorter view side; a 1080×720 view gives
                // 144.
                float dim = Math.min(vW, vH);
                focusRadius = dim / 5.0f;
            }

            //actual scale width
            float scaleW = matrixRect.width() / bitmap.getWidth();
            // View-to-bitmap ratios used to turn the view-space center and radius into bitmap
            // pixels.
            float scaleH = matrixRect.height() / bitmap.getHeight();
            //real x, y
            float realX = centerX / scaleW;
            float realY = centerY / scaleH;

            //crop apply
            if (cropping && baseRect != null) {
                // While cropping, the point is scaled by the crop-to-full ratio and shifted by the
                // crop origin; with displayRect (100,50,1100,550) in a 2000×1000 base, the ratio
                // is 0.5 and realX 400 becomes 300.
                float scaleActualW = displayRect.width() / baseRect.width();
                float scaleActualH = displayRect.height() / baseRect.height();
                realX = realX * scaleActualW + displayRect.left;
                realY = realY * scaleActualH + displayRect.top;
                vignetteParams.setCropScale(Math.max(scaleActualW, scaleActualH));
            }
            vignetteParams.setCenter(realX, realY);
            if (focusType == 1) {
                // At exactly ±90 degrees the cosine is zero, so the offset is taken as the radius
                // itself.
                if (Math.abs(rotationAngle) == 90) {
                    lineOffset = focusRadius;
                } else {
                    lineOffset = (float) (focusRadius * 2.0f / Math.cos(Math.PI * rotationAngle / 180.0)) / 2.0f;
                }

                // Dividing by scaleW turns the view-pixel distance into bitmap pixels; the linear
                // case sends the vertical offset rather than the perpendicular gap.
                vignetteParams.setRadius(lineOffset / scaleW);
            } else {
                vignetteParams.setRadius(focusRadius / scaleW);
            }

            //set params
            vignetteParams.setFeather(focusProgress);
            vignetteParams.setIntensity(focusProgress);
            vignetteParams.setSlope(lineSlope);
            vignetteParams.setFilterParams(filterParams);

            EditorHost host = editor.getHost();
            if (host != null) {
                // A new VignetteParams built from the current one is placed in the request's
                // filter list.
                Pair filter = new Pair<>(VignetteFilter.class, new VignetteParams(vignetteParams));
                ImageRequest imageRequest = new ImageRequest(RequestType.Preview, 2);
                imageRequest.setImageUri(imageUri);
                imageRequest.setFilters(Collections.singletonList(filter));
                imageRequest.setListener(this);
                host.submit(imageRequest);
            }
        }
    }

    /**
     * Rotates the canvas 10° about the center 36 times, a full turn, so each row of dots becomes a
     * ring and the canvas ends where it started.
     */
    private void drawDotRing(Canvas canvas) {
        final float minR = handleSize * 0.9f;
        final float midR = handleSize * 0.95f;

        for (int i = 1; i <= 36; i++) {
            // Rings sit at 1.15, 1.3 and 1.45 × focusRadius; stages 0–1 show all three, stage 2
            // the outer two, stage 3 only the outermost, and stage 4 none, so the rings vanish
            // from the inside out.
            if (pulseStage == 1 || pulseStage == 0) {
                canvas.drawCircle(centerX + (focusRadius * 1.15f), centerY, handleSize, handlePaint);
                canvas.drawCircle(centerX + (focusRadius * 1.3f), centerY, midR, handlePaint);
                canvas.drawCircle(centerX + (focusRadius * 1.45f), centerY, minR, handlePaint);
            } else if (pulseStage == 2) {
                canvas.drawCircle(centerX + (focusRadius * 1.3f), centerY, midR, handlePaint);
                canvas.drawCircle(centerX + (focusRadius * 1.45f), centerY, minR, handlePaint);
            } else if (pulseStage == 3) {
                canvas.drawCircle(centerX + (focusRadius * 1.45f), centerY, minR, handlePaint);
            }
            canvas.rotate(10.0f, centerX, centerY);
        }
    }

    /**
     * A new animator is created on each call, so the animating flag alone blocks an overlapping
     * pulse.
     */
    private void startPulseAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        if (!animating && !animator.isRunning()) {
            animator.setDuration(720);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    // Dot alpha rises from 30 toward 210 with the accelerating curve.
                    handlePaint.setAlpha(30 + (int) (alpha * 180f));
                    long duration = animation.getCurrentPlayTime();
                    // The 720 ms run is split into four 180 ms stages; for example, play time 400
                    // falls in stage 3.
                    if (duration < 180) {
                        pulseStage = 1;
                    } else if (duration < 360) {
                        pulseStage = 2;
                    } else if (duration < 540) {
                        pulseStage = 3;
                    } else if (duration < 720) {
                        pulseStage = 4;
                    }
                    refresh();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Zeroes the slope so the straight dot rows of drawGridDots line up with the
                    // lines, and clears idle so the indicator is drawn during the pulse.
                    lineSlope = 0.0f;
                    pulseStage = 0;
                    pulsing = true;
                    idle = false;
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the indicator again and sends a preview for the current center and
                    // radius.
                    idle = true;
                    pulsing = false;
                    animating = false;
                    updateFilterPreview(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * Linear-mode pulse: 30 columns of dots across the view width, in rows above and below centerY
     * at the same 1.15/1.3/1.45 radius multiples; a 1080-wide view spaces them 36 px apart, ending
     * at x = 1080.
     */
    private void drawGridDots(Canvas canvas) {
        final float minR = handleSize * 0.9f;
        final float midR = handleSize * 0.95f;
        final float step = 30;
        final float deltaR = viewBounds.width() / step;
        final float r0 = 1.15f * focusRadius;
        final float r1 = 1.3f * focusRadius;
        final float r2 = 1.45f * focusRadius;
        for (int i = 1; i <= step; i++) {
            if (pulseStage == 1 || pulseStage == 0) {
                canvas.drawCircle(i * deltaR, centerY - r0, handleSize, handlePaint);
                canvas.drawCircle(i * deltaR, centerY - r1, midR, handlePaint);
                canvas.drawCircle(i * deltaR, centerY - r2, minR, handlePaint);
                canvas.drawCircle(i * deltaR, centerY + r0, handleSize, handlePaint);
                canvas.drawCircle(i * deltaR, centerY + r1, midR, handlePaint);
                canvas.drawCircle(i * deltaR, centerY + r2, minR, handlePaint);
            } else if (pulseStage == 2) {
                canvas.drawCircle(i * deltaR, centerY - r1, midR, handlePaint);
                canvas.drawCircle(i * deltaR, centerY - r2, minR, handlePaint);
                canvas.drawCircle(i * deltaR, centerY + r1, midR, handlePaint);
                canvas.drawCircle(i * deltaR, centerY + r2, minR, handlePaint);
            } else if (pulseStage == 3) {
                canvas.drawCircle(i * deltaR, centerY - r2, minR, handlePaint);
                canvas.drawCircle(i * deltaR, centerY + r2, minR, handlePaint);
            }
        }
    }

    /**
     * With force, scales the crop region to fill the view; otherwise it scales the full image. A
     * transformed filter replaces the plain scale with its own matrix.
     */
    private void updateMatrix(boolean force) {
        float scaleW = viewBounds.width() / (force ? displayRect.width() : baseRect.width());
        float scaleH = viewBounds.height() / (force ? displayRect.height() : baseRect.height());
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);

        RectF matrixRect = new RectF();
        matrix.mapRect(matrixRect, baseRect);
        if (imageFilter != null && imageFilter.isTransformed()) {
            matrix = imageFilter.getMatrix(baseRect, matrixRect);
        }
        drawMatrix.set(matrix);

        // Shifts so the crop's top-left lands at the view origin; a view 1000 wide over a crop 500
        // wide starting at x=200 gives scale 2 and a shift of -400.
        if (force) {
            matrix.reset();
            matrix.postScale(scaleW, scaleH);
            matrix.mapRect(matrixRect, displayRect);
            drawMatrix.postTranslate(-matrixRect.left, -matrixRect.top);
        }
    }

    /**
     * Needs vignetteParams to be set. The angle swept from the down point is made negative when
     * the finger is above it, then added to the angle kept from the previous drag.
     */
    private void updateRotation(float x, float y) {
        float curAngle = angleBetween(touchDownX, touchDownY, x, y);
        if (y < touchDownY) {
            curAngle = -curAngle;
        }

        curAngle = baseRotation + curAngle;
        rotationAngle = curAngle;
        if (curAngle > 360) {
            rotationAngle = curAngle - 360;
        }
        if (rotationAngle < -360) {
            rotationAngle = rotationAngle + 360;
        }

        // Stopping just short of 90° keeps the tangent finite; at 45° lineSlope is 1.
        if (rotationAngle >= 89.999f) {
            rotationAngle = 89.999f;
        } else if (rotationAngle <= -89.999f) {
            rotationAngle = -89.999f;
        }
        lineSlope = (float) Math.tan(Math.PI * rotationAngle / 180.0);
        vignetteParams.setSlope(lineSlope);
    }

    /**
     * Holds the layer through a WeakReference, so a pending delayed message does not keep it in
     * memory; message 0 returns the layer to idle and redraws, which hides the indicator.
     */
    private static class RedrawHandler extends Handler {

        private final WeakReference<VignetteLayer> owner;

        public RedrawHandler(VignetteLayer owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VignetteLayer layer = owner.get();
            if (layer != null && msg.what == 0) {
                layer.idle = true;
                layer.refresh();
            }
        }
    }

    /**
     * Wraps the given filter list in a single preview request for this layer's image, with the
     * reset flag passed through.
     */
    @Override
    public List<ImageRequest> createFilterRequests(List<Pair<Class<? extends ImageFilter>, ? extends FilterOptions>> list, boolean reset) {
        ImageRequest imageRequest = new ImageRequest(RequestType.Preview, 2);
        imageRequest.setImageUri(imageUri);
        imageRequest.setFilters(list);
        imageRequest.setListener(this);
        imageRequest.setReset(reset);
        return Collections.singletonList(imageRequest);
    }

    /**
     * A crop is restored only if displayRect differs from the default rect; savedRect replaces it
     * only when it is more than 2 px wide, so an empty saved crop is ignored.
     */
    @Override
    public void restoreCrop() {
        if (!CropDefaults.DEFAULT_RECT.equals(displayRect)) {
            CropController controller = null;
            if (editor != null) {
                controller = editor.getCropController();
            }
            if (controller != null) {
                cropping = true;
                if (savedRect.width() > 2) {
                    displayRect.set(savedRect);
                }
                controller.setCropRect(baseRect, displayRect, true);
            }
        } else {
            cropping = false;
        }
    }

    /**
     * Replaces drawMatrix with the filter's mapping of the full image into viewBounds and keeps
     * the filter for updateMatrix, getRotation and getMirror.
     */
    @Override
    public void onTransformChanged(ImageFilterModel filter) {
        Matrix m = filter.getMatrix(baseRect, viewBounds);
        scaleBase = filter.getScale();
        this.imageFilter = filter;
        drawMatrix.set(m);
        refresh();
    }

    @Override
    public void onImageLoaded(ImageSource image) {
        // The previous source is released before it is replaced. A null bitmap leaves
        // sourceImage, bitmap, rects and the listener untouched.
        Bitmap bitmap = image.getBitmap();
        if (bitmap != null) {
            if (sourceImage != null) {
                sourceImage.release();
            }
            sourceImage = image;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // If a crop is active, only displayRect resets to the new full size; if not, both
            // rects do. For example, a 4000×3000 uncropped base and a 2000×1500 result set both
            // rects to 2000×1500.
            if (baseRect.width() != w || baseRect.height() != h) {
                if (!displayRect.equals(baseRect)) {
                    displayRect.set(0, 0, w, h);
                } else {
                    baseRect.set(0, 0, w, h);
                    displayRect.set(baseRect);
                }

                if (editor != null) {
                    CropController controller = editor.getCropController();
                    if (controller != null) {
                        controller.setCropRect(baseRect, displayRect, false);
                    }
                }
            }
            if (listener != null) {
                listener.onSourceChanged(image.getInfo());
            }
            this.bitmap = bitmap;
            // Marks the layer ready so the bounds callbacks report true.
            ready = true;
            refresh();
        }
    }

    @Override
    public int getLayerType() {
        return 2;
    }

    @Override
    public int getTitleId() {
        return StringRes.VIGNETTE_TITLE;
    }

    @Override
    public List<Uri> getImageUris() {
        return Collections.singletonList(imageUri);
    }

    /**
     * Before the first load, the single entry is null.
     */
    @Override
    public List<ImageSource> getImageSources() {
        return Collections.singletonList(sourceImage);
    }

    /**
     * Rescales the new crop from the transform's frame into full-image pixels; with a base 4000
     * wide and an old rect 1000 wide, dx is 4, so a left edge at 100 becomes 400.
     */
    @Override
    public void onTransformed(RectF oldRect, RectF newRect, TransformResult result) {
        CropController controller = null;
        if (editor != null) {
            controller = editor.getCropController();
        }
        if (controller != null) {
            cropping = true;
            Matrix m = new Matrix();
            float dx = baseRect.width() / oldRect.width();
            float dy = baseRect.height() / oldRect.height();
            m.postScale(dx, dy);
            m.mapRect(displayRect, newRect);
            // Saved so restoreCrop can reapply this crop later.
            savedRect.set(displayRect);
            controller.setCropRect(baseRect, displayRect, true);
            transformResult = result;
            scaleX = dx;
            scaleY = dy;
        }
    }

    /**
     * Uses the first two pointers, so the event must carry at least two.
     */
    private float pointerDistance(MotionEvent e) {
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Law of cosines on the triangle formed by the center and the two points; cos is capped at 1
     * so rounding cannot make acos return NaN. With the center at (0,0), p0 (10,0) and p1 (0,10):
     * a=b=10, c≈14.14, cos=0, so the result is 90°, made negative only when x1 is left of the
     * center.
     */
    private float angleBetween(float x0, float y0, float x1, float y1) {
        float centerX = this.centerX;
        float centerY = this.centerY;
        float a = (float) Math.hypot(centerX - x0, centerY - y0);
        float b = (float) Math.hypot(centerX - x1, centerY - y1);
        float c = (float) Math.hypot(x1 - x0, y1 - y0);
        float cos = (a * a + b * b - c * c) / (2 * b * a);
        float angleRadians = (float) Math.acos(cos >= 1 ? 1 : cos);
        float angle = (float) Math.toDegrees(angleRadians);
        return x1 < this.centerX ? -angle : angle;
    }

    /**
     * Resets the white-balance ring color and returns false, so the event is not consumed here.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        strokeColor = Color.WHITE;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * Returns without handling the event; handleTouch holds the layer's touch logic.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Handles touches only in selection or editing mode, and only once a bitmap exists; otherwise
     * it returns false so the event goes elsewhere.
     */
    @Override
    public boolean handleTouch(MotionEvent event) {
        if (!selectionActive && !editing || bitmap == null) {
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // In selection mode the point jumps to the finger; while editing the center stays
                // put and the down point becomes the start of a drag or rotation.
                if (!editing) {
                    centerX = event.getX();
                    centerY = event.getY();
                }
                touchDownX = event.getX();
                touchDownY = event.getY();
                if (focusType == 1) {
                    touchOnHandle = isNearHandle(touchDownX, touchDownY);
                    if (touchOnHandle) {
                        fillPaint.setColor(handleColor);
                    } else {
                        fillPaint.setColor(Color.WHITE);
                    }
                }
                idle = false;
                strokeColor = Color.WHITE;
                // The tracker is reused between gestures and recycled only on ACTION_CANCEL.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);
                if (selectionActive) {
                    applyWhiteBalance();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Selection mode re-samples the white balance at the release point.
                if (selectionActive) {
                    applyWhiteBalance();
                } else if (editing) {
                    fillPaint.setColor(Color.WHITE);
                    // Keeps the angle reached so the next drag continues from it.
                    baseRotation = rotationAngle;
                    // The release that ends a pinch only clears the flag; every other release
                    // sends a preview.
                    if (scaling) {
                        scaling = false;
                    } else {
                        updateFilterPreview(false);
                    }
                    if (handler != null) {
                        // Only the most recent release schedules the return to idle, 1500 ms
                        // later.
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 1500);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - touchDownX;
                float dy = event.getY() - touchDownY;
                // Movement counts only after leaving the touch-slop square around the down point
                // on either axis.
                boolean moved = Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                if (!scaling) {
                    if (focusType == 1) {
                        if (touchOnHandle) {
                            centerX = event.getX();
                            centerY = event.getY();
                            clampCenter();
                        } else if (moved) {
                            float x = event.getX();
                            float y = event.getY();
                            // once the touch crosses the center line, rotate around the center x
                            boolean crossed = touchDownX > centerX && x < centerX
                                    || touchDownX < centerX && x > centerX;
                            updateRotation(crossed ? centerX : x, y);
                        }
                    } else {
                        // In radial mode the circle follows the finger directly, without slop or
                        // clamping.
                        centerX = event.getX();
                        centerY = event.getY();
                    }
                }
                if (moved && idle) {
                    idle = false;
                }
                // In selection mode a white-balance request is sent only when the measured
                // velocity is zero, that is, when the finger pauses, instead of on every move.
                if (velocityTracker != null && moved && selectionActive) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    if (velocityTracker.getYVelocity() == 0 && velocityTracker.getXVelocity() == 0) {
                        applyWhiteBalance();
                    }
                }
                if (moved && editing) {
                    if (event.getPointerCount() == 2) {
                        float span = pointerDistance(event);
                        // With a view 1000 wide, a span growth of 50 gives delta 100, raises scale
                        // by 0.1 and sets focusRadius to 1000 × 1.1 / 5 = 220; the clamps limit
                        // the radius to 100–600.
                        float delta = (span - lastSpan) * 2.0f;
                        scale = scale + delta / viewBounds.width();
                        if (scale > 3.0f) {
                            scale = 3.0f;
                        }
                        if (scale < 0.5f) {
                            scale = 0.5f;
                        }
                        if (scale <= 3.0f && scale >= 0.5f) {
                            focusRadius = viewBounds.width() * scale / 5.0f;
                        }
                        lastSpan = span;
                        updateFilterPreview(false);
                    } else if (event.getPointerCount() == 1 && !scaling) {
                        updateFilterPreview(false);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Hides the indicator at once and returns the velocity tracker.
                idle = true;
                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The second finger starts a pinch and records the starting span.
                if (editing) {
                    scaling = true;
                    lastSpan = pointerDistance(event);
                }
                break;
            }
            default:
                break;
        }
        // Every handled event redraws and is consumed.
        refresh();
        return true;
    }

    /**
     * Redraws only when selection turns off, to remove the crosshair.
     */
    @Override
    public void setSelectionActive(boolean occupied) {
        this.selectionActive = occupied;
        if (!occupied) {
            refresh();
        }
    }

    @Override
    public void clearSelection() {
        selectionActive = false;
    }

    @Override
    public void refresh() {
        if (editor != null) {
            editor.requestRender();
        }
    }

    /**
     * Enters point-picking mode with the crosshair centered in the preview area.
     */
    @Override
    public void onWhiteBalanceSelected(ImageFilterWBalance.Params params) {
        selectionActive = true;
        this.whiteBalance = params;
        centerX = getPreviewWidth() / 2.0f;
        centerY = getPreviewHeight() / 2.0f;
        refresh();
    }

    /**
     * While cropping, viewBounds and drawMatrix are left alone. The returned flag tells the caller
     * whether an image has loaded.
     */
    @Override
    public boolean updateBounds(boolean force, float cl, float ct, float cr, float cb, Matrix baseMatrix, boolean clipAlpha) {
        super.updateBounds(force, cl, ct, cr, cb, baseMatrix, clipAlpha);
        float w = cr - cl;
        float h = cb - ct;
        if (!cropping) {
            viewBounds.set(0, 0, w, h);
            if (bitmap != null) {
                updateMatrix(clipAlpha);
            }
        }
        return ready;
    }

    @Override
    public boolean onViewBoundsChanged(RectF oldRect, RectF bounds, RectF oldR, boolean coerceInside) {
        super.onViewBoundsChanged(oldRect, bounds, oldR, coerceInside);
        viewBounds.set(bounds);
        // The matrix needs a bitmap; before one loads, only the bounds are stored.
        if (bitmap != null) {
            updateMatrix(coerceInside);
        }
        return ready;
    }

    @Override
    public void setIndicatorColor(int color) {
        strokeColor = color;
    }

    /**
     * Clears ready until this request's image arrives in onImageLoaded.
     */
    @Override
    public ImageRequest createRequest() {
        ready = false;
        ImageRequest imageRequest = new ImageRequest(RequestType.Preview, 1);
        imageRequest.setImageUri(imageUri);
        imageRequest.setListener(this);
        return imageRequest;
    }

    /**
     * Draw order is bitmap, overlay, focus indicator, then white-balance crosshair, so each later
     * item appears on top.
     */
    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.setDrawFilter(drawFilter);
            canvas.drawBitmap(bitmap, drawMatrix, strokePaint);
            if (vignetteVisible) {
                vignetteDrawable.setBounds((int) viewBounds.left - borderWidth,
                        (int) viewBounds.top - borderWidth,
                        (int) viewBounds.right + borderWidth,
                        (int) viewBounds.bottom + borderWidth);
                vignetteDrawable.draw(canvas);
            }

            if (editing && !idle) {
                if (focusType == 0) {
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setColor(Color.WHITE);
                    strokePaint.setStrokeWidth(NORMAL_STROKE_WIDTH);
                    canvas.drawCircle(centerX, centerY, focusRadius, strokePaint);
                    if (pulsing) {
                        drawDotRing(canvas);
                    }
                } else {
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setColor(Color.WHITE);
                    strokePaint.setStrokeWidth(NORMAL_STROKE_WIDTH);
                    fillPaint.setAlpha(255);
                    canvas.drawCircle(centerX, centerY, handleRadius, fillPaint);
                    // At the rotation limit the lines are drawn as two vertical red lines at
                    // centerX ± focusRadius.
                    if (Math.abs(rotationAngle) == 89.999f) {
                        strokePaint.setColor(Color.RED);
                        canvas.drawLine(centerX - focusRadius, 0,
                                centerX - focusRadius, viewBounds.height(), strokePaint);
                        canvas.drawLine(centerX + focusRadius, 0,
                                centerX + focusRadius, viewBounds.height(), strokePaint);
                    } else {
                        strokePaint.setColor(Color.WHITE);
                        // Lines run from x=0 to twice the larger view side so they extend past the
                        // view edge. With center (500,400), slope 0.5 and lineSize 2000, sY is 150
                        // and eY is 1150.
                        final float lineSize = Math.max(viewBounds.width(), viewBounds.height()) * 2;
                        float sY = centerY - lineSlope * centerX;
                        float eY = centerY + lineSlope * (lineSize - centerX);

                        canvas.drawLine(0, sY - lineOffset, lineSize, eY - lineOffset, strokePaint);
                        canvas.drawLine(0, sY + lineOffset, lineSize, eY + lineOffset, strokePaint);
                    }
                    if (pulsing) {
                        drawGridDots(canvas);
                    }
                }
            }

            // Crosshair: a red cross 40 px across, inside a ring of radius 100 and width 15 in the
            // color set by setIndicatorColor.
            if (selectionActive) {
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(Color.RED);
                strokePaint.setStrokeWidth(NORMAL_STROKE_WIDTH);
                canvas.drawLine(centerX - 20, centerY, centerX + 20, centerY, strokePaint);
                canvas.drawLine(centerX, centerY - 20, centerX, centerY + 20, strokePaint);
                strokePaint.setColor(strokeColor);
                strokePaint.setStrokeWidth(15);
                canvas.drawCircle(centerX, centerY, 100, strokePaint);
            }
        }
    }

    @Override
    public int getZOrder() {
        return 0;
    }

    public String getLayerName() {
        return "SingeImage";
    }

    /**
     * Writes the layer fields that createRequestGroup reads back; needs imageUri and the host to
     * be non-null.
     */
    @Override
    public void serialize(JsonWriter out) throws IOException {
        out.beginObject();
        out.name("LAYER");
        out.value(getLayerName());
        out.name("IMAGE");
        out.value(imageUri.toString());

        out.name("vignetteShow");
        out.value(vignetteVisible);
        out.name("vignetteProgress");
        out.value(vignetteProgress);
        out.name("maxWidth");
        out.value(maxWidth);
        out.name("maxHeight");
        out.value(maxHeight);
        out.name("singleWidth");
        out.value(singleWidth);
        out.name("singleHeight");
        out.value(singleHeight);
        out.name("focusProgress");
        out.value(focusProgress);

        //store the source image
        EditorHost host = editor.getHost();
        ImageSourceCache cache = host.getImageCache(imageUri);
        if (cache != null && transformResult != null) {
            cache.add(cache.createEntry(transformResult, imageUri));
        }
        if (cache != null) {
            cache.serialize(out);
        }
        out.endObject();
    }

    /**
     * Rebuilds state from the keys written by serialize, then builds one request per PRESETS
     * entry, each using that entry's ProcessType and this layer as listener.
     */
    public RequestGroup<ImageRequest> createRequestGroup(JSONObject jsonObject, RequestType requestType) {
        ready = false;
        if (jsonObject != null) {
            vignetteVisible = jsonObject.getBoolean("vignetteShow");
            vignetteProgress = jsonObject.getInteger("vignetteProgress");
            // Recomputes the overlay drawable and alpha from the restored progress.
            setVignetteProgress(vignetteProgress, false);
        }
        maxHeight = jsonObject.getInteger("maxHeight");
        maxWidth = jsonObject.getInteger("maxWidth");
        singleWidth = jsonObject.getInteger("singleWidth");
        singleHeight = jsonObject.getInteger("singleHeight");
        String imageUri = jsonObject.getString("IMAGE");

        Uri uri = Uri.parse(imageUri);
        RequestGroup<ImageRequest> group = new RequestGroup<>(requestType, uri);

        JSONArray array = jsonObject.getJSONArray("PRESETS");
        int usefulLength = array.size();
        for (int index = 0; index < usefulLength; index++) {
            JSONObject json = array.getJSONObject(index);
            int processType = json.getIntValue("ProcessType");
            ImageRequest imageRequest = new ImageRequest(requestType, processType);
            // Requests fall back when ImageUtils reports that the device is not supported.
            if (!ImageUtils.isSupported()) {
                imageRequest.setFallback(true);
            }
            imageRequest.setSingleSize(singleWidth, singleHeight);
            imageRequest.setMaxSize(maxWidth, maxHeight);
            imageRequest.setListener(this);
            imageRequest.setImageUri(uri);
            imageRequest.fromJson(json, requestType);
            group.addRequest(imageRequest);
        }
        group.setListener(this);
        return group;
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean onAction(e.a.a.h.i.a action) {
        return false;
    }

    @Override
    public void onTouchCancelled(MotionEvent event) {

    }

    @Override
    public void onValueChanged(int value) {

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getDrawMatrix() {
        return drawMatrix;
    }

    /**
     * Starting a new vignette recenters the indicator, clears any rotation, resets the radius
     * through updateFilterPreview(true) and plays the pulse so the user sees the focus area.
     */
    public void setVignetteParams(VignetteParams vignetteParams) {
        this.vignetteParams = vignetteParams;
        if (viewBounds != null) {
            this.centerX = viewBounds.width() / 2;
            this.centerY = viewBounds.height() / 2;
        }
        this.focusType = vignetteParams.getFocusType();
        rotationAngle = 0;
        baseRotation = 0;
        lineSlope = 0;
        updateFilterPreview(true);
        startPulseAnimation();
    }

    public void setVignetteListener(VignetteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCropToggled(boolean crop) {
        // Turning crop on shows the full image to the controller and clears cropping, so
        // updateBounds tracks the view size again.
        if (crop) {
            cropping = false;
            CropController controller = editor != null ? editor.getCropController() : null;
            if (controller != null) {
                displayRect.set(baseRect);
                controller.setCropRect(baseRect, displayRect, false);
            }
        }
    }

    public int getRotation() {
        return imageFilter != null ? imageFilter.getRotation() : 0;
    }

    public int getMirror() {
        return imageFilter != null ? imageFilter.getMirror() : 0;
    }

    /**
     * Progress 50 selects the darken drawable with alpha 255 - 127 = 128; progress 150 selects the
     * brighten drawable with alpha 127. The drawable is loaded again on every call.
     */
    public void setVignetteProgress(int progress, boolean force) {
        vignetteProgress = progress;
        if (context != null) {
            if (progress <= 100) {
                vignetteDrawable = context.getResources().getDrawable(DrawableRes.ICON_DARKEN);
                vignetteAlpha = 255 - (progress * 255 / 100);
            } else {
                vignetteDrawable = context.getResources().getDrawable(DrawableRes.ICON_BRIGHTEN);
                vignetteAlpha = (progress - 100) * 255 / 100;
            }
            vignetteDrawable.setAlpha(vignetteAlpha);
        }
        refresh();
    }

    public int getVignetteProgress() {
        return vignetteProgress;
    }

    public void setVignetteVisible(boolean enable) {
        this.vignetteVisible = enable;
        refresh();
    }

    public float getTotalScaleX() {
        return scaleBase * scaleX;
    }

    public float getTotalScaleY() {
        return scaleBase * scaleY;
    }

    /**
     * Shows the newest cached image without changing sourceImage; restoreCurrentImage switches
     * back to the loaded source.
     */
    public void restoreCachedImage() {
        EditorHost host;
        if (cachedImage == null && (host = editor.getHost()) != null) {
            ImageSourceCache cache = host.getImageCache(imageUri);
            if (cache != null) {
                int count = cache.size();
                if (count > 0) {
                    cachedImage = cache.get(count - 1);
                }
            }
        }
        if (cachedImage != null) {
            bitmap = cachedImage.getBitmap();
            refresh();
        }
    }

    public void setEditing(boolean edit) {
        this.editing = edit;
    }

    public void setFocusProgress(int progress) {
        this.focusProgress = progress;
    }

    public void setSingleSize(int singleWidth, int singleHeight) {
        this.singleWidth = singleWidth;
        this.singleHeight = singleHeight;
    }

    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Drops pending idle messages; after this, ACTION_UP no longer schedules one because the
     * handler is null.
     */
    public void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void restoreCurrentImage() {
        if (sourceImage != null) {
            bitmap = sourceImage.getBitmap();
            refresh();
        }
    }

    public int getFocusProgress() {
        return focusProgress;
    }

    /**
     * scaleBase minus the larger view-to-image fit ratio; a 1000×800 view over a 2000×2000 image
     * gives ratios 0.5 and 0.4, so scaleBase 1 yields 0.5.
     */
    public float getScaleOffset() {
        float scaleW = viewBounds.width() / baseRect.width();
        float scaleH = viewBounds.height() / baseRect.height();
        return scaleBase - Math.max(scaleW, scaleH);
    }

    public void setFilterParams(FilterParams filterParams) {
        this.filterParams = filterParams;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri uri) {
        this.imageUri = uri;
    }

    public boolean isEditing() {
        return this.editing;
    }

    public boolean isSelectionActive() {
        return this.selectionActive;
    }
}
