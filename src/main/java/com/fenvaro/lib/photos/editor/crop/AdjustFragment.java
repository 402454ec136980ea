package com.fenvaro.lib.photos.editor.crop;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.photos.imageprocs.RatioType;

import java.util.Arrays;
import java.util.List;

/**
 * The ratio panel: the canvas takes the chosen width to height ratio; Free gives the layout its
 * own.
 */
public class AdjustFragment extends LayoutPanelFragment {

    @Override
    protected int getTitle() {
        return R.string.editor_tool_ratio;
    }

    @Override
    protected List<String> getOptions() {
        return Arrays.asList(getResources().getStringArray(R.array.editor_ratio_names));
    }

    @Override
    protected int getSelected() {
        return layout.getRatio().ordinal();
    }

    @Override
    protected void onPick(int position) {
        layout.setRatio(RatioType.values()[position]);
    }
}
