/*
 * Single-method callback, so a lambda can be passed.
 */
package app.ui.callback

import android.view.View

fun interface OnItemLongClickListener {
    fun onItemLongClick(v: View, position: Int)
}
