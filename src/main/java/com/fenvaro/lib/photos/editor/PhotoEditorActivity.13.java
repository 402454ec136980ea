/*
 * Hosts a photo editor screen and routes callbacks from text layers, editing fragments, the image
 * picker, the thumbnail loader and the processing service into one shared set of UI fields. The
 * current edit mode decides which editor panel is active. Tool fragments are taken down by a
 * two-stage slide: the panel slides out, the fragment is removed, then the bottom bar slides back
 * in. Picked images and requests go to the processing service. Crop and blur layers are each built
 * once and pushed onto the layer stack. Flags such as isCropping, editingActive and hasResult are
 * shared across these paths, so the order of callbacks decides which controls are shown.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.h0;
import com.fenvaro.lib.photos.editor.background.ImageSelectListener;
import com.fenvaro.lib.photos.editor.background.ThumbnailItem;
import com.fenvaro.lib.photos.editor.background.ThumbnailLoader;
import com.fenvaro.lib.photos.editor.callback.EditListener;
import com.fenvaro.lib.photos.editor.callback.EditPanel;
import com.fenvaro.lib.photos.editor.callback.EditorCallback;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.callback.IndicatorCallback;
import com.fenvaro.lib.photos.editor.callback.LayerListener;
import com.fenvaro.lib.photos.editor.callback.PanelCallback;
import com.fenvaro.lib.photos.editor.callback.StickerItem;
import com.fenvaro.lib.photos.editor.callback.TextListener;
import com.fenvaro.lib.photos.editor.callback.ToolActions;
import com.fenvaro.lib.photos.editor.callback.ToolListener;
import com.fenvaro.lib.photos.editor.data.GroupData;
import com.fenvaro.lib.photos.editor.data.GroupViewModel;
import com.fenvaro.lib.photos.editor.fragment.BorderFragment;
import com.fenvaro.lib.photos.editor.crop.CropAdjustFragment;
import com.fenvaro.lib.photos.editor.fragment.FilterFragment;
import com.fenvaro.lib.photos.editor.fragment.MenuFragment;
import com.fenvaro.lib.photos.editor.fragment.OptionsFragment;
import com.fenvaro.lib.photos.editor.fragment.PanelFragment;
import com.fenvaro.lib.photos.editor.fragment.SettingsFragment;
import com.fenvaro.lib.photos.editor.crop.TextEditorFragment;
import com.fenvaro.lib.photos.editor.fragment.ToolsFragment;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorEvent;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.layer.BackgroundTask;
import com.fenvaro.lib.photos.editor.layer.BlurTool;
import com.fenvaro.lib.photos.editor.layer.CollageEditor;
import com.fenvaro.lib.photos.editor.layer.CropTask;
import com.fenvaro.lib.photos.editor.layer.FreeEditor;
import com.fenvaro.lib.photos.editor.layer.LayerController;
import com.fenvaro.lib.photos.editor.layer.LayoutEditor;
import com.fenvaro.lib.photos.editor.layer.PosterEditor;
import com.fenvaro.lib.photos.editor.layer.SingleEditor;
import com.fenvaro.lib.photos.editor.layer.SplicingEditor;
import com.fenvaro.lib.photos.editor.layer.text.TextLayer;
import com.fenvaro.lib.photos.editor.layer.text.TextLayerSettings;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.AspectRatio;
import com.fenvaro.photos.imageprocs.BatchRequest;
import com.fenvaro.photos.imageprocs.ImageRequest;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.photos.imageprocs.RequestType;
import com.fenvaro.photos.imageprocs.Resolution;
import com.fenvaro.photos.imageprocs.progress.ProgressInfo;
import com.fenvaro.photos.imageprocs.progress.ProgressListener;
import com.fenvaro.photos.imageprocs.source.ImageSource;
import com.fenvaro.photos.imageprocs.source.SourceEntry;
import com.fenvaro.photos.imageprocs.source.SourceIndex;
import external.common.app.api.module.panel.PanelExpandListener;
import external.common.app.api.module.picker.ImagePicker;
import external.common.app.api.module.picker.PickerFactory;
import external.common.app.api.module.picker.PickerRegistry;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements many host and listener interfaces, so most methods here are entry points called by
 * other components rather than by this class.
 */
