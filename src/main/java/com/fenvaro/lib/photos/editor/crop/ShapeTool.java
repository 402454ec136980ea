/*
 * Lists the shape names and stores the picked row's index as the layout's shape; getSelected reads
 * that index back to mark the current row.
 */
package com.fenvaro.lib.photos.editor.crop;

import com.fenvaro.lib.photos.editor.R;

import java.util.Arrays;
import java.util.List;

/**
 * The shape panel: the outline each picture is cut to.
 */
public class ShapeTool extends LayoutPanelFragment {

    @Override
    protected int getTitle() {
        return R.string.editor_tool_shape;
    }

    @Override
    protected List<String> getOptions() {
        return Arrays.asList(getResources().getStringArray(R.array.editor_shape_names));
    }

    @Override
    protected int getSelected() {
        return layout.getShape();
    }

    @Override
    protected void onPick(int position) {
        // The index is stored as it is, so the order of editor_shape_names decides which number
        // each shape is saved as.
        layout.setShape(position);
    }
}
