/*
 * Hosts the private album screen: it lists the hidden images and videos loaded by the shared view
 * model, shows a bottom bar for restoring or deleting the current selection, and keeps a subtitle
 * with the item counts. The base fragment drives the lifecycle hooks. onViewReady must bind the
 * views before onViewCreated attaches the click listeners. Every list update from mediaItems
 * refreshes the adapter, the counts, the hint and the empty layout. Selection changes arrive as
 * main-thread bus events that enable or disable the two action buttons.
 */
package app.gallery.ui.password

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.fenvaro.photos.gallery.common.R
import app.ui.event.SelectSizeChangeEvent
import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.gallery.source.util.GalleryFeatureFlags.FeatureSupport
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.fenvaro.android.xmlparser.PromotionManager
import net.fenvaro.android.xmlparser.gift.GiftConfig
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PrivateMediaFragment : BaseMediaFragment<MediaItem>() {

    /**
     * Bottom action bar, shown only while the selection controller is visible.
     */
    private lateinit var bottomView: LinearLayout
    private lateinit var decryptionButton: View
    private lateinit var deleteButton: View
    private lateinit var decryptionLayout: LinearLayout
    private lateinit var deleteLayout: LinearLayout
    private lateinit var privacyHint: AppCompatTextView
    /**
     * Set in onAttach only when the parent fragment implements the interface; otherwise it stays
     * null.
     */
    private var callback: UpdateSubTitleCallback? = null



    override fun onViewReady(view: View) {
        super.onViewReady(view)
        bottomView = view.findViewById(R.id.welnenor_private_bottomBar)
        decryptionButton = view.findViewById(R.id.welnenor_private_decryption)
        deleteButton = view.findViewById(R.id.welnenor_private_delete)
        decryptionLayout = view.findViewById(R.id.decryption_layout)
        deleteLayout = view.findViewById(R.id.delete_layout)
        noPhotosLayout = view.findViewById(R.id.welnenor_no_photos_layout)
        privacyHint = view.findViewById(R.id.welnenor_privacy_hint)
        // The gift view is bound and made visible only when the gift config is enabled and the
        // promotion manager has not turned it off, and it is bound to the view lifecycle rather
        // than the fragment lifecycle.
        if (GiftConfig.isGiftEnabled(context) && !PromotionManager.isGiftDisabled()) {
            val giftSwitchView = view.findViewById<GiftSwitchView>(R.id.gift_view)
            giftSwitchView.bindLifecycle(viewLifecycleOwner.lifecycle)
            giftSwitchView.visibility = View.VISIBLE
            PromotionManager.showGift(activity, giftSwitchView)
        }
    }

    override fun hideSelectedController() {
        super.hideSelectedController()
        bottomView.visibility = View.GONE
    }

    override fun showSelectedController() {
        super.showSelectedController()
        bottomView.visibility = View.VISIBLE
    }

    override fun reloadData() {
        viewModel.loadPrivateData(0)
    }

    override fun observeData() {
        viewModel.mediaItems.observe(viewLifecycleOwner) { mediaItems ->
            if (null != mediaItems) {
                privacyHint.visibility = if (FeatureSupport.isScopedStorage() && mediaItems.isNotEmpty()) View.VISIBLE else View.GONE
                mediaAdapter.setMediaList(mediaItems)
                var imageSize = 0
                var videoSize = 0
                // Items that are neither ImageItem nor VideoItem are counted in neither total.
                for (item in mediaItems) {
                    if (item is ImageItem) {
                        imageSize++
                    } else if (item is VideoItem) {
                        videoSize++
                    }
                }
                mediaAdapter.headerCount = imageSize
                mediaAdapter.footerCount = videoSize
                // For example, 3 images and 0 videos give the photo count string with 3, and 0
                // images with 2 videos give the video count string. An empty list reaches the else
                // branch and shows the combined string with 0 and 0.
                when {
                    imageSize != 0 && videoSize == 0 -> {
                        setSubTitle(getString(R.string.photo_count, imageSize))
                    }
                    imageSize == 0 && videoSize != 0 -> {
                        setSubTitle(getString(R.string.video_count, videoSize))
                    }
                    else -> {
                        setSubTitle(getString(R.string.photo_video_count, imageSize, videoSize))
                    }
                }
                noPhotosLayout.visibility = if (mediaItems.isEmpty()) View.VISIBLE else View.GONE
            } else {
                privacyHint.visibility = View.GONE
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val fragment = parentFragment
        if (fragment is UpdateSubTitleCallback) {
            callback = fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_private_media
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // A null view is ignored, but only after the base class has handled the click.
        v ?: return
        when (v.id) {
            R.id.decryption_layout -> {
                val builder: AlertDialog.Builder = MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialog_AppCompat_Light)
                builder.setMessage(R.string.more_restore_to_phone)
                builder.setNegativeButton(R.string.cancel, null)
                // Confirming first sets the dialog title view to the restoring text, then passes a
                // mutable copy of the selected items and this fragment to the view model.
                builder.setPositiveButton(R.string.save) { _: DialogInterface, _: Int ->
                    getDialogTitleView().text = getString(R.string.restoring)
                    viewModel.restoreFromPrivateAlbum(getSelectedMediaItems().toMutableList(), this)
                }
                builder.create().show()
            }
            R.id.delete_layout -> {
                onDelete()
            }
            else -> {}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectCountChange(selectSizeChangeEvent: SelectSizeChangeEvent) {
        // Both actions need at least one selected item, so a count of zero disables them.
        deleteButton.isEnabled = selectSizeChangeEvent.selectedCount != 0
        decryptionButton.isEnabled = selectSizeChangeEvent.selectedCount != 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These lateinit layouts are assigned in onViewReady; if that has not run by this point,
        // reading them throws UninitializedPropertyAccessException.
        decryptionLayout.setOnClickListener(this)
        deleteLayout.setOnClickListener(this)
        setTitle(getString(R.string.welnenor_action_private))
    }

    companion object {
        fun newInstance(): PrivateMediaFragment {
            return PrivateMediaFragment()
        }
    }

    interface UpdateSubTitleCallback
}
