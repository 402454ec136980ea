/*
 * Lists the storage permissions the app needs and checks whether all of them are granted.
 */
package photos.util

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import app.gallery.source.util.GalleryFeatureFlags.FeatureSupport
import java.util.ArrayList

object StoragePermissions {

    val storagePermissions: Array<String>
        get() {
            // With scoped storage only read access is requested; otherwise write access is added.
            if (FeatureSupport.isScopedStorage()) {
                return arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            return arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

    fun hasStoragePermissions(context: Context): Boolean {
        // Before Android 6.0 permissions are granted at install time, so there is nothing to check
        // at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        val permissions = storagePermissions
        val listPermissionsNeeded = ArrayList<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission)
            }
        }
        // True only when no permission in the list was denied.
        return listPermissionsNeeded.size == 0
    }

}
