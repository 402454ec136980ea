/*
 * Drives the photo editor through its style and double exposure panels on a test picture, then
 * checks pixels in both the live editor bitmap and the saved result. Each test opens the editor,
 * taps a row of the tool list, works the panel's controls, applies, and reads the saved image back
 * through the content resolver. The helpers from PhotoEditorActivityTest click rows, idle the
 * looper and look up the open panel. The expected colours assume a picture that is red at the left
 * and blue at the right.
 */
package com.fenvaro.lib.photos.editor;

import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.clickRow;
import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.idle;
import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.isRed;
import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.panel;
import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.panelView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.SeekBar;

import com.android.providers.media.MediaProvider;
import com.fenvaro.lib.photos.editor.crop.DoubleExposureFragment;
import com.fenvaro.lib.photos.editor.crop.StyleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The single picture's tool list rows style (5) and double exposure (4).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleAndDoubleExposureTest {

    /**
     * Saves the edit and reads the saved picture back.
     */
    private static Bitmap saved(PhotoEditorActivity activity) throws Exception {
        // Saving returns an intent whose data URI is opened through the content resolver and
        // decoded, so the check sees the stored image rather than the on-screen bitmap.
        return BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(
                PhotoEditorActivityTest.save(activity).getData()));
    }

    /**
     * Grey means red is within 3 of green and green is within 3 of blue; for example (120, 122,
     * 118) passes and (255, 0, 0) fails. Red and blue are never compared directly, so they may
     * differ by up to 6.
     */
    private static boolean isGrey(int color) {
        return Math.abs(Color.red(color) - Color.green(color)) < 4 && Math.abs(Color.green(color) - Color.blue(color)) < 4;
    }

    @Test
    public void aStyleTriedThenCancelledLeavesThePictureAndAppliedIsInTheSavedPicture() throws Exception {
        // Registers the media provider under the MediaStore authority so the content resolver can
        // serve MediaStore URIs in this test.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("style")).get();
        clickRow(activity.getWindow().getDecorView(), R.id.rv_tool_list, 5);
        assertTrue(panel(activity) instanceof StyleFragment);
        // Picking a style rewrites the editor bitmap at once, before apply, so the sampled point
        // on the red side already reads grey.
        clickRow(panelView(activity), R.id.filter_list, 0);
        assertTrue(isGrey(activity.getEditorView().getBitmap().getPixel(10, 50)));
        panelView(activity).findViewById(R.id.filter_cancel).performClick();
        idle();
        // Cancel closes the panel and restores the original pixels.
        assertNull(panel(activity));
        assertTrue(isRed(activity.getEditorView().getBitmap().getPixel(10, 50)));

        clickRow(activity.getWindow().getDecorView(), R.id.rv_tool_list, 5);
        clickRow(panelView(activity), R.id.filter_list, 0);
        panelView(activity).findViewById(R.id.filter_apply).performClick();
        idle();
        // Applying adds one history entry on top of the starting one.
        assertEquals(2, activity.getEditorView().getHistory().getCount());
        Bitmap picture = saved(activity);
        assertTrue(isGrey(picture.getPixel(90, 50)));
        // The style's vignette darkens the corners.
        assertTrue(Color.red(picture.getPixel(1, 1)) < Color.red(picture.getPixel(90, 50)) - 20);
    }

    @Test
    public void aPictureFromTheGalleryIsBlendedOverAtTheSliderStrengthAndSaved() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("exposure")).get();
        EditorTestSupport.galleryPicture("exposed", Color.GREEN);
        clickRow(activity.getWindow().getDecorView(), R.id.rv_tool_list, 4);
        assertTrue(panel(activity) instanceof DoubleExposureFragment);
        EditorTestSupport.pickInGallery(activity);
        // Half of the green over the red.
        int half = activity.getEditorView().getBitmap().getPixel(10, 50);
        // The expected values match adding half of the green overlay onto the red: red stays 255,
        // and green goes from 0 to 255 × 0.5 ≈ 128, within a tolerance of 2.
        assertEquals(255, Color.red(half));
        assertEquals(128, Color.green(half), 2);

        ((SeekBar) panelView(activity).findViewById(R.id.double_exposure_progress)).setProgress(100);
        // At full strength the added green turns the red side exactly yellow (255, 255, 0).
        assertEquals(Color.YELLOW, activity.getEditorView().getBitmap().getPixel(10, 50));
        panelView(activity).findViewById(R.id.double_exposure_apply).performClick();
        idle();
        assertNull(panel(activity));
        assertEquals(2, activity.getEditorView().getHistory().getCount());
        Bitmap picture = saved(activity);
        int left = picture.getPixel(10, 50);
        int right = picture.getPixel(190, 50);
        // In the saved result, red plus green is near yellow on the left and blue plus green is
        // near cyan on the right.
        assertTrue(Color.red(left) > 240 && Color.green(left) > 240 && Color.blue(left) < 20);
        assertTrue(Color.red(right) < 20 && Color.green(right) > 240 && Color.blue(right) > 240);
    }
}
