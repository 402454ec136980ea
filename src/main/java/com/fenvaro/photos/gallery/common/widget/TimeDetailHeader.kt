/*
 * Fills a header layout with a cover, title, subtitle and count taken from a MediaHeader. setData
 * is the only public entry point. It always passes showingIndex to the cover, then applies each
 * nullable field only when it is present. A null title, subtitle or count therefore leaves the
 * text from an earlier call in place.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import welnenor.R
import com.fenvaro.photos.gallery.common.bean.MediaHeader
import com.fenvaro.photos.gallery.data.bean.TimeItem

class TimeDetailHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val coverView: RoundPlayView
    private val titleView: AppCompatTextView
    private val subTitleView: AppCompatTextView
    private val countView: AppCompatTextView

    init {
        val inflate = View.inflate(context, R.layout.time_detail_header, this)
        coverView = inflate.findViewById(R.id.iv_cover)
        titleView = inflate.findViewById(R.id.tv_title)
        subTitleView = inflate.findViewById(R.id.tv_sub_title)
        countView = inflate.findViewById(R.id.tv_count)
    }

    /**
     * Runs only when the header carries a TimeItem, after setShowingIndex has already been
     * applied.
     */
    private fun bindCover(timeItem: TimeItem) {
        coverView.bind(timeItem)
        coverView.start(true)
    }

    private fun setCount(count: String) {
        countView.text = count
    }

    private fun setShowingIndex(showingIndex: Int) {
        coverView.setShowingIndex(showingIndex)
    }

    private fun setSubTitle(subTitle: String?) {
        subTitleView.text = subTitle
    }

    private fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setData(timeDetailHeaderData: MediaHeader) {
        setShowingIndex(timeDetailHeaderData.showingIndex)
        timeDetailHeaderData.title?.let {
            setTitle(it)
        }
        timeDetailHeaderData.subTitle?.let {
            setSubTitle(it)
        }
        timeDetailHeaderData.count?.let {
            setCount(it)
        }
        // With a null timeItem the cover keeps its previous binding, but the showing index above
        // is still updated.
        timeDetailHeaderData.timeItem?.let {
            bindCover(it)
        }
    }

}
