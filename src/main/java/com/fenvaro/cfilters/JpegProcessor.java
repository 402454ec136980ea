/*
 * Filters JPEGs on a dedicated HandlerThread. The first start creates the thread and a
 * JpegHandler; every start then asks the handler to init or resize an OffScreenRender. submit
 * posts each JpegRequest as a message, and stop posts a message that releases the renderer and
 * quits the looper. The public methods are synchronized, so started and handler change together.
 * All rendering runs on the handler thread one message at a time, and a one-permit semaphore keeps
 * each frame waiting until the renderer's result callback fires. Finished JPEGs go to
 * JpegCallback.onJpegReady together with the request's name, timestamp, size, location,
 * orientation and tag.
 */
package com.fenvaro.cfilters;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Passes itself to OffScreenRender.create as the size listener, but onSize ignores what it
 * reports.
 */
public class JpegProcessor implements OffScreenRender.SizeListener {
    private final JpegCallback callback;
    /**
     * A new thread is made on each start that follows a stop, so every start/stop cycle uses its
     * own looper.
     */
    private HandlerThread thread;
    /**
     * Requests submitted before start() or after stop() are dropped silently.
     */
    private boolean started = false;
    private AssetManager assets;
    /**
     * Null before the first start and after stop; submit checks it before posting.
     */
    private JpegHandler handler;

    public JpegProcessor(AssetManager am, JpegCallback callback) {
        this.callback = callback;
        this.assets = am;
    }

    private void flush() {
        if (handler != null) {
            handler.sendEmptyMessage(JpegHandler.MSG_CLEAR_PAUSE);
        }
    }

    /**
     * The request travels as the message's obj and is handled by processFrame in posting order.
     */
    public synchronized void submit(JpegRequest request) {
        if (!started) return;
        if (handler != null) {
            handler.obtainMessage(JpegHandler.MSG_IMAGE, request).sendToTarget();
            flush();
        }
    }

    /**
     * The first call creates the thread and handler. Every call then forwards the size, so calling
     * again while started can trigger a resize.
     */
    public synchronized void start(int width, int height) {
        if (!started) {
            started = true;
            //init handler
            thread = new HandlerThread("EffectJpegProc");
            thread.start();
            handler = new JpegHandler(thread.getLooper(), assets, this, callback);
        }
        handler.setSize(width, height);
    }

    /**
     * MSG_STOP is queued behind any image messages already posted, so those frames are handled
     * before the renderer is released. Clearing handler makes later submits do nothing.
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        if (handler != null) {
            handler.sendEmptyMessage(JpegHandler.MSG_STOP);
            handler = null;
        }
    }

    @Override
    public void onSize(int width, int height, int rotate) {
    }

    /**
     * Carries one frame through the handler. A width or height of 0 means unknown, and
     * processFrame fills it in from the JPEG data. A null effect sends the frame down the drawJpeg
     * path with its generation instead of drawFilter.
     */
    public static final class JpegRequest {
        final byte[] data;
        final String name;
        final long timestamp;
        final Location location;
        final Object tag;
        final int orientation;
        int generation;
        FilterEffect effect;
        int width;
        int height;

        /**
         * Delegates to the private constructor, then attaches the effect.
         */
        public JpegRequest(FilterEffect effect, byte[] data, String name, long timestamp, Location location, int width, int height, int orientation, Object tag) {
            this(data, name, timestamp, location, width, height, orientation, tag);
            this.effect = effect;
        }

        void setHeight(int height) {
            this.height = height;
        }

        void setWidth(int width) {
            this.width = width;
        }

        private JpegRequest(byte[] data, String name, long timestamp, Location location, int width, int height, int orientation, Object tag) {
            this.data = data;
            this.timestamp = timestamp;
            this.name = name;
            this.location = location;
            this.width = width;
            this.height = height;
            this.orientation = orientation;
            this.tag = tag;
        }
    }

    public interface JpegCallback {
        void onJpegReady(byte[] jpeg, String name, long timestamp, int width, int height, Location location, int orientation, Object tag);
    }

    private static class JpegHandler extends Handler {
        private static final int MSG_INIT = 1;
        private static final int MSG_RESIZE = 2;
        private static final int MSG_IMAGE = 3;
        private static final int MSG_STOP = 4;
        private static final int MSG_CLEAR_PAUSE = 16;
        private final OffScreenRender.SizeListener listener;
        private OffScreenRender processor;
        private final JpegCallback callback;
        private final Object lock = new Object();
        /**
         * The size the current renderer was initialized with; 0 until the first initProcessor.
         */
        private int width = 0;
        private int height = 0;

        private AssetManager assets;
        private FilterEffect effect;
        /**
         * One permit: taken just before a draw and given back by the renderer's result callback,
         * so at most one frame is in flight.
         */
        private final Semaphore permit = new Semaphore(1);

        public JpegHandler(Looper looper, AssetManager am, OffScreenRender.SizeListener listener, JpegCallback callback) {
            super(looper);
            this.listener = listener;
            this.callback = callback;
            this.assets = am;
        }

        /**
         * Always builds a fresh OffScreenRender and records its size for the comparisons in
         * processFrame and setSize.
         */
        private void initProcessor(int width, int height) {
            processor = OffScreenRender.create(assets, listener);
            processor.init(width, height);
            this.width = width;
            this.height = height;
        }

