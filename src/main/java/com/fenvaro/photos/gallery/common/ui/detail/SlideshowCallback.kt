/*
 * Lets a slideshow's owner react when automatic paging starts or stops.
 */
package com.fenvaro.photos.gallery.common.ui.detail

interface SlideshowCallback {
    fun onSlideshowStop()
    fun onSlideshowStart()
}
