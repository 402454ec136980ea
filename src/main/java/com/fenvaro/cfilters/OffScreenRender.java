/*
 * Wraps a native off-screen renderer that does its work on a dedicated HandlerThread. Public
 * methods only post messages. RenderHandler handles them in queue order on that thread, calls
 * NativeFilterBridge with this render's native handle, and passes results to the ResultCallback on
 * the worker thread. Expected order is create, then init(width, height), then drawJpeg or
 * drawFilter once the native side reports inited, then stop, which frees native state and ends the
 * thread. waitDone blocks a caller until every job queued so far has run. Separately, the static
 * initialize() runs a one-off EGL query on its own thread to find the largest pbuffer size, which
 * getMaxSize returns afterwards.
 */
package com.fenvaro.cfilters;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.util.Pair;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * Off screen render surface
 */
public class OffScreenRender {

    /**
     * Counts live renders: incremented in the constructor and decremented in release() when
     * RELEASE is handled.
     */
    private static AtomicInteger instanceCount = new AtomicInteger();
    /**
     * Numbers worker thread names. For example, with one live render the next one gets
     * "eglThread+2". It is decremented in release(), so a name can repeat after a render is
     * released.
     */
    private static int threadCount = 0;
    /**
     * Volatile so that a getMaxSize caller on another thread sees the flag set by the initialize()
     * worker.
     */
    private static volatile boolean initialized = false;
    /**
     * Stays null until initialize() finishes, and also stays null if the EGL14 query in
     * findMaxSize fails.
     */
    private static Pair<Integer, Integer> maxSize = null;

    private SizeListener listener;
    private AssetManager assetManager;
    /**
     * Handle returned by offScreenCreate. It is passed to every native call for this render.
     */
    private long nativeHandle;
    private HandlerThread thread;
    private Handler handler;
    /**
     * Set by init() when INIT is queued and cleared by stop(). isInited needs both this flag and
     * the native state.
     */
    private boolean ready = false;

    /**
     * Payload carried in Message.obj. One constructor sets filter (effect jobs), the other sets
     * param (orientation for jpeg jobs).
     */
    private static class RenderMessage {
        private byte[] bytes;
        private FilterEffect filter;
        private int param;
        private final ResultCallback callback;
        private Bitmap bitmap;

        RenderMessage(byte[] bytes, FilterEffect filter, ResultCallback callback) {
            this.bytes = bytes;
            this.filter = filter;
            this.callback = callback;
        }

        RenderMessage(byte[] bytes, int param, ResultCallback callback) {
            this.bytes = bytes;
            this.param = param;
            this.callback = callback;
        }
    }

    private static class RenderHandler extends Handler {
        private final static int INIT = 1;
        private final static int RELEASE = 2;
        private final static int PROCESS = 3;
        private final static int BITMAP_PROCESS = 4;
        private final static int EFFECT_PROCESS = 5;

        /**
         * Weak, so queued messages do not keep the render alive. Once it is collected, remaining
         * messages are ignored at the null check below.
         */
        private WeakReference<OffScreenRender> owner;

        /**
         * Constructor.
         *
         * @param looper The looper to use.
         * @param render The render that owns this handler.
         */
        public RenderHandler(Looper looper, OffScreenRender render) {
            super(looper);
            this.owner = new WeakReference<>(render);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            OffScreenRender render = owner.get();
            if (render == null) {
                return;
            }

            switch (msg.what) {
                case INIT:
                    // arg1 and arg2 carry the width and height passed to init().
                    NativeFilterBridge.offScreenInit(render.nativeHandle, msg.arg1, msg.arg2);
                    break;
                case PROCESS:
                    // Without an AssetManager the job is dropped and the callback is never called.
                    if (render.assetManager == null) {
                        break;
                    }
                    if (msg.obj instanceof RenderMessage) {
                        RenderMessage rm = (RenderMessage) msg.obj;
                        int param = rm.param;
                        byte[] bytes = rm.bytes;
                        // param is the orientation given to drawJpeg. The callback below then runs
                        // on the worker thread, not on the caller's thread.
                        byte[] result = NativeFilterBridge.offScreenProcessJpeg(render.nativeHandle, bytes, param, render.assetManager);
                        if (rm.callback != null) {
                            rm.callback.onJpeg(result);
                        }
                    }
                    break;
                case BITMAP_PROCESS:
                    if (render.assetManager == null) {
                        break;
                    }
                    if (msg.obj instanceof RenderMessage) {
                        RenderMessage rm = (RenderMessage) msg.obj;
                        int param = rm.param;
                        Bitmap bitmap = rm.bitmap;
                        // The bitmap is handed to native code and then the same object is given to
                        // onBitmap, so results are expected in place.
                        NativeFilterBridge.offScreenProcessBitmap(render.nativeHandle, bitmap, param, render.assetManager);
                        if (rm.callback != null) {
                            rm.callback.onBitmap(bitmap);
                        }
                    }
                    break;
                case EFFECT_PROCESS:
                    if (msg.obj instanceof RenderMessage) {
                        RenderMessage rm = (RenderMessage) msg.obj;
                        FilterEffect filter = rm.filter;
                        // Effect jobs use the effect's own native handle instead of the
                        // AssetManager, which is why there is no AssetManager check in this case.
                        long nativeHandle = filter.getNativeHandle();
                        byte[] result = NativeFilterBridge.offScreenProcessJpegByCEffect(render.nativeHandle, rm.bytes, nativeHandle);
                        if (rm.callback != null) {
                            rm.callback.onJpeg(result);
                        }
                    }
                    break;
                case RELEASE:
                    // Native resources are freed before release() quits the looper. After that,
                    // posts fail, and waitDone reports this by returning false.
                    NativeFilterBridge.offScreenRelease(render.nativeHandle);
                    render.release();
                    break;
            }
        }
    }

