/*
 * Shows one square ImageView per preview resource id from the list given at construction. That
 * list is kept by reference and sets the row count. The selected row is drawn fully opaque and
 * marked selected, and the rest are drawn at 60% alpha. A tap selects the row through
 * setSelectedIndex, which rebinds every row, and then passes the position to the listener.
 */
package com.fenvaro.lib.photos.editor.s;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.callback.EditorHost;

import java.util.List;

/**
 * The text panel's style presets, one preview drawable each; the picked one is selected.
 */
public class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.StyleHolder> {

    public interface StyleSelectListener {
        void onStyleSelected(int position);
    }

    private final Context context;
    private final List<Integer> previews;
    private StyleSelectListener listener;
    private EditorHost.ThemeMode themeMode = EditorHost.ThemeMode.DEFAULT;
    private int foregroundColor;
    /**
     * Starts at -1, so no preset is shown as selected until one is tapped or set.
     */
    private int selectedIndex = -1;

    public StyleAdapter(Context context, List<Integer> previews) {
        this.context = context;
        this.previews = previews;
    }

    public void setTheme(EditorHost.ThemeMode themeMode, int foregroundColor) {
        this.themeMode = themeMode;
        this.foregroundColor = foregroundColor;
        notifyDataSetChanged();
    }

    public void setStyleSelectListener(StyleSelectListener listener) {
        this.listener = listener;
    }

    /**
     * -1 selects none.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 48 dp square, e.g. 96 px at density 2, with margins of 12 px (size / 8) on each side.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        ImageView view = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        view.setLayoutParams(params);
        return new StyleHolder(view);
    }

    @Override
    public void onBindViewHolder(final StyleHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setImageResource(previews.get(position));
        view.setSelected(position == selectedIndex);
        view.setAlpha(position == selectedIndex ? 1f : 0.6f);
        // In the white theme the preview is tinted with the foreground colour; SRC_ATOP keeps the
        // drawable's transparent parts clear.
        if (themeMode == EditorHost.ThemeMode.WHITE) {
            view.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        }
        view.setOnClickListener(v -> {
            // The current adapter position, so a reused holder reports the right preset;
            // NO_POSITION drops the tap.
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            setSelectedIndex(at);
            if (listener != null) {
                listener.onStyleSelected(at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return previews.size();
    }

    static class StyleHolder extends RecyclerView.ViewHolder {
        StyleHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
