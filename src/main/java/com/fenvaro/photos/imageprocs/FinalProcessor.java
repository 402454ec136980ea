/*
 * Renders the host's saved state into a final bitmap, writes it to shared storage and reports the
 * new media URI or a failure to the host's save listener on the constructing thread. The work runs
 * as three messages on a private HandlerThread. Message 1 rebuilds a FinalRequest from the state
 * JSON and submits it to the service. onProgress at 100 queues message 2, which builds the bitmap
 * and queues message 3 to encode and register it. On versions newer than Q the image goes through
 * a pending MediaStore entry; otherwise it is written to a file path and then inserted.
 */
package com.fenvaro.photos.imageprocs;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fenvaro.photos.imageprocs.exif.JpegExifUtils;
import com.fenvaro.photos.imageprocs.request.ProgressListener;
import com.fenvaro.photos.imageprocs.request.Request;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * FinalProcessor is used to handle the final request.
 * <p>
 * It takes responsibility of saving the collage to local file.
 */
public class FinalProcessor extends BaseProcessor implements ProgressListener {

    /**
     * Background thread started in the constructor on which every dispatch step runs; it is quit
     * after step 3 and never restarted, so one instance serves a single save.
     */
    private final HandlerThread thread;
    private final Handler handler;
    /**
     * The no-argument Handler binds to the looper of the thread running the constructor, so
     * construction must happen on a thread that has a Looper; every listener callback is posted
     * here.
     */
    private final Handler mainHandler = new Handler();
    private ProcessHost host;
    private ProcessingService service;

    public FinalProcessor(ProcessHost host, ProcessingService service) {
        // host is dereferenced here, so it must not be null.
        super(host.getStateJson(), RequestType.Final);
        this.host = host;
        this.service = service;
        thread = new HandlerThread("FinalProcessor");
        thread.start();
        // The handler holds this processor only weakly; if the processor is collected, queued
        // messages are dropped without running.
        handler = new WeakHandler(thread.getLooper(), this);
    }

