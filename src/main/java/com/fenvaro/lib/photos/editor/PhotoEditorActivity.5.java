/*
 * Hosts the state of a photo editing screen and two listener objects that drive its overlays and
 * bottom panels. The touch listener reacts to touches on the canvas. It shows a floating drag
 * preview of the selected item, toggles scrolling of the scroll view, and opens or closes a
 * per-item bottom panel as items are selected or deselected. The text listener opens a single-line
 * input panel with the soft keyboard when a sticker or text item is edited, and closes that item
 * panel. The shared fields cropTool, shapeView, frameFragment and borderFragment2 tie the two
 * listeners together. cropTool must be set by a selection before a touch can start a drag preview.
 */
package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.sticker.ui.StickerMainFragment;
import com.fenvaro.lib.photos.editor.adapter.ImageSelectListener;
import com.fenvaro.lib.photos.editor.adapter.ItemAdapter;
import com.fenvaro.lib.photos.editor.cache.Cache;
import com.fenvaro.lib.photos.editor.controller.BlurTool;
import com.fenvaro.lib.photos.editor.controller.CollageEditor;
import com.fenvaro.lib.photos.editor.controller.SettingsController;
import com.fenvaro.lib.photos.editor.controller.SplicingEditor;
import com.fenvaro.lib.photos.editor.controller.item.EditItem;
import com.fenvaro.lib.photos.editor.controller.item.ItemHolder;
import com.fenvaro.lib.photos.editor.entity.EffectItem;
import com.fenvaro.lib.photos.editor.fragment.AdjustFragment;
import com.fenvaro.lib.photos.editor.fragment.BorderFragment;
import com.fenvaro.lib.photos.editor.fragment.ColorFragment;
import com.fenvaro.lib.photos.editor.fragment.CropFragment;
import com.fenvaro.lib.photos.editor.fragment.MainFragment;
import com.fenvaro.lib.photos.editor.crop.ProcessFragment;
import com.fenvaro.lib.photos.editor.crop.TextEditorFragment;
import com.fenvaro.lib.photos.editor.fragment.ToolFragment;
import com.fenvaro.lib.photos.editor.crop.ToolPanel;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorBarListener;
import com.fenvaro.lib.photos.editor.listener.EditListener2;
import com.fenvaro.lib.photos.editor.listener.EditorCallback;
import com.fenvaro.lib.photos.editor.listener.EditorHost;
import com.fenvaro.lib.photos.editor.listener.ShapeTouchListener;
import com.fenvaro.lib.photos.editor.model.EditorRenderer;
import com.fenvaro.lib.photos.editor.model.TextItem;
import com.fenvaro.lib.photos.editor.model.TextSticker;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditorActivity extends AppCompatActivity implements EditorHost, ItemAdapter.ItemSelectListener, ImageSelectListener, View.OnClickListener, View.OnLayoutChangeListener, EditorCallback, EditListener2, SettingsController.ToolSettingsListener, IndicatorBarListener {

    private FragmentManager fragmentManager;
    /**
     * Holds the panel that is removed when an item is selected, if it is a tool, color, sticker or
     * text panel; on a repeat selection it is set to cropFragment2.
     */
    private Fragment currentFragment2;
    private boolean flagS1 = false;
    private boolean hasTouched = false;

    /**
     * Panel that is removed, and set back to null, whenever an item is selected or a text or
     * sticker edit begins.
     */
    private BorderFragment borderFragment2;
    private ToolPanel cropFragment2;

    /**
     * While true, selecting an item does not open or reset panels; it only restores scrolling and
     * closes or clears selection state.
     */
    boolean inTransition = false;
    private boolean editingActive = false;
    /**
     * When true, touching down never creates a drag preview.
     */
    private boolean editingLocked = false;

    private Fragment currentFragment = null;
    private String editorTag = "photoEditor";
    private ProcessFragment frameFragment;

    private AppCompatTextView titleText2;
    private MainFragment mainFragment;
    private AdjustFragment adjustFragment;
    private CropFragment cropFragment;
    EditorView editorView;
    /**
     * Currently selected item, set in onItemSelected and used by onTouchDown as the source
     * rectangle and bitmap of the drag preview.
     */
    private EditItem cropTool;
    /**
     * The floating drag preview; at most one exists, since a new one is only built while this is
     * null, and its onFinish callback sets it back to null.
     */
    private ShapeView shapeView;
    private int offsetP1;
    private boolean shapedMode = false;
    private long lastClickTime = -1;
    private int imageMaxSize = 1920;

    private int counterS2 = 0;
    private AppCompatImageView backButton2;
    private AppCompatImageView backButton;
    private AppCompatImageView checkIcon;

    /**
     * The text item under edit, stored by onTextEdit; sticker edits do not touch it.
     */
    private TextItem blendManager;
    /**
     * Character counter label; both edit callbacks reset it to "0/" plus the item's maximum
     * length.
     */
    private AppCompatTextView titleText;
    private EditText textInput;
    private ConstraintLayout textPanel;
    private InputMethodManager inputMethodManager;
    private float currentItemScale;
    EditorScrollView scrollView;

    private ItemHolder itemHolder;
    private CollageController collageController;

    private Cache<EditorRenderer> editorRendererCache;
    private EditorRenderer editorRenderer;
    private Cache<EffectItem> effectCache;
    private FrameLayout topContainer;
    private FrameLayout bottomContainer;
    private FrameLayout bottomContainer2;

    private CollageEditor collageEditor;
    private SplicingEditor splicingEditor;
    private BlurTool blurTool;

    private SharedPreferences preferences;

    /**
     * Its size is passed to the item panel as the layout size; when null the panel gets no
     * arguments.
     */
    private ArrayList<Uri> imageUris;

    private ShapeTouchListener shapeTouchListener = new ShapeTouchListener() {

        @Override
        public void onTouchDown(MotionEvent event) {
            // Raw screen coordinates are used so the preview is placed relative to the screen
            // rather than to the touched view.
            float x = event.getRawX();
            float y = event.getRawY();

            hasTouched = true;
            // Scrolling stays off for the whole gesture; onTouchUp or the preview's onFinish turns
            // it back on.
            scrollView.setCanScroll(false);

            // A preview is built only when an item is selected, none is already showing and
            // editing is not locked.
            if (cropTool != null && shapeView == null && !editingLocked) {
                RectF from = cropTool.getRect();
                if (editorView != null) {
                    // Items that are not expanded are dragged as a half-size preview
                    if (cropTool == null || !cropTool.isExpanded()) {
                        RectF to = new RectF();
                        Matrix m = new Matrix();
                        // Scaling by 0.5 about the centre keeps the centre fixed and halves the
                        // size, e.g. a 200 by 100 rect centred at (300, 150) becomes 100 by 50,
                        // still centred at (300, 150).
                        m.setScale(0.5f, 0.5f, from.centerX(), from.centerY());
                        m.mapRect(to, from);
                        from = to;
                    }
                    // Built from the possibly halved rect, the touch point and offsetP1, with a
                    // scale of 1.0.
                    shapeView = new ShapeView(PhotoEditorActivity.this, from, x, y, offsetP1, 1.0f);
                    shapeView.setBitmap(cropTool.getImage().getBitmap());
                    shapeView.setShapeViewListener(new ShapeView.ShapeViewListener() {
                        @Override
                        public void onFinish() {
                            // When the preview ends, scrolling is restored, the view is dismissed
                            // if still on screen and the reference is dropped, so the next touch
                            // can build a new one.
                            scrollView.setCanScroll(true);
                            if (shapeView != null && shapeView.isShown()) {
                                shapeView.dismiss();
                            }
                            shapeView = null;
                        }
                    });
                    // prepare is called after the bitmap and listener are set and before show.
                    shapeView.prepare();
                    shapeView.show();
                }

            }
        }

        @Override
        public void onTouchUp() {
            // Lifting the finger restores scrolling and closes the item panel, if open, clearing
            // the splicing selection to match.
            scrollView.setCanScroll(true);
            if (frameFragment != null) {
                hideFragment(frameFragment);
                if (splicingEditor != null)
                    splicingEditor.clearSelection();
                frameFragment = null;
            }
        }

        @Override
        public void onItemSelected(EditItem tool, boolean x) {
            // Any open border panel is closed and the controls hidden before the new item becomes
            // current.
            if (borderFragment2 != null) {
                setControlsVisible(false);
                removeFragment(borderFragment2);
                borderFragment2 = null;
            }
            cropTool = tool;
            // The selection colour and the item's current scale are recorded on every selection,
            // whether or not a transition is running.
            tool.setSelectedColor(getResources().getColor(ColorRes.itemSelected));
            currentItemScale = tool.getScale();
            if (!inTransition) {
                if (mainFragment != null) {
                    mainFragment.resetSelection();
                }
                if (x) {
                    // When an item is selected (x true), panels of these four types give way to
                    // the item panel; other panel types stay as they are.
                    if (currentFragment2 instanceof ToolFragment || currentFragment2 instanceof ColorFragment || currentFragment2 instanceof StickerMainFragment || currentFragment2 instanceof TextEditorFragment) {
                        removeFragment(currentFragment2);
                        currentFragment2 = null;
                    }

                    // The item panel is created once; a further selection while it is open only
                    // points currentFragment2 at cropFragment2 instead of rebuilding it.
                    if (frameFragment == null) {
                        frameFragment = new ProcessFragment();
                        if (imageUris != null) {
                            Bundle args = new Bundle();
                            // Tells the panel how many images are laid out and whether templates
                            // are in use, e.g. three picked images give layoutSize 3.
                            args.putInt("layoutSize", imageUris.size());
                            args.putBoolean("isUseTemplates", editorRenderer.isUseTemplates());
                            frameFragment.setArguments(args);
                        }
                        editingActive = false;
                        // An expanded item keeps scrolling off while its panel is shown.
                        if (tool.isExpanded()) {
                            scrollView.setCanScroll(false);
                        }
                        showBottomFragment(frameFragment);
                    } else {
                        currentFragment2 = cropFragment2;
                    }

                    // The confirm icon is shown only when the splicing editor exists, reports
                    // changes and says it can save; in every other case it is hidden.
                    if (splicingEditor != null && splicingEditor.isModified() && splicingEditor.canSave(PhotoEditorActivity.this)) {
                        checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        checkIcon.setVisibility(View.GONE);
                    }
                } else {
                    // Deselection (x false) closes the item panel the same way a touch-up does,
                    // and turns scrolling back on.
                    if (frameFragment != null) {
                        scrollView.setCanScroll(true);
                        hideFragment(frameFragment);
                        if (splicingEditor != null)
                            splicingEditor.clearSelection();
                        frameFragment = null;
                    }
                }
            } else {
                // During a transition no panel is opened: deselection closes the item panel, and
                // selection only clears the splicing selection.
                scrollView.setCanScroll(true);
                if (!x) {
                    if (frameFragment != null) {
                        hideFragment(frameFragment);
                        if (splicingEditor != null)
                            splicingEditor.clearSelection();
                        frameFragment = null;
                    }
                }
                if (x) {
                    if (splicingEditor != null)
                        splicingEditor.clearSelection();
                }
            }
        }

        @Override
        public void onItemsChanged(float indexSelected, float itemCount, List<EditItem> layouts) {
            if (editorView != null) {
                // The ratio uses float division, e.g. indexSelected 2 and itemCount 4 give 0.5; a
                // zero itemCount gives Infinity or NaN rather than an exception.
                editorView.setRadio(indexSelected * 1.0f / itemCount);
            }
            // The blur tool is given the splicing editor's item list only when both exist, while
            // the collage editor receives the layouts passed in.
            if (blurTool != null && splicingEditor != null) {
                blurTool.setItems(splicingEditor.getItems());
            }
            if (collageEditor != null) {
                collageEditor.updateItems(layouts);
            }
        }

    };
    private CollageEditor.TextInputListener textInputListener2 = new CollageEditor.TextInputListener() {
        @Override
        public void onStickerEdit(TextSticker sticker) {
            // Starting a text edit closes any border panel and clears the main panel's selection
            // first.
            if (borderFragment2 != null) {
                removeFragment(borderFragment2);
                borderFragment2 = null;
                mainFragment.resetSelection();
            }
            int maxLength = sticker.getMaxLength();
            // Sticker text is trimmed before it is shown, so leading and trailing spaces are not
            // carried into the field.
            String textInput1 = sticker.getText().trim();

            titleText.setText("0/" + maxLength);
            // The length filter caps typing at the item's maximum; replacing the filter array
            // drops any earlier filters on the field.
            textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            textPanel.setAlpha(1.0f);
            textPanel.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            backButton2.setVisibility(View.GONE);
            textInput.setText("" + textInput1);
            // The current text also becomes the hint, so it stays visible if the user clears the
            // field.
            textInput.setHint(textInput1);
            textInput.setMaxLines(1);
            textInput.setSingleLine(true);

            try {
                // The cursor goes to the end of the text but never past maxLength, since the
                // filter can shorten the text set into the field; any index error from
                // setSelection is swallowed.
                if (textInput1.length() <= maxLength) {
                    textInput.setSelection(textInput1.length());
                } else {
                    textInput.setSelection(maxLength);
                }
            } catch (Exception ignored) {

            }

            // Focus must be requested before showSoftInput, or the keyboard has no focused view to
            // attach to.
            textInput.setFocusable(true);
            textInput.setFocusableInTouchMode(true);
            textInput.requestFocus();
            inputMethodManager.showSoftInput(textInput, 0);

            // The item panel is closed while the text panel is open, and the splicing selection is
            // cleared with it.
            if (frameFragment != null) {
                hideFragment(frameFragment);
                if (splicingEditor != null) {
                    splicingEditor.clearSelection();
                }
                frameFragment = null;
            }
        }

        @Override
        public void onTextEdit(TextItem item) {
            if (borderFragment2 != null) {
                removeFragment(borderFragment2);
                borderFragment2 = null;
                mainFragment.resetSelection();
            }
            // Unlike sticker edits, the text is not trimmed, and the item is kept so later input
            // can be applied to it.
            blendManager = item;
            int maxLength = item.getMaxLength();
            String textInput1 = item.getText();

            titleText.setText("0/" + maxLength);
            textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

            textPanel.setAlpha(1.0f);
            textPanel.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            backButton2.setVisibility(View.GONE);
            textInput.setText("" + textInput1);

            textInput.setHint(textInput1);
            textInput.setMaxLines(1);
            textInput.setSingleLine(true);

            try {
                if (textInput1.length() <= maxLength) {
                    textInput.setSelection(textInput1.length());
                } else {
                    textInput.setSelection(maxLength);
                }
            } catch (Exception ignored) {
            }


            int type = item.getInputType();
            // Input type code 2 selects a date or time keyboard, 3 a text keyboard for URIs, and
            // any other value plain text.
            if (type == 2) {
                textInput.setInputType(InputType.TYPE_CLASS_DATETIME);
            } else if (type == 3) {
                textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            } else {
                textInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }


            textInput.setFocusable(true);
            textInput.setFocusableInTouchMode(true);
            textInput.requestFocus();
            inputMethodManager.showSoftInput(textInput, 0);

            if (frameFragment != null) {
                hideFragment(frameFragment);
                if (splicingEditor != null) {
                    splicingEditor.clearSelection();
                }
                frameFragment = null;
            }
        }

        @Override
        public void onCleared() {

        }
    };
}
