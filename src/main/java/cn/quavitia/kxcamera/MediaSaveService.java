/*
 * A bound service that takes each captured JPEG in addImageWithSize and saves it on a background
 * AsyncTask. The task writes the file, adds EXIF, then inserts a media store row. A shared byte
 * counter, raised when a picture is queued and lowered when its task finishes, backs isQueueFull.
 * On completion the per-picture OnSaveListener gets the content URI, and the queue listener gets
 * the title and path.
 */
package cn.quavitia.kxcamera;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import cn.quavitia.kxcamera.exif.ExifData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves captured pictures in the background: writes the JPEG with its EXIF tags to the storage
 * folder and adds it to the media provider. The camera binds to it while it runs.
 */
public class MediaSaveService extends Service {
    private static final String TAG = "KX_MediaSaveService";
    /** Bytes of pictures waiting to be saved above which no new capture is taken. */
    private static final long SAVE_QUEUE_LIMIT = 50L * 1024 * 1024;

    /** Told about saves finishing and about the service being bound. */
    public interface OnQueueStateListener {
        void onMediaSaveFinished(String title, String path, String type);

        void onMediaServiceConnected(MediaSaveService service);
    }

    /** Receives the content URI of a saved picture, null when it could not be saved. */
    public interface OnSaveListener {
        void onSaved(Uri uri);
    }

    public class LocalBinder extends Binder {
        public MediaSaveService getService() {
            return MediaSaveService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Sum of jpeg.length over pictures queued but not yet finished; raised in addImageWithSize and
     * lowered in onPostExecute.
     */
    private long pendingBytes;
    private OnQueueStateListener queueListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setQueueListener(OnQueueStateListener listener) {
        queueListener = listener;
    }

    public boolean isQueueFull() {
        // The limit is 52,428,800 bytes, and reaching it exactly counts as full. For example, ten
        // 5 MiB pictures make the queue full. The check is advisory: addImageWithSize still
        // accepts pictures.
        return pendingBytes >= SAVE_QUEUE_LIMIT;
    }

    public void addImageWithSize(byte[] jpeg, String storageType, String title, long date, Location location,
                                 int width, int height, int orientation, ExifData exif,
                                 OnSaveListener listener, ContentResolver resolver) {
        // Counted before the task starts, so isQueueFull reflects this picture at once.
        pendingBytes += jpeg.length;
        // execute() uses AsyncTask's default serial executor, so saves run one after another in
        // queue order.
        new ImageSaveTask(jpeg, storageType, title, date, location, width, height, orientation, exif,
                listener, resolver).execute();
    }

    /** The folder pictures go to: DCIM/Camera of the shared storage by default, else the path chosen. */
    static File storageFolder(String storageType) {
        // A null type or the default value goes to DCIM/Camera; any other string is taken as a
        // folder path.
        if (storageType == null || StorageSettings.DEFAULT.equals(storageType)) {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        }
        return new File(storageType);
    }

    private class ImageSaveTask extends AsyncTask<Void, Void, Uri> {
        private final byte[] jpeg;
        private final String storageType;
        private final String title;
        private final long date;
        private final Location location;
        private final int width;
        private final int height;
        private final int orientation;
        private final ExifData exif;
        private final OnSaveListener listener;
        private final ContentResolver resolver;
        private String path;

        ImageSaveTask(byte[] jpeg, String storageType, String title, long date, Location location, int width,
                      int height, int orientation, ExifData exif, OnSaveListener listener, ContentResolver resolver) {
            this.jpeg = jpeg;
            this.storageType = storageType;
            this.title = title;
            this.date = date;
            this.location = location;
            this.width = width;
            this.height = height;
            this.orientation = orientation;
            this.exif = exif;
            this.listener = listener;
            this.resolver = resolver;
        }

        @Override
        protected Uri doInBackground(Void... params) {
            File folder = storageFolder(storageType);
            // The name is the title plus .jpg, and FileOutputStream truncates, so a repeated title
            // overwrites the earlier file.
            File file = new File(folder, title + ".jpg");
            try {
                // mkdirs is tried only when the folder is missing, and a false result becomes the
                // IOException path below.
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    throw new IOException("Cannot create " + folder);
                }
                // The stream is closed before EXIF is written, because writeTo works on the
                // finished file.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(jpeg);
                }
                if (exif != null) {
                    exif.writeTo(file);
                }
            } catch (IOException e) {
                Log.e(TAG, "Failed to write " + file, e);
                // On a write failure no media store row is made, path stays null, and both
                // listeners get null.
                return null;
            }
            // Path is set only once the file is written, so a later insert failure still reports
            // the file's path.
            path = file.getAbsolutePath();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.TITLE, title);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
            values.put(MediaStore.Images.ImageColumns.DATA, path);
            // Read after the EXIF write, so the size is that of the final file, which can differ
            // from jpeg.length.
            values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
            values.put(MediaStore.Images.ImageColumns.WIDTH, width);
            values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
            // Without a location, the latitude and longitude columns are left out.
            if (location != null) {
                values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
                values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
            }
            try {
                return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                Log.e(TAG, "Failed to add " + path + " to the media store", e);
                // The file stays on disk even though the listener gets a null URI.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Uri uri) {
            // onPostExecute runs on the main thread. It subtracts the same length that was added,
            // whether or not the save succeeded, which keeps the counter balanced.
            pendingBytes -= jpeg.length;
            if (listener != null) {
                listener.onSaved(uri);
            }
            // The queue listener is read when the task finishes, so a listener set after queueing
            // still hears about the save.
            if (queueListener != null) {
                queueListener.onMediaSaveFinished(title, path, "image/jpeg");
            }
        }
    }
}
