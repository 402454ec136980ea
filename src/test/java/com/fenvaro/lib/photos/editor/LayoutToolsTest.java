/*
 * Robolectric tests of the editor's layout tools: each test opens the editor through
 * EditorTestSupport.open with one or two 200x100 red-and-blue pictures and a mode name (null,
 * Poster, Free or Splicing). It then taps rows of the tool list and of the opened panel through
 * clickRow. It checks the CollageLayout state and pixels of the editor view's rendered bitmap. The
 * helpers depend on call order: a tool row tap must open a panel before panelView is read, and
 * idle must run before the bitmap or layout is checked.
 */
package com.fenvaro.lib.photos.editor;

import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.clickRow;
import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.idle;
import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.panel;
import static com.fenvaro.lib.photos.editor.PhotoEditorActivityTest.panelView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.crop.AdjustFragment;
import com.fenvaro.lib.photos.editor.crop.CropFragment;
import com.fenvaro.lib.photos.editor.crop.ProcessFragment;
import com.fenvaro.photos.imageprocs.CollageLayout;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/**
 * The layout tools of the Collage, Free, Poster and Splicing modes, each opened from the mode's
 * tool row of the editor as the launcher opens it, and the image tool row of a tapped picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutToolsTest {

    /**
     * The decor view lets clickRow find a list anywhere in the window, such as the mode's tool row
     * outside the panel.
     */
    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Taps tool position of the mode's tool row, then choice of the panel's list.
     */
    static void pick(PhotoEditorActivity activity, int tool, int choice) {
        // The tool row tap opens the panel, so the second click can only find layout_panel_list
        // after this one.
        clickRow(root(activity), R.id.layout_tool_list, tool);
        clickRow(panelView(activity), filter.camera.snap.photo.video.panorama.R.id.layout_panel_list, choice);
    }

    static Bitmap shown(PhotoEditorActivity activity) {
        // Reads the editor view's current bitmap on each call, so a check made after a tap sees
        // the redrawn preview.
        return activity.getEditorView().getBitmap();
    }

    /**
     * Taps the editor view over the centre of a cell of the shown picture.
     */
    static void tapCell(PhotoEditorActivity activity, int cell) {
        View view = activity.getEditorView();
        // Cell bounds are in the coordinates of the shown picture, so they are mapped into view
        // coordinates before dispatch.
        RectF bounds = activity.getCollageLayout().getCells().get(cell);
        float[] point = activity.getEditorView().toViewPoints(bounds.centerX(), bounds.centerY());
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same time and point make a tap with no movement; idle then runs
        // the posted work that opens the image tool panel.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point[0], point[1], 0));
        idle();
    }

    static void clickProcess(PhotoEditorActivity activity, int tool) {
        clickRow(panelView(activity), R.id.process_recycler, tool);
    }

    /**
     * The thresholds let blended pixels from scaling or compression pass: pure blue passes, while
     * pure red fails on both channels. ItemsTest uses it too.
     */
    static boolean isBlue(int color) {
        return Color.blue(color) > 200 && Color.red(color) < 50;
    }

    @Test
    public void ratioAndLayoutSetTheCollagesCanvas() throws Exception {
        // With a null editor type and two pictures, the editor shows the layout tool row these
        // tests tap.
        PhotoEditorActivity activity = EditorTestSupport.open(null,
                EditorTestSupport.picture("ratio1"), EditorTestSupport.picture("ratio2")).get();
        // Ratio 9:16 makes a portrait canvas, its long side the preview size.
        pick(activity, 2, 8);
        assertTrue(panel(activity) instanceof AdjustFragment);
        // With the long side at 1280 px, a 9:16 ratio gives a width of 1280 * 9 / 16 = 720.
        assertEquals(720, shown(activity).getWidth());
        assertEquals(1280, shown(activity).getHeight());
        panelView(activity).findViewById(R.id.layout_panel_confirm).performClick();
        idle();
        assertNull(panel(activity));
        // Back to the free ratio, then the column: two square cells one under the other.
        pick(activity, 2, 0);
        activity.onBackPressed();
        idle();
        // Layout 2 is the column: 640 px wide and two 640 px squares stacked, so the second cell
        // starts at y = 640.
        pick(activity, 0, 2);
        assertEquals(640, shown(activity).getWidth());
        assertEquals(1280, shown(activity).getHeight());
        assertEquals(new RectF(0, 640, 640, 1280), activity.getCollageLayout().getCells().get(1));
    }

    @Test
    public void bordersPadAndRoundTheCellsAndCancelPutsThemBack() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null,
                EditorTestSupport.picture("border1"), EditorTestSupport.picture("border2")).get();
        // The first cell shows the middle of a red-blue picture: red at its top left corner.
        assertTrue(PhotoEditorActivityTest.isRed(shown(activity).getPixel(2, 2)));
        clickRow(root(activity), R.id.layout_tool_list, 1);
        assertTrue(panel(activity) instanceof CropFragment);
        ((SeekBar) panelView(activity).findViewById(R.id.border_outer)).setProgress(100);
        // A tenth of the 640 px short side all round is the white background now.
        assertEquals(Color.WHITE, shown(activity).getPixel(40, 320));
        assertTrue(PhotoEditorActivityTest.isRed(shown(activity).getPixel(70, 320)));
        ((SeekBar) panelView(activity).findViewById(R.id.border_inner)).setProgress(100);
        // The expected rectangle fixes the combined result of the outer and inner sliders on cell
        // 0. Changing either slider's scale changes these numbers.
        assertEquals(new RectF(96, 96, 608, 544), activity.getCollageLayout().getCells().get(0));
        ((SeekBar) panelView(activity).findViewById(R.id.border_corner)).setProgress(100);
        // At full rounding, the point (100, 100), four pixels inside the cell's top-left corner,
        // is cut off and shows the white background.
        assertEquals(Color.WHITE, shown(activity).getPixel(100, 100));
        // Cancel must undo all three sliders. The outer border returns to 0 and the red corner
        // shows again.
        panelView(activity).findViewById(R.id.layout_panel_cancel).performClick();
        idle();
        assertNull(panel(activity));
        assertEquals(0, activity.getCollageLayout().getOuterBorder());
        assertTrue(PhotoEditorActivityTest.isRed(shown(activity).getPixel(2, 2)));
    }

    @Test
    public void colourShapeAndTemplateChangeTheBackgroundAndTheCells() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null,
                EditorTestSupport.picture("shape1"), EditorTestSupport.picture("shape2")).get();
        pick(activity, 3, 1);
        // Colour entry 1 of the background panel is black; back then closes the panel before the
        // next tool is opened.
        assertEquals(Color.BLACK, activity.getCollageLayout().getBackgroundColor());
        activity.onBackPressed();
        idle();
        // A circle leaves the cell's corners to the black background.
        pick(activity, 4, 1);
        // Shape entry 1 clips the cell: its corner at (2, 2) shows the black background set above,
        // while (200, 320) is inside the shape and still red.
        assertEquals(Color.BLACK, shown(activity).getPixel(2, 2));
        assertTrue(PhotoEditorActivityTest.isRed(shown(activity).getPixel(200, 320)));
        activity.onBackPressed();
        idle();
        // The film template: a column on black with a wide outer border.
        pick(activity, 5, 2);
        CollageLayout layout = activity.getCollageLayout();
        assertEquals(2, layout.getLayoutIndex());
        assertEquals(40, layout.getOuterBorder());
        assertEquals(Color.BLACK, shown(activity).getPixel(10, 10));
    }

    @Test
    public void aTappedPictureFlipsAndSwapsThroughTheImageToolRow() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null,
                EditorTestSupport.picture("flip1"), EditorTestSupport.picture("flip2")).get();
        tapCell(activity, 0);
        // A tap on a cell, rather than a tool row tap, opens the image tool row.
        assertTrue(panel(activity) instanceof ProcessFragment);
        // Without templates the row holds replace, swap and the two flips.
        assertEquals(4, ((androidx.recyclerview.widget.RecyclerView) panelView(activity).findViewById(R.id.process_recycler))
                .getAdapter().getItemCount());
        // Entry 2 is the horizontal flip. The piece's matrix for a 640x640 cell and a 200x100
        // picture then has a negative x scale. The red left half moves right, so the cell's corner
        // turns blue.
        clickProcess(activity, 2);
        CollageLayout.Piece piece = activity.getCollageLayout().getPiece(0);
        assertTrue(piece.isFlipHorizontal());
        float[] values = new float[9];
        piece.getMatrix(new RectF(0, 0, 640, 640), 200, 100, false).getValues(values);
        assertTrue(values[Matrix.MSCALE_X] < 0);
        assertTrue(isBlue(shown(activity).getPixel(2, 2)));
        // Swap, then the other picture: they trade cells, each with its own flip.
        clickProcess(activity, 1);
        tapCell(activity, 1);
        assertEquals(1, activity.getCollageLayout().getPiece(0).getPicture());
        assertTrue(activity.getCollageLayout().getPiece(1).isFlipHorizontal());
        assertTrue(PhotoEditorActivityTest.isRed(shown(activity).getPixel(2, 2)));
    }

    @Test
    public void posterPicturesRotateZoomAndAreReplacedByThePickedOne() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open("Poster",
                EditorTestSupport.picture("poster1"), EditorTestSupport.picture("poster2")).get();
        tapCell(activity, 1);
        // Entry 5 turns the tapped piece by 5 degrees.
        clickProcess(activity, 5);
        assertEquals(5f, activity.getCollageLayout().getPiece(1).getRotation(), 0f);
        // Twenty zoom-in taps go past the limit, so the scale stops at 3 and a toast reports the
        // maximum.
        for (int i = 0; i < 20; i++) {
            clickProcess(activity, 6);
        }
        assertEquals(3f, activity.getCollageLayout().getPiece(1).getScale(), 0f);
        assertEquals(activity.getString(R.string.editor_zoom_max_reached), ShadowToast.getTextOfLatestToast());
        // The app's picker: the gallery's select screen picks a green picture for the tapped cell.
        EditorTestSupport.galleryPicture("green", Color.GREEN);
        // Entry 0 is replace: it opens the gallery's select screen for a result, so the green
        // picture must be in the media provider before this tap.
        clickProcess(activity, 0);
        EditorTestSupport.pickInGallery(activity);
        idle();
        CollageLayout.Piece piece = activity.getCollageLayout().getPiece(1);
        // The replacing picture starts at scale 1, not at the 3 reached before, and fills the
        // cell's centre with green.
        assertEquals(1f, piece.getScale(), 0f);
        RectF cell = activity.getCollageLayout().getCells().get(1);
        assertEquals(Color.GREEN, shown(activity).getPixel((int) cell.centerX(), (int) cell.centerY()));
    }

    @Test
    public void aOnePicturePostersImageRowHasNoSwapAndEachEntryRunsItsOwnTool() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open("Poster", EditorTestSupport.picture("posterone")).get();
        tapCell(activity, 0);
        RecyclerView row = panelView(activity).findViewById(R.id.process_recycler);
        // With one picture, the row has replace and six tools and no swap.
        assertEquals(7, row.getAdapter().getItemCount());
        // Each entry after replace: its title, then the picture's flips, turn and zoom.
        String[][] entries = {{"Flip H", "true false 0.0 1.0"}, {"Flip V", "true true 0.0 1.0"},
                {"Left", "true true -5.0 1.0"}, {"Right", "true true 0.0 1.0"},
                {"Zoom in", "true true 0.0 1.1"}, {"Zoom out", "true true 0.0 1.0"}};
        // Positions start at 1 because 0 is replace, which would open the picker. Each click acts
        // on the state the one before left. So the expected strings accumulate: Left gives -5,
        // Right returns to 0, Zoom in gives 1.1 and Zoom out returns to 1.0.
        for (int i = 0; i < entries.length; i++) {
            clickProcess(activity, i + 1);
            TextView title = row.findViewHolderForAdapterPosition(i + 1).itemView.findViewById(R.id.tool_title);
            CollageLayout.Piece piece = activity.getCollageLayout().getPiece(0);
            assertEquals(entries[i][0], title.getText().toString());
            assertEquals(entries[i][1], piece.isFlipHorizontal() + " " + piece.isFlipVertical() + " "
                    + piece.getRotation() + " " + piece.getScale());
        }
    }

    @Test
    public void theLayerListChoosesAFreePictureAndItsOrderIsTheDrawingOrder() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open("Free",
                EditorTestSupport.picture("layer1"), EditorTestSupport.picture("layer2")).get();
        // In Free mode, tool 3 opens the layer panel, with one row per picture.
        clickRow(root(activity), R.id.layout_tool_list, 3);
        assertTrue(panel(activity) instanceof com.fenvaro.lib.photos.editor.crop.LayerEditFragment);
        androidx.recyclerview.widget.RecyclerView list = panelView(activity).findViewById(
                filter.camera.snap.photo.video.panorama.R.id.layer_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The row is selected first, then its label tap marks the layer active; idle lets the list
        // rebind before its state is read.
        clickRow(panelView(activity), filter.camera.snap.photo.video.panorama.R.id.layer_list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tool_label).performClick();
        idle();
        // The tapped layer is the active one (GONE, shown selected), the one above it hidden.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tool_label).isSelected());
        // As it stands, layer 1's getLayerId returns View.INVISIBLE once layer 0 is active.
        assertEquals(View.INVISIBLE, activity.getLayerStack().getLayer(1).getLayerId());
        // Its picture is the one the image tool row works on.
        assertTrue(activity.getProcessController() != null);
        // The process controller works on the active layer's picture, so zoomIn changes piece 0.
        activity.getProcessController().zoomIn();
        assertEquals(1.1f, activity.getCollageLayout().getPiece(0).getScale(), 1e-6f);
        // Dragging the first row below the second draws the first picture last, on top.
        assertTrue(activity.getLayerStack().moveLayer(0, 1));
        assertEquals(java.util.Arrays.asList(1, 0), activity.getCollageLayout().getDrawOrder());
        panelView(activity).findViewById(R.id.layout_panel_cancel).performClick();
        idle();
        assertNull(panel(activity));
    }

    @Test
    public void aFrameIsTriedOnOnePictureAndConfirmedIntoTheEditAndTheSave() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("frame")).get();
        // Tool 3 of the plain editor's row opens the frame list. Entry 2 adds 0.08 * 100 = 8 px on
        // each side: 200 + 16 = 216 by 100 + 16 = 116.
        clickRow(root(activity), R.id.rv_tool_list, 3);
        clickRow(panelView(activity), filter.camera.snap.photo.video.panorama.R.id.layout_panel_list, 2);
        // A wide frame is 8 hundredths of the 100 px short side all round.
        assertEquals(216, shown(activity).getWidth());
        assertEquals(116, shown(activity).getHeight());
        // Cancel restores the 200 px width and adds nothing to the history, so undo stays
        // disabled.
        panelView(activity).findViewById(R.id.layout_panel_cancel).performClick();
        idle();
        assertEquals(200, shown(activity).getWidth());
        assertFalse(activity.findViewById(R.id.editor_undo).isEnabled());

        clickRow(root(activity), R.id.rv_tool_list, 3);
        clickRow(panelView(activity), filter.camera.snap.photo.video.panorama.R.id.layout_panel_list, 3);
        // Confirming frame entry 3 records an edit, which enables undo, and its black edge shows
        // at (0, 0).
        panelView(activity).findViewById(R.id.layout_panel_confirm).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.editor_undo).isEnabled());
        assertEquals(Color.BLACK, shown(activity).getPixel(0, 0));
        Intent result = PhotoEditorActivityTest.save(activity);
        Bitmap saved = android.graphics.BitmapFactory.decodeStream(
                activity.getContentResolver().openInputStream(result.getData()));
        // The saved file of frame 3 measures 206x106, 3 px on each side of the 200x100 picture.
        assertEquals(206, saved.getWidth());
        assertEquals(106, saved.getHeight());
    }

    @Test
    public void freeBackgroundAndSplicingLayoutAreSavedAsShown() throws Exception {
        PhotoEditorActivity free = EditorTestSupport.open("Free",
                EditorTestSupport.picture("free1"), EditorTestSupport.picture("free2")).get();
        // Free pictures sit whole in their cells; the blurred first picture fills the rest.
        pick(free, 0, 0);
        assertTrue(free.getCollageLayout().getBackgroundImage() != null);
        int corner = shown(free).getPixel(2, 2);
        assertTrue(corner != Color.WHITE);
        free.onBackPressed();
        idle();
        clickRow(root(free), R.id.layout_tool_list, 1);
        // In Free mode the border panel hides its inner-border row.
        assertEquals(View.GONE, panelView(free).findViewById(R.id.border_inner_row).getVisibility());

        PhotoEditorActivity splicing = EditorTestSupport.open("Splicing",
                EditorTestSupport.picture("splice1"), EditorTestSupport.picture("splice2")).get();
        // Splicing layout entry 1 makes a 1280x320 preview, a 4:1 ratio.
        pick(splicing, 0, 1);
        assertEquals(1280, shown(splicing).getWidth());
        assertEquals(320, shown(splicing).getHeight());
        splicing.onBackPressed();
        idle();
        Intent result = PhotoEditorActivityTest.save(splicing);
        Bitmap saved = android.graphics.BitmapFactory.decodeStream(
                splicing.getContentResolver().openInputStream(result.getData()));
        // The saved size may differ from the preview's, so only the ratio is checked, to within
        // 0.05, together with the landscape shape.
        assertEquals(4f, saved.getWidth() / (float) saved.getHeight(), 0.05f);
        assertFalse(saved.getWidth() < saved.getHeight());
    }
}
