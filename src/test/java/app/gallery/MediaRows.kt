package app.gallery

import android.app.Application
import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import app.gallery.picker.viewmodel.HomeViewModel
import app.gallery.repository.GalleryRepository
import app.gallery.source.PinAccountStore
import app.gallery.source.util.GalleryFeatureFlags
import app.ui.callback.MediaSelectionListener
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import java.io.File
import com.android.providers.media.MediaProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test rows of the media provider stand-in, and a fresh gallery repository for each test.
 */
object MediaRows {

    val app: Application
        get() = RuntimeEnvironment.getApplication()

    /**
     * Registers the provider and drops the repository, the PIN store and the event bus a previous test
     * built. The old database stays open: a sync of the previous test may be opening it, and a close at
     * that moment deadlocks with Room's first open. A fresh bus keeps the previous test's screens from
     * reloading on this test's events, and delivers them on the main looper: the old bus may still wait
     * for a message that the looper's reset dropped.
     */
    fun setUp() {
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
        GalleryRepository::class.java.getDeclaredField("instance").apply {
            isAccessible = true
            set(null, null)
        }
        org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply {
            isAccessible = true
            set(null, null)
        }
        // The PIN and the featured flag stay with the preferences of the test that made the store. The
        // new store is made at once, so a sync the previous test left running gets this one.
        PinAccountStore::class.java.getDeclaredField("instance").apply {
            isAccessible = true
            set(null, null)
        }
        PinAccountStore.getInstance(app)
    }

    /** Inserts a row in the folder (relative to the external storage) and writes its file. */
    fun add(video: Boolean, folder: String, name: String, taken: Long): Uri {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, if (video) "video/mp4" else "image/jpeg")
            put(MediaStore.MediaColumns.DATE_TAKEN, taken)
            put(MediaStore.MediaColumns.DATE_MODIFIED, taken / 1000)
            put(MediaStore.MediaColumns.SIZE, 4)
            if (video) put(MediaStore.Video.Media.DURATION, 1000)
        }
        val collection = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val uri = app.contentResolver.insert(collection, values)!!
        app.contentResolver.openOutputStream(uri)!!.use { it.write(byteArrayOf(1, 2, 3, 4)) }
        return uri
    }

    /**
     * A picture already in the private album, as a move there leaves it: its file in the private folder,
     * its row flagged private in the gallery's database, no row in the provider, its folder in place.
     */
    fun addPrivate(mediaId: Int, folder: String, name: String, taken: Long) {
        file(folder, name).parentFile!!.mkdirs()
        val copy = File(GalleryFeatureFlags.FeatureSupport.hiddenDirectory(), name).apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val item = ImageItem(mediaId).apply {
            fileName = name
            mimeType = "image/jpeg"
            bucketName = File(folder).name
            path = file(folder, name).path
            id = taken
            hidden = true
            hiddenPath = copy.path
        }
        offMain { GalleryRepository.getInstance(app).database.getMediaDao().insertImage(item) }
    }

    /** Runs the block on another thread, as Room does not read on the main thread. */
    fun <T> offMain(block: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    /**
     * Runs the main looper, its clock moved on by the step each round, until the condition holds
     * (the gallery works on background threads).
     */
    fun waitFor(stepMillis: Long = 0, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(stepMillis))
            Thread.sleep(10)
        }
    }

    /** A view model over the rows, once the first scan has finished. */
    fun loadedViewModel(): HomeViewModel {
        val viewModel = HomeViewModel(app)
        val repository = GalleryRepository.getInstance(app)
        waitFor { !repository.isLoading }
        return viewModel
    }

    /** The next value the live data takes after start. */
    fun <T> LiveData<T>.next(start: () -> Unit): T {
        var seen: T? = null
        val observer = androidx.lifecycle.Observer<T> { seen = it }
        observeForever(observer)
        seen = null
        start()
        waitFor { seen != null }
        removeObserver(observer)
        return seen!!
    }

    fun file(folder: String, name: String) =
        File(android.os.Environment.getExternalStorageDirectory(), "$folder/$name")

    /** What the screens are told about added, removed and replaced items. */
    class Listener : MediaSelectionListener {
        var added: List<MediaItem>? = null
        var removed: List<MediaItem>? = null
        var replaced: Pair<List<MediaItem>, List<MediaItem>>? = null
        override fun onItemsAdded(addedList: MutableList<MediaItem>) { added = addedList }
        override fun onItemsRemoved(removedList: MutableList<MediaItem>) { removed = removedList }
        override fun onItemsReplaced(oldList: MutableList<MediaItem>, newList: MutableList<MediaItem>) {
            replaced = oldList to newList
        }
    }

    /** A Room database of the gallery in memory, open for one test. */
    class MemoryDatabase : org.junit.rules.ExternalResource() {
        lateinit var dao: com.fenvaro.photos.gallery.data.db.MediaDao
        private lateinit var database: com.fenvaro.photos.gallery.data.db.AppMediaDatabase

        override fun before() {
            database = androidx.room.Room.inMemoryDatabaseBuilder(
                app, com.fenvaro.photos.gallery.data.db.AppMediaDatabase::class.java
            ).allowMainThreadQueries().build()
            dao = database.getMediaDao()
        }

        override fun after() {
            database.close()
        }
    }
}
