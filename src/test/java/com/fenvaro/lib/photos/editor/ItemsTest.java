package com.fenvaro.lib.photos.editor;

import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.clickRow;
import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.idle;
import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.panel;
import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.panelView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.crop.TextEditorFragment;
import com.fenvaro.lib.photos.editor.vignette.ImageLayer;
import com.fenvaro.lib.photos.editor.vignette.text.editor.TextLayerEditor;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ItemFilter;
import com.fenvaro.photos.imagefilters.Placement;

import app.sticker.StickerFilter;
import host.StickerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * The texts and stickers over the picture: the fingers on the editor view move, scale, turn,
 * select and remove them, undo and redo take that back and forth, and the save draws them where
 * they stand.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsTest {

    /**
     * Sends one touch event to the editor view, its fingers at points of the shown picture.
     */
    private static void touch(PhotoEditorActivity activity, int action, float... picturePoints) {
        EditorView view = activity.getEditorView();
        float[] points = view.toViewPoints(picturePoints);
        int count = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i * 2];
            coords[i].y = points[i * 2 + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
        idle();
    }

    private static void drag(PhotoEditorActivity activity, float fromX, float fromY, float toX, float toY) {
        touch(activity, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(activity, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(activity, MotionEvent.ACTION_MOVE, toX, toY);
        touch(activity, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void tap(PhotoEditorActivity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    private static <T extends ItemFilter> T items(PhotoEditorActivity activity, Class<T> kind) {
        T found = null;
        for (ImageFilter filter : activity.getEditorView().getHistory().current()) {
            if (kind.isInstance(filter)) {
                found = kind.cast(filter);
            }
        }
        return found;
    }

    private static int shown(PhotoEditorActivity activity, int x, int y) {
        return activity.getEditorView().getBitmap().getPixel(x, y);
    }

    private static int whiteIn(Bitmap bitmap, int left, int right) {
        int n = 0;
        for (int x = left; x < right; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                n += bitmap.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void twoStickersAreDraggedScaledTurnedAndRemovedAndSavedWhereTheyStand() throws Exception {
        StickerServer.start(RuntimeEnvironment.getApplication());
        PhotoEditorActivity activity = TextToolTest.openWithCompanion("items");
        BeautyFocusVignetteTest.tapTool(activity, 1);
        pickSticker(activity, 1);
        pickSticker(activity, 2);
        // The second green square (a third of the width) starts down and to the right of the
        // first, which shows beside it.
        assertEquals(Color.GREEN, shown(activity, 140, 86));
        assertEquals(Color.GREEN, shown(activity, 70, 50));
        assertTrue(PhotoEditorActivityTest.isRed(shown(activity, 63, 50)));

        // One finger drags the top one 50 px to the right; undo and redo take it back and forth.
        drag(activity, 120, 60, 170, 60);
        assertEquals(4, activity.getEditorView().getHistory().getCount());
        assertEquals(Color.GREEN, shown(activity, 190, 55));
        activity.findViewById(R.id.editor_undo).performClick();
        assertEquals(Color.BLUE, shown(activity, 190, 55));
        activity.findViewById(R.id.editor_redo).performClick();
        assertEquals(Color.GREEN, shown(activity, 190, 55));

        // Two fingers on the first double it and turn it an eighth: a diamond about its centre.
        touch(activity, MotionEvent.ACTION_DOWN, 90, 50);
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90, 50, 110, 50);
        touch(activity, MotionEvent.ACTION_MOVE, 85.86f, 35.86f, 114.14f, 64.14f);
        touch(activity, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 85.86f, 35.86f, 114.14f, 64.14f);
        touch(activity, MotionEvent.ACTION_UP, 85.86f, 35.86f);
        assertEquals(Color.GREEN, shown(activity, 12, 50));
        assertTrue(PhotoEditorActivityTest.isRed(shown(activity, 40, 2)));

        // A tap selects the moved one; a tap on its removing corner takes it away.
        tap(activity, 170, 55);
        assertEquals(Color.GREEN, shown(activity, 185, 25));
        float[] corners = items(activity, StickerFilter.class).getCorners(1, 200, 100);
        tap(activity, corners[0], corners[1]);
        assertEquals(1, items(activity, StickerFilter.class).getItemCount());
        assertEquals(Color.BLUE, shown(activity, 185, 25));

        Intent result = PhotoEditorActivityTest.save(activity);
        Bitmap saved = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(result.getData()));
        int green = saved.getPixel(saved.getWidth() * 12 / 200, saved.getHeight() / 2);
        assertTrue(Color.green(green) > 200 && Color.red(green) < 50);
        assertTrue(PhotoEditorActivityTest.isRed(saved.getPixel(saved.getWidth() * 40 / 200, saved.getHeight() * 2 / 100)));
        assertTrue(LayoutToolsTest.isBlue(saved.getPixel(saved.getWidth() * 185 / 200, saved.getHeight() / 4)));
    }

    @Test
    public void aConfirmedTextOpensAgainInItsPanelAndItsCornerRemovesIt() throws Exception {
        PhotoEditorActivity activity = TextToolTest.openWithTextInput("itemtext");
        TextToolTest.typeAndConfirm(activity, "A");
        panelView(activity).findViewById(IdRes.text_panel_confirm).performClick();
        BeautyFocusVignetteTest.tapTool(activity, 0);
        TextToolTest.typeAndConfirm(activity, "B");
        panelView(activity).findViewById(IdRes.text_panel_confirm).performClick();
        idle();
        assertEquals(2, items(activity, ImageLayer.class).getItemCount());

        // The top text (B) goes right; the first stays in the middle.
        drag(activity, 110, 55, 165, 55);
        Bitmap moved = activity.getEditorView().getBitmap();
        assertTrue(whiteIn(moved, 150, 200) > 50);
        assertTrue(whiteIn(moved, 80, 120) > 50);

        // A tap on A opens the text panel on it; its colour is tried there and kept.
        tap(activity, 100, 50);
        assertTrue(panel(activity) instanceof TextEditorFragment);
        assertEquals("A", ((TextLayerEditor) activity.getEditListener()).getText().toString());
        panelView(activity).findViewById(IdRes.text_tab_color).performClick();
        clickRow(panelView(activity), IdRes.text_palette_list, 5);
        panelView(activity).findViewById(IdRes.text_panel_confirm).performClick();
        idle();
        Bitmap recoloured = activity.getEditorView().getBitmap();
        assertEquals(0, whiteIn(recoloured, 80, 120));
        assertTrue(whiteIn(recoloured, 150, 200) > 50);

        // B opens in its panel; its removing corner takes it away and closes the panel.
        tap(activity, 165, 55);
        assertTrue(panel(activity) instanceof TextEditorFragment);
        float[] corners = items(activity, ImageLayer.class).getCorners(1, 200, 100);
        tap(activity, corners[0], corners[1]);
        assertNull(panel(activity));
        assertEquals(1, items(activity, ImageLayer.class).getItemCount());
        assertEquals(0, whiteIn(activity.getEditorView().getBitmap(), 150, 200));
    }

    @Test
    public void aFilterAndACropMadeAfterTheItemsLeaveThemStandingOverThePictureAsShown() throws Exception {
        StickerServer.start(RuntimeEnvironment.getApplication());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("save_image_format", "PNG").commit();
        // A text dragged to the left, a green sticker in the middle; then a grey filter and a square crop.
        PhotoEditorActivity activity = TextToolTest.openWithTextInput("itemsover");
        TextToolTest.typeAndConfirm(activity, "A");
        panelView(activity).findViewById(IdRes.text_panel_confirm).performClick();
        idle();
        drag(activity, 100, 50, 40, 50);
        BeautyFocusVignetteTest.tapTool(activity, 1);
        pickSticker(activity, 1);
        activity.onBackPressed();
        PhotoEditorActivityTest.applyFirstFilter(activity);
        clickRow(activity.getWindow().getDecorView(), R.id.rv_tool_list, 0);
        panelView(activity).findViewById(IdRes.crop_ratio).performClick();
        clickRow(panelView(activity), IdRes.ratio_list, 1);
        panelView(activity).findViewById(IdRes.crop_apply).performClick();
        idle();

        // Both stand over the grey square at the same fractions of it, the sticker green, a third as wide.
        Bitmap shown = activity.getEditorView().getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        assertEquals(100, shown.getWidth());
        int sticker = TextToolTest.count(shown, Color.GREEN);
        assertEquals(33 * 33, sticker, 70);
        assertEquals(Color.GREEN, shown(activity, 35, 50));
        int text = whiteIn(shown, 0, 30);
        assertTrue(text > 20);

        // A tap on the text opens it in its panel as it stands; its cancel leaves it.
        tap(activity, 20, 50);
        assertTrue(panel(activity) instanceof TextEditorFragment);
        assertTrue(shown.sameAs(activity.getEditorView().getBitmap()));
        panelView(activity).findViewById(IdRes.text_panel_cancel).performClick();
        idle();

        // The sticker goes 20 px right, as large and green; two fingers make it 1.5 times as wide; the text stays.
        drag(activity, 50, 50, 70, 50);
        assertEquals(Color.GREEN, shown(activity, 85, 50));
        assertEquals(sticker, TextToolTest.count(activity.getEditorView().getBitmap(), Color.GREEN));
        touch(activity, MotionEvent.ACTION_DOWN, 60, 50);
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 50, 80, 50);
        touch(activity, MotionEvent.ACTION_MOVE, 55, 50, 85, 50);
        touch(activity, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 55, 50, 85, 50);
        touch(activity, MotionEvent.ACTION_UP, 55, 50);
        assertEquals(2.25 * sticker, TextToolTest.count(activity.getEditorView().getBitmap(), Color.GREEN), 150);
        assertEquals(text, whiteIn(activity.getEditorView().getBitmap(), 0, 30));

        // A second sticker leaves the first where it stands; the text's corner removes it alone.
        BeautyFocusVignetteTest.tapTool(activity, 1);
        pickSticker(activity, 2);
        activity.onBackPressed();
        assertEquals(Color.GREEN, shown(activity, 93, 50));
        tap(activity, 20, 50);
        float[] corners = items(activity, ImageLayer.class).getCorners(0, 100, 100);
        tap(activity, corners[0], corners[1]);
        assertEquals(0, whiteIn(activity.getEditorView().getBitmap(), 0, 30));
        assertEquals(Color.GREEN, shown(activity, 93, 50));

        Bitmap edited = activity.getEditorView().getBitmap();
        Intent result = PhotoEditorActivityTest.save(activity);
        assertTrue(edited.sameAs(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(result.getData()))));
    }

    @Test
    public void aNewItemStartsOnTheFirstSpotNoItemStandsOn() {
        Placement step = Placement.free(Arrays.asList(Placement.CENTRE));
        Placement next = Placement.free(Arrays.asList(step, Placement.CENTRE));
        assertEquals(Placement.CENTRE, Placement.free(Arrays.asList(step)));
        float[] point = {100, 50};
        next.getMatrix(200, 100).mapPoints(point);
        assertEquals(120f, point[0], 1e-3f);
        assertEquals(60f, point[1], 1e-3f);
    }

    /**
     * In the open sticker panel, picks its first sticker and waits until the edit holds this many.
     */
    private static void pickSticker(PhotoEditorActivity activity, int count) throws InterruptedException {
        EditorTestSupport.waitFor(() -> grid(activity) != null && grid(activity).getChildCount() > 0);
        grid(activity).getChildAt(0).performClick();
        EditorTestSupport.waitFor(() -> items(activity, StickerFilter.class) != null
                && items(activity, StickerFilter.class).getItemCount() == count);
    }

    private static RecyclerView grid(PhotoEditorActivity activity) {
        return activity.findViewById(filter.camera.snap.photo.video.panorama.R.id.sticker_grid);
    }
}