    private OffScreenRender(AssetManager assetManager, SizeListener listener) {
        this.listener = listener;
        this.assetManager = assetManager;
        threadCount++;
        instanceCount.incrementAndGet();
        // The suffix comes from the shared threadCount, so concurrent renders get distinct names
        // while all are alive.
        final String name = "eglThread+" + threadCount;
        thread = new HandlerThread(name);
        thread.start();
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // handler is bound to the worker.
        handler = new RenderHandler(thread.getLooper(), this);
        // The native object receives only a weak reference back to this render.
        nativeHandle = NativeFilterBridge.offScreenCreate(new WeakReference<>(this));
    }

    public static OffScreenRender create(AssetManager assetManager, SizeListener listener) {
        return new OffScreenRender(assetManager, listener);
    }

    /**
     * Get max size support in device
     *
     * @return width, height
     */
    public static Pair<Integer, Integer> getMaxSize() {
        // Throws until the worker thread in initialize() has finished, and when its EGL query
        // failed: no size is known either way.
        if (!initialized || maxSize == null) {
            // Callers must call initialize() first and wait for its worker thread to finish.
            throw new IllegalStateException("Please inited OffScreen first!");
        }
        return maxSize;
    }

    /**
     * Init OffScreen in a work thread
     */
    public static void initialize() {
        // Runs the EGL query on a plain background thread so the caller is not blocked. getMaxSize
        // throws until it completes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // maxSize is written before the volatile flag, so a reader that sees initialized
                // as true also sees the size.
                OffScreenRender.maxSize = findMaxSize();
                initialized = true;
            }
        }).start();
    }

    private static Pair<Integer, Integer> findMaxSize() {
        // Requests an RGBA 8-8-8-8 config with a 16-bit depth buffer, renderable with OpenGL ES 2
        // and usable as a pbuffer. The list is terminated by EGL_NONE.
        final int[] attributeList = {
                EGL14.EGL_BUFFER_SIZE, 32,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        int[] majorVer = new int[1];
        int[] minorVer = new int[1];
        int[] numConfigs = new int[1];
        int[] values = new int[1];

        // The EGL14 API is used from API 17 on. Older devices go through EGL10 with the same
        // attribute list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            android.opengl.EGLDisplay eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            if (!EGL14.eglInitialize(eglDisplay, majorVer, 0, minorVer, 0)) {
                Log.e("OffScreenRender", "findSupportedMaxSize failed by EGLDisplay init.");
                return null;
            }
            android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
            if (!EGL14.eglChooseConfig(eglDisplay, attributeList, 0, configs, 0, 1, numConfigs, 0)) {
                Log.e("OffScreenRender", "findSupportedMaxSize failed by eglChooseConfig.");
                EGL14.eglTerminate(eglDisplay);
                return null;
            }
            // values is reused: it first holds the maximum pbuffer width, then is overwritten with
            // the maximum height.
            EGL14.eglGetConfigAttrib(eglDisplay, configs[0], EGL14.EGL_MAX_PBUFFER_WIDTH, values, 0);
            int maxWidth = values[0];
            EGL14.eglGetConfigAttrib(eglDisplay, configs[0], EGL14.EGL_MAX_PBUFFER_HEIGHT, values, 0);
            int maxHeight = values[0];
            // The display is terminated before returning, so the query leaves no EGL state behind.
            EGL14.eglTerminate(eglDisplay);
            return new Pair<>(maxWidth, maxHeight);
        } else {
            // EGL10 is obtained from EGLContext.getEGL(), and the query uses the same EGL14
            // attribute and constant values.
            EGL10 egl10 = (EGL10) EGLContext.getEGL();
            javax.microedition.khronos.egl.EGLDisplay eglDisplay = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl10.eglInitialize(eglDisplay, new int[2]);

            javax.microedition.khronos.egl.EGLConfig[] configs = new javax.microedition.khronos.egl.EGLConfig[1];
            egl10.eglChooseConfig(eglDisplay, attributeList, configs, 1, numConfigs);
            egl10.eglGetConfigAttrib(eglDisplay, configs[0], EGL14.EGL_MAX_PBUFFER_WIDTH, values);
            int maxWidth = values[0];
            egl10.eglGetConfigAttrib(eglDisplay, configs[0], EGL14.EGL_MAX_PBUFFER_HEIGHT, values);
            int maxHeight = values[0];
            egl10.eglTerminate(eglDisplay);
            return new Pair<>(maxWidth, maxHeight);
        }
    }

    /**
     * Used by Renderer to release off screen render
     */
    private void release() {
        // Runs on the worker thread while RELEASE is being handled.
        threadCount--;
        instanceCount.decrementAndGet();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // From API 18, quitSafely lets messages that are already due finish. Before that, quit
            // discards anything still queued.
            thread.quitSafely();
        } else {
            thread.quit();
        }
    }

    /**
     * Init off screen with size
     *
     * @param width  target width
     * @param height target height
     */
    public void init(int width, int height) {
        // If the native side is already inited, this returns without touching ready or queuing
        // INIT.
        if (NativeFilterBridge.offScreenIsInited(nativeHandle)) {
            return;
        }
        // ready becomes true before INIT runs, so isInited stays false until native init has
        // completed on the worker.
        ready = true;
        Message msg = handler.obtainMessage();
        msg.what = RenderHandler.INIT;
        msg.arg1 = width;
        msg.arg2 = height;
        handler.sendMessage(msg);

    }

    /**
     * Check if this off screen render inited
     *
     * @return true if inited
     */
    public boolean isInited() {
        return ready && NativeFilterBridge.offScreenIsInited(nativeHandle);
    }

    /**
     * Forwards a size to the SizeListener
     *
     * @param width       width
     * @param height      height
     * @param orientation orientation
     * @param ptr         unused
     */
    public void dispatchSize(int width, int height, int orientation, Object ptr) {
        // A size is silently dropped when no listener was given to create().
        if (listener != null) {
            listener.onSize(width, height, orientation);
        }
    }

    /**
     * Process jpeg bytes, result is delivered to the callback
     *
     * @param bytes source to process
     */
    public void drawJpeg(byte[] bytes, int orientation, ResultCallback callback) {
        // Checks only the native state, not ready. When it fails, the job is discarded and the
        // callback is never called.
        if (!NativeFilterBridge.offScreenIsInited(nativeHandle)) {
            Log.w("OffScreenRender", "Con't draw before inited!");
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = RenderHandler.PROCESS;
        // The orientation travels as RenderMessage.param and is read back as param in the PROCESS
        // case.
        msg.obj = new RenderMessage(bytes, orientation, callback);
        handler.sendMessage(msg);
        handler.sendEmptyMessage(16);
    }

    public void drawFilter(byte[] bytes, FilterEffect effect, ResultCallback callback) {
        if (!NativeFilterBridge.offScreenIsInited(nativeHandle)) {
            Log.w("OffScreenRender", "Con't draw before inited!");
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = RenderHandler.EFFECT_PROCESS;
        // The effect's native handle is read only when the worker handles this message, not at the
        // time of the call.
        msg.obj = new RenderMessage(bytes, effect, callback);
        handler.sendMessage(msg);
        handler.sendEmptyMessage(16);
    }

    /**
     * Tell off screen to stop and release resource
     */
    public void stop() {
        ready = false;
        // RELEASE is queued behind pending jobs, so they run before native release. A render
        // whose init never finished is released the same way, so its thread ends too.
        handler.sendEmptyMessage(RenderHandler.RELEASE);
    }

    /**
     * to block current thread to wait all job done.
     */
    public boolean waitDone() {
        // Works as a marker: the runnable goes into the same FIFO queue, so it runs only after
        // every message posted before it.
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        };
        // The lock is held while posting, so the worker cannot notify before this thread is
        // waiting. lock.wait() releases the lock while waiting.
        synchronized (lock) {
            if (!handler.post(runnable)) {
                // post fails once the looper has quit, for example after stop() was processed, so
                // this returns false without waiting.
                return false;
            }
            try {
                // The loop re-checks the flag, so a spurious wakeup does not end the wait early.
                while (!done[0]) {
                    lock.wait();
                }
                return true;
            } catch (InterruptedException e) {
                Log.v("OffScreenRender", "waitDone interrupted");
                // Throwing InterruptedException clears the thread's interrupt status. The caller
                // only sees false.
                return false;
            }
        }
    }

    /**
     * Interface of size changed
     */
    public interface SizeListener {
        void onSize(int width, int height, int orientation);
    }

    /**
     * Both methods are called on the render's worker thread. onBitmap receives the same bitmap
     * that was queued.
     */
    public interface ResultCallback {
        void onJpeg(byte[] jpeg);
        void onBitmap(Bitmap bitmap);
    }
}
