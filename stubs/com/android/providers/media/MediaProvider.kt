/*
 * Unlike the platform's media provider, this stub checks no caller permission before a query,
 * insert, update, delete or openFile.
 */
package com.android.providers.media

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException

/**
 * Stand-in for the system media provider (authority "media"), which Robolectric lacks. It keeps
 * the rows of the images and video collections in an in-memory SQLite database and their files on
 * the external storage, and answers query (selection, sort and the trashed match; the thumbnail
 * tables are empty), insert, update, delete and openFile like MediaStore does for these columns,
 * notifying observers of each change.
 * Tests and the app's run register it for the authority "media".
 */
class MediaProvider : ContentProvider() {

    private lateinit var database: SQLiteDatabase

    override fun onCreate(): Boolean {
        // create(null) opens a database with no file behind it, so rows vanish with the provider,
        // unlike the platform's, whose database is kept on disk.
        database = SQLiteDatabase.create(null)
        for (table in TABLES) {
            database.execSQL(
                "CREATE TABLE $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMNS.joinToString(", ") { (name, type) -> "$name $type" } + ")"
            )
        }
        database.execSQL("CREATE TABLE ids (_id INTEGER PRIMARY KEY AUTOINCREMENT)")
        return true
    }

    /**
     * Audio, downloads and the general files collection match no pattern and throw
     * IllegalArgumentException here, while the platform's provider serves them.
     */
    private fun table(uri: Uri): String = when (MATCHER.match(uri)) {
        IMAGES, IMAGE_ID -> TABLES[0]
        VIDEOS, VIDEO_ID -> TABLES[1]
        else -> throw IllegalArgumentException("Unknown URI $uri")
    }

    private fun isItem(uri: Uri) = MATCHER.match(uri).let { it == IMAGE_ID || it == VIDEO_ID }

    private fun collection(uri: Uri): Uri =
        if (isItem(uri)) uri.buildUpon().path(uri.path!!.substringBeforeLast('/')).clearQuery().build() else uri

    /** The selection of the uri: its row for an item uri, and the caller's selection. */
    private fun where(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        if (!isItem(uri)) return selection to args
        val byId = "_id = ?"
        val id = uri.lastPathSegment!!
        return if (selection.isNullOrEmpty()) byId to arrayOf(id)
        else "($selection) AND $byId" to ((args ?: emptyArray()) + id)
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        queryArgs: Bundle?,
        cancellationSignal: CancellationSignal?
    ): Cursor {
        // This stand-in makes no thumbnails, so their tables are always empty.
        if (MATCHER.match(uri) == THUMBNAILS) return MatrixCursor(projection ?: arrayOf(MediaStore.MediaColumns.DATA))
        var selection = queryArgs?.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)
        val trashed = when (queryArgs?.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_DEFAULT)) {
            MediaStore.MATCH_ONLY -> "is_trashed = 1"
            MediaStore.MATCH_INCLUDE -> null
            else -> "is_trashed = 0"
        }
        if (trashed != null && !isItem(uri)) {
            selection = if (selection.isNullOrEmpty()) trashed else "($selection) AND $trashed"
        }
        val (where, args) = where(uri, selection, queryArgs?.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS))
        val cursor = database.query(
            table(uri), projection, where, args, null, null,
            queryArgs?.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER)
        )
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor = query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null)

    /** Keeps the known columns and derives the file's name, folder and bucket from its path. */
    private fun rowValues(table: String, values: ContentValues?, inserting: Boolean): ContentValues {
        val row = ContentValues()
        values?.keySet()?.filter { key -> COLUMNS.any { it.first == key } }?.forEach { key ->
            row.putObject(key, values.get(key))
        }
        if (inserting && row.getAsString(MediaStore.MediaColumns.DATA) == null) {
            val folder = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                ?: if (table == TABLES[0]) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_MOVIES
            val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "${System.currentTimeMillis()}"
            row.put(MediaStore.MediaColumns.DATA, File(File(Environment.getExternalStorageDirectory(), folder), name).path)
        }
        row.getAsString(MediaStore.MediaColumns.DATA)?.let { path ->
            val file = File(path)
            val parent = file.parentFile!!
            parent.mkdirs()
            row.put(MediaStore.MediaColumns.BUCKET_ID, parent.path.lowercase().hashCode())
            row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent.name)
            row.put(MediaStore.MediaColumns.RELATIVE_PATH,
                parent.path.removePrefix(Environment.getExternalStorageDirectory().path).trim('/') + "/")
            if (inserting || !row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            }
            if (inserting && row.getAsString(MediaStore.MediaColumns.TITLE) == null) {
                row.put(MediaStore.MediaColumns.TITLE, file.nameWithoutExtension)
            }
        }
        if (inserting && row.getAsLong(MediaStore.MediaColumns.DATE_ADDED) == null) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        }
        return row
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val table = table(uri)
        // As in MediaStore's one files table, ids count up across images and videos and a freed id is
        // never given again: each comes from a row added to the ids table, whose AUTOINCREMENT never reuses one.
        val row = rowValues(table, values, true).apply { put("_id", database.insert("ids", "_id", null)) }
        val id = database.insert(table, null, row)
        if (id < 0) return null
        val item = ContentUris.withAppendedId(collection(uri), id)
        context!!.contentResolver.notifyChange(item, null)
        return item
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs)
        val count = database.update(table(uri), rowValues(table(uri), values, false), where, args)
        if (count > 0) context!!.contentResolver.notifyChange(uri, null)
        return count
    }

    /** Deletes the rows and, as MediaStore does, their files. */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs)
        database.query(table(uri), arrayOf(MediaStore.MediaColumns.DATA), where, args, null, null, null).use { c ->
            while (c.moveToNext()) c.getString(0)?.let { File(it).delete() }
        }
        val count = database.delete(table(uri), where, args)
        if (count > 0) context!!.contentResolver.notifyChange(uri, null)
        return count
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val (where, args) = where(uri, null, null)
        val path = database.query(table(uri), arrayOf(MediaStore.MediaColumns.DATA), where, args, null, null, null)
            .use { c -> if (c.moveToFirst()) c.getString(0) else null }
            ?: throw FileNotFoundException("No file for $uri")
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode))
    }

    /**
     * A collection uri gives null here, whereas the platform's provider answers with the
     * collection's directory type, such as vnd.android.cursor.dir/image.
     */
    override fun getType(uri: Uri): String? {
        if (!isItem(uri)) return null
        val (where, args) = where(uri, null, null)
        return database.query(table(uri), arrayOf(MediaStore.MediaColumns.MIME_TYPE), where, args, null, null, null)
            .use { c -> if (c.moveToFirst()) c.getString(0) else null }
    }

    companion object {
        private const val IMAGES = 1
        private const val IMAGE_ID = 2
        private const val VIDEOS = 3
        private const val VIDEO_ID = 4
        private const val THUMBNAILS = 5

        private val TABLES = arrayOf("images", "video")

        private val COLUMNS = listOf(
            "_data" to "TEXT", "_display_name" to "TEXT", "title" to "TEXT", "mime_type" to "TEXT",
            "relative_path" to "TEXT", "bucket_id" to "INTEGER", "bucket_display_name" to "TEXT",
            "datetaken" to "INTEGER", "date_added" to "INTEGER", "date_modified" to "INTEGER",
            "date_expires" to "INTEGER", "width" to "INTEGER", "height" to "INTEGER",
            "orientation" to "INTEGER", "_size" to "INTEGER", "latitude" to "REAL", "longitude" to "REAL",
            "resolution" to "TEXT", "duration" to "INTEGER", "is_trashed" to "INTEGER NOT NULL DEFAULT 0"
        )

        /**
         * The volume segment is a wildcard, so internal and external uris share one table, while
         * the platform keeps the internal volume in a database of its own.
         */
        private val MATCHER = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES)
            addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGE_ID)
            addURI(MediaStore.AUTHORITY, "*/video/media", VIDEOS)
            addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_ID)
            addURI(MediaStore.AUTHORITY, "*/images/thumbnails", THUMBNAILS)
            addURI(MediaStore.AUTHORITY, "*/video/thumbnails", THUMBNAILS)
        }
    }
}
