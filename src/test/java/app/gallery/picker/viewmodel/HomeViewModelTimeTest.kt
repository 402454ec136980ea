/*
 * Checks HomeViewModel's day-grouped timeline and the featured-of-the-year job that feeds the time
 * data. Rows are placed at chosen taken times, then each job is started and its LiveData is read
 * with next. The featured test first favours every item and waits for that job to finish, then
 * expects exactly last year's ten pictures to become featured.
 */
package app.gallery.picker.viewmodel

import app.gallery.MediaRows
import app.gallery.MediaRows.add
import app.gallery.MediaRows.next
import app.gallery.MediaRows.offMain
import app.gallery.MediaRows.waitFor
import app.gallery.repository.GalleryRepository
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** Timeline, time data and featured pictures of HomeViewModel. */
@RunWith(RobolectricTestRunner::class)
class HomeViewModelTimeTest {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private val day = TimeUnit.DAYS.toMillis(1)
    private val now = System.currentTimeMillis()
    /**
     * Read through a getter, so each use takes the repository built after MediaRows.setUp.
     */
    private val dao get() = GalleryRepository.getInstance(MediaRows.app).database.getMediaDao()

    @Before
    fun setUp() {
        MediaRows.setUp()
    }

    @Test
    fun timelineOpensEachDayWithItsCount() {
        // Today at hour 12 with the current minutes kept, so a minute earlier stays on the same
        // day.
        val noon = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis
        add(false, "DCIM/Camera", "a.jpg", noon)
        add(false, "DCIM/Camera", "b.jpg", noon - 60_000)
        add(false, "DCIM/Camera", "c.jpg", noon - 3 * day)
        val viewModel = MediaRows.loadedViewModel()
        val timeline = viewModel.timeLineGroups.next { viewModel.refreshTimeLine() }
        // Each day opens with a header whose count is that day's items: two today (a.jpg newest,
        // then b.jpg), then one from three days back.
        assertEquals(listOf("day 2", "a.jpg", "b.jpg", "day 1", "c.jpg"), timeline.map {
            if (it is TimeLineGroupItem) "day ${it.dayItemCount}" else (it as MediaItem).fileName
        })
    }

    @Test
    fun featuredOfTheYearComesFromLastYearsFavouritesIntoTheTimeData() {
        // June of last year, since Calendar's months start at zero. Ten items a day apart stay
        // inside that month.
        val lastYear = Calendar.getInstance().apply { add(Calendar.YEAR, -1); set(Calendar.MONTH, 5) }.timeInMillis
        (0 until 10).forEach { add(false, "DCIM/Camera", "old$it.jpg", lastYear + it * day) }
        (0 until 10).forEach { add(false, "DCIM/Camera", "new$it.jpg", now - it * 60_000) }
        val viewModel = MediaRows.loadedViewModel()
        val items = viewModel.sortedMediaItems.next { viewModel.sortMediaList() }
        // Favours all 20 items, from both years.
        viewModel.progressData.next { viewModel.addToFavorite(items, true) }
        waitFor { viewModel.progressData.value!!.isFinished }

        viewModel.generateFeaturedOfYear()
        // Polls the database for ten featured rows, because the job runs in the background.
        waitFor { offMain { dao.getAllFeaturedImages().size } == 10 }
        val time = viewModel.timeData.next { viewModel.loadTimeData() }
        // Two entries: item type 0 holding ten items, then type 2 carrying the featured group.
        assertEquals(listOf(0, 2), time.map { it.itemType })
        assertEquals(10, time[0].data.size)
        val featured = time[1].multipleData.single()
        // The featured pictures are exactly last year's ten, with none from this year.
        assertEquals((0 until 10).map { "old$it.jpg" }.toSet(), featured.map { it.fileName }.toSet())
    }
}
