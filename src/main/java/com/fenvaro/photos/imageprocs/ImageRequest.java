package com.fenvaro.photos.imageprocs;

import com.fenvaro.photos.imagefilters.ImageFilter;

/**
 * A request to render the picture through a filter, for the screen (Preview) or the saved
 * picture (Final).
 */
public class ImageRequest {
    private final RequestType type;
    private final int processType;
    private ImageFilter filter;

    public ImageRequest(RequestType type, int processType) {
        this.type = type;
        this.processType = processType;
    }

    public ImageFilter getFilter() {
        return filter;
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
    }
}
