package com.fenvaro.lib.photos.editor.crop;

import android.graphics.Bitmap;

import com.fenvaro.lib.photos.editor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The free background panel: the first picture blurred to fill the canvas, or one of the colours.
 */
public class EffectTool extends LayoutPanelFragment {

    @Override
    protected int getTitle() {
        return R.string.editor_tool_background;
    }

    @Override
    protected List<String> getOptions() {
        List<String> names = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.editor_free_background_names)));
        names.addAll(Arrays.asList(getResources().getStringArray(R.array.editor_color_names)));
        return names;
    }

    @Override
    protected int getSelected() {
        if (layout.getBackgroundImage() != null) {
            return 0;
        }
        int color = ColorTool.indexOf(layout.getBackgroundColor());
        return color < 0 ? -1 : color + 1;
    }

    @Override
    protected void onPick(int position) {
        if (position == 0) {
            layout.setBackgroundImage(blur(host.getPictures().get(0)));
        } else {
            layout.setBackgroundColor(ColorTool.COLORS[position - 1]);
        }
    }

    /**
     * Brought down to a sixteenth and drawn back up with filtering, which smooths it out.
     */
    static Bitmap blur(Bitmap picture) {
        Bitmap small = Bitmap.createScaledBitmap(picture, Math.max(1, picture.getWidth() / 16),
                Math.max(1, picture.getHeight() / 16), true);
        return Bitmap.createScaledBitmap(small, picture.getWidth(), picture.getHeight(), true);
    }
}
