/*
 * Shows a camera preview in a GLSurfaceView whose OpenGL ES 2.0 renderer applies a FilterEffect,
 * and sizes the view to a requested aspect ratio. Pause, resume and surface destruction run on a
 * single-thread executor when one exists, so they execute in call order, and surfaceDestroyed
 * blocks until the release finishes. Construction, attach and resume create the executor, and
 * detach shuts it down, unless executorDisabled is set. setAspectRatio stores the ratio for
 * onMeasure, passes it to the renderer, and posts the fixed surface size to a main-looper handler
 * that applies it through a weak reference.
 */
package com.fenvaro.cfilters;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CEffectCameraPreviewView extends GLSurfaceView {
    private SurfaceRenderer renderer;
    /**
     * Last width from surfaceChanged, 0 until that first runs; setAspectRatio uses it as the fixed
     * surface width.
     */
    private int surfaceWidth = 0;
    private boolean keepAspectRatio;
    /**
     * A ratio value of 0 means none was set, so onMeasure keeps the sizes from the measure specs.
     */
    private int ratioWidth;
    private int ratioHeight;
    private Handler handler;

    /**
     * Package-private so ViewLifecycleObserver can create and shut it down; while null, lifecycle
     * work runs on the calling thread.
     */
    ExecutorService executor;
    private boolean executorDisabled;

    public CEffectCameraPreviewView(Context context) {
        super(context);
        keepAspectRatio = true;
        ratioWidth = 0;
        ratioHeight = 0;
        executor = Executors.newSingleThreadExecutor();
        executorDisabled = false;
        initView(context);
    }

    public CEffectCameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keepAspectRatio = true;
        ratioWidth = 0;
        ratioHeight = 0;
        executor = Executors.newSingleThreadExecutor();
        executorDisabled = false;
        initView(context);
    }

    private void initView(Context context) {
        renderer = new SurfaceRenderer(this);
        // The client version must be set before setRenderer.
        this.setEGLContextClientVersion(2);
        this.setRenderer(renderer);
        // Frames are drawn only when a render is requested, not continuously.
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        handler = new SizeHandler(context, this);
    }

    private void pauseRendering() {
        // The renderer pauses before the GL thread is paused, and resumeRendering reverses this
        // order.
        renderer.pause();
        super.onPause();
    }

    private void resumeRendering() {
        super.onResume();
        renderer.resume();
    }

    private void destroySurface(SurfaceHolder holder) {
        if(renderer != null){
            // Renderer resources are released before the superclass tears down the surface.
            renderer.releaseResources();
        }
        super.surfaceDestroyed(holder);
    }

    private void updateFixedSize(int width, int height) {
        SurfaceHolder sh = this.getHolder();
        if (sh != null) {
            sh.setFixedSize(width, height);
        } else {
            Log.e("CameraGLSurfaceView", "setAspectRatio update fixed size failed!");
        }
    }

    /**
     * The empty override ignores every request to change whether the EGL context survives a pause.
     */
    @Override public final void setPreserveEGLContextOnPause(boolean preserveOnPause) {
    }

    public FilterEffect getCEffect() {
        return renderer.getFilter();
    }

    public SurfaceTexture getSurfaceTexture() {
        return renderer.getSurfaceTexture();
    }

    public void setAspectRatio(int width, int height, boolean keepRatio) {
        if (width > 0 && height > 0) {
            keepAspectRatio = keepRatio;
            if (keepAspectRatio) {
                // Keeping the ratio stores the smaller side as ratioWidth. Example: 1920x1080 with
                // surfaceWidth 720 gives ratio 1080:1920 and a fixed size of 720 by 720*1920/1080
                // = 1280.
                this.ratioWidth = Math.min(height, width);
                this.ratioHeight = Math.max(height, width);
                // Fit the fixed surface size to the current surface width
                height = surfaceWidth * ratioHeight / ratioWidth;
                width = surfaceWidth;
            } else {
                // Without keepRatio the sizes are stored as given, and onMeasure uses them as
                // pixel dimensions.
                this.ratioWidth = width;
                this.ratioHeight = height;
            }
            if (renderer != null) {
                renderer.setOutputSize(ratioWidth, ratioHeight);
            }
            // Width and height travel as arg1 and arg2 to SizeHandler, which applies them on the
            // main thread.
            Message msg = handler.obtainMessage(0, width, height);
            msg.sendToTarget();
        } else {
            // Zero sizes also reach this branch.
            throw new IllegalArgumentException("Size cannot be negative.");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        if (executor == null && !executorDisabled) {
            executor = Executors.newSingleThreadExecutor();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // shutdown lets queued tasks finish, and the null then makes later calls run directly
        // until attach or onResume builds a new executor.
        if (!executorDisabled && executor != null && !executor.isShutdown()) {
            executor.shutdown();
            executor = null;
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (this.ratioWidth != 0 && this.ratioHeight != 0) {
            if (this.keepAspectRatio) {
                // Integer division truncates. Example: ratio 1080:1920 and specs 500x1000 give 500
                // < 562, so the measured size is 500 by 888; with specs 1000x1000 the test fails
                // and the size is 562 by 1000.
                if (width < height * this.ratioWidth / this.ratioHeight) {
                    this.setMeasuredDimension(width, width * this.ratioHeight / this.ratioWidth);
                } else {
                    this.setMeasuredDimension(height * this.ratioWidth / this.ratioHeight, height);
                }
            } else if (this.ratioWidth < this.ratioHeight) {
                this.setMeasuredDimension(this.ratioWidth, this.ratioHeight);
            } else {
                this.setMeasuredDimension(this.ratioHeight, this.ratioWidth);
            }
        } else {
            this.setMeasuredDimension(width, height);
        }
    }

    public void onPause() {
        if (this.executor != null) {
            // The pause is queued behind earlier work and this method returns before it completes.
            executor.execute(new Runnable() {
                public void run() {
                    CEffectCameraPreviewView.this.pauseRendering();
                }
            });
        } else {
            pauseRendering();
        }
    }

    public void onResume() {
        // Rebuilds the executor that detach or ON_DESTROY shut down and nulled.
        if (!executorDisabled && executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        if (this.executor != null) {
            executor.execute(new Runnable() {
                public void run() {
                    CEffectCameraPreviewView.this.resumeRendering();
                }
            });
        } else {
            resumeRendering();
        }
    }

    public void setCEffect(FilterEffect selectedEffect) {
        this.renderer.setFilter(selectedEffect);
    }

    public void setOtherDrawer(GlRenderListener otherDrawer) {
        this.renderer.setRenderListener(otherDrawer);
    }

    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        this.renderer.setSurfaceTextureListener(listener);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        this.surfaceWidth = width;
    }

    /**
     * With an executor this waits until resources are released, after any queued pause.
     */
    public void surfaceDestroyed(final SurfaceHolder holder) {
        if (this.executor != null) {
            // Because the executor has one thread, the release runs after any queued pause or
            // resume, and waiting on the Future keeps the caller from returning before it ends.
            Future<?> released = this.executor.submit(new Runnable() {
                public void run() {
                    CEffectCameraPreviewView.this.destroySurface(holder);
                }
            });
            try {
                released.get();
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the method returns without waiting for the
                // release.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                // A failure inside destroySurface is rethrown unchecked with its original cause.
                throw new RuntimeException(e.getCause());
            }
        } else {
            destroySurface(holder);
        }
    }

    /**
     * Static and holding only a weak reference, so queued size messages do not keep the view
     * alive.
     */
    private static class SizeHandler extends Handler {
        WeakReference<CEffectCameraPreviewView> viewRef;
        protected SizeHandler(Context context, CEffectCameraPreviewView view) {
            super(context.getMainLooper());
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CEffectCameraPreviewView view = this.viewRef.get();
            // A collected view means the message is dropped.
            if (view != null) {
                view.updateFixedSize(msg.arg1, msg.arg2);
            }
        }
    }
}
