package com.fenvaro.photos.imageprocs;

import androidx.core.util.Pair;

import com.fenvaro.photos.imagefilters.ImageFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes filters from (filter class, parameters) pairs: each class is built through its constructor
 * that takes the parameters.
 */
public class FilterProcessor {

    /**
     * The preview flag asks for screen quality; the filters here work the same at both.
     */
    public List<ImageFilter> createFilters(List<? extends Pair<? extends Class<? extends ImageFilter>, ?>> specs, boolean preview) {
        List<ImageFilter> filters = new ArrayList<>();
        for (Pair<? extends Class<? extends ImageFilter>, ?> spec : specs) {
            try {
                filters.add(spec.first.getConstructor(spec.second.getClass()).newInstance(spec.second));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No filter " + spec.first.getName() + " for " + spec.second, e);
            }
        }
        return filters;
    }
}
