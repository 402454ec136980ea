package com.fenvaro.pinview.pin

/** Reports the PIN typed on a NumberKeyBoard. */
interface PinLockListener {
    /** A digit was typed or erased; index is the new length. */
    fun onPinChange(index: Int, password: String?)

    /** The PIN reached its full length. */
    fun onComplete(password: String?)

    /** The last digit was erased. */
    fun onEmpty()
}
