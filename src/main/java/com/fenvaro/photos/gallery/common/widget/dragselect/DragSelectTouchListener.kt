package com.fenvaro.photos.gallery.common.widget.dragselect

import android.content.Context
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * After setDragSelect(true, start), a finger moving over the list selects every selectable
 * position between start and the one under it (the state of start decides select or unselect);
 * positions left behind when the finger turns back get their first state again. Lifting the
 * finger ends the drag.
 */
class DragSelectTouchListener private constructor(private val callback: DragSelectCallback) :
    RecyclerView.OnItemTouchListener {
    private var active = false
    private var start = RecyclerView.NO_POSITION
    private var last = RecyclerView.NO_POSITION
    private var selectState = true
    private val original = HashMap<Int, Boolean>()

    companion object {
        @JvmStatic
        fun create(context: Context, callback: DragSelectCallback, config: Any?): DragSelectTouchListener =
            DragSelectTouchListener(callback)
    }

    fun setDragSelect(active: Boolean, initialSelection: Int) {
        if (active && !callback.isSelectable(initialSelection)) return
        this.active = active
        original.clear()
        if (active) {
            start = initialSelection
            last = initialSelection
            selectState = !callback.isSelected(initialSelection)
            original[initialSelection] = callback.isSelected(initialSelection)
            callback.onSelectChange(initialSelection, selectState)
        }
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (!active) return false
        if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
            active = false
            return false
        }
        return true
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        if (!active) return
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val child = rv.findChildViewUnder(e.x, e.y) ?: return
                val position = rv.getChildAdapterPosition(child)
                if (position != RecyclerView.NO_POSITION && position != last) {
                    moveTo(position)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> active = false
        }
    }

    private fun moveTo(position: Int) {
        val low = minOf(start, position)
        val high = maxOf(start, position)
        for (p in low..high) {
            if (!callback.isSelectable(p)) continue
            if (!original.containsKey(p)) original[p] = callback.isSelected(p)
            if (callback.isSelected(p) != selectState) callback.onSelectChange(p, selectState)
        }
        // Positions out of the new range return to their state before the drag.
        for ((p, state) in original) {
            if ((p < low || p > high) && callback.isSelected(p) != state) callback.onSelectChange(p, state)
        }
        last = position
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
