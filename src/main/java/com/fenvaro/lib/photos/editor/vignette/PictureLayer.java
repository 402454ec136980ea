package com.fenvaro.lib.photos.editor.vignette;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.photos.imageprocs.Layer;
import com.fenvaro.photos.imageprocs.request.Request;

/**
 * One picture of a free collage as a layer of the editor's layer stack, so that the layer list
 * shows it and can move it over or under the others. The collage layout draws the pictures; the
 * layer keeps which cell it stands for and the visibility the stack gave it (its row's state).
 */
public class PictureLayer implements Layer<Request, Void> {
    private final int cell;
    private int visibility = View.VISIBLE;

    public PictureLayer(int cell) {
        this.cell = cell;
    }

    public int getCell() {
        return cell;
    }

    /**
     * The layer list's label.
     */
    @Override
    public int getPriority() {
        return R.string.editor_layer_picture;
    }

    @Override
    public int getType() {
        return SPECIAL_FOREGROUND;
    }

    @Override
    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * The visibility last given by the stack, which the layer list shows as the row's state.
     */
    @Override
    public int getLayerId() {
        return visibility;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void reset() {
    }

    @Override
    public Request getRequest() {
        return null;
    }

    @Override
    public boolean applyTransform(boolean animate, float srcX, float srcY, float dstX, float dstY, Matrix dstRect, boolean fullRate) {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean b(e.a.a.h.i.a detector) {
        return false;
    }

    @Override
    public void c(e.a.a.h.i.a detector) {
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void onTouch(MotionEvent event) {
    }

    @Override
    public boolean onInterceptTouch(MotionEvent mv) {
        return false;
    }

    @Override
    public boolean clipToBounds(RectF dst, RectF src, RectF maxDstRect, boolean isRotate) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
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
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
