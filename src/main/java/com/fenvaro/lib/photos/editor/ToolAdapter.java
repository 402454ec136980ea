/*
 * Shows each layer of a LayerStack as a row in a RecyclerView and keeps the rows in step with the
 * stack. The adapter subscribes to the stack, maps each stack event to the matching RecyclerView
 * notify call, and sends taps on a row's label back to the stack as a selection by position. Row
 * appearance comes entirely from each Layer's priority and id at bind time.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.photos.imageprocs.Layer;
import com.fenvaro.photos.imageprocs.LayerStack;

public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolViewHolder> implements LayerStack.LayerListener {
    private final LayerStack layerStack;
    private final LayoutInflater inflater;

    public ToolAdapter(Context context, LayerStack layerStack) {
        this.inflater = LayoutInflater.from(context);
        context.getResources();
        this.layerStack = layerStack;
        // From construction on, the stack holds a reference to this adapter, so stack changes
        // reach the RecyclerView through the listener methods below.
        layerStack.addListener(this);
    }

    private void selectItem(int position) {
        // Selection is handed to the stack. The adapter changes no row itself, and rows refresh
        // when the stack reports a change through the listener methods.
        this.layerStack.updateLayers(position);
    }

    private void onItemClicked(int position) {
        this.selectItem(position);
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
        // Positions map one-to-one to stack indices, so the stack's order is the list order.
        holder.bind(this.layerStack.getLayer(position));
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = this.inflater.inflate(LayoutRes.tool_item, parent, false);
        return new ToolViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.layerStack.size();
    }

    @Override
    public void onLayerMoved(int startIndex, int endIndex) {
        this.notifyItemMoved(startIndex, endIndex);
    }

    @Override
    public void onLayerAdded(int index) {
        this.notifyItemInserted(index);
    }

    @Override
    public void onLayerRemoved(int index, int count) {
        this.notifyItemRangeRemoved(index, count);
    }

    @Override
    public void onLayersUpdated(int startIndex, int count) {
        this.notifyItemRangeChanged(startIndex, count);
    }

    public final class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatCheckedTextView labelView;
        private ImageButton toggleButton;

        public ToolViewHolder(View itemView) {
            super(itemView);
            this.labelView = itemView.findViewById(IdRes.tool_label);
            this.toggleButton = itemView.findViewById(IdRes.tool_toggle);
            // Only the label gets a click listener. The toggle button gets none here.
            this.labelView.setOnClickListener(this);
        }

        public void bind(Layer layer) {
            this.labelView.setText(layer.getPriority());
            // Id 0 clears both states. Id 4 sets checked and clears selected. Id 8 selects
            // and unchecks. Any other id keeps whatever a previous bind left on the reused holder.
            switch(layer.getLayerId()) {
                case 0:
                    this.labelView.setSelected(false);
                    this.labelView.setChecked(false);
                    break;
                case 4:
                    this.labelView.setSelected(false);
                    this.labelView.setChecked(true);
                    break;
                case 8:
                    this.labelView.setChecked(false);
                    this.labelView.setSelected(true);
            }

        }

        /**
         * The position argument is not read. Any state other than VISIBLE, including INVISIBLE,
         * becomes VISIBLE.
         */
        public void toggleButtonVisibility(int position) {
            if (this.toggleButton.getVisibility() == View.VISIBLE) {
                this.toggleButton.setVisibility(View.GONE);
            } else {
                this.toggleButton.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onClick(View v) {
            int position = this.getAdapterPosition();
            // NO_POSITION occurs when the row was removed but not yet laid out again, and such
            // taps are dropped.
            if (position != RecyclerView.NO_POSITION && v.getId() == IdRes.tool_label) {
                ToolAdapter.this.onItemClicked(position);
            }

        }
    }
}
