package com.fenvaro.lib.photos.editor.crop;

import android.graphics.Bitmap;

import com.fenvaro.photos.imagefilters.FilterCatalog;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.VignetteFilter;
import com.fenvaro.photos.imageprocs.ImagePipeline;

import java.util.Arrays;
import java.util.List;

/**
 * The style panel: the picture in a few looks that the editor's own filters make together. A tap
 * tries one, apply adds it to the edit, cancel takes it off, as in the filter panel.
 */
public class StyleFragment extends FilterPreviewFragment {
    private static final List<Style> STYLES = Arrays.asList(
            new Style("Noir", FilterCatalog.getFilterEntry("Mono"), vignette(60)),
            new Style("Retro", FilterCatalog.getFilterEntry("Sepia"), FilterCatalog.getFilterEntry("Fade")),
            new Style("Film", FilterCatalog.getFilterEntry("Fade"), vignette(40)),
            new Style("Pop", FilterCatalog.getFilterEntry("Vivid"), FilterCatalog.getFilterEntry("Warm")));

    private static VignetteFilter vignette(int progress) {
        VignetteFilter.VignetteParams params = new VignetteFilter.VignetteParams();
        params.setProgress(progress);
        return new VignetteFilter(params);
    }

    @Override
    protected List<? extends ImageFilter> filters() {
        return STYLES;
    }

    @Override
    protected String name(int position) {
        return STYLES.get(position).name;
    }

    /**
     * One style: its filters, each drawn over the result of the one before.
     */
    static class Style extends ImageFilter {
        private final String name;
        private final List<ImageFilter> filters;

        Style(String name, ImageFilter... filters) {
            this.name = name;
            this.filters = Arrays.asList(filters);
        }

        @Override
        public Bitmap apply(Bitmap source) {
            return ImagePipeline.render(source, filters);
        }
    }
}
