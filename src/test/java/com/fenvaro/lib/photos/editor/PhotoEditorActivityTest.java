/*
 * Robolectric tests that drive the photo editor through its own buttons, tool rows, panels and
 * dialogs, then check the bitmap the editor view shows, the length of its history, the activity's
 * result and the intents it starts. Static helpers run pending main-looper work, lay out and click
 * list rows, apply the first filter, and poll for the save result. Tests move in order through
 * open, edit, compare, undo, save and share. Settings results are carried back into the editor by
 * hand: storage screen to settings, then settings to editor. The test pictures are 200 by 100 and
 * red at (10, 50) until an edit changes them.
 */
package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.crop.CropAdjustFragment;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import com.fenvaro.lib.photos.editor.activity.StorageActivity;
import com.fenvaro.lib.photos.editor.activity.ZoomImageActivity;
import com.fenvaro.lib.photos.editor.crop.FilterPreviewFragment;
import com.fenvaro.lib.photos.editor.crop.ShareFragment;
import com.fenvaro.lib.photos.editor.widget.EditorView;

import com.android.providers.media.MediaProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * NATIVE graphics mode gives bitmaps real pixels, so getPixel and sameAs read the colours that
 * were actually drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorActivityTest {

    /**
     * Runs every task queued on the paused main looper, so posted fragment transactions and UI
     * callbacks take effect before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks row position of a list, laying it out first when it has not been yet.
     */
    static void clickRow(View root, int listId, int position) {
        idle();
        RecyclerView list = root.findViewById(listId);
        // A holder is null until the list has been measured and laid out; a fixed 1600 by 200 box
        // binds the first rows so they can be clicked.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1600, 200);
        }
        // Throws a NullPointerException if the position is still off screen after that layout.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static Fragment panel(PhotoEditorActivity activity) {
        // Tool panels open into this container, so a null result means no panel is open.
        return activity.getSupportFragmentManager().findFragmentById(IdRes.fragmentContainer);
    }

    static View panelView(PhotoEditorActivity activity) {
        return panel(activity).requireView();
    }

    static boolean isRed(int color) {
        // A strong red and almost no blue passes: pure red (255, 0, 0) is red, while a grey such
        // as (85, 85, 85) is not.
        return Color.red(color) > 200 && Color.blue(color) < 50;
    }

    /**
     * Opens the filter panel from the tool list, tries the first filter and applies it.
     */
    static void applyFirstFilter(PhotoEditorActivity activity) {
        // Tool row 2 opens the filter panel, as
        // aFilterTriedAndAppliedFromTheFilterPanelGreysThePicture asserts.
        clickRow(activity.getWindow().getDecorView(), R.id.rv_tool_list, 2);
        clickRow(panelView(activity), R.id.filter_list, 0);
        panelView(activity).findViewById(R.id.filter_apply).performClick();
        idle();
    }

    /**
     * Taps save and waits for the final processor's thread to give the editor its result.
     */
    static Intent save(PhotoEditorActivity activity) throws InterruptedException {
        activity.findViewById(R.id.editor_save).performClick();
        // Save must put a fragment in the save container at once; the rest of the work finishes
        // later and sets the result.
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(IdRes.saveContainer));
        Intent result = null;
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds, idling each round so posted
        // callbacks can set the result; returns null if it never comes.
        for (int i = 0; i < 1000 && (result = shadowOf(activity).getResultIntent()) == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return result;
    }

    static String mimeType(PhotoEditorActivity activity, Uri saved) {
        try (Cursor row = activity.getContentResolver().query(saved, new String[]{MediaStore.MediaColumns.MIME_TYPE},
                null, null, null)) {
            // Fails when the Uri has no matching media row.
            assertTrue(row.moveToFirst());
            return row.getString(0);
        }
    }

    @Test
    public void theLauncherOpensOnePictureInSingleModeAndSeveralInCollageOrFree() throws Exception {
        Uri first = EditorTestSupport.picture("open1");
        // A null type with one picture gives single mode, and the 200 by 100 picture is shown at
        // its own size.
        PhotoEditorActivity single = EditorTestSupport.open(null, first).get();
        Bitmap shown = single.getEditorView().getBitmap();
        assertNotNull(shown);
        assertEquals(200, shown.getWidth());
        assertEquals(100, shown.getHeight());
        assertEquals("Single", ((TextView) single.findViewById(R.id.mode_title)).getText().toString());

        Uri second = EditorTestSupport.picture("open2");
        PhotoEditorActivity collage = EditorTestSupport.open(null, first, second).get();
        // Two pictures with no type given open in collage mode.
        assertEquals("Collage", collage.getEditMode().toString());
        // Two pictures side by side in square cells, the long side at the preview size.
        assertEquals(1280, collage.getEditorView().getBitmap().getWidth());
        assertEquals(640, collage.getEditorView().getBitmap().getHeight());
        // Stacked at one width: two 2:1 pictures make a square.
        PhotoEditorActivity splicing = EditorTestSupport.open("Splicing", first, second).get();
        // Each 2:1 picture is 640 tall at width 1280, so two stacked pictures give 1280 by 1280.
        assertEquals(1280, splicing.getEditorView().getBitmap().getHeight());
        assertEquals(1280, splicing.getEditorView().getBitmap().getWidth());
        assertEquals("Free", EditorTestSupport.open("Free", first, second).get().getEditMode().toString());
        assertEquals("Poster", EditorTestSupport.open("Poster", first).get().getEditMode().toString());
    }

    @Test
    public void cropToOneToOneAndApplyMakesTheSquareTheNewRecord() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("crop")).get();
        // Tool row 0 opens the crop panel.
        clickRow(activity.getWindow().getDecorView(), R.id.rv_tool_list, 0);
        assertTrue(panel(activity) instanceof CropAdjustFragment);

        View crop = panelView(activity);
        crop.findViewById(IdRes.crop_ratio).performClick();
        clickRow(crop, IdRes.ratio_list, 1);
        EditorView editorView = activity.getEditorView();
        // Picking the 1:1 ratio already shows a 100-wide square, but the history still holds only
        // its first entry.
        assertEquals(100, editorView.getBitmap().getWidth());
        assertEquals(1, editorView.getHistory().getCount());

        crop.findViewById(IdRes.crop_apply).performClick();
        idle();
        // Apply closes the panel and pushes a second history entry that holds the crop.
        assertNull(panel(activity));
        assertEquals(2, editorView.getHistory().getCount());
        Bitmap shown = editorView.getBitmap();
        assertEquals(100, shown.getWidth());
        assertEquals(100, shown.getHeight());
        // The 100 by 100 result still has red near its left edge and a non-red colour near its
        // right edge.
        assertTrue(isRed(shown.getPixel(10, 50)));
        assertFalse(isRed(shown.getPixel(90, 50)));
    }

    @Test
    public void aFilterTriedAndAppliedFromTheFilterPanelGreysThePicture() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("filter")).get();
        clickRow(activity.getWindow().getDecorView(), R.id.rv_tool_list, 2);
        assertTrue(panel(activity) instanceof FilterPreviewFragment);

        View filters = panelView(activity);
        clickRow(filters, R.id.filter_list, 0);
        filters.findViewById(R.id.filter_apply).performClick();
        idle();
        int pixel = activity.getEditorView().getBitmap().getPixel(10, 50);
        // Equal red, green and blue channels mean the first filter turned the red pixel grey.
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
        assertTrue(activity.findViewById(R.id.editor_undo).isEnabled());
    }

    @Test
    public void undoRedoStepThroughTheHistoryAndCompareShowsTheOriginalWhileHeld() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("undo")).get();
        applyFirstFilter(activity);
        EditorView editorView = activity.getEditorView();
        View undo = activity.findViewById(R.id.editor_undo);
        View redo = activity.findViewById(R.id.editor_redo);

        View compare = activity.findViewById(R.id.editor_compare);
        long now = SystemClock.uptimeMillis();
        // While compare is held down, the view shows the original red picture; releasing it shows
        // the edit again.
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(isRed(editorView.getBitmap().getPixel(10, 50)));
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(isRed(editorView.getBitmap().getPixel(10, 50)));

        // Undo goes back to the first entry, which disables undo and enables redo; redo then
        // reverses both.
        undo.performClick();
        assertTrue(isRed(editorView.getBitmap().getPixel(10, 50)));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertFalse(isRed(editorView.getBitmap().getPixel(10, 50)));
        assertFalse(redo.isEnabled());
        assertTrue(undo.isEnabled());
    }

    @Test
    public void aCancelledComparePressShowsTheEditAgain() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("comparecancel")).get();
        applyFirstFilter(activity);
        View compare = activity.findViewById(R.id.editor_compare);
        long now = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A cancel ends the press in the same way a release does, so the grey edit returns.
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertFalse(isRed(activity.getEditorView().getBitmap().getPixel(10, 50)));
    }

    @Test
    public void backClosesThePanelThenAsksBeforeDroppingEdits() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("exit")).get();
        clickRow(activity.getWindow().getDecorView(), R.id.rv_tool_list, 2);
        clickRow(panelView(activity), R.id.filter_list, 0);
        // With a panel open, back only closes it and drops the filter that was tried but not
        // applied, so the picture is red again and the editor stays.
        activity.onBackPressed();
        idle();
        assertNull(panel(activity));
        assertTrue(isRed(activity.getEditorView().getBitmap().getPixel(10, 50)));
        assertFalse(activity.isFinishing());

        applyFirstFilter(activity);
        activity.onBackPressed();
        // Once an edit has been applied, back asks first; the positive button finishes with
        // RESULT_OK and the go-home type onBackPressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("onBackPressed", shadowOf(activity).getResultIntent().getStringExtra("key_go_home_type"));
    }

    @Test
    public void withoutEditsBackLeavesAtOnce() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("plain")).get();
        // With no edits, back finishes at once and no dialog is ever created.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void saveWritesTheEditAsANewMediaRowAndFileAndTheShareScreenShowsIt() throws Exception {
        // Registers MediaProvider under the MediaStore authority so the save has a provider to
        // insert its row into.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // commit writes the settings before the editor opens and reads them: PNG format and size
        // 1024.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("save_image_format", "PNG").putInt("save_single_image_size", 1024).commit();
        // A text layer, a colour filter and a vignette: the saved file is the picture the editor shows.
        PhotoEditorActivity activity = TextToolTest.openWithTextInput("save");
        TextToolTest.typeAndConfirm(activity, "Hi");
        // Confirms the text panel so the text layer becomes a committed edit.
        panelView(activity).findViewById(IdRes.text_panel_confirm).performClick();
        idle();
        applyFirstFilter(activity);
        // Tool 3 opens the vignette panel; progress 80 sets its strength before apply.
        BeautyFocusVignetteTest.tapTool(activity, 3);
        idle();
        ((SeekBar) panelView(activity).findViewById(R.id.vignette_progress)).setProgress(80);
        panelView(activity).findViewById(R.id.vignette_apply).performClick();
        idle();
        // Captured before saving, so the saved file can be compared pixel for pixel with what the
        // editor shows.
        Bitmap shown = activity.getEditorView().getBitmap();
        Intent result = save(activity);
        ShareFragment share = (ShareFragment) activity.getSupportFragmentManager().findFragmentById(IdRes.saveContainer);
        assertEquals("saveBack", result.getStringExtra("key_go_home_type"));
        Uri saved = result.getData();
        // Column 0 is the file path and column 1 the MIME type.
        try (Cursor row = activity.getContentResolver().query(saved, new String[]{MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("image/png", row.getString(1));
            Bitmap file = android.graphics.BitmapFactory.decodeFile(row.getString(0));
            // The saved file keeps the 200-pixel width of the picture.
            assertEquals(200, file.getWidth());
            int pixel = file.getPixel(10, 50);
            // Red equal to blue at (10, 50) shows the grey filter reached the file.
            assertEquals(Color.red(pixel), Color.blue(pixel));
            // A corner darker than the middle row shows the vignette reached the file.
            assertTrue(Color.red(file.getPixel(0, 0)) < Color.red(pixel));
            assertTrue(file.sameAs(shown));
        }

        View shareView = share.requireView();
        assertEquals(View.VISIBLE, shareView.findViewById(IdRes.share_edit).getVisibility());
        // Share row 0 starts a chooser intent.
        clickRow(shareView, IdRes.share_recycler_view, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        shareView.findViewById(IdRes.share_image).performClick();
        assertEquals(ZoomImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Edit restarts the editor with the saved Uri as its first picture and finishes this one.
        shareView.findViewById(IdRes.share_edit).performClick();
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(saved, again.<Uri>getParcelableArrayListExtra("extra-image-uris").get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingTheCropPanelWithoutApplyLeavesThePictureAndItsHistory() throws Exception {
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("cropclose")).get();
        clickRow(activity.getWindow().getDecorView(), R.id.rv_tool_list, 0);
        View crop = panelView(activity);
        crop.findViewById(IdRes.crop_ratio).performClick();
        clickRow(crop, IdRes.ratio_list, 1);
        assertEquals(100, activity.getEditorView().getBitmap().getWidth());
        crop.findViewById(IdRes.crop_close).performClick();
        idle();
        assertNull(panel(activity));
        assertEquals(200, activity.getEditorView().getBitmap().getWidth());
        assertEquals(1, activity.getEditorView().getHistory().getCount());
        assertFalse(activity.findViewById(R.id.editor_undo).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editor_compare).getVisibility());
    }

    @Test
    public void aPictureThatCannotBeReadShowsNothingAndSavesNothing() throws Exception {
        // A path that cannot be read leaves the view with no bitmap, and save then opens nothing
        // in the save container.
        PhotoEditorActivity activity = EditorTestSupport.open(null, Uri.fromFile(new java.io.File("/nonexistent/gone.png"))).get();
        assertNull(activity.getEditorView().getBitmap());
        activity.findViewById(R.id.editor_save).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(IdRes.saveContainer));
    }

    /**
     * Taps the toolbar's settings item and gives the intent the editor starts the settings screen with.
     */
    static Intent settingsRequest(PhotoEditorActivity activity) {
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.editor_toolbar);
        // Runs the settings item's handler as if it had been tapped; the editor starts the
        // settings screen for a result.
        toolbar.getMenu().performIdentifierAction(R.id.editor_menu_setting, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theSettingsScreenStoresTheFormatAndTheNextSaveUsesIt() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("settings")).get();
        Intent request = settingsRequest(activity);
        // The request carries the current format, JPEG in this test.
        assertEquals("JPEG", request.getStringExtra("save_image_format"));

        EditorSettingActivity settings = Robolectric.buildActivity(EditorSettingActivity.class, request).setup().get();
        // Format row 1 stores PNG in the default preferences at once.
        clickRow(settings.getWindow().getDecorView(), IdRes.formatList, 1);
        assertEquals("PNG", PreferenceManager.getDefaultSharedPreferences(settings).getString("save_image_format", null));
        settings.onBackPressed();
        Intent changes = shadowOf(settings).getResultIntent();
        // Back returns isChange true, and handing that result to the editor is what makes the next
        // save write PNG.
        assertTrue(changes.getBooleanExtra("isChange", false));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, changes);

        Intent result = save(activity);
        assertEquals("image/png", mimeType(activity, result.getData()));
    }

    /**
     * Clicks the name, or with mark the select mark, of the storage screen's folder row called name.
     */
    static void clickFolder(StorageActivity storage, String name, boolean mark) {
        // An 800 by 1600 layout binds the rows, and only bound children are searched; a folder
        // outside them ends in the AssertionError below.
        RecyclerView list = storage.findViewById(IdRes.folderList);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.folder_name)).getText().toString())) {
                // The name opens the folder, while the select mark picks it.
                row.findViewById(mark ? R.id.folder_select : R.id.folder_name).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no folder row " + name);
    }

    @Test
    public void theStorageScreenWalksIntoAFolderAndBackAndThePickedFolderReachesTheEditor() throws Exception {
        File edits = new File(Environment.getExternalStorageDirectory(), "Edits");
        // mkdirs returns true only if it created the folders, so this also checks they were not
        // there before.
        assertTrue(new File(edits, "Old").mkdirs());
        PhotoEditorActivity activity = EditorTestSupport.open(null, EditorTestSupport.picture("storage")).get();
        Intent request = settingsRequest(activity);
        EditorSettingActivity settings = Robolectric.buildActivity(EditorSettingActivity.class, request).setup().get();
        settings.findViewById(IdRes.storageButton).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();

        StorageActivity storage = Robolectric.buildActivity(StorageActivity.class, pick).setup().get();
        clickFolder(storage, "Edits", false);
        clickFolder(storage, "Old", false);
        // Inside a subfolder, back goes up one level and shows no dialog.
        storage.onBackPressed();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Marking a folder asks for confirmation; the positive button returns its path as
        // storagePath.
        clickFolder(storage, "Old", true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent picked = shadowOf(storage).getResultIntent();
        assertEquals(new File(edits, "Old").getPath(), picked.getStringExtra("storagePath"));

        // Results are passed on by hand, storage to settings and then settings to editor, so the
        // next settings request carries the path as save_path.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, picked);
        settings.onBackPressed();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals(new File(edits, "Old").getPath(), settingsRequest(activity).getStringExtra("save_path"));
    }

    @Test
    public void theStorageScreenShowsTheFolderItIsIn() throws Exception {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Shots/Trip").mkdirs());
        StorageActivity storage = Robolectric.buildActivity(StorageActivity.class).setup().get();
        clickFolder(storage, "Shots", false);
        // The path text shows the storage root as /sdcard.
        assertEquals("/sdcard/Shots", ((TextView) storage.findViewById(IdRes.storagePathText)).getText().toString());
    }

    @Test
    public void theModeDialogReopensThePicturesInSplicingAndKeepsFreeBehindTheGate() throws Exception {
        Uri first = EditorTestSupport.picture("mode1");
        Uri second = EditorTestSupport.picture("mode2");
        // getIntent gives the launch intent the first editor was built with; the two tip extras
        // are added to it and a second editor is built from it.
        Intent launch = EditorTestSupport.open(null, first, second).get().getIntent()
                .putExtra("key_download_tip_title", "tip").putExtra("key_jump_app_tip_title", "jump");
        PhotoEditorActivity collage = Robolectric.buildActivity(PhotoEditorActivity.class, launch).setup().get();
        idle();
        // Tapping the mode title opens the mode dialog; its splicing row starts a new editor with
        // type Splicing and both Uris, then finishes this one.
        collage.findViewById(R.id.mode_title).performClick();
        android.app.Dialog modes = ShadowDialog.getLatestDialog();
        modes.findViewById(R.id.rl_splicing_layout).performClick();
        Intent reopened = shadowOf(collage).getNextStartedActivity();
        assertEquals("Splicing", reopened.getStringExtra("key_editor_type"));
        assertEquals(2, reopened.getParcelableArrayListExtra("extra-image-uris").size());
        // The launch's two tip titles reach the new editor, each under its own key.
        assertEquals("tip", reopened.getStringExtra("key_download_tip_title"));
        assertEquals("jump", reopened.getStringExtra("key_jump_app_tip_title"));
        assertTrue(collage.isFinishing());

        PhotoEditorActivity again = EditorTestSupport.open(null, first, second).get();
        // The arrow opens the same dialog, but the free row starts nothing and shows an
        // AlertDialog instead, so the editor stays open.
        again.findViewById(R.id.mode_arrow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_free_layout).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
