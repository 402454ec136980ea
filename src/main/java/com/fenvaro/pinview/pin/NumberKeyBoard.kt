/*
 * A number pad whose every click goes to type or erase. Each changes the typed PIN string, then
 * repaints the attached dots, then tells the listener; both the dots and the listener are
 * optional. Typing stops at pinLength digits, and onComplete fires on reaching that length.
 */
package com.fenvaro.pinview.pin

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.GridLayout

/**
 * A 3 x 4 number pad (1-9, erase, 0) that builds a PIN of setPinLength digits, shows its progress
 * on the attached IndicatorDots and reports it to the PinLockListener.
 */
class NumberKeyBoard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GridLayout(context, attrs) {
    private var pinLength = 4
    private var pin = ""
    private var indicatorDots: IndicatorDots? = null
    private var listener: PinLockListener? = null

    init {
        columnCount = 3
        // Eleven keys in three columns fill the rows 1-3, 4-6 and 7-9, then erase and 0, leaving
        // the last row's third cell empty.
        val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "⌫", "0")
        for (key in keys) {
            addView(Button(context).apply {
                text = key
                gravity = Gravity.CENTER
                setOnClickListener { if (key == "⌫") erase() else type(key) }
            })
        }
    }

    /**
     * A PIN already typed is not touched, so after a shorter length is set it stays until it is
     * erased or reset.
     */
    fun setPinLength(length: Int) {
        pinLength = length
    }

    fun attachIndicatorDots(dots: IndicatorDots) {
        indicatorDots = dots
    }

    fun setPinLockListener(pinLockListener: PinLockListener?) {
        listener = pinLockListener
    }

    /** Clears the typed PIN. */
    fun resetPinLockView() {
        pin = ""
        indicatorDots?.updateDot(0)
    }

    private fun type(digit: String) {
        // A full PIN ignores further digits until erase or resetPinLockView, so onComplete fires
        // once per entry.
        if (pin.length >= pinLength) return
        pin += digit
        indicatorDots?.updateDot(pin.length)
        listener?.onPinChange(pin.length, pin)
        if (pin.length == pinLength) listener?.onComplete(pin)
    }

    private fun erase() {
        if (pin.isEmpty()) return
        pin = pin.dropLast(1)
        indicatorDots?.updateDot(pin.length)
        listener?.onPinChange(pin.length, pin)
        // onEmpty follows only an erase, as from one digit to none, while resetPinLockView clears
        // the PIN without calling the listener.
        if (pin.isEmpty()) listener?.onEmpty()
    }
}