        private void sendInit(int width, int height) {
            obtainMessage(MSG_INIT, width, height).sendToTarget();
        }

        private void sendResize(int width, int height) {
            obtainMessage(MSG_RESIZE, width, height).sendToTarget();
        }

        private void processFrame(JpegRequest request) {
            if (request == null) {
                return;
            }
            boolean resize = false;
            synchronized (lock) {
                //check width and height of load image
                if (request.width == 0 || request.height == 0) {
                    // size[0] is taken as the width and size[1] as the height.
                    int[] size = NativeFilterBridge.checkJpegSize(request.data);
                    request.setWidth(size[0]);
                    request.setHeight(size[1]);
                }
                //check size
                resize = request.width != this.width || request.height != this.height;
                if (resize) {
                    // The old renderer is stopped and the request's effect is rebuilt through
                    // recreate before the new renderer is initialized.
                    if (processor != null && processor.isInited()) {
                        processor.stop();
                        if (request.effect != null) {
                            request.effect.recreate();
                        }
                    }
                    initProcessor(request.width, request.height);
                    processor.waitDone();
                    //initialize complete.
                }
                // Covers a matching size with no ready renderer, for example when a frame arrives
                // before any init has run.
                if (processor == null || !processor.isInited()) {
                    initProcessor(request.width, request.height);
                    processor.waitDone();
                    //initialize complete.
                }
                // Blocks until the previous frame's callback has returned the permit.
                permit.acquireUninterruptibly();
                if (request.effect != null) {
                    // Remembered so reinitialize and quit can act on the last effect drawn.
                    effect = request.effect;
                    processor.drawFilter(request.data, request.effect, new OffScreenRender.ResultCallback() {
                        @Override
                        public void onJpeg(byte[] data) {
                            // The permit is returned before the user callback runs, so
                            // processFrame may finish while onJpegReady is still executing.
                            permit.release();
                            if (callback != null) {
                                callback.onJpegReady(data, request.name, request.timestamp, request.width, request.height, request.location,
                                        request.orientation, request.tag);
                            }
                        }

                        @Override
                        public void onBitmap(Bitmap bitmap) {
                            // A bitmap result ends the wait but delivers nothing to JpegCallback.
                            permit.release();
                        }
                    });
                } else {
                    processor.drawJpeg(request.data, request.generation, new OffScreenRender.ResultCallback() {
                        @Override
                        public void onJpeg(byte[] data) {
                            permit.release();
                            if (callback != null) {
                                callback.onJpegReady(data, request.name, request.timestamp, request.width, request.height, request.location,
                                        request.orientation, request.tag);
                            }
                        }

                        @Override
                        public void onBitmap(Bitmap bitmap) {
                            permit.release();
                        }
                    });
                }
                //Wait for process to finish.
                try {
                    // Acquire-then-release holds the handler thread until the callback frees the
                    // permit, then hands it back for the next frame. If interrupted, the method
                    // only logs and moves on.
                    permit.acquire();
                    permit.release();
                } catch (InterruptedException e) {
                    Log.e("CEffectJpegProcessor", "" + e.getMessage());
                }
            }
        }

        /**
         * Holds the lock so a resize cannot overlap a frame in processFrame. It rebuilds the last
         * effect and renderer at the new size.
         */
        private void reinitialize(int width, int height) {
            synchronized (lock) {
                releaseProcessor();
                if (effect != null) {
                    effect.recreate();
                }
                initProcessor(width, height);
                //initialize complete.
            }
        }

        private void releaseProcessor() {
            if (processor != null && processor.isInited()) {
                try {
                    // Waits up to 30 seconds for an in-flight frame. On timeout it throws a
                    // RuntimeException out of handleMessage, on the handler thread.
                    if (!permit.tryAcquire(30, TimeUnit.SECONDS)) {
                        Log.d("CEffectJpegProcessor", "Time out waiting for process finish.");
                        throw new RuntimeException("Time out waiting for process finish.");
                    }
                } catch (InterruptedException e) {
                    Log.e("CEffectJpegProcessor", "" + e.getMessage());
                } finally {
                    permit.release();
                }
                processor.stop();
                // Nulled so a later setSize posts MSG_INIT rather than MSG_RESIZE.
                processor = null;
            }
        }

        private void quit() {
            if (effect != null && !effect.isInited()) {
                effect.destroy();
            }
            effect = null;
            android.os.Looper looper = getLooper();
            // quitSafely, available from API 18, still delivers messages already due. Plain quit
            // on older versions drops everything pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                looper.quitSafely();
            } else {
                looper.quit();
            }
        }

        /**
         * Messages are handled one at a time on the looper thread, so init, resize, image and stop
         * never run concurrently with each other.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INIT:
                    initProcessor(msg.arg1, msg.arg2);
                    break;
                case MSG_RESIZE:
                    reinitialize(msg.arg1, msg.arg2);
                    break;
                case MSG_IMAGE:
                    processFrame((JpegRequest) msg.obj);
                    break;
                case MSG_STOP:
                    releaseProcessor();
                    quit();
                    break;
                default:
                    break;
            }
        }

        public void setSize(int width, int height) {
            if (processor == null) {
                sendInit(width, height);
            } else if ((this.width != width || this.height != height) && !(this.width == height && this.height == width)) {
                sendResize(width, height);
            }
        }
    }
}
