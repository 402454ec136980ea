/*
 * Top bar for multi-select mode, showing a selected-count title, a cancel button and a select-all
 * toggle whose checked state the host sets through setAllChecked. Clicks go to SelectCallback.
 * Cancel calls onCancel. Select-all calls onSelectAll, or, if it is already checked, unchecks
 * itself, shows a count of 0 and calls onDeselectAll.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import welnenor.R

class SelectedBar@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private val cancelButton: AppCompatImageView
    private val selectAllButton: AppCompatImageView
    private val titleView: AppCompatTextView

    var selectCallback: SelectCallback? = null

    init {
        // The !! calls make construction fail at once if the selected_bar layout lacks any of the
        // three ids.
        val inflate = View.inflate(context, R.layout.selected_bar, this)
        cancelButton = inflate.findViewById<AppCompatImageView>(R.id.select_cancel)!!
        selectAllButton = inflate.findViewById<AppCompatImageView>(R.id.select_all)!!
        titleView = inflate.findViewById<AppCompatTextView>(R.id.select_title)!!
        cancelButton.setOnClickListener(this)
        selectAllButton.setOnClickListener(this)
    }

    fun setAllChecked(check: Boolean) {
        selectAllButton.isSelected = check
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.select_cancel) {
            selectCallback?.onCancel()
        } else if (id == R.id.select_all) {
            if (selectAllButton.isSelected) {
                selectAllButton.isSelected = false
                setSelectCount(0)
                selectCallback?.onDeselectAll()
            } else {
                // The button stays unchecked here until setAllChecked(true) is called.
                selectCallback?.onSelectAll()
            }
        }
    }

    fun setSelectCount(selectCount: Int) {
        // Formats the number into the selected_count string resource, for example 0 after
        // deselect-all.
        titleView.text = context.getString(R.string.selected_count, selectCount)
    }

    interface SelectCallback {

        fun onSelectAll()

        fun onCancel()

        fun onDeselectAll()

    }

}
