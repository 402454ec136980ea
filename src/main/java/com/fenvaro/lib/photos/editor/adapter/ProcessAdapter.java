/*
 * Shows ToolItem entries as a title with its icon above it, activated when the item is marked.
 * Taps go through one listener with two default methods. A tap always calls onToolClick, whose
 * default forwards to onItemClick, so a listener that overrides either one receives it. A listener
 * that overrides both gets only onToolClick unless it calls the default.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.photos.imageprocs.ToolItem;

import java.util.List;

/**
 * A row of tools, each an icon over its title; a tap reports the tool's position.
 */
public class ProcessAdapter extends RecyclerView.Adapter<ProcessAdapter.ToolHolder> {
    private final LayoutInflater inflater;
    /**
     * Held by reference; marks and titles are read at bind time, so the caller must notify after
     * changing them.
     */
    private final List<ToolItem> items;
    private OnToolClickListener listener;

    /**
     * The tool lists name the tap onItemClick, the image tool row onToolClick; each overrides its
     * own, and a tap reaches either.
     */
    public interface OnToolClickListener {
        default void onItemClick(View view, int position) {
        }

        /**
         * A listener that overrides this cuts the link, and taps then no longer reach its
         * onItemClick.
         */
        default void onToolClick(View view, int position) {
            onItemClick(view, position);
        }
    }

    public ProcessAdapter(Context context, List<ToolItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setOnToolClickListener(OnToolClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ToolHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ToolHolder(inflater.inflate(R.layout.item_editor_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ToolHolder holder, int position) {
        ToolItem item = items.get(position);
        holder.title.setText(item.getTitleRes());
        // The icon goes in the top slot (left, top, right, bottom), drawn at its own size.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
        // The marked flag becomes the view's activated state, set or cleared on each bind because
        // holders are reused.
        holder.title.setActivated(item.isMarked());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ToolHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        ToolHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tool_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A null listener, or a tap during a pending layout, does nothing.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onToolClick(v, position);
            }
        }
    }
}
