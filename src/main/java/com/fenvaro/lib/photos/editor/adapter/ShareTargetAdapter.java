/*
 * Lists ShareFragment.ShareTarget entries as an icon tinted with the target's own colour string,
 * over a label whose colour follows the editor theme. A tap hands the whole target to the
 * listener's shareTo. setThemeMode recolours every label at once. The list is held by reference,
 * not copied.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.crop.ShareFragment;

import java.util.List;

/**
 * The share screen's targets, each its icon over its label; a tap shares to it.
 */
public class ShareTargetAdapter extends RecyclerView.Adapter<ShareTargetAdapter.TargetHolder> {
    private final LayoutInflater inflater;
    private final List<ShareFragment.ShareTarget> targets;
    private ShareTargetListener listener;
    /**
     * White until setThemeMode is called.
     */
    private int labelColor = Color.WHITE;

    public interface ShareTargetListener {
        void shareTo(ShareFragment.ShareTarget shareTarget);
    }

    public ShareTargetAdapter(Context context, List<ShareFragment.ShareTarget> targets) {
        this.inflater = LayoutInflater.from(context);
        this.targets = targets;
    }

    public void setShareTargetListener(ShareTargetListener listener) {
        this.listener = listener;
    }

    /**
     * The white theme writes the labels dark.
     */
    public void setThemeMode(EditorHost.ThemeMode themeMode) {
        // Any theme other than WHITE, null included, gives white labels.
        labelColor = themeMode == EditorHost.ThemeMode.WHITE ? Color.BLACK : Color.WHITE;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TargetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TargetHolder(inflater.inflate(R.layout.item_share_target, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TargetHolder holder, int position) {
        ShareFragment.ShareTarget target = targets.get(position);
        holder.icon.setImageResource(target.getIconRes());
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on a string it cannot read, so each target's colour value must
        // be well formed.
        holder.icon.setColorFilter(Color.parseColor(target.getColorValue()));
        holder.label.setText(target.getLabelRes());
        holder.label.setTextColor(labelColor);
    }

    @Override
    public int getItemCount() {
        return targets.size();
    }

    class TargetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView label;

        TargetHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_target_icon);
            label = itemView.findViewById(R.id.share_target_label);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Passes the target object, not its position.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.shareTo(targets.get(position));
            }
        }
    }
}
