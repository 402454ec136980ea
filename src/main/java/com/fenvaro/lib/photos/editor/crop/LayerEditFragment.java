package com.fenvaro.lib.photos.editor.crop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.ToolAdapter;
import com.fenvaro.photos.imageprocs.LayerStack;

/**
 * The layer edit panel: the editor's layers, one row each (ToolAdapter). A tap makes a layer the
 * active one; dragging a row moves its layer over or under the others. Both take effect at once,
 * so both header buttons just close the panel.
 */
public class LayerEditFragment extends LayoutPanelFragment {

    @Override
    protected int getTitle() {
        return R.string.editor_tool_layer;
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup content) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.editor_layout_layers, content, false);
        final LayerStack stack = host.getLayerStack();
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new ToolAdapter(getContext(), stack));
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return stack.moveLayer(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // The dragged row shows its handle while it is held.
                if (viewHolder instanceof ToolAdapter.ToolViewHolder) {
                    ((ToolAdapter.ToolViewHolder) viewHolder).toggleButtonVisibility(viewHolder.getAdapterPosition());
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (viewHolder instanceof ToolAdapter.ToolViewHolder) {
                    ((ToolAdapter.ToolViewHolder) viewHolder).toggleButtonVisibility(viewHolder.getAdapterPosition());
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(list);
        return list;
    }

    @Override
    public void onClick(View v) {
        if (host != null) {
            host.closeFragment(this);
        }
    }
}
