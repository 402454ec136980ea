/*
 * Holds the context, resolver, DAO and change listener given to newBuilder, and build passes them
 * straight to DataSourceSync; the private constructor leaves newBuilder as the only way to get a
 * builder.
 */
package app.gallery.repository.builder

import android.content.ContentResolver
import android.content.Context
import app.gallery.source.DataChangeListener
import app.gallery.source.DataSourceSync
import app.gallery.source.MediaDataSource
import com.fenvaro.photos.gallery.data.db.MediaDao

/**
 * Builds the gallery's data source over MediaStore and the Room DAO.
 */
class DataSourceBuilder private constructor(
    private val context: Context,
    private val contentResolver: ContentResolver,
    private val mediaDao: MediaDao,
    private val listener: DataChangeListener
) {

    /**
     * Each call makes a new DataSourceSync over the same four objects.
     */
    fun build(): MediaDataSource = DataSourceSync(context, contentResolver, mediaDao, listener)

    companion object {
        fun newBuilder(
            context: Context,
            contentResolver: ContentResolver,
            mediaDao: MediaDao,
            listener: DataChangeListener
        ) = DataSourceBuilder(context, contentResolver, mediaDao, listener)
    }
}
