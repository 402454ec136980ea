/*
 * Shows recycle-bin media in the base media grid and adds a bottom bar for recovering or
 * permanently deleting the selected items. onViewReady binds the views and sets the hint, and
 * observeData reflects each list in the adapter, subtitle, hint and empty layout. Depending on
 * GalleryFeatureFlags.useSystemTrash(), onClick sends both actions either as system trash or
 * delete requests or through a confirmation dialog that calls the viewModel. Selection-count
 * events from EventBus enable or disable the two buttons.
 */
package com.fenvaro.photos.gallery.ui.album

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.gallery.source.util.GalleryFeatureFlags
import lib.photo.gallery.core.res.R
import app.ui.event.SelectSizeChangeEvent
import net.fenvaro.android.xmlparser.PromotionManager
import net.fenvaro.android.xmlparser.gift.GiftConfig
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecycleBinFragment : BaseMediaFragment<MediaItem>() {

    private lateinit var mBottomView: LinearLayout
    /**
     * onSelectCountChange toggles these buttons, but clicks are taken on mRecoverLayout and
     * mDeleteLayout instead.
     */
    private lateinit var mRecoverBtn: View
    private lateinit var mDeleteBtn: View
    private lateinit var mRecoverLayout: LinearLayout
    private lateinit var mDeleteLayout: LinearLayout
    private lateinit var mPermanentlyDeleteHint: AppCompatTextView

    companion object {
        fun newInstance(): RecycleBinFragment {
            return RecycleBinFragment()
        }
    }

    override fun getLayoutResId(): Int = R.layout.welnenor_fragment_recycle_bin

    override fun onViewReady(view: View) {
        super.onViewReady(view)

        mBottomView = view.findViewById(R.id.welnenor_recycleBin_bottomBar)
        mRecoverBtn = view.findViewById(R.id.welnenor_recycleBin_recover)
        mDeleteBtn = view.findViewById(R.id.welnenor_recycleBin_delete)
        mRecoverLayout = view.findViewById(R.id.layout_welnenor_recycleBin_recover)
        mDeleteLayout = view.findViewById(R.id.layout_welnenor_recycleBin_delete)
        mPermanentlyDeleteHint = view.findViewById(R.id.welnenor_recycleBin_hint)
        // Assigned here so that observeData can show or hide it.
        noPhotosLayout = view.findViewById<RelativeLayout>(R.id.welnenor_no_photos_layout)

        // The value is substituted as a string argument, and the system-trash flag picks which of
        // the two values is used.
        mPermanentlyDeleteHint.text = getString(
            R.string.welnenor_recycle_bin_hint,
            (if (GalleryFeatureFlags.useSystemTrash()) "30" else "15")
        )

        // The gift switch is bound and shown only when both checks pass; otherwise its visibility
        // is left as the layout sets it.
        if (GiftConfig.isGiftEnabled(context) && !PromotionManager.isGiftDisabled()) {
            view.findViewById<GiftSwitchView>(R.id.welnenor_giftSwitchView).apply {
                bindLifecycle(viewLifecycleOwner.lifecycle)
                visibility = View.VISIBLE
                PromotionManager.bindGiftSwitchView(activity, this)
            }
        }
    }

    override fun hideSelectedController() {
        super.hideSelectedController()
        // The bottom action bar appears and disappears together with the selection controller.
        mBottomView.visibility = View.GONE
    }

    override fun showSelectedController() {
        super.showSelectedController()
        mBottomView.visibility = View.VISIBLE
    }

    override fun reloadData() {
        viewModel.loadRecyclerBinList(0)
    }

    override fun observeData() {
        viewModel.mediaItems.observe(viewLifecycleOwner) {
            // A non-null list updates the adapter, counts and subtitle, and the block below then
            // decides visibility, so for an empty list the hint made visible here is hidden again.
            if (it != null) {
                mPermanentlyDeleteHint.visibility = View.VISIBLE
                mediaAdapter.setMediaList(it)

                var imageCount = 0
                var videoCount = 0
                it.forEach { item ->
                    when (item) {
                        is ImageItem -> imageCount++
                        is VideoItem -> videoCount++
                        else -> {}
                    }
                }
                mediaAdapter.headerCount = imageCount
                mediaAdapter.footerCount = videoCount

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
                    else -> getString(
                        R.string.welnenor_tips_images_and_videos,
                        0,
                        0
                    )
                })
            }

            // Null and empty are handled alike for the views, but a null value leaves the adapter
            // holding its previous list and counts.
            if (it == null || it.isEmpty()) {
                mPermanentlyDeleteHint.visibility = View.GONE
                noPhotosLayout.visibility = View.VISIBLE
                setSubTitle(getString(
                    R.string.welnenor_tips_images_and_videos,
                    0,
                    0
                ))
            } else {
                noPhotosLayout.visibility = View.GONE
                mPermanentlyDeleteHint.visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(v: View?) {
        // super.onClick runs first, so the base class handles the click before these ids are
        // checked.
        super.onClick(v)
        when (v?.id) {
            R.id.layout_welnenor_recycleBin_recover -> {
                // With system trash, the request goes out directly with the selected items' URIs,
                // and no confirmation dialog is shown here.
                if (GalleryFeatureFlags.useSystemTrash()) {
                    requestTrash(toUriList(getSelectedMediaItems()))
                } else {
                    val builder = MaterialAlertDialogBuilder(requireContext(), R.style.welnenor_dialog_theme)
                    builder.setTitle(R.string.welnenor_recover_dialog_title)
                    // A null listener just dismisses the dialog.
                    builder.setNegativeButton(R.string.welnenor_cancel, null)
                    // The selection is read when the user confirms, not when the button was
                    // clicked, and it is copied into a mutable list for the viewModel.
                    builder.setPositiveButton(R.string.welnenor_recover) { _, _ ->
                        getDialogTitleView().text =
                            getString(R.string.welnenor_recycle_bin_hint_after_recover)
                        viewModel.restoreFromRecyclerBin(getSelectedMediaItems().toMutableList())
                    }
                    builder.create().show()
                }
            }

            R.id.layout_welnenor_recycleBin_delete -> {
                // Unlike recover, delete captures the selection at click time, and the message
                // count and the later dropMedia call both use that same list; for example, 3
                // selected items put 3 into the message.
                val selectedMediaItems = getSelectedMediaItems()
                if (GalleryFeatureFlags.useSystemTrash()) {
                    requestDelete(toUriList(selectedMediaItems), 16)
                } else {
                    val builder = MaterialAlertDialogBuilder(requireContext(), R.style.welnenor_dialog_theme)
                    val message = getString(
                        R.string.welnenor_delete_message,
                        selectedMediaItems.size
                    )
                    builder.setMessage(message)
                    builder.setNegativeButton(R.string.welnenor_cancel, null)
                    builder.setPositiveButton(R.string.welnenor_delete) { _, _ ->
                        getDialogTitleView().text =
                            getString(R.string.welnenor_recycle_bin_hint_after_delete)
                        viewModel.dropMedia(selectedMediaItems.toMutableList())
                    }
                    builder.create().show()
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Replaces the last list with null, which a later observer set up in observeData treats as
        // an empty bin.
        viewModel.mediaItems.value = null
    }

    /**
     * EventBus delivers this on the main thread, so the buttons can be changed directly; 0
     * selected disables both, and any other count enables both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectCountChange(selectSizeChangeEvent: SelectSizeChangeEvent) {
        mDeleteBtn.isEnabled = selectSizeChangeEvent.selectedCount != 0
        mRecoverBtn.isEnabled = selectSizeChangeEvent.selectedCount != 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layouts must already have been assigned in onViewReady, since reading an unassigned
        // lateinit property throws.
        mRecoverLayout.setOnClickListener(this)
        mDeleteLayout.setOnClickListener(this)

        setTitle(getString(R.string.welnenor_action_recyclebin))
    }
}
