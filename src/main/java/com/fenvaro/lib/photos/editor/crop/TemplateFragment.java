package com.fenvaro.lib.photos.editor.crop;

import com.fenvaro.lib.photos.editor.R;

import java.util.Arrays;
import java.util.List;

/**
 * The template panel: ready-made looks, each an arrangement with its borders, corners and
 * background colour.
 */
public class TemplateFragment extends LayoutPanelFragment {
    /**
     * Layout, outer border, inner border, corners, background colour.
     */
    private static final int[][] TEMPLATES = {
            {0, 20, 20, 0, 0xFFFFFFFF},
            {0, 30, 30, 40, 0xFFF8BBD0},
            {2, 40, 10, 0, 0xFF000000},
            {1, 0, 0, 0, 0xFFFFFFFF},
    };

    @Override
    protected int getTitle() {
        return R.string.editor_tool_template;
    }

    @Override
    protected List<String> getOptions() {
        return Arrays.asList(getResources().getStringArray(R.array.editor_template_names));
    }

    @Override
    protected void onPick(int position) {
        apply(TEMPLATES[position]);
    }

    void apply(int[] template) {
        layout.setLayoutIndex(template[0]);
        layout.setBorders(template[1], template[2], template[3]);
        layout.setBackgroundColor(template[4]);
    }
}
