/*
 * Shows each FxCategory as its icon and title, tinting only the selected title with the category's
 * colour and leaving the rest white. A tap or setSelectedPosition moves the selection and redraws
 * just the old and new cells. A tap then reports the position to the listener. The list is held by
 * reference, not copied, so a caller that changes it must notify the adapter.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.model.FxCategory;

import filter.camera.snap.photo.video.panorama.R;

import java.util.List;

/**
 * The category strip: one cell per category, the selected one in its category colour. A tap
 * selects the cell and reports its position.
 */
public class FxCategoryAdapter extends RecyclerView.Adapter<FxCategoryAdapter.CategoryHolder> {
    private final Context context;
    /**
     * May be null; getItemCount treats null as empty.
     */
    private final List<FxCategory> categories;
    /**
     * -1 until a category is picked.
     */
    private int selectedPosition = -1;
    private OnCategoryClickListener listener;

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }

    public FxCategoryAdapter(Context context, List<FxCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        int last = selectedPosition;
        selectedPosition = position;
        // Only the old and new cells are notified, not the whole list; picking the same cell again
        // notifies it twice.
        notifyItemChanged(last);
        notifyItemChanged(position);
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.editor_adapter_fx_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        FxCategory category = categories.get(position);
        holder.icon.setImageResource(category.getIconRes());
        holder.title.setText(category.getTitleRes());
        // The selected cell takes its category's colour resource. Every other cell is white, and
        // so is every cell while the selection is -1.
        holder.title.setTextColor(position == selectedPosition
                ? context.getResources().getColor(category.getColorRes()) : Color.WHITE);
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView title;

        CategoryHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_fx_category_icon);
            title = view.findViewById(R.id.tv_fx_category_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The selection moves before the listener runs, so getSelectedPosition already returns
            // the new position inside onCategoryClick.
            setSelectedPosition(position);
            if (listener != null) {
                listener.onCategoryClick(position);
            }
        }
    }
}
