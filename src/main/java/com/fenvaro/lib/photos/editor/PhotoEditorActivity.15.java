/*
 * Hosts a photo editor screen that routes clicks, touches and lifecycle events to whichever layer
 * editor (single, collage, poster or splicing) matches editMode. Undo and redo step the history of
 * every image URI kept in the processing service's HistoryManager, and keep currentPage and the
 * previous and next buttons in step with it. A text entry panel passes its confirmed text to the
 * poster or splicing text layer, or to the text sticker fragment. While hasTouched and shapeView
 * are set, touch events go to the active editor, and ACTION_UP finishes the gesture and records
 * history. Lifecycle callbacks stop previews, manage keep-screen-on and release views, fragments
 * and editors.
 */
package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.fragment.AdjustToolFragment;
import com.fenvaro.lib.photos.editor.fragment.PosterItemFragment;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.layer.TextLayer;
import com.fenvaro.lib.photos.editor.listener.EditorCallback;
import com.fenvaro.lib.photos.editor.listener.LayerCallback;
import com.fenvaro.lib.photos.editor.listener.PanelListener;
import com.fenvaro.lib.photos.editor.listener.SeekListener;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditorActivity extends AppCompatActivity implements com.fenvaro.lib.photos.editor.listener.EditorHost,
        com.fenvaro.lib.photos.editor.adapter.ToolAdapter.OnToolClickListener, com.fenvaro.lib.photos.editor.adapter.OnToolSelectListener,
        View.OnClickListener, View.OnLayoutChangeListener, EditorCallback, LayerCallback,
        com.fenvaro.lib.photos.editor.vignette.BaseLayer.Callback,
        com.fenvaro.lib.photos.editor.indicatorbar.OnSeekChangeListener {

    EditorView editorView;
    private String cachePath;
    private RecyclerView recyclerView;
    private FrameLayout topContainer;
    private FrameLayout fragmentContainer;
    private ShapeView shapeView;
    private com.fenvaro.lib.photos.editor.layer.BottomPanel bottomPanel;
    EditorGestureFrameLayout gestureLayout;
    private com.fenvaro.lib.photos.editor.layer.element.StickerElement selectedElement;
    private com.fenvaro.lib.photos.editor.BaseEditor editorConfig;
    private com.fenvaro.lib.photos.editor.layer.PosterTextLayer adjustPanel;
    private shared.common.lib.base.data.manager.DataManager dataManager;
    private PhotoEditor collageController;
    private com.fenvaro.lib.photos.editor.layer.PosterLayer posterEditor;
    private com.fenvaro.photos.imageprocs.LayerStack imageProcessor;
    private com.fenvaro.lib.photos.editor.layer.SplicingTextLayer collageEditor;
    private com.fenvaro.lib.photos.editor.layer.SplicingLayer splicingEditor;
    private com.fenvaro.lib.photos.editor.data.EditResult editorResult;
    private ImageButton undoButton;
    ImageButton nextButton;
    ImageButton previousButton;
    private com.fenvaro.lib.photos.editor.layer.CollageLayer adjustTool;
    private com.fenvaro.lib.photos.editor.fragment.EditorPopupWindow popupWindow;
    private AppCompatImageView backButton;
    private com.fenvaro.lib.photos.editor.layer.SingleLayer singleEditor;
    private ProcessingService processingService;
    private CurveView curveView;
    private com.fenvaro.lib.photos.editor.listener.PanelCallback adjustPanel2;
    private Handler handler;
    private EditText textInput;
    private com.fenvaro.lib.photos.editor.layer.element.ElementGroup elementGroup;
    private LinearLayout bottomBar;
    private IndicatorSeekBar indicatorSeekBar;
    private ConstraintLayout textPanel;
    private AppCompatTextView titleText2;
    private com.fenvaro.lib.photos.editor.fragment.TextFragment textEditorFragment;
    private LinearLayout bottomToolbar;
    private InputMethodManager inputMethodManager;
    EditorScrollView scrollView;
    private com.fenvaro.lib.photos.editor.fragment.MainFragment mainFragment;
    private com.fenvaro.lib.photos.editor.fragment.AdjustFragment adjustFragment;
    private FrameLayout bottomContainer;
    private com.fenvaro.lib.photos.editor.fragment.CropFragment cropFragment;
    private FrameLayout fragmentContainerMiddle;
    private AdView adView;
    private com.fenvaro.lib.photos.editor.fragment.ColorFragment colorFragment;
    private com.fenvaro.lib.photos.editor.listener.LayerListener layerListener;
    private com.fenvaro.lib.photos.editor.fragment.CollageItemFragment drawFragment;
    com.fenvaro.lib.photos.editor.fragment.AdjustDetailFragment adjustFragment2;
    FrameLayout bottomContainer4;
    private FrameLayout bottomContainer2;
    private FrameLayout bottomContainer3;
    private AdjustToolFragment adjustFragment3;
    private int currentTool;
    private com.fenvaro.lib.photos.editor.fragment.FilterFragment filterFragment;
    private Fragment pendingFragment;
    private PosterItemFragment cropFragment2;
    private FrameLayout extraContainer;
    private com.fenvaro.lib.photos.editor.fragment.BorderFragment borderFragment2;
    private com.fenvaro.lib.photos.editor.fragment.SplicingItemFragment frameFragment;
    private ArrayList<Uri> imageUris;
    private com.fenvaro.lib.photos.editor.layer.BackgroundLayer backgroundTask;
    private String savePath;
    private SharedPreferences preferences;
    private ConstraintLayout rootLayout;
    private String albumName;
    private Toolbar toolbar;
    private String cachePath2;
    private AppCompatImageView backButton2;
    private String downloadTipTitle;
    private FragmentManager fragmentManager;
    private String pendingTag;
    private com.fenvaro.lib.photos.editor.layer.element.ElementHolder itemHolder;
    private boolean editingLocked = false;
    private Fragment currentFragment = null;
    com.fenvaro.lib.photos.editor.listener.EditorHost.EditMode editMode = com.fenvaro.lib.photos.editor.listener.EditorHost.EditMode.None;
    private com.fenvaro.lib.photos.editor.listener.EditorHost.Style editMode2 = com.fenvaro.lib.photos.editor.listener.EditorHost.Style.DEFAULT;
    private String editorTag = "photoEditor";
    private int selectedIndex = -1;
    private boolean hasPendingChange = false;
    private boolean hasChanges = false;
    private long lastClickTime = -1L;
    private boolean processorsVisible = false;
    /**
     * Starts at 1920 pixels and is not read anywhere in the code shown.
     */
    private int maxSize = 1920;
    private boolean hasTouched = false;
    private float pendingOffset = 0.0F;
    private boolean consumedTouch = false;
    /**
     * Position in the undo history, shared by the undo and redo branches of onClick; it is kept
     * between 0 and the history count.
     */
    private int currentPage = 0;
    private boolean hasResult = false;
    private boolean isPreviewReady = false;
    private boolean editingActive = false;
    private long lastTouchTime = 0L;
    private boolean isEditingSticker = false;
    private boolean delayPending = false;
    /**
     * Screen timeout in milliseconds, read in onResume; exports skip it.
     */
    private int idleOffset = 0;
    private boolean isExporting = false;
    private boolean isColorPickerVisible = false;
    private boolean isMultiTouch = false;
    private ProcessingCallback processingCallback = new ProcessingCallback();

    /**
     * Dispatches on the clicked view's id. Toolbar toggles, undo, redo, the text panel buttons and
     * the mode title each take a branch, and other ids do nothing.
     */
    @Override
    public void onClick(View view) {
        // The selected state of undoButton records whether the tool list is hidden, so each click
        // flips both together.
        if (view.getId() == R.id.editor_toggle) {
            if (undoButton.isSelected()) {
                undoButton.setSelected(false);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                undoButton.setSelected(true);
                recyclerView.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.editor_redo) {
            // Redo needs an image source, a processing service and a history manager, and it
            // returns quietly if any of them is missing.
            com.fenvaro.lib.photos.editor.listener.ImageSource imageSource = getImageSource();
            if (imageSource != null) {
                if (processingService == null) {
                    return;
                }
                List<Uri> imageUris = imageSource.getImageUris();
                com.fenvaro.photos.imageprocs.history.HistoryManager cache = processingService.getHistoryManager();
                if (cache == null) {
                    return;
                }
                int tmp = 0;
                int size = 0;
                // Every image's history is redone so that all images stay on the same step. tmp
                // and size keep only the count and index of the last URI in the loop.
                for (Uri uri : imageUris) {
                    com.fenvaro.photos.imageprocs.history.History data = cache.getHistory(uri);
                    data.redo();
                    tmp = data.getCount();
                    size = data.getIndex();
                }
                // currentPage rises only while it is below the last index. For example, with a
                // count of 3 it can reach 2 but no higher.
                if (currentPage < tmp - 1) {
                    currentPage++;
                }
                if (currentPage > tmp) {
                    currentPage = tmp;
                }
                previousButton.setEnabled(true);
                // Once the last history index reaches count - 1 there is nothing left to redo. For
                // example, index 2 with count 3 disables the next button.
                if (size >= tmp - 1) {
                    nextButton.setEnabled(false);
                }
            }
        } else if (view.getId() == R.id.editor_undo) {
            com.fenvaro.lib.photos.editor.listener.ImageSource imageSource = getImageSource();
            if (imageSource != null) {
                if (processingService == null) {
                    return;
                }
                List<Uri> imageUris = imageSource.getImageUris();
                com.fenvaro.photos.imageprocs.history.HistoryManager cache = processingService.getHistoryManager();
                if (cache == null) {
                    return;
                }
                // Undo is applied to every image's history, mirroring redo, so that multi-image
                // edits move together.
                for (Uri uri : imageUris) {
                    com.fenvaro.photos.imageprocs.history.History data = cache.getHistory(uri);
                    data.undo();
                }
                // currentPage is clamped at 0, and the previous button is enabled only while some
                // step remains to undo. Redo is always possible again after an undo.
                currentPage--;
                if (currentPage < 0) {
                    currentPage = 0;
                }
                previousButton.setEnabled(currentPage != 0);
                nextButton.setEnabled(true);
            }
        } else if (view.getId() == R.id.text_clear) {
            textInput.setText("");
        } else if (view.getId() == R.id.text_confirm) {
            // Confirming hides the text panel and the soft keyboard before the text is applied, so
            // the middle fragment area is visible again.
            fragmentContainerMiddle.setVisibility(View.VISIBLE);
            textPanel.setAlpha(0);
            textPanel.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            Editable inputText = textInput.getText();
            // A new text in poster mode, one that is not a sticker edit, goes straight to the
            // poster text layer. The input is then cleared for the next use.
            if (editMode == com.fenvaro.lib.photos.editor.listener.EditorHost.EditMode.Poster && !isEditingSticker) {
                if (adjustPanel != null) {
                    adjustPanel.setText(inputText.toString());
                }
                textInput.setText("");
            } else if (editMode == com.fenvaro.lib.photos.editor.listener.EditorHost.EditMode.Splicing && !hasChanges && !isEditingSticker) {
                if (collageEditor != null) {
                    collageEditor.setText(inputText.toString());
                }
                textInput.setText("");
            } else {
                // Every other case makes or updates a text sticker and shows the back button,
                // because there is now something to revert.
                hasResult = true;
                backButton.setVisibility(View.VISIBLE);

                com.fenvaro.lib.photos.editor.text.TextData item = null;
                // The sticker being edited is captured before the fragment might be created below,
                // so that it can be restored onto the fragment afterwards.
                if (textEditorFragment != null && isEditingSticker) {
                    // 编辑文字贴纸
                    item = textEditorFragment.getEditingText();
                }
                currentFragment = textEditorFragment;
                editingActive = true;
                // The text fragment is created and shown only the first time, and later confirms
                // reuse it.
                if (textEditorFragment == null) {
                    textEditorFragment = new com.fenvaro.lib.photos.editor.fragment.TextFragment();
                    showBottomFragment(textEditorFragment);
                }
                // Blank or whitespace-only input is replaced by the default text resource, so a
                // sticker is never created empty.
                if (TextUtils.isEmpty(inputText.toString().trim())) {
                    inputText = new SpannableStringBuilder(getResources().getString(R.string.text_default));
                }
                applyEditableText(inputText);
                if (item != null) {
                    textEditorFragment.setEditingText(item);
                }
                editingActive = true;
                isEditingSticker = false;
            }
            // hasChanges is reset on every confirm path, so that the splicing check above applies
            // to one entry only.
            hasChanges = false;
        } else if (view.getId() == R.id.text_cancel) {
            // Cancel hides the panel and keyboard just as confirm does, but it leaves the typed
            // text unapplied.
            hasChanges = false;
            fragmentContainerMiddle.setVisibility(View.VISIBLE);
            textPanel.setAlpha(0);
            textPanel.setVisibility(View.GONE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
            // When cancelling a sticker edit, the sticker stays selected in the text fragment. The
            // fragment is created if it does not yet exist.
            if (isEditingSticker) {
                com.fenvaro.lib.photos.editor.text.TextData item = null;
                if (textEditorFragment != null && isEditingSticker) {
                    item = textEditorFragment.getEditingText();
                }
                if (textEditorFragment == null) {
                    textEditorFragment = new com.fenvaro.lib.photos.editor.fragment.TextFragment();
                    showBottomFragment(textEditorFragment);
                }
                if (item != null) {
                    textEditorFragment.setEditingText(item);
                }
                editingActive = true;
                isEditingSticker = false;
            } else {
                // Outside sticker editing, the main tool fragment returns and any pending fragment
                // is dropped.
                if (mainFragment != null) {
                    showBottomFragment(mainFragment);
                }
                pendingFragment = null;
                if (imageProcessor != null) {
                    // Re-applying the selected text item to the current TextLayer and refreshing
                    // it redraws the item with its stored state.
                    com.fenvaro.photos.imageprocs.Layer layer = imageProcessor.getCurrentLayer();
                    if (layer instanceof TextLayer) {
                        TextLayer editor = (TextLayer) layer;
                        if (editor != null) {
                            com.fenvaro.lib.photos.editor.layer.element.TextElement item = editor.getSelectedItem();
                            if (item != null) {
                                editor.updateItem(item);
                                editor.refresh();
                            }
                        }
                    }
                }
            }
        } else if (view.getId() == R.id.mode_title || view.getId() == R.id.mode_arrow) {
            // The dialog receives the current mode, style, paths and flags so that it can switch
            // the editing mode.
            isMultiTouch = true;
            final com.fenvaro.lib.photos.editor.crop.EditModeDialog dialog = new com.fenvaro.lib.photos.editor.crop.EditModeDialog(this, this.imageUris,
                    editMode, backButton2, editMode2, editorTag, albumName, cachePath2, downloadTipTitle, pendingTag, cachePath, selectedIndex, savePath, isColorPickerVisible);
            dialog.show();
            // The listener is registered after show(), so any action it reports comes from the
            // dialog's own later input.
            dialog.setListener(new com.fenvaro.lib.photos.editor.crop.EditModeDialog.OnEditListener() {
                @Override
                public void onAction() {
                    // After a mode change the undo, redo and back controls are hidden, and the
                    // recorded history of every image is cleared. imageUris here is the activity's
                    // field, because the local lists above belong to other branches.
                    previousButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    if (processingService == null) {
                        return;
                    }
                    com.fenvaro.photos.imageprocs.history.HistoryManager cache = processingService.getHistoryManager();
                    for (Uri uri : imageUris) {
                        com.fenvaro.photos.imageprocs.history.History data = cache.getHistory(uri);
                        if (data != null && data.getRecords() != null) {
                            data.getRecords().clear();
                        }
                    }

                }
            });
            // The arrow beside the mode title is turned 180 degrees while the dialog is open.
            backButton2.setRotation(180);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removing the saved fragment state before super.onCreate stops the FragmentManager from
        // restoring old fragments. The activity builds its own fragments instead.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        // The layout is set before the intent extras are read and the views are set up, so the
        // view lookups inside those steps find their views.
        super.onCreate(savedInstanceState);
        setupSystemBars();
        setContentView(R.layout.activity_photo_editor);
        readIntentExtras();
        initViews();
        createIndicatorBar();
    }

    /**
     * The order of release: ads, then views, then fragments, then editors and listeners. Each
     * reference is checked and set to null so that this instance holds no more references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        scrollView.release();
        // The processing service connection is unbound here, ending the binding made for
        // processingService.
        unbindService(connection);
        if (adView != null) {
            adView.setAdListener(null);
            adView.a();
            adView = null;
        }
        if (fragmentContainerMiddle != null) {
            fragmentContainerMiddle.removeAllViews();
            fragmentContainerMiddle = null;
        }
        if (textEditorFragment != null) {
            removeFragment(textEditorFragment);
            textEditorFragment = null;
        }
        if (adjustFragment2 != null) {
            removeFragment(adjustFragment2);
            adjustFragment2 = null;
        }
        if (colorFragment != null) {
            removeFragment(colorFragment);
            colorFragment = null;
        }
        if (cropFragment2 != null) {
            removeFragment(cropFragment2);
            cropFragment2 = null;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (adjustPanel2 != null) {
            adjustPanel2 = null;
        }

        // The lifecycle callbacks registered on the fragment manager are removed so that they do
        // not outlive the activity.
        if (fragmentManager != null) {
            fragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks);
        }
        if (singleEditor != null) {
            singleEditor.release();
            singleEditor = null;
        }
        if (editorResult != null) {
            editorResult = null;
        }
        if (dataManager != null) {
            dataManager = null;
        }
        if (editListener != null) {
            editListener = null;
        }
        if (stickerListener != null) {
            stickerListener = null;
        }
        if (collageController != null) {
            collageController.release();
            collageController = null;
        }
        if (cropFragment != null) {
            removeFragment(cropFragment);
            cropFragment = null;
        }
        if (processingCallback != null) {
            processingCallback = null;
        }
        if (previewListener != null) {
            previewListener = null;
        }
        if (layerController != null) {
            layerController = null;
        }
        if (bottomPanel != null) {
            bottomPanel = null;
        }
    }

    /**
     * Only the editor layout is handled, and only when its top goes negative. The top container
     * then gets back its old bounds and the children are placed again by hand.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (view.getId() == R.id.editor_layout && top < 0) {
            topContainer.setTop(oldTop);
            topContainer.setBottom(oldBottom);
            // The editor view is centred vertically in the old bounds. For example, old bounds 0
            // to 1000 and a view height of 600 give a top of 200 and a bottom of 800.
            int currentT = (oldBottom - oldTop) / 2 - editorView.getHeight() / 2;
            int currentB = currentT + editorView.getHeight();
            editorView.setTop(currentT);
            editorView.setBottom(currentB);
            // The curve view sits 10 pixels above the container's bottom. For example, a container
            // height of 1000 and a curve height of 100 give 890 to 990.
            int currentT2 = topContainer.getHeight() - curveView.getHeight() - 10;
            int currentB2 = currentT2 + curveView.getHeight();
            curveView.setTop(currentT2);
            curveView.setBottom(currentB2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen stops any running preview and hides the processor views. Then the
        // keyboard is dismissed so it does not stay open in the background.
        if (processorsVisible) {
            if (singleEditor != null) {
                processorsVisible = false;
                singleEditor.stopPreview();
            }
            setProcessorsVisible(false);
        }

        if (inputMethodManager != null && textInput != null) {
            inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While an export is running, the keep-screen-on logic is skipped.
        if (!isExporting) {
            idleOffset = readScreenTimeout();
            // Timeouts shorter than 180000 ms (three minutes) keep the screen on. The start time
            // is recorded, and message 3 is sent to the handler.
            if (idleOffset < 180000L) {
                lastClickTime = System.currentTimeMillis();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                handler.sendEmptyMessage(3);
            }
        }
        // currentTool stores the last visible window height, and the change in that height becomes
        // the bottom bar's bottom margin.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            // 根据可见区域高度的变化调整底部栏的下边距
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int screenHeight = rect.height();
            // On the first call the height is only recorded as a baseline and no margin is set.
            if (currentTool == 0) {
                currentTool = screenHeight;
                return;
            }
            if (currentTool == screenHeight) {
                return;
            }
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bottomBar.getLayoutParams();
            // For example, a recorded 2000 and a current 1200 give a margin of 800. The new height
            // becomes the reference for the next call.
            int diff = currentTool - screenHeight;
            currentTool = screenHeight;
            params.bottomMargin = diff;
            bottomBar.setLayoutParams(params);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After a preview, coming back to the screen stops the single editor preview and resets
        // the collage tool state. The flags are cleared so this runs once.
        if (isPreviewReady) {
            if (singleEditor != null) {
                processorsVisible = false;
                singleEditor.stopPreview();
            }
            if (adjustTool != null) {
                adjustTool.resetState();
            }
            setProcessorsVisible(false);
            isPreviewReady = false;
            editingLocked = false;
        }
    }

    /**
     * Applies the gesture rules of the current edit mode, sends events to the active editor while
     * an item is being touched, and finishes and records the edit on ACTION_UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        isMultiTouch = true;
        // In single mode, and outside preview or compare, gestures on the image are blocked while
        // text is being edited so that they do not interfere.
        if (editorConfig != null && editMode == com.fenvaro.lib.photos.editor.listener.EditorHost.EditMode.Single && singleEditor != null) {
            if (!singleEditor.isPreviewing() && !singleEditor.isComparing()) {
                if (hasTextEditing()) {
                    gestureLayout.cancelGesture();
                    gestureLayout.setCanOperate(false);
                } else {
                    gestureLayout.setCanOperate(true);
                }
            }

        }
        // Splicing content scrolls, so scrolling is turned off while an item is held, letting a
        // drag move the item rather than the page.
        if (splicingEditor != null && hasTouched) {
            if (splicingEditor.isTouchingItem()) {
                scrollView.setCanScroll(false);
            } else {
                scrollView.setCanScroll(true);
            }
        }
        // Events reach an editor only during an active item touch, and never while editing is
        // locked. consumedTouch records whether the editor used the event.
        if (shapeView != null && hasTouched && !editingLocked) {
            if (editMode == com.fenvaro.lib.photos.editor.listener.EditorHost.EditMode.Collage) {
                if (drawFragment != null) {
                    drawFragment.setDragging(hasTouched);
                }
                if (adjustTool != null && editorView != null) {
                    consumedTouch = adjustTool.onTouch(event, pendingOffset);
                }
            } else if (editMode == com.fenvaro.lib.photos.editor.listener.EditorHost.EditMode.Poster) {
                if (posterEditor != null && editorView != null) {
                    if (cropFragment2 != null) {
                        cropFragment2.setDragging(hasTouched);
                    }
                    consumedTouch = posterEditor.onTouch(event, pendingOffset);
                }
            } else if (editMode == com.fenvaro.lib.photos.editor.listener.EditorHost.EditMode.Splicing) {
                if (splicingEditor != null && editorView != null) {
                    if (frameFragment != null) {
                        frameFragment.setDragging(hasTouched);
                    }
                    // The splicing editor works in content coordinates, so the scroll offset is
                    // added. For example, scrollY 300 and a touch at y 150 give 450.
                    float y = scrollView.getScrollY() + event.getY();
                    consumedTouch = splicingEditor.onTouch(event.getX(), y);
                    autoScrollOnDrag(event);
                }
            }
            // The shape view always receives the event together with whether the editor consumed
            // it.
            shapeView.handleTouch(event, consumedTouch);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            // ACTION_UP after an item touch tells the editor the gesture is over and records a
            // history step. When a step is recorded, the back button appears.
            if (hasTouched && !editingLocked) {
                if (editMode == com.fenvaro.lib.photos.editor.listener.EditorHost.EditMode.Collage) {
                    if (drawFragment != null) {
                        drawFragment.setDragging(false);
                    }
                    if (adjustTool != null) {
                        if (processingService != null) {
                            adjustTool.finishTouch();
                            // Collage edits are recorded in the processing service's
                            // HistoryManager, while poster and splicing edits receive the activity
                            // itself.
                            boolean flag = adjustTool.saveHistory(processingService.getHistoryManager());
                            if (flag) {
                                backButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (editMode == com.fenvaro.lib.photos.editor.listener.EditorHost.EditMode.Poster) {
                    if (cropFragment2 != null) {
                        cropFragment2.setDragging(false);
                    }

                    if (posterEditor != null) {
                        posterEditor.finishTouch();
                        boolean flag = posterEditor.saveHistory(this);
                        if (flag) {
                            backButton.setVisibility(View.VISIBLE);
                        }

                    }
                } else if (editMode == com.fenvaro.lib.photos.editor.listener.EditorHost.EditMode.Splicing) {
                    if (frameFragment != null) {
                        frameFragment.setDragging(false);
                    }

                    if (splicingEditor != null) {
                        splicingEditor.finishTouch();
                        boolean flag = splicingEditor.saveHistory(this);
                        if (flag) {
                            backButton.setVisibility(View.VISIBLE);
                        }

                    }
                }
                // Clearing hasTouched and shapeView ends the gesture, so that later moves are not
                // sent to the editor.
                hasTouched = false;
                shapeView = null;
            } else {
                // An ACTION_UP that is not part of an item gesture is passed to
                // clearLayersOutsideTouch.
                clearLayersOutsideTouch(event);
            }
            // A tap that hit no item, while an item is selected and not being dragged, deselects
            // it and closes its fragment. The same rule is repeated for collage, poster and
            // splicing.
            if (drawFragment != null && adjustTool != null && !hasTouched && !editingLocked && !consumedTouch
                    && adjustTool.isItemSelected() && !adjustTool.isDragging()) {
                adjustTool.clearSelection();
                closeFragment(drawFragment);
                drawFragment = null;
            }
            if (cropFragment2 != null && posterEditor != null && !hasTouched && !editingLocked && !consumedTouch
                    && posterEditor.isItemSelected() && !posterEditor.isDragging()) {
                posterEditor.clearSelection();
                closeFragment(cropFragment2);
                cropFragment2 = null;
            }
            if (frameFragment != null && splicingEditor != null && !hasTouched && !editingLocked && !consumedTouch
                    && splicingEditor.isItemSelected() && !splicingEditor.isDragging()) {
                splicingEditor.clearSelection();
                // Deselecting a splicing item lets the scroll view scroll again.
                scrollView.setCanScroll(true);
                closeFragment(frameFragment);
                frameFragment = null;
            }
            // consumedTouch is reset after every ACTION_UP, so the next gesture starts clean.
            consumedTouch = false;
            // With the adjust tool open and an element selected, a finished touch hides the bottom
            // panel if it is showing.
            if (adjustFragment3 != null && selectedElement != null) {
                if (bottomPanel != null && bottomPanel.isShowing()) {
                    bottomPanel.setPanelVisibility(View.GONE);
                }
            }

        }
        return super.onTouchEvent(event);
    }

    /**
     * Progress is ignored until editorConfig exists. An existing background layer is activated and
     * given the value; otherwise one is created through createBackgroundLayer.
     */
    @Override
    public void onProgress(int progress) {
        if (editorConfig == null) {
            return;
        }
        if (backgroundTask != null) {
            backgroundTask.setActive(true);
            backgroundTask.setValue(progress);
        } else {
            createBackgroundLayer();
        }
    }

    @Override
    public SeekListener getSeekListener() {
        return seekListener;
    }

    @Override
    public com.fenvaro.lib.photos.editor.listener.EditListener getEditListener() {
        return editListener;
    }

    /**
     * Clears the delayPending flag, which the code shown here does not otherwise read.
     */
    @Override
    public void clearDelayPending() {
        delayPending = false;
    }

    @Override
    public PanelListener getFilterListener() {
        return filterListener;
    }
}
