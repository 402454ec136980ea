/*
 * Pair of callbacks for a view being shown or hidden.
 */
package app.ui.callback

interface OnShowHideListener {
    fun onShow()
    fun onHide()
}
