/*
 * A single-method contract for removing something through a ContentResolver.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.ContentResolver

interface Deletable {
    fun delete(contentResolver: ContentResolver)
}
