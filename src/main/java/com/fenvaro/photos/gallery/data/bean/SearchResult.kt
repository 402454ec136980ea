package com.fenvaro.photos.gallery.data.bean

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

data class SearchResult(
    val year: String? = null,
    val month: String? = null,
    var count: Int = 0,
    val list: MutableList<MediaItem> = ArrayList(),
    val address: String? = null,
    val admin: String? = null,
    val locality: String? = null,
    val thoroughfare: String? = null,
    val countryName: String? = null,
    val title: String? = null,
    val searchText: String? = null
) : Comparable<SearchResult> {

    /**
     * Sorts in descending order of count, so larger results come first.
     */
    override fun compareTo(other: SearchResult): Int {
        return other.count.compareTo(count)
    }

    /**
     * Picks the first non-null of address, month and year, then colours the first case-insensitive
     * match of searchText. For example, "Paris" with "ar" spans indices 1 to 3. Returns null when
     * there is no text, no keyword, or no match.
     */
    fun highlight(color: Int): SpannableString? {
        val text = address ?: month ?: year ?: return null
        searchText?.let { keyword ->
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
