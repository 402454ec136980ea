package app.ui.base

import androidx.appcompat.app.AppCompatActivity

/** Base of the gallery's activities. */
abstract class BaseActivity : AppCompatActivity() {
    /** True for dark system bars (a dark screen); the gallery's screens are light. */
    open fun navigationBarMode(): Boolean = false
}
