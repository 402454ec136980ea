/*
 * Checks the companion-package gate in ImageUtils.canEdit. While the package is absent, the call
 * answers false and shows a dialog. Once the shadow package manager has it installed, the call
 * answers true with no dialog. canEdit() here fixes every argument except the activity. The last
 * step checks that the mode dialog's Free entry starts an activity whose key_editor_type extra is
 * "Free".
 */
package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.Uri;

import com.fenvaro.lib.photos.editor.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CompanionAppGateTest {

    /**
     * The two strings are the texts passed in for the install dialog; the Uri list is empty.
     */
    private static boolean canEdit(PhotoEditorActivity activity) {
        return ImageUtils.canEdit(activity, "photoEditor", PhotoEditorLauncher.defaultPackage, null,
                "Get the app", "It brings this tool", new ArrayList<Uri>(), null, -1, "Single", null, false);
    }

    @Test
    public void theToolsOfTheCompanionAppOpenOnlyOnceItIsInstalled() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("gate")).get();
        assertFalse(canEdit(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Clearing the recorded dialogs means the null read below shows that no new dialog was
        // opened.
        ShadowDialog.reset();
        PackageInfo companion = new PackageInfo();
        companion.packageName = PhotoEditorLauncher.defaultPackage;
        // A PackageInfo with only its packageName set is enough for the package manager to report
        // the package as installed.
        shadowOf(activity.getPackageManager()).installPackage(companion);
        assertTrue(canEdit(activity));
        assertNull(ShadowDialog.getLatestDialog());
        // The mode dialog's Free, which the same companion app brings, now opens the picture in it.
        activity.findViewById(R.id.mode_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_free_layout).performClick();
        assertEquals("Free", shadowOf(activity).getNextStartedActivity().getStringExtra("key_editor_type"));
    }
}
