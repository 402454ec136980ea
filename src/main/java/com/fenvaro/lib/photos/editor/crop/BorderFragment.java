package com.fenvaro.lib.photos.editor.crop;

import android.view.View;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.photos.imagefilters.FrameFilter;

import java.util.Arrays;
import java.util.List;

/**
 * The frames panel of one picture: a frame is tried on the picture, confirm adds it to the edit
 * (one frame at a time; None takes it off), cancel leaves the picture as it was.
 */
public class BorderFragment extends LayoutPanelFragment {
    /**
     * Width in hundredths of the short side, and colour.
     */
    private static final int[][] FRAMES = {{0, 0}, {3, 0xFFFFFFFF}, {8, 0xFFFFFFFF}, {3, 0xFF000000}, {8, 0xFF000000}};
    private FrameFilter frame;

    @Override
    protected int getTitle() {
        return R.string.hq_photoeditor_string_border_frames;
    }

    @Override
    protected List<String> getOptions() {
        return Arrays.asList(getResources().getStringArray(R.array.editor_frame_names));
    }

    @Override
    public void onItemClick(int position) {
        frame = new FrameFilter(FRAMES[position][0], FRAMES[position][1]);
        host.getEditorView().previewFilter(frame);
    }

    @Override
    public void onClick(View v) {
        if (host == null) {
            return;
        }
        if (v.getId() == R.id.layout_panel_confirm && frame != null) {
            host.getEditorView().applyFilter(frame);
        } else {
            host.getEditorView().previewFilter(null);
        }
        host.closeFragment(this);
    }
}
