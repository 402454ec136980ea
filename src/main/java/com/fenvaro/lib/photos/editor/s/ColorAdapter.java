/*
 * Builds the palette row from the fixed COLORS table: each position gets a plain View, sized from
 * the display density and painted with an oval swatch. A tap reads the holder's current position,
 * moves the selection and then reports the colour and position to the listener. selectColor moves
 * the mark from code without calling the listener. Every selection change rebinds all rows, which
 * clears the old ring.
 */
package com.fenvaro.lib.photos.editor.s;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The text panel's palette: position 0 is no colour (transparent), then white, black and the
 * colours. The selected swatch has a ring.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.SwatchHolder> {

    public interface ColorSelectListener {
        void onColorSelected(int color, int position);
    }

    /**
     * Indices here are the positions the listener reports, so reordering the table changes which
     * index means which colour.
     */
    static final int[] COLORS = {
            Color.TRANSPARENT, Color.WHITE, Color.BLACK, 0xFFE53935, 0xFFFB8C00, 0xFFFFEB3B,
            0xFF43A047, 0xFF00BCD4, 0xFF1E88E5, 0xFF8E24AA, 0xFFEC407A, 0xFF9E9E9E
    };

    private final Context context;
    private ColorSelectListener listener;
    /**
     * -1 rings no swatch, since no position equals it.
     */
    private int selectedIndex = -1;

    public ColorAdapter(Context context) {
        this.context = context;
    }

    public void setColorSelectListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Marks the swatch of this colour; a colour not in the palette clears the mark.
     */
    public void selectColor(int color) {
        // The loop does not stop at a match; with no repeats in COLORS the single match is the
        // index, e.g. Color.BLACK gives 2 and Color.TRANSPARENT gives 0.
        int index = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                index = i;
            }
        }
        setSelectedIndex(index);
    }

    /**
     * A round swatch of the colour, ringed when it is the selected one.
     */
    public static GradientDrawable swatch(int color, boolean selected) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(color);
        // Selected: a 6 px cyan ring; otherwise a 2 px grey edge.
        swatch.setStroke(selected ? 6 : 2, selected ? 0xFF00BCD4 : Color.GRAY);
        return swatch;
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 36 dp in pixels, e.g. 72 px at density 2, which gives 12 px margins (size / 6) on every
        // side below.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        View view = new View(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 6, size / 6, size / 6, size / 6);
        view.setLayoutParams(params);
        return new SwatchHolder(view);
    }

    @Override
    public void onBindViewHolder(final SwatchHolder holder, int position) {
        holder.itemView.setBackground(swatch(COLORS[position], position == selectedIndex));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the one passed to bind can be stale
                // once the holder is reused; NO_POSITION means the row is gone or not laid out
                // yet.
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) {
                    return;
                }
                setSelectedIndex(at);
                if (listener != null) {
                    listener.onColorSelected(COLORS[at], at);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        SwatchHolder(View itemView) {
            super(itemView);
        }
    }
}
