/*
 * A MediaObject that carries a count, an index and a read-only checked flag, which defaults to
 * true.
 */
package com.fenvaro.photos.gallery.data.bean

class SectionItem(
    val count: Int = 0,
    val index: Int = 0,
    private val checked: Boolean = true
) : MediaObject() {

    fun isChecked(): Boolean {
        return checked
    }

}
