/*
 * Exercises the editor's text tool end to end: text typed in the input bar becomes a layer that
 * the text panel styles, and the panel's confirm or cancel commits or drops it. Setup installs the
 * companion package in the package manager, opens the editor on a test picture and taps tool row 0
 * to show the input bar. typeAndConfirm then types, confirms and waits for the font list, which
 * loads on another thread, before any panel control is touched. Styling is checked in two ways: by
 * counting exact pixel colours in the editor bitmap, or by rendering the TextLayerEditor alone
 * into a fresh 200×100 bitmap and comparing it with a plain render.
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
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.crop.TextEditorFragment;
import com.fenvaro.lib.photos.editor.vignette.ImageLayer;
import com.fenvaro.lib.photos.editor.vignette.text.editor.TextLayerEditor;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/**
 * The text tool: a text typed in the input bar becomes a text layer, styled in the text panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolTest {

    /**
     * The editor on one picture, with the companion app that brings text and stickers installed.
     */
    static PhotoEditorActivity openWithCompanion(String name) throws Exception {
        // Installs a bare package named PhotoEditorLauncher.defaultPackage in Robolectric's
        // package manager, so the editor finds the companion present when it opens.
        PackageInfo companion = new PackageInfo();
        companion.packageName = PhotoEditorLauncher.defaultPackage;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);
        return EditorTestSupport.open(null, EditorTestSupport.picture(name)).get();
    }

    static PhotoEditorActivity openWithTextInput(String name) throws Exception {
        PhotoEditorActivity activity = openWithCompanion(name);
        // Row 0 of the tool list shows the text input bar and adds a hint layer to the picture.
        BeautyFocusVignetteTest.tapTool(activity, 0);
        return activity;
    }

    /**
     * Counts pixels equal to the exact ARGB value by scanning every column and row. A colour that
     * is off by one in any channel is not counted, and that includes antialiased edges.
     */
    static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }

    static void typeAndConfirm(PhotoEditorActivity activity, String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.editor_text_input)).setText(text);
        // Confirm hands the text over to the text panel, and the idle lets the panel's transaction
        // run.
        activity.findViewById(R.id.text_confirm).performClick();
        // The wait that follows ends only when the panel is a TextEditorFragment and its font list
        // holds 3 rows.
        idle();
        // The font list arrives from its loading thread.
        EditorTestSupport.waitFor(() -> panel(activity) instanceof TextEditorFragment
                && ((RecyclerView) panelView(activity).findViewById(IdRes.text_font_list)).getAdapter().getItemCount() == 3);
    }

    @Test
    public void typedTextStyledYellowBecomesALayerOfTheEdit() throws Exception {
        PhotoEditorActivity activity = openWithTextInput("text");
        // The input bar is visible right after the tool tap, and the hint is drawn in white on the
        // picture.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editor_text_panel).getVisibility());
        // The layer shows the hint until something is typed.
        assertTrue(count(activity.getEditorView().getBitmap(), Color.WHITE) > 0);

        // Typing "Hi" replaces the hint, and confirming hides the input bar and opens the text
        // panel.
        typeAndConfirm(activity, "Hi");
        assertEquals(View.GONE, activity.findViewById(R.id.editor_text_panel).getVisibility());
        View textPanel = panelView(activity);
        textPanel.findViewById(IdRes.text_tab_color).performClick();
        // Palette row 5 recolours the layer. More than 100 pixels of 0xFFFFEB3B show the text
        // drawn in that colour.
        clickRow(textPanel, IdRes.text_palette_list, 5);
        Bitmap styled = activity.getEditorView().getBitmap();
        assertTrue(count(styled, 0xFFFFEB3B) > 100);
        // Styling in the panel changes the preview but adds no history entry. Only the panel's
        // confirm commits, which moves the count from 1 to 2.
        assertEquals(1, activity.getEditorView().getHistory().getCount());

        textPanel.findViewById(IdRes.text_panel_confirm).performClick();
        idle();
        assertNull(panel(activity));
        assertEquals(2, activity.getEditorView().getHistory().getCount());
        Bitmap shown = activity.getEditorView().getBitmap();
        assertTrue(count(shown, 0xFFFFEB3B) > 100);
        // The corner pixels keep the picture's red and blue, so the text layer does not cover the
        // corners.
        assertEquals(Color.RED, shown.getPixel(2, 2));
        assertEquals(Color.BLUE, shown.getPixel(197, 97));
        assertTrue(activity.findViewById(R.id.editor_undo).isEnabled());
    }

    @Test
    public void cancelledTextLeavesThePictureAndEmptyInputGetsTheDefaultText() throws Exception {
        PhotoEditorActivity activity = openWithTextInput("textcancel");
        // Cancelling the input bar drops the hint layer entirely, leaving no white pixel, and
        // shows the main container again.
        activity.findViewById(R.id.text_cancel).performClick();
        idle();
        assertEquals(0, count(activity.getEditorView().getBitmap(), Color.WHITE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editor_main_container).getVisibility());

        BeautyFocusVignetteTest.tapTool(activity, 0);
        // Input made only of spaces counts as empty.
        typeAndConfirm(activity, "  ");
        ImageLayer layer = (ImageLayer) activity.getEditorView().getHistory().current().stream()
                .filter(f -> f instanceof ImageLayer).findFirst().orElse(null);
        // No ImageLayer is in the current history state yet. The editor falls back to the default
        // text "Text", which is drawn in white.
        assertNull(layer);
        assertEquals("Text", ((TextLayerEditor) activity.getEditListener()).getText().toString());
        assertTrue(count(activity.getEditorView().getBitmap(), Color.WHITE) > 0);
        panelView(activity).findViewById(IdRes.text_panel_cancel).performClick();
        idle();
        assertNull(panel(activity));
        // Cancelling the panel leaves history at its single starting entry and removes the white
        // text.
        assertEquals(1, activity.getEditorView().getHistory().getCount());
        assertEquals(0, count(activity.getEditorView().getBitmap(), Color.WHITE));
    }

    @Test
    public void fontAlignmentSpacingOutlineAndShadowEachChangeTheTextPanelsLayer() throws Exception {
        PhotoEditorActivity activity = openWithTextInput("textstyle");
        // Two lines of different widths make alignment changes visible in the render.
        typeAndConfirm(activity, "Hello\nA");
        TextLayerEditor editor = (TextLayerEditor) activity.getEditListener();
        View textPanel = panelView(activity);
        // The baseline render uses the starting font, alignment, spacing, outline and shadow. Each
        // change below must differ from it, and each undo must match it again.
        Bitmap plain = render(editor);

        // The fonts of font.json follow the system font.
        clickRow(textPanel, IdRes.text_font_list, 1);
        // Font row 1 selects this font name. Row 0 renders the same as the baseline, so row 0 is
        // the starting font.
        assertEquals("DejaVuSansMono-Bold.ttf", editor.getSettings().getFontName());
        assertFalse(plain.sameAs(render(editor)));
        clickRow(textPanel, IdRes.text_font_list, 0);
        assertTrue(plain.sameAs(render(editor)));

        // Alignment and the line style are on the background tab.
        textPanel.findViewById(IdRes.text_tab_color).performClick();
        TabLayout tabs = textPanel.findViewById(IdRes.text_tab_layout);
        // Tab 2 of the tab layout shows the alignment controls.
        tabs.getTabAt(2).view.performClick();
        assertEquals(View.VISIBLE, textPanel.findViewById(IdRes.text_align_layout).getVisibility());
        textPanel.findViewById(IdRes.text_align_left).performClick();
        assertEquals(Layout.Alignment.ALIGN_NORMAL, editor.getSettings().getAlignment());
        assertFalse(plain.sameAs(render(editor)));
        textPanel.findViewById(IdRes.text_align_center).performClick();
        // Centre matches the baseline, so centre is the starting alignment.
        assertTrue(plain.sameAs(render(editor)));

        // Letter spacing widens the text; a black outline of some size adds black.
        textPanel.findViewById(IdRes.text_tab_size).performClick();
        ((TextProgressView) textPanel.findViewById(IdRes.text_letter_spacing_progress)).setProgress(10);
        // Progress 10 on the spacing view is stored as a letter spacing of exactly 10.
        assertEquals(10f, editor.getSettings().getLetterSpacing(), 0f);
        assertFalse(plain.sameAs(render(editor)));
        ((TextProgressView) textPanel.findViewById(IdRes.text_letter_spacing_progress)).setProgress(0);
        // Tab 1 with palette row 2 picks the outline colour. The size bar is then driven through
        // its listener with fromUser set to true, as a drag would be.
        tabs.getTabAt(1).view.performClick();
        clickRow(textPanel, IdRes.text_palette_list, 2);
        SeekBar size = textPanel.findViewById(IdRes.text_value_bar);
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 10, true);
        // A size-10 outline adds black pixels beyond those of the plain render, and reset brings
        // the render back to the baseline.
        assertTrue(count(render(editor), Color.BLACK) > count(plain, Color.BLACK));
        textPanel.findViewById(IdRes.text_reset).performClick();
        assertTrue(plain.sameAs(render(editor)));

        // A shadow preset from the shadow tab draws the shadow colour beside the text.
        tabs.getTabAt(3).view.performClick();
        assertEquals(View.VISIBLE, textPanel.findViewById(IdRes.text_style_list).getVisibility());
        // Shadow row 3 stores style index 4, and reset brings the index back to 0.
        clickRow(textPanel, IdRes.text_style_list, 3);
        assertEquals(4, editor.getSettings().getStyleIndex());
        assertFalse(plain.sameAs(render(editor)));
        textPanel.findViewById(IdRes.text_reset).performClick();
        assertEquals(0, editor.getSettings().getStyleIndex());
        assertTrue(plain.sameAs(render(editor)));
    }

    @Test
    public void spacingDraggedOnItsBarIsKeptWhenTheSettingsAreApplied() throws Exception {
        PhotoEditorActivity activity = openWithTextInput("textapply");
        typeAndConfirm(activity, "Hi");
        SeekBar letters = panelView(activity).findViewById(IdRes.text_letter_spacing_bar);
        // The letter bar is moved to 15 through its listener as a user drag. The apply tab must
        // keep that value.
        shadowOf(letters).getOnSeekBarChangeListener().onProgressChanged(letters, 15, true);
        panelView(activity).findViewById(IdRes.text_tab_apply).performClick();
        assertEquals(15f, ((TextLayerEditor) activity.getEditListener()).getSettings().getLetterSpacing(), 0f);
    }

    @Test
    public void aWordOfTheTextDrawsOnOneLine() throws Exception {
        PhotoEditorActivity activity = openWithTextInput("textline");
        typeAndConfirm(activity, "Hello");
        TextLayerEditor editor = (TextLayerEditor) activity.getEditListener();
        // On a 640x160 picture each text takes its first size from the height; a letter is one line.
        RectF hello = editor.getBounds(640, 160);
        editor.setText("World");
        RectF world = editor.getBounds(640, 160);
        editor.setText("H");
        float line = editor.getBounds(640, 160).height();
        // Equal heights mean that neither five-letter word wraps onto a second line.
        assertEquals(line, hello.height(), 0f);
        assertEquals(line, world.height(), 0f);
    }

    private static Bitmap render(TextLayerEditor editor) {
        // Each call creates a fresh 200×100 ARGB_8888 bitmap, so every render starts transparent
        // and sameAs compares only the layer.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        editor.draw(new Canvas(bitmap), 200, 100);
        return bitmap;
    }
}
