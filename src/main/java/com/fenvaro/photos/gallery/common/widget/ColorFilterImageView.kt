/*
 * Tints an image with one of four colours according to its enabled, selected and pressed states.
 * It uses a SRC_ATOP colour filter, which keeps the image's shape and alpha but replaces its
 * colour. The colours are resolved from resource ids once at construction and again whenever an id
 * property is reassigned, and each state override picks a colour and applies a fresh filter.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.ui.ColorIds

class ColorFilterImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(
    context,
    attrs,
    defStyleAttr
) {
    /**
     * Changing an id re-resolves the colour but does not reapply the filter, so the new colour
     * shows only on the next pressed, selected or enabled change.
     */
    var defaultColorRes: Int = ColorIds.color_default
        set(value) {
            field = value
            defaultColor = resolveColor(field)
        }
    var nonEnabledColorRes: Int = ColorIds.color_non_enabled
        set(value) {
            field = value
            nonEnabledColor = resolveColor(field)
        }

    var selectColorRes: Int = ColorIds.color_selected
        set(value) {
            field = value
            selectColor = resolveColor(field)
        }

    var pressedColorRes: Int = ColorIds.color_pressed
        set(value) {
            field = value
            pressedColor = resolveColor(field)
        }

    /**
     * These are declared after the id properties, so the ids' defaults are already set when these
     * initializers run.
     */
    private var defaultColor = resolveColor(defaultColorRes)
    private var nonEnabledColor = resolveColor(nonEnabledColorRes)
    private var selectColor = resolveColor(selectColorRes)
    private var pressedColor = resolveColor(pressedColorRes)

    init {
        // Pressed state is not considered at construction, and disabled takes priority over
        // selected.
        setColorFilter(
            createFilter(
                if (!isEnabled) nonEnabledColor else if (isSelected) selectColor else defaultColor
            )
        )
    }

    private fun resolveColor(@ColorRes color: Int) = ContextCompat.getColor(context, color)

    private fun createFilter(@ColorInt color: Int) =
        PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)

    /**
     * The priority is pressed while enabled, then disabled, then selected, then default. For
     * example, releasing a press on an enabled, selected view returns it to the selected colour.
     */
    override fun dispatchSetPressed(pressed: Boolean) {
        super.dispatchSetPressed(pressed)
        if (isEnabled && pressed) {
            setColorFilter(createFilter(pressedColor))
        } else if (!isEnabled) {
            setColorFilter(createFilter(nonEnabledColor))
        } else if (!pressed && isSelected) {
            setColorFilter(createFilter(selectColor))
        } else {
            setColorFilter(createFilter(defaultColor))
        }
    }

    /**
     * Pressed state is ignored here, so selecting a view mid-press shows the selected colour until
     * the press ends.
     */
    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)
        if (isEnabled && selected) {
            setColorFilter(createFilter(selectColor))
        } else if (!isEnabled) {
            setColorFilter(createFilter(nonEnabledColor))
        } else {
            setColorFilter(createFilter(defaultColor))
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (!isEnabled) {
            setColorFilter(createFilter(nonEnabledColor))
        } else if (isSelected) {
            setColorFilter(createFilter(selectColor))
        } else {
            setColorFilter(createFilter(defaultColor))
        }
    }

}
