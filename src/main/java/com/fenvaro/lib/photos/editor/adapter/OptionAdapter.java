/*
 * Shows OptionItem names in one text colour chosen by style, and keeps the chosen state on the
 * items themselves, not in the adapter. setSelectedPosition, used by taps and callers alike, marks
 * the item at that position, unmarks all others and redraws. A tap then reports its position.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.model.OptionItem;

import java.util.List;

/**
 * A settings list where one choice at a time is chosen; a tap chooses it and reports it.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {
    private final LayoutInflater inflater;
    /**
     * Held by reference, so the selected flags written here change the caller's OptionItem objects
     * too.
     */
    private final List<OptionItem> items;
    private final int textColor;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The white style writes the choices dark.
     */
    public OptionAdapter(Context context, List<OptionItem> items, String style) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // Fixed at construction; any style other than "WHITE", null included, gives white.
        this.textColor = "WHITE".equals(style) ? Color.BLACK : Color.WHITE;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        // Writes every item, so an index outside the list, such as -1, clears all choices.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionHolder(inflater.inflate(R.layout.item_editor_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        OptionItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.name.setTextColor(textColor);
        // The item's flag becomes the TextView's selected state, set or cleared on each bind
        // because holders are reused.
        holder.name.setSelected(item.isSelected());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;

        OptionHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.option_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                setSelectedPosition(position);
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        }
    }
}
