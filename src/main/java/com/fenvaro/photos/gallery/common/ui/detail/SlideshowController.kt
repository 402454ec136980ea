/*
 * Advances a ViewPager2 on a timer to run a slideshow over a fixed media list. Construction sorts
 * list positions into all, image and video index lists. start() notifies the callback and posts
 * playRunnable on a main-thread Handler. Each run picks the next position from the list that
 * SliderSetting's image and video flags allow, moves the pager and posts itself again. stop()
 * removes the pending run and notifies the callback; a run calls it when no next position exists.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.os.Handler
import android.os.Looper

import androidx.viewpager2.widget.ViewPager2

import com.fenvaro.photos.gallery.common.widget.slider.SliderSetting
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

import java.util.Random

import kotlin.math.abs

class SlideshowController(
    private val settings: SliderSetting,
    private val viewPager: ViewPager2,
    dataList: List<MediaItem>,
    private val callback: SlideshowCallback?
) {
    private val mediaList = dataList
    private val imageIndices = mutableListOf<Int>()
    private val videoIndices = mutableListOf<Int>()
    private val allIndices = mutableListOf<Int>()

    /**
     * For example, a 3-second setting gives 3000 ms. The first page change comes one interval
     * after start().
     */
    private val intervalMillis: Long = settings.intervalSeconds() * 1000L
    private val handler = Handler(Looper.getMainLooper())

    // While paused, the runnable keeps rescheduling itself without advancing the pager.
    var isPaused = false

    init {
        resetIndices()
    }

    @Synchronized
    private fun resetIndices() {
        imageIndices.clear()
        videoIndices.clear()
        allIndices.clear()
        // Each position goes into allIndices; images and videos also go into their own lists. This
        // runs only from init, so later changes to the list are not indexed.
        for (i in mediaList.indices) {
            allIndices.add(i)
            if (mediaList[i] is ImageItem) {
                imageIndices.add(i)
            } else if (mediaList[i] is VideoItem) {
                videoIndices.add(i)
            }
        }
    }

    @Synchronized
    private fun computeNextIndex(list: List<Int>): Int {
        // Returns a pager position taken from list, or -1 to end the show; currentIndex is -1 when
        // the current page is not in list. For example, with list [0, 2, 5] and loop on, forward
        // from page 5 wraps to 0 and reverse from 0 wraps to 5. Without loop, stepping past either
        // end returns -1.
        val currentItem = viewPager.currentItem
        val currentIndex = list.indexOf(currentItem)
        if (!settings.isShuffle() && settings.isLoop()) {
            return if (settings.isReverse()) {
                if (currentIndex > 0) {
                    list[currentIndex - 1]
                } else {
                    list[list.size - 1]
                }
            } else {
                if (currentIndex in 0..<list.size - 1) {
                    list[currentIndex + 1]
                } else {
                    list[0]
                }
            }
        } else if (!settings.isShuffle() && !settings.isLoop()) {
            return if (settings.isReverse()) {
                if (currentIndex > 0) list[currentIndex - 1] else -1
            } else {
                if (currentIndex in 0..<list.size - 1) list[currentIndex + 1] else -1
            }
        }

        // Shuffle: pick a random entry other than the current one.
        return when (list.size) {
            // Shuffle ignores loop and reverse and never ends the show. With one entry it repeats
            // that entry. With two, it returns the second only when the current page is the first.
            1 -> list[0]
            2 -> if (currentIndex == 0) list[currentIndex + 1] else list[0]
            else -> {
                val random = Random()
                var nextInt: Int
                // Draws until the result differs from the current page. A current page that is not
                // in the list is accepted on the first draw.
                do {
                    nextInt = random.nextInt(list.size)
                } while (list[nextInt] == currentItem)
                list[nextInt]
            }
        }
    }

    private val playRunnable = Runnable {
        if (isPaused) {
            scheduleNext()
            return@Runnable
        }

        val currentPosition = viewPager.currentItem
        // With only images enabled and a video on screen, the show jumps to the first image, not
        // the one after the video; videos-only works the same way. With neither type enabled, or
        // with no items of the enabled type, the result is -1.
        val nextIndex = if (settings.isImageEnabled() && settings.isVideoEnabled()) {
            computeNextIndex(allIndices)
        } else if (settings.isImageEnabled() && !settings.isVideoEnabled()) {
            if (imageIndices.isEmpty()) -1
            else if (mediaList[currentPosition] is VideoItem) imageIndices[0]
            else computeNextIndex(imageIndices)
        } else if (settings.isVideoEnabled() && !settings.isImageEnabled()) {
            if (videoIndices.isEmpty()) -1
            else if (mediaList[currentPosition] is ImageItem) videoIndices[0]
            else computeNextIndex(videoIndices)
        } else {
            -1
        }

        // A value other than -1 that lies outside mediaList neither moves the pager nor schedules
        // another run.
        if (nextIndex == -1) {
            stop()
        } else if (nextIndex in mediaList.indices) {
            // Only a move to an adjacent page animates. For example, 3 to 4 scrolls, while 5 to 0
            // switches at once.
            val smooth = abs(nextIndex - viewPager.currentItem) <= 1
            viewPager.setCurrentItem(nextIndex, smooth)
            scheduleNext()
        }
    }

    private fun scheduleNext() {
        handler.postDelayed(playRunnable, intervalMillis)
    }

    fun start() {
        callback?.onSlideshowStart()
        handler.postDelayed(playRunnable, intervalMillis)
    }

    fun stop() {
        // Drops any pending run, and notifies the callback even if nothing was scheduled.
        handler.removeCallbacks(playRunnable)
        callback?.onSlideshowStop()
    }
}
