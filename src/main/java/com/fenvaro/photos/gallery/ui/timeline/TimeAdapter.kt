/*
 * Lists TimeItem entries, each drawn by a RoundPlayView that cycles through covers. The holder
 * gets clicks from the play icon and the view switcher through the view's listener delegate. The
 * icon toggles playback. The switcher stops playback and passes the shown media list, the title,
 * the subtitle and the earlier play state to TimeAdapterCallback.onMediaClicked. itemType picks
 * the list: 0 uses data, while 1 and 2 use one entry of multipleData, chosen by the view's showing
 * index.
 */
package com.fenvaro.photos.gallery.ui.timeline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.gallery.lib.core.res.R
import com.fenvaro.photos.gallery.common.widget.RoundPlayView
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeItem

class TimeAdapter(
    private val timeList: MutableList<TimeItem>,
    private val timeAdapterCallback: TimeAdapterCallback,
) :
    RecyclerView.Adapter<TimeAdapter.TimeViewHolder>() {
    interface TimeAdapterCallback {
        /**
         * isPlaying is the state before the click stopped playback; multiple is true only when
         * multipleData holds more than one entry, and multipleIndex is the view's showing index.
         */
        fun onMediaClicked(
            timeItem: TimeItem,
            position: Int,
            mediaList: List<MediaItem>,
            title: String,
            subTitle: String?,
            isPlay: Boolean,
            multiple: Boolean,
            multipleIndex: Int,
        )

        /**
         * Called only when playback is being restarted, with the holder's adapter position.
         */
        fun onCoverToggled(position: Int)
    }


    override fun onBindViewHolder(holder: TimeViewHolder, position: Int) {
        holder.bindTimeItem(timeList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeViewHolder {
        return TimeViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.time_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return timeList.size
    }

    inner class TimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val roundPlayView: RoundPlayView = itemView.findViewById(R.id.round_play_view)

        init {
            roundPlayView.setOnClickListenerDelegate(this)
        }

        fun bindTimeItem(timeItem: TimeItem) {
            roundPlayView.bind(timeItem)
        }

        /**
         * For types 1 and 2, a showing index past the end is reset first: index 3 with 3 entries
         * is beyond the last index 2, so it becomes 0 and multipleData[0] is returned. A single
         * entry is returned without touching the view, and unknown types give an empty list.
         */
        fun getDisplayMedia(timeItem: TimeItem): List<MediaItem> {
            when (timeItem.itemType) {
                0 -> {
                    return timeItem.data
                }

                1, 2 -> {
                    //索引越界时重置到0
                    if (timeItem.multipleData.size > 1) {
                        if (roundPlayView.getShowingIndex() > timeItem.multipleData.size - 1) {
                            roundPlayView.setShowingIndex(0)
                        }
                        return timeItem.multipleData[roundPlayView.getShowingIndex()]
                    }

                    return timeItem.multipleData[0]
                }

                else -> {
                    return emptyList()
                }
            }
        }

        //停止多次播放
        fun stopPlay() {
            roundPlayView.stop()
        }

        /**
         * Restarts the cover cycling on the view.
         */
        fun resetCover() {
            roundPlayView.start()
        }

        override fun onClick(view: View?) {
            // Dispatches on the id of the clicked child; any other id is ignored.
            when (view?.id) {
                R.id.icon_play -> {
                    if (roundPlayView.isPlaying()) {
                        stopPlay()
                    } else {
                        resetCover()
                        timeAdapterCallback.onCoverToggled(bindingAdapterPosition)
                    }
                }

                R.id.view_switcher -> {
                    // Read before stopPlay so that the callback gets the state at the moment of
                    // the click.
                    val isPlaying = roundPlayView.isPlaying()
                    stopPlay()
                    // Uses the item the view currently holds, not timeList, so the forwarded data
                    // matches what is on screen.
                    val currentItemType = roundPlayView.currentItem.itemType
                    when (currentItemType) {
                        0 -> {
                            timeAdapterCallback.onMediaClicked(
                                roundPlayView.currentItem,
                                bindingAdapterPosition,
                                roundPlayView.currentItem.data,
                                roundPlayView.getTvTitle().text.toString(),
                                null,
                                isPlaying,
                                false,
                                roundPlayView.getShowingIndex()
                            )
                        }

                        1, 2 -> {
                            // With several entries, the list at the showing index is sent with
                            // multiple set to true; otherwise the only entry is sent with multiple
                            // set to false.
                            if (roundPlayView.currentItem.multipleData.size > 1) {
                                timeAdapterCallback.onMediaClicked(
                                    roundPlayView.currentItem,
                                    bindingAdapterPosition,
                                    roundPlayView.currentItem.multipleData[roundPlayView.getShowingIndex()],
                                    roundPlayView.getTvTitle().text.toString(),
                                    roundPlayView.getTvSubTitle().text.toString(),
                                    isPlaying,
                                    true,
                                    roundPlayView.getShowingIndex()
                                )
                            } else {
                                timeAdapterCallback.onMediaClicked(
                                    roundPlayView.currentItem,
                                    bindingAdapterPosition,
                                    roundPlayView.currentItem.multipleData[0],
                                    roundPlayView.getTvTitle().text.toString(),
                                    roundPlayView.getTvSubTitle().text.toString(),
                                    isPlaying,
                                    false,
                                    roundPlayView.getShowingIndex()
                                )
                            }

                        }
                    }

                }
            }
        }

    }
}
