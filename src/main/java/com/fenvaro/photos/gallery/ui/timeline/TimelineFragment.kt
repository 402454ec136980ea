/*
 * Shows the photo timeline as a list of time groups, opens a detail or media page in the host
 * activity when a group is clicked, and keeps that page in step when the data reloads.
 * onViewCreated builds the adapter and its click callback, observes the shared view model's time
 * data, registers for EventBus events, starts the loads and embeds the location list. A click
 * records the opened page in isMultiple, isPageVisible, selectedPosition, selectedTimeItem and
 * wasPlaying, and publishes its data to GalleryLiveData or TimeLiveDataHolder. The data observer,
 * the back callback and the fragment lifecycle callback all read that shared state to refresh, pop
 * or forget the page.
 */
package com.fenvaro.photos.gallery.ui.timeline

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.event.MemoryUpdateEvent
import app.ui.event.TimeLocationUpdateEvent
import app.gallery.ui.media.GalleryLiveData
import app.ui.util.addFragmentInActivity
import app.gallery.picker.viewmodel.HomeViewModel
import app.gallery.common.lib.res.R
import com.fenvaro.photos.gallery.common.ui.picker.WelneNorSelectActivity
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Also listens for clicks on the four editor entries in the header.
 */
class TimelineFragment : Fragment(), View.OnClickListener {

    companion object {
        fun newInstance(): TimelineFragment = TimelineFragment()
    }

