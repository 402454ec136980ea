package com.fenvaro.photos.imageprocs;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.fenvaro.photos.imageprocs.history.HistoryManager;
import com.fenvaro.photos.imageprocs.request.Request;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's processing, bound by the editor in its own process: it keeps the edit history of
 * each picture, loads pictures and runs requests on the caller's thread.
 */
public class ProcessingService extends Service {
    private final IBinder binder = new LocalBinder();
    private final HistoryManager historyManager = new HistoryManager();

    public class LocalBinder extends Binder {
        public ProcessingService getService() {
            return ProcessingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public HistoryManager getHistoryManager() {
        return historyManager;
    }

    public void submit(Request request) {
        request.process(this);
    }

    /**
     * The pictures of one edit as one picture: one picture alone, several put together by the
     * layout, each loaded small enough that the whole stays near maxSide; those that cannot be
     * read are left out, and none gives null.
     */
    public Bitmap loadPictures(List<Uri> uris, CollageLayout layout, int maxSide) {
        List<Bitmap> pictures = loadEach(uris, maxSide);
        if (pictures.isEmpty()) {
            return null;
        }
        return layout == null ? pictures.get(0) : layout.render(pictures, maxSide);
    }

    public List<Bitmap> loadEach(List<Uri> uris, int maxSide) {
        int perPicture = uris.size() == 1 ? maxSide : Math.max(1, maxSide / (int) Math.ceil(Math.sqrt(uris.size())));
        List<Bitmap> pictures = new ArrayList<>();
        for (Uri uri : uris) {
            Bitmap picture = loadBitmap(uri, perPicture);
            if (picture != null) {
                pictures.add(picture);
            }
        }
        return pictures;
    }

    /**
     * Decodes the picture at a power-of-two step down so that its long side is at most maxSide
     * (or the first step above it); null when it cannot be read.
     */
    public Bitmap loadBitmap(Uri uri, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            return null;
        }
        int sample = 1;
        while (side / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
