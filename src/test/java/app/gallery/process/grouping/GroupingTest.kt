/*
 * Checks three builders that group media into album entries: MemoryMediaList from plain lists,
 * TimeGroupBuilder and FeaturedGrouper from rows in the DAO. Each item's id holds its taken time,
 * set as now minus whole days, so every test lays its items out on a day scale.
 */
package app.gallery.process.grouping

import app.gallery.MediaRows
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GroupingTest {

    private val day = TimeUnit.DAYS.toMillis(1)
    /**
     * Read once per test instance, so every item in a test is offset from the same instant.
     */
    private val now = System.currentTimeMillis()
    @get:Rule
    val database = MediaRows.MemoryDatabase()
    private val dao get() = database.dao

    /**
     * The tests treat id as the taken time; locality stays null unless a place is given.
     */
    private fun image(mediaId: Int, taken: Long, locality: String? = null) = ImageItem(mediaId).apply {
        id = taken
        this.locality = locality
    }

    @Test
    fun recentAlbumNeedsTenRecentItemsAndLeavesOlderOnesOut() {
        // Items 1 to 10 are taken 1 to 10 days ago, and item 99 is taken 400 days ago.
        val recent = (1..10).map { image(it, now - it * day) }
        val old = image(99, now - 400 * day)

        val album = MemoryMediaList(recent + old, emptyList()).buildAlbum()!!
        assertEquals(0, album.itemType)
        // The ten ids come back as 1..10, so the newest item comes first and the 400-day item is
        // left out.
        assertEquals((1..10).toList(), album.data.map { it.mediaId })

        // Nine recent items fall one short, and a video 500 days old does not make up the count,
        // so no album is built.
        assertNull(MemoryMediaList(recent.take(9) + old, listOf(VideoItem(50).apply { id = now - 500 * day })).buildAlbum())
    }

    @Test
    fun placeRunsKeepTenOrMoreItemsAtMostOneDayApart() {
        // Paris: a run of 12 days in a row, then a gap of 5 days and a run of 3 that is dropped.
        val run = (0 until 12).map { image(100 + it, now - it * day, "Paris") }
        // These are taken 20 to 22 days ago, nine days before the oldest item of the twelve-day
        // run.
        val shortRun = (0 until 3).map { image(200 + it, now - (20 + it) * day, "Paris") }
        // Lyon has too few items to count.
        val lyon = (0 until 4).map { image(300 + it, now - it * day, "Lyon") }
        // Item 400 has no locality, so it belongs to no place.
        dao.insertImages(run + shortRun + lyon + image(400, now))

        val places = TimeGroupBuilder(dao).buildTimeGroups()!!
        assertEquals(1, places.itemType)
        assertEquals(1, places.multipleData.size)
        // Only the twelve-item run survives, in its order 100..111, which is newest first.
        assertEquals(run.map { it.mediaId }, places.multipleData[0].map { it.mediaId })
    }

    @Test
    fun featuredRowsAreGroupedByYearAndAbsentWithoutAny() {
        // With no featured rows inserted, the builder returns null.
        assertNull(FeaturedGrouper(dao).buildFeatured())

        dao.insertFeaturedImages(listOf(
            FeaturedImageItem(1).apply { id = now - day; featuredPath = "2024" },
            FeaturedImageItem(2).apply { id = now; featuredPath = "2023" },
            FeaturedImageItem(3).apply { id = now - 2 * day; featuredPath = "2024" }))
        dao.insertFeaturedVideos(listOf(FeaturedVideoItem(4).apply { id = now; featuredPath = "2024" }))

        val featured = FeaturedGrouper(dao).buildFeatured()!!
        assertEquals(2, featured.itemType)
        val groups = featured.multipleData.map { group -> group.map { it.mediaId } }.toSet()
        // Comparing sets leaves the order of the groups open, but inside a group the ids run
        // newest first (4 and 1 are now and a day ago, 3 is two days ago), with the video mixed in
        // among the images.
        assertEquals(setOf(listOf(4, 1, 3), listOf(2)), groups)
    }
}
