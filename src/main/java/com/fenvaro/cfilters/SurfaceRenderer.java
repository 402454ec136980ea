/*
 * Draws frames arriving in a SurfaceTexture onto a GL view, either directly through a default
 * filter or in two passes through an optional second filter. onSurfaceCreated builds the OES
 * texture, the SurfaceTexture and the default filter, then sets state to 1. From then on,
 * onFrameAvailable requests a render, and drawFrame latches the frame and draws it, unless an
 * enabled GlRenderListener takes over. setFilter and pause queue work onto the GL thread, because
 * filter changes and releaseResources touch GL state. pause blocks its caller on frameLock until
 * that release has run.
 */
package com.fenvaro.cfilters;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.TextureView;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class SurfaceRenderer implements GLTextureView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private GLTextureView textureView;
    private GLSurfaceView glSurfaceView;
    private FilterEffect defaultFilter;
    private FilterEffect filter;
    private int textureId;
    private SurfaceTexture surfaceTexture;
    /**
     * 0 before the surface exists, 1 after onSurfaceCreated, 2 after releaseResources. Drawing and
     * applyFilter need state 1.
     */
    private int state = 0;
    /**
     * outputWidth and outputHeight are the frame size given by setOutputSize. surfaceWidth and
     * surfaceHeight come from onSurfaceChanged.
     */
    private int outputWidth;
    private int outputHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Single permit. pause holds it until the GL thread has run releaseResources.
     * onSurfaceDestroyed waits for it for up to 3 seconds.
     */
    private final Semaphore frameLock = new Semaphore(1);

    private GlRenderListener renderListener;
    /**
     * Starts paused, so nothing is drawn until resume() is called.
     */
    private boolean paused = true;
    private TextureView.SurfaceTextureListener surfaceTextureListener;

    public SurfaceRenderer(GLSurfaceView view) {
        glSurfaceView = view;
        state = 0;
    }

    private Context getContext() {
        Context context = null;
        if (textureView != null) {
            context = textureView.getContext();
        } else if (glSurfaceView != null) {
            context = glSurfaceView.getContext();
        }
        return context;
    }

    void releaseResources() {
        // Returns early once already released, so a second call does nothing.
        if (state == 2) {
            return;
        }
        synchronized (this) {
            state = 2;
        }
        // Filters are destroyed only if inited, but their references are cleared in every case.
        if (defaultFilter != null) {
            if (defaultFilter.isInited()) {
                defaultFilter.destroy();
            }
            defaultFilter = null;
        }
        if (filter != null) {
            if (filter.isInited()) {
                filter.destroy();
            }
            filter = null;
        }
        if (surfaceTextureListener != null) {
            // The listener is told before the SurfaceTexture is released, so it still receives the
            // live object, or null if none was created.
            surfaceTextureListener.onSurfaceTextureDestroyed(surfaceTexture);
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * Apply new filter
     *
     * @param filter new filter
     */
    private void applyFilter(FilterEffect filter) {
        synchronized (this) {
            if (this.filter != null) {
                this.filter.destroy();
            }
            if (state != 1) {
                return;
            }
            // A type of 1 or lower means no second pass. For example, a filter created with type
            // 1, the same type as the default filter, clears this.filter.
            if (filter.getType() <= 1) {
                this.filter = null;
            } else {
                this.filter = filter;
            }
            defaultFilter.setOutputSize(surfaceWidth, surfaceHeight);
            if (this.filter != null) {
                // Uses the same init arguments as the default filter in onSurfaceCreated.
                this.filter.init(180, true, false);
                GLES20.glUseProgram(this.filter.getProgram());
                this.filter.setInputSize(outputWidth, outputHeight);
                this.filter.setOutputSize(surfaceWidth, surfaceHeight);
                // With a second filter, the default filter renders into a framebuffer of the
                // output size and the second filter draws that to the surface. Without one, the
                // framebuffer is freed.
                defaultFilter.initFrameBuffer(outputWidth, outputHeight);
            } else {
                defaultFilter.destroyFrameBuffer();
            }
        }
    }

    /**
     * Call every frame come
     *
     * @param gl GL instance
     * @return true if a frame was drawn
     */
    private boolean drawFrame(GL10 gl) {
        if (paused || !isReady()) {
            return false;
        }
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // updateTexImage latches the newest frame into textureId. It has to run on the GL thread,
        // which is where drawFrame runs.
        surfaceTexture.updateTexImage();
        float[] transformMatrix = new float[16];
        surfaceTexture.getTransformMatrix(transformMatrix);
        // An enabled listener takes over drawing: it receives only the transform matrix, and this
        // class draws nothing.
        if (renderListener != null && renderListener.isEnabled()) {
            renderListener.onTransform(transformMatrix);
        } else {
            // If the default filter is not inited, the screen is just cleared to white, and true
            // is still returned.
            if (defaultFilter.isInited()) {
                defaultFilter.setTransformMatrix(transformMatrix);
                if (filter == null || !filter.isInited()) {
                    defaultFilter.onDraw(textureId, true);
                } else {
                    // First pass: the default filter renders into its framebuffer. Second pass:
                    // the filter samples that texture, with false instead of true used for the OES
                    // input.
                    int frameBufferTexture = defaultFilter.drawToFrameBuffer(textureId, true);
                    filter.onDraw(frameBufferTexture, false);
                }
            }
        }
        if (surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureUpdated(surfaceTexture);
        }
        return true;
    }

    /**
     * Called by renderer view.
     * Notify not render again
     */
    @Override
    public void onSurfaceDestroyed() {
        Log.d("OnScreenRender", "onSurfaceDestroyed");
        if (renderListener != null) {
            renderListener.onDestroyed();
        }
        try {
            // Waits up to 3000 ms for a pause in progress to finish its GL-thread release. The
            // permit is handed back in finally.
            if (!frameLock.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                Log.d("OnScreenRender", "Time out waiting for surface destroyed.");
            }
        } catch (InterruptedException e) {
            Log.e("OnScreenRender", e.getMessage() + "");
        } finally {
            frameLock.release();
        }
    }

    @Override
    public boolean onDraw(GL10 gl) {
        return drawFrame(gl);
    }

    public FilterEffect getFilter() {
        return filter;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public boolean isReady() {
        return surfaceTexture != null && state == 1;
    }

    public void pause() {
        // Set first, so drawFrame stops drawing even before the release task runs.
        paused = true;
        // Takes the permit first so the wait below lasts until the queued task returns it.
        frameLock.acquireUninterruptibly();
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    releaseResources();
                    frameLock.release();
                }
            });
        } else if (textureView != null) {
            textureView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    releaseResources();
                    frameLock.release();
                }
            });
        } else {
            // Without a view there is nothing to release, so the permit is returned at once and
            // the wait below does not block.
            frameLock.release();
        }

        // Blocks the caller until the queued task has returned the permit, then hands it back.
        try {
            frameLock.acquire();
            frameLock.release();
        } catch (InterruptedException e) {
            Log.e("OnScreenRender", e.getMessage() + "");
        }
    }


    public void resume() {
        paused = false;
    }

    public void setFilter(final FilterEffect filter) {
        if (glSurfaceView != null) {
            // The filter is applied on the GL thread, because applyFilter binds programs and
            // framebuffers.
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    applyFilter(filter);
                }
            });
        } else if (textureView != null) {
            textureView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    applyFilter(filter);
                }
            });
        }

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        drawFrame(gl);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (glSurfaceView != null) {
            // Each new frame in the SurfaceTexture triggers a render request on whichever view is
            // attached.
            glSurfaceView.requestRender();
        } else if (textureView != null) {
            textureView.requestRender();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // With a second filter, its program is bound before its output size is set.
        if (filter != null) {
            GLES20.glUseProgram(filter.getProgram());
            filter.setOutputSize(width, height);
        } else if (defaultFilter == null) {
            defaultFilter = FilterEffect.create(1, getContext().getAssets());
        }
        defaultFilter.setOutputSize(width, height);
        if (renderListener != null) {
            renderListener.onSizeChanged(width, height);
        }
        if (surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The OES texture receives the SurfaceTexture's frames, and this class is registered to
        // hear when each one arrives.
        textureId = TextureUtils.createOesTexture();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        if (defaultFilter == null) {
            defaultFilter = FilterEffect.create(1, getContext().getAssets());
        }
        defaultFilter.init(180, true, false);
        if (filter != null) {
            // setFilter queues applyFilter, which runs after this callback returns, by which time
            // state is 1 and the filter can be applied.
            setFilter(filter);
        }
        if (renderListener != null) {
            renderListener.onTextureCreated(textureId);
        }
        if (surfaceTextureListener != null) {
            int width = glSurfaceView != null ? glSurfaceView.getWidth() : (textureView != null ? textureView.getWidth() : 0);
            int height = glSurfaceView != null ? glSurfaceView.getHeight() : (textureView != null ? textureView.getHeight() : 0);
            surfaceTextureListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
        // Set last, so isReady stays false until the texture, filters and listeners are all set
        // up.
        state = 1;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        // Sizes are pushed into live filters only while a second filter is inited. Otherwise
        // applyFilter picks up the stored values later.
        if (this.filter != null && this.filter.isInited()) {
            this.filter.setInputSize(outputWidth, outputHeight);
            defaultFilter.setInputSize(outputWidth, outputHeight);
        }
    }

    public void setRenderListener(GlRenderListener listener) {
        this.renderListener = listener;
    }

    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        surfaceTextureListener = listener;
    }
}
