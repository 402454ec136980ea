package com.fenvaro.lib.photos.editor.crop;

import com.fenvaro.lib.photos.editor.R;

import java.util.Arrays;
import java.util.List;

/**
 * The poster panel: each poster puts the pictures in one of the arrangements inside a wide frame
 * of its own colour.
 */
public class PosterFragment extends TemplateFragment {
    private static final int[] COLORS = {0xFFFFF8E1, 0xFF263238, 0xFFE3F2FD, 0xFFFCE4EC};

    @Override
    protected int getTitle() {
        return R.string.editor_tool_poster;
    }

    @Override
    protected List<String> getOptions() {
        return Arrays.asList(getResources().getStringArray(R.array.editor_poster_names));
    }

    @Override
    protected int getSelected() {
        return layout.getLayoutIndex();
    }

    @Override
    protected void onPick(int position) {
        apply(new int[]{position, 80, 24, 0, COLORS[position]});
    }
}
