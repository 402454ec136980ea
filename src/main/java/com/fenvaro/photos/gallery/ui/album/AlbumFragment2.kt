/*
 * Shows a grid of the "other" albums from the shared HomeViewModel. The user can open an album, or
 * long-press to enter a multi-select mode in which the selected albums can be deleted or renamed.
 * Album lists flow from viewModelDelegate.otherAlbums into the albums list, which the AlbumAdapter
 * reads. The adapter owns the selection state, and the fragment mirrors it in the controller bar
 * and the select bar. Delete and rename first load each album's media through loadAlbumDetail.
 * Under GalleryFeatureFlags.useSystemTrash they then ask MediaStore for consent and finish in
 * onActivityResult; otherwise they call the view model directly, whose progressData drives a
 * non-cancelable progress dialog.
 */
package com.fenvaro.photos.gallery.ui.album

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.fenvaro.photos.gallery.common.widget.SpacingItemDecoration
import com.fenvaro.photos.gallery.common.widget.SelectedControllerView
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.ui.IdRes
import app.ui.LayoutRes
import app.gallery.album.adapter.AlbumAdapter
import app.ui.callback.OnItemClickListener
import app.ui.callback.OnItemLongClickListener
import app.ui.callback.OnMediaListChangeListener
import app.ui.event.ActivityResultEvent
import app.gallery.event.MemoryUpdateEvent
import app.ui.event.SelectSizeChangeEvent
import app.ui.util.addFragmentInActivity
import app.gallery.model.ProgressData
import photos.util.DisplayUtils
import app.gallery.picker.viewmodel.HomeViewModel
import app.gallery.source.util.GalleryFeatureFlags
import app.gallery.source.Defaults
import app.gallery.media.lib.ui.R
import net.fenvaro.android.xmlparser.PromotionManager
import net.fenvaro.android.xmlparser.gift.GiftConfig
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * 其他相册列表
 */
class AlbumFragment2 : Fragment(), SelectedControllerView.ControllerCallback, View.OnClickListener {
    /**
     * Built in onCreate over the albums list, so it exists before onViewCreated and before the
     * listeners use it. It holds the selection mode and the selected albums.
     */
    private lateinit var mAlbumAdapter: AlbumAdapter
    /**
     * Looked up in onViewCreated and used only through safe calls, so it stays null until then.
     */
    private var selectedController: SelectedControllerView? = null
    private var toolbar: Toolbar? = null
    private var giftSwitch: GiftSwitchView? = null

    //进度条弹窗
    private lateinit var mDialog: Dialog
    private lateinit var mDialogView: View
    private lateinit var mProgressbar: ProgressBar
    private lateinit var mDialogCount: TextView
    private lateinit var mDialogTitle: TextView
    /**
     * Set on the first progress start, so the dialog's content view is attached only once.
     */
    private var dialogShown = false

    private lateinit var mSelectLayout: RelativeLayout
    private lateinit var mSelectAllBtn: AppCompatImageView
    private lateinit var mSelectTitle: AppCompatTextView
    /**
     * Read from the "key-is-simple-mode" argument. It picks the column count, adds the checkbox to
     * the delete dialog and is passed on to AlbumFragment.
     */
    private var simpleMode: Boolean = false

    /**
     * Shared with the adapter by reference. The otherAlbums observer clears and refills it, so the
     * positions in the click listeners index straight into it.
     */
    private val albums: MutableList<AlbumItem> = mutableListOf()
    /**
     * Runs after the adapter has handled a long press. Only if that press left the adapter in
     * selection mode are both bars shown and the count refreshed.
     */
    private val albumItemListener = object : OnItemLongClickListener {
        override fun onItemLongClick(view: View, position: Int) {
            if (mAlbumAdapter.isSelectionMode()) {
                selectedController?.setVisibility(View.VISIBLE)
                mSelectLayout.setVisibility(View.VISIBLE)
                updateSelectedCount()
            }
        }
    }

