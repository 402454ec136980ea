/*
 * Binds one category's items into a horizontal list and keeps its own copy of the item list. The
 * selected row is tinted with the item's colour resource and shows a progress marker when the item
 * supports intensity. Taps on index 0 (the placeholder) or on a row with no adapter position are
 * ignored. Any other tap updates the selection and is passed to OnFxItemClickListener.
 */
package cn.quavitia.kxcamera.effect;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.model.FilterItem;

import filter.camera.snap.photo.video.panorama.R;

import java.util.ArrayList;
import java.util.List;

public class FxDetailAdapter extends RecyclerView.Adapter<FxDetailAdapter.FxDetailViewHolder> {
    private LayoutInflater inflater;
    private List<FilterItem> items;
    private Context context;
    /**
     * -1 means no row is selected. The owning fragment sets this, and so do row taps.
     */
    private int selectedPosition = -1;
    private int lastSelected;
    private OnFxItemClickListener itemListener;
    private EditorHost.ThemeMode tintMode = EditorHost.ThemeMode.DEFAULT;
    private int customTextColor = Color.BLACK;

    /**
     * Copies the given items into a new list. A null or empty argument leaves the adapter empty.
     */
    public FxDetailAdapter(Context context, List<FilterItem> items) {
        this.items = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public void onBindViewHolder(FxDetailViewHolder holder, int position) {
        if (position != -1) {
            holder.iconView.setImageResource(items.get(position).getIconRes());
            holder.nameView.setText(items.get(position).getName() + " ");
            // The selected row uses its item's colour for both the background and the label.
            if (selectedPosition == position) {
                if (items.get(position).isIntensityEnabled()) {
                    holder.progressView.setVisibility(View.VISIBLE);
                }
                int color = this.context.getResources().getColor(items.get(position).getColorRes());
                holder.backgroundView.setBackgroundColor(color);
                holder.nameView.setTextColor(color);
            } else {
                holder.progressView.setVisibility(View.GONE);
                holder.backgroundView.setBackgroundColor(Color.TRANSPARENT);
                // Unselected labels use customTextColor in non-default theme modes and the
                // editor's primary text colour otherwise.
                if (tintMode != EditorHost.ThemeMode.DEFAULT) {
                    holder.nameView.setTextColor(customTextColor);
                } else {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.editor_colorPrimaryText));
                }
            }
        }
    }

    @Override
    public FxDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_adapter_detail_fx, parent, false);
        FxDetailViewHolder holder = new FxDetailViewHolder(view);
        return holder;
    }

    /**
     * A null or empty list is ignored, so the previously shown items stay.
     */
    public void setItems(List<FilterItem> items) {
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnFxItemClickListener listener) {
        itemListener = listener;
    }

    /**
     * Refreshes only the old and new selected rows instead of the whole list.
     */
    public void setSelectedPosition(int position) {
        if (position != selectedPosition) {
            lastSelected = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(lastSelected);
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public interface OnFxItemClickListener {
        void onItemClick(int position);
    }

    public class FxDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView iconView;
        private TextView nameView;
        private AppCompatImageView progressView;
        private View backgroundView;

        public FxDetailViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_fx_detail_icon);
            nameView = view.findViewById(R.id.tv_fx_detail_name);
            progressView = view.findViewById(R.id.iv_fx_detail_progress);
            backgroundView = view.findViewById(R.id.fx_detail_bg);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Position 0 is the placeholder that FxData puts first. -1 means the row is no longer
            // bound.
            int position = getAdapterPosition();
            if (position == -1 || position == 0) {
                return;
            }
            lastSelected = selectedPosition;
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
            // The listener is called even when the tapped row was already selected, so the
            // fragment can toggle its seek bar.
            if (itemListener != null) {
                itemListener.onItemClick(position);
            }
        }

    }
}
