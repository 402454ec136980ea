/*
 * Shows the font names given by setFonts, each row a TextView drawn in its own typeface. Fonts
 * load by file name from the assets' editor_font folder, with the system font as fallback.
 * selectedIndex starts at 0, so the first row carries the accent before any tap. A tap stores the
 * new index, rebinds every row to move the accent and passes the font name to the listener.
 */
package com.fenvaro.lib.photos.editor.s;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.callback.EditorHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The text panel's font list: each row shows the font's name in that font (from the assets'
 * editor_font folder; "default" is the system font). The picked row takes the accent colour.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {

    public interface FontSelectListener {
        void onFontSelected(String fontName);
    }

    private final Context context;
    private final AssetManager assets;
    private final List<String> fonts = new ArrayList<>();
    private FontSelectListener listener;
    /**
     * White text by default; only setTheme with the white theme replaces it.
     */
    private int textColor = 0xFFFFFFFF;
    private int selectedColor = 0xFF00BCD4;
    private int selectedIndex = 0;

    public FontAdapter(Context context, AssetManager assets) {
        this.context = context;
        this.assets = assets;
    }

    public void setFontSelectListener(FontSelectListener listener) {
        this.listener = listener;
    }

    /**
     * In the white theme the names are drawn in the theme's foreground colour.
     */
    public void setTheme(EditorHost.ThemeMode themeMode, int foregroundColor, int accentColor) {
        // Any other mode leaves the last text colour in place.
        if (themeMode == EditorHost.ThemeMode.WHITE) {
            textColor = foregroundColor;
        }
        notifyDataSetChanged();
    }

    /**
     * A null list (the font list could not be read) leaves the rows as they are.
     */
    public void setFonts(List<String> names) {
        if (names == null) {
            return;
        }
        // The new names replace the old ones, but selectedIndex is kept, so the accent stays on
        // the same position in the new list.
        fonts.clear();
        fonts.addAll(names);
        notifyDataSetChanged();
    }

    private Typeface typeface(String name) {
        if ("default".equals(name)) {
            return Typeface.DEFAULT;
        }
        // createFromAsset throws a RuntimeException when the file is missing or cannot be read as
        // a font; the row then falls back to the system font instead of failing the bind.
        try {
            return Typeface.createFromAsset(assets, "editor_font/" + name);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (44 * context.getResources().getDisplayMetrics().density)));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        return new FontHolder(view);
    }

    @Override
    public void onBindViewHolder(final FontHolder holder, int position) {
        String name = fonts.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(name);
        view.setTypeface(typeface(name));
        view.setTextColor(position == selectedIndex ? selectedColor : textColor);
        view.setOnClickListener(v -> {
            // Read at tap time, not captured at bind, so a recycled holder reports its current
            // row; NO_POSITION (row removed or layout pending) ignores the tap.
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            selectedIndex = at;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onFontSelected(fonts.get(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    static class FontHolder extends RecyclerView.ViewHolder {
        FontHolder(TextView itemView) {
            super(itemView);
        }
    }
}
