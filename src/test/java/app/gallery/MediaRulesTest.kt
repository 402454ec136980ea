/*
 * Checks item file operations, bin expiry queries, album grouping and the language-change flag
 * directly on the items, the DAO and the album processor, with no view model. The rule gives each
 * test a fresh in-memory Room database, which the file operations also write to. MediaRows.setUp
 * resets the provider and the shared singletons before each test.
 */
package app.gallery

import app.gallery.source.PinAccountStore
import app.gallery.source.util.DateUtils
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import e.c.b.a.c.j.album.AlbumDataProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The rules the gallery's jobs rest on: private and bin files, the bin's 15 days, albums by bucket. */
@RunWith(RobolectricTestRunner::class)
class MediaRulesTest {

    /**
     * One day in milliseconds, 86,400,000, used to place items whole days back.
     */
    private val day = TimeUnit.DAYS.toMillis(1)
    /**
     * Taken once per test instance, so every item built in a test shares the same reference time.
     */
    private val now = System.currentTimeMillis()
    @get:Rule
    val database = MediaRows.MemoryDatabase()
    /**
     * Read through a getter because the rule only fills dao in before(), after the fields are
     * initialised.
     */
    private val dao get() = database.dao

    @Before
    fun setUp() {
        MediaRows.setUp()
    }

    /**
     * Writes a real provider row and file, then builds an unsaved ImageItem whose mediaId is the
     * row id from the URI's last segment and whose path points at that file.
     */
    private fun image(folder: String, name: String): ImageItem {
        val uri = MediaRows.add(false, folder, name, now)
        return ImageItem(uri.lastPathSegment!!.toInt()).apply {
            fileName = name
            path = MediaRows.file(folder, name).path
        }
    }

    @Test
    fun sameNamesGetNumberedInThePrivateAndBinFolders() {
        val first = image("DCIM/Camera", "a.jpg")
        val second = image("Pictures/Trip", "a.jpg")
        // Both hides must succeed, and the second meets a.jpg already in the private folder.
        assertTrue(first.hideFile(MediaRows.app.contentResolver, dao))
        assertTrue(second.hideFile(MediaRows.app.contentResolver, dao))
        assertEquals("a.jpg", File(first.hiddenPath!!).name)
        // The clash is resolved by numbering: the second copy becomes a(1).jpg while the first
        // keeps its name.
        assertEquals("a(1).jpg", File(second.hiddenPath!!).name)

        // A restore of a private item lands it in the bin, and the bin keeps the numbered name the
        // private folder gave it.
        assertTrue(first.restoreFile(MediaRows.app.contentResolver, dao))
        assertTrue(second.restoreFile(MediaRows.app.contentResolver, dao))
        assertEquals("a(1).jpg", File(second.recyclePath!!).name)
        assertTrue(second.inRecycleBin && !second.hidden)
    }

    @Test
    fun missingFilesAndPlainItemsAreRefused() {
        // Item 5 has a path, but no file was ever written there, so every operation on it must
        // fail.
        val gone = ImageItem(5).apply { fileName = "x.jpg"; path = MediaRows.file("DCIM", "x.jpg").path }
        assertFalse(gone.hideFile(MediaRows.app.contentResolver, dao))
        assertFalse(gone.restoreFile(MediaRows.app.contentResolver, dao))
        // A refused restore leaves no bin flag behind.
        assertFalse(gone.inRecycleBin)
        val plain = image("DCIM/Camera", "b.jpg")
        // An item that is neither private nor binned cannot be exported, and its file must stay
        // where it was.
        assertFalse(plain.exportFile(MediaRows.app.contentResolver, dao))
        assertTrue(File(plain.path!!).exists())
    }

    @Test
    fun theBinKeepsItemsFifteenDays() {
        // Binned items get a modifiedTime whole days back. Item 3 is a plain item that no bin
        // query should return.
        fun binned(id: Int, daysAgo: Int) = ImageItem(id).apply { inRecycleBin = true; modifiedTime = now - daysAgo * day }
        dao.insertImages(listOf(binned(1, 14), binned(2, 16), ImageItem(3)))
        // With the cut-off 15 days back, item 1 (14 days) is still inside the window and item 2
        // (16 days) has passed it.
        val cutOff = DateUtils.daysAgo(15)
        assertEquals(1, dao.countImagesSince(cutOff))
        // With the cut-off, getImagesByBucket returns the binned item still kept and
        // getRecentImages the one past it. Item 3 is in neither.
        assertEquals(listOf(1), dao.getImagesByBucket(cutOff).map { it.mediaId })
        assertEquals(listOf(2), dao.getRecentImages(cutOff).map { it.mediaId })
    }

    @Test
    fun albumsGroupByBucketWithTheNewestItemAsCover() {
        // Builds either kind with a bucket, a name, a path inside /storage/b<bucket>, and the
        // taken time in id.
        fun item(video: Boolean, id: Int, bucket: Int, taken: Long) =
            (if (video) VideoItem(id) else ImageItem(id)).apply {
                bucketId = bucket
                bucketName = "b$bucket"
                path = "/storage/b$bucket/$id"
                this.id = taken
            }
        // Bucket 10 gets image 1 (3 days back) and image 3 (now), and bucket 20 gets image 2.
        // Video 4 (2 days back) also joins bucket 10.
        val images = listOf(item(false, 1, 10, now - 3 * day), item(false, 2, 20, now - day), item(false, 3, 10, now))
        val videos = listOf(item(true, 4, 10, now - 2 * day))
        val processor = AlbumDataProcessor(images.map { it as ImageItem }, videos.map { it as VideoItem }, dao, MediaRows.app.contentResolver)

        // The albums come back with the bucket id as their type, 10 before 20.
        val albums = processor.getAlbumsByType(3, 0)
        assertEquals(listOf(10, 20), albums.map { it.type })
        val ten = processor.getAlbum(10)!!
        assertEquals(2, ten.imageCount)
        assertEquals(1, ten.videoCount)
        // Image 3 is the newest item of bucket 10, so it becomes the cover.
        assertEquals(3, ten.cover!!.mediaId)
        // The folder path is the parent directory of the items' paths.
        assertEquals("/storage/b10", ten.folderPath)
        // The album's items mix images and videos, newest first: 3 (now), 4 (2 days), 1 (3 days).
        assertEquals(listOf(3, 4, 1), processor.getAlbumMediaItems(ten).map { it.mediaId })
    }

    @Test
    fun aLanguageChangeIsNoticedUntilItsReset() {
        val store = PinAccountStore.getInstance(MediaRows.app)
        val locale = Locale.getDefault()
        try {
            // Resets first, so the flag starts false whatever an earlier test left in the store.
            store.resetLanguageChange()
            assertFalse(store.isLanguageChange())
            Locale.setDefault(Locale.JAPAN)
            assertTrue(store.isLanguageChange())
        } finally {
            // Restores the default locale so that later tests in the same JVM do not run in
            // Japanese.
            Locale.setDefault(locale)
        }
    }
}
