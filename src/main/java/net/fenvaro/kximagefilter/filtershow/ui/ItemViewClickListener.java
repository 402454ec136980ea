package net.fenvaro.kximagefilter.filtershow.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The click listener of one HListView row: it passes the row's position to the list's
 * ItemSelectionListener.
 */
class ItemViewClickListener implements View.OnClickListener {
    private final RecyclerView.ViewHolder holder;
    private final HListView.HListAdapter adapter;

    ItemViewClickListener(RecyclerView.ViewHolder holder, HListView.HListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && adapter.listener != null) {
            adapter.listener.onItemSelected(view, position);
        }
    }
}
