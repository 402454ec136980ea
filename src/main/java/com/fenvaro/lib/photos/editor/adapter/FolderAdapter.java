/*
 * Lists folder paths by their last name segment and splits each row's taps. A tap on the name asks
 * the listener to open that position. A tap on the mark makes the row the single picked folder and
 * hands over its full path. The paths are copied, so changes to the caller's list show only after
 * updateFolders, which also clears the pick.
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

import java.io.File;
import java.util.ArrayList;

/**
 * The folders of the folder picker: a tap on a name opens the folder, a tap on its mark picks it.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {
    private final LayoutInflater inflater;
    /**
     * Holds full paths; rows show only File.getName of each.
     */
    private final ArrayList<String> folders = new ArrayList<>();
    private OnFolderActionListener listener;
    /**
     * Index into folders, -1 for none. It is reset on each updateFolders, since an old index could
     * point at a different folder in the new list.
     */
    private int selected = -1;
    private int textColor = Color.WHITE;

    public interface OnFolderActionListener {
        void onItemClick(int position);

        void onSelectClick(View view, int position, boolean isSelected, String path);
    }

    public FolderAdapter(Context context, ArrayList<String> folders) {
        this.inflater = LayoutInflater.from(context);
        this.folders.addAll(folders);
    }

    /**
     * The white style writes the names in its accent colour.
     */
    public void applyColors(String style, int accentColor, int backgroundColor) {
        // Any style other than "WHITE", null included, gives white.
        textColor = "WHITE".equals(style) ? accentColor : Color.WHITE;
        notifyDataSetChanged();
    }

    public void setOnFolderActionListener(OnFolderActionListener listener) {
        this.listener = listener;
    }

    public void updateFolders(ArrayList<String> folders) {
        this.folders.clear();
        this.folders.addAll(folders);
        selected = -1;
        notifyDataSetChanged();
    }

    /**
     * The name of the picked folder, or "" when none is picked.
     */
    public String getSelectedName() {
        // The bounds check keeps a stale index from throwing; for "/storage/Pictures" it gives
        // "Pictures".
        return selected >= 0 && selected < folders.size() ? new File(folders.get(selected)).getName() : "";
    }

    @NonNull
    @Override
    public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderHolder(inflater.inflate(R.layout.item_editor_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
        holder.name.setText(new File(folders.get(position)).getName());
        holder.name.setTextColor(textColor);
        // Set or cleared on every bind, since holders are reused; only the picked row's mark is
        // selected.
        holder.mark.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;
        final ImageView mark;

        FolderHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.folder_name);
            mark = itemView.findViewById(R.id.folder_select);
            name.setOnClickListener(this);
            mark.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Without a listener both taps do nothing, not even the pick.
            if (position == RecyclerView.NO_POSITION || listener == null) {
                return;
            }
            if (v == mark) {
                // Picking redraws every row so the previous mark clears. isSelected is always true
                // here, and a second tap on the same mark does not unpick it.
                selected = position;
                notifyDataSetChanged();
                listener.onSelectClick(v, position, true, folders.get(position));
            } else {
                // Only the position is passed, not the path.
                listener.onItemClick(position);
            }
        }
    }
}
