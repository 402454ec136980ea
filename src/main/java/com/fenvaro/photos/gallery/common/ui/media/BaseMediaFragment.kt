/*
 * Shows media in a grid RecyclerView and opens a tapped item in a detail activity with a
 * shared-element transition. It also runs a multi-select mode that is fed by taps, long-press drag
 * selection and a select-all icon. The selection is kept in three parallel stores:
 * selectedPositions, selectedItems and, when grouped by date, groupedMedia. setSelected,
 * selectAll, clearSelection and exitSelectMode keep these stores in step. Most bulk actions from
 * the selection controller either call the activity-scoped HomeViewModel directly or first launch
 * a MediaStore consent request; its request code comes back through onActivityResult, and
 * pendingMediaList holds the affected items in the meantime. EventBus events coordinate the return
 * scroll and transition from the detail screen. Subclasses supply reloadData and observeData and
 * adjust behaviour through the open flag methods.
 */
package com.fenvaro.photos.gallery.common.ui.media

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.FixedPreloadSizeProvider
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity
import com.fenvaro.photos.gallery.common.ui.picker.WelneNorPickerActivity
import com.fenvaro.photos.gallery.common.ui.search.SearchActivity
import com.fenvaro.photos.gallery.common.ui.search.SearchFragment
import com.fenvaro.photos.gallery.common.widget.FastScrollBar
import com.fenvaro.photos.gallery.common.widget.ScaleRecyclerView
import com.fenvaro.photos.gallery.common.widget.SelectedControllerView
import com.fenvaro.photos.gallery.common.widget.dragselect.DragSelectCallback
import com.fenvaro.photos.gallery.common.widget.dragselect.DragSelectTouchListener
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.MediaObject
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import lib.media.photos.gallery.common.R
import app.ui.base.BaseActivity
import app.ui.event.ActivityReenterEvent
import app.ui.event.ActivityResultEvent
import app.ui.event.DetailActivityFinishEvent
import app.ui.event.MediaResultEvent
import app.gallery.event.MemoryUpdateEvent
import app.ui.event.ReenterScrollEvent
import app.ui.event.SelectListChangeEvent
import app.ui.event.SelectSizeChangeEvent
import app.ui.event.ViewPagerEnabledEvent
import app.ui.util.addFragmentInActivity
import app.gallery.ui.password.PrivateMediaFragment
import app.gallery.ui.password.PrivateGalleryFragment
import app.gallery.ui.password.PinSetListener
import app.gallery.repository.MediaLiveDataHolder
import app.ui.callback.MediaSelectionListener
import app.ui.callback.OnItemClickListener
import app.ui.callback.OnItemLongClickListener
import app.ui.callback.OnPositionChangedListener
import app.gallery.model.ProgressData
import lib.media.photos.gallery.common.transition.DetailTransition
import photos.util.DisplayUtils
import lib.media.photos.gallery.common.util.GalleryCallbackHelper
import app.gallery.picker.viewmodel.HomeViewModel
import app.gallery.source.PinAccountStore
import app.gallery.source.util.GalleryFeatureFlags
import net.fenvaro.android.xmlparser.PromotionManager
import net.fenvaro.android.xmlparser.ads.AdHelper
import net.fenvaro.android.xmlparser.gift.GiftConfig
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

/**
 * Fragment base para exibir media.
 */
