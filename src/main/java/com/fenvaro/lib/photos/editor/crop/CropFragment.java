/*
 * Three sliders edit the collage borders. On every move, all three current values are written to
 * the layout together and the host is told to redraw. The bars get their starting positions from
 * the layout before their listeners are attached, so filling them in does not trigger a write.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.photos.imageprocs.CollageLayout;

/**
 * The border panel: the outer border (the padding round the pictures), the inner border (the
 * spacing between them) and the rounded corners. Free pictures share no edges and have no cut,
 * so there only the outer border is offered.
 */
public class CropFragment extends LayoutPanelFragment implements SeekBar.OnSeekBarChangeListener {
    private SeekBar outerBar;
    private SeekBar innerBar;
    private SeekBar cornerBar;

    @Override
    protected int getTitle() {
        return R.string.editor_tool_border;
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup content) {
        View view = inflater.inflate(R.layout.editor_layout_border, content, false);
        outerBar = view.findViewById(R.id.border_outer);
        innerBar = view.findViewById(R.id.border_inner);
        cornerBar = view.findViewById(R.id.border_corner);
        // Without a layout, the bars keep the inflated defaults, and moving them changes nothing
        // because onProgressChanged checks for a layout too.
        if (layout != null) {
            outerBar.setProgress(layout.getOuterBorder());
            innerBar.setProgress(layout.getInnerBorder());
            cornerBar.setProgress(layout.getCornerRadius());
            // In Free mode the inner and corner rows are hidden, but their bars still hold the
            // layout's values, and those are passed back unchanged with every outer move.
            if (layout.getMode() == CollageLayout.MODE_FREE) {
                view.findViewById(R.id.border_inner_row).setVisibility(View.GONE);
                view.findViewById(R.id.border_corner_row).setVisibility(View.GONE);
            }
        }
        outerBar.setOnSeekBarChangeListener(this);
        innerBar.setOnSeekBarChangeListener(this);
        cornerBar.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (layout != null) {
            // All three bars are read here, not just the moved one, so the seekBar and progress
            // arguments go unused.
            layout.setBorders(outerBar.getProgress(), innerBar.getProgress(), cornerBar.getProgress());
            host.onLayoutChanged();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
