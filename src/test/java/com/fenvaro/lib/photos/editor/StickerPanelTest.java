package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.photos.imagefilters.ImageFilter;

import app.sticker.StickerFilter;
import app.sticker.ui.StickerMainFragment;
import filter.camera.snap.photo.video.panorama.R;
import host.StickerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/**
 * The sticker panel of the editor, its groups read from the sticker server that the setting
 * points at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPanelTest {

    @Test
    public void pickedStickerBecomesLayerOverPicture() throws Exception {
        StickerServer.start(RuntimeEnvironment.getApplication());
        PackageInfo companion = new PackageInfo();
        companion.packageName = PhotoEditorLauncher.defaultPackage;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("sticker")).get();

        BeautyFocusVignetteTest.tapTool(activity, 1);
        EditorTestSupport.waitFor(() -> grid(activity) != null && grid(activity).getChildCount() > 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(IdRes.fragmentContainer) instanceof StickerMainFragment);
        RecyclerView tabs = activity.findViewById(R.id.sticker_tab_list);
        // The select button and one tab per group the server lists.
        assertEquals(3, tabs.getAdapter().getItemCount());

        grid(activity).getChildAt(0).performClick();
        EditorTestSupport.waitFor(() -> layers(activity) != null);
        assertEquals(1, layers(activity).getStickers().size());
        assertEquals(2, activity.getEditorView().getHistory().getCount());
        Bitmap shown = activity.getEditorView().getBitmap();
        assertEquals(Color.GREEN, shown.getPixel(100, 50));
        assertEquals(Color.RED, shown.getPixel(10, 50));
    }

    private static RecyclerView grid(PhotoEditorActivity activity) {
        return activity.findViewById(R.id.sticker_grid);
    }

    private static StickerFilter layers(PhotoEditorActivity activity) {
        for (ImageFilter filter : activity.getEditorView().getHistory().current()) {
            if (filter instanceof StickerFilter) {
                return (StickerFilter) filter;
            }
        }
        return null;
    }
}
