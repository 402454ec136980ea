/*
 * Drives the media select screen under Robolectric. The gallery home is started on HomeRows' three
 * picture rows with the storage permissions granted. The intent it sends through
 * WelneNor.startSelectActivity is replayed into a freshly built WelneNorSelectActivity. Taps on
 * the picker list are then checked against the done button's enabled state and the URIs it
 * returns. The helpers are used in order: start builds the screen, list waits for its rows and
 * lays them out, and tap clicks one laid-out row.
 */
package com.fenvaro.photos.gallery.common.ui.picker

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.gallery.MediaRows.waitFor
import com.fenvaro.photos.gallery.ui.HomeRows
import filter.camera.snap.photo.video.panorama.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import photos.util.StoragePermissions
import welnenor.WelneNor

@RunWith(RobolectricTestRunner::class)
class PickersTest {

    /**
     * Builds the activity from the given intent. When caller is true, the calling component is set
     * on the shadow before setup(), so it is already in place while the activity's creation code
     * runs.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent, caller: Boolean = false): T {
        val controller = Robolectric.buildActivity(type, intent)
        if (caller) shadowOf(controller.get()).setCallingActivity(ComponentName("caller", "Caller"))
        return controller.setup().get()
    }

    /**
     * Polls until the adapter reports exactly count items. It then measures and lays the list out
     * at 1080x4000 so that view holders exist; without that, findViewHolderForAdapterPosition
     * returns null and tap fails on its !!.
     */
    private fun list(activity: Activity, count: Int): RecyclerView {
        val list: RecyclerView = activity.findViewById(R.id.picker_list)!!
        waitFor { list.adapter?.itemCount == count }
        HomeRows.layOut(list)
        return list
    }

    /**
     * The position must already be laid out by list, otherwise the !! throws.
     */
    private fun tap(list: RecyclerView, position: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun selectKeepsBetweenMinAndMaxPickedAndReturnsThem() {
        val home = HomeRows.start(thirdIsVideo = false)
        shadowOf(home.application).grantPermissions(*StoragePermissions.storagePermissions)
        // Returns true once the select screen has been started; the numeric arguments are passed
        // as they stand.
        assertTrue(WelneNor.startSelectActivity(home, 7, 1, 2, 2, false))
        // nextStartedActivity is the intent that startSelectActivity sent from the home screen.
        val select = start(WelneNorSelectActivity::class.java, shadowOf(home).nextStartedActivity, caller = true)
        val media = list(select, 3)
        val done: View = select.findViewById(R.id.picker_done)!!
        // One pick leaves done disabled. After three taps the result below holds two URIs, so the
        // screen does not simply accept every tap.
        tap(media, 0)
        assertFalse(done.isEnabled)
        tap(media, 1)
        tap(media, 2)
        assertTrue(done.isEnabled)
        done.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        // The picked URIs come back under "key-result-uris"; here that is 2 of the 3 tapped rows.
        assertEquals(2, shadowOf(select).resultIntent.getParcelableArrayListExtra<Uri>("key-result-uris")!!.size)
    }
}