    /**
     * Builds the MediaStore row for a file already written at path, with size as its byte length.
     * The display name's extension follows format, given as a short name or a MIME type and
     * compared without case. For example, "image/PNG" and "png" both give name.png, while
     * "image/jpeg" or any unknown value gives name.jpg. MIME_TYPE stores format unchanged, and a
     * null format throws.
     */
    public static ContentValues createImageValues(final String name, final long date, final long size, final String path, final int width, final int height, final String format) {
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.Media.TITLE, name);
        if (format.equalsIgnoreCase("png") || format.equalsIgnoreCase("image/png")) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        } else if (format.equalsIgnoreCase("webp") || format.equalsIgnoreCase("image/webp")) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".webp");
        } else {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
        }
        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, format);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.SIZE, size);
        putDimensions(values, width, height);
        return values;
    }

    /**
     * 图片资源插入图库适配android Q
     *
     * @param name
     * @param date
     * @param path
     * @param width
     * @param height
     * @param format
     * @return
     */
    public static ContentValues createCameraValues(final String name, final long date, final String path, final int width, final int height, final String format) {
        // Same naming rules as createImageValues but with no DATA or SIZE column; the row asks for
        // placement under DCIM/Camera through RELATIVE_PATH, and the bytes are written later
        // through the URI the insert returns.
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.Media.TITLE, name);
        if (format.equalsIgnoreCase("png") || format.equalsIgnoreCase("image/png")) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        } else if (format.equalsIgnoreCase("webp") || format.equalsIgnoreCase("image/webp")) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".webp");
        } else {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
        }
        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, format);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        putDimensions(values, width, height);
        return values;
    }

    /**
     * 存储图片分辨率到Media数据库
     * @param values
     * @param width
     * @param height
     */
    @TargetApi(16)
    private static void putDimensions(ContentValues values, final int width, final int height) {
        //VERSION_CODES.JELLY_BEAN码数16
        if (Build.VERSION.SDK_INT >= 16) {
            // Below API 16 the row carries no width or height.
            values.put(MediaStore.MediaColumns.WIDTH, Integer.valueOf(width));
            values.put(MediaStore.MediaColumns.HEIGHT, Integer.valueOf(height));
        }
    }

    /**
     * Runs on the background thread for each message code: 1 starts the render, 2 builds the
     * bitmap, 3 saves it; any other code is ignored.
     */
    protected void dispatch(int type) {
        switch (type) {
            case 1:
                if (this.host != null) {
                    StateSerializer deSerialize = this.host.getSerializer();
                    CollageView layerStack = this.host.getCollageView();
                    if (!(deSerialize == null || layerStack == null)) {
                        // Parses the host's state JSON afresh; the cast requires the serializer to
                        // return a FinalRequest for RequestType.Final.
                        Request finalRequest = (FinalRequest) deSerialize.deSerialize(JSON.parseObject(this.host.getStateJson()), RequestType.Final);
                        // Registering as listener is what later triggers step 2, through
                        // onProgress reaching 100.
                        finalRequest.setProgressListener(this);
                        deSerialize.bindView(layerStack);
                        layerStack.requestLayout();
                        this.service.submit(finalRequest);
                        return;
                    }
                    // Without a serializer or view nothing will ever send message 2, so the thread
                    // is quit here instead of being left idle.
                    quitThread();
                    return;
                }
                quitThread();
                return;
            case 2:
                // The host's collage view must be non-null by the time step 2 runs.
                this.host.getCollageView().prepareFinalBitmap();
                // Step 3 is queued rather than called, so it runs as its own message after
                // anything already queued on this thread.
                this.handler.obtainMessage(3).sendToTarget();
                return;
            case 3:
                try {
                    CollageView layerStack = this.host.getCollageView();
                    if (layerStack != null) {
                        Bitmap finalBitmap = layerStack.getFinalBitmap();
                        if (finalBitmap != null) {
                            final SaveConfig saveConfig = this.host.getSaveConfig();
                            long currentTimeMillis = System.currentTimeMillis();
                            // The same timestamp names the file and becomes DATE_TAKEN.
                            // createOutputPath throws IllegalStateException when no directory is
                            // usable; that is not caught here, but the finally block still quits
                            // the thread.
                            final String resultFilePath = saveConfig.createOutputPath(currentTimeMillis);
                            final File resultFile = new File(resultFilePath);
                            // Preset dimensions; a zero width or height is replaced further down
                            // by the bitmap's own size.
                            int outWidth = saveConfig.getSize().getWidth();
                            int outHeight = saveConfig.getSize().getHeight();
                            //内存存储适配
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                OutputStream fos = null;
                                Uri pendingUri = null;
                                try {
                                    // In this branch only the base name of the computed path is
                                    // used; nothing is written at resultFilePath.
                                    final String baseName = FilenameUtils.getBaseName(resultFilePath);
                                    String format = saveConfig.getMimeType();

                                    ContentValues values = FinalProcessor.createCameraValues(baseName, currentTimeMillis, resultFilePath, outWidth, outHeight, format);
                                    // IS_PENDING 1 keeps the entry hidden from other apps while
                                    // its bytes are written; it is set back to 0 once writing
                                    // succeeds.
                                    values.put(MediaStore.Images.Media.IS_PENDING, 1);
                                    final Uri uri = service.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                    // Kept in a variable declared before the try so the catch
                                    // block can delete a half-written entry.
                                    pendingUri = uri;
                                    ContentResolver resolver = service.getContentResolver();
                                    //获取描述符
                                    ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null);
                                    // AutoCloseOutputStream closes the descriptor together with
                                    // the stream, which the finally block closes.
                                    fos = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
                                    if (outWidth == 0) {
                                        outWidth = finalBitmap.getWidth();
                                    }
                                    if (outHeight == 0) {
                                        outHeight = finalBitmap.getHeight();
                                    }

                                    // EXIF is kept only for JPEG output with a source URI set.
                                    // JpegExifUtils first reads metadata from outputUri, then
                                    // writes the bitmap to the same stream. Every other case
                                    // compresses with the configured format and quality.
                                    if (saveConfig.isKeepExif() && saveConfig.getOutputUri() != null && saveConfig.getFormat() == Bitmap.CompressFormat.JPEG) {
                                        JpegExifUtils jpegExifUtils = new JpegExifUtils();
                                        try (InputStream is = resolver.openInputStream(saveConfig.getOutputUri())) {
                                            jpegExifUtils.readExif(is);
                                            jpegExifUtils.writeBitmap(finalBitmap, fos);
                                        }
                                    } else {
                                        finalBitmap.compress(saveConfig.getFormat(), saveConfig.getQuality(), fos);
                                    }
                                    ContentValues values2 = new ContentValues(2);
                                    values2.put(MediaStore.Images.Media.SIZE, Integer.valueOf(outWidth * outHeight));
                                    values2.put(MediaStore.Images.Media.IS_PENDING, Integer.valueOf(0));
                                    // Clearing IS_PENDING makes the finished entry visible.
                                    resolver.update(uri, values2, null, null);
                                    // The callback runs on mainHandler's thread. Failures caught
                                    // below remove the pending entry and post onSaveFailed.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            SaveListener mListener = FinalProcessor.this.host.getSaveListener();
                                            if (mListener != null) {
                                                if (uri == null) {
                                                    if (resultFile.exists()) {
                                                        FileUtils.deleteQuietly(resultFile);
                                                        mListener.onSaveFailed();
                                                    }
                                                } else {
                                                    mListener.onSaved(uri);
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.e("FinalProcessor", "securityException = " + e.getMessage());
                                    if (pendingUri != null) {
                                        // Removes the pending row so no unfinished entry stays in
                                        // the media store.
                                        service.getContentResolver().delete(pendingUri, null, null);
                                    }
                                    notifySaveFailed();
                                } finally {
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (IOException e) {
                                            Log.e("FinalProcessor", "IOException = " + e.getMessage());
                                        }
                                    }
                                }
                            } else {
                                // try-with-resources closes the file before the catch runs, so the
                                // deletion there acts on a closed file.
                                try (FileOutputStream fos = new FileOutputStream(resultFile)) {
                                    if (outWidth == 0) {
                                        outWidth = finalBitmap.getWidth();
                                    }
                                    if (outHeight == 0) {
                                        outHeight = finalBitmap.getHeight();
                                    }
                                    ContentResolver resolver = service.getContentResolver();
                                    //exif
                                    if (saveConfig.isKeepExif() && saveConfig.getOutputUri() != null && saveConfig.getFormat() == Bitmap.CompressFormat.JPEG) {
                                        JpegExifUtils jpegExifUtils = new JpegExifUtils();
                                        try (InputStream is = resolver.openInputStream(saveConfig.getOutputUri())) {
                                            jpegExifUtils.readExif(is);
                                            jpegExifUtils.writeBitmap(finalBitmap, fos);
                                        }
                                    } else {
                                        finalBitmap.compress(saveConfig.getFormat(), saveConfig.getQuality(), fos);
                                    }
                                    final String baseName = FilenameUtils.getBaseName(resultFilePath);
                                    // Inserted only after writing, so resultFile.length() is the
                                    // final byte count stored as SIZE.
                                    ContentValues values = FinalProcessor.createImageValues(baseName, currentTimeMillis, resultFile.length(), resultFilePath, outWidth, outHeight, saveConfig.getMimeType());
                                    final Uri uri = service.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            SaveListener mListener = FinalProcessor.this.host.getSaveListener();
                                            if (mListener != null) {
                                                // A null insert result deletes the written file and
                                                // reports failure; if the file no longer exists, no
                                                // callback is made at all.
                                                if (uri == null) {
                                                    if (resultFile.exists()) {
                                                        FileUtils.deleteQuietly(resultFile);
                                                        mListener.onSaveFailed();
                                                    }
                                                } else {
                                                    mListener.onSaved(uri);
                                                }
                                            }
                                        }
                                    });
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                    // Only IOException is handled in this branch: the partial file
                                    // is removed and failure is posted to the listener.
                                    FileUtils.deleteQuietly(resultFile);
                                    notifySaveFailed();
                                }
                            }
                        }
                        // Called whenever a view exists, even when there was no bitmap to save.
                        layerStack.onSaveFinished();
                        if (finalBitmap != null && !finalBitmap.isRecycled()) {
                            finalBitmap.isRecycled();
                            return;
                        }
                        return;
                    }
                    return;
                } catch (OutOfMemoryError e3) {
                    // Running out of memory is only logged; no failure callback is posted.
                    Log.e("FinalProcessor", " e=" + e3.getMessage());
                    return;
                } finally {
                    quitThread();
                }
            default:
                return;
        }
    }


    /**
     * Runs once step 3 ends, whatever its outcome. quitSafely, API 18+, lets messages already due
     * finish first, while quit drops them. Afterwards this handler processes nothing more.
     */
    private void quitThread() {
        if (Build.VERSION.SDK_INT >= 18) {
            this.thread.quitSafely();
        } else {
            this.thread.quit();
        }
    }

    /**
     * Posts onSaveFailed to the constructing thread's looper; without a listener nothing happens.
     */
    private void notifySaveFailed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SaveListener mListener = FinalProcessor.this.host.getSaveListener();
                if (mListener != null) {
                    mListener.onSaveFailed();
                }
            }
        });
    }

    /**
     * Starting point of a save: queues message 1 so all work runs on the background thread; once
     * the thread has quit, the message is not delivered.
     */
    public void requestStart() {
        this.handler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void onProgress(Request request, int progress) {
        // Every value is forwarded to the host, but only exactly 100 queues step 2, so a request
        // that never reports 100 never saves.
        if (progress == 100) {
            this.host.publishProgress(100);
            this.handler.obtainMessage(2).sendToTarget();
            return;
        }
        this.host.publishProgress(progress);
    }

    /**
     * Static nested class, so it keeps no implicit reference to the processor; the WeakReference
     * is its only link.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<FinalProcessor> processor;

        WeakHandler(Looper looper, FinalProcessor p) {
            super(looper);
            this.processor = new WeakReference<>(p);
        }

        @Override
        public void handleMessage(Message msg) {
            FinalProcessor processor = this.processor.get();
            if (processor != null) {
                processor.dispatch(msg.what);
            }
        }
    }
}
