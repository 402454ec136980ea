/*
 * Presents the gallery's media operations as one shared object. It builds a Room database and its
 * DAO, and an EventBus-backed change listener, then passes them to a MediaDataSource made by
 * DataSourceBuilder. Every interface member is forwarded to that delegate. Most suspend calls move
 * onto Dispatchers.IO with withContext, while getCurrentItems and the non-suspend members run on
 * the caller's thread. Changes the delegate reports through the listener reach subscribers as a
 * MemoryUpdateEvent on the default EventBus. Callers get the shared object from getInstance, and a
 * device still on schema 1 is upgraded by the companion's migration.
 */
package app.gallery.repository

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.gallery.event.MemoryUpdateEvent
import app.gallery.repository.builder.DataSourceBuilder
import app.gallery.source.DataChangeListener
import app.gallery.source.MediaDataSource
import app.gallery.source.ProgressCallback
import app.gallery.source.PinAccountStore.PreferenceHelper
import app.gallery.source.util.GalleryFeatureFlags.FeatureSupport
import app.gallery.source.util.PerfLog
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.MediaObject
import com.fenvaro.photos.gallery.data.bean.SearchResult
import com.fenvaro.photos.gallery.data.bean.TimeItem
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase
import com.fenvaro.photos.gallery.data.db.MediaDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lib.common.util.file.PathUtils
import org.greenrobot.eventbus.EventBus

/**
 * The private constructor leaves getInstance as the only way to create an instance. Properties
 * initialize in declaration order, so contentResolver must follow applicationContext, dao must
 * follow database, and dataSource must come after both dao and syncListener.
 */
class GalleryRepository private constructor(context: Context) : MediaDataSource {

    /**
     * Keeps whatever Context the first getInstance call passed, and holds it for as long as the
     * instance lives.
     */
    private val applicationContext: Context = context

    private val contentResolver: ContentResolver = applicationContext.contentResolver
    /**
     * Public, so other code can reach the DAOs directly without going through dataSource. Room's
     * build() does not open the file. The first query opens it and runs MIGRATION_1_2 if the
     * stored schema is version 1.
     */
    val database: AppMediaDatabase = Room.databaseBuilder(
        applicationContext,
        AppMediaDatabase::class.java,
        "welnenor-db"
    )
        .addMigrations(MIGRATION_1_2)
        .build()
    /**
     * The same DAO object is handed to the data source, so both read and write one database.
     */
    private val dao: MediaDao = database.getMediaDao()
    /**
     * Given to the builder so the data source can signal changes without depending on EventBus
     * itself.
     */
    private val syncListener: DataChangeListener = BusNotifier()

    /**
     * Every forwarded call below targets this object, and the repository adds no caching of its
     * own.
     */
    private val dataSource: MediaDataSource =
        DataSourceBuilder.newBuilder(applicationContext, contentResolver, dao, syncListener).build()

