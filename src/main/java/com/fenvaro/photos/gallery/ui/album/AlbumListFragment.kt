/*
 * Shows the albums from the activity-scoped HomeViewModel in a three-column grid. Tapping an album
 * opens its screen, and a long press puts the grid into selection mode with a controller bar for
 * rename and delete. The view model's homeAlbums LiveData refills albumItems, which was handed to
 * the adapter when it was built. refreshMemoryStatus asks the view model to reload for the current
 * mode, both when the view is created and on each MemoryUpdateEvent. Creating, renaming and
 * deleting albums go through dialogs, and where GalleryFeatureFlags.useSystemTrash() is true they
 * first ask MediaStore for user consent, with the answer handled in onActivityResult. progressData
 * drives one progress dialog, and EventBus stays registered from onViewCreated until
 * onDestroyView.
 */
package com.fenvaro.photos.gallery.ui.album

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import com.fenvaro.photos.gallery.common.ui.picker.WelneNorPickerActivity
import com.fenvaro.photos.gallery.common.widget.SelectedControllerView
import com.fenvaro.photos.gallery.common.widget.SpacingItemDecoration
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem

import lib.gallery.base.core.app.R
import app.ui.callback.OnClickActionListener
import app.ui.callback.OnItemClickListener
import app.ui.callback.OnItemLongClickListener
import app.ui.callback.OnMediaListChangeListener
import app.ui.callback.OnShowHideListener
import photos.util.DisplayUtils
import app.ui.event.ActivityResultEvent
import app.gallery.event.MemoryUpdateEvent
import app.ui.event.SelectModeChangeEvent
import app.gallery.model.ProgressData
import app.gallery.album.adapter.AlbumAdapter2
import app.gallery.ui.password.PrivateGalleryFragment
import app.ui.util.addFragmentInActivity
import app.gallery.picker.viewmodel.HomeViewModel
import app.gallery.source.Defaults
import app.gallery.source.util.GalleryFeatureFlags

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//相册列表
class AlbumListFragment : Fragment(),
    SelectedControllerView.ControllerCallback {

    /**
     * Built in onCreate, before onCreateView runs, because the grid's span lookup and adapter both
     * come from it; it receives albumItems and all five listeners.
     */
    private lateinit var mAlbumAdapter: AlbumAdapter2
    /**
     * activityViewModels() scopes this view model to the host activity, so album data and progress
     * updates are shared with the activity's other fragments.
     */
    private val albumViewModel: HomeViewModel by activityViewModels()
    /**
     * The click listener indexes this list directly with the adapter position, so it must stay in
     * step with what the adapter shows.
     */
    private val albumItems = mutableListOf<AlbumItem>()   //相册列表
    private var selectedControllerView: SelectedControllerView? = null
    /**
     * The dialog and its four views are created by createProgressDialog in onViewCreated; they
     * must not be touched before that.
     */
    private lateinit var mDialog: Dialog
    private lateinit var mProgressbar: ProgressBar
    private lateinit var mDialogCount: TextView
    /**
     * Rename and delete set this title just before starting work, so the shared progress dialog
     * names the running operation.
     */
    private lateinit var mDialogTitle: TextView
    private lateinit var mDialogView: View
    /**
     * Read from the arguments in onCreate and never changed afterwards. It selects the reload
     * path, adds the keep-files checkbox to the delete dialog, and is passed on to album screens.
     */
    private var isSimpleMode = false    //是否是精简模式
    /**
     * Stays 0 unless one of the two actions listed in onCreate arrives, which sets it to 2; at 2
     * it takes priority over every other reload choice.
     */
    private var intentMode = 0          //intent模式
    /**
     * true sends deleted media to the trash, false deletes it permanently. Only the simple-mode
     * checkbox in onDelete assigns it, so outside simple mode it stays true.
     */
    private var keepSourceFiles = true
    /**
     * A tap refreshes the selection count and then calls openAlbum, which does nothing while
     * selection mode is on.
     */
    private val onAlbumClickListener = object : OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            val albumItem = albumItems[position]
            //更新已选项
            updateSelectionCount()
            openAlbum(albumItem)
        }
    }
    /**
     * Checks the adapter after the long press: only when the adapter has switched into selection
     * mode does it show the controller, broadcast the change and show the count.
     */
    private val onSelectionChangeListener = object : OnItemLongClickListener {
        override fun onItemLongClick(view: View, position: Int) {
            if (mAlbumAdapter.isSelectionMode()) {       //若处于选择模式
                selectedControllerView?.visibility = View.VISIBLE     //显示编辑控制器
                EventBus.getDefault().post(SelectModeChangeEvent(true))
                updateSelectionCount()
            }
        }
    }
    /**
     * The create-album tile first checks free storage; the naming dialog opens only when there is
     * enough space.
     */
    private val onCreateAlbumListener = object : OnClickActionListener {
        override fun onAction() {
            checkStorageSpace()
        }
    }
    /**
     * onShow opens the private gallery and onHide opens the recycle bin. Both cast the host to
     * AppCompatActivity, which throws ClassCastException for any other host.
     */
    private val onActionListener = object : OnShowHideListener {
        override fun onShow() {
            //显示隐藏图片瀑布流页面
            val fragment = PrivateGalleryFragment.newInstance()
            activity?.let {
                (it as AppCompatActivity).addFragmentInActivity(
                    fragment,
                    R.id.fragment_container,
                    PrivateGalleryFragment::class.simpleName
                )
            }
        }

        override fun onHide() {
            //显示回收站页面
            val fragment = RecycleBinFragment.newInstance()
            activity?.let {
                (it as AppCompatActivity).addFragmentInActivity(
                    fragment,
                    R.id.fragment_container,
                    RecycleBinFragment::class.simpleName
                )
            }
        }
    }

    /**
     * Filled just before the write request with code 256 and read when that request returns, so
     * the rename acts on the same media the user approved.
     */
    private val selectedMediaItems = mutableListOf<MediaItem>()
    /**
     * Assigned only when a rename is confirmed. It is read for result code 256, and reading it
     * before any assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var mNewAlbumName: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //适配器
        mAlbumAdapter = AlbumAdapter2(
            albumItems,
            onAlbumClickListener,
            onSelectionChangeListener,
            onCreateAlbumListener,
            onActionListener
        )
        // With no arguments, isSimpleMode stays false and intentMode stays 0.
        arguments?.apply {
            isSimpleMode = getBoolean("key-is-simple-mode")  //是否是精简模式
            //判断从哪个页面跳来
            getString("args-intent-action")?.let {
                // Either of the two listed action strings gives 2. Any other string gives 0, and a
                // missing string leaves the default 0.
                intentMode = when (it) {
                    "welnenor.intent.action.Go2MainNoPri", "welnenor.intent.action.Go2DetailNoPri" -> 2
                    else -> {
                        0
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain album_list and selected_controller_view, which are looked up
        // below.
        val view = inflater.inflate(R.layout.fragment_album_list, container, false)
        // Change animations are turned off, so an item refreshed through a change notification is
        // rebound in place without the default cross-fade.
        val albumList: RecyclerView = view.findViewById(R.id.album_list)   //相册列表
        (albumList.itemAnimator as? DefaultItemAnimator)?.setSupportsChangeAnimations(false)
        (albumList.itemAnimator as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)
        // Three columns, with the adapter's span lookup deciding how many columns each item takes.
        albumList.layoutManager = GridLayoutManager(
            requireContext(),
            3    //3列
        ).apply {
            setSpanSizeLookup(
                mAlbumAdapter.createSpanSizeLookup()
            )
        }
        //设置适配器
        albumList.adapter = mAlbumAdapter
        //添加间隔
        albumList.addItemDecoration(
            SpacingItemDecoration(
                requireContext(),
                R.dimen.album_list_spacing,
                R.dimen.album_list_padding,
                R.dimen.album_list_margin
            )
        )
        (albumList.itemAnimator as? DefaultItemAnimator)?.setSupportsChangeAnimations(false)
        //编辑控制器
        selectedControllerView =
            view.findViewById(R.id.selected_controller_view)
        // The controller reports its rename and delete buttons back to this fragment through
        // onRename and onDelete.
        selectedControllerView?.setEditMode(true)
        selectedControllerView?.mCallback = this

        return view
    }

    /**
     * Unregisters the subscriber registered in onViewCreated, so EventBus events reach this
     * fragment only while its view exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Each MemoryUpdateEvent, delivered on the main thread, reloads the albums for the current
     * mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdateEvent) {
        refreshMemoryStatus()
    }

    /**
     * The progress dialog is built before the progressData observer is added, because that
     * observer writes straight into the dialog's views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createProgressDialog()
        //监听homeAlbums数据
        albumViewModel.homeAlbums.observe(viewLifecycleOwner) { mTopAlbumData ->
            albumItems.clear()
            // The whole list is replaced and the adapter is told everything changed, so no
            // item-level diff is kept.
            albumItems.addAll(mTopAlbumData)
            mAlbumAdapter.notifyDataSetChanged()
        }
        //获取memory状态
        refreshMemoryStatus()
        //监听进度信息
        albumViewModel.progressData.observe(viewLifecycleOwner) {
            // Progress is shown only while in selection mode. For example, a start event with max
            // 12 shows "0/12", a later event with progress 5 shows "5/12", and a finished event
            // closes the dialog.
            if (isInSelectionMode()) {
                if (it.isStarting) {
                    mProgressbar.max = it.max
                    mProgressbar.progress = 0
                    mDialogCount.text = "0/${it.max}"
                    mDialog.show()
                    // The progress layout is set as the dialog's content only after the first
                    // show(), and only once, guarded by dialogContentSet.
                    if (!dialogContentSet) {
                        dialogContentSet = true
                        mDialog.setContentView(mDialogView)
                    }
                } else if (it.isFinished) {
                    if (mDialog.isShowing) {
                        mDialog.dismiss()
                        exitSelectionMode()
                    }
                } else {
                    // Intermediate updates that arrive while the dialog is hidden are dropped.
                    if (mDialog.isShowing) {
                        mProgressbar.progress = it.progress
                        mDialogCount.text = "${it.progress}/${it.max}"
                    }
                }
            }
        }

        // Registered last, after both observers are set; onDestroyView unregisters.
        EventBus.getDefault().register(this)
    }

    /**
     * Becomes true once mDialogView has been placed into mDialog, and is never reset anywhere in
     * this class.
     */
    private var dialogContentSet = false

    /**
     * Rebuilt each time the view is created, and it cannot be cancelled by the back button or by a
     * tap outside.
     */
    private fun createProgressDialog() {
        val builder = MaterialAlertDialogBuilder(
            requireContext(),
            R.style.AlbumDialogTheme
        )
        builder.setCancelable(false)
        // Inflated with no parent, because the view is added to the dialog later in the
        // progressData observer.
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_progressbar, null)
        mProgressbar = mDialogView.findViewById(R.id.progress)
        mDialogCount = mDialogView.findViewById(R.id.welnenor_deleting_count)
        mDialogTitle = mDialogView.findViewById(R.id.welnenor_album_dialog_title)
        mDialog = builder.create().apply {
            window?.apply {
                val params = attributes
                // The window is sized from the screen: on a 1080 x 2400 screen it becomes 972 x
                // 960 pixels.
                params.width = (DisplayUtils.screenWidth * 0.9).toInt()
                params.height = (DisplayUtils.screenHeight * 0.4).toInt()
                attributes = params
            }
        }
        mDialog.setCanceledOnTouchOutside(false)
    }

    //按当前模式重新加载相册数据
    private fun refreshMemoryStatus() {
        // Priority order: intentMode 2 first, then simple mode, then Defaults.limit. A limit other
        // than 1, 2 or 3 starts no reload at all.
        if (intentMode == 2) {
            albumViewModel.refreshNoPrivateModeAlbum()
        } else if (isSimpleMode) {
            albumViewModel.refreshSimpleModeAlbum()
        } else {
            when (Defaults.limit) {
                1 -> albumViewModel.refreshHomeAlbum()
                2 -> albumViewModel.refreshNoPrivateModeAlbum()
                3 -> albumViewModel.refreshGallery1Home()
            }
        }
    }

    /**
     * Public entry for creating an album: it checks free space on the data partition, then either
     * shows a toast or opens the naming dialog.
     */
    fun checkStorageSpace() {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSize.toLong()
        val availableBlocks = stat.availableBlocks.toLong()
        // Reports free space on the data partition in megabytes. For example, 10,000
        // available blocks of 4,096 bytes give 40,960,000 / 1024 / 1024 ≈ 39.
        val freespace = availableBlocks * blockSize / 1024 / 1024
        // Below 20 MB only a toast is shown. With the 39 MB from the example above, the naming
        // dialog opens.
        if (freespace < 20) {
            Toast.makeText(
                context,
                R.string.storage_not_enough,
                Toast.LENGTH_SHORT
            ).show()
        } else {
            //创建新相册
            val addDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_album, null)
            val titleTv: TextView =
                addDialogView.findViewById(R.id.add_album_title)
            titleTv.setText(R.string.new_album)
            val etAddInput: AppCompatEditText =
                addDialogView.findViewById(R.id.welnenor_edit_text)
            val deleteButton: AppCompatImageView =
                addDialogView.findViewById(R.id.welnenor_input_name_delete)
            val confirmButton: AppCompatTextView =
                addDialogView.findViewById(R.id.welnenor_input_name_confirm)
            val cancelButton: TextView =
                addDialogView.findViewById<AppCompatTextView>(R.id.welnenor_input_name_cancel)

            // Clearing the text also fires the watcher below, which disables the confirm button
            // again.
            deleteButton.setOnClickListener {
                etAddInput.setText(null)
                deleteButton.visibility = View.GONE
            }
            // Confirm is enabled only while the field holds at least one character, and the clear
            // button is visible under the same condition.
            etAddInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                    if (charSequence.length > 0) {
                        deleteButton.visibility = View.VISIBLE
                        confirmButton.isEnabled = true
                    } else {
                        deleteButton.visibility = View.GONE
                        confirmButton.isEnabled = false
                    }
                }
                override fun afterTextChanged(editable: Editable) {}
            })

            // This dialog can be cancelled, so the user may also leave with the back button or a
            // tap outside.
            val builder = AlertDialog.Builder(
                requireContext(),
                R.style.AlbumDialogTheme
            )
            builder.setTitle(null)
            builder.setCancelable(true)
            builder.setView(addDialogView)
            val addDialog = builder.create()
            addDialog.show()

            cancelButton.setOnClickListener {
                addDialog.dismiss()
            }

            confirmButton.setOnClickListener(object : View.OnClickListener {
                private var newAlbum: String? = null
                // matches() must cover the whole string, so only names made entirely of whitespace
                // are rejected: "   " fails, while " Trip" and "Trip " pass.
                private val regex = """^\s{1,}""".toRegex()
                override fun onClick(view: View) {
                    newAlbum = etAddInput.text?.toString()
                    // A null or empty name gets the same invalid-name toast as an all-whitespace
                    // one.
                    if (!TextUtils.isEmpty(newAlbum)) {
                        if (!newAlbum!!.matches(regex)) {
                            // The name is not saved here; it goes to the picker activity as the
                            // key-new-album-name extra together with the pick action.
                            startActivity(
                                Intent(
                                    context,
                                    WelneNorPickerActivity::class.java
                                ).apply {
                                    action = "welnenor.intent.action.MEDIA-PICK"
                                    putExtra(
                                        "key-new-album-name",
                                        newAlbum
                                    )
                                })
                        } else {
                            Toast.makeText(
                                context,
                                R.string.album_name_invalid,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                            context,
                            R.string.album_name_invalid,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // The keyboard is hidden and the dialog dismissed in every branch, including
                    // after an invalid-name toast, so a rejected name needs a new dialog.
                    context?.let {
                        val inputManager = it.getSystemService(Context.INPUT_METHOD_SERVICE)
                                as InputMethodManager
                        inputManager.hideSoftInputFromWindow(
                            etAddInput.windowToken,
                            0
                        )
                    }
                    addDialog.dismiss()
                }
            })
            // The keyboard is requested 200 ms later through the edit text's handler;
            // requireActivity throws if the fragment is detached by then.
            etAddInput.isFocusable = true
            etAddInput.isFocusableInTouchMode = true
            etAddInput.requestFocus()
            etAddInput.postDelayed({
                val inputManager = requireActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                inputManager.showSoftInput(etAddInput, 0)
            }, 200)
        }
    }

    /**
     * Keeps the input order and returns an empty list for empty input.
     */
    private fun mediaToUris(mediaList: List<MediaItem>): List<Uri> {
        val uris = mutableListOf<Uri>()
        mediaList.forEach {
            uris.add(it.getBaseUri())
        }
        return uris
    }

    /**
     * MediaStore.createWriteRequest asks the user for write consent to the given URIs, and the
     * outcome reaches onActivityResult with requestCode. Nothing happens when the fragment has no
     * activity.
     */
    private fun requestWriteAccess(urisToDelete: List<Uri>, requestCode: Int) {
        activity?.let {
            val writeIntent = MediaStore.createWriteRequest(it.contentResolver, urisToDelete)
            startIntentSenderForResult(
                writeIntent.intentSender,
                requestCode,
                null,
                0,
                0,
                0,
                null
            )
        }
    }

    /**
     * createTrashRequest with true asks to move the items into the system trash; the fixed code
     * 153 makes onActivityResult leave selection mode.
     */
    private fun requestTrashAccess(urisToDelete: List<Uri>) {
        activity?.let {
            val trashIntent = MediaStore.createTrashRequest(it.contentResolver, urisToDelete, true)
            startIntentSenderForResult(
                trashIntent.intentSender,
                153,
                null,
                0,
                0,
                0,
                null
            )
        }
    }

    /**
     * createDeleteRequest asks for permanent deletion under the caller's requestCode; onDelete
     * passes 257.
     */
    fun requestDeleteAccess(urisToDelete: List<Uri>, requestCode: Int) {
        activity?.let {
            val deleteIntent = MediaStore.createDeleteRequest(it.contentResolver, urisToDelete)
            startIntentSenderForResult(
                deleteIntent.intentSender,
                requestCode,
                null,
                0,
                0,
                0,
                null
            )
        }
    }

    /*
                处理Android11以上二次授权请求的结果：153移入回收站，256重命名相册，257删除
                 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled; a cancelled or refused request leaves selection mode and the
        // stored rename state as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 256) {
                //重命名相册请求
                albumViewModel.renameAlbumAfterAndroidR(mNewAlbumName, selectedMediaItems)
            } else if (requestCode == 257) {
                exitSelectionMode()
            } else if (requestCode == 153) {
                exitSelectionMode()
            }
        }
    }

    /**
     * Results delivered to the host and posted as ActivityResultEvent are handled by the same
     * logic as results delivered to this fragment directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(event: ActivityResultEvent) {
        onActivityResult(
            event.requestCode,
            event.resultCode,
            event.data
        )
    }


    /**
     * Returns early when the fragment is not added. The controller's parent must be a
     * RelativeLayout, or the layout-params cast throws.
     */
    fun setBottomMargin(bottomMargin: Int) {
        if (!isAdded) return
        selectedControllerView?.let {
            (it.layoutParams as RelativeLayout.LayoutParams).bottomMargin = bottomMargin
            it.requestLayout()
        }
    }

    /**
     * The adapter is the only holder of the selection state; this fragment keeps no copy.
     */
    fun isInSelectionMode(): Boolean {
        return mAlbumAdapter.isSelectionMode()
    }

    /**
     * Undoes what the long-press listener did: turns the adapter's selection mode off, broadcasts
     * false and hides the controller.
     */
    fun exitSelectionMode() {
        mAlbumAdapter.setSelectionMode(false)
        EventBus.getDefault().post(SelectModeChangeEvent(false))
        selectedControllerView?.visibility = View.GONE
    }

    /**
     * Has no effect in selection mode. Otherwise the album type picks the screen: 4 opens the
     * recycle bin, 5 opens AlbumFragment2, 8 opens the private gallery, and any other type opens
     * AlbumFragment for that album.
     */
    fun openAlbum(albumItem: AlbumItem) {
        if (mAlbumAdapter.isSelectionMode()) {
            return
        }
        when (albumItem.type) {
            4 -> {
                //回收站
                val fragment = RecycleBinFragment.newInstance()
                activity?.let {
                    (it as AppCompatActivity).addFragmentInActivity(
                        fragment,
                        R.id.fragment_container,
                        RecycleBinFragment::class.simpleName
                    )
                }
            }
            5 -> {
                // The simple-mode flag is written into this fragment's own arguments Bundle, or
                // into a new one when there are none, before it is passed on.
                val arguments = arguments ?: Bundle()
                arguments.putBoolean("key-is-simple-mode", isSimpleMode)
                val fragment = AlbumFragment2.newInstance(arguments)
                activity?.let {
                    (it as AppCompatActivity).addFragmentInActivity(
                        fragment,
                        R.id.fragment_container,
                        AlbumFragment2::class.simpleName
                    )
                }
            }
            8 -> {
                //隐藏相册
                val fragment = PrivateGalleryFragment.newInstance()
                activity?.let {
                    (it as AppCompatActivity).addFragmentInActivity(
                        fragment,
                        R.id.fragment_container,
                        PrivateGalleryFragment::class.simpleName
                    )
                }
            }
            else -> {
                val albumFragment = AlbumFragment.newInstance(arguments, albumItem, isSimpleMode)
                activity?.let {
                    (it as AppCompatActivity).addFragmentInActivity(
                        albumFragment,
                        R.id.fragment_container,
                        AlbumFragment::class.simpleName
                    )
                }
            }
        }
    }

    /**
     * Calls the adapter's notifySelectionChanged, then refreshes the controller's count.
     */
    fun selectAll() {
        mAlbumAdapter.notifySelectionChanged()
        updateSelectionCount()
    }

    fun clearSelection() {
        mAlbumAdapter.clearSelection()
        updateSelectionCount()
    }

    /**
     * The controller adjusts itself to the number of selected albums the adapter reports.
     */
    fun updateSelectionCount() {
        selectedControllerView?.updateForSelectionCount(mAlbumAdapter.getSelectedCount())
    }

    /*
     重命名相册按钮
     */
    override fun onRename() {
        val renameDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_rename_layout, null)
        val titleTv: TextView = renameDialogView.findViewById(R.id.rename_title)
        titleTv.setText(R.string.rename_album)
        val etNameInput: AppCompatEditText =
            renameDialogView.findViewById(R.id.welnenor_dialog_rename_edit)
        // Renaming needs exactly one selected album; with any other count it returns before a
        // dialog is shown.
        val selectedItems = mAlbumAdapter.getSelectedItems()
        if (selectedItems.size != 1) {
            return
        }
        val currentAlbum = selectedItems[0]
        val currentAlbumName = currentAlbum.title
        val deleteButton: AppCompatImageView =
            renameDialogView.findViewById(R.id.welnenor_input_name_delete)
        // A non-null current title is filled in with the cursor at its end, and the clear button
        // is shown for it.
        if (currentAlbumName != null) {
            etNameInput.setText(currentAlbumName)
            // 将光标移动到末尾
            etNameInput.setSelection(currentAlbumName.length)
            deleteButton.visibility = View.VISIBLE
        }
        // This tips view is only ever hidden here, by the clear button.
        val errorTv = renameDialogView.findViewById<AppCompatTextView>(R.id.welnenor_dialog_rename_tips)
        val confirmButton: AppCompatTextView = renameDialogView.findViewById(R.id.welnenor_input_name_confirm)
        val cancelButton: TextView = renameDialogView.findViewById<AppCompatTextView>(R.id.welnenor_input_name_cancel)
        deleteButton.setOnClickListener {
            etNameInput.setText(null)
            deleteButton.visibility = View.GONE
            errorTv.visibility = View.GONE
        }
        etNameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (charSequence.length > 0) {
                    deleteButton.visibility = View.VISIBLE
                    confirmButton.isEnabled = true
                } else {
                    deleteButton.visibility = View.GONE
                    confirmButton.isEnabled = false
                }
            }
            override fun afterTextChanged(editable: Editable) {}
        })
        val builder = AlertDialog.Builder(requireContext(), R.style.AlbumDialogTheme)
        builder.setTitle(null)
        builder.setCancelable(true)
        builder.setView(renameDialogView)
        val renameDialog = builder.create()
        renameDialog.show()
        cancelButton.setOnClickListener {
            renameDialog.dismiss()
        }

        confirmButton.setOnClickListener(object : View.OnClickListener {
            private var newName: String? = null
            override fun onClick(view: View) {
                // If the text is null the click returns at once and the dialog stays open; every
                // other path reaches the dismiss at the end.
                newName = etNameInput.text?.toString() ?: return
                mNewAlbumName = newName!!
                if (!TextUtils.isEmpty(newName)) {
                    // Same rule as for new albums: only a name made entirely of whitespace is
                    // rejected.
                    if (!mNewAlbumName.matches("""^\s{1,}""".toRegex())) {
                        mDialogTitle.setText(getString(R.string.renaming))
                        // The new name is checked against the secondary album path. For example,
                        // "Trip" is looked up as that path plus the separator plus "Trip", and an
                        // existing directory there gets the already-exists toast.
                        val path = GalleryFeatureFlags.getSecondaryAlbumPath() + File.separator + newName
                        val oldAlbum = File(path)
                        if (!oldAlbum.exists() || !oldAlbum.isDirectory) {
                            // With system trash, the rename waits for the user's write consent:
                            // the album's media are loaded and stored, and onActivityResult then
                            // renames under code 256. Without it the view model renames right
                            // away.
                            if (GalleryFeatureFlags.useSystemTrash()) {
                                albumViewModel.loadAlbumDetail(
                                    listOf(currentAlbum),
                                    object : OnMediaListChangeListener {
                                        override fun onMediaListChanged(mediaList: List<MediaItem>) {
                                            selectedMediaItems.clear()
                                            selectedMediaItems.addAll(mediaList)
                                            requestWriteAccess(
                                                mediaToUris(mediaList),
                                                256
                                            )
                                        }
                                    }
                                )
                            } else {
                                albumViewModel.renameAlbum(currentAlbum, mNewAlbumName)
                            }
                        } else {
                            Toast.makeText(
                                context,
                                R.string.album_already_exists,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                            context,
                            R.string.album_name_invalid,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        context,
                        R.string.album_name_invalid,
                        Toast.LENGTH_LONG
                    ).show()
                }
                renameDialog.dismiss()
            }
        })
        etNameInput.isFocusable = true
        etNameInput.isFocusableInTouchMode = true
        etNameInput.requestFocus()
    }

    /**
     * 删除相册操作
     */
    override fun onDelete() {
        // Asks for confirmation first; the media behind the selected albums are loaded only after
        // the delete button is pressed.
        val builder = AlertDialog.Builder(
            requireContext(),
            R.style.AlbumDialogTheme
        )
        builder.setMessage(R.string.delete_album_message)
        builder.setNegativeButton(R.string.cancel, null)
        builder.setPositiveButton(R.string.delete) { _, _ ->
            //点击删除按钮后
            val selectedItem = mAlbumAdapter.getSelectedItems()
            mDialogTitle.text = getString(R.string.deleting)
            albumViewModel.loadAlbumDetail(
                selectedItem,
                object : OnMediaListChangeListener {
                    override fun onMediaListChanged(mediaList: List<MediaItem>) {
                        // With system trash, an empty media list does nothing and selection mode
                        // stays on. Otherwise keepSourceFiles picks a trash request (code 153) or
                        // a permanent-delete request (code 257).
                        if (GalleryFeatureFlags.useSystemTrash()) {  //若是Android R版本需二次向用户要删除文件的权限
                            if (mediaList.isEmpty()) {
                                return
                            }
                            if (keepSourceFiles) {
                                requestTrashAccess(mediaToUris(mediaList))
                            } else {
                                requestDeleteAccess(mediaToUris(mediaList), 257)
                            }
                        } else {
                            // Without system trash, the view model moves the media to the trash or
                            // drops them, and the progress dialog follows through progressData.
                            if (keepSourceFiles) {
                                albumViewModel.moveMediaToTrash(mediaList.toMutableList())
                            } else {
                                albumViewModel.dropMedia(mediaList.toMutableList())
                            }
                        }
                    }
                }
            )

        }
        // Only simple mode adds the checkbox. keepSourceFiles starts at the checkbox's state from
        // the layout and then follows each toggle.
        var customView: View? = null
        if (isSimpleMode) {
            builder.setTitle(null)
            customView =
                LayoutInflater.from(context).inflate(R.layout.dialog_delete_option, null)
            val checkBox: CheckBox = customView.findViewById(
                R.id.delete_option_checkbox
            )
            keepSourceFiles = checkBox.isChecked
            checkBox.setOnCheckedChangeListener { _, isChecked -> keepSourceFiles = isChecked }
        }
        val dialog = builder.create()
        // The checkbox view is set on the built dialog before show().
        customView?.let {
            dialog.setView(it)
        }
        dialog.show()
    }

    companion object {
        fun newInstance(): AlbumListFragment {
            return AlbumListFragment()
        }

        /**
         * A null Bundle is allowed; onCreate then keeps the default modes.
         */
        fun newInstance(arguments: Bundle?): AlbumListFragment {
            val fragment = newInstance()
            fragment.arguments = arguments
            return fragment
        }

    }
}
