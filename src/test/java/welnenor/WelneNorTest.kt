/*
 * Drives the WelneNor entry points under Robolectric against media rows seeded through MediaRows:
 * the startup initializer, album observation, restoring a private album, and launching the detail
 * and picker screens. Storage access stays denied until grantStorage grants read and write
 * permission on the shadow application, which lets the tests show that the initializer and both
 * launch calls refuse without it. Results that arrive later are polled for with waitFor rather
 * than asserted at once.
 */
package welnenor

import android.Manifest
import android.app.Activity
import androidx.startup.AppInitializer
import app.gallery.MediaRows
import app.gallery.MediaRows.add
import app.gallery.MediaRows.file
import app.gallery.MediaRows.offMain
import app.gallery.MediaRows.waitFor
import app.gallery.repository.GalleryRepository
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity
import com.fenvaro.photos.gallery.common.ui.picker.WelneNorSelectActivity
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.startup.WelneNorInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The WelneNor API that the camera and other screens call. */
@RunWith(RobolectricTestRunner::class)
class WelneNorTest {

    /**
     * Read once per test instance, and rows are dated relative to it, so b.jpg is 1000 ms older
     * than a.jpg.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        MediaRows.setUp()
    }

    private fun grantStorage() {
        shadowOf(MediaRows.app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * get(null) reads the static field, so this reports whether the repository singleton exists
     * without calling getInstance.
     */
    private fun repositoryBuilt() = GalleryRepository::class.java.getDeclaredField("instance")
        .apply { isAccessible = true }.get(null) != null

    @Test
    fun initializerStartsTheGalleryOnlyWithStorageAccess() {
        AppInitializer.getInstance(MediaRows.app).initializeComponent(WelneNorInitializer::class.java)
        assertFalse(repositoryBuilt())
        grantStorage()
        // AppInitializer keeps components it has already initialized and would not run create
        // again, so the retry calls create on a fresh initializer.
        WelneNorInitializer().create(MediaRows.app)
        assertTrue(repositoryBuilt())
    }

    @Test
    fun observedAlbumFollowsTheTables() {
        add(false, "DCIM/Camera", "a.jpg", now)
        add(false, "DCIM/Camera", "b.jpg", now - 1000)
        val repository = GalleryRepository.getInstance(MediaRows.app)
        waitFor { !repository.isLoading }

        var album: AlbumItem? = null
        // observeForever needs no lifecycle owner, and the observer stays attached for the rest of
        // the test.
        WelneNor.obtainInstance().observeAlbumItem(MediaRows.app, file("DCIM", "Camera").path)
            .observeForever { album = it }
        waitFor { album != null }
        assertEquals(2, album!!.imageCount)

        val bucket = album!!.type
        // Writes straight into the repository's database off the main thread, using the album's
        // type as bucket, so the observed album must follow the table itself: 2 images become 3,
        // and media id 77 becomes the cover.
        offMain { repository.database.getMediaDao().insertImage(ImageItem(77).apply { bucketId = bucket; id = now + 1 }) }
        waitFor { album!!.imageCount == 3 }
        assertEquals(77, album!!.cover!!.mediaId)
    }

    @Test
    fun privateAlbumIsRestoredForTheCamera() {
        grantStorage()
        MediaRows.addPrivate(101, "DCIM/Camera", "a.jpg", now)
        val dao = GalleryRepository.getInstance(MediaRows.app).database.getMediaDao()
        waitFor { !GalleryRepository.getInstance(MediaRows.app).isLoading }

        WelneNor.restoreAllPrivateAlbum(MediaRows.app, null)
        waitFor { offMain { dao.countImages() } == 0 }
        assertTrue(file("DCIM/Camera", "a.jpg").exists())
    }

    @Test
    fun detailAndPickerIntentsNeedStorageAccess() {
        val uri = add(false, "DCIM/Camera", "a.jpg", now)
        val repository = GalleryRepository.getInstance(MediaRows.app)
        waitFor { !repository.isLoading }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        assertFalse(WelneNor.openDetailIfPermitted(activity, uri, null))
        assertFalse(WelneNor.startSelectActivity(activity, 7, 1, 1, 9, false))
        assertNull(shadowOf(activity).nextStartedActivity)

        grantStorage()
        assertTrue(WelneNor.openDetailIfPermitted(activity, uri, file("DCIM", "Camera").path))
        // Each next-started call takes the intent off the shadow's queue, so the earlier null
        // shows that nothing was launched without permission.
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(GalleryDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(uri, detail.data)
        val args = detail.getBundleExtra("args")!!
        assertEquals("welnenor.intent.action.Go2DetailNoPri", args.getString("args-intent-action"))
        assertNotNull(args.getParcelable<AlbumItem>("args-album-item"))

        // Arguments by position: 7 returns as the request code, 9 as key-max-picked, and true as
        // key-video-contain-4k.
        assertTrue(WelneNor.startSelectActivity(activity, 7, 1, 1, 9, true))
        val select = shadowOf(activity).nextStartedActivityForResult
        assertEquals(7, select.requestCode)
        assertEquals(WelneNorSelectActivity::class.java.name, select.intent.component!!.className)
        assertEquals("welnenor.intent.action.SELECT", select.intent.action)
        assertEquals(9, select.intent.getIntExtra("key-max-picked", 0))
        assertTrue(select.intent.getBooleanExtra("key-video-contain-4k", false))
    }
}