public class PhotoEditorActivity extends AppCompatActivity
        implements EditorHost, ThumbnailLoader.Listener, ImageSelectListener, View.OnClickListener,
        View.OnLayoutChangeListener, EditorCallback, LayerListener, LayerController.ValueListener,
        IndicatorListener {

    EditorView editorView;
    private FreeEditor freeEditor;
    private CropTask cropTask;
    EditorGestureFrameLayout gestureLayout;
    private CropEditor editorConfig;
    private PanelExpandListener editorResult;
    private PosterEditor posterEditor;
    private LayerStack imageProcessor;
    private LayoutEditor layoutEditor;
    private SplicingEditor splicingEditor;
    private ImageButton homeButton;
    private BlurTool blurTool;
    ImageButton nextButton;
    ImageButton redoButton;
    private CollageEditor collageEditor;
    private AppCompatImageView backButton;
    private SingleEditor singleEditor;
    private ProcessingService processingService;
    private CurveView curveView;
    private ImageView previewImage;
    private Handler handler;
    private ImageView overlayImage;
    private TextLayer activeTextLayer;
    private IndicatorSeekBar indicatorSeekBar;
    private AppCompatTextView indicatorText;
    private TextEditorFragment textEditorFragment;
    private ToolsFragment toolsFragment;
    private OptionsFragment optionsFragment;
    private CropAdjustFragment cropAdjustFragment;
    private StickerItem currentStickerItem;
    private MenuFragment menuFragment;
    FrameLayout bottomContainer;
    FrameLayout panelContainer;
    TextLayerSettings selectedItem;
    private PanelFragment panelFragment;
    private FrameLayout fragmentContainer;
    private SettingsFragment settingsFragment;
    private int currentTool;
    private Fragment activeFragment;
    private BorderFragment borderFragment;
    private ArrayList<Uri> imageUris;
    private BackgroundTask backgroundTask;
    private SharedPreferences preferences;
    private Toolbar toolbar;
    private AppCompatImageView headerImage;
    private FragmentManager fragmentManager;
    private boolean isReady = false;
    private Fragment currentFragment = null;
    /**
     * Chooses what getActivePanel returns; while it is None no panel is active and that method
     * returns null.
     */
    EditMode editMode = EditMode.None;
    /**
     * Stays -1 until the first finger lift, then holds the time of the most recent ACTION_UP seen
     * by dispatchTouchEvent.
     */
    private long lastClickTime = -1;
    /**
     * When set, the next ACTION_UP turns on keep-screen-on, posts message 3 to the handler and
     * clears this flag, so one pending update is resumed per lift.
     */
    private boolean isDirty = false;
    /**
     * Cleared whenever a fragment is opened or closed, and set back to true only when the bottom
     * bar's return slide reaches zero.
     */
    private boolean isCropping = false;
    private boolean backButtonHidden = false;
    private boolean overlayShown = false;
    boolean inTransition = false;
    private int currentPage = 0;
    private int pageIndex = 0;
    /**
     * Once true, closing a fragment shows the back button again.
     */
    private boolean hasResult = false;
    /**
     * Set when onLayerSelected opens the text editor; while it is true, tapping the active layer
     * again does not open a second editor.
     */
    private boolean editingActive = false;
    private int consecutiveTouchCount = 1;
    boolean isProcessing = false;

    @Override
    public void onLayerSelected(TextLayerSettings layer) {
        // A null layer skips all branches, but still clears activeTextLayer below.
        if (layer != null) {
            // A repeat selection opens the editor; the first selection only records the layer. For
            // example, selecting layer A with nothing active goes to the else branch, and
            // selecting A again opens a new TextEditorFragment, unless editing is already active
            // or a transition is running.
            if (layer == activeTextLayer && !editingActive && !inTransition) {
                if (borderFragment != null) {
                    borderFragment.setPosition(200, true);
                }
                selectedItem = layer;
                isProcessing = true;
                // Passing true here on the opening path, and false on the plain-selection path, is
                // what separates the two cases for resetToolState.
                resetToolState(true);
                TextEditorFragment fragment = new TextEditorFragment();
                textEditorFragment = fragment;
                editingActive = true;
                currentFragment = fragment;
                showBottomFragment(fragment);
                textEditorFragment.restoreSettings(layer.getSettings());
            } else {
                // Any other layer, or the same layer while editing, reuses the existing editor if
                // there is one and loads that layer's settings into it.
                resetToolState(false);
                if (textEditorFragment != null) {
                    currentFragment = textEditorFragment;
                    textEditorFragment.restoreSettings(layer.getSettings());
                }
            }
        }
        // Records the selection so the next call can tell whether the same layer was tapped twice.
        activeTextLayer = layer;
    }

    @Override
    public ToolActions getScaleCallback() {
        return scaleCallback;
    }

    @Override
    public PanelCallback getPanelCallback() {
        return panelListener;
    }

    @Override
    public void onFragmentClosed(Fragment fragment) {
        // Scaling is re-enabled first. In Single mode, gestures stay off while text editing is in
        // progress.
        editorView.setCanScale(true);
        if (editMode == EditMode.Single) {
            if (hasTextEditing()) {
                gestureLayout.setCanOperate(false);
            } else {
                gestureLayout.setCanOperate(true);
            }
        }
        if (hasResult) {
            backButton.setVisibility(View.VISIBLE);
        }
        activeFragment = null;
        // Clearing preferences here means a later onThumbnailsLoaded will skip writing its loaded
        // flag.
        preferences = null;
        currentFragment = null;
        editorResult = null;
        animateToolbar(true);
        isCropping = false;
        // Slide the panel down, remove the fragment, then slide the bottom bar back up.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, fragmentContainer.getHeight() * 1.0f);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                fragmentContainer.setTranslationY(value);
                // The final animation frame reports exactly the end value, so this check runs
                // once, on the last frame. Only then is the fragment removed and the bottom bar's
                // slide started.
                if (value == fragmentContainer.getHeight() * 1.0f) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                    ValueAnimator animator = ValueAnimator.ofFloat(bottomContainer.getHeight() * 1.0f, 0);
                    // The duration in milliseconds equals the bar height in pixels; for example, a
                    // 150 px bar slides back in 150 ms.
                    animator.setDuration(bottomContainer.getHeight());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            bottomContainer.setTranslationY(value);
                            if (value == 0) {
                                // isCropping becomes true again only after the bottom bar is fully
                                // back in place.
                                isCropping = true;
                            }
                        }
                    });
                    animator.start();

                }
            }
        });
        animator.start();
        updateNavigationButtons();
    }

    @Override
    public void onThumbnailsLoaded(List<ThumbnailItem> list) {
        // If preferences has been cleared, the loaded flag is not written, but the thumbnails are
        // still stored.
        SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
        if (editor != null) {
            editor.putBoolean("prefs_background_loaded_key", true);
            editor.apply();
        }

        GroupData data = h0.b(this).a(GroupViewModel.class).getGroupData();
        // The whole list is stored first, then each item's URI is added one at a time, so a list
        // of three items gives three addThumbnail calls.
        data.setThumbnails(list);

        for (ThumbnailItem item : list) {
            data.addThumbnail(item.getUri());
        }
    }

    @Override
    public IndicatorCallback getIndicatorListener() {
        return indicatorListener;
    }

    @Override
    public void onIndicatorChanged(IndicatorEvent event) {
        // Opacity changes are dropped when no sticker is current.
        if (currentStickerItem != null) {
            currentStickerItem.setOpacity(event.value);
        }
    }

    @Override
    public EditListener getEditListener() {
        return editListener;
    }

    @Override
    public void openImagePicker() {
        // If no picker factory or picker is registered, the call does nothing.
        PickerFactory factory = PickerRegistry.getFactory();
        if (factory != null) {
            ImagePicker picker = factory.getPicker();
            if (picker != null) {
                picker.open(this, null, 5, 1);
            }
        }
    }

    @Override
    public void onImagesSelected(List<ImageSource> sources) {
        // A null or empty selection is ignored, so the back button and the other controls are left
        // unchanged.
        if (sources != null && sources.size() > 0) {
            if (curveView != null) {
                curveView.clear();
            }
            // The list is copied into an array because the service takes an array of sources.
            ImageSource[] sourceArray = new ImageSource[sources.size()];
            sources.toArray(sourceArray);
            processingService.setSources(sourceArray);
            nextButton.setEnabled(true);
            // Redo is disabled only when the current page is not the first one.
            if (currentPage != 0) {
                redoButton.setEnabled(false);
            }
            hasResult = true;
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public EditPanel getActivePanel() {
        // Modes without a branch, including None, return null, so callers must handle a missing
        // panel.
        if (editMode == EditMode.Single) {
            return singleEditor;
        } else if (editMode == EditMode.Collage) {
            return collageEditor;
        } else if (editMode == EditMode.Free) {
            return freeEditor;
        } else if (editMode == EditMode.Poster) {
            return posterEditor;
        } else if (editMode == EditMode.Splicing) {
            return splicingEditor;
        } else {
            return null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only finger lifts are examined; all other actions go straight to the default dispatch.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            lastClickTime = System.currentTimeMillis();
            // A pending update is resumed once the finger is lifted.
            if (isDirty && handler != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                handler.sendEmptyMessage(3);
                isDirty = false;
            }
        }
        // The event is always passed on, so child views still receive every touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onLayerEdit(TextLayerSettings layer) {
        // isProcessing is set before the editor is shown, which matches what the opening path of
        // onLayerSelected does.
        isProcessing = true;
        showTextEditor(layer);
    }

    @Override
    public void onPageChanged(int index, AspectRatio ratio) {
        // The page index is stored even when no editor view exists yet.
        pageIndex = index;
        if (editorView != null) {
            AspectRatio currentRatio = editorView.getRatio();
            // A missing ratio falls back to 1:1 before the preset is converted to a pixel size.
            if (currentRatio == null) currentRatio = AspectRatio.OneToOne;
            Resolution.Preset preset = Resolution.Preset.P1920;
            Pair<Integer, Integer> size = preset.convert(currentRatio);
            if (backgroundTask != null) {
                // The larger of the two factors is used, so the output covers both dimensions. For
                // example, a 1920×1920 size on a 960×640 editor gives max(2.0, 3.0) = 3.0.
                float scale = Math.max(1f * size.first / editorView.getEditorWidth(), 1f * size.second / editorView.getEditorHeight());
                backgroundTask.setScale(scale);
            }
        }
    }

    @Override
    public TextListener getTextListener() {
        return textListener;
    }

    @Override
    public void onFragmentOpened(Fragment fragment) {
        editorView.setCanScale(true);
        // Outside Single mode, gestures are disabled and the gesture layout is reset. In Single
        // mode, gestures are on unless text editing is in progress.
        if (editMode != EditMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.reset();
        } else {
            if (hasTextEditing()) {
                gestureLayout.setCanOperate(false);
            } else {
                gestureLayout.setCanOperate(true);
            }
        }

        // Restores the back button when a crop fragment arrives while the button is hidden.
        if (fragment instanceof CropAdjustFragment && backButtonHidden) {
            backButtonHidden = false;
            backButton.setVisibility(View.VISIBLE);
        }
        isCropping = false;
        activeFragment = null;
        animateToolbar(true);
        // Same two-stage slide as onFragmentClosed, but the panel container is moved and the first
        // stage is timed by the bottom bar's height.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, panelContainer.getHeight() * 1.0f);
        animator.setDuration(bottomContainer.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                panelContainer.setTranslationY(value);
                // As above, the exact end value marks the last frame, when the fragment is removed
                // and the bottom bar slides back.
                if (value == panelContainer.getHeight() * 1.0f) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                    ValueAnimator animator = ValueAnimator.ofFloat(bottomContainer.getHeight() * 1.0f, 0);
                    animator.setDuration(bottomContainer.getHeight());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            bottomContainer.setTranslationY(value);
                            if (value == 0) {
                                isCropping = true;
                            }
                        }
                    });
                    animator.start();

                }
            }
        });
        animator.start();
        updateNavigationButtons();
        // This runs right after the animations start, not after they finish. Crop and filter
        // fragments hide the processors, and the filter fragment also makes editorConfig visible.
        if (fragment instanceof CropAdjustFragment || fragment instanceof FilterFragment) {
            setProcessorsVisible(false);
            if (fragment instanceof FilterFragment) {
                if (editorConfig != null) {
                    editorConfig.setVisible(true);
                }
            }
        }
    }

    @Override
    public void onRequestsReady(List<ImageRequest> requests) {
        // Null or empty lists are ignored.
        if (requests != null && requests.size() > 0) {
            // Several requests are bundled into one preview batch with a progress listener that
            // does nothing; a single request is submitted on its own.
            if (requests.size() > 1) {
                BatchRequest batch = new BatchRequest<>(RequestType.Preview);
                batch.setListener(new ProgressListener() {
                    @Override
                    public void onProgress(ProgressInfo progress, int total) {
                    }
                });
                batch.setSources(requests);
                processingService.submit(batch);
            } else {
                processingService.submit(requests.get(0));
            }
            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void startFreeEditing() {
        // The null check on cropTask makes this run only once; later calls do not add a second
        // crop layer.
        if (editorConfig != null && imageProcessor != null && cropTask == null) {
            cropTask = new CropTask(this, editorConfig);
            if (cropTask != null) {
                cropTask.setEnabled(true);
                // The layer index -1 is set before the layer is added to the stack.
                cropTask.setLayerIndex(-1);
                // Layers are refreshed only when addLayer reports that the layer was added.
                if (imageProcessor.addLayer(cropTask)) {
                    imageProcessor.updateLayers(1);
                }
            }
        }
    }

    @Override
    public ToolListener getToolListener() {
        return toolListener;
    }

    public void startPosterEditing() {
        // Guarded like startFreeEditing: the blur layer is created and added only once, and only
        // when both the config and the layer stack exist.
        if (editorConfig != null && imageProcessor != null && blurTool == null) {
            blurTool = new BlurTool(this, editorConfig);
            if (blurTool != null) {
                blurTool.setEnabled(true);
                blurTool.setLayerIndex(-1);
                // The count is set only when image URIs are known; otherwise it is left at the
                // tool's default.
                if (imageUris != null) {
                    blurTool.setCount(imageUris.size());
                }
                if (imageProcessor.addLayer(blurTool)) {
                    imageProcessor.updateLayers(1);
                }
            }
        }
    }


    @Override
    public void onSourcesAdded(List<ImageSource> sources) {
        // Unlike onImagesSelected, this also requires the processing service to exist.
        if (sources != null && sources.size() > 0 && processingService != null) {

            if (curveView != null) {
                curveView.clear();
            }

            ImageSource[] sourceArray = new ImageSource[sources.size()];
            sources.toArray(sourceArray);
            processingService.addSources(sourceArray);

            // hasResult becomes true as soon as one known URI has an entry whose count is above 1;
            // the loop stops at the first match.
            SourceIndex index = processingService.getResults();
            if (index != null && imageUris != null) {
                for (Uri uri : imageUris) {
                    SourceEntry entry = index.find(uri);
                    if (entry != null && entry.getCount() > 1) {
                        hasResult = true;
                        break;
                    }
                }
            }
            // hasResult is never reset here, so once it is true the back button stays visible.
            // While it is false, the button is hidden, which onImagesSelected never does.
            backButton.setVisibility(hasResult ? View.VISIBLE : View.GONE);
        }
    }
}
