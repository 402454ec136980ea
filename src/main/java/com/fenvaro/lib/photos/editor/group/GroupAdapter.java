/*
 * Shows GroupItem thumbnails loaded through a shared Glide request and reports each tap to up to
 * two listeners: first the position to OnGroupItemClickListener, then the item itself to
 * ImageSelectListener. Either listener may be left unset. setItems replaces the whole list and
 * redraws every row.
 */
package com.fenvaro.lib.photos.editor.group;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one background group as a row of thumbnails; a tap picks the image.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ItemHolder> {

    public interface OnGroupItemClickListener {
        void onItemSelected(int position);
    }

    private final Context context;
    private final RequestBuilder<?> requestBuilder;
    private final List<GroupItem> items = new ArrayList<>();
    private OnGroupItemClickListener clickListener;
    private ImageSelectListener imageSelectListener;

    public GroupAdapter(Context context, RequestBuilder<?> requestBuilder) {
        this.context = context;
        this.requestBuilder = requestBuilder;
    }

    public void setOnGroupItemClickListener(OnGroupItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setImageSelectListener(ImageSelectListener listener) {
        this.imageSelectListener = listener;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list don't
     * show; null empties the strip.
     */
    public void setItems(List<GroupItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells are 64 dp squares with a margin of one sixteenth of that size; at density 2.0 that
        // is 128 px with 8 px on each side.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        ImageView view = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 16, size / 16, size / 16, size / 16);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        GroupItem item = items.get(position);
        // Cloning keeps this row's load from changing the shared builder that the other rows start
        // from.
        requestBuilder.clone().load(item.getThumbnail()).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time because the holder may have moved since binding;
            // NO_POSITION means the row is being removed, so the tap is ignored.
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            if (clickListener != null) {
                clickListener.onItemSelected(at);
            }
            if (imageSelectListener != null) {
                imageSelectListener.onImageSelected(items.get(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
