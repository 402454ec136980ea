/*
 * Offers eight fixed ARGB colours as the panel's choices and writes the picked one to the layout's
 * background colour; indexOf maps the layout's current colour back to its row, and EffectTool
 * reuses both with its rows shifted by one.
 */
package com.fenvaro.lib.photos.editor.crop;

import com.fenvaro.lib.photos.editor.R;

import java.util.Arrays;
import java.util.List;

/**
 * The colour panel: the background colour behind the pictures and in the borders.
 */
public class ColorTool extends LayoutPanelFragment {
    static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFE53935, 0xFFF8BBD0, 0xFFFFEB3B,
            0xFF43A047, 0xFF1E88E5};

    @Override
    protected int getTitle() {
        return R.string.editor_tool_color;
    }

    @Override
    protected List<String> getOptions() {
        return Arrays.asList(getResources().getStringArray(R.array.editor_color_names));
    }

    @Override
    protected int getSelected() {
        return indexOf(layout.getBackgroundColor());
    }

    /**
     * Only an exact ARGB match counts, so a colour outside COLORS gives -1 and no row is shown
     * selected.
     */
    static int indexOf(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onPick(int position) {
        // The position indexes COLORS directly, so the names in editor_color_names line up with
        // the colours by order.
        layout.setBackgroundColor(COLORS[position]);
    }
}
