/*
 * Loads the pictures put together by the layout at save size, runs the filters over them and hands
 * the result to the bound view, publishing progress 10, 50 and 100. bindView must come before
 * process; without a view, or when loading gives null, progress drops to 0 and nothing is set.
 */
package com.fenvaro.photos.imageprocs;

import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imageprocs.request.Request;

import java.util.List;

/**
 * Renders the edit of the pictures (one, or several put together) at save size into the bound
 * view.
 */
public class FinalRequest extends Request {
    private final List<Uri> imageUris;
    private final CollageLayout layout;
    private final List<ImageFilter> filters;
    private final int maxSide;
    private CollageView view;

    public FinalRequest(List<Uri> imageUris, CollageLayout layout, List<ImageFilter> filters, int maxSide) {
        this.imageUris = imageUris;
        this.layout = layout;
        this.filters = filters;
        this.maxSide = maxSide;
    }

    void bindView(CollageView view) {
        this.view = view;
    }

    @Override
    public void process(ProcessingService service) {
        publishProgress(10);
        Bitmap source = service.loadPictures(imageUris, layout, maxSide);
        if (source == null || view == null) {
            publishProgress(0);
            return;
        }
        publishProgress(50);
        // Intermediate bitmaps are recycled, but the loaded source is left as it is.
        view.setImage(ImagePipeline.render(source, filters));
        publishProgress(100);
    }
}
