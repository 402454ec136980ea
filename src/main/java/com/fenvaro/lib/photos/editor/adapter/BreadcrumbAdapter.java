/*
 * Turns one folder path into a trail of its ancestors, root first, for a RecyclerView.
 * setCurrentPath rebuilds the whole trail, and applyColors sets one text colour shared by every
 * crumb. A tap on a crumb hands that crumb's absolute path to the listener.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The folders from the root down to the current one; a tap goes back to that folder.
 */
public class BreadcrumbAdapter extends RecyclerView.Adapter<BreadcrumbAdapter.CrumbHolder> {
    /**
     * Ordered root first: index 0 is the top of the path, and the last entry is the folder given
     * to setCurrentPath.
     */
    private final List<File> crumbs = new ArrayList<>();
    private OnPathClickListener listener;
    private int textColor = Color.WHITE;

    public interface OnPathClickListener {
        void onPathSelected(String path);
    }

    public void setOnPathClickListener(OnPathClickListener listener) {
        this.listener = listener;
    }

    public void applyColors(String style, int accentColor, int backgroundColor) {
        // Any style other than "WHITE", null included, gives white text.
        textColor = "WHITE".equals(style) ? accentColor : Color.WHITE;
        notifyDataSetChanged();
    }

    public void setCurrentPath(String path) {
        crumbs.clear();
        // Walks up with getParentFile until it returns null, inserting each step at the front so
        // the root ends up first. For "/a/b" the list becomes "/", "/a", "/a/b". A relative path
        // such as "a/b" stops at "a" and has no root crumb.
        for (File file = new File(path); file != null; file = file.getParentFile()) {
            crumbs.add(0, file);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CrumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CrumbHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_editor_crumb, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CrumbHolder holder, int position) {
        String name = crumbs.get(position).getName();
        // The root's name is empty, so it shows as "/"; every other crumb gets a trailing " >".
        holder.name.setText(name.isEmpty() ? "/" : name + " >");
        holder.name.setTextColor(textColor);
    }

    @Override
    public int getItemCount() {
        return crumbs.size();
    }

    class CrumbHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;

        CrumbHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while the list is being redrawn, and such taps are
            // dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onPathSelected(crumbs.get(position).getAbsolutePath());
            }
        }
    }
}
