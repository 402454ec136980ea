package com.fenvaro.lib.photos.editor.crop;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.photos.imageprocs.CollageLayout;

import java.util.Arrays;
import java.util.List;

/**
 * The layout panel: how the cells are arranged (in Splicing: one under the other or side by
 * side).
 */
public class LayoutFragment extends LayoutPanelFragment {

    @Override
    protected int getTitle() {
        return R.string.editor_tool_layout;
    }

    @Override
    protected List<String> getOptions() {
        return Arrays.asList(getResources().getStringArray(layout.getMode() == CollageLayout.MODE_STACK
                ? R.array.editor_splicing_names : R.array.editor_layout_names));
    }

    @Override
    protected int getSelected() {
        return layout.getLayoutIndex();
    }

    @Override
    protected void onPick(int position) {
        layout.setLayoutIndex(position);
    }
}
