package app.ui.base

import androidx.appcompat.app.AppCompatActivity

/** Base of the gallery's activities. */
abstract class BaseActivity : AppCompatActivity() {
    /** True for dark system bars (a dark screen); the gallery's screens are light. */
    open fun navigationBarMode(): Boolean = false

    /** Whether the screen was opened from the gallery's simple mode (its "args" say so). */
    fun isSimpleMode(): Boolean = intent.getBundleExtra("args")?.getBoolean("key-is-simple-mode") ?: false
}
