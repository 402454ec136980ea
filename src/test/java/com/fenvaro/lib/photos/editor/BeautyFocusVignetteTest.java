/*
 * Tests three editor panels (skin beauty, focus blur, and vignette with white balance) on pictures
 * from EditorTestSupport, some built from a pixel function. Each test moves the panel's SeekBars
 * or taps its buttons and reads pixels from the editor view's bitmap to check the live preview. It
 * then applies or cancels and checks the history count and the final pixels. skin() draws a grainy
 * skin tone and grain() measures the red channel's spread, which the smoothing check compares
 * before and after. Beauty is reached from the main tool list, focus and vignette through tapTool.
 */
package com.fenvaro.lib.photos.editor;

import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.clickRow;
import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.idle;
import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.panel;
import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.panelView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.fenvaro.lib.photos.editor.crop.FocusFragment;
import com.fenvaro.lib.photos.editor.crop.SkinBeautyFragment;
import com.fenvaro.lib.photos.editor.crop.VignetteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * The skin beauty, focus blur and vignette / white balance tools, each a filter chain tried on
 * the picture until its panel keeps or drops it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyFocusVignetteTest {

    /**
     * A skin tone with a fine grain of +-12 on each channel.
     */
    private static int skin(int x, int y) {
        // For non-negative coordinates, the modulo gives 0..24, so grain runs from -12 to 12. For
        // example, (1, 1) gives 20 % 25 - 12 = 8 and rgb(208, 158, 128). No channel leaves 0..255.
        int grain = (x * 7 + y * 13) % 25 - 12;
        return Color.rgb(200 + grain, 150 + grain, 120 + grain);
    }

    /**
     * Taps the single picture's tool row: 0 text, 1 sticker, 2 focus, 3 vignette.
     */
    static void tapTool(PhotoEditorActivity activity, int position) {
        // This is the single picture's own tool row, a different list from rv_tool_list used for
        // the beauty panel.
        clickRow(activity.getWindow().getDecorView(), R.id.layout_tool_list, position);
    }

    /**
     * The spread of the red channel over the middle rows.
     */
    private static double grain(Bitmap bitmap) {
        double sum = 0;
        double square = 0;
        int n = 0;
        // Samples x 20..179 and y 20..79, which is 160 × 60 = 9600 pixels, so the picture must be
        // at least 180 by 80.
        for (int x = 20; x < 180; x++) {
            for (int y = 20; y < 80; y++) {
                int red = Color.red(bitmap.getPixel(x, y));
                sum += red;
                square += red * red;
                n++;
            }
        }
        // The standard deviation as the square root of the mean of squares minus the squared mean;
        // red × red stays at or below 65025, so the int product cannot overflow.
        return Math.sqrt(square / n - (sum / n) * (sum / n));
    }

    @Test
    public void whitenSmoothAndRosyFromTheBeautyPanelBecomeOneRecord() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null,
                EditorTestSupport.picture("beauty", BeautyFocusVignetteTest::skin)).get();
        // An immutable copy keeps the pixels as first shown for the comparisons after each slider
        // move.
        Bitmap original = activity.getEditorView().getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        clickRow(activity.getWindow().getDecorView(), R.id.rv_tool_list, 1);
        assertTrue(panel(activity) instanceof SkinBeautyFragment);
        View beauty = panelView(activity);

        ((SeekBar) beauty.findViewById(R.id.editor_skin_beauty_frag_skinWhitenSB)).setProgress(60);
        int whitened = activity.getEditorView().getBitmap().getPixel(50, 50);
        // At (50, 50) the grain is (350 + 650) % 25 - 12 = -12, so green is 138. At progress 60 it
        // is expected to be 138 + round(117 × 0.3) = 138 + 35 = 173.
        assertEquals(Color.green(original.getPixel(50, 50)) + Math.round((255 - Color.green(original.getPixel(50, 50))) * 0.3f),
                Color.green(whitened));
        ((SeekBar) beauty.findViewById(R.id.editor_skin_beauty_frag_guidedSB)).setProgress(80);
        // Smoothing at 80 must cut the red spread to under a third of the original's.
        assertTrue(grain(activity.getEditorView().getBitmap()) < grain(original) / 3);
        int smooth = activity.getEditorView().getBitmap().getPixel(50, 50);
        ((SeekBar) beauty.findViewById(R.id.editor_skin_beauty_frag_iSB)).setProgress(30);
        int rosy = activity.getEditorView().getBitmap().getPixel(50, 50);
        // The rosy step raises red unless it is already at 255, and always lowers green.
        assertTrue(Color.red(rosy) > Color.red(smooth) || Color.red(smooth) == 255);
        assertTrue(Color.green(rosy) < Color.green(smooth));
        // Three slider moves still leave one history record; OK adds a single one for all of them.
        assertEquals(1, activity.getEditorView().getHistory().getCount());

        beauty.findViewById(R.id.editor_skin_beauty_frag_okBtn).performClick();
        idle();
        assertNull(panel(activity));
        assertEquals(2, activity.getEditorView().getHistory().getCount());
        // The applied result must match the last preview pixel exactly.
        assertEquals(rosy, activity.getEditorView().getBitmap().getPixel(50, 50));
    }

    @Test
    public void smoothingKeepsEdgesAndCancelLeavesThePicture() throws Exception {
        // The default picture, as the asserts read it, is red left of x = 100 and blue from there
        // on.
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("beautyedge")).get();
        clickRow(activity.getWindow().getDecorView(), R.id.rv_tool_list, 1);
        idle();
        View beauty = panelView(activity);
        ((SeekBar) beauty.findViewById(R.id.editor_skin_beauty_frag_guidedSB)).setProgress(100);
        // A strong edge is no grain: the red and blue halves stay apart.
        Bitmap shown = activity.getEditorView().getBitmap();
        // Two columns from the border, the smoothed pixels stay almost pure, so the filter does
        // not blend across a strong edge.
        assertTrue(Color.red(shown.getPixel(98, 50)) > 240);
        assertTrue(Color.blue(shown.getPixel(101, 50)) > 240);

        ((SeekBar) beauty.findViewById(R.id.editor_skin_beauty_frag_skinWhitenSB)).setProgress(100);
        // On pure red, whiten at 100 lifts green and blue from 0 to 128, that is 0 + round(255 ×
        // 0.5). This fits the 0.3 step seen at 60.
        assertEquals(Color.rgb(255, 128, 128), activity.getEditorView().getBitmap().getPixel(10, 50));
        beauty.findViewById(R.id.editor_skin_beauty_frag_cancelBtn).performClick();
        idle();
        assertNull(panel(activity));
        assertEquals(1, activity.getEditorView().getHistory().getCount());
        // Cancel restores the unfiltered red and adds no record.
        assertEquals(Color.RED, activity.getEditorView().getBitmap().getPixel(10, 50));
    }

    @Test
    public void focusBlurKeepsTheCentreSharpAndBlursTheEdgeAbove() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("focus")).get();
        tapTool(activity, 2);
        idle();
        assertTrue(panel(activity) instanceof FocusFragment);
        View focus = panelView(activity);
        ((SeekBar) focus.findViewById(R.id.focus_progress)).setProgress(100);
        Bitmap radial = activity.getEditorView().getBitmap();
        // The red and blue border is sharp in the middle and mixed far from it.
        assertEquals(Color.RED, radial.getPixel(99, 50));
        int blurred = radial.getPixel(99, 2);
        assertTrue(Color.red(blurred) < 250 && Color.blue(blurred) > 5);
        // A linear focus keeps the whole middle band sharp, also far to the side.
        focus.findViewById(R.id.focus_linear).performClick();
        assertEquals(Color.RED, activity.getEditorView().getBitmap().getPixel(99, 50));
        assertEquals(Color.BLUE, activity.getEditorView().getBitmap().getPixel(199, 50));
        assertTrue(activity.getEditorView().getBitmap().getPixel(99, 2) != Color.RED);

        focus.findViewById(R.id.focus_apply).performClick();
        idle();
        assertEquals(2, activity.getEditorView().getHistory().getCount());
        // Reopening the tool shows the slider at 100, so the panel is expected to restore the last
        // applied strength.
        tapTool(activity, 2);
        idle();
        assertEquals(100, ((SeekBar) panelView(activity).findViewById(R.id.focus_progress)).getProgress());
    }

    @Test
    public void vignetteDarkensTheCornersAndATappedPointSetsTheWhiteBalance() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null,
                EditorTestSupport.picture("vignette", (x, y) -> x < 100 ? Color.rgb(200, 100, 50) : Color.GRAY)).get();
        tapTool(activity, 3);
        idle();
        assertTrue(panel(activity) instanceof VignetteFragment);
        View vignette = panelView(activity);
        ((SeekBar) vignette.findViewById(R.id.vignette_progress)).setProgress(80);
        Bitmap shown = activity.getEditorView().getBitmap();
        // The centre pixel keeps its grey, while the corner's red of 200 is darkened below 100.
        assertEquals(Color.GRAY, shown.getPixel(100, 50));
        assertTrue(Color.red(shown.getPixel(0, 0)) < 100);

        // The orange half should be grey: after the tap it is.
        vignette.findViewById(R.id.vignette_white_balance).performClick();
        View view = activity.getEditorView();
        // The editor view needs a size before touches can be mapped onto the picture; the tap at
        // (100, 100) is expected to land on the orange half.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make one tap, which picks the point for
        // white balance.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
        int balanced = activity.getEditorView().getBitmap().getPixel(50, 50);
        // Within two levels on every channel pair, the balanced pixel counts as neutral grey.
        assertTrue(Math.abs(Color.red(balanced) - Color.blue(balanced)) <= 2);
        assertTrue(Math.abs(Color.red(balanced) - Color.green(balanced)) <= 2);

        vignette.findViewById(R.id.vignette_apply).performClick();
        idle();
        assertNull(panel(activity));
        assertEquals(2, activity.getEditorView().getHistory().getCount());
        // Apply keeps the balanced preview and adds one record, for two in all.
        assertEquals(balanced, activity.getEditorView().getBitmap().getPixel(50, 50));
    }
}
