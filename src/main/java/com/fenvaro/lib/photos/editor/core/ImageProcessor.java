package com.fenvaro.lib.photos.editor.core;

import android.net.Uri;

import androidx.core.util.Pair;

import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.params.FilterParams;
import com.fenvaro.photos.imageprocs.ImageRequest;
import com.fenvaro.photos.imageprocs.RequestType;
import com.fenvaro.photos.imageprocs.model.ImageSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a panel's filter chain (each filter's class with its values) into render requests, one a
 * filter, in the chain's order. Each filter class is built through its constructor that takes
 * its own params class.
 */
public class ImageProcessor {
    private final List<Uri> uris;

    public ImageProcessor(List<Uri> uris) {
        this.uris = uris;
    }

    public List<ImageRequest> buildRequests(List<Pair<Class<? extends ImageFilter>, ? extends FilterParams>> filters,
                                            boolean isFinal) {
        List<ImageRequest> requests = new ArrayList<>();
        for (Pair<Class<? extends ImageFilter>, ? extends FilterParams> pair : filters) {
            ImageRequest request = new ImageRequest(isFinal ? RequestType.Final : RequestType.Preview, 0);
            try {
                request.setFilter(pair.first.getConstructor(pair.second.getClass()).newInstance(pair.second));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no filter " + pair.first + " for " + pair.second, e);
            }
            requests.add(request);
        }
        return requests;
    }

    public List<ImageSource> getImageSources() {
        List<ImageSource> sources = new ArrayList<>();
        for (Uri uri : uris) {
            sources.add(new ImageSource(uri));
        }
        return sources;
    }
}
