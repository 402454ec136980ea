/*
 * Builds the editor's colour filters once, and holds the camera's parallel tables of categories,
 * filter names, icons and lookup tables. getFilters creates the seven filters on its first call
 * under the class lock, then returns the same list every time after. getFilterEntry finds a filter
 * by name in that list. getLutResource finds the same name in filterClassNames and returns the
 * lookup table at the same indices.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.ColorMatrix;

import filter.camera.snap.photo.video.panorama.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The colour filters the editor offers, in the order its filter panels list them.
 */
public final class FilterCatalog {
    /** The catalogue's categories for the camera's effect picker, indexed in parallel. */
    public static final int[] categoryIcons = {R.mipmap.fx_default, R.drawable.fx_color_original};
    public static final int[] categoryTitles = {R.string.fx_category_original, R.string.fx_category_color};
    public static final int[] categoryColors = {R.color.fx_category_original, R.color.fx_category_color};
    public static final String[] categoryPrefixes = {"O", "C"};
    /** The filters of each category by name, as getFilters() names them; the first has none. */
    public static final String[][] filterClassNames = {{}, {"Mono", "Sepia", "Warm", "Cool", "Vivid", "Fade", "Invert"}};
    /**
     * The item icons follow filterClassNames cell for cell, so adding a filter needs an entry in
     * each of these tables and in getFilters.
     */
    public static final int[][] itemIcons = {{}, {R.drawable.fx_color_item, R.drawable.fx_color_item, R.drawable.fx_color_item,
            R.drawable.fx_color_item, R.drawable.fx_color_item, R.drawable.fx_color_item, R.drawable.fx_color_item}};
    /** The camera's lookup table (256x16) of each filter above, drawn with the same matrix. */
    public static final int[][] lutResources = {{}, {R.drawable.lut_mono, R.drawable.lut_sepia, R.drawable.lut_warm,
            R.drawable.lut_cool, R.drawable.lut_vivid, R.drawable.lut_fade, R.drawable.lut_invert}};

    /**
     * Null until the first call to getFilters, and written only while the class lock is held.
     */
    private static List<ColorMatrixFilter> filters;

    private FilterCatalog() {
    }

    /**
     * Synchronized, so threads that call at the same time build the list only once.
     */
    public static synchronized List<ColorMatrixFilter> getFilters() {
        if (filters == null) {
            List<ColorMatrixFilter> list = new ArrayList<>();
            ColorMatrix mono = new ColorMatrix();
            mono.setSaturation(0f);
            list.add(new ColorMatrixFilter("Mono", mono));
            ColorMatrix sepia = new ColorMatrix();
            // Sepia first turns the picture grey, then scales green by 0.89 and blue by 0.71: a
            // grey of 200 becomes 200, 178, 142.
            sepia.setSaturation(0f);
            ColorMatrix tint = new ColorMatrix();
            tint.setScale(1f, 0.89f, 0.71f, 1f);
            sepia.postConcat(tint);
            list.add(new ColorMatrixFilter("Sepia", sepia));
            list.add(new ColorMatrixFilter("Warm", scale(1.12f, 1f, 0.85f)));
            list.add(new ColorMatrixFilter("Cool", scale(0.85f, 1f, 1.15f)));
            ColorMatrix vivid = new ColorMatrix();
            vivid.setSaturation(1.6f);
            list.add(new ColorMatrixFilter("Vivid", vivid));
            // Fade keeps 80% of each channel and adds 40: 0 becomes 40 and 255 becomes 244, so the
            // range narrows.
            list.add(new ColorMatrixFilter("Fade", new ColorMatrix(new float[]{
                    0.8f, 0, 0, 0, 40,
                    0, 0.8f, 0, 0, 40,
                    0, 0, 0.8f, 0, 40,
                    0, 0, 0, 1, 0})));
            // Invert maps each channel v to 255 - v and keeps alpha.
            list.add(new ColorMatrixFilter("Invert", new ColorMatrix(new float[]{
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0})));
            // The list is unmodifiable, so no caller can change the shared list.
            filters = Collections.unmodifiableList(list);
        }
        return filters;
    }

    /** The filter of that name, or null. */
    public static ColorMatrixFilter getFilterEntry(String name) {
        for (ColorMatrixFilter filter : getFilters()) {
            // Names are compared exactly, case included, and the first match wins.
            if (filter.getName().equals(name)) {
                return filter;
            }
        }
        return null;
    }

    /** The lookup table of the filter of that name, or 0. */
    public static int getLutResource(String name) {
        // The search runs by category, then by filter; the first category's empty row is passed
        // over.
        for (int i = 0; i < filterClassNames.length; i++) {
            for (int j = 0; j < filterClassNames[i].length; j++) {
                if (filterClassNames[i][j].equals(name)) {
                    return lutResources[i][j];
                }
            }
        }
        // 0 means no table, for example for a name not in filterClassNames.
        return 0;
    }

    private static ColorMatrix scale(float red, float green, float blue) {
        ColorMatrix matrix = new ColorMatrix();
        // Alpha keeps a scale of 1.
        matrix.setScale(red, green, blue, 1f);
        return matrix;
    }
}
