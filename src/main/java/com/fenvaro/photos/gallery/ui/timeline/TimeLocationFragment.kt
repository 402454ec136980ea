/*
 * Shows two horizontal lists of search shortcuts, one by year and one by locality, filled from the
 * activity-scoped HomeViewModel. onCreateView finds the views. onViewCreated then registers with
 * EventBus, attaches adapters to the backing lists, observes both result streams and starts both
 * loads. Each refill replaces its list, posts a TimeLocationUpdateEvent, shows or hides its title
 * and re-publishes the refreshed copy of the last clicked item. A click stores the item, publishes
 * it to SearchDataRepository and adds a SearchResultFragment to the host activity, while a
 * MemoryUpdateEvent reloads both sets.
 */
package com.fenvaro.photos.gallery.ui.timeline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.app.R
import app.ui.callback.OnItemClickListener
import app.gallery.event.MemoryUpdateEvent
import app.ui.event.TimeLocationUpdateEvent
import app.ui.util.addFragmentInActivity
import app.gallery.picker.viewmodel.HomeViewModel
import com.fenvaro.photos.gallery.common.ui.search.SearchDataRepository
import com.fenvaro.photos.gallery.common.ui.search.SearchResultAdapter
import com.fenvaro.photos.gallery.common.ui.search.SearchResultFragment
import com.fenvaro.photos.gallery.common.ui.search.SpaceItemDecoration
import com.fenvaro.photos.gallery.common.ui.search.ImageSearchAdapter
import com.fenvaro.photos.gallery.data.bean.SearchResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TimeLocationFragment : Fragment() {

    companion object {
        fun newInstance() = TimeLocationFragment()
    }

    private lateinit var mTimeList: RecyclerView
    private lateinit var mLocationList: RecyclerView

    private lateinit var mTimeTitle: AppCompatTextView
    private lateinit var mLocationTitle: AppCompatTextView

    /**
     * Last clicked result from either list. The year observer matches it by year and the locality
     * observer matches it by locality.
     */
    private var selectedItem: SearchResult? = null


    private val viewModel by activityViewModels<HomeViewModel>()

    /**
     * Both lists are passed to their adapters by reference, so the observers change them in place
     * and then notify the adapter instead of giving it a new list.
     */
    private val timeItems = ArrayList<SearchResult>()
    private val locationItems = ArrayList<SearchResult>()

    /**
     * Returns true only when both lists are empty. Listeners can call this after each
     * TimeLocationUpdateEvent to see the refilled state.
     */
    fun hasNoItems(): Boolean {
        return locationItems.isEmpty() && timeItems.isEmpty()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val root = inflater.inflate(R.layout.fragment_time_location,container,false)
        mTimeList = root.findViewById(R.id.rv_time)
        mLocationList = root.findViewById(R.id.rv_location)
        // The title ids come from the common module's R class, not the app's.
        mTimeTitle = root.findViewById(com.fenvaro.photos.gallery.common.R.id.tv_title_time)
        mLocationTitle = root.findViewById(com.fenvaro.photos.gallery.common.R.id.tv_title_location)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This matches the register call in onViewCreated. EventBus throws if the same subscriber
        // registers twice, so unregistering here lets a recreated view register again.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread. It only starts reloads, and the new data reaches the screen through
     * the observers set up in onViewCreated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdateEvent) {
        viewModel.loadSearchLocalityData()
        viewModel.loadSearchYearData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        mTimeList.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        // The item is published before the search page opens, so the new fragment can read it from
        // the shared LiveData.
        val timeAdapter = SearchResultAdapter(timeItems,object : OnItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                selectedItem = timeItems[position]
                SearchDataRepository.liveSearchResult.setValue(selectedItem)
                openSearchPage()
            }
        })
        mTimeList.setHasFixedSize(true)
        mTimeList.addItemDecoration(SpaceItemDecoration())
        mTimeList.adapter = timeAdapter
        // Bound to viewLifecycleOwner, so the callback stops when the view is destroyed and
        // resumes if the view is recreated.
        viewModel.yearSearchResults.observe(viewLifecycleOwner,object : Observer<List<SearchResult>>{
            override fun onChanged(t: List<SearchResult>) {
                timeItems.clear()
                timeItems.addAll(t)
                // Posted after the list is refilled, so a listener calling hasNoItems already sees
                // the new contents.
                EventBus.getDefault().post(TimeLocationUpdateEvent())
                if (t.isNotEmpty()){
                    mTimeTitle.visibility = View.VISIBLE
                    // Re-publish the refreshed entry that matches the current selection
                    selectedItem?.let {
                        for (result in timeItems) {
                            // For example, if year 2021 was selected and the list is refreshed,
                            // the new 2021 entry replaces the published value. The break keeps
                            // only the first match.
                            if (result.year == it.year) {
                                SearchDataRepository.liveSearchResult.setValue(result)
                                break
                            }
                        }
                    }
                }else{
                    mTimeTitle.visibility = View.GONE
                }
                // The whole list is replaced, so a full refresh is needed instead of item-level
                // notifications.
                timeAdapter.notifyDataSetChanged()
            }
        })

        mLocationList.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        val locationAdapter = ImageSearchAdapter(locationItems,object : OnItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                selectedItem = locationItems[position]
                SearchDataRepository.liveSearchResult.setValue(selectedItem)
                openSearchPage()
            }
        })
        mLocationList.setHasFixedSize(true)
        mLocationList.addItemDecoration(SpaceItemDecoration())
        mLocationList.adapter = locationAdapter
        viewModel.localitySearchResults.observe(viewLifecycleOwner,object : Observer<List<SearchResult>>{
            override fun onChanged(t: List<SearchResult>) {
                locationItems.clear()
                locationItems.addAll(t)
                EventBus.getDefault().post(TimeLocationUpdateEvent())
                if (t.isNotEmpty()) {
                    mLocationTitle.visibility = View.VISIBLE
                    // Same re-publish step as for years, here matched on locality.
                    selectedItem?.let {
                        for (result in locationItems) {
                            if (result.locality == it.locality) {
                                SearchDataRepository.liveSearchResult.setValue(result)
                                break
                            }
                        }
                    }
                }else{
                    mLocationTitle.visibility = View.GONE
                }
                locationAdapter.notifyDataSetChanged()
            }
        })
        // Starts the first load only after both observers are attached. Results arrive through
        // those observers.
        viewModel.loadSearchYearData()
        viewModel.loadSearchLocalityData()
    }

    private fun openSearchPage() {
        val activity : FragmentActivity? = activity
        // addFragmentInActivity needs an AppCompatActivity. When the fragment is detached,
        // activity is null and the click opens nothing.
        if (activity != null && activity is AppCompatActivity) {
            // This fragment's own arguments are passed on to the new SearchResultFragment.
            activity.addFragmentInActivity(SearchResultFragment.newInstance(arguments), com.fenvaro.photos.gallery.common.R.id.fragment_container, SearchResultFragment::class.simpleName,false)
        }
    }
}
