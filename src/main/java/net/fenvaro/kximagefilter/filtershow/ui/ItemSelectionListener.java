package net.fenvaro.kximagefilter.filtershow.ui;

import android.view.View;

/**
 * Hears a tap on an item of an HListView.
 */
public interface ItemSelectionListener {
    void onItemSelected(View view, int position);
}
