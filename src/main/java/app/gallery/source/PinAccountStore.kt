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
    /** The private album's PIN (kept under the name "email"), null until one is set. */
    fun getEmail(): String? = preferences.getString(KEY_PIN, null)

    fun setEmail(pin: String?) {
        preferences.edit().putString(KEY_PIN, pin).apply()
    }

    /** Whether the private album's first-use tip has been confirmed. */
    fun isPinSet(): Boolean = preferences.getBoolean(KEY_PRIVACY, false)

    fun setPrivacyEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_PRIVACY, enabled).apply()
    }

    /** The page (or simple-mode tab) the gallery showed last. */
    fun getLastPage(): Int = preferences.getInt(KEY_LAST_PAGE, 0)

    fun setLastPage(page: Int) {
        preferences.edit().putInt(KEY_LAST_PAGE, page).apply()
    }

    object PreferenceHelper {
        fun getInstance(context: Context): PinAccountStore = PinAccountStore.getInstance(context)
    }

    companion object {
        private const val KEY_LANGUAGE = "decoded_language"
        private const val KEY_FEATURED = "featured_generated"
        private const val KEY_MIGRATED = "migrated"
        private const val KEY_PIN = "private_pin"
        private const val KEY_PRIVACY = "private_tip_confirmed"
        private const val KEY_LAST_PAGE = "last_page"

        @Volatile
        private var instance: PinAccountStore? = null

        @Synchronized
        fun getInstance(context: Context): PinAccountStore =
            instance ?: PinAccountStore(context).also { instance = it }
    }
}
