/*
 * Reports a move from oldPosition to newPosition, and whether the user caused it.
 */
package app.ui.callback

interface OnPositionChangedListener {
    fun onPositionChanged(oldPosition: Int, newPosition: Int, fromUser: Boolean)
}
