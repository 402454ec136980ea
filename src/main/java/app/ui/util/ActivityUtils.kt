package app.ui.util

import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.gallery.source.util.GalleryFeatureFlags
import app.ui.AnimRes
import app.ui.ColorIds
import app.ui.helper.StatusBarUtils

/**
 * Builds one transaction on supportFragmentManager with the four AnimRes animations for the
 * fragment in containerViewId; addToBackStack(null) runs only when addToBackStack is true.
 */
fun AppCompatActivity.addFragmentInActivity(
    fragment: Fragment,
    containerViewId: Int,
    tag: String?,
    addToBackStack: Boolean = true
) {
    val transaction = supportFragmentManager.beginTransaction() // Use support fragment manager
        .setCustomAnimations(AnimRes.enter, AnimRes.exit, AnimRes.popEnter, AnimRes.popExit)
        .add(containerViewId, fragment, tag)

    if (addToBackStack) {
        transaction.addToBackStack(null)
    }
    transaction.commit()
}

/** Puts the fragment in containerViewId in place of what it holds, tagged tag. */
fun replaceFragment(activity: AppCompatActivity, fragment: Fragment, containerViewId: Int, tag: String?) {
    activity.supportFragmentManager.beginTransaction()
        .setCustomAnimations(AnimRes.enter, AnimRes.exit, AnimRes.popEnter, AnimRes.popExit)
        .replace(containerViewId, fragment, tag)
        .commit()
}

/**
 * Extension function for Activity to achieve full screen, transparent status bar,
 * and transparent navigation bar based on color scheme (dark/light).
 */
fun AppCompatActivity.immerseNavigationBar(dark: Boolean) {
    // Full screen with the content drawn under transparent system bars; dark picks the bar color
    // and, on light screens, dark icons.
    val window = window

    // 1. Set soft input mode (Adjust pan)
    window.setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
    )

    // 2. Clear Fullscreen and Translucent Navigation Bar Flags
    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    // A window with FLAG_TRANSLUCENT_NAVIGATION ignores navigationBarColor, so it is cleared
    // before the color is set below.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

    var decorView: View = window.decorView
    // Flags are read from the decor view; light flags already set are cleared when dark is true.
    var systemUiVisibility: Int = decorView.systemUiVisibility

    val sdk = Build.VERSION.SDK_INT
    // 3. System Bar Translucency (API Level < 23 uses StatusBarUtils)
    if (sdk < Build.VERSION_CODES.M) {
        // Below API 23 the light status bar flag does not exist, so translucency goes through
        // StatusBarUtils instead.
        StatusBarUtils.setTranslucentStatus(this)
    }

    // 4. Apply layout flags so content is drawn behind the system bars (always applied)
    systemUiVisibility = systemUiVisibility or
            // LAYOUT_STABLE keeps the reported insets fixed when the bars show or hide, so content
            // does not jump.
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE

    // 5. Apply Color Scheme and Light Status Bar Flag (API M+)
    if (sdk >= Build.VERSION_CODES.M) {
        if (!dark) {
            // In light mode: enforce dark icons (Light Status Bar)
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

            // Dark navigation bar icons as well where available
            val isSupported = GalleryFeatureFlags.FeatureSupport.isSupported()
            // Either the feature flag or API 26+ is enough to add the light navigation bar flag.
            if (isSupported || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val lightNavigationBar = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                systemUiVisibility = systemUiVisibility or lightNavigationBar
            }
        } else {
            // In dark mode: clear light flags left from an earlier call
            systemUiVisibility = systemUiVisibility and
                    (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR).inv()
        }
    }

    // 6. Handle Display Cutout for API Level 28+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // Android P
        // The attributes are changed and then assigned back, because only the assignment makes the
        // window apply them.
        val lp = window.attributes
        lp.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.attributes = lp
    }

    // 7. Apply the final system UI flags
    decorView.systemUiVisibility = systemUiVisibility

    // 8. Set System Bar Colors (API Level 21+)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Add flag to allow setting colors
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // Both bars get the same color, taken from ColorIds by scheme.
        val barColor = if (dark) {
            ContextCompat.getColor(this, ColorIds.systemBarDark)
        } else {
            ContextCompat.getColor(this, ColorIds.systemBarLight)
        }

        window.navigationBarColor = barColor
        window.statusBarColor = barColor // Also set status bar color

    } else {
        // Below API 21 bar colors cannot be set, so only a translucent status bar is requested.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}
