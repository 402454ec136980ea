/*
 * Runs a self-advancing cover slideshow for a TimeItem: a ViewSwitcher alternates between two
 * image views while a title and a subtitle describe the current entry. bind stores the item, wraps
 * the saved position back into range and loads the current and upcoming covers. start queues a
 * tick on a main-looper handler. Each tick runs rotate, which advances the position, updates the
 * text, flips the switcher and queues the next tick 4 seconds later, plus a cover load 2 seconds
 * later. stop, detaching and a cleared playing flag end the tick chain, and reattaching while
 * playing restarts it.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ViewSwitcher
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.TimeItem
import com.photos.gallery.common.lib.R
import java.lang.ref.WeakReference
import kotlin.properties.Delegates

/**
 * Implements OnClickListener itself, so clicks on both the play icon and the switcher arrive at
 * one onClick, which forwards them to the delegate.
 */
class RoundPlayView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr), View.OnClickListener {

    /**
     * Bound to the main looper, so rotate and the delayed cover loads touch views on the UI
     * thread.
     */
    private var handler: Handler

    private lateinit var viewSwitcher: ViewSwitcher
    private lateinit var coverImage: AppCompatImageView
    private lateinit var coverNextImage: AppCompatImageView
    private lateinit var playIcon: AppCompatImageView
    private lateinit var titleView: AppCompatTextView
    private lateinit var subtitleView: AppCompatTextView

    /**
     * Set only by bind; reading it earlier throws IllegalStateException, so bind must run before
     * the first tick that start queues.
     */
    var currentItem: TimeItem by Delegates.notNull()
    /**
     * True while coverNextImage is the visible child: bind then loads the current cover into
     * coverNextImage and the upcoming one into coverImage, and the next tick flips back with
     * showPrevious.
     */
    private var showingNext = false
    /**
     * For type 0 an index into data; for grouped types an index into multipleData when there are
     * several groups, otherwise an index into the items of group 0.
     */
    private var showingIndex = 0
    /**
     * Gates rotate: when false, a pending tick returns without queuing another, which ends the
     * loop.
     */
    private var playing: Boolean = false
    private var onClickListenerDelegate: OnClickListener? = null
    /**
     * Suppresses the delayed cover loads and tells onAttachedToWindow that the tick must be
     * requeued.
     */
    private var detached: Boolean = false
    // Position shown inside each group, keyed by the group index
    private var indexMap = mutableMapOf<Int, Int>()

    init {
        handler = WeakHandler(Looper.getMainLooper(), WeakReference(this))
        inflate(context, R.layout.layout_round_play_view, this)
        viewSwitcher = findViewById(R.id.view_switcher)
        coverImage = findViewById(R.id.image_cover)
        coverNextImage = findViewById(R.id.image_cover_next)
        playIcon = findViewById(R.id.icon_play)
        titleView = findViewById(R.id.tv_title)
        titleView.setTextColor(ContextCompat.getColor(context, R.color.round_play_title_color))
        subtitleView = findViewById(R.id.tv_sub_title)
        subtitleView.setTextColor(ContextCompat.getColor(context, R.color.round_play_sub_title_color))

        // These animations play on every showNext and showPrevious that the ticks trigger.
        val inAnimation = AnimationUtils.loadAnimation(context, R.anim.round_play_in)
        val outAnimation = AnimationUtils.loadAnimation(context, R.anim.round_play_out)

        viewSwitcher.setInAnimation(inAnimation)
        viewSwitcher.setOutAnimation(outAnimation)

        playIcon.setOnClickListener(this)
        viewSwitcher.setOnClickListener(this)
    }

    fun isPlaying() = playing

