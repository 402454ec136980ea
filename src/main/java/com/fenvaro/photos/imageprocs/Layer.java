package com.fenvaro.photos.imageprocs;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.Nullable;

import com.fenvaro.photos.imageprocs.cache.CacheSource;
import com.fenvaro.photos.imageprocs.request.Request;

/**
 * Layer 这个接口定义了图层应该遵循的对外交互行为.
 *
 * @param <FirstReq> 生成当前图层的第一个缓存请求.
 * @param <Req>      当前图层对外提供缓存服务的类型.
 */
public interface Layer<FirstReq extends Request, Req>
        extends CacheSource<Req>, GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener, e.a.a.h.i.a.a_2 {


    //图层类型

    /**
     * 背景
     */
    int REGULAR_BACKGROUND = 1;
    /**
     * 普通图层
     */
    int REGULAR_FOREGROUND = 2;
    /**
     * 特殊前景
     */
    int SPECIAL_FOREGROUND = 3;

    /**
     * Which of these is used depends on getType(). LayerStack uses it to choose where a layer is
     * inserted and whether it may be moved.
     */
    int getPriority();

    boolean isEnabled();

    /**
     * 重置图层状态.
     */
    void reset();

    /**
     * 获取生成当前图层的第一个加载请求。
     *
     * @return 第一个加载请求
     */
    @Nullable
    FirstReq getRequest();

    /**
     * 用来调整自身的变换，如位移、缩放。这个方法的本质，就是通过调整自身变换，对
     * 源点的一个位置或范围进行映射，将其变换到指向目标点的位置、范围上。
     *
     * @param animate 如果需要调整的变换是一个过程，那么表示是否要应用动画
     * @param srcX    源点位置
     * @param srcY    源点位置
     * @param dstX    目标点的位置
     * @param dstY    目标点的位置
     * @param dstRect 目标点的范围
     * @return 如果变换值被调整了，返回true. 否则返回false。
     */
    boolean applyTransform(boolean animate, float srcX, float srcY, float dstX, float dstY, @Nullable Matrix dstRect, boolean fullRate);

    /**
     * @return 当前图层是否处于锁定状态
     */
    boolean isLocked();

    @Override
    boolean b(e.a.a.h.i.a detector);

    @Override
    void c(e.a.a.h.i.a detector);

    void draw(Canvas canvas);

    void onTouch(MotionEvent event);

    /**
     * Returns REGULAR_BACKGROUND, REGULAR_FOREGROUND or SPECIAL_FOREGROUND.
     */
    int getType();

    /**
     * @param mv
     * @return 表示当前图层是否拦截该touch事件
     */
    boolean onInterceptTouch(MotionEvent mv);

    /**
     * 裁切源点范围src到范围maxDstRect中。
     *
     * @param src        需要被裁切的矩形范围
     * @param dst        存放裁切结果的矩形. 可以和src相同.
     * @param maxDstRect 允许的最大范围
     * @param isRotate
     * @return 如果发生了裁切，返回true。否则返回false。
     */
    boolean clipToBounds(RectF dst, RectF src, RectF maxDstRect, boolean isRotate);

    /**
     * Receives View.VISIBLE, INVISIBLE or GONE from LayerStack.updateLayers, with GONE given to
     * the active layer.
     */
    void setVisibility(int visibility);

    @Override
    boolean onScaleBegin(ScaleGestureDetector detector);

    @Override
    void onScaleEnd(ScaleGestureDetector detector);

    boolean onTouchEvent(MotionEvent event);

    void drawOverlay(Canvas canvas);

    int getLayerId();
}
