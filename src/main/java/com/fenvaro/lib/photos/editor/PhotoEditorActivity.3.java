/*
 * Holds the photo editor screen's views, panels and flags, and wires callbacks from the magnifier,
 * the edited layers, the sticker, free, tool and filter panels, and text items to the editor
 * components and the bottom fragment panels. The anonymous listeners share the activity's fields:
 * they read editMode and the transition flags, and they create, swap or close fragments through
 * references such as adjustFragment3, drawFragment, frameFragment, cropFragment and cropFragment2.
 * Each handler sets such a reference to null after closing its fragment, and later handlers check
 * for null before they create or close a panel again. When editing of the current layer ends, the
 * bottom area goes back to mainFragment. Choosing a text item fills the inline text panel and sets
 * up the keyboard from the item's length limit and input kind.
 */
package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.callback.AdjustPanel;
import com.fenvaro.lib.photos.editor.callback.AdjustTool;
import com.fenvaro.lib.photos.editor.callback.EditListener2;
import com.fenvaro.lib.photos.editor.callback.EditorCallback;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.callback.FreeCallback;
import com.fenvaro.lib.photos.editor.callback.PanelListener;
import com.fenvaro.lib.photos.editor.callback.StickerCallback;
import com.fenvaro.lib.photos.editor.callback.ToolCallback;
import com.fenvaro.lib.photos.editor.control.BottomPanel;
import com.fenvaro.lib.photos.editor.control.CropTask;
import com.fenvaro.lib.photos.editor.control.EditorControl;
import com.fenvaro.lib.photos.editor.control.FrameEditor;
import com.fenvaro.lib.photos.editor.control.ItemEditListener;
import com.fenvaro.lib.photos.editor.control.PosterEditor;
import com.fenvaro.lib.photos.editor.control.SplicingEditor;
import com.fenvaro.lib.photos.editor.control.layer.EditLayer;
import com.fenvaro.lib.photos.editor.control.layer.FreeLayer;
import com.fenvaro.lib.photos.editor.control.layer.GroupItem2;
import com.fenvaro.lib.photos.editor.control.layer.ItemHolder;
import com.fenvaro.lib.photos.editor.control.layer.TextLayer;
import com.fenvaro.lib.photos.editor.control.layer.magnifier.MagnifierLayer;
import com.fenvaro.lib.photos.editor.control.text.TextInputCallback;
import com.fenvaro.lib.photos.editor.crop.BorderFragment;
import com.fenvaro.lib.photos.editor.crop.ColorPanelFragment;
import com.fenvaro.lib.photos.editor.crop.CropFragment;
import com.fenvaro.lib.photos.editor.crop.DrawFragment;
import com.fenvaro.lib.photos.editor.crop.EffectTool;
import com.fenvaro.lib.photos.editor.crop.MainFragment;
import com.fenvaro.lib.photos.editor.crop.ProcessFragment;
import com.fenvaro.lib.photos.editor.crop.ShapeTool;
import com.fenvaro.lib.photos.editor.crop.TextEditorFragment;
import com.fenvaro.lib.photos.editor.crop.ToolListFragment;
import com.fenvaro.lib.photos.editor.crop.ToolPanel;
import com.fenvaro.lib.photos.editor.free.FreeItem;
import com.fenvaro.lib.photos.editor.free.ItemInfo;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.listener.EditorListener;
import com.fenvaro.lib.photos.editor.poster.FilterLayer;
import com.fenvaro.lib.photos.editor.poster.TextItem;
import com.fenvaro.lib.photos.editor.select.ImageSelectListener;
import com.fenvaro.lib.photos.editor.select.ItemSelector;
import com.fenvaro.lib.photos.editor.sticker.StickerItem;
import com.fenvaro.lib.photos.editor.util.ImageUtils;
import com.fenvaro.lib.photos.editor.util.ItemStore;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import ext.common.app.api.picker.gallery.ImagePicker;
import ext.common.app.api.picker.gallery.PickerFactory;
import ext.common.app.api.picker.gallery.PickerRegistry;
import java.util.ArrayList;

