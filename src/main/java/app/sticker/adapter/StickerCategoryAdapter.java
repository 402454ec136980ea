/*
 * Shows sticker categories in a RecyclerView, one row each with the category's icon loaded through
 * Glide and its name. The list, click listener and background type are set from outside;
 * setCategories redraws everything, and a tap reads the category at the row's current position
 * from the same list before handing it to the listener. Categories of type 1 keep their icon path
 * relative to the sticker base URL, others hold a full path.
 */
package app.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.download.data.StickerRepositoryViewModel;

import app.data.model.StickerInfo;
import app.sticker.StickerColors;
import app.sticker.StickerDrawables;
import app.sticker.StickerIds;
import app.sticker.StickerLayouts;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's sticker categories: icon and name; a tap goes to the category click listener.
 * Background type 1 draws the rows on the themed panel colour.
 */
public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryHolder> {

    private final Context context;
    private final RequestManager requestManager;
    /**
     * Starts empty so getItemCount is 0 before setCategories; the list passed in is kept by
     * reference, not copied.
     */
    private List<StickerInfo> categories = new ArrayList<>();
    private CategoryClickListener categoryClickListener;
    /**
     * Read only when a row is created, so it must be set before the list first lays out; rows made
     * earlier keep their colour.
     */
    private int backgroundType;

    public StickerCategoryAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    public void setCategoryClickListener(CategoryClickListener categoryClickListener) {
        this.categoryClickListener = categoryClickListener;
    }

    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    public void setCategories(List<StickerInfo> categories) {
        // notifyDataSetChanged rebinds every row, since the old and new lists aren't compared.
        this.categories = categories;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(StickerLayouts.item_sticker_category, parent, false);
        // Only 1 recolours the row; 0, the default, and any other value leave the layout's own
        // background.
        if (backgroundType == 1) {
            view.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, StickerColors.themed_panel_background));
        }
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        StickerInfo category = categories.get(position);
        holder.nameView.setText(category.getName());
        // A type 1 path "a/b.png" becomes the base URL followed directly by "a/b.png", with no
        // separator added; any other type loads the path as it stands.
        String path = category.getType() == 1
                ? StickerRepositoryViewModel.getBaseUrl(context) + category.getPath() : category.getPath();
        // A failed load shows the sticker placeholder.
        requestManager.load(path).error(StickerDrawables.sticker_placeholder).into(holder.iconView);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView nameView;

        CategoryHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(StickerIds.category_icon);
            nameView = itemView.findViewById(StickerIds.category_name);
            // The holder is its own click listener, set once per row view and kept across
            // rebinding.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes while a row is being removed or the data has changed before the
            // next layout; such taps, and taps with no listener set, are dropped.
            if (position != RecyclerView.NO_POSITION && categoryClickListener != null) {
                categoryClickListener.onCategoryClick(categories.get(position));
            }
        }
    }
}
