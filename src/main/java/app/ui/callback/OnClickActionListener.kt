/*
 * Callback with no arguments for a single action.
 */
package app.ui.callback

interface OnClickActionListener {
    fun onAction()
}
