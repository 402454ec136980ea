/*
 * Exercises the editor's background panel on a 200x100 picture. openBackgroundPanel opens the
 * editor through EditorTestSupport, taps row 6 of the tool list and checks that the panel is a
 * BackgroundFragment. One test picks a colour and confirms it. The other waits for the group tabs
 * and images, tries a group image, the reset toggle and a picture picked from the gallery, and
 * then cancels. Both tests check that previews add no history record, confirm adds one and cancel
 * leaves one.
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
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.crop.BackgroundFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The background tool: the picture in the middle of a square on a colour or an image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundToolTest {

    /**
     * The name becomes the picture's file name, so each test works on its own file.
     */
    private static PhotoEditorActivity openBackgroundPanel(String name) throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture(name)).get();
        // Row 6 of the main tool list is expected to open the background panel.
        clickRow(activity.getWindow().getDecorView(), R.id.rv_tool_list, 6);
        assertTrue(panel(activity) instanceof BackgroundFragment);
        return activity;
    }

    @Test
    public void aColourChosenAndConfirmedPutsThePictureOnAColouredSquare() throws Exception {
        PhotoEditorActivity activity = openBackgroundPanel("background");
        View panelView = panelView(activity);
        panelView.findViewById(id.colorToggle).performClick();
        // The colour list only appears after the toggle, so the click on row 4 depends on it.
        assertEquals(View.VISIBLE, panelView.findViewById(id.colorRecycler).getVisibility());
        clickRow(panelView, id.colorRecycler, 4);
        // The preview already shows the 200-tall square while history stays at one record, so
        // trying a colour is not recorded.
        assertEquals(200, activity.getEditorView().getBitmap().getHeight());
        assertEquals(1, activity.getEditorView().getHistory().getCount());

        panelView.findViewById(id.confirmButton).performClick();
        idle();
        assertNull(panel(activity));
        assertEquals(2, activity.getEditorView().getHistory().getCount());
        Bitmap shown = activity.getEditorView().getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(200, shown.getHeight());
        // The 100-tall picture sits in the middle of the 200x200 square, over rows 50 to 149.
        // Pixel (100, 10) is above it and shows the chosen colour, while (10, 100) and (190, 100)
        // fall inside the picture's red and blue halves.
        assertEquals(0xFFFFEB3B, shown.getPixel(100, 10));
        assertEquals(Color.RED, shown.getPixel(10, 100));
        assertEquals(Color.BLUE, shown.getPixel(190, 100));
    }

    @Test
    public void groupImagesTheResetAndAPickedImageAreTriedUntilCancelDropsThem() throws Exception {
        PhotoEditorActivity activity = openBackgroundPanel("backgroundgroups");
        View panelView = panelView(activity);
        TabLayout tabs = panelView.findViewById(id.tabLayout);
        // The tabs and group images load asynchronously, hence the polling.
        EditorTestSupport.waitFor(() -> tabs.getTabCount() == 2);
        // Measuring the panel 1600 wide and at most 400 tall gives the group list a size, so its
        // rows can be laid out and clicked.
        panelView.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        EditorTestSupport.waitFor(() -> {
            RecyclerView list = panelView.findViewById(R.id.rv_group_list);
            return list != null && list.getAdapter().getItemCount() == 2;
        });
        // The first group's second image, a purple square.
        clickRow(panelView, R.id.rv_group_list, 1);
        // Row 1's image becomes the background, so the top-band pixel takes its colour.
        assertEquals(Color.rgb(128, 0, 160), activity.getEditorView().getBitmap().getPixel(100, 10));

        panelView.findViewById(id.resetToggle).performClick();
        // Reset drops the background, and the shown bitmap goes back to the picture's own 100
        // rows.
        assertEquals(100, activity.getEditorView().getBitmap().getHeight());

        // The gallery button picks a green picture through the app's picker.
        EditorTestSupport.galleryPicture("backgroundpicked", Color.GREEN);
        // galleryPicture prepares the green picture, and pickInGallery answers the picker that
        // this click starts.
        panelView.findViewById(id.galleryButton).performClick();
        EditorTestSupport.pickInGallery(activity);
        // The picked picture, scaled to the square, behind the picture.
        Bitmap shown = activity.getEditorView().getBitmap();
        assertEquals(200, shown.getHeight());
        assertEquals(Color.GREEN, shown.getPixel(100, 10));

        // Cancel discards every preview: history stays at one record and the height returns to
        // 100.
        panelView.findViewById(id.cancelButton).performClick();
        idle();
        assertNull(panel(activity));
        assertEquals(1, activity.getEditorView().getHistory().getCount());
        assertEquals(100, activity.getEditorView().getBitmap().getHeight());
    }
}
