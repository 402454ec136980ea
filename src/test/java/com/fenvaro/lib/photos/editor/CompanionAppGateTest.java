package com.fenvaro.lib.photos.editor;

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

    private static boolean canEdit(PhotoEditorActivity activity) {
        return ImageUtils.canEdit(activity, "photoEditor", PhotoEditorLauncher.defaultPackage, null,
                "Get the app", "It brings this tool", new ArrayList<Uri>(), null, -1, "Single", null, false);
    }

    @Test
    public void theToolsOfTheCompanionAppOpenOnlyOnceItIsInstalled() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("gate")).get();
        assertFalse(canEdit(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ImageUtils.canSwitchMode(activity, "photoEditor", "", null, null, null,
                new ArrayList<Uri>(), null, -1, "Free", null, true));

        ShadowDialog.reset();
        PackageInfo companion = new PackageInfo();
        companion.packageName = PhotoEditorLauncher.defaultPackage;
        shadowOf(activity.getPackageManager()).installPackage(companion);
        assertTrue(canEdit(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
