/*
 * Sets up WelneNor during androidx.startup, but only if storage permission is already granted;
 * otherwise it hands back the instance uninitialized. It declares no dependencies on other
 * initializers.
 */
package com.fenvaro.photos.gallery.startup

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import welnenor.WelneNor
import photos.util.StoragePermissions

class WelneNorInitializer : Initializer<WelneNor> {
    override fun create(context: Context): WelneNor {
        if (StoragePermissions.hasStoragePermissions(context)) {
            val application = context.applicationContext as Application
            WelneNor.obtainInstance().initialize(application)
        }
        return WelneNor.obtainInstance()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return mutableListOf()
    }
}
