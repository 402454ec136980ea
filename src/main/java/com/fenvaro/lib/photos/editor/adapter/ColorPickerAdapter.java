/*
 * Offers a fixed palette of twelve colours as plain views sized and spaced in code, each drawn by
 * ColorAdapter.swatch with a flag for the chosen one. A tap marks that swatch, redraws the list,
 * then reports its colour. setItemSize and setItemSpacing are read only in onCreateViewHolder, so
 * they must be called before any view is created.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.s.ColorAdapter;

/**
 * The background panel's colours, round swatches of the given size and spacing; the selected one
 * has a ring.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.SwatchHolder> {

    public interface ColorSelectListener {
        void onColorSelect(int color);
    }

    /**
     * Positions index straight into this array, so the item count, the ringed swatch and the
     * reported colour all come from it.
     */
    static final int[] COLORS = {
            Color.WHITE, Color.BLACK, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50,
            0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0, 0xFFE91E63, 0xFF795548, 0xFF9E9E9E
    };

    private final Context context;
    private ColorSelectListener listener;
    /**
     * Pixels, since the value goes straight into LayoutParams.
     */
    private int itemSize = 64;
    private int itemSpacing = 8;
    private int selectedPosition = -1;

    public ColorPickerAdapter(Context context) {
        this.context = context;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    public void setColorSelectListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * -1 selects none; the caller redraws the list.
     */
    public void setSelectedPosition(int position) {
        // An index outside 0 to 11 matches no swatch, so no swatch gets the ring.
        selectedPosition = position;
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = new View(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemSize, itemSize);
        // Half the spacing on each side puts two neighbours a full itemSpacing apart; with the
        // default 8 each margin is 4. An odd spacing loses a pixel to integer division.
        params.setMargins(itemSpacing / 2, itemSpacing / 2, itemSpacing / 2, itemSpacing / 2);
        view.setLayoutParams(params);
        return new SwatchHolder(view);
    }

    @Override
    public void onBindViewHolder(final SwatchHolder holder, int position) {
        holder.itemView.setBackground(ColorAdapter.swatch(COLORS[position], position == selectedPosition));
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time; NO_POSITION during a pending layout drops the tap.
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            selectedPosition = at;
            // The old index is not kept, so a full redraw is what clears the old ring as well as
            // drawing the new one.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onColorSelect(COLORS[at]);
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
