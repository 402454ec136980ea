package com.fenvaro.photos.gallery.data.db

import androidx.room.RoomDatabase

/**
 * Room database whose only exposed accessor is the media DAO.
 */
abstract class AppMediaDatabase : RoomDatabase() {
    abstract fun getMediaDao(): MediaDao
}
