/*
 * Runs a photo search screen, first offering year and locality suggestions and then, once a query
 * is submitted, the grouped results from the activity-scoped HomeViewModel. Any tap on a
 * suggestion, a result group or the more button publishes a SearchResult to
 * SearchDataRepository.liveSearchResult and adds a SearchResultFragment over the activity
 * container. The fields navigatingToDetail, selectedGroup and selectedIndex are shared by the
 * click handlers, the back handling and the LiveData observers. Through them, back presses know
 * which screen is showing, and data reloaded after a MemoryUpdateEvent is published again for the
 * group already open. Views are bound in onCreateView before onViewCreated wires listeners and
 * observers, and EventBus registration there is paired with unregistration in onDestroyView.
 */
package com.fenvaro.photos.gallery.common.ui.search

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.SearchResult
import lib.gallery.photos.shared.common.R
import app.ui.callback.OnItemClickListener
import app.gallery.event.MemoryUpdateEvent
import photos.util.StatusBarHelper
import app.ui.util.addFragmentInActivity
import app.gallery.picker.viewmodel.HomeViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchFragment : Fragment(), View.OnClickListener {

    private lateinit var searchEdt: EditText
    private lateinit var beforeSearchTimeList: RecyclerView
    private lateinit var beforeSearchLocationList: RecyclerView
    private lateinit var timeSearchResultList: RecyclerView
    private lateinit var beforeSearchLayout: LinearLayout
    private lateinit var searchResultLayout: LinearLayout
    private lateinit var hasResultLayout: LinearLayout
    private lateinit var tvSearchCount: AppCompatTextView
    private lateinit var btnMore: AppCompatTextView
    private lateinit var noResultLayout: RelativeLayout
    private lateinit var clearBtn: ImageButton
    private lateinit var timeTitle: AppCompatTextView
    private lateinit var locationTitle: AppCompatTextView

    /**
     * Set only by openSearchDetail and cleared by back handling; while true, back pops the detail
     * screen instead of switching layouts, and the results observer may republish a reloaded
     * group.
     */
    private var navigatingToDetail = false
    /**
     * Group last published from a suggestion or the more button; observers compare reloaded data
     * against it (by year, locality or searchText) so the open detail gets refreshed data. Null
     * means nothing to refresh.
     */
    private var selectedGroup: SearchResult? = null

    companion object Factory {
        fun newInstance(): SearchFragment {
            return SearchFragment()
        }
    }

    /**
     * Needs searchEdt to be bound, since its window token is used; does nothing while the fragment
     * has no context.
     */
    private fun hideSoftKeyboard() {
        context?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(searchEdt.windowToken, 0)
        }
    }

    private val viewModel: HomeViewModel by activityViewModels()

    /**
     * These lists are handed to the adapters and mutated in place, so each observer must clear,
     * refill and then call notifyDataSetChanged on the matching adapter.
     */
    private val timeSuggestions = ArrayList<SearchResult>()
    private val locationSuggestions = ArrayList<SearchResult>()
    private val timeResults = ArrayList<SearchResult>()
    /**
     * Trimmed text of the last submitted search; empty means no search to repeat on a
     * MemoryUpdateEvent.
     */
    private var searchKeyword: String = ""
    /**
     * Position in timeResults of the tapped result group, or -1 when none was tapped; used to find
     * that group again by title after a reload.
     */
    private var selectedIndex: Int = -1

    /**
     * Uses viewLifecycleOwner and the bound views, so it can only run from onViewCreated or later.
     */
    private fun setupRecyclerViews() {
        beforeSearchTimeList.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val timeSearchAdapter = SearchResultAdapter(timeSuggestions, object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                selectedGroup = timeSuggestions[position]
                // The group is published before the detail fragment is added, and selectedGroup is
                // kept so later reloads can replace it.
                SearchDataRepository.liveSearchResult.value = selectedGroup
                openSearchDetail()
            }

        })
        beforeSearchTimeList.setHasFixedSize(true)
        beforeSearchTimeList.addItemDecoration(SpaceItemDecoration())
        beforeSearchTimeList.adapter = timeSearchAdapter
        beforeSearchLocationList.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val locationSearchAdapter =
            ImageSearchAdapter(locationSuggestions, object : OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    selectedGroup = locationSuggestions[position]
                    SearchDataRepository.liveSearchResult.value = selectedGroup
                    openSearchDetail()
                }

            })
        beforeSearchLocationList.setHasFixedSize(true)
        beforeSearchLocationList.addItemDecoration(SpaceItemDecoration())
        beforeSearchLocationList.adapter = locationSearchAdapter
        // On each reload, if a suggestion is open, the entry with the same year is published
        // again. For example, with selectedGroup.year 2021 and a new list holding a 2021 entry,
        // that entry becomes the live result. With no match nothing is published. An empty list
        // leaves the title's visibility unchanged.
        viewModel.yearSearchResults.observe(viewLifecycleOwner) {
            timeSuggestions.clear()
            timeSuggestions.addAll(it)
            if (it.isNotEmpty()) {
                timeTitle.isVisible = true
                selectedGroup?.let { group ->
                    it.firstOrNull { r ->
                        r.year == group.year
                    }?.let { r ->
                        SearchDataRepository.liveSearchResult.value = r
                    }
                }
            }
            timeSearchAdapter.notifyDataSetChanged()
        }
        // Same refresh rule as for years, matched on locality instead.
        viewModel.localitySearchResults.observe(viewLifecycleOwner) {
            locationSuggestions.clear()
            locationSuggestions.addAll(it)
            if (it.isNotEmpty()) {
                locationTitle.isVisible = true
                selectedGroup?.let { group ->
                    it.firstOrNull { r ->
                        r.locality == group.locality
                    }?.let { r ->
                        SearchDataRepository.liveSearchResult.value = r
                    }
                }
            }
            locationSearchAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Marks the detail as open, then adds SearchResultFragment into fly_container, tagged by its
     * class name and given this fragment's arguments. Nothing is added when the host is not an
     * AppCompatActivity, but the flag is still set.
     */
    private fun openSearchDetail() {
        navigatingToDetail = true
        hideSoftKeyboard()
        activity?.let {
            if (it is AppCompatActivity) {
                it.addFragmentInActivity(
                    SearchResultFragment.newInstance(arguments),
                    R.id.fly_container,
                    SearchResultFragment::class.simpleName
                )
            }
        }

    }

    /**
     * Focus comes first so the keyboard opens for searchEdt.
     */
    private fun focusSearchInput(){
        searchEdt.requestFocus()
        activity?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm!!.showSoftInput(searchEdt, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * The back button repeats the same three-way decision as the OnBackPressedCallback registered
     * in onCreate.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_back -> {
                hideSoftKeyboard()
                // The decision runs 300 ms after the keyboard is asked to hide. In the last
                // branch, activity.onBackPressed goes through the dispatcher, where this
                // fragment's callback then takes its own fall-through branch.
                beforeSearchTimeList.postDelayed({
                    if (searchResultLayout.isVisible && !navigatingToDetail) {
                        beforeSearchLayout.isVisible = true
                        searchResultLayout.isGone = true
                        searchEdt.text.clear()
                        searchEdt.clearFocus()
                    } else if (navigatingToDetail) {
                        navigatingToDetail = false
                        selectedGroup = null
                        selectedIndex = -1
                        activity?.supportFragmentManager?.popBackStack()
                    } else {
                        activity?.onBackPressed()
                    }
                }, 300)
            }

            // Always resets the query and selection and refocuses input. The layouts swap back to
            // suggestions only when results are showing and no detail is open.
            R.id.btn_clear_search -> {
                searchEdt.text.clear()
                searchKeyword = ""
                selectedGroup = null
                focusSearchInput()
                if (!searchResultLayout.isVisible || navigatingToDetail) return
                beforeSearchLayout.isVisible = true
                searchResultLayout.isGone = true
            }

            // Merges the current results into one group. For example, [2021 with no month, 10
            // items; March 2021, 3 items] gives 10 items, while [January, 4 items; February, 2
            // items] gives 6. The isNotEmpty check keeps timeResults[0] in range.
            R.id.btn_more -> {
                if (timeResults.isNotEmpty()) {
                    // Items of groups without a month, or of all groups if there are none
                    val list = ArrayList<MediaItem>()
                    timeResults.forEach { r ->
                        if (r.month == null) {
                            list.addAll(r.list)
                        }
                    }
                    if (list.isEmpty()) {
                        timeResults.forEach { r ->
                            list.addAll(r.list)
                        }
                    }
                    // Count and title describe the merged list. The texts are taken from
                    // the first result.
                    selectedGroup = SearchResult(
                        count = list.size,
                        list = list,
                        searchText = timeResults[0].searchText,
                        title = timeResults[0].searchText
                    )
                    SearchDataRepository.liveSearchResult.value = selectedGroup
                    openSearchDetail()
                }
            }
        }
    }

    /**
     * The callback is bound to this fragment's lifecycle, so it only intercepts back presses while
     * the fragment is at least started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (searchResultLayout.isVisible && !navigatingToDetail) {
                        beforeSearchLayout.isVisible = true
                        searchResultLayout.isGone = true
                        searchEdt.text.clear()
                        searchEdt.clearFocus()
                    } else if (navigatingToDetail) {
                        navigatingToDetail = false
                        selectedGroup = null
                        selectedIndex = -1
                        activity?.supportFragmentManager?.popBackStack()
                    } else {
                        // Disabling this callback first lets onBackPressed fall through to the
                        // next handler instead of calling this one again in a loop. It is enabled
                        // again afterwards.
                        isEnabled = false
                        activity?.onBackPressed()
                        isEnabled = true
                    }
                }
            }
        )

        activity?.let {
            // Infix and binds tighter than ==, so uiMode is masked first and then compared with
            // UI_MODE_NIGHT_YES.
            val darkMode = resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
            // Translucent status and navigation flags are cleared so the bars are drawn opaque
            // with the colour set next.
            it.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            it.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            StatusBarHelper.setStatusBarColor(
                it,
                ContextCompat.getColor(
                    it,
                    if (darkMode) R.color.main_theme_dark_color else
                        R.color.main_theme_color
                )
            )
        }

    }

    /**
     * Binds every lateinit view, so it must run before any method that touches them. The bt_back
     * and btn_more listeners are set here, while clearBtn gets its listener in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView =
            inflater.inflate(R.layout.activity_search, container, false)
        searchEdt = rootView.findViewById(R.id.edt_search)
        beforeSearchTimeList = rootView.findViewById(R.id.rv_before_search_time)
        beforeSearchLocationList = rootView.findViewById(R.id.rv_before_search_location)
        beforeSearchLayout = rootView.findViewById(R.id.before_search_layout)
        searchResultLayout = rootView.findViewById(R.id.search_result_layout)
        timeSearchResultList = rootView.findViewById(R.id.rv_time_search_result)
        tvSearchCount = rootView.findViewById(R.id.tv_result_count)
        btnMore = rootView.findViewById(R.id.btn_more)
        hasResultLayout = rootView.findViewById(R.id.has_result_layout)
        noResultLayout = rootView.findViewById(R.id.welnenor_no_photos_layout)
        timeTitle = rootView.findViewById(R.id.tv_title_time)
        locationTitle = rootView.findViewById(R.id.tv_title_location)
        rootView.findViewById<ImageButton>(R.id.bt_back).setOnClickListener(this)
        clearBtn = rootView.findViewById(R.id.btn_clear_search)
        btnMore.setOnClickListener(this)
        return rootView
    }

    /**
     * Matches the register call in onViewCreated, so events stop arriving once the view is gone
     * and a recreated view registers again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so LiveData and views can be touched directly. It reloads both
     * suggestion lists and reruns the last query, and the observers then republish any open group.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(msg: MemoryUpdateEvent) {
        viewModel.loadSearchLocalityData()
        viewModel.loadSearchYearData()
        if (searchKeyword.isNotEmpty()) {
            viewModel.search(searchKeyword)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clearBtn.setOnClickListener(this)
        searchEdt.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button is shown only while the field holds text.
                clearBtn.isVisible = (s?.isNotEmpty() == true)
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        searchEdt.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed; other actions return false and keep their
                // default handling. Empty text keeps the suggestions and reopens the keyboard.
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        v?.let {
                            if (it.text.isNotEmpty()) {
                                searchKeyword = it.text.toString().trim()
                                viewModel.search(it.text.toString().trim())
                                hideSoftKeyboard()
                                beforeSearchLayout.isGone = true
                                searchResultLayout.isVisible = true
                            }else {
                                focusSearchInput()
                            }
                        }
                        return true
                    }
                }
                return false
            }
        })
        setupRecyclerViews()
        timeSearchResultList.layoutManager =
            LinearLayoutManager(context)
        timeSearchResultList.setHasFixedSize(true)
        // A tapped result records its position instead of selectedGroup, which lets the observer
        // later find it again by title.
        val adapter = CategorySearchAdapter(timeResults, object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                selectedIndex = position
                SearchDataRepository.liveSearchResult.value = timeResults[position]
                openSearchDetail()
            }

        })
        timeSearchResultList.adapter = adapter
        viewModel.searchResults.observe(viewLifecycleOwner) { results ->
            val r = if (selectedIndex != -1) timeResults.getOrNull(selectedIndex) else null
            timeResults.clear()
            timeResults.addAll(results)
            adapter.notifyDataSetChanged()
            if (results.isNotEmpty()) {
                hasResultLayout.isVisible = true
                noResultLayout.isGone = true
                // Items of groups without a month, or of all groups if there are none
                val list = ArrayList<MediaItem>()
                results.forEach {
                    if (it.month == null) {
                        list.addAll(it.list)
                    }
                }
                if (list.isEmpty()) {
                    results.forEach {
                        list.addAll(it.list)
                    }
                }
                // The merged list follows the same "no month, else all" rule as the more button,
                // but it is sorted here.
                list.sortWith(MediaItem.SORTERS.comparator())
                tvSearchCount.text =
                    String.format(getString(R.string.search_item_count), list.size)
                // The preview shows at most 8 items
                SearchDataRepository.liveMediaItems.value =
                    ArrayList<MediaItem>().apply {
                        // The preview is capped at 8 items: 12 merged items publish the first 8,
                        // while 5 publish all 5.
                        addAll(if (list.size > 8) list.subList(0, 8) else list)
                    }
                val group = selectedGroup
                // A group opened through the more button carries the current query as its
                // searchText, so it is rebuilt from the new merged list. For example, with keyword
                // "2021" and 14 merged items, it republishes with count 14.
                if (group != null && group.searchText == searchKeyword) {
                    selectedGroup = SearchResult(
                        count = list.size,
                        list = list,
                        searchText = timeResults[0].searchText,
                        title = timeResults[0].searchText
                    )
                    SearchDataRepository.liveSearchResult.value = selectedGroup
                }
                // Applies only when a result row (not a suggestion or the more group) is open. For
                // example, if "March 2021" moved from index 2 to 1, selectedIndex becomes 1 and
                // results[1] is published; a missing title publishes nothing.
                if (navigatingToDetail && selectedIndex != -1 && selectedGroup == null && r != null) {
                    results.indexOfFirst {
                        it.title == r.title
                    }.takeIf { it != -1 }?.let {
                        selectedIndex = it
                        SearchDataRepository.liveSearchResult.value = results[it]
                    }
                }
                // The child media fragment is replaced on every non-empty result, so it is rebuilt
                // each time from the current arguments.
                val listFragment =
                    SearchMediaFragment.newInstance(arguments)
                childFragmentManager.beginTransaction().replace(
                    R.id.media_fragment,
                    listFragment
                ).commit()
            } else {
                hasResultLayout.isGone = true
                noResultLayout.isVisible = true
            }
        }
        // The initial loads fill the suggestion lists through the observers set up above.
        viewModel.loadSearchYearData()
        viewModel.loadSearchLocalityData()
        EventBus.getDefault().register(this)
        focusSearchInput()
    }

}
