/*
 * Holds one process-wide MutableLiveData of TimeItem that starts with no value.
 */
package com.fenvaro.photos.gallery.ui.timeline

import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.TimeItem

object TimeLiveDataHolder {
    val timeLiveData: MutableLiveData<TimeItem> = MutableLiveData<TimeItem>()
}
