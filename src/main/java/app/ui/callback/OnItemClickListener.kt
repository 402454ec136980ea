package app.ui.callback

import android.view.View

fun interface OnItemClickListener {
    /**
     * The clicked view; position is the adapter position given by the caller.
     */
    fun onItemClick(v: View, position: Int)
}
