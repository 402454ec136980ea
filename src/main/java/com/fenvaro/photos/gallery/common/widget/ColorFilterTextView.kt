/*
 * Applies a state-based tint to a text view's compound drawables, not to its text. Each change to
 * enabled, selected or pressed picks one of four resolved colours and sets a SRC_ATOP filter on
 * every drawable slot that is present. The colours are resolved from resource ids at construction
 * and again when an id property is reassigned.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.ui.ColorIds

class ColorFilterTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * Reassigning re-resolves the colour without retinting, so it appears only on the next state
     * change.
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


    private var defaultColor = resolveColor(defaultColorRes)
    private var nonEnabledColor = resolveColor(nonEnabledColorRes)
    private var selectColor = resolveColor(selectColorRes)
    private var pressedColor = resolveColor(pressedColorRes)

    init {
        // Selection is not checked here, unlike in setEnabled. Only drawables present at this
        // point are tinted; ones set later keep their own colour until a state change.
        setColorFilter(if (isEnabled) defaultColor else nonEnabledColor)
    }

    private fun resolveColor(color: Int) = ContextCompat.getColor(context, color)

    private fun createFilter(@ColorInt color: Int) =
        PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)

    // Tints all four compound drawables
    private fun setColorFilter(@ColorInt color: Int) {
        // One filter instance is shared by the four slots (left, top, right, bottom), and empty
        // slots are skipped.
        createFilter(color).let { filter ->
            compoundDrawables[0]?.also { it.colorFilter = filter }
            compoundDrawables[1]?.also { it.colorFilter = filter }
            compoundDrawables[2]?.also { it.colorFilter = filter }
            compoundDrawables[3]?.also { it.colorFilter = filter }

        }
    }

    /**
     * The priority is pressed while enabled, then disabled, then selected, then default.
     */
    override fun dispatchSetPressed(pressed: Boolean) {
        super.dispatchSetPressed(pressed)
        if (isEnabled && pressed) {
            setColorFilter(pressedColor)
        } else if (!isEnabled) {
            setColorFilter(nonEnabledColor)
        } else if (!pressed && isSelected) {
            setColorFilter(selectColor)
        } else {
            setColorFilter(defaultColor)
        }
    }

    /**
     * Pressed state is not checked here, so a selection change during a press switches to the
     * selected or default colour.
     */
    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)
        if (isEnabled && selected) {
            setColorFilter(selectColor)
        } else if (!isEnabled) {
            setColorFilter(nonEnabledColor)
        } else {
            setColorFilter(defaultColor)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Runs after the superclass has updated isEnabled, so the new state decides the colour.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (!isEnabled) {
            setColorFilter(nonEnabledColor)
        } else if (isSelected) {
            setColorFilter(selectColor)
        } else {
            setColorFilter(defaultColor)
        }
    }


}
