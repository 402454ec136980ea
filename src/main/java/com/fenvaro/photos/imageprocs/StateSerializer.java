/*
 * Turns an edit into a JSON string and later back into a FinalRequest. serialize writes the uris,
 * the optional layout, maxSide and one entry per filter: geometry settings by value, catalogue
 * colours by name, and any other filter by index into the kept list, which holds the filter object
 * itself. deSerialize must therefore run on the same instance after serialize, because kept
 * entries resolve only against that list. The request deSerialize makes is remembered so that
 * bindView can later hand it the view.
 */
package com.fenvaro.photos.imageprocs;

import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.ColorMatrixFilter;
import com.fenvaro.photos.imagefilters.FilterCatalog;
import com.fenvaro.photos.imagefilters.GeometryFilter;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.flip.FlipMode;
import com.fenvaro.photos.imageprocs.crop.CropRatio;
import com.fenvaro.photos.imageprocs.request.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes an edit (pictures, filters, longest side) as JSON and makes the request that renders it
 * again from that JSON. Any other filter than the geometry and the catalogue's colours (text,
 * stickers, background, beauty, focus, vignette, frames) stays here, and the JSON names it by its place.
 */
public class StateSerializer {
    /**
     * Null until the first deSerialize, and bindView does nothing while it is null.
     */
    private FinalRequest lastRequest;
    /**
     * Filters kept by reference rather than written out; each "kept" entry's index is its position
     * here.
     */
    private final List<ImageFilter> kept = new ArrayList<>();

    public String serialize(List<Uri> imageUris, CollageLayout layout, List<ImageFilter> filters, int maxSide) {
        JSONObject state = new JSONObject();
        JSONArray uris = new JSONArray();
        for (Uri uri : imageUris) {
            uris.add(uri.toString());
        }
        state.put("uris", uris);
        if (layout != null) {
            state.put("layout", layout.toJson());
        }
        state.put("maxSide", maxSide);
        // Cleared on every call, so indexes restart at 0 and JSON from an earlier call no longer
        // lines up: with geometry, text and sticker filters, text gets index 0 and sticker gets
        // index 1.
        kept.clear();
        JSONArray list = new JSONArray();
        for (ImageFilter filter : filters) {
            JSONObject item = new JSONObject();
            if (filter instanceof GeometryFilter) {
                GeometryFilter.ImageFilterModel model = ((GeometryFilter) filter).getModel();
                item.put("type", "geometry");
                item.put("brightness", model.getBrightness());
                item.put("contrast", model.getContrast());
                item.put("angle", model.getAngle());
                // Flip and ratio are written as enum names, which deSerialize reads back with
                // valueOf.
                item.put("flip", model.getFlipMode().name());
                item.put("ratio", model.getCropRatio().name());
            } else if (filter instanceof ColorMatrixFilter) {
                item.put("type", "color");
                item.put("name", ((ColorMatrixFilter) filter).getName());
            } else {
                item.put("type", "kept");
                item.put("index", kept.size());
                kept.add(filter);
            }
            list.add(item);
        }
        state.put("filters", list);
        return state.toJSONString();
    }

    /**
     * A filter of a kind or name it does not know is left out.
     */
    public Request deSerialize(JSONObject state, RequestType type) {
        List<ImageFilter> filters = new ArrayList<>();
        JSONArray list = state.getJSONArray("filters");
        // A missing "filters" array gives an empty filter list rather than failing.
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            if ("geometry".equals(item.getString("type"))) {
                GeometryFilter.ImageFilterModel model = new GeometryFilter.ImageFilterModel();
                model.setBrightness(item.getIntValue("brightness"));
                model.setContrast(item.getIntValue("contrast"));
                model.setAngle(item.getFloatValue("angle"));
                // valueOf throws IllegalArgumentException for a name that is not a constant, so
                // these must be names that serialize wrote.
                model.setFlipMode(FlipMode.valueOf(item.getString("flip")));
                model.setCropRatio(CropRatio.valueOf(item.getString("ratio")));
                filters.add(new GeometryFilter(model));
            } else if ("color".equals(item.getString("type"))) {
                // Scans the whole catalogue and adds each filter whose name matches; a name with
                // no match adds nothing.
                for (ColorMatrixFilter filter : FilterCatalog.getFilters()) {
                    if (filter.getName().equals(item.getString("name"))) {
                        filters.add(filter);
                    }
                }
            } else if ("kept".equals(item.getString("type"))) {
                // The index must come from this instance's latest serialize; an index past the end
                // throws IndexOutOfBoundsException.
                filters.add(kept.get(item.getIntValue("index")));
            }
        }
        List<Uri> uris = new ArrayList<>();
        JSONArray uriList = state.getJSONArray("uris");
        for (int i = 0; i < uriList.size(); i++) {
            uris.add(Uri.parse(uriList.getString(i)));
        }
        // The layout is rebuilt only when its key exists, which matches serialize leaving it out
        // for a null layout; getIntValue gives 0 for a missing maxSide.
        lastRequest = new FinalRequest(uris, state.containsKey("layout") ? CollageLayout.fromJson(state.getJSONObject("layout")) : null, filters, state.getIntValue("maxSide"));
        return lastRequest;
    }

    /**
     * The request made last draws into this view.
     */
    public void bindView(CollageView view) {
        if (lastRequest != null) {
            lastRequest.bindView(view);
        }
    }
}