    /**
     * Outside selection mode a tap opens albums[position]. Inside it the adapter has already
     * changed the selection, so only the count is refreshed.
     */
    private val albumClickListener = object : OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            if (mAlbumAdapter.isSelectionMode()) {
                updateSelectedCount()
            } else {
                val albumItem = albums[position]
                showAlbumDetail(albumItem)
            }
        }
    }

    //用于加载文件夹详情
    private val viewModelDelegate by activityViewModels<HomeViewModel>()

    //当前正在重命名的相册name
    private lateinit var mNewAlbumName: String

    //相册内的媒体列表
    private val mediaItems = mutableListOf<MediaItem>()

    //是否移到回收站
    private var askBeforeDelete: Boolean = true

    /**
     * Starts at 5 and is recomputed in onCreate. It is passed to refreshOtherAlbum, while the grid
     * itself lays out with a fixed span count of 3.
     */
    private var columnCount = 5

    /**
     * Leaves selection mode and hides both selection bars. It runs on back, on the cancel button,
     * after a granted trash or delete request, and when a progress run finishes.
     */
    fun resetSelection() {
        this.mAlbumAdapter.setSelectionMode(false)
        this.selectedController?.setVisibility(View.GONE)
        this.mSelectLayout.setVisibility(View.GONE)
    }

    /**
     * Maps each item to its base Uri in list order for the MediaStore request builders below; an
     * empty list gives an empty list.
     */
    private fun getUris(mediaList: List<MediaItem>): List<Uri> {
        val uris = mutableListOf<Uri>()
        for (item in mediaList) {
            uris.add(item.getBaseUri())
        }
        return uris
    }

    //相册重命名授权
    @RequiresApi(Build.VERSION_CODES.R)
    private fun requestWriteAccess(urisToDelete: List<Uri>, requestCode: Int) {
        // Does nothing when the fragment has no activity. The result comes back to
        // onActivityResult under requestCode, where 2185 finishes the rename.
        activity?.let { it ->
            val pendingIntent = MediaStore.createWriteRequest(it.contentResolver, urisToDelete)
            startIntentSenderForResult(
                pendingIntent.intentSender,
                requestCode,
                null, 0, 0, 0, null
            )
        }
    }

    //移动到回收站授权
    @RequiresApi(Build.VERSION_CODES.R)
    private fun requestTrashAccess(urisToDelete: List<Uri>) {
        // The true argument asks MediaStore to move the items into the trash. The fixed code 2184
        // is matched in onActivityResult, where a granted result only resets the selection.
        activity?.let { it ->
            val pendingIntent = MediaStore.createTrashRequest(it.contentResolver, urisToDelete, true)
            startIntentSenderForResult(
                pendingIntent.intentSender,
                2184,
                null, 0, 0, 0, null
            )
        }
    }

    //删除媒体文件授权
    @RequiresApi(Build.VERSION_CODES.R)
    fun requestDeleteAccess(urisToDelete: List<Uri>, requestCode: Int) {
        // Asks for consent to delete permanently. onDelete passes 2192, which onActivityResult
        // treats like 2184. Does nothing when the fragment has no activity.
        activity?.let { it ->
            val pendingIntent = MediaStore.createDeleteRequest(it.contentResolver, urisToDelete)
            startIntentSenderForResult(
                pendingIntent.intentSender,
                requestCode,
                null, 0, 0, 0, null
            )
        }

    }

    //进入不同类型的相册
    fun showAlbumDetail(albumItem: AlbumItem) {
        // Guarded here as well as in the click listener, so callers from elsewhere cannot open an
        // album while items are selected.
        if (mAlbumAdapter.isSelectionMode()) return
        // Forwards this fragment's own arguments together with the album and simpleMode, so the
        // detail screen sees the same intent action and mode.
        val fragment = AlbumFragment.newInstance(arguments, albumItem, simpleMode)
        // Casts to AppCompatActivity to use the addFragmentInActivity helper. The new fragment
        // goes into R.id.fragment_container, tagged with AlbumFragment's simple name.
        activity?.let { it ->
            (it as AppCompatActivity).addFragmentInActivity(
                fragment,
                R.id.fragment_container,
                AlbumFragment::class.simpleName
            )
        }
    }


    /**
     * 更新选中个数
     */
    fun updateSelectedCount() {
        // Passes the adapter's current count to the controller, which adjusts its actions for that
        // number.
        selectedController?.updateForSelectionCount(mAlbumAdapter.getSelectedCount())
    }

    /**
     * 编辑
     */
    override fun edit() {
        // edit, onShare, onFavoriteToggled and onMore keep the ControllerCallback defaults; only
        // delete and rename have behaviour of their own here.
        super.edit()
    }

    /**
     * 分享
     */
    override fun onShare() {
        super.onShare()
    }

    /**
     * 喜欢
     */
    override fun onFavoriteToggled(favorite: Boolean) {
        super.onFavoriteToggled(favorite)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed requests are ignored, so the selection stays and the rename is not
        // carried out.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 2184: 回收站授权, 2192: 删除授权
                2184,
                2192 -> resetSelection()
                // 2185: 重命名授权
                2185 -> {
                    // Uses the name and the media list that onRename stored before sending the
                    // write request; both are set before a 2185 request is made.
                    viewModelDelegate.renameAlbumAfterAndroidR(mNewAlbumName, mediaItems)
                }
            }
        }

    }

    /**
     * Results posted as events on the main thread go through the same handling as direct results.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(event: ActivityResultEvent) {
        onActivityResult(event.requestCode, event.resultCode, event.data)
    }

    /**
     * 更多
     */
    override fun onMore(view: View) {
        super.onMore(view)
    }

    /**
     * 删除媒体文件
     */
    override fun onDelete() {
        // The confirm button loads the media of every selected album, then picks one of four paths
        // from useSystemTrash and askBeforeDelete.
        val builder = AlertDialog.Builder(requireContext(), R.style.welnenor_alert_dialog)
        builder.setTitle(R.string.welnenor_delete_album_title)
        builder.setNegativeButton(R.string.welnenor_cancel, null)
        builder.setPositiveButton(R.string.welnenor_delete) { _, _ ->
            val selectAlbums = mAlbumAdapter.getSelectedAlbums()
            // Sets the shared progress dialog's title before the work starts, so the progressData
            // observer shows the deleting text.
            mDialogTitle.text = getString(R.string.welnenor_deleting)
            viewModelDelegate.loadAlbumDetail(selectAlbums, object : OnMediaListChangeListener {
                override fun onMediaListChanged(mediaList: List<MediaItem>) {
                    if (GalleryFeatureFlags.useSystemTrash()) {
                        // On the system-trash path an empty media list sends no request, while the
                        // in-app path calls the view model even with an empty list.
                        if (mediaList.isNotEmpty()) {
                            if (askBeforeDelete) {
                                requestTrashAccess(getUris(mediaList))
                            } else {
                                requestDeleteAccess(getUris(mediaList), 2192)
                            }
                        }
                    } else {
                        if (askBeforeDelete) {
                            viewModelDelegate.moveMediaToTrash(mediaList.toMutableList())
                        } else {
                            viewModelDelegate.dropMedia(mediaList.toMutableList())
                        }
                    }
                }
            })
        }
        var contentView: View? = null
        if (simpleMode) {
            builder.setCustomTitle(null)
            // Only simple mode adds the checkbox. Otherwise askBeforeDelete keeps its current
            // value, which is true unless an earlier simple-mode dialog changed it.
            contentView = LayoutInflater.from(context).inflate(LayoutRes.DELETE_CHECK_DIALOG, null)
            contentView?.apply {
                val checkBox = findViewById<CheckBox>(IdRes.DELETE_CHECK_BOX)
                // Seeds the field from the box's initial state, so the choice is right even if the
                // user never toggles the box.
                this@AlbumFragment2.askBeforeDelete = checkBox.isChecked
                checkBox.setOnCheckedChangeListener { _, isChecked ->
                    this@AlbumFragment2.askBeforeDelete = isChecked
                }
            }
        }
        val dialog = builder.create()
        // The custom view is set on the created dialog rather than on the builder.
        if (contentView != null) {
            dialog.setView(contentView)
        }
        dialog.show()
    }

    /**
     * Order matters here. The back callback and the adapter must exist before onViewCreated, and
     * createProgressDialog calls requireContext, which works because the fragment is already
     * attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole life rather than the view's, and unregistered in
        // onDestroy.
        EventBus.getDefault().register(this)
        this.activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back first exits selection mode; only a second press leaves the screen.
                    if (mAlbumAdapter.isSelectionMode()) {
                        resetSelection()
                    } else {
                        // Disabled before delegating so onBackPressed goes to the next handler
                        // instead of re-entering this one. The callback is enabled again afterwards.
                        isEnabled = false
                        activity?.onBackPressed()
                        isEnabled = true
                    }
                }
            })
        mAlbumAdapter = AlbumAdapter(albums, albumClickListener)
        mAlbumAdapter.setItemLongClickListener(albumItemListener)
        // Missing arguments or a missing key fall back to false and a null action.
        simpleMode = arguments?.getBoolean("key-is-simple-mode") ?: false
        val action = arguments?.getString("args-intent-action")
        // Worked cases: either of the two listed actions gives 9 in any mode. Otherwise simple
        // mode gives 7. Otherwise a Defaults.limit of 1 or 2 gives 9, 3 gives 5, and any other
        // value keeps the initial 5.
        columnCount =
            if (action == "welnenor.intent.action.Go2MainNoPri" || action == "welnenor.intent.action.Go2DetailNoPri") {
                9
            } else {
                if (simpleMode) {
                    7
                } else {
                    when (Defaults.limit) {
                        1, 2 -> 9
                        3 -> 5
                        else -> columnCount
                    }
                }
            }
        createProgressDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.welnenor_fragment_album, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdateEvent) {
        //存储变化时刷新相册
        viewModelDelegate.refreshOtherAlbum(columnCount)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChange(event: SelectSizeChangeEvent) {
        // Select-all is marked only when every item is selected: 4 of 4 marks it and 3 of 4 clears
        // it. Outside selection mode the event is ignored.
        if (isSelectionMode()) {
            updateSelectTitle(event.selectedCount)
            mSelectAllBtn.isSelected = event.selectedCount == event.totalCount
        }
    }

    /**
     * Binds the views and wires the grid to the adapter built in onCreate. It observes the view
     * model with the view's lifecycle, so the observers stop when the view is destroyed.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectedController = view.findViewById(R.id.selected_controller)
        selectedController?.setEditMode(true)
        // This fragment receives the controller's delete, rename and other actions.
        selectedController?.mCallback = this

        mSelectLayout = view.findViewById(R.id.select_layout)
        mSelectAllBtn = view.findViewById(R.id.select_all)
        mSelectAllBtn.setOnClickListener(this)
        mSelectTitle = view.findViewById(R.id.select_title)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar?.visibility = View.VISIBLE

        //检查是否要显示礼盒
        if (GiftConfig.isGiftEnabled(context) && !PromotionManager.isGiftDisabled()) {
            // The gift switch is looked up only when both checks pass; otherwise giftSwitch stays
            // null.
            giftSwitch = view.findViewById(R.id.gift_switch)
            giftSwitch?.visibility = View.VISIBLE
            PromotionManager.showGift(activity, giftSwitch)
            giftSwitch?.bindLifecycle(viewLifecycleOwner.lifecycle)
        }

        // The navigation arrow goes through onBackPressed, so in selection mode it also only exits
        // selection through the callback above.
        toolbar!!.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.album_list)
        recyclerView.adapter = mAlbumAdapter
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        //设置间距
        recyclerView.addItemDecoration(
            SpacingItemDecoration(
                requireContext(),
                R.dimen.welnenor_grid_spacing_horizontal,
                R.dimen.welnenor_grid_spacing_vertical,
                R.dimen.welnenor_grid_edge
            )
        )

        val animator = recyclerView.itemAnimator
        if (animator is SimpleItemAnimator) {
            // Turning off change animations avoids the cross-fade RecyclerView plays when a row is
            // rebound in place, as happens when its selection changes.
            animator.supportsChangeAnimations = false
        }
        view.findViewById<AppCompatImageView>(R.id.select_cancel).apply {
            setOnClickListener(this@AlbumFragment2)
        }

        //准备数据
        viewModelDelegate.otherAlbums.observe(viewLifecycleOwner) {
            // Null emissions are skipped so the current list stays on screen. A non-null list
            // replaces the whole list, which is why the whole adapter is notified.
            if (it != null) {
                albums.clear()
                albums.addAll(it)
                mAlbumAdapter.notifyDataSetChanged()
            }
        }
        // Asks for a fresh load at once; the result arrives through the observer above.
        viewModelDelegate.refreshOtherAlbum(columnCount)

        // Progress is reflected only in selection mode. A start resets the bar to 0/max and shows
        // the dialog. Later updates write, for example, progress 3 of max 10 as "3/10". A finish
        // dismisses the dialog and leaves selection mode. Updates and finish act only while the
        // dialog is showing.
        viewModelDelegate.progressData.observe(viewLifecycleOwner) { progressData: ProgressData ->
            if (isSelectionMode()) {
                if (progressData.isStarting) {
                    mProgressbar.max = progressData.max
                    mProgressbar.progress = 0
                    mDialogCount.text = "0/" + progressData.max
                    mDialog.show()
                    if (!dialogShown) {
                        dialogShown = true
                        // The custom view is set after show(), once, guarded by dialogShown; later
                        // starts reuse the installed view.
                        mDialog.setContentView(mDialogView)
                    }
                } else if (progressData.isFinished) {
                    if (mDialog.isShowing) {
                        mDialog.dismiss()
                        resetSelection()
                    }
                } else {
                    if (mDialog.isShowing) {
                        mProgressbar.progress = progressData.progress
                        mDialogCount.text = "${progressData.progress}/${progressData.max}"
                    }
                }
            }
        }
    }

    //重命名相册
    override fun onRename() {
        // Acts only when exactly one album is selected; with none or several, no dialog appears.
        val dialogView =
            LayoutInflater.from(context)
                .inflate(R.layout.welnenor_dialog_rename_layout, null)
        dialogView.findViewById<TextView>(R.id.welnenor_dialog_rename_title)
            .setText(R.string.welnenor_rename_title)
        val edit = dialogView.findViewById<AppCompatEditText>(R.id.welnenor_dialog_rename_edit)
        val selectedAlbums = mAlbumAdapter.getSelectedAlbums()
        if (selectedAlbums.size == 1) {
            val renameAlbum = selectedAlbums[0]
            val oldTitle = renameAlbum.title
            val delete = dialogView.findViewById<AppCompatImageView>(R.id.welnenor_input_name_delete)
            // A null title leaves the field empty and the clear icon at its layout default.
            if (oldTitle != null) {
                edit.setText(oldTitle)
                edit.setSelection(oldTitle.length)
                delete.visibility = View.VISIBLE
            }
            val tips = dialogView.findViewById<AppCompatTextView>(R.id.welnenor_dialog_rename_tips)
            val ok = dialogView.findViewById<AppCompatTextView>(R.id.welnenor_input_name_confirm)
            val cancel = dialogView.findViewById<AppCompatTextView>(R.id.welnenor_input_name_cancel)
            // Clearing also hides the tips text, and the watcher below then keeps the icon hidden
            // and disables OK.
            delete.setOnClickListener {
                edit.setText(null)
                delete.visibility = View.GONE
                tips.visibility = View.GONE
            }
            edit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // OK is enabled only while the field holds text.
                    if (s.isNotEmpty()) {
                        delete.visibility = View.VISIBLE
                        ok.isEnabled = true
                    } else {
                        delete.visibility = View.GONE
                        ok.isEnabled = false
                    }
                }

                override fun afterTextChanged(s: Editable) {

                }
            })
            val builder = AlertDialog.Builder(requireContext(), R.style.welnenor_alert_dialog)
            builder.setCustomTitle(null)
            builder.setCancelable(true)
            builder.setView(dialogView)
            val renameDialog = builder.create()
            renameDialog.show()
            cancel.setOnClickListener {
                renameDialog.dismiss()
            }
            // If edit.text is null, nothing happens and the dialog stays open. Otherwise the
            // dialog is dismissed after any outcome, including the error toasts.
            ok.setOnClickListener {
                edit.text?.apply {
                    mNewAlbumName = this.toString()
                    // matches needs the whole string to fit the pattern, so this rejects names
                    // made only of whitespace. "   " fails, " a" passes, and "" already fails the
                    // empty check.
                    if (!TextUtils.isEmpty(mNewAlbumName) && !mNewAlbumName.matches(Regex("^\\s{1,}"))) {
                        mDialogTitle.text =
                            getString(R.string.welnenor_creating_album)

                        // The target is the secondary album path, a separator and the name. An
                        // existing directory at that path stops the rename with a toast; an
                        // existing plain file does not.
                        val newPath =
                            GalleryFeatureFlags.getSecondaryAlbumPath() + File.separator + mNewAlbumName
                        val newdirFile = File(newPath)
                        if (newdirFile.exists() && newdirFile.isDirectory) {
                            Toast.makeText(
                                context,
                                R.string.welnenor_album_exists,
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            // The system-trash path must first get write consent for every media
                            // item. The items are stored in mediaItems, and the rename finishes in
                            // onActivityResult on code 2185.
                            if (GalleryFeatureFlags.useSystemTrash()) {
                                //重命名需要先申请写入权限
                                viewModelDelegate.loadAlbumDetail(
                                    listOf(renameAlbum),
                                    object : OnMediaListChangeListener {
                                        override fun onMediaListChanged(mediaList: List<MediaItem>) {
                                            mediaItems.clear()
                                            mediaItems.addAll(mediaList)
                                            //授权之后在onActivityResult中进行重命名
                                            requestWriteAccess(
                                                getUris(mediaList),
                                                2185
                                            )
                                        }
                                    })

                            } else {
                                // Otherwise the view model renames the album directly, with no
                                // consent step.
                                viewModelDelegate.renameAlbum(renameAlbum, mNewAlbumName)
                            }
                        }
                    } else {
                        Toast.makeText(
                            context,
                            R.string.welnenor_invalid_name,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                    renameDialog.dismiss()
                }
            }

            // Requesting focus puts the cursor in the field, where setSelection placed it after
            // the old title.
            edit.apply {
                isFocusable = true
                isFocusableInTouchMode = true
                requestFocus()
            }

        }

    }

    override fun onClick(view: View?) {
        // Cancel leaves selection mode. Select-all toggles by the button's selected state, which
        // onSelectSizeChange keeps in step with the counts.
        when (view?.id) {
            R.id.select_cancel -> resetSelection()
            R.id.select_all -> {
                if (mSelectAllBtn.isSelected) {
                    mAlbumAdapter.clearSelection()
                } else {
                    mAlbumAdapter.selectAll()
                }
                updateSelectedCount()
            }
        }
    }

    /**
     * Built once in onCreate and reused for deletes and renames; only its title changes between
     * them. Neither back nor an outside touch closes it, so it closes when a finish arrives
     * through progressData.
     */
    private fun createProgressDialog() {
        val builder = MaterialAlertDialogBuilder(requireContext(), R.style.welnenor_alert_dialog)
        builder.setCancelable(false)
        mDialogView = LayoutInflater.from(context).inflate(LayoutRes.PROGRESS_DIALOG, null)
        mProgressbar = mDialogView.findViewById(R.id.progress)
        mDialogCount = mDialogView.findViewById(R.id.welnenor_deleting_count)
        mDialogTitle = mDialogView.findViewById(R.id.welnenor_album_dialog_title)
        mDialog = builder.create()
        mDialog.window?.let {
            val attributes = it.attributes
            // Sized from the screen: a width of 1080 and a height of 2400 give 972 by 960, with
            // fractions truncated by toInt.
            attributes.width =
                (DisplayUtils.screenWidth * 0.9).toInt()
            attributes.height =
                (DisplayUtils.screenHeight * 0.4).toInt()
            it.attributes = attributes
        }
        mDialog.setCanceledOnTouchOutside(false)
    }

    /**
     * Reads the adapter's state, so it needs mAlbumAdapter from onCreate.
     */
    private fun isSelectionMode(): Boolean {
        return mAlbumAdapter.isSelectionMode()
    }

    /**
     * Puts the count into the welnenor_selected_count format string.
     */
    private fun updateSelectTitle(selectCount: Int) {
        mSelectTitle.text = getString(R.string.welnenor_selected_count, selectCount)
    }

    companion object {
        /**
         * A null bundle leaves the arguments unset, and onCreate then falls back to its defaults.
         */
        fun newInstance(bundle: Bundle?): AlbumFragment2 {
            val albumFragment2 = AlbumFragment2()
            bundle?.let {
                albumFragment2.arguments = bundle
            }
            return albumFragment2
        }

    }
}
