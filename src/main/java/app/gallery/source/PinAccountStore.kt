package app.gallery.source

import android.content.Context
import android.content.SharedPreferences
import java.util.Locale

/**
 * The gallery's own preferences: the language the place names were decoded in, whether this
 * year's featured pictures were generated, and whether the database was migrated.
 */
class PinAccountStore private constructor(context: Context) {

    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("welnenor_preferences", Context.MODE_PRIVATE)

    /** Whether the language changed since the place names were last decoded. */
    fun isLanguageChange(): Boolean =
        preferences.getString(KEY_LANGUAGE, null) != Locale.getDefault().toLanguageTag()

    fun resetLanguageChange() {
        preferences.edit().putString(KEY_LANGUAGE, Locale.getDefault().toLanguageTag()).apply()
    }

    fun isFeaturedGenerated(): Boolean = preferences.getBoolean(KEY_FEATURED, false)

    fun markFeaturedGenerated() {
        preferences.edit().putBoolean(KEY_FEATURED, true).apply()
    }

    var migrated: Boolean
        get() = preferences.getBoolean(KEY_MIGRATED, false)
        set(value) = preferences.edit().putBoolean(KEY_MIGRATED, value).apply()

    /** The same store, under the name the view models use. */
    object PreferenceHelper {
        fun getInstance(context: Context): PinAccountStore = PinAccountStore.getInstance(context)
    }

    companion object {
        private const val KEY_LANGUAGE = "decoded_language"
        private const val KEY_FEATURED = "featured_generated"
        private const val KEY_MIGRATED = "migrated"

        @Volatile
        private var instance: PinAccountStore? = null

        @Synchronized
        fun getInstance(context: Context): PinAccountStore =
            instance ?: PinAccountStore(context).also { instance = it }
    }
}