    /**
     * Only sets the flag and neither queues nor removes a tick, so true does not start rotation
     * and false ends the chain at its next tick.
     */
    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }

    fun getShowingIndex() = showingIndex

    /**
     * No bounds check here; bind and rotate wrap an out-of-range value to 0, e.g. 10 with three
     * items becomes 11 in rotate and then 0.
     */
    fun setShowingIndex(showingIndex: Int) {
        this.showingIndex = showingIndex
    }

    fun getTvSubTitle(): AppCompatTextView = subtitleView

    fun getTvTitle(): AppCompatTextView = titleView

    fun getOnClickListenerDelegate() = onClickListenerDelegate

    fun setOnClickListenerDelegate(onClickListener: OnClickListener?) {
        onClickListenerDelegate = onClickListener
    }

    /**
     * Skipped once the view has left the window; the ticks pause while detached and resume on attach.
     */
    private fun loadNextCover(uri: Uri?) {
        if (!detached) {
            Glide.with(context).load(uri).into(coverNextImage)
        }
    }

    /**
     * Fills coverImage, the child that is hidden after showNext; like loadNextCover, it is skipped
     * while detached.
     */
    private fun loadCover(uri: Uri?) {
        if (!detached) {
            Glide.with(context).load(uri).into(coverImage)
        }
    }

    private fun rotate() {
        // Returning here without queuing MSG_TICK is what stops the loop once playing is cleared.
        if (!playing) return
        // Advances first, and each branch then wraps it; the uri each branch yields is for the
        // cover that comes in on the following tick, not the one shown now.
        showingIndex++
        val uri = when (currentItem.itemType) {
            // single list of items
            0 -> {
                // With 3 items and showingIndex 2, the increment gives 3, which wraps to 0, and
                // nextPos below becomes 1; data must be non-empty, since it is indexed without a
                // size check.
                if (showingIndex >= currentItem.data.size) {
                    showingIndex = 0
                }
                subtitleView.text = currentItem.data[showingIndex].dateText
                var nextPos = showingIndex + 1
                nextPos = if (nextPos >= currentItem.data.size) 0 else nextPos
                currentItem.data[nextPos].getMediaUri()
            }
            // grouped items titled by date
            1 -> {
                // With several groups, showingIndex walks the groups and this group's inner
                // position in indexMap moves on by one each time the group comes round.
                if (currentItem.multipleData.size > 1) {
                    if (showingIndex >= currentItem.multipleData.size) {
                        showingIndex = 0
                    }
                    // A missing entry becomes 0; a group of 3 with stored position 2 gives 2+1 >=
                    // 3, so it also goes back to 0.
                    if (indexMap[showingIndex] == null || indexMap[showingIndex]!! + 1 >= currentItem.multipleData[showingIndex].size) {
                        indexMap[showingIndex] = 0
                    } else {
                        indexMap[showingIndex] = indexMap[showingIndex]!! + 1
                    }
                } else {
                    // With one group, showingIndex walks the items of group 0 instead, and
                    // indexMap is not used.
                    if (showingIndex >= currentItem.multipleData[0].size) {
                        showingIndex = 0
                    }
                }

                if (currentItem.multipleData.size > 1) {
                    // The title is the first item's locality; the subtitle is first~last dateText
                    // of the group, or a single date when both ends match.
                    titleView.text = currentItem.multipleData[showingIndex][0].locality
                    val timeStart = currentItem.multipleData[showingIndex][0].dateText
                    val timeEnd =
                        currentItem.multipleData[showingIndex][currentItem.multipleData[showingIndex].size - 1].dateText
                    if (timeStart != timeEnd) subtitleView.text =
                        "$timeStart~$timeEnd" else subtitleView.text = timeStart
                } else {
                    // With one group, the title and subtitle come from the same fixed items every
                    // tick, so only the cover changes.
                    titleView.text = currentItem.multipleData[0][0].locality
                    val timeStart = currentItem.multipleData[0][0].dateText
                    val timeEnd =
                        currentItem.multipleData[0][currentItem.multipleData[0].size - 1].dateText
                    if (timeStart != timeEnd) subtitleView.text =
                        "$timeStart~$timeEnd" else subtitleView.text = timeStart
                }
                var nextPos = showingIndex + 1
                if (currentItem.multipleData.size > 1) {
                    nextPos = if (nextPos >= currentItem.multipleData.size) 0 else nextPos
                    // The upcoming cover comes from the next group at the current group's inner
                    // position, falling back to 0 when the next group is shorter; position 4 with
                    // a next group of 3 items picks item 0.
                    val index = indexMap[showingIndex]!!
                    val nextIndex = if (index >= currentItem.multipleData[nextPos].size) 0 else index
                    currentItem.multipleData[nextPos][nextIndex].getMediaUri()
                } else {
                    nextPos = if (nextPos >= currentItem.multipleData[0].size) 0 else nextPos
                    currentItem.multipleData[0][nextPos].getMediaUri()
                }
            }
            // grouped featured items
            2 -> {
                // This increment-then-check form has the same effect as type 1: a missing entry
                // becomes 0, otherwise the position goes up by 1 and returns to 0 on reaching the
                // group's size.
                if (currentItem.multipleData.size > 1) {
                    if (showingIndex >= currentItem.multipleData.size) {
                        showingIndex = 0
                    }
                    if (indexMap[showingIndex] == null) {
                        indexMap[showingIndex] = 0
                    } else {
                        indexMap[showingIndex] = indexMap[showingIndex]!! + 1
                    }
                    if (indexMap[showingIndex]!! >= currentItem.multipleData[showingIndex].size) {
                        indexMap[showingIndex] = 0
                    }
                } else {
                    if (showingIndex >= currentItem.multipleData[0].size) {
                        showingIndex = 0
                    }
                }
                if (currentItem.multipleData.size > 1) {
                    // The subtitle changes only if the item is a FeaturedImageItem or
                    // FeaturedVideoItem, otherwise the previous text stays; the album title set in
                    // bind is never touched here.
                    val item = currentItem.multipleData[showingIndex][0]
                    if (item is FeaturedImageItem) {
                        subtitleView.text = item.featuredPath
                    } else if (item is FeaturedVideoItem) {
                        subtitleView.text = item.featuredPath
                    }
                } else {
                    val item = currentItem.multipleData[0][showingIndex]
                    if (item is FeaturedImageItem) {
                        subtitleView.text = item.featuredPath
                    } else if (item is FeaturedVideoItem) {
                        subtitleView.text = item.featuredPath
                    }
                }

                // Picks the upcoming cover by the same rule as type 1.
                var nextPos = showingIndex + 1
                if (currentItem.multipleData.size > 1) {
                    nextPos = if (nextPos >= currentItem.multipleData.size) 0 else nextPos
                    val index = indexMap[showingIndex]!!
                    val nextIndex = if (index >= currentItem.multipleData[nextPos].size) 0 else index
                    currentItem.multipleData[nextPos][nextIndex].getMediaUri()
                } else {
                    nextPos = if (nextPos >= currentItem.multipleData[0].size) 0 else nextPos
                    currentItem.multipleData[0][nextPos].getMediaUri()
                }
            }
            else -> null
        }

        // Other item types yield a null uri but still flip and requeue. The two image views take
        // turns: the one just moved out is refilled with uri 2 seconds later, halfway to the next
        // tick, so it holds the right cover when the following flip brings it back.
        if (showingNext) {
            showingNext = false
            // After showPrevious coverImage is visible, so MSG_NEXT_COVER refills coverNextImage.
            viewSwitcher.showPrevious()
            handler.sendMessageDelayed(Message().apply {
                what = MSG_NEXT_COVER
                obj = uri
            }, 2000)
        } else {
            showingNext = true
            // After showNext coverNextImage is visible, so MSG_COVER refills coverImage.
            viewSwitcher.showNext()
            handler.sendMessageDelayed(Message().apply {
                what = MSG_COVER
                obj = uri
            }, 2000)
        }
        // Each tick queues the next, so exactly one chain runs as long as start and
        // onAttachedToWindow avoid queuing a second one.
        handler.sendEmptyMessageDelayed(MSG_TICK, 4000)
    }

    /**
     * Drops pending cover loads first, so a uri computed for the previous item cannot overwrite
     * the covers loaded here. The queued tick is kept, so playback carries on with the new item.
     * showingIndex and indexMap carry over and are reset only when out of range.
     */
    fun bind(timeItem: TimeItem) {
        handler.removeMessages(MSG_COVER)
        handler.removeMessages(MSG_NEXT_COVER)
        currentItem = timeItem
        when (currentItem.itemType) {
            0 -> {
                titleView.text = context.getString(R.string.round_play_photos_title)
                if (showingIndex >= currentItem.data.size) {
                    showingIndex = 0
                }
                subtitleView.text = currentItem.data[showingIndex].dateText
                var nextPos = showingIndex + 1
                nextPos = if (nextPos >= timeItem.data.size) 0 else nextPos
                // The visible child, chosen by showingNext, gets the current cover and the hidden
                // one gets the next.
                if (showingNext) {
                    Glide.with(this).load(timeItem.data[showingIndex].getMediaUri())
                        .into(coverNextImage)
                    Glide.with(this).load(timeItem.data[nextPos].getMediaUri()).into(coverImage)
                } else {
                    Glide.with(this).load(timeItem.data[showingIndex].getMediaUri()).into(coverImage)
                    Glide.with(this).load(timeItem.data[nextPos].getMediaUri()).into(coverNextImage)
                }
            }
            1 -> {
                if (currentItem.multipleData.size > 1) {
                    if (showingIndex >= currentItem.multipleData.size) {
                        showingIndex = 0
                    }
                    // Unlike rotate, this does not advance the inner position; it only fills a
                    // missing entry or resets one that lies past the end of the new group.
                    if (indexMap[showingIndex] == null || indexMap[showingIndex]!! >= currentItem.multipleData[showingIndex].size) {
                        indexMap[showingIndex] = 0
                    }
                } else {
                    if (showingIndex >= currentItem.multipleData[0].size) {
                        showingIndex = 0
                    }
                }
                if (timeItem.multipleData.size > 1) {
                    titleView.text = timeItem.multipleData[showingIndex][0].locality
                    val timeStart = timeItem.multipleData[showingIndex][0].dateText
                    val timeEnd =
                        timeItem.multipleData[showingIndex][timeItem.multipleData[showingIndex].size - 1].dateText
                    if (timeStart != timeEnd) subtitleView.text =
                        "$timeStart~$timeEnd" else subtitleView.text = timeStart

                    var nextPos = showingIndex + 1
                    nextPos = if (nextPos >= timeItem.multipleData.size) 0 else nextPos
                    val index = indexMap[showingIndex]!!
                    // Same next-cover rule as rotate: the next group at the current inner
                    // position, or 0 if that group is shorter.
                    val nextIndex = if (index >= currentItem.multipleData[nextPos].size) 0 else index
                    if (showingNext) {
                        Glide.with(this)
                            .load(timeItem.multipleData[showingIndex][index].getMediaUri())
                            .into(coverNextImage)
                        Glide.with(this)
                            .load(timeItem.multipleData[nextPos][nextIndex].getMediaUri())
                            .into(coverImage)
                    } else {
                        Glide.with(this)
                            .load(timeItem.multipleData[showingIndex][index].getMediaUri())
                            .into(coverImage)
                        Glide.with(this)
                            .load(timeItem.multipleData[nextPos][nextIndex].getMediaUri())
                            .into(coverNextImage)
                    }
                } else {
                    titleView.text = timeItem.multipleData[0][0].locality
                    val timeStart = timeItem.multipleData[0][0].dateText
                    val timeEnd =
                        timeItem.multipleData[0][timeItem.multipleData[0].size - 1].dateText
                    if (timeStart != timeEnd) subtitleView.text =
                        "$timeStart~$timeEnd" else subtitleView.text = timeStart

                    var nextPos = showingIndex + 1
                    nextPos = if (nextPos >= timeItem.multipleData[0].size) 0 else nextPos
                    if (showingNext) {
                        Glide.with(this)
                            .load(timeItem.multipleData[0][showingIndex].getMediaUri())
                            .into(coverNextImage)
                        Glide.with(this)
                            .load(timeItem.multipleData[0][nextPos].getMediaUri())
                            .into(coverImage)
                    } else {
                        Glide.with(this)
                            .load(timeItem.multipleData[0][showingIndex].getMediaUri())
                            .into(coverImage)
                        Glide.with(this)
                            .load(timeItem.multipleData[0][nextPos].getMediaUri())
                            .into(coverNextImage)
                    }
                }
            }
            2 -> {
                // The album title is set only here; for this type, rotate changes only the
                // subtitle.
                titleView.text = context.getString(R.string.round_play_album_title)

                if (currentItem.multipleData.size > 1) {
                    if (showingIndex >= currentItem.multipleData.size) {
                        showingIndex = 0
                    }
                    if (indexMap[showingIndex] == null || indexMap[showingIndex]!! >= currentItem.multipleData[showingIndex].size) {
                        indexMap[showingIndex] = 0
                    }
                } else {
                    if (showingIndex >= currentItem.multipleData[0].size) {
                        showingIndex = 0
                    }
                }

                if (timeItem.multipleData.size > 1) {
                    val item = timeItem.multipleData[showingIndex][0]
                    if (item is FeaturedImageItem) {
                        subtitleView.text = item.featuredPath
                    } else if (item is FeaturedVideoItem) {
                        subtitleView.text = item.featuredPath
                    }

                    var nextPos = showingIndex + 1
                    nextPos = if (nextPos >= timeItem.multipleData.size) 0 else nextPos
                    val index = indexMap[showingIndex]!!
                    val nextIndex = if (index >= currentItem.multipleData[nextPos].size) 0 else index

                    if (showingNext) {
                        Glide.with(this).load(timeItem.multipleData[showingIndex][index].getMediaUri())
                            .into(coverNextImage)
                        Glide.with(this).load(timeItem.multipleData[nextPos][nextIndex].getMediaUri())
                            .into(coverImage)
                    } else {
                        Glide.with(this).load(timeItem.multipleData[showingIndex][index].getMediaUri())
                            .into(coverImage)
                        Glide.with(this).load(timeItem.multipleData[nextPos][nextIndex].getMediaUri())
                            .into(coverNextImage)
                    }
                } else {
                    // With one group, the featured item at showingIndex supplies both the subtitle
                    // and the current cover.
                    val item = timeItem.multipleData[0][showingIndex]
                    if (item is FeaturedImageItem) {
                        subtitleView.text = item.featuredPath
                    } else if (item is FeaturedVideoItem) {
                        subtitleView.text = item.featuredPath
                    }

                    var nextPos = showingIndex + 1
                    nextPos = if (nextPos >= timeItem.multipleData[0].size) 0 else nextPos
                    if (showingNext) {
                        Glide.with(this).load(item.getMediaUri())
                            .into(coverNextImage)
                        Glide.with(this).load(timeItem.multipleData[0][nextPos].getMediaUri())
                            .into(coverImage)
                    } else {
                        Glide.with(this).load(item.getMediaUri())
                            .into(coverImage)
                        Glide.with(this).load(timeItem.multipleData[0][nextPos].getMediaUri())
                            .into(coverNextImage)
                    }
                }
            }
        }
    }

    /**
     * Shows the play icon and cancels the queued tick; cover loads that are already queued still
     * run.
     */
    fun stop() {
        playIcon.setImageResource(R.drawable.ic_round_play)
        handler.removeMessages(MSG_TICK)
        playing = false
    }

    fun start(hidePlayIcon: Boolean = false) {
        // Without this guard a second start would queue a second tick chain, and the cover would
        // rotate twice every 4 seconds.
        if (playing) return
        playing = true
        // When the icon is hidden, the pause image is not set.
        if (hidePlayIcon) {
            playIcon.visibility = GONE
        } else {
            playIcon.setImageResource(R.drawable.ic_round_pause)
        }
        // The first rotation happens 4 seconds after start, not immediately.
        handler.sendEmptyMessageDelayed(MSG_TICK, 4000)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // detached is false before the first attach, so only a real reattach requeues the tick,
        // and removing it first keeps a single chain.
        if (detached && playing) {
            handler.removeMessages(MSG_TICK)
            handler.sendEmptyMessageDelayed(MSG_TICK, 4000)
        }
        detached = false
        Log.i(RoundPlayView::class.simpleName, "onAttachedToWindow: ")
    }

    override fun onClick(v: View?) {
        // v is the play icon or the switcher, so the delegate can tell them apart; with no
        // delegate set, clicks do nothing.
        onClickListenerDelegate?.onClick(v)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the tick but leaves playing set, so onAttachedToWindow can resume.
        handler.removeMessages(MSG_TICK)
        detached = true
        Log.i(RoundPlayView::class.simpleName, "onDetachedFromWindow: ")
    }

    /**
     * Dispatches the three message codes to the view read from roundPlayViewRef; a cleared
     * reference makes the message do nothing.
     */
    private inner class WeakHandler(
        looper: Looper,
        private val roundPlayViewRef: WeakReference<RoundPlayView>
    ) :
        Handler(looper) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_TICK -> {
                    val view = roundPlayViewRef.get()
                    view?.run {
                        rotate()
                    }
                }
                MSG_NEXT_COVER -> {
                    // obj is the uri that rotate attached; it is null for item types no branch
                    // handles.
                    val uri = msg.obj as Uri?
                    val view = roundPlayViewRef.get()
                    view?.run {
                        loadNextCover(uri)
                    }
                }
                MSG_COVER -> {
                    val uri = msg.obj as Uri?
                    val view = roundPlayViewRef.get()
                    view?.run {
                        loadCover(uri)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Drives rotate; queued by start, by rotate itself and by onAttachedToWindow, and removed
         * by stop and onDetachedFromWindow.
         */
        private const val MSG_TICK = 0

        /**
         * Loads into coverNextImage; bind removes it along with MSG_COVER.
         */
        private const val MSG_NEXT_COVER = 1

        /**
         * Loads into coverImage, 2 seconds after a showNext.
         */
        private const val MSG_COVER = 2
    }
}
