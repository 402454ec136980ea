/*
 * Checks the activity that handles another app's VIEW intent for one image row added to the media
 * provider. setUp adds the row and builds the intent from its URI with type image/jpeg. The first
 * test checks that the manifest resolves the intent. It then drives the started activity's title,
 * full-screen toggle, share, set-as and info actions. The second test sends an intent with a
 * different action and expects the activity to finish at once.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.gallery.MediaRows
import app.gallery.MediaRows.add
import app.gallery.MediaRows.waitFor
import filter.camera.snap.photo.video.panorama.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The outside viewer: another app's VIEW of an image row of the media provider. */
@RunWith(RobolectricTestRunner::class)
class ActionViewActivityTest {

    /**
     * The taken time is built in the default time zone at midday, so the title is expected to show
     * that calendar day.
     */
    private val taken = java.util.Calendar.getInstance().apply { set(2024, java.util.Calendar.MARCH, 5, 12, 0) }.timeInMillis
    private lateinit var view: Intent

    @Before
    fun setUp() {
        MediaRows.setUp()
        // add returns the new row's content URI, which becomes the intent's data together with the
        // JPEG type.
        view = Intent(Intent.ACTION_VIEW).setDataAndType(add(false, "DCIM/Camera", "a.jpg", taken), "image/jpeg")
    }

    @Test
    fun viewShowsTheImageDatedTogglesFullScreenSharesSetsAndInforms() {
        // queryIntentActivities matches the manifest's intent filters, so this proves the app
        // offers itself for this VIEW.
        val resolved = MediaRows.app.packageManager.queryIntentActivities(view, 0).map { it.activityInfo.name }
        assertTrue(resolved.contains(ActionViewActivity::class.java.name))

        val activity = Robolectric.buildActivity(ActionViewActivity::class.java, view).setup().get()
        val image: View = activity.findViewById(R.id.iv_pager_image)!!
        // The image is not shown at once, so waitFor polls until it becomes visible.
        waitFor { image.visibility == View.VISIBLE }
        assertEquals("2024-03-05", activity.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        val toolbar: Toolbar = activity.findViewById(R.id.welnenor_detail_toolbar)!!
        val bottomBar: View = activity.findViewById(R.id.bottom_bar)!!
        assertEquals(View.VISIBLE, bottomBar.visibility)

        image.performClick()
        // One tap hides the bars for full screen, with the toolbar INVISIBLE and the bottom bar
        // GONE. A second tap shows both again.
        assertEquals(View.INVISIBLE, toolbar.visibility)
        assertEquals(View.GONE, bottomBar.visibility)
        image.performClick()
        assertEquals(View.VISIBLE, toolbar.visibility)
        assertEquals(View.VISIBLE, bottomBar.visibility)

        activity.findViewById<View>(R.id.share)!!.performClick()
        // Share starts a chooser, and the actual SEND intent is carried in its EXTRA_INTENT.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)

        activity.findViewById<View>(R.id.set)!!.performClick()
        val set = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_ATTACH_DATA, set.action)

        // Here the info sheet lands in the activity's own fragment manager, while the grid detail
        // viewer puts it under the fragment's child manager. The idle runs the sheet's
        // transaction.
        toolbar.menu.performIdentifierAction(R.id.action_view_info, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<MediaInfoSheet>().single().requireView()
        assertEquals("a.jpg", sheet.findViewById<TextView>(R.id.info_name)!!.text.toString())
    }

    @Test
    fun anythingButAViewWithDataCloses() {
        // A SEND intent with no data.
        val activity = Robolectric.buildActivity(ActionViewActivity::class.java, Intent(Intent.ACTION_SEND)).setup().get()
        assertTrue(activity.isFinishing)
    }
}
