package com.fenvaro.photos.gallery.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** The title of one tab of the gallery home: one bold line, sized by the collapsing bar. */
class TabItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    init {
        gravity = Gravity.CENTER_VERTICAL
        maxLines = 1
        typeface = Typeface.DEFAULT_BOLD
        textSize = 26f
    }
}