abstract class BaseMediaFragment<T : MediaObject> : Fragment(),
    SelectedControllerView.ControllerCallback, View.OnClickListener, MediaSelectionListener,
    PinSetListener {

    // Views e adapter principais (acessíveis via getters baseados em lateinit)
    protected lateinit var recyclerView: RecyclerView
    /**
     * Built in onCreateView, which passes selectedPositions, groupedMedia, the click listeners and
     * diffCallback to its constructor. Every selection and span lookup in this class goes through
     * its getItem, currentList and item count.
     */
    protected lateinit var mediaAdapter: MediaGridAdapter<T>
    protected lateinit var noPhotosLayout: RelativeLayout

    // Toolbar / header
    private var toolbar: MaterialToolbar? = null
    /**
     * Bound only when the toolbar is visible, so setTitle and setSubTitle need isToolbarVisible to
     * return true before they are called.
     */
    private lateinit var titleView: AppCompatTextView
    private lateinit var subtitleView: AppCompatTextView
    private lateinit var giftSwitchView: GiftSwitchView

    // Bottom / seleção
    private var bottomBar: RelativeLayout? = null
    /**
     * The selection controller whose callbacks (onDelete, onShare, onFavoriteToggled, onMore,
     * edit) arrive here because mCallback is set to this fragment in onCreateView.
     */
    private var selectedController: SelectedControllerView? = null
    private var selectAllIcon: AppCompatImageView? = null
    private var selectedCountText: AppCompatTextView? = null

    // Layout/scroll
    private lateinit var layoutManager: GridLayoutManager
    /**
     * Adapter position of the last clicked item, or of the item scrolled to on return from the
     * detail screen. sharedElementCallback reads it to find the view to map.
     */
    private var currentPosition = 0 // posição atual (para scroll/detalhe)
    private lateinit var scrollBar: FastScrollBar
    /**
     * Raw screen Y at which the scrollbar drag began. Each move event measures its distance from
     * this value.
     */
    private var dragStartY = 0f
    /**
     * Last visible position minus the span count, captured at drag start. It is the base used when
     * the finger moves downward.
     */
    private var scrollOffset = 0
    /**
     * First visible position captured at drag start. It is the base used when the finger moves
     * upward or has not moved.
     */
    private var dragStartPosition = 0
    /**
     * True while the scrollbar thumb is held. The delayed hide checks it so the bar stays visible
     * during use.
     */
    private var userDragging = false
    /**
     * True from the moment the list enters the dragging scroll state until it returns to idle. The
     * delayed hide also checks it.
     */
    private var scrolling = false
    /**
     * Chooses between moving to trash and removing outright in the delete dialog. It starts true
     * and changes only through the check box shown in simple mode.
     */
    private var trashChecked = true
    /**
     * Set when openDetail launches the detail activity and cleared by a DetailActivityFinishEvent
     * naming this class. While it is true, every adapter list change is pushed to the shared live
     * data.
     */
    private var detailOpened = false

    // Estado de toolbar/behaviour
    private var simpleMode = false
    /**
     * Read from args-contain-private with a default of true. When it is false, the add-to-private
     * entry is hidden in the more menu.
     */
    private var containPrivate = true

    // Seleção simples
    private val selectedPositions: MutableList<Int> = mutableListOf()
    /**
     * The checked MediaItem objects in the order they were checked. The pick cap is compared
     * against this list's size.
     */
    private val selectedItems: MutableList<MediaItem> = mutableListOf()
    /**
     * Checked items keyed by dateText, filled only when isGroupedByDate is true. A header's check
     * box is ticked when its list reaches the header's dayItemCount.
     */
    private val groupedMedia: MutableMap<String, MutableList<MediaItem>> = mutableMapOf()

    // Progresso / diálogos
    private lateinit var dialog: Dialog
    /**
     * Each bulk action sets this text before the view model starts, so the shared progress dialog
     * names the running operation.
     */
    private lateinit var dialogTitle: TextView
    private lateinit var dialogCount: TextView
    private lateinit var dialogView: View
    private lateinit var progressBar: ProgressBar
    /**
     * Makes setContentView run only on the first start of a progress run, right after show().
     * Later runs reuse the same attached layout.
     */
    private var dialogShowing = false

    // Touch + deteção
    private lateinit var touchListener: DragSelectTouchListener

    // Shared element / detalhe
    private var pendingDetailOpen = false
    /**
     * Album chosen for a move. It is kept across the write-consent request so that request code 18
     * can finish the move.
     */
    private var pickedAlbum: AlbumItem? = null
    /**
     * shareView and shareItem are set on every media click before any branch. onResume reads them
     * only when pendingDetailOpen is set, and only a click sets that flag.
     */
    private lateinit var shareView: View
    private lateinit var shareItem: MediaItem
    /**
     * Stays -1 until the first media click.
     */
    private var lastClickPosition = -1
    /**
     * Items waiting on a MediaStore consent dialog. onActivityResult and onItemsReplaced read them
     * when the answer arrives, so the list must not change in between.
     */
    private val pendingMediaList: MutableList<MediaItem> = mutableListOf()

    // PreLoader para glide
    private lateinit var preloader: RecyclerViewPreloader<T>

    // Handler principal
    private val mainHandler = Handler(Looper.getMainLooper())

    // ViewModel
    private val homeViewModel: HomeViewModel by activityViewModels()

    // Atualiza a lista partilhada quando a lista do adapter muda com o detalhe aberto
    private val diffCallback = AsyncListDiffer.ListListener<T> { _, _ ->
        if (detailOpened) {
            // A null item is passed here; the base updateShareList ignores its argument and
            // republishes the whole current list.
            updateShareList(null)
        }
    }

    // Listeners
    private val clickListener = object : OnItemClickListener {
        // Routes a click. The search button opens search. In select mode, the image toggles its
        // check box and the zoom icon opens a picker detail. Otherwise the detail screen opens,
        // possibly after an interstitial ad.
        override fun onItemClick(view: View, position: Int) {
            currentPosition = position
            if (view.id == R.id.btn_search) {
                val act = activity
                if (act != null) {
                    // A BaseActivity host gets SearchFragment added into fragment_container. Any
                    // other host starts a separate SearchActivity.
                    if (act is BaseActivity) {
                        act.addFragmentInActivity(
                            SearchFragment.newInstance(),
                            R.id.fragment_container,
                            SearchFragment::class.simpleName
                        )
                    } else {
                        val intent = Intent(act, SearchActivity::class.java)
                        startActivity(intent)
                    }
                }
                return
            }
            shareView = view
            val media = mediaAdapter.getItem(position)
            if (media != null) {
                shareItem = media as MediaItem
                // These are stored before branching so onResume can replay the same open after an
                // ad.
                lastClickPosition = position

                if (mediaAdapter.selectMode) {
                    if (view.id == R.id.iv_image) {
                        val vh = recyclerView.findViewHolderForAdapterPosition(position)
                        if (vh is MediaGridAdapter<*>.MediaViewHolder) {
                            val pickedSize = selectedItems.size
                            val max = getMaxPickedOpen()
                            // At the cap, a tap can still uncheck a checked cell but cannot check
                            // a new one. For example, with a cap of 3 and 3 picked, tapping an
                            // unchecked cell does nothing.
                            if (max != null && pickedSize == max && !vh.checkBox.isChecked) {
                                return
                            }
                            // The check box is flipped first, and its new state then drives both
                            // the selection stores and the subclass hook.
                            vh.checkBox.isChecked = !vh.checkBox.isChecked
                            setSelected(position, vh.checkBox.isChecked)
                            onItemSelectChanged(shareItem, vh.checkBox.isChecked)
                        }
                    } else if (view.id == R.id.welnenor_zoom_icon) {
                        // In select mode the zoom icon opens a picker-style detail instead of
                        // toggling the item.
                        openDetailForPicker(lastClickPosition, shareItem)
                    }
                    return
                }
                // A true result defers openDetail to the next onResume. A false result opens the
                // detail immediately.
                pendingDetailOpen = AdHelper.getInstance().showInterstitialAd()
                if (!pendingDetailOpen) {
                    openDetail(lastClickPosition, shareView, shareItem)
                }
            }
        }
    }

    private val longClickListener = object : OnItemLongClickListener {
        override fun onItemLongClick(view: View, position: Int) {
            // A long press enters select mode and starts drag selection only when touch select is
            // on and the pick cap is not reached. The pressed position becomes the drag anchor.
            if (isTouchSelectEnabledOpen()) {
                val pickedSize = selectedItems.size
                val max = getMaxPickedOpen()
                if (max != null && pickedSize == max) return
                mediaAdapter.selectMode = true
                showSelectedController()
                touchListener.setDragSelect(true, position)
            }
        }
    }

    private val selectionListener = object : OnPositionChangedListener {
        override fun onPositionChanged(newPos: Int, prevPos: Int, checkState: Boolean) {
            // Forwards the range reported by the adapter to selectRange.
            selectRange(newPos, prevPos, checkState)
        }
    }

    // Callback do drag-select
    private val callback = object : DragSelectCallback {
        override fun isSelectable(position: Int): Boolean {
            // Only MediaItem rows take part in drag selection, so header and other rows are
            // skipped.
            return mediaAdapter.getItem(position) is MediaItem
        }

        override fun onSelectChange(position: Int, checkState: Boolean) {
            val pickedSize = selectedItems.size
            val max = getMaxPickedOpen()
            // Unchecking is always allowed, but checking stops once the cap is reached.
            if (max != null && pickedSize == max && checkState) return
            // postNotify set to true makes setSelected also call onItemSelectChanged for each
            // dragged item.
            setSelected(position, checkState, postNotify = true)
        }

        override fun isSelected(position: Int): Boolean = selectedPositions.contains(position)
    }

    // Suporte a shared element transitions
    private val sharedElementCallback = object : SharedElementCallback() {
        // Remaps the shared element to the image of the item at currentPosition, found through the
        // tag set to its signature key. The return animation then targets the cell that now shows
        // that item. When the item is not a MediaItem or its view is off screen, the incoming
        // mapping is left unchanged.
        override fun onMapSharedElements(
            names: MutableList<String>,
            sharedElements: MutableMap<String, View>
        ) {
            val item = mediaAdapter.getItem(currentPosition)
            if (item is MediaItem) {
                val sv = recyclerView.findViewWithTag<View>(item.getSignatureKey())
                if (sv != null) {
                    val view = sv.findViewById<View>(R.id.iv_image)
                    if (view.transitionName != null) {
                        names.clear()
                        names.add(view.transitionName)
                        sharedElements.clear()
                        sharedElements[view.transitionName] = view
                    }
                }
            }
        }
    }

    init {
        // The transitions are set in the constructor so they are in place before the fragment is
        // attached. Overlap lets the enter and return transitions run together with the other
        // fragment transitions.
        sharedElementEnterTransition = DetailTransition()
        sharedElementReturnTransition = DetailTransition()
        allowEnterTransitionOverlap = true
        allowReturnTransitionOverlap = true
    }

    // Ciclo de vida
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to false when there are no arguments or the key is absent.
        simpleMode = arguments?.getBoolean("key-is-simple-mode") ?: false
        if (isBackHandledEnabled()) {
            // The callback is registered with this fragment as lifecycle owner, so it is active
            // only while the fragment is started. In select mode, back leaves select mode instead
            // of the screen.
            activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (mediaAdapter.selectMode) {
                        exitSelectMode()
                    } else {
                        // The callback turns itself off before handing the back press to the
                        // activity. If it stayed enabled, the dispatcher would call it again. It
                        // is enabled again afterwards.
                        isEnabled = false
                        activity?.onBackPressed()
                        isEnabled = true
                    }
                }
            })
        }
        arguments?.let { containPrivate = it.getBoolean("args-contain-private", true) }
        // Registered in onCreate and unregistered in onDestroy, so events are received for the
        // fragment's whole lifetime and not only while its view exists.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutResId(), container, false)
        view.setOnClickListener(this)
        recyclerView = view.findViewById(R.id.rv_media_list)
        selectedController = view.findViewById(R.id.selected_controller)
        noPhotosLayout = view.findViewById(R.id.welnenor_no_photos_layout)
        toolbar = view.findViewById(R.id.toolbar)
        // When the toolbar is hidden, the title, subtitle and gift views below are never bound.
        toolbar?.visibility = if (isToolbarVisible()) View.VISIBLE else View.GONE
        selectedController?.mCallback = this
        selectedController?.mIsSimpleMode = simpleMode
        // The grid starts with four columns. Pinch zoom later moves it between three and five in
        // updateGridSpan.
        layoutManager = MediaLayoutManager(requireContext(), 4)

        if (toolbar?.visibility == View.VISIBLE) {
            giftSwitchView = view.findViewById(R.id.iv_gift_cover)
            titleView = view.findViewById(R.id.tv_title)
            subtitleView = view.findViewById(R.id.tv_subtitle)
            toolbar!!.setNavigationIcon(R.drawable.ic_back)
            toolbar!!.setNavigationOnClickListener { activity?.onBackPressed() }
            // The gift view is shown only when gifts are enabled and not hidden by
            // PromotionManager.
            if (GiftConfig.isGiftEnabled(context) && !PromotionManager.isGiftHidden()) {
                giftSwitchView.visibility = View.VISIBLE
                PromotionManager.showGift(activity, giftSwitchView)
            } else {
                giftSwitchView.visibility = View.GONE
            }
        }

        bottomBar = view.findViewById(R.id.select_top_bar)
        selectAllIcon = view.findViewById(R.id.iv_select_all)
        selectedCountText = view.findViewById(R.id.tv_select_count)
        // The bar also uses this fragment as its click listener. onClick reacts only to the close
        // and select-all ids, so other clicks on the bar are consumed without effect.
        bottomBar?.setOnClickListener(this)
        view.findViewById<AppCompatImageView>(R.id.iv_select_close).setOnClickListener(this)
        selectAllIcon?.setOnClickListener(this)
        val listSpace = DisplayUtils.dpToPx(requireContext(), 2)
        recyclerView.addItemDecoration(GridSpaceItemDecoration(listSpace))
        // Cell width for four columns with three gaps of 2 dp. For example, on a 1080 px screen
        // with 6 px gaps: (1080 - 18) / 4 = 265 px.
        val cellWidth = (DisplayUtils.screenWidth - listSpace * 3) / 4
        mediaAdapter = MediaGridAdapter(
            clickListener,
            longClickListener,
            selectionListener,
            selectedPositions,
            groupedMedia,
            Glide.with(this).asDrawable().centerCrop(),
            cellWidth,
            diffCallback
        )
        // The adapter gets the pick cap, the trashed count as header count and the media count as
        // footer count. updateSelectedCount compares the selection size against
        // headerAndFooterCount.
        mediaAdapter.selectionMode = getMaxPickedOpen()
        mediaAdapter.headerCount = homeViewModel.trashedCount
        mediaAdapter.footerCount = homeViewModel.mediaCount
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Non-media rows, such as date headers, span the whole row, and each media row
                // takes one column.
                return if (mediaAdapter.getItem(position) !is MediaItem) layoutManager.spanCount else 1
            }
        })
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(mediaAdapter)

        // PreLoader glide
        preloader = RecyclerViewPreloader(
            Glide.with(this),
            mediaAdapter,
            FixedPreloadSizeProvider<T>(cellWidth, cellWidth),
            20
        )
        recyclerView.addOnScrollListener(preloader)
        // With no item view cache, rows that leave the screen go straight to the recycled pool and
        // are rebound when they come back.
        recyclerView.setItemViewCacheSize(0)
        setupDialog()
        // scrollBar is bound only here. setupScrollBar is called under the same check, and
        // animateScrollBar is reached only through it.
        if (hasScrollBar()) {
            scrollBar = view.findViewById(R.id.scrollbar_lay)
            scrollBar.attachRecyclerView(recyclerView)
        }
        // The subclass hook runs after the adapter, layout manager and dialog exist but before
        // onViewCreated.
        onViewReady(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isTouchSelectEnabledOpen()) {
            val touchListenerTemp = DragSelectTouchListener.create(requireContext(), callback, null)
            touchListener = touchListenerTemp
            recyclerView.addOnItemTouchListener(touchListenerTemp)
        }
        // Subclass observers are attached before reloadData so that the result of the first load
        // is observed.
        observeData()
        reloadData()
        homeViewModel.progressData.observe(viewLifecycleOwner, object : Observer<ProgressData> {
            override fun onChanged(status: ProgressData) {
                // hasMediaItems is true only in select mode, so progress events that arrive
                // outside select mode are ignored.
                if (!hasMediaItems()) return
                // A starting event resets the bar and shows the dialog. For example, a max of 12
                // shows "0 / 12".
                if (status.isStarting) {
                    progressBar.max = status.max
                    progressBar.progress = 0
                    dialogCount.text = "0 / ${status.max}"
                    dialog.show()
                    if (!dialogShowing) {
                        dialogShowing = true
                        dialog.setContentView(dialogView)
                    }
                } else if (status.isFinished) {
                    // A finished event leaves select mode before the dialog closes, so the grid
                    // returns to normal as the operation ends.
                    exitSelectMode()
                    if (dialog.isShowing) dialog.dismiss()
                } else if (dialog.isShowing) {
                    progressBar.progress = status.progress
                    dialogCount.text = "${status.progress} / ${status.max}"
                }
            }
        })
        if (hasScrollBar()) setupScrollBar()
        // Puts this fragment's callback on the activity so the next activity exit maps its shared
        // element.
        activity?.setExitSharedElementCallback(sharedElementCallback)
        if (recyclerView is ScaleRecyclerView) {
            (recyclerView as ScaleRecyclerView).onScaleListener = object : ScaleRecyclerView.ScaleCallback {
                override fun onZoomOut() {
                    // Zooming out adds a column and zooming in removes one. updateGridSpan ignores
                    // any result outside three to five.
                    updateGridSpan(layoutManager.spanCount + 1)
                }

                override fun onZoomIn() {
                    updateGridSpan(layoutManager.spanCount - 1)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (pendingDetailOpen) {
            // The flag is cleared before opening, so a later resume does not open the detail
            // again.
            pendingDetailOpen = false
            openDetail(lastClickPosition, shareView, shareItem)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The event is posted after unregistering, so only other registered fragments handle it,
        // and each puts its own exit callback back on the activity.
        EventBus.getDefault().post(ActivityReenterEvent())
    }

    // ---- EventBus handlers ----
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityReenterEvent(event: MediaResultEvent<MediaItem>) {
        // Only the fragment class that opened the detail reacts, matched by class simple name; two
        // live instances of the same class would both match.
        if (event.fromFragment == this::class.simpleName) {
            scrollToItem(event.item)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSharedElementCallback(event: ActivityReenterEvent) {
        refreshSharedElement()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(event: ActivityResultEvent) {
        // Results forwarded through the bus go through the same onActivityResult path as direct
        // ones.
        onActivityResult(event.requestCode, event.resultCode, event.data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDetailActivityFinishEvent(event: DetailActivityFinishEvent) {
        if (event.fromFragment == this::class.simpleName) detailOpened = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdateEvent) {
        Log.i(this::class.simpleName, "onMemoryUpdatedEvent")
        reloadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectListChangeEvent(event: SelectListChangeEvent) {
        // Maps the item back to its adapter index. A state of 0 checks it and any other value
        // unchecks it. Items not found in the current list are ignored.
        val index = mediaAdapter.currentList.indexOf(event.item)
        if (index >= 0) callback.onSelectChange(index, event.state == 0)
    }

    abstract fun reloadData()
    abstract fun observeData()

    protected val viewModel: HomeViewModel get() = homeViewModel

    /** Layout principal do fragment. */
    open fun getLayoutResId(): Int = R.layout.fragment_media

    protected fun isSimpleMode(): Boolean = simpleMode

    /**
     * Returns the backing mutable list typed as read-only, so later selection changes show through
     * it.
     */
    protected fun getSelectedPositions(): List<Int> = selectedPositions

    protected fun getSelectedItems(): List<MediaItem> = selectedItems

    protected fun getDialogTitleView(): TextView = dialogTitle

    protected fun setTitle(title: String) {
        titleView.text = title
    }

    protected fun setSubTitle(title: String) {
        subtitleView.text = title
    }

    open fun isToolbarVisible(): Boolean = true

    open fun hasScrollBar(): Boolean = true

    open fun isGroupedByDate(): Boolean = false

    open fun isBackHandledEnabled(): Boolean = true

    open fun isTouchSelectEnabledOpen(): Boolean = true

    open fun isFavoriteListOpen(): Boolean = false

    open fun onViewReady(view: View) {}

    /**
     * Lets subclasses translate an adapter position into the index the detail screen uses; the
     * base returns it unchanged.
     */
    open fun toDetailPosition(position: Int): Int = position

    // ---- UI/controle ----

    /**
     * Mostra o controller de seleção (barra inferior).
     */
    open fun showSelectedController() {
        selectedController?.visibility = View.VISIBLE
        // The bar appears only when the toolbar is visible, while the controller always appears.
        bottomBar?.visibility = if (isToolbarVisible()) View.VISIBLE else View.GONE
    }

    /**
     * Esconde o controller de seleção.
     */
    open fun hideSelectedController() {
        selectedController?.visibility = View.GONE
    }

    // ---- Item click handling ----
    open fun onItemSelectChanged(mediaItem: MediaItem, selected: Boolean) {}

    /**
     * null means there is no cap. A number caps selection in taps, long press and drag.
     */
    open fun getMaxPickedOpen(): Int? = null

    @Suppress("UNCHECKED_CAST")
    open fun updateShareList(item: MediaItem?) {
        // Publishes the whole adapter list to the shared holder. The cast is unchecked, so the
        // elements are neither converted nor filtered.
        MediaLiveDataHolder.mediaListLiveData.setValue(mediaAdapter.currentList as List<MediaItem>)
    }

    override fun onClick(v: View?) {
        // The close button leaves select mode and resets the count to zero. The select-all button
        // clears when its icon is selected and otherwise selects every media row;
        // updateSelectedCount sets that icon state.
        val id = v?.id
        if (id == null || id != R.id.iv_select_close) {
            if (id != null && id == R.id.iv_select_all) {
                val icon = selectAllIcon
                if (icon != null) {
                    if (icon.isSelected) {
                        clearSelection()
                    } else {
                        selectAll()
                    }
                }
            }
        } else {
            exitSelectMode()
            updateSelectedCount(0)
        }
    }

    // ---- Trash / delete / share ----
    override fun onDelete() {
        // With system trash outside simple mode, the items go straight to a MediaStore trash
        // request and no confirmation dialog appears. Otherwise a dialog confirms first.
        val picked = getSelectedMediaItems()
        if (picked.isEmpty()) return
        if (GalleryFeatureFlags.useSystemTrash() && !simpleMode) {
            pendingMediaList.clear()
            pendingMediaList.addAll(picked)
            requestTrashAccess(toUriList(pendingMediaList))
            return
        }
        val builder: AlertDialog.Builder = MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
        builder.setMessage(R.string.delete_message)
        builder.setNegativeButton(R.string.cancel, null)
        builder.setPositiveButton(R.string.delete) { _, _ ->
            dialogTitle.text = getString(R.string.dialog_title_delete)
            if (GalleryFeatureFlags.useSystemTrash()) {
                // Under system trash the choice is made in a user-consent dialog: trash uses
                // request code 8 and permanent delete uses 16, and both are handled in
                // onActivityResult.
                if (trashChecked) {
                    pendingMediaList.clear()
                    pendingMediaList.addAll(picked)
                    requestTrashAccess(toUriList(pendingMediaList))
                } else {
                    pendingMediaList.clear()
                    pendingMediaList.addAll(picked)
                    requestDelete(toUriList(pendingMediaList), 16)
                }
            } else {
                // Without system trash, the view model either moves the items to trash or drops
                // them, chosen by trashChecked.
                if (trashChecked) {
                    viewModel.moveMediaToTrash(picked.toMutableList())
                } else {
                    viewModel.dropMedia(picked.toMutableList())
                }
            }
        }
        var contentView: View? = null
        // Only simple mode shows the move-to-trash check box. Its initial checked state seeds
        // trashChecked, and toggling it updates the flag.
        if (simpleMode) {
            builder.setTitle(null)
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_delete, null)
            val checkBox = contentView.findViewById<CheckBox>(R.id.cb_move_to_trash)
            trashChecked = checkBox.isChecked
            checkBox.setOnCheckedChangeListener { _, isChecked -> trashChecked = isChecked }
        }
        val alertDialog = builder.create()
        if (contentView != null) alertDialog.setView(contentView)
        alertDialog.show()
    }

    override fun onShare() {
        // Items without a media URI are skipped. One URI is sent with ACTION_SEND, several with
        // ACTION_SEND_MULTIPLE, and nothing happens when none remain.
        val selected = getSelectedMediaItems()
        val uris = ArrayList<Uri>()
        selected.forEach { item -> item.getMediaUri()?.let { uris.add(it) } }
        if (uris.size > 0) {
            val shareIntent: Intent = if (uris.size > 1) {
                Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                    putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
                }
            } else {
                Intent(Intent.ACTION_SEND).apply {
                    putExtra(Intent.EXTRA_STREAM, uris[0])
                }
            }
            // selected is non-empty here because every URI came from a selected item. The type is
            // taken from the first selected item.
            shareIntent.type = selected[0].mimeType
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
        }
    }

    override fun onFavoriteToggled(isFavorite: Boolean) {
        val selected = getSelectedMediaItems()
        if (selected.isEmpty()) return
        // The title is set before the view model starts so the progress dialog names the favorite
        // update.
        dialogTitle.text = getString(R.string.dialog_title_favorite)
        viewModel.addToFavorite(selected, isFavorite)
    }

    override fun onMore(v: View) {
        val popupContext = context ?: return
        val wrapped = ContextThemeWrapper(popupContext, R.style.PopupMenuTheme)
        val popup = PopupMenu(wrapped, v)
        popup.inflate(R.menu.menu_more)
        // The add-to-private entry is hidden in simple mode and when private content is excluded.
        if (simpleMode || !containPrivate) {
            val itemHide = popup.menu.findItem(R.id.welnenor_action_add2private)
            itemHide.isVisible = false
        }
        popup.show()
        // The listener returns false for every entry. Copy starts the album picker with request
        // code 3 and move with 6, and onActivityResult handles both.
        popup.setOnMenuItemClickListener { item ->
            val itemId = item.itemId
            if (itemId == R.id.action_copy_to_album) {
                val intent = Intent(context, WelneNorPickerActivity::class.java)
                intent.action = "welnenor.intent.action.ALBUM-PICK"
                // key-support-movies-dir is true only when no selected item is an ImageItem.
                val supportMoviesDir = !hasImageItem()
                val bundle = Bundle()
                bundle.putBoolean("key-support-movies-dir", supportMoviesDir)
                intent.putExtras(bundle)
                startActivityForResult(intent, 3)
            } else if (itemId == R.id.action_move_to_album) {
                val intent = Intent(context, WelneNorPickerActivity::class.java)
                val supportMoviesDir = !hasImageItem()
                intent.action = "welnenor.intent.action.ALBUM-PICK"
                val bundle = Bundle()
                bundle.putBoolean("key-support-movies-dir", supportMoviesDir)
                intent.putExtras(bundle)
                startActivityForResult(intent, 6)
            } else if (itemId == R.id.welnenor_action_add2private) {
                val pinDialogBuilder: AlertDialog.Builder =
                    MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                pinDialogBuilder.setNegativeButton(R.string.cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
                pinDialogBuilder.setMessage(R.string.add_to_private_message)
                pinDialogBuilder.setPositiveButton(R.string.confirm) { _, _ ->
                    getDialogTitleView().text = getString(R.string.dialog_title_move)
                    val fragmentActivity = activity
                    if (fragmentActivity != null) {
                        // With a stored email the move starts at once. Otherwise a sign-in PIN
                        // fragment is pushed, and onPinSet starts the move when it reports back.
                        // If the host is not an AppCompatActivity, nothing happens.
                        if (PinAccountStore.getInstance(fragmentActivity.applicationContext).getEmail() != null) {
                            viewModel.moveToPrivate(getSelectedMediaItems(), this@BaseMediaFragment)
                        } else if (fragmentActivity is AppCompatActivity) {
                            val fragmentTransaction =
                                fragmentActivity.supportFragmentManager.beginTransaction()
                            fragmentTransaction.setCustomAnimations(
                                R.anim.fragment_enter,
                                R.anim.fragment_exit,
                                R.anim.fragment_pop_enter,
                                R.anim.fragment_pop_exit
                            )
                            val pinFragment = PrivateGalleryFragment.newJustSignInstance()
                            // Lets the pushed fragment call onPinSet or onPinSetNotNeeded on this
                            // fragment.
                            pinFragment.callback = this@BaseMediaFragment
                            fragmentTransaction.add(R.id.fragment_container, pinFragment)
                            fragmentTransaction.addToBackStack(PrivateGalleryFragment::class.simpleName)
                            fragmentTransaction.commit()
                        }
                    }
                }
                pinDialogBuilder.create().show()
            }
            false
        }
    }

    override fun onPinSet() {
        // Moves the current selection, so the selection must survive while the PIN fragment is
        // shown.
        viewModel.moveToPrivate(getSelectedMediaItems(), this)
    }

    override fun onPinSetNotNeeded() {}

    override fun edit() {
        val uriList = ArrayList<Uri>()
        getSelectedMediaItems().forEach { uriList.add(it.getMediaUri()!!) }
        // Select mode is left only when a callback proxy is registered. Without one, the call does
        // nothing visible.
        val proxy = GalleryCallbackHelper.getProxy()
        if (proxy != null) {
            proxy.getWelneNorCallback().openCollageList(activity, uriList)
            exitSelectMode()
        }
    }

    // Seleção
    fun selectAll() {
        // Rebuilds the selection from scratch over every adapter row and keeps only MediaItem
        // rows. It then posts the new size with the header and footer total and redraws all rows.
        val allSelected = mutableListOf<MediaItem>()
        selectedPositions.clear()
        selectedItems.clear()
        groupedMedia.clear()
        val grouped = isGroupedByDate()
        for (index in 0 until mediaAdapter.getItemCount()) {
            val mediaItem = mediaAdapter.getItem(index)
            if (mediaItem is MediaItem) {
                if (grouped) updateGroupSelection(mediaItem, true)
                selectedPositions.add(index)
                allSelected.add(mediaItem)
                selectedItems.add(mediaItem)
            }
        }
        EventBus.getDefault().post(SelectSizeChangeEvent(selectedPositions.size, mediaAdapter.headerAndFooterCount))
        mediaAdapter.notifyDataSetChanged()
        selectedController?.updateEnabledState(allSelected)
        updateSelectedCount(selectedPositions.size)
    }

    /**
     * Empties all three selection stores, redraws every row and posts a size of zero. Select mode
     * itself stays on.
     */
    fun clearSelection() {
        selectedPositions.clear()
        selectedItems.clear()
        groupedMedia.clear()
        mediaAdapter.notifyDataSetChanged()
        selectedController?.updateEnabledState(mutableListOf())
        updateSelectedCount(selectedPositions.size)
        EventBus.getDefault().post(SelectSizeChangeEvent(0, mediaAdapter.headerAndFooterCount))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is Activity.RESULT_OK. The request codes are: 3 for the copy album pick, 6 for the
        // move album pick, 8 and 16 for trash or delete consent, 17 for restoring from trash, 18
        // for write consent for a move, and 9 for the delete consent after hiding.
        if (resultCode == -1) {
            when (requestCode) {
                3 -> {
                    // A missing or null album leaves the selection and dialogs untouched.
                    val album = data?.getParcelableExtra<AlbumItem>("key-result-pick-album")
                    if (album != null) {
                        dialogTitle.text = getString(R.string.dialog_title_copy)
                        viewModel.copyToAlbum(album, getSelectedMediaItems().toMutableList())
                    }
                }

                6 -> {
                    val album = data?.getParcelableExtra<AlbumItem>("key-result-pick-album")
                    if (album != null) {
                        pickedAlbum = album
                        dialogTitle.text = getString(R.string.dialog_title_move)
                        val selected = getSelectedMediaItems()
                        pendingMediaList.clear()
                        pendingMediaList.addAll(selected)
                        if (GalleryFeatureFlags.useSystemTrash()) {
                            // Under system trash the move waits for write consent, which returns
                            // as 18. Otherwise the view model moves the items immediately.
                            requestWriteAccess(toUriList(pendingMediaList), 18)
                        } else {
                            viewModel.moveToAlbum(album, pendingMediaList, this)
                        }
                    }
                }

                8, 16 -> {
                    exitSelectMode()
                    // Both branches leave select mode first. From Android R the pending items are
                    // marked trashed; below R they go to confirmMoveMediaToPrivate.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        viewModel.markMediaTrashed(pendingMediaList)
                    } else {
                        viewModel.confirmMoveMediaToPrivate(pendingMediaList)
                    }
                }

                17 -> {
                    val removed = getSelectedMediaItems().toMutableList()
                    // inRecycleBin is cleared on each restored item before the view model restores
                    // them and removes them from memory.
                    removed.forEach { it.inRecycleBin = false }
                    viewModel.restoreTrashedFeatureItems(removed)
                    viewModel.removeFromMemory(removed)
                    exitSelectMode()
                }

                18 -> {
                    // Nothing happens if request 6 did not store an album.
                    pickedAlbum?.let {
                        viewModel.moveToAlbum(it, pendingMediaList, this)
                        exitSelectMode()
                    }
                }

                9 -> {
                    exitSelectMode()
                    viewModel.confirmMoveMediaToPrivate(pendingMediaList)
                }

                else -> {}
            }
        } else if (requestCode == 9) {
            viewModel.deleteMediaFileInPrivate(pendingMediaList)
            exitSelectMode()
        }
    }

    fun exitSelectMode() {
        // Clears all three selection stores and hides both bars. It calls no notify method on the
        // adapter itself.
        mediaAdapter.selectMode = false
        bottomBar?.visibility = View.GONE
        selectedPositions.clear()
        selectedItems.clear()
        groupedMedia.clear()
        hideSelectedController()
    }

    /**
     * Reports only whether select mode is on. The progress observer uses it as a gate.
     */
    fun hasMediaItems(): Boolean = mediaAdapter.selectMode

    open fun getSelectedMediaItems(): List<MediaItem> {
        // Built from stored positions, so the result reflects the adapter's current list at each
        // call. Positions that now point to non-media rows are dropped.
        val list = mutableListOf<MediaItem>()
        for (i in selectedPositions.indices) {
            val item = mediaAdapter.getItem(selectedPositions[i])
            if (item is MediaItem) list.add(item)
        }
        return list
    }

    fun toUriList(mediaList: List<MediaItem>): List<Uri> {
        val uriList = ArrayList<Uri>()
        // Uses getBaseUri, not the media URI used for sharing.
        mediaList.forEach { uriList.add(it.getBaseUri()) }
        return uriList
    }

    /**
     * Adds a MediaItem only when it is checked and not yet present, so repeated checks do not
     * duplicate it; unchecking removes it if it is present. The on-screen check box is synced, and
     * the controller, bus listeners and count are refreshed on every call, even for non-media
     * rows.
     */
    fun setSelected(position: Int, checked: Boolean, postNotify: Boolean = false) {
        val item = mediaAdapter.getItem(position)
        val grouped = isGroupedByDate()
        if (checked && !selectedPositions.contains(position) && item is MediaItem) {
            selectedPositions.add(position)
            selectedItems.add(item)
            if (grouped) updateGroupSelection(item, checked)
            if (postNotify) onItemSelectChanged(item, true)
        } else if (!checked && item is MediaItem) {
            selectedPositions.remove(position)
            selectedItems.remove(item)
            if (grouped) updateGroupSelection(item, checked)
            if (postNotify) onItemSelectChanged(item, false)
        }
        if (item is MediaItem) {
            val vh = recyclerView.findViewHolderForAdapterPosition(position)
            if (vh is MediaGridAdapter<*>.MediaViewHolder) {
                vh.checkBox.isChecked = checked
            }
        }
        selectedController?.updateEnabledState(getSelectedMediaItems())
        EventBus.getDefault().post(SelectSizeChangeEvent(selectedPositions.size, mediaAdapter.headerAndFooterCount))
        updateSelectedCount(selectedPositions.size)
    }

    fun updateSelectedCount(count: Int) {
        // The select-all icon shows as selected when the count equals headerAndFooterCount. For
        // example, with headerAndFooterCount 40, selecting 40 marks it and 39 clears it.
        selectAllIcon?.isSelected = count == mediaAdapter.headerAndFooterCount
        selectedCountText?.text = getString(R.string.selected_count, count)
    }

    protected fun openDetailForPicker(position: Int, mediaItem: MediaItem) {
        // The position, current selection and list are published to MediaLiveDataHolder before
        // launch so the detail screen can read them.
        MediaLiveDataHolder.positionLiveData.setValue(position)
        MediaLiveDataHolder.selectedListLiveData.setValue(getSelectedMediaItems())
        updateShareList(mediaItem)
        activity?.let { activity ->
            val intent = Intent(activity, GalleryDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("args-items", mediaItem)
            bundle.putBoolean("args-detail-for-picker", true)
            getMaxPickedOpen()?.let { bundle.putInt("key-max-picked", it) }
            bundle.putString("args-from-fragment", this::class.simpleName)
            intent.putExtra("args", bundle)
            val vh = recyclerView.findViewHolderForAdapterPosition(position) as MediaGridAdapter<*>.MediaViewHolder?
            if (vh != null) {
                val options: ActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity,
                    Pair.create<View, String>(vh.imageView, mediaItem.getSignatureKey().toString())
                )
                startActivity(intent, options.toBundle())
            }
        }
    }

    private fun openDetail(position: Int, container: View, mediaItem: MediaItem) {
        // The live position is translated by toDetailPosition, while the adapter position is still
        // used for the click bookkeeping.
        MediaLiveDataHolder.positionLiveData.setValue(toDetailPosition(position))
        updateShareList(mediaItem)
        val currentActivity = activity
        if (currentActivity != null) {
            val intent = Intent(activity, GalleryDetailActivity::class.java)
            // Copies the fragment's own arguments and then adds the detail keys, so anything the
            // host passed along also reaches the detail activity.
            val fragmentArgs = arguments?.let { Bundle(it) } ?: Bundle()
            fragmentArgs.putString("args-intent-action", "welnenor.intent.action.APP")
            fragmentArgs.putBoolean("args-contain-share-animator", true)
            fragmentArgs.putParcelable("args-items", mediaItem)
            fragmentArgs.putString("args-from-fragment", this::class.simpleName)
            fragmentArgs.putBoolean("key-is-simple-mode", simpleMode)
            // The favorite flag is also set for date-grouped lists.
            fragmentArgs.putBoolean("key-is-from-favorite", isFavoriteListOpen() || isGroupedByDate())
            intent.putExtra("args", fragmentArgs)
            val options: ActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                currentActivity,
                Pair.create<View, String>(container, mediaItem.getSignatureKey().toString())
            )
            startActivityForResult(intent, 1, options.toBundle())
            homeViewModel.addMediaClickTimes(mediaItem)
            val proxy = GalleryCallbackHelper.getProxy()
            if (proxy != null) {
                proxy.getWelneNorCallback().openMediaItem(currentActivity.applicationContext, mediaItem)
            }
            // Set after launch, so from now on adapter list changes are republished through
            // diffCallback.
            detailOpened = true
        }
    }

    private fun requestTrashAccess(uriList: List<Uri>) {
        activity?.let {
            // Asks the user, through a MediaStore consent dialog, to move the URIs to the trash;
            // the answer returns as request code 8.
            val intent = MediaStore.createTrashRequest(it.contentResolver, uriList, true)
            startIntentSenderForResult(intent.intentSender, 8, null, 0, 0, 0, null)
        }
    }

    fun requestTrash(uriList: List<Uri>) {
        activity?.let {
            // With false, the MediaStore request takes the items out of the trash; the answer
            // returns as request code 17.
            val intent = MediaStore.createTrashRequest(it.contentResolver, uriList, false)
            startIntentSenderForResult(intent.intentSender, 17, null, 0, 0, 0, null)
        }
    }

    fun requestDelete(uriList: List<Uri>, reqCode: Int) {
        activity?.let {
            // The caller picks the request code, so the same helper serves both 16 and 9.
            val intent = MediaStore.createDeleteRequest(it.contentResolver, uriList)
            startIntentSenderForResult(intent.intentSender, reqCode, null, 0, 0, 0, null)
        }
    }

    private fun requestWriteAccess(uriList: List<Uri>, reqCode: Int) {
        activity?.let {
            // Asks for write consent on the URIs before a move. The caller-supplied code, 18 from
            // the move flow, brings the answer back.
            val intent = MediaStore.createWriteRequest(it.contentResolver, uriList)
            startIntentSenderForResult(intent.intentSender, reqCode, null, 0, 0, 0, null)
        }
    }

    override fun onItemsAdded(mediaList: MutableList<MediaItem>) {
        // Under system trash the given items become the pending list and go to a MediaStore delete
        // request with code 9. Otherwise the view model confirms the move at once.
        if (GalleryFeatureFlags.useSystemTrash()) {
            pendingMediaList.clear()
            pendingMediaList.addAll(mediaList)
            requestDelete(toUriList(pendingMediaList), 9)
        } else {
            viewModel.confirmMoveMediaToPrivate(mediaList)
        }
    }

    override fun onItemsReplaced(oldList: MutableList<MediaItem>, newList: MutableList<MediaItem>) {
        if (GalleryFeatureFlags.useSystemTrash()) {
            // Under system trash, a size mismatch between the replaced list and pendingMediaList
            // shows an operation-failed toast. Matching sizes do nothing here.
            if (oldList.size != pendingMediaList.size) {
                context?.let { ctx ->
                    Toast.makeText(ctx, R.string.operation_failed, Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            exitSelectMode()
            viewModel.removeAndAddItems(oldList, newList)
        }
    }

    override fun onItemsRemoved(mediaList: MutableList<MediaItem>) {
        exitSelectMode()
        // The reload runs only when this class's simple name matches PrivateMediaFragment and
        // system trash is in use. Select mode is left in every case.
        if (this::class.simpleName == PrivateMediaFragment::class.simpleName && GalleryFeatureFlags.useSystemTrash()) {
            reloadData()
        }
    }

    fun setBottomMargin(bottomMargin: Int) {
        // The method is skipped when the fragment is not added. requestLayout runs only when the
        // margin actually changes. The controller's layout params must be RelativeLayout params.
        if (!isAdded) return
        selectedController?.let {
            val lp = it.layoutParams as RelativeLayout.LayoutParams
            if (lp.bottomMargin != bottomMargin) {
                lp.bottomMargin = bottomMargin
                it.requestLayout()
            }
        }
    }

    private fun hasImageItem(): Boolean {
        for (item in getSelectedMediaItems()) {
            if (item is ImageItem) {
                return true
            }
        }
        return false
    }

    private fun refreshSharedElement() {
        activity?.setExitSharedElementCallback(sharedElementCallback)
    }

    // Ao regressar do detalhe, garante que o item está visível antes de iniciar a transição
    private fun scrollToItem(item: MediaItem) {
        // Postpones the activity's enter transition and scrolls only when the item lies outside
        // the visible range. It then starts the transition after the next global layout, once the
        // target cell exists. If the item is already visible, the transition starts at once.
        val index = mediaAdapter.indexOfItem(item)
        if (index >= 0 && index < mediaAdapter.currentList.size) {
            currentPosition = index
            val first = layoutManager.findFirstVisibleItemPosition()
            val last = layoutManager.findLastVisibleItemPosition()
            activity?.setExitSharedElementCallback(sharedElementCallback)
            activity?.supportPostponeEnterTransition()
            if (index >= 0 && (index < first || index > last)) {
                recyclerView.scrollToPosition(index)
                recyclerView.requestLayout()
                EventBus.getDefault().post(ReenterScrollEvent())
                recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        activity?.supportStartPostponedEnterTransition()
                    }
                })
            } else {
                activity?.supportStartPostponedEnterTransition()
            }
        }
    }

    private fun selectRange(newPos: Int, prevPos: Int, checkState: Boolean) {
        // Sets positions from newPos up to but not including prevPos. When newPos is not less than
        // prevPos, the loop runs zero times.
        for (position in newPos until prevPos) {
            setSelected(position, checkState, false)
        }
    }

    private fun updateGroupSelection(item: MediaItem, checked: Boolean) {
        // Tracks selected items per dateText key. A null key leaves groupedMedia untouched, and
        // unchecking an item whose key has no list does nothing.
        val groupKey = item.dateText
        if (groupKey != null) {
            val list = groupedMedia[groupKey]
            if (list == null) {
                if (checked) {
                    groupedMedia[groupKey] = mutableListOf(item)
                }
            } else if (checked) {
                if (!list.contains(item)) {
                    list.add(item)
                }
            } else {
                list.remove(item)
            }
        }
        if (isGroupedByDate()) {
            val groupPosition = item.position
            if (groupPosition != null) {
                val groupItem = mediaAdapter.getItem(groupPosition)
                if (groupItem is TimeLineGroupItem) {
                    val vh = recyclerView.findViewHolderForAdapterPosition(groupPosition)
                    if (vh is MediaGridAdapter<*>.GroupHeaderViewHolder) {
                        val groupList = groupedMedia[groupItem.dateText]
                        // The header is checked only when its group holds exactly dayItemCount
                        // items. For example, 5 of 5 checks it and 4 of 5 unchecks it.
                        vh.checkBox.isChecked = groupList != null && groupList.size == groupItem.dayItemCount
                    }
                }
            }
        }
    }

    private fun setupDialog() {
        // Creates a dialog that cannot be cancelled by back or an outside touch, sized to 90% of
        // the screen width and 40% of its height. On a 1080 x 2400 screen that gives 972 x 960.
        // The content view is attached later, when the first progress run starts.
        val builder = MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
        builder.setCancelable(false)
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_progressbar, null)
        progressBar = dialogView.findViewById(R.id.progress)
        dialogCount = dialogView.findViewById(R.id.welnenor_deleting_count)
        dialogTitle = dialogView.findViewById(R.id.welnenor_album_dialog_title)
        dialog = builder.create()
        dialog.window?.let { window ->
            val attributes = window.attributes
            attributes.width = (DisplayUtils.screenWidth * 0.9).toInt()
            attributes.height = (DisplayUtils.screenHeight * 0.4).toInt()
            window.attributes = attributes
        }
        dialog.setCanceledOnTouchOutside(false)
    }

    private fun setupScrollBar() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                super.onScrollStateChanged(rv, newState)
                // State 0 is SCROLL_STATE_IDLE and 1 is SCROLL_STATE_DRAGGING.
                if (newState != 0) {
                    if (newState == 1) {
                        scrolling = true
                        if (recyclerView.layoutManager is LinearLayoutManager) {
                            val manager = recyclerView.layoutManager as GridLayoutManager?
                            if (manager!!.findLastCompletelyVisibleItemPosition() < mediaAdapter.getItemCount() - 1) {
                                scrollBar.visibility = View.VISIBLE
                            }
                        }
                    }
                } else {
                    scrolling = false
                    // Once idle and not held, the bar hides after one second unless scrolling or
                    // dragging has started again by then.
                    if (!userDragging) {
                        mainHandler.removeCallbacksAndMessages(null)
                        mainHandler.postDelayed({
                            if (!userDragging && !scrolling) {
                                animateScrollBar(false)
                            }
                        }, 1000L)
                    }
                }
            }

            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                scrollBar.updateScrollPosition()
            }
        })
        // Arrastar a barra desloca a lista proporcionalmente ao movimento vertical
        scrollBar.getScrollbar().setOnTouchListener { _, event ->
            if (event != null) {
                // A press blocks the host ViewPager through ViewPagerEnabledEvent and records the
                // start Y and both base positions.
                val actionMasked = event.actionMasked
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    EventBus.getDefault().post(ViewPagerEnabledEvent(false))
                    userDragging = true
                    dragStartY = event.rawY
                    val manager = recyclerView.layoutManager as LinearLayoutManager?
                    scrollOffset = manager!!.findLastVisibleItemPosition() - layoutManager.spanCount
                    dragStartPosition = manager.findFirstVisibleItemPosition()
                } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                    userDragging = true
                    // The finger offset is scaled to the item count. For example, 300 px of
                    // movement on a 1200 px bar over 400 items gives a ratio of 0.25 and an offset
                    // of 100; with a scrollOffset of 36, the target is 136. A negative start is
                    // set to 0.
                    val ratio = (event.rawY - dragStartY) / scrollBar.height
                    val offset = (mediaAdapter.getItemCount() * ratio).toInt()
                    var target = 0
                    val start = (if (offset > 0) scrollOffset else dragStartPosition) + offset
                    if (start >= 0) {
                        target = start
                    }
                    // The upper clamp is the last index.
                    val position = if (target > mediaAdapter.getItemCount() - 1) mediaAdapter.getItemCount() - 1 else target
                    recyclerView.scrollToPosition(position)
                } else {
                    // Release or cancel re-enables the ViewPager and schedules the same one-second
                    // hide as the idle scroll state.
                    userDragging = false
                    EventBus.getDefault().post(ViewPagerEnabledEvent(true))
                    mainHandler.removeCallbacksAndMessages(null)
                    mainHandler.postDelayed({
                        if (!userDragging && !scrolling) {
                            animateScrollBar(false)
                        }
                    }, 1000L)
                }
                // Returning true consumes the whole gesture, so the bar receives the later move
                // and up events.
                true
            } else {
                false
            }
        }
    }

    private fun animateScrollBar(show: Boolean) {
        // When hiding, the bar slides right from 0 to its width over 500 ms. Reaching the full
        // width sets it to GONE and resets its translation for the next show.
        val width = scrollBar.width
        val animator = ValueAnimator.ofFloat(
            if (show) width.toFloat() else 0f,
            if (!show) width.toFloat() else 0f
        )
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            scrollBar.translationX = value
            if (value == width.toFloat()) {
                scrollBar.visibility = View.GONE
                scrollBar.translationX = 0f
            }
        }
        animator.duration = 500L
        animator.start()
    }

    private fun updateGridSpan(spanCount: Int) {
        // Only three to five columns are accepted. The preloader is replaced, the span count is
        // set, and every row is rebound so the cells pick up the new span, after which the
        // decorations are refreshed.
        if (spanCount <= 5 && spanCount >= 3) {
            val listSpace = DisplayUtils.dpToPx(requireContext(), 2)
            val cellWidth = (DisplayUtils.screenWidth - listSpace * 3) / 4
            recyclerView.removeOnScrollListener(preloader)
            preloader = RecyclerViewPreloader(
                Glide.with(this),
                mediaAdapter,
                FixedPreloadSizeProvider<T>(cellWidth, cellWidth),
                20
            )
            recyclerView.addOnScrollListener(preloader)
            layoutManager.spanCount = spanCount
            mediaAdapter.notifyItemRangeChanged(0, mediaAdapter.getItemCount())
            recyclerView.invalidateItemDecorations()
        }
    }

}
