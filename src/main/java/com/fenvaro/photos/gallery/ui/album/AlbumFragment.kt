/*
 * Shows one album's media through the base media fragment: newInstance stores the album in the
 * arguments, onCreate reads it back, and the album's type picks the viewModel loader in
 * reloadData. observeData feeds each list to the adapter and derives the counts, subtitle and
 * empty view from it, and onDetach nulls the list.
 */
package com.fenvaro.photos.gallery.ui.album

import android.os.Bundle
import android.view.View
import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import lib.photo.gallery.core.res.R
import kotlin.properties.Delegates

class AlbumFragment : BaseMediaFragment<MediaItem>() {

    /**
     * Reading this before onCreate assigns it throws IllegalStateException.
     */
    private var mAlbumItem: AlbumItem by Delegates.notNull()

    companion object {
        fun newInstance(
            bundle: Bundle?, albumItem: AlbumItem, simpleMode: Boolean
        ): AlbumFragment {
            return AlbumFragment().apply {
                // A bundle passed in is written into, not copied; a new one is made only when it
                // is null.
                arguments = (bundle ?: Bundle()).also { arguments ->
                    arguments.putParcelable("album", albumItem)
                    arguments.putBoolean("key-is-simple-mode", simpleMode)
                }
            }
        }
    }

    fun isSystemAlbum(): Boolean {
        return mAlbumItem.type == 3 || mAlbumItem.type == 1
    }

    override fun reloadData() {
        // Types 3 and 4 use their own loaders with 0; every other type loads the album's children.
        when (mAlbumItem.type) {
            3 -> viewModel.loadFavoriteData(0)
            4 -> viewModel.loadRecyclerBinList(0)
            else -> viewModel.loadAlbumChildrenList(mAlbumItem)
        }
    }

    override fun observeData() {
        viewModel.mediaItems.observe(viewLifecycleOwner) {
            // Null values, like the one onDetach sets, are skipped, which leaves the adapter and
            // subtitle unchanged.
            it?.let { list ->
                mediaAdapter.setMediaList(list)

                var imageCount = 0
                var videoCount = 0
                list.forEach { item ->
                    when (item) {
                        is ImageItem -> imageCount++
                        is VideoItem -> videoCount++
                        else -> {}
                    }
                }
                mediaAdapter.headerCount = imageCount
                mediaAdapter.footerCount = videoCount

                // For example, 5 images and 2 videos give the combined string with 5 and 2, 5
                // images alone give the images-only string, and an empty list gives the combined
                // string with 0 and 0.
                setSubTitle(when {
                    imageCount != 0 && videoCount != 0 -> {
                        getString(
                            R.string.welnenor_tips_images_and_videos,
                            imageCount,
                            videoCount
                        )
                    }

                    imageCount != 0 -> getString(R.string.welnenor_album_tips_images, imageCount)
                    videoCount != 0 -> getString(R.string.welnenor_album_tips_videos, videoCount)
                    else -> getString(R.string.welnenor_tips_images_and_videos, 0, 0)
                })

                noPhotosLayout.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing album argument makes the non-null assertion throw.
        arguments?.let { bundle ->
            mAlbumItem = bundle.getParcelable("album")!!
        }
    }

    override fun onDetach() {
        viewModel.mediaItems.value = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { activity ->
            mAlbumItem.getLocalizedTitle(activity)?.let { setTitle(it) }
        }
    }
}
