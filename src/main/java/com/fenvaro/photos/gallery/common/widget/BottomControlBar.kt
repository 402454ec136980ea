/*
 * Shows a row of action buttons under one gallery item and turns taps into calls on a
 * BottomBarClickCallback. Assigning mediaItem chooses which buttons are visible and sets the
 * favorite button's selected state. onClick then reads that same item and does one of four things:
 * acts directly, opens a share chooser, asks for confirmation in a dialog, or shows a popup menu
 * whose choices arrive in onMenuItemClick. Set the callback and mDataSourceSize before mediaItem,
 * because the size-dependent visibility rule runs only from the mediaItem setter.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import app.gallery.source.util.GalleryFeatureFlags
import app.ui.IdRes
import app.ui.LayoutRes
import app.ui.MenuRes
import app.ui.StringRes
import app.ui.StyleRes
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class BottomControlBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(
    context,
    attrs,
    defStyleAttr
), View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Receives every user action. When it is null, taps still update the favorite button and still
     * open the chooser, dialogs and menus, but nothing is reported.
     */
    var mBottomBarClickCallback: BottomBarClickCallback? = null
    /**
     * This is the number of items in the surrounding list. Below 2, the more button is hidden for
     * hidden items and the slideshow entry is hidden in the popup menu.
     */
    var mDataSourceSize = 0
    /**
     * In simple mode, deletion always goes through the confirmation dialog, and the
     * move-to-private menu entry is hidden.
     */
    var mIsSimpleMode: Boolean = false
    private val shareButton: View
    private val editButton: View
    private val favoriteButton:  View
    private val deleteButton:  View
    private val recoverButton:  View
    private val decryptButton:  View
    private val moreButton:  View
    private val shareLayout: LinearLayout
    private val editLayout: LinearLayout
    private val favoriteLayout: LinearLayout
    private val deleteLayout: LinearLayout
    private val recoverLayout: LinearLayout
    private val decryptLayout: LinearLayout
    private val moreLayout: LinearLayout
    /**
     * Passed to every onDelete call. It starts true and changes only through the checkbox in the
     * simple-mode delete dialog, so later deletes without a dialog reuse the last value chosen
     * there.
     */
    private var rememberChoice = true
    /**
     * When false, the move-to-private entry is hidden from the full popup menu.
     */
    var mContainPrivate = true

    /**
     * A non-null item selects one of three visibility sets: hidden items get delete, decrypt and
     * possibly more; recycle-bin items get delete and recover; all other items get the full set.
     * Assigning null leaves the current buttons as they are.
     */
    var mediaItem: MediaItem? = null
        set(value) {
            field = value
            field?.let {
                favoriteButton .setSelected(it.favorite)
                if (it.hidden) {
                    applyVideoLayout()
                } else if (it.inRecycleBin) {
                    applyPrivateLayout()
                } else {
                    applyImageLayout()
                }
            }
        }

    init {
        LayoutInflater.from(context).inflate(LayoutRes.bottom_control_bar, this, true)
        shareButton= findViewById(IdRes.detail_share)
        // Enabling is posted, so it takes effect on a later main-loop pass rather than during
        // construction.
        shareButton.post { shareButton.setEnabled(true) }
        editButton= findViewById(IdRes.detail_edit)
        favoriteButton= findViewById(IdRes.detail_favorite)
        deleteButton= findViewById(IdRes.detail_delete)
        deleteButton.post { deleteButton.setEnabled(true) }
        recoverButton= findViewById(IdRes.detail_recovery)
        decryptButton= findViewById(IdRes.detail_decryption)
        moreButton= findViewById(IdRes.detail_more)
        shareLayout = findViewById(IdRes.layout_detail_share)
        editLayout = findViewById(IdRes.layout_detail_edit)
        favoriteLayout = findViewById(IdRes.layout_detail_favorite)
        deleteLayout = findViewById(IdRes.layout_detail_delete)
        recoverLayout = findViewById(IdRes.layout_detail_recovery)
        decryptLayout = findViewById(IdRes.layout_detail_decryption)
        moreLayout = findViewById(IdRes.layout_detail_more)

        // Clicks are taken on the surrounding layouts rather than the buttons, so onClick switches
        // on the layout ids.
        shareLayout.setOnClickListener(this)
        editLayout.setOnClickListener(this)
        favoriteLayout.setOnClickListener(this)
        deleteLayout.setOnClickListener(this)
        recoverLayout.setOnClickListener(this)
        decryptLayout.setOnClickListener(this)
        moreLayout.setOnClickListener(this)

    }

    private fun applyImageLayout() {
        shareLayout.visibility = VISIBLE
        favoriteLayout.visibility = VISIBLE
        editLayout.visibility = VISIBLE
        deleteLayout.visibility = VISIBLE
        recoverLayout.visibility = GONE
        decryptLayout.visibility = GONE
        moreLayout.visibility = VISIBLE
    }

    private fun applyVideoLayout() {
        shareLayout.visibility = GONE
        favoriteLayout.visibility = GONE
        editLayout.visibility = GONE
        deleteLayout.visibility = VISIBLE
        recoverLayout.visibility = GONE
        decryptLayout.visibility = VISIBLE
        // With fewer than two items, for example mDataSourceSize 1, the more button is hidden.
        moreLayout.visibility = if (mDataSourceSize < 2) GONE else VISIBLE
    }

    private fun applyPrivateLayout() {
        shareLayout.visibility = GONE
        favoriteLayout.visibility = GONE
        editLayout.visibility = GONE
        deleteLayout.visibility = VISIBLE
        recoverLayout.visibility = VISIBLE
        decryptLayout.visibility = GONE
        moreLayout.visibility = GONE
    }

    /**
     * Does not re-run the layout choice. Call it before assigning mediaItem so the size-dependent
     * visibility is computed with the right value.
     */
    fun setCallbackAndDataSize(bottomBarClickCallback: BottomBarClickCallback, dataSourceSize: Int) {
        this.mBottomBarClickCallback = bottomBarClickCallback
        mDataSourceSize = dataSourceSize
    }

    override fun onClick(view: View?) {
        if (view == null) return
        // Taps made before any item is assigned are ignored.
        val item = mediaItem?:return
        when (view.id) {
            IdRes.layout_detail_share -> {
                val intent = Intent(Intent.ACTION_SEND)
                // Sends the item's URI as a single stream, typed with its MIME type, through the
                // system chooser. onShare is called as soon as the chooser starts, not after a
                // target is picked.
                intent.putExtra(Intent.EXTRA_STREAM, item.getUriForContext(context))
                intent.setType(item.mimeType)
                context.startActivity(
                    Intent.createChooser(
                        intent,
                        context.getString(StringRes.share_chooser_title)
                    )
                )
                mBottomBarClickCallback?.onShare()
            }
            IdRes.layout_detail_edit -> {
                mBottomBarClickCallback?.onEdit()
            }
            IdRes.layout_detail_favorite -> {
                // The button shows the inverse of the item's current flag. The item itself is not
                // modified here.
                val select = !item.favorite
                favoriteButton .setSelected(select)
                mBottomBarClickCallback?.onFavorite()
            }
            IdRes.layout_detail_delete -> {
                // Deletion is handed to the callback directly, without this bar's confirmation dialog
                if (GalleryFeatureFlags.useSystemTrash() && !item.inRecycleBin && !mIsSimpleMode) {
                    mBottomBarClickCallback?.onDelete(rememberChoice)
                } else {
                    // The confirmation path is taken when the system-trash flag is off, the item
                    // is already in the recycle bin, or simple mode is on.
                    val builder = MaterialAlertDialogBuilder(context, StyleRes.dialog_theme)
                    if (item.inRecycleBin) {
                        builder.setMessage(StringRes.delete_recycled_message)
                    } else {
                        builder.setMessage(StringRes.delete_message)
                    }
                    builder.setNegativeButton(StringRes.cancel, null)
                    builder.setPositiveButton(StringRes.delete) { dialog, which ->
                        mBottomBarClickCallback?.onDelete(rememberChoice)
                    }

                    var checkBoxView:View?=null
                    // Only simple-mode deletes of items outside the recycle bin show the checkbox.
                    // Each time this dialog opens, rememberChoice is reset to the checkbox's
                    // initial state.
                    if (mIsSimpleMode && !item.inRecycleBin) {
                        builder.setTitle(null)
                        checkBoxView = LayoutInflater.from(context).inflate(LayoutRes.dialog_delete_check, null)
                        val checkBox = checkBoxView.findViewById<CheckBox>(IdRes.dialog_check_box)
                        rememberChoice = checkBox.isChecked
                        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                            rememberChoice = isChecked
                        }
                    }

                    val alertDialog: AlertDialog = builder.create()
                    // The checkbox view is attached to the dialog after create().
                    checkBoxView?.let { alertDialog.setView(checkBoxView) }
                    alertDialog.show()
                }
            }
            IdRes.layout_detail_recovery -> {
                // With the system trash, recovery is reported without asking.
                if (GalleryFeatureFlags.useSystemTrash()) {
                    mBottomBarClickCallback?.onRecover()
                } else {
                    val builder = MaterialAlertDialogBuilder(context, StyleRes.dialog_theme)
                    builder.setMessage(StringRes.recover_message)
                    builder.setNegativeButton(StringRes.cancel, null)
                    builder.setPositiveButton(StringRes.confirm) { dialog, which ->
                        mBottomBarClickCallback?.onRecover()
                    }
                    builder.create().show()
                }
            }
            IdRes.layout_detail_decryption -> {
                // Decryption is always confirmed first, whatever the flags or mode.
                val builder = MaterialAlertDialogBuilder(context, StyleRes.dialog_theme)
                builder.setMessage(StringRes.decrypt_message)
                builder.setNegativeButton(StringRes.cancel, null)
                builder.setPositiveButton(StringRes.confirm) { dialog, which ->
                    mBottomBarClickCallback?.onDecrypt()
                }
                builder.create().show()
            }
            IdRes.layout_detail_more -> {
                val context = context ?: return
                val wrapper = ContextThemeWrapper(context, StyleRes.popup_menu_theme)
                val popupMenu = PopupMenu(wrapper, view)
                // Recycle-bin and hidden items get the limited menu. Other items get the full
                // menu, with wallpaper hidden for videos and move-to-private hidden in simple mode
                // or when mContainPrivate is false.
                val menu = if (item.inRecycleBin || item.hidden) {
                    popupMenu.inflate(MenuRes.detail_more_limited)
                    popupMenu.menu
                } else {
                    popupMenu.inflate(MenuRes.detail_more)
                    val menu = popupMenu.menu
                    if(item is VideoItem){
                        menu.findItem(IdRes.detail_action_setAsWallpaper).setVisible(false)
                    }
                    if(mIsSimpleMode || !mContainPrivate){
                        menu.findItem(IdRes.detail_action_move2Private).setVisible(false)
                    }
                    menu
                }
                // Applied to both menus, so both menu resources must contain the slideshow item;
                // otherwise findItem returns null here.
                menu.findItem(IdRes.detail_action_slideShow).setVisible(mDataSourceSize>=2)
                popupMenu.show()
                popupMenu.setOnMenuItemClickListener(this)
            }
        }
    }

    /**
     * Both private actions end in onMoveToPrivate: detail_action_private calls it at once, while
     * detail_action_move2Private calls it only after the user confirms.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            IdRes.detail_action_detail -> mBottomBarClickCallback?.onDetail()
            IdRes.detail_action_private -> mBottomBarClickCallback?.onMoveToPrivate()
            IdRes.detail_action_move2Private -> {
                val builder = MaterialAlertDialogBuilder(context, StyleRes.dialog_theme)
                builder.setNegativeButton(
                    StringRes.cancel,
                    DialogInterface.OnClickListener { dialog, which -> })
                builder.setMessage(StringRes.move_to_private_message)
                builder.setPositiveButton(
                    StringRes.move,
                    DialogInterface.OnClickListener { dialog, which ->
                        mBottomBarClickCallback?.onMoveToPrivate()
                    })
                builder.create().show()
            }
            IdRes.detail_action_setAsWallpaper -> mBottomBarClickCallback?.onSetWallpaper()
            IdRes.detail_action_slideShow -> mBottomBarClickCallback?.onSlideShow()
        }
        return false
    }

    /**
     * Each method is called on the main thread, from a bar click, a dialog button or a popup menu
     * choice.
     */
    interface BottomBarClickCallback {
        fun onShare()

        fun onEdit()

        fun onDetail()

        fun onFavorite()

        /**
         * rememberChoice is the bar's field value at the moment of the call.
         */
        fun onDelete(rememberChoice: Boolean)

        fun onMoveToPrivate()

        fun onRemoveFromPrivate()

        fun onSetWallpaper()

        fun onSlideShow()

        fun onRecover()

        fun onDecrypt()
    }
}