    private lateinit var timeRecyclerView: RecyclerView
    private lateinit var emptyLayout: LinearLayout
    private lateinit var adapter: TimeAdapter
    /**
     * Set true by a media click and set false again by fragmentCallback when the opened page is
     * destroyed.
     */
    private var isPageVisible = false
    /**
     * The isPlay flag from the last click; back navigation reads it to decide whether to reset
     * that row's cover.
     */
    private var wasPlaying = false
    /**
     * Tells which page type the last click opened, and so which of the two refresh paths the data
     * observer takes.
     */
    private var isMultiple = false
    /**
     * Matched by itemType against each new list to find the opened group again.
     */
    private var selectedTimeItem: TimeItem? = null
    private lateinit var timeLocationFragment: TimeLocationFragment
    private val viewModel: HomeViewModel by activityViewModels()
    /**
     * This same list instance is handed to the adapter, so the observer refills it in place rather
     * than replacing it.
     */
    private val timeItems: MutableList<TimeItem> = mutableListOf()
    /**
     * Holds RecyclerView.NO_POSITION until the first click; after that it is the adapter position
     * of the opened row.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    /**
     * Clears isPageVisible when the page opened from the list is destroyed. Which page type counts
     * depends on isMultiple: TimeMediaFragment for several groups, TimeDetailFragment otherwise.
     */
    private val fragmentCallback = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentDestroyed(fm, f)
            if (isMultiple && f is TimeMediaFragment)
                isPageVisible = false
            else if (!isMultiple && f is TimeDetailFragment)
                isPageVisible = false
        }
    }

    /**
     * Observed with observeForever, so it keeps firing until onDestroy removes it, whatever the
     * lifecycle state. An empty list only refreshes the adapter; the empty view is shown only by
     * onTimeLocationUpdate.
     */
    private val dataObserver = object : Observer<List<TimeItem>> {
        override fun onChanged(list: List<TimeItem>) {
            timeItems.clear()
            timeItems.addAll(list)
            adapter.notifyDataSetChanged()
            if (list.isNotEmpty()) {
                emptyLayout.visibility = View.GONE
                if (isPageVisible) {
                    // Keep the opened page in sync with the new data, or close it when its item is gone
                    val currentItem = list.firstOrNull {
                        it.itemType == selectedTimeItem?.itemType
                    }
                    // A group page gets the whole new item; a single page is refreshed only when
                    // its row currently has a bound view holder.
                    if (isMultiple && null != currentItem)
                        TimeLiveDataHolder.timeLiveData.value = currentItem
                    else if (null != currentItem) {
                        // The index is saved so that a later back press resets the cover of the
                        // row in its new place.
                        val index = list.indexOf(currentItem)
                        selectedPosition = index
                        val holder = timeRecyclerView.findViewHolderForAdapterPosition(index)
                        if (holder is TimeAdapter.TimeViewHolder) {
                            GalleryLiveData.mediaList.value = holder.getDisplayMedia(currentItem)
                            // Title and subtitle are read from the row's text views, so the page
                            // shows the same text as the list.
                            GalleryLiveData.title.value =
                                holder.roundPlayView.getTvTitle().text.toString()
                            // The subtitle is only refreshed for item types other than 0.
                            if (currentItem.itemType != 0)
                                GalleryLiveData.subtitle.value =
                                    holder.roundPlayView.getTvSubTitle().text.toString()
                        }
                    }
                    // When the opened group no longer exists, its media is cleared and a back
                    // press is dispatched; because isPageVisible is still true, the back callback
                    // pops the page.
                    if (null == currentItem) {
                        GalleryLiveData.mediaList.value = emptyList()
                        activity?.onBackPressed()
                    }
                    // Returning here skips the cover reset below while a page is open.
                    return
                }
                // Posted so that it runs after the list has rebound to the new data. It stops
                // every bound row except the first and resets the first row's cover.
                timeRecyclerView.post {
                    deselectOthers(0)
                    val viewHolder = timeRecyclerView.findViewHolderForAdapterPosition(0)
                    if (viewHolder is TimeAdapter.TimeViewHolder) {
                        viewHolder.resetCover()
                    }
                }
            }
        }
    }

    /**
     * Only rows with a bound view holder are reached. For example, with rows 0 to 4 bound and
     * exceptPosition 2, rows 0, 1, 3 and 4 are stopped.
     */
    private fun deselectOthers(exceptPosition: Int) {
        for (i in 0 until timeItems.size) {
            val viewHolder = timeRecyclerView.findViewHolderForAdapterPosition(i)
            if (viewHolder is TimeAdapter.TimeViewHolder && i != exceptPosition) {
                viewHolder.stopPlay()
            }
        }
    }

    /**
     * A null view or any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Every editor entry opens WelneNorSelectActivity with media type 1 and its own editor
            // type.
            R.id.ll_collage -> {
                val mBundle = Bundle()
                mBundle.putInt(
                    "key-media-type",
                    1
                )
                mBundle.putString(
                    "key-editor-type",
                    "Collage"
                )

                val intent = Intent(activity, WelneNorSelectActivity::class.java)
                intent.putExtras(mBundle)
                startActivity(intent)
            }
            R.id.ll_free -> {
                val mBundle = Bundle()
                mBundle.putInt(
                    "key-media-type",
                    1
                )
                mBundle.putString(
                    "key-editor-type",
                    "Free"
                )
                val intent = Intent(activity, WelneNorSelectActivity::class.java)
                intent.putExtras(mBundle)
                startActivity(intent)
            }
            // Unlike the other entries, Poster also limits the pick to between 1 and 9 items and
            // sets an explicit intent action.
            R.id.ll_poster -> {
                val mBundle = Bundle()
                mBundle.putInt(
                    "key-media-type",
                    1
                )
                mBundle.putString(
                    "key-editor-type",
                    "Poster"
                )
                mBundle.putInt("key-min-picked", 1)
                mBundle.putInt("key-max-picked", 9)
                val intent = Intent(activity, WelneNorSelectActivity::class.java).apply {
                    action = "welnenor.intent.action.SELECT"
                    putExtras(mBundle)
                }
                startActivity(intent)
            }
            R.id.ll_splicing -> {
                val mBundle = Bundle()
                mBundle.putInt(
                    "key-media-type",
                    1
                )
                mBundle.putString(
                    "key-editor-type",
                    "Splicing"
                )

                val intent =
                    Intent(activity, WelneNorSelectActivity::class.java)
                intent.putExtras(mBundle)
                startActivity(intent)
            }
        }
    }

    /**
     * Binds the lateinit views that onViewCreated and the observers use later.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_timeline, container, false).apply {
            timeRecyclerView = findViewById<RecyclerView>(R.id.rv_time_list)
            emptyLayout = findViewById<LinearLayout>(R.id.empty_layout)
            findViewById<LinearLayout>(R.id.ll_collage).setOnClickListener(this@TimelineFragment)
            findViewById<LinearLayout>(R.id.ll_free).setOnClickListener(this@TimelineFragment)
            findViewById<LinearLayout>(R.id.ll_poster).setOnClickListener(this@TimelineFragment)
            findViewById<LinearLayout>(R.id.ll_splicing).setOnClickListener(this@TimelineFragment)
        }
    }

    /**
     * Undoes the observeForever from onViewCreated and the lifecycle callback registration from
     * onResume.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.timeData.removeObserver(dataObserver)
        activity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(fragmentCallback)
    }

    /**
     * Pairs with the register in onViewCreated, so the event handlers, which touch views, run only
     * while the view exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is built before the observer is added, because onChanged calls
        // notifyDataSetChanged on it.
        adapter = TimeAdapter(timeItems, object : TimeAdapter.TimeAdapterCallback {
            override fun onCoverToggled(position: Int) {
                deselectOthers(exceptPosition = position)
            }

            override fun onMediaClicked(
                timeItem: TimeItem,
                position: Int,
                mediaList: List<MediaItem>,
                title: String,
                subtitle: String?,
                isPlay: Boolean,
                multiple: Boolean,
                multipleIndex: Int
            ) {
                // Set before the page is opened, so that fragmentCallback and the data observer
                // treat the page as the right type.
                this@TimelineFragment.isMultiple = multiple
                val activity = activity
                if (activity is AppCompatActivity) {
                    if (multiple) {
                        // The group page is created with only its item type; the item itself is
                        // passed through TimeLiveDataHolder.
                        TimeLiveDataHolder.timeLiveData.value =
                            timeItem
                        activity.addFragmentInActivity(
                            TimeMediaFragment.newInstance(
                                timeItem.itemType,
                            ), R.id.fragment_container, TimeMediaFragment::class.simpleName
                        )
                    } else {
                        // The shared gallery values are filled in before the detail page is added.
                        // A null subtitle leaves the previous subtitle value in place.
                        GalleryLiveData.showingIndex.value = multipleIndex
                        GalleryLiveData.mediaList.value = mediaList
                        GalleryLiveData.title.value = title
                        GalleryLiveData.selection.value = timeItem
                        subtitle?.run {
                            GalleryLiveData.subtitle.value = subtitle
                        }
                        activity.addFragmentInActivity(
                            TimeDetailFragment.newInstance(
                            ), R.id.fragment_container, TimeDetailFragment::class.simpleName
                        )
                    }
                    // This state is recorded only when the host is an AppCompatActivity; on any
                    // other host the click has no effect.
                    this@TimelineFragment.wasPlaying = isPlay
                    this@TimelineFragment.isPageVisible = true
                    this@TimelineFragment.selectedPosition = position
                    this@TimelineFragment.selectedTimeItem = timeItem
                }
            }
        })
        val mLayoutManager: LinearLayoutManager = LinearLayoutManager(requireContext())
        timeRecyclerView.setHasFixedSize(true)
        timeRecyclerView.layoutManager = mLayoutManager
        timeRecyclerView.adapter = adapter
        // Added before the loads below start, so that their results reach the list.
        viewModel.timeData.observeForever(dataObserver)
        EventBus.getDefault().register(this)
        viewModel.loadTimeData()
        viewModel.generateFeaturedOfYear()
        // The location list sits in its own container; its item count decides the empty view in
        // onTimeLocationUpdate.
        timeLocationFragment = TimeLocationFragment.newInstance()
        childFragmentManager.beginTransaction().apply {
            replace(R.id.time_location_container, timeLocationFragment)
            commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // The callback is registered with this fragment as its lifecycle owner, so it is handled
        // through the activity's back dispatcher.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // While a page is open, back pops it and resets the selected cover if it was playing
                // when clicked.
                override fun handleOnBackPressed() {
                    if (isPageVisible) {
                        activity?.supportFragmentManager?.popBackStack()
                        if (wasPlaying) {
                            val viewHolder =
                                timeRecyclerView.findViewHolderForAdapterPosition(selectedPosition)
                            if (viewHolder is TimeAdapter.TimeViewHolder) {
                                viewHolder.resetCover()
                            }
                        }
                    } else {
                        // Disabled before re-dispatching; otherwise onBackPressed would call back
                        // into this same callback. It is enabled again afterwards.
                        this.isEnabled = false
                        activity?.onBackPressed()
                        this.isEnabled = true
                    }
                }
            })
        // Unregistering first keeps repeated onResume calls from registering the callback twice.
        // Passing true makes it report nested fragments as well.
        activity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(fragmentCallback)
        activity?.supportFragmentManager?.registerFragmentLifecycleCallbacks(fragmentCallback, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdateEvent) {
        // The reloaded list arrives through dataObserver, which also refreshes or closes an open
        // page.
        viewModel.loadTimeData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeLocationUpdate(event: TimeLocationUpdateEvent) {
        // The empty view depends on whether the location list has items, not on timeItems.
        if (timeLocationFragment.hasNoItems()) emptyLayout.visibility = View.VISIBLE else emptyLayout.visibility =
            View.GONE
    }
}
