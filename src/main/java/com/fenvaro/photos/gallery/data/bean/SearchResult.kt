package com.fenvaro.photos.gallery.data.bean

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

data class SearchResult(
    val mYear: String? = null,
    val mMonth: String? = null,
    var mCount: Int = 0,
    val mList: List<MediaItem> = ArrayList(),
    val mAddress: String? = null,
    val mAdmin: String? = null,
    val mLocality: String? = null,
    val mThoroughfare: String? = null,
    val mCountryName: String? = null,
    val mTitle: String? = null,
    val mSearchText: String? = null
) : Comparable<SearchResult> {

    /**
     * Sorts in descending order of mCount, so larger results come first.
     */
    override fun compareTo(other: SearchResult): Int {
        return other.mCount.compareTo(mCount)
    }

    /**
     * Picks the first non-null of address, month and year, then colours the first case-insensitive
     * match of mSearchText. For example, "Paris" with "ar" spans indices 1 to 3. Returns null when
     * there is no text, no keyword, or no match.
     */
    fun highlight(color: Int): SpannableString? {
        val text = mAddress ?: mMonth ?: mYear ?: return null
        mSearchText?.let { keyword ->
            if (!text.contains(keyword, true)) return null
            val spannableString = SpannableString(text)
            spannableString.setSpan(
                ForegroundColorSpan(color),
                text.indexOf(keyword, ignoreCase = true),
                text.indexOf(
                    keyword,
                    ignoreCase = true
                ) + keyword.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return spannableString

        }
        return null
    }
}
