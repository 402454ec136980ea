/*
 * Shows a horizontally scrolling strip of entries inside a RecyclerView, each entry described by a
 * map of values. setItems wraps the list in an inner adapter that inflates the given layout for
 * each entry and fills it with either a lone icon or an icon and a title. setSelected records one
 * highlighted position and rebinds every row so that only that row is marked selected. The adapter
 * reads the outer view's inflater, context, selected position and override fields directly, so
 * setItems must run before setSelected.
 */
package net.fenvaro.kximagefilter.filtershow.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenvaro.kximagefilter.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class HListView extends RecyclerView {

    private Context context;
    private LayoutInflater inflater;
    private List<? extends Map<String, Object>> items;
    private HListAdapter adapter;
    /**
     * -1 marks no selection, since adapter positions start at 0.
     */
    private int selectedPosition = -1;

    /**
     * Together with overrideItem, this replaces the icon and title shown at one position without
     * changing the backing list; -1 matches no row.
     */
    private int overridePosition = -1;
    private Map<String, Object> overrideItem = null;

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        // Keeps up to five off-screen rows bound, so scrolling back a short way does not rebind
        // them.
        setItemViewCacheSize(5);
    }

    /**
     * A new adapter is built on each call, so rows are bound afresh. The layout is expected to
     * provide whichever of tools_icon, tools_title and tools_icon_only the entries use.
     */
    public void setItems(List<? extends Map<String, Object>> items, int layoutId, ItemSelectionListener listener) {
        this.items = items;
        adapter = new HListAdapter(context, items, layoutId, listener);

        setAdapter(adapter);
    }

    public void setSelected(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every row rather than only the old and new ones, so the previous highlight is
        // cleared without tracking it. This throws if setItems has not yet created the adapter.
        adapter.notifyDataSetChanged();
    }

    class HListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ItemSelectionListener listener;
        private List<? extends Map<String, Object>> items;
        private int layoutId;

        public HListAdapter(Context context, List<? extends Map<String, Object>> items, int layoutId,
                            ItemSelectionListener listener) {
            this.items = items;
            this.layoutId = layoutId;
            this.listener = listener;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView iconView;
            private TextView titleView;
            private ImageView iconOnlyView;

            public ItemViewHolder(View view) {
                super(view);
                iconView = view.findViewById(R.id.tools_icon);
                titleView = view.findViewById(R.id.tools_title);
                iconOnlyView = view.findViewById(R.id.tools_icon_only);
                view.setOnClickListener(new ItemViewClickListener(this, HListAdapter.this));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, because RecyclerView attaches the returned view itself.
            View view = inflater.inflate(layoutId, null, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Map<String, Object> item = items.get(position);
            Object iconOnly = item.get("icon_only");
            // Entries with icon_only set take a separate branch that skips the title and override
            // handling entirely.
            if (iconOnly != null) {
                // "icon_only" holds either a drawable resource id or an asset file name
                if (iconOnly instanceof Integer) {
                    ((ItemViewHolder) holder).iconOnlyView.setImageResource((Integer) iconOnly);
                } else if (iconOnly instanceof String) {
                    ImageView iconOnlyView = ((ItemViewHolder) holder).iconOnlyView;
                    String fileName = (String) iconOnly;
                    // The try-with-resources block closes the asset stream once the bitmap is
                    // decoded. On an IOException the trace is printed and the view keeps its
                    // previous image.
                    try (InputStream in = context.getAssets().open(fileName)) {
                        iconOnlyView.setImageDrawable(new BitmapDrawable(getResources(), in));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Selection is set in both directions because a recycled view may still be marked
                // from an earlier position.
                if (position == selectedPosition) {
                    holder.itemView.setSelected(true);
                } else {
                    holder.itemView.setSelected(false);
                }
                return;
            }
            // Because of unboxing, an entry without icon_only must carry an Integer icon, or
            // binding throws.
            int iconId = (Integer) item.get("icon");
            String title = (String) item.get("title");

            ItemViewHolder vh = (ItemViewHolder) holder;
            vh.iconView.setImageResource(iconId);
            vh.titleView.setText(title);

            // Example: with overridePosition 3, row 3 first gets its own icon and title and then
            // those of overrideItem, which are also unboxed and cast.
            if (position == overridePosition && overrideItem != null) {
                int overrideIconId = (Integer) overrideItem.get("icon");
                String overrideTitle = (String) overrideItem.get("title");
                vh.iconView.setImageResource(overrideIconId);
                vh.titleView.setText(overrideTitle);
            }

            if (position == selectedPosition) {
                vh.itemView.setSelected(true);
            } else {
                vh.itemView.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            // An adapter built with a null list reports no rows instead of throwing.
            return items == null ? 0 : items.size();
        }
    }
}