    /**
     * withContext suspends the caller until the delegate returns, and any exception from the
     * delegate is rethrown to the caller.
     */
    override suspend fun deleteItems(mediaItems: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSource.deleteItems(mediaItems)
        }
    }

    /**
     * Unlike the other suspend reads, this one does not switch dispatchers, so the delegate runs
     * on the caller's context.
     */
    override suspend fun getCurrentItems(): List<MediaItem> {
        return dataSource.getCurrentItems()
    }

    /**
     * A null target is passed through unchanged. A progress callback that the delegate calls
     * synchronously runs on an IO thread, so UI work inside it must switch threads.
     */
    override suspend fun moveToAlbum(
        target: AlbumItem?,
        mediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressCallback?
    ) {
        withContext(Dispatchers.IO) {
            dataSource.moveToAlbum(target, mediaItems, onProgressUpdateListener)
        }
    }

    override suspend fun restoreItems(mediaItems: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSource.restoreItems(mediaItems)
        }
    }

    /**
     * The item list and callback are passed untouched; the result comes from the delegate alone.
     */
    override suspend fun deletePermanently(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressCallback?
    ) {
        withContext(Dispatchers.IO) {
            dataSource.deletePermanently(mUpdatedMediaItems, onProgressUpdateListener)
        }
    }

    override suspend fun trashItems(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressCallback?
    ) {
        withContext(Dispatchers.IO) {
            dataSource.trashItems(mUpdatedMediaItems, onProgressUpdateListener)
        }
    }

    /**
     * Takes no items, so the delegate alone decides what counts as trash.
     */
    override suspend fun emptyTrash() {
        withContext(Dispatchers.IO) {
            dataSource.emptyTrash()
        }
    }

    /**
     * Returns the delegate's list as is, computed on an IO thread.
     */
    override suspend fun loadItemsPage(mediaType: Int): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            dataSource.loadItemsPage(mediaType)
        }
    }

    override suspend fun reloadAll() {
        withContext(Dispatchers.IO) {
            dataSource.reloadAll()
        }
    }

    override suspend fun getAlbumItems(albumItem: AlbumItem?): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            dataSource.getAlbumItems(albumItem)
        }
    }

    override suspend fun setFavorite(
        mUpdatedMediaItems: List<MediaItem>,
        isAddFavorite: Boolean,
        onProgressUpdateListener: ProgressCallback?
    ) {
        withContext(Dispatchers.IO) {
            dataSource.setFavorite(mUpdatedMediaItems, isAddFavorite, onProgressUpdateListener)
        }
    }

    /**
     * Non-suspend, so it runs synchronously on the calling thread.
     */
    override fun updateItemsCache(mediaItems: List<MediaItem>) {
        dataSource.updateItemsCache(mediaItems)
    }

    /**
     * Read from the delegate on every access, never stored here.
     */
    override val itemCount: Int
        get() = dataSource.itemCount

    override suspend fun searchAlbums(searchText: String?): List<SearchResult> {
        return withContext(Dispatchers.IO) {
            dataSource.searchAlbums(searchText)
        }
    }

    override suspend fun getItemByUri(uri: Uri?): MediaItem? {
        return withContext(Dispatchers.IO) {
            dataSource.getItemByUri(uri)
        }
    }

    override suspend fun queryAlbums(): List<SearchResult> {
        return withContext(Dispatchers.IO) {
            dataSource.queryAlbums()
        }
    }

    /**
     * Like itemCount, reflects the delegate's current value at each read.
     */
    override val trashCount: Int
        get() = dataSource.trashCount

    override suspend fun moveToPath(
        newAlbumName: String?,
        mediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressCallback?
    ) {
        withContext(Dispatchers.IO) {
            dataSource.moveToPath(newAlbumName, mediaItems, onProgressUpdateListener)
        }
    }

    /**
     * mediaType is forwarded unchanged; its meaning is defined by the delegate.
     */
    override suspend fun loadItemsByType(mediaType: Int): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            dataSource.loadItemsByType(mediaType)
        }
    }

    /**
     * Returns the delegate's grouping without altering the nested lists.
     */
    override suspend fun groupItemsByName(
        newAlbumName: String?,
        mediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressCallback?
    ): MutableList<MutableList<MediaItem>> {
        return withContext(Dispatchers.IO) {
            dataSource.groupItemsByName(newAlbumName, mediaItems, onProgressUpdateListener)
        }
    }

    override suspend fun loadAlbums(): List<SearchResult> {
        return withContext(Dispatchers.IO) {
            dataSource.loadAlbums()
        }
    }

    /**
     * The path check runs on the caller's thread before any dispatch. Kotlin's == is null-safe, so
     * an item is also skipped when both the parent path and the excluded path are null. For
     * example, "/a/b/c.jpg" has parent "/a/b" and is skipped when the excluded path is "/a/b".
     */
    override suspend fun updateItem(mediaItem: MediaItem) {
        // Items whose parent path matches the excluded path are not counted.
        if (PathUtils.getParentPath(mediaItem.path) == FeatureSupport.getClickExcludedPath()) return
        withContext(Dispatchers.IO) {
            dataSource.updateItem(mediaItem)
        }
    }

    override suspend fun insertItems(mediaItems: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSource.insertItems(mediaItems)
        }
    }

    override suspend fun copyItems(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressCallback?
    ) {
        withContext(Dispatchers.IO) {
            dataSource.copyItems(mUpdatedMediaItems, onProgressUpdateListener)
        }
    }

    /**
     * Synchronous pass-through, for use where suspending is not possible.
     */
    override fun notifyItemsChanged(mediaItems: List<MediaItem>) {
        dataSource.notifyItemsChanged(mediaItems)
    }

    override suspend fun loadRecentItems(mediaType: Int): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            dataSource.loadRecentItems(mediaType)
        }
    }

    /**
     * Both int arguments go to the delegate unchanged, and the repository does not validate their
     * range.
     */
    override suspend fun loadAlbumsPage(
        albumMode: Int,
        mediaType: Int
    ): List<AlbumItem> {
        return withContext(Dispatchers.IO) {
            dataSource.loadAlbumsPage(albumMode, mediaType)
        }
    }

    override suspend fun getAllItems(): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            dataSource.getAllItems()
        }
    }

    override suspend fun getAlbumItemsPage(
        albumItem: AlbumItem?,
        mediaType: Int
    ): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            dataSource.getAlbumItemsPage(albumItem, mediaType)
        }
    }

    /**
     * A null albumItem or name is forwarded to the delegate to handle.
     */
    override suspend fun renameAlbum(
        albumItem: AlbumItem?,
        newAlbumName: String?,
        onProgressUpdateListener: ProgressCallback?
    ) {
        withContext(Dispatchers.IO) {
            dataSource.renameAlbum(albumItem, newAlbumName, onProgressUpdateListener)
        }
    }

    override suspend fun groupAlbumItems(
        target: AlbumItem?,
        mediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressCallback?
    ): MutableList<MutableList<MediaItem>> {
        return withContext(Dispatchers.IO) {
            dataSource.groupAlbumItems(target, mediaItems, onProgressUpdateListener)
        }
    }

    override suspend fun loadAlbumInfos(): List<TimeItem> {
        return withContext(Dispatchers.IO) {
            dataSource.loadAlbumInfos()
        }
    }

    override suspend fun getAllMedia(): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            dataSource.getAllMedia()
        }
    }

    /**
     * Runs on the caller's thread, and the order of removal and addition is left to the delegate.
     */
    override fun replaceItems(
        removeItems: List<MediaItem>,
        addItems: List<MediaItem>
    ) {
        dataSource.replaceItems(removeItems, addItems)
    }

    /**
     * Synchronous, so the lookup blocks the calling thread for as long as the delegate takes.
     */
    override fun findAlbumByName(dirPath: String): AlbumItem? {
        return dataSource.findAlbumByName(dirPath)
    }

    override suspend fun getFavoriteItems(): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            dataSource.getFavoriteItems()
        }
    }

    override fun removeFromCache(mediaList: List<MediaItem>) {
        dataSource.removeFromCache(mediaList)
    }

    /**
     * Declared non-null, so the delegate must always supply an album.
     */
    override suspend fun getCurrentAlbum(): AlbumItem {
        return withContext(Dispatchers.IO) {
            dataSource.getCurrentAlbum()
        }
    }

    /**
     * Returns the delegate's mutable list directly, so callers share it with whatever the delegate
     * keeps.
     */
    override suspend fun filterItems(
        mediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressCallback?
    ): MutableList<MediaItem> {
        return withContext(Dispatchers.IO) {
            dataSource.filterItems(mediaItems, onProgressUpdateListener)
        }
    }

    override suspend fun loadSuggestions(): List<MediaObject> {
        return withContext(Dispatchers.IO) {
            dataSource.loadSuggestions()
        }
    }

    // Logs the result on every read, so frequent polling logs once per poll.
    override val isLoading: Boolean
        get() = dataSource.isLoading.also {
            // `also` returns the delegate's value unchanged after logging it.
            PerfLog.Logger.log("DataSourceSync", "dataPreloading: $it")
        }

    override suspend fun hideItems(mediaList: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSource.hideItems(mediaList)
        }
    }

    /**
     * Synchronous check; the callback is only handed to the delegate.
     */
    override fun isOperationRunning(
        progressCallback: ProgressCallback?
    ): Boolean {
        return dataSource.isOperationRunning(progressCallback)
    }

    override suspend fun sortItems(
        mediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressCallback?
    ): MutableList<MediaItem> {
        return withContext(Dispatchers.IO) {
            dataSource.sortItems(mediaItems, onProgressUpdateListener)
        }
    }

    /**
     * Runs on the caller's thread, and subsequent reads depend on how the delegate refills.
     */
    override fun invalidateCache() {
        dataSource.invalidateCache()
    }

    /**
     * Posts a new MemoryUpdateEvent with no payload, so subscribers must re-query to learn what
     * changed. Posting happens on whatever thread the delegate calls from, and EventBus then
     * delivers according to each subscriber's thread mode.
     */
    private class BusNotifier : DataChangeListener {
        override fun onDataChanged() {
            EventBus.getDefault().post(MemoryUpdateEvent())
        }
    }

    /**
     * Holds the single shared instance and the one schema migration registered on the database
     * builder.
     */
    companion object {

        // Schema 1 -> 2: location and click-count columns on ImageItem and
        // VideoItem, plus the FeaturedImageItem and FeaturedVideoItem tables.
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            // Room runs each migration inside a transaction, so a failing statement leaves schema
            // 1 intact. The new NOT NULL columns need DEFAULT 0 because SQLite cannot add a NOT
            // NULL column to a table with existing rows without a default.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN address TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN admin TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN locality TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN thoroughfare TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN countryName TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN address TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN admin TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN locality TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN thoroughfare TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN countryName TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0")
                // Both featured tables are created with IF NOT EXISTS and must match their entity
                // definitions, or Room's schema check fails after the migration. The image table
                // has orientation, and the video table has duration and resolution instead.
                database.execSQL("CREATE TABLE IF NOT EXISTS 'FeaturedImageItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'orientation' INTEGER NOT NULL,'featuredYear' TEXT)")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'FeaturedVideoItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'duration' INTEGER NOT NULL,'resolution' TEXT,'featuredYear' TEXT)")

                // Flags the migration in the preferences when a repository already exists.
                instance?.let {
                    // If the migration runs before getInstance has stored the instance, no flag is
                    // written.
                    PreferenceHelper.getInstance(it.applicationContext).migrated = true
                }
            }
        }

        /**
         * Assigned only inside getInstance while holding the companion's lock; the migration reads
         * it without that lock.
         */
        private var instance: GalleryRepository? = null

        @Synchronized
        fun getInstance(applicationContext: Context): GalleryRepository {
            if (instance == null) {
                instance = GalleryRepository(applicationContext)
            }
            // The !! cannot throw here, because the field was set just above while holding the
            // same lock.
            return instance!!
        }
    }

}
