/*
 * Shows one sticker group as a grid of square cells, each loading its sticker image through Glide.
 * The host sets the cell width and the listener, then the items; each bind sizes the cell and
 * picks the image path by the local flag and the item's type. A tap looks up the item at the
 * holder's current position and passes it to onStickerSelected of the action listener.
 */
package app.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.download.data.StickerRepositoryViewModel;

import app.data.model.StickerItem;
import app.sticker.StickerDrawables;
import app.sticker.StickerIds;
import app.sticker.StickerLayouts;
import app.sticker.listener.StickerActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers of one group, square cells of the given width; a tap hands the sticker to the
 * action listener.
 */
public class StickerGroupAdapter extends RecyclerView.Adapter<StickerGroupAdapter.ItemHolder> {

    private final Context context;
    private final RequestManager requestManager;
    /**
     * Fixed for the adapter's life; when true, item types are ignored and every path is loaded as
     * given.
     */
    private final boolean local;
    private List<StickerItem> items = new ArrayList<>();
    private StickerActionListener actionListener;
    /**
     * Stays 0 until setItemWidth, and a cell bound then is 0 by 0; a new width reaches a cell only
     * when that cell is bound again.
     */
    private int itemWidth;

    /**
     * @param local true when the paths are files on the device, false when they lie under the
     *              sticker base URL.
     */
    public StickerGroupAdapter(Context context, RequestManager requestManager, boolean local) {
        this.context = context;
        this.requestManager = requestManager;
        this.local = local;
    }

    public void setActionListener(StickerActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItems(List<StickerItem> items) {
        // Kept by reference; every row is rebound, so a width set earlier now reaches all of them.
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(StickerLayouts.item_sticker, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Width and height both take itemWidth, which keeps each cell square whatever the layout
        // file sets.
        params.width = itemWidth;
        params.height = itemWidth;
        holder.itemView.setLayoutParams(params);
        StickerItem item = items.get(position);
        // With local false and type 1, "x.png" is loaded from the base URL followed by "x.png";
        // with local true or any other type, from "x.png" itself.
        String path = local || item.getType() != 1 ? item.getPath()
                : StickerRepositoryViewModel.getBaseUrl(context) + item.getPath();
        requestManager.load(path).error(StickerDrawables.sticker_placeholder).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(StickerIds.sticker_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap with no adapter position (a row on its way out) or with no listener set does
            // nothing.
            if (position != RecyclerView.NO_POSITION && actionListener != null) {
                actionListener.onStickerSelected(items.get(position));
            }
        }
    }
}