/**
 * The activity is itself the host and listener for the interfaces it implements, and the anonymous
 * listener fields below cover the other callback types.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorHost, ItemSelector.ItemSelectListener, ImageSelectListener, View.OnClickListener, View.OnLayoutChangeListener, EditorCallback, EditListener2, EditorControl.VignetteListener, IndicatorListener {
    EditorView editorView;
    private String cachePath;
    private RecyclerView recyclerView;
    private FrameLayout topContainer;
    private ItemStore<StickerItem> stickerItems;
    private ItemStore<FreeItem> freeItems;
    private ItemStore<FilterLayer> effectCache;
    private BottomPanel bottomPanel;
    private CropTask cropTask;
    EditorGestureFrameLayout gestureLayout;
    /**
     * Filled by onEditStart in Free mode with the layer cast to FreeLayer, and passed on to
     * bottomPanel as its selected layer.
     */
    private FreeLayer activeTextLayer;
    private PosterEditor posterEditor;
    private FrameEditor frameEditor;
    private EditorListener editorListener;
    /**
     * Subtracted when the magnifier preview is placed, so the preview lines up in the editor's own
     * coordinates.
     */
    private int topOffset;
    private SplicingEditor splicingEditor;
    private AppCompatImageView backButton;
    private AdjustPanel adjustPanel;
    private CropControllerView cropController;
    private ImageView previewImage;
    private EditText textInput;
    private AppCompatImageView checkIcon;
    private EditLayer selectedLayer;
    private AppCompatTextView titleText;
    private IndicatorSeekBar indicatorSeekBar;
    private ConstraintLayout textPanel;
    private TextEditorFragment activeEditLayer;
    private LinearLayout bottomToolbar;
    private InputMethodManager inputMethodManager;
    EditorScrollView scrollView;
    private MainFragment mainFragment;
    private ShapeTool shapeFragment2;
    private FrameLayout bottomContainer2;
    private ColorPanelFragment colorPanel;
    private AdjustTool adjustTool;
    private DrawFragment drawFragment;
    private TextItem currentTextItem;
    FrameLayout bottomContainer3;
    private EffectTool contrastFragment;
    private ToolListFragment adjustFragment3;
    private ToolPanel cropFragment2;
    private Fragment currentFragment2;
    private CropFragment cropFragment;
    private BorderFragment borderFragment2;
    private ProcessFragment frameFragment;
    private ArrayList<Uri> imageUris;
    private SharedPreferences preferences;
    private ConstraintLayout rootLayout;
    private Toolbar toolbar;
    private String cachePath2;
    private AppCompatImageView backButton2;
    private FragmentManager fragmentManager;
    private ItemHolder itemHolder;
    private Fragment currentFragment = null;
    /**
     * Starts as None; most item-edit handlers act only in a matching mode (Free, Single or
     * Splicing).
     */
    EditMode editMode = EditMode.None;
    private LayoutStyle layoutStyle = LayoutStyle.DEFAULT;
    private String editorName = "photoEditor";
    private long lastTime = -1L;
    private boolean pendingSave = false;
    private boolean pendingShare = false;
    private int maxSize = 1920;
    /**
     * The last index reported by the sticker, free or filter panel selection.
     */
    private int selectedIndex = 0;
    /**
     * While true, onEditStart does not open the tool list and onEditEnd does not switch back to
     * mainFragment from it.
     */
    boolean inTransition = false;
    /**
     * True while a text editing fragment is open; remove() clears it together with
     * activeEditLayer.
     */
    private boolean editingActive = false;
    private boolean busy = false;
    private boolean collageReset = false;
    private boolean editApplied = false;
    /**
     * Set when a TextLayer finishes editing in Free mode. The next qualifying onEditStart consumes
     * it and clears the panel selection instead of selecting the layer.
     */
    private boolean skipNextSelection = false;
    /**
     * While true, onDelayHide leaves cropFragment2 visible.
     */
    private boolean delayPending = false;
    private int selectCount = 0;

    // Listener of the magnifier: forwards actions and positions the preview image
    private MagnifierLayer.CropCallback cropListener = new MagnifierLayer.CropCallback() {
        @Override public void onRotate(int angle) {
            if (editorListener != null) {
                editorListener.onRotate(angle);
            }
        }

        // Places the preview centred on the touch point: each offset is the touch position minus
        // the view and container origins minus half the editor size. For example, x=500, editor
        // left 0 and width 400, and gesture layout left 20 give 500-0-200-20 = 280. getWidth()/2
        // and getHeight()/2 are integer divisions.
        @Override public void onPosition(float x, float y, boolean show) {
            // Shows the preview again after onHide has hidden it, so the first position update
            // after a hide makes it visible.
            if (previewImage.getVisibility() == View.GONE) {
                previewImage.setVisibility(View.VISIBLE);
            }

            float viewLeft, viewTop;
            // Both branches compute the same values, except that a bottom container with height
            // also moves the preview up by that height.
            if (bottomContainer2.getHeight() == 0) {
                viewLeft = (x - editorView.getLeft()) - editorView.getWidth()/2 - gestureLayout.getLeft();
                viewTop = (y - editorView.getTop()) - gestureLayout.getTop() - topOffset;
                viewTop -= editorView.getHeight()/2;
                previewImage.setTranslationX(viewLeft);
                previewImage.setTranslationY(viewTop);
            } else {
                viewLeft = (x - editorView.getLeft()) - editorView.getWidth()/2 - gestureLayout.getLeft();
                viewTop = (y - editorView.getTop()) - gestureLayout.getTop() - topOffset - bottomContainer2.getHeight();
                viewTop -= editorView.getHeight()/2;
                previewImage.setTranslationX(viewLeft);
                previewImage.setTranslationY(viewTop);
            }
        }

        @Override public void onFlip(boolean horizontal) {
            if (editorListener != null) {
                editorListener.onFlip(horizontal);
            }
        }

        @Override public void onHide() {
            previewImage.setVisibility(View.GONE);
        }

        @Override public void onLock(boolean lock) {
            if (editorListener != null) {
                editorListener.onLock(lock);
            }
        }
    };

    // --- Listener for item edit actions (start, end, cancel, etc.) ---
    private ItemEditListener itemListener = new ItemEditListener() {
        // Acts only when ImageUtils.isIntervalPassed(200) is true and the mode is Free. Otherwise
        // it clears the bottom panel selection, but only if the tool list is not open.
        @Override public void onEditStart(boolean isFreeOrGroup, EditLayer layer) {
            if (ImageUtils.isIntervalPassed(200) && editMode == EditMode.Free) {
                // A pending skip flag from onEditEnd is used up here, and the layer is not
                // selected.
                if (skipNextSelection) {
                    skipNextSelection = false;
                    if (bottomPanel != null) {
                        bottomPanel.clearSelection();
                    }
                    return;
                }
                // The cast expects a FreeLayer in Free mode; any other EditLayer type would throw
                // ClassCastException.
                activeTextLayer = (FreeLayer) layer;
                if (bottomPanel != null) {
                    bottomPanel.setSelectedLayer(activeTextLayer);
                }

                // A free or group layer opens the tool list only once; if it already exists it
                // just becomes currentFragment2. Any other layer closes an open tool list.
                if (!inTransition && !collageReset) {
                    if (isFreeOrGroup) {
                        if (adjustFragment3 == null) {
                            // contrastFragment is suspended before every fragment is removed, then
                            // mainFragment is refreshed and the tool list is shown in its place.
                            if (contrastFragment != null) {
                                contrastFragment.setSuspended(true);
                            }
                            removeAllFragments();
                            if (mainFragment != null) {
                                mainFragment.refresh();
                            }
                            adjustFragment3 = new ToolListFragment();
                            showBottomFragment(adjustFragment3);
                        } else {
                            currentFragment2 = adjustFragment3;
                        }
                        backButton.setVisibility(View.GONE);
                    } else if (adjustFragment3 != null) {
                        closeFragment(adjustFragment3);
                        adjustFragment3 = null;
                    }
                } else if (!isFreeOrGroup && adjustFragment3 != null) {
                    closeFragment(adjustFragment3);
                    adjustFragment3 = null;
                }
            } else {
                if (bottomPanel != null && adjustFragment3 == null) {
                    bottomPanel.clearSelection();
                }
            }
        }

        @Override public void onEditCancel() {
            if (drawFragment != null && mainFragment != null) {
                showBottomFragment(mainFragment);
                closeFragment(drawFragment);
                if (splicingEditor != null) {
                    splicingEditor.clearSelection();
                }
                drawFragment = null;
            }
        }

        // Unlocks the bottom panels when editing stops, and each open panel closes only when
        // isCurrent is true.
        @Override public void onEditEnd(boolean isCurrent, EditLayer layer) {
            if (editMode == EditMode.Single) {
                // In Single mode, a layer in state 8 or an end on the current layer resets the
                // gesture transform and blocks gestures; any other end allows them again.
                if ((layer != null && layer.getState() == 8) || isCurrent) {
                    gestureLayout.resetTransform();
                    gestureLayout.setCanOperate(false);
                } else {
                    gestureLayout.setCanOperate(true);
                }
            }

            // mainFragment is shown before the panel is closed, and the reference is then set to
            // null so a later start can create a new tool list.
            if (adjustFragment3 != null && isCurrent && mainFragment != null && !inTransition) {
                showBottomFragment(mainFragment);
                closeFragment(adjustFragment3);
                if (bottomPanel != null) {
                    bottomPanel.clearSelection();
                }
                adjustFragment3 = null;
            }

            if (drawFragment != null && isCurrent && mainFragment != null) {
                showBottomFragment(mainFragment);
                closeFragment(drawFragment);
                if (splicingEditor != null) {
                    splicingEditor.clearSelection();
                }
                drawFragment = null;
            }

            if (frameFragment != null && isCurrent && mainFragment != null) {
                showBottomFragment(mainFragment);
                closeFragment(frameFragment);
                if (frameEditor != null) {
                    frameEditor.clearSelection();
                }
                frameFragment = null;
            }

            // Sets up onEditStart to skip the next selection after a text layer's edit ends while
            // text editing is active.
            if (editMode == EditMode.Free && layer instanceof TextLayer && editingActive) {
                skipNextSelection = true;
            }

            // Runs last, after the panel swaps, with the same layer and flag.
            updateLayerSelection(layer, isCurrent);
        }

        // Only handles a GroupItem2 in Splicing mode, and locks the scroll view while the group is
        // being changed.
        @Override public void onTouch(MotionEvent event, EditLayer layer, boolean flag) {
            if (layer instanceof GroupItem2 && editMode == EditMode.Splicing) {
                GroupItem2 g = (GroupItem2) layer;
                // Worked through each case, scrolling is turned off only when the group is in
                // state 8 and is scaling, moving, rotating or has the flag set; every other case
                // turns it on, and both inner branches do the same thing.
                if ((!g.isScaling() && !g.moving && !flag && !g.isRotating()) || g.getState() != 8) {
                    if (!g.isScaling() && !g.moving && g.getState() == 8 && !flag) {
                        scrollView.setCanScroll(true);
                    } else {
                        scrollView.setCanScroll(true);
                    }
                } else {
                    scrollView.setCanScroll(false);
                }
                // ACTION_UP always allows scrolling again, so the scroll view is never left locked
                // after a drag.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.setCanScroll(true);
                }
                // Called for every event of such a group, whether or not scrolling was just
                // locked.
                autoScrollOnDrag(event);
            }
        }

        // Closes the text editor fragment only if editing was active, then clears the selected
        // layer, and allows scrolling again in Splicing mode.
        @Override public void remove() {
            if (activeEditLayer != null && editingActive) {
                editingActive = false;
                closeFragment(activeEditLayer);
                currentFragment = null;
                activeEditLayer = null;
            }
            selectedLayer = null;
            if (editMode == EditMode.Splicing) {
                scrollView.setCanScroll(true);
            }
        }
    };

    /**
     * Gives the sticker panel its item store; a selection records the index and applies the item
     * through splicingEditor, and is ignored when that editor is null.
     */
    private StickerCallback stickerListener = new StickerCallback() {
        @Override public ItemStore<StickerItem> getItems() {
            return stickerItems;
        }

        @Override public void onItemSelected(StickerItem item, int index) {
            if (splicingEditor != null) {
                selectedIndex = index;
                splicingEditor.applyItem(item);
            }
        }
    };

    /**
     * Same as the sticker callback, but for free items, which are applied through bottomPanel.
     */
    private FreeCallback textListener = new FreeCallback() {
        @Override public ItemStore<FreeItem> getItems() {
            return freeItems;
        }

        @Override public void onItemSelected(FreeItem item, int index) {
            if (bottomPanel != null) {
                selectedIndex = index;
                bottomPanel.applyFreeItem(item);
            }
        }
    };

    private ToolCallback toolListener = new ToolCallback() {
        // The two arguments are stored as cropTask's path and index, after colour and blur modes
        // are turned off. Info loaded for the path is submitted only when cropTask exists and
        // loadInfo returns non-null.
        @Override public void onImageSelected(String type, int ratio) {
            ItemInfo info;
            if (cropTask != null) {
                cropTask.setColorMode(false);
                cropTask.setBlurMode(false);
                cropTask.setPath(type);
                cropTask.setIndex(ratio);
                info = cropTask.loadInfo(type);
            } else {
                info = null;
            }
            if (info != null) {
                submitTask(info);
            }
        }

        @Override public void onClose() {
            removeFragment(contrastFragment);
        }

        // Turns on colour mode and stores the two ints as the start and end colour; it does
        // nothing without a cropTask.
        @Override public void onColorSelected(int width, int height) {
            if (cropTask != null) {
                cropTask.setColorMode(true);
                cropTask.setStartColor(width);
                cropTask.setEndColor(height);
            }
        }

        @Override public void onConfirm() {
            removeFragment(contrastFragment);
        }

        // Stops quietly if no picker factory is registered or the factory returns no picker.
        @Override public void onPickImage() {
            PickerFactory factory = PickerRegistry.get();
            if (factory != null) {
                ImagePicker picker = factory.create();
                if (picker != null) {
                    picker.open(PhotoEditorActivity.this, null, 7, 1);
                }
            }
        }

        @Override public void onShow() {}
    };

    private PanelListener filterListener = new PanelListener() {
        @Override public ItemStore<FilterLayer> getItems() {
            return effectCache;
        }

        // Ignores willShow. It removes cropFragment2 with a slide-out exit animation and sets it
        // to null, and commits only when a panel exists.
        @Override public void onClose(boolean willShow) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null && cropFragment2 != null) {
                transaction.setCustomAnimations(0, EditorAnims.slideOut);
                transaction.remove(cropFragment2);
                cropFragment2 = null;
                transaction.commit();
            }
        }

        // Hides the panel after 500 ms unless delayPending is set.
        @Override public void onDelayHide() {
            if (cropFragment2 != null && !delayPending) {
                cropFragment2.hideDelayed(500);
            }
        }

        // Sets the editor ratio from the layer size, using a float multiply so it is not an
        // integer division; for example, 1080x1920 gives 0.5625. The layer is then applied to
        // posterEditor and added at the given position.
        @Override public void onItemSelected(FilterLayer layer, String where, int index) {
            if (posterEditor != null) {
                selectedIndex = index;
                int w = layer.getWidth();
                int h = layer.getHeight();
                if (editorView != null) {
                    editorView.setRadio(w * 1.0F / h);
                }
                posterEditor.applyLayer(layer);
                addFilterLayer(where, w, h, layer);
            }
        }
    };

    private TextInputCallback textInputListener = new TextInputCallback() {
        @Override public void onStart() {
            CropFragment fragment = cropFragment;
        }

        // Closes an open cropFragment2 and refreshes mainFragment first, so the text panel does
        // not show over it.
        @Override public void onTextItemSelected(TextItem item) {
            if (cropFragment2 != null) {
                removeFragment(cropFragment2);
                cropFragment2 = null;
                mainFragment.refresh();
            }

            currentTextItem = item;
            int maxChars = item.getMaxLength();
            String textHint = item.getText();

            // The counter starts at "0/max", for example "0/20", even though the field is filled
            // with the item's text.
            titleText.setText("0/" + maxChars);
            // The length filter is set before setText, so it also cuts the prefilled text down to
            // maxChars.
            textInput.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxChars) });
            textPanel.setAlpha(1.0f);
            textPanel.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            checkIcon.setVisibility(View.GONE);
            textInput.setText("" + textHint);
            textInput.setHint(textHint);
            textInput.setMaxLines(1);
            textInput.setSingleLine(true);

            try {
                // Puts the cursor at the end of the text, capped at maxChars; for example, a
                // 25-character text with a limit of 20 puts it at 20. The catch ignores any
                // exception thrown while setting the selection.
                if (textHint.length() <= maxChars) {
                    textInput.setSelection(textHint.length());
                } else {
                    textInput.setSelection(maxChars);
                }
            } catch (Exception e) {
            }

            // Input kind 2 selects the date and time keyboard, 3 selects URI text, and any other
            // value selects plain text.
            int inputKind = item.getInputKind();
            if (inputKind == 2) {
                textInput.setInputType(InputType.TYPE_CLASS_DATETIME);
            } else if (inputKind == 3) {
                textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            } else {
                textInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // The field must be focusable and focused before showSoftInput, so the keyboard opens
            // on this field.
            textInput.setFocusable(true);
            textInput.setFocusableInTouchMode(true);
            textInput.requestFocus();
            inputMethodManager.showSoftInput(textInput, 0);

            // The text panel takes the place of cropFragment, so that fragment is closed, poster
            // selection is cleared and the reference is set to null.
            if (cropFragment != null) {
                closeFragment(cropFragment);
                if (posterEditor != null) {
                    posterEditor.clearSelection();
                }
                cropFragment = null;
            }
        }
    };
}
