/*
 * Runs the photo editor screen. It holds the editor view, the gesture layout, the bottom
 * containers and many tool fragments, swaps those fragments in and out of fixed containers through
 * a fragment manager, and animates the tool bar and panels as they change. Saving runs through
 * startSaveProcess, which builds a SaveOptions sized for the edit mode and the editor's aspect
 * ratio, serialises the editor configuration to JSON and hands a SaveTask to submitTask. Progress
 * and the result come back through listener. onSaveComplete passes the saved Uri to any registered
 * save handler, sets the activity result and finishes. Fragments and layers call back into the
 * activity through its many interfaces, so flags such as editMode, editingActive, firstRun and
 * hasPendingChange are shared by those callbacks.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.data.DataSource;
import com.fenvaro.lib.photos.editor.edit.EditSession;
import com.fenvaro.lib.photos.editor.entries.EntryInfo;
import com.fenvaro.lib.photos.editor.fragment.AdjustFragment;
import com.fenvaro.lib.photos.editor.fragment.BorderFragment;
import com.fenvaro.lib.photos.editor.fragment.ContrastFragment;
import com.fenvaro.lib.photos.editor.fragment.CropFragment;
import com.fenvaro.lib.photos.editor.fragment.CropPanelFragment;
import com.fenvaro.lib.photos.editor.fragment.DrawFragment;
import com.fenvaro.lib.photos.editor.fragment.EffectFragment;
import com.fenvaro.lib.photos.editor.fragment.FreeFragment;
import com.fenvaro.lib.photos.editor.fragment.MainMenuFragment;
import com.fenvaro.lib.photos.editor.fragment.PosterLayoutFragment;
import com.fenvaro.lib.photos.editor.fragment.SaveProgressFragment;
import com.fenvaro.lib.photos.editor.fragment.SplicingLayoutFragment;
import com.fenvaro.lib.photos.editor.fragment.TextEditFragment;
import com.fenvaro.lib.photos.editor.helper.EditorHelper;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.indicatorbar.SeekChangeListener;
import com.fenvaro.lib.photos.editor.items.ItemInfo;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer;
import com.fenvaro.lib.photos.editor.layer.LayerController;
import com.fenvaro.lib.photos.editor.layer.SingleLayer;
import com.fenvaro.lib.photos.editor.layer.StickerLayer;
import com.fenvaro.lib.photos.editor.layer.ToolLayer;
import com.fenvaro.lib.photos.editor.vignette.ToolSettings;
import com.fenvaro.lib.photos.editor.layer.element.ElementHolder;
import com.fenvaro.lib.photos.editor.layer.element.FrameElement;
import com.fenvaro.lib.photos.editor.layer.element.TextElement;
import com.fenvaro.lib.photos.editor.listener.AdjustmentProvider;
import com.fenvaro.lib.photos.editor.listener.CropController;
import com.fenvaro.lib.photos.editor.listener.CurveController;
import com.fenvaro.lib.photos.editor.listener.EditListener2;
import com.fenvaro.lib.photos.editor.listener.EditorCallback;
import com.fenvaro.lib.photos.editor.listener.EditorHost;
import com.fenvaro.lib.photos.editor.listener.EditorRenderer;
import com.fenvaro.lib.photos.editor.listener.PanelController;
import com.fenvaro.lib.photos.editor.listener.SaveProgressView;
import com.fenvaro.lib.photos.editor.listener.SeekProgressListener;
import com.fenvaro.lib.photos.editor.listener.SliderController;
import com.fenvaro.lib.photos.editor.listener.StateHolder;
import com.fenvaro.lib.photos.editor.listener.ToolHandler;
import com.fenvaro.lib.photos.editor.records.RecordInfo;
import com.fenvaro.lib.photos.editor.tool.ToolFragment;
import com.fenvaro.lib.photos.editor.tool.ToolHost;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.AspectRatio;
import com.fenvaro.photos.imageprocs.ImageProcessor;
import com.fenvaro.photos.imageprocs.ProcessLayer;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.photos.imageprocs.SaveOptions;
import com.fenvaro.photos.imageprocs.SaveTask;
import com.fenvaro.photos.imageprocs.loader.ImageLoader;
import com.fenvaro.photos.imageprocs.task.ProcessTask;
import ext.common.app.base.service.poster.PosterInfo;
import ext.common.app.base.service.save.SaveHandler;
import ext.common.app.base.service.save.SaveHandlerProvider;
import ext.common.app.base.service.save.SaveHandlers;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Each implemented interface lets fragments, layers and widgets call this activity directly, and
 * the getter overrides near the end return its own view and helper fields.
 */
public class PhotoEditorActivity extends AppCompatActivity implements
        EditorHost,
        ToolFragment.Callback,
        ToolHost,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        EditorCallback,
        EditListener2,
        LayerController.Listener,
        SeekChangeListener {

    /**
     * The fragment most recently placed by showPosterFragment, showSplicingFragment or
     * showTextEditor.
     */
    private Fragment currentFragment = null;
    private ElementHolder itemHolder;
    /**
     * The panel fragment shown by showPanelFragment; removeAllFragments removes it and clears this
     * reference.
     */
    private Fragment currentFragment2;
    private SaveProgressFragment completeFragment;
    private TextEditFragment activeEditLayer;
    private ContrastFragment contrastFragment;
    private SplicingLayoutFragment cropFragment2;
    private AdjustFragment adjustFragment;
    private BorderFragment borderFragment;
    private DrawFragment drawFragment;
    private MainMenuFragment mainFragment;
    private CropFragment cropFragment;
    EditorView editorView;
    private SeekProgressListener currentStickerItem;
    /**
     * Chooses the output sizing branch in startSaveProcess, and decides whether showPanelFragment
     * also locks the gesture layout.
     */
    EditorHost.EditMode editMode = EditorHost.EditMode.None;
    private CropPanelFragment cropPanel;
    /**
     * Colour style; any value other than DEFAULT makes applyThemeColors tint the views with
     * backgroundColor and accentColor.
     */
    private EditorHost.Style editMode2 = EditorHost.Style.DEFAULT;
    EditorGestureFrameLayout gestureLayout;
    private androidx.fragment.app.k_2 fragmentManager;
    private int selectedIndex = -1;
    private long lastClickTime = -1L;
    private AppCompatImageView backButton2;
    ImageButton previousButton;
    ImageButton nextButton;
    /**
     * Layout position passed as layoutSelectPosition to the poster and splicing layout panels.
     */
    private int selectedIndex2 = 0;
    /**
     * firstRun and hasPendingChange gate the back button in submitTask: the first submission never
     * reveals it, and a submission started by startSaveProcess is flagged so it does not either.
     */
    private boolean firstRun = true;
    private boolean hasPendingChange = false;
    private FrameLayout editorFragmentContainer;
    private CurveView curveView;
    private FrameLayout fragmentContainerMiddle;
    private LinearLayout bottomBar;
    private CropControllerView cropController;
    private EditText textInput;
    private ImageView confirmButton;
    private ConstraintLayout textPanel;
    private boolean editingActive = false;
    private SaveProgressView adjustPanel;
    private FrameLayout bottomContainer2;
    private Toolbar toolbar;
    private FrameLayout bottomContainer;
    private FrameLayout bottomContainer3;
    FrameLayout bottomContainer4;
    private FrameLayout bottomOverlayContainer;
    private ConstraintLayout rootLayout;
    private AppCompatImageView backButton;
    private AppCompatTextView titleText;
    private AppCompatImageView checkIcon;
    private FrameLayout topContainer;
    private RecyclerView recyclerView;
    private DataSource<ItemInfo> itemSource;
    private DataSource<EntryInfo> entrySource;
    private DataSource<RecordInfo> recordSource;
    private EditorHelper editorHelper;
    private FrameElement frameElement;
    private EditorConfig editorConfig;
    private StickerLayer stickerLayer;
    private PosterInfo editorResult;
    private ImageRenderer collageEditorRef;
    private ImageProcessor imageProcessor;
    private EditSession editorListener;
    private ToolLayer cropHelper;
    private SingleLayer singleEditor;
    private ProcessingService processingService;
    FrameLayout toolContainer;
    TextElement selectedItem;
    private PosterLayoutFragment colorPanel;
    private FrameLayout bottomBarContainer;
    private ArrayList<Uri> imageUris;
    private BackgroundLayer backgroundTask;
    private String savePath;
    private SharedPreferences preferences;
    private boolean panelOpen = false;
    private boolean isCropping = false;
    private boolean layoutChanged = false;
    private boolean editorReady = false;
    /**
     * Pixel limit for saved output; a splicing save can lower it in place, and the lowered value
     * stays for later saves.
     */
    private int maxSize = 1920;
    /**
     * Turned into a format by SaveOptions.parseFormat when saving.
     */
    private String compressFormat = "JPEG";
    private int jpegQuality = 100;
    private boolean compareMode = false;
    private boolean busy = false;
    boolean isProcessing = false;
    /**
     * Opaque black (0xFF000000); in a non-default style it colours text and icons.
     */
    private int backgroundColor = -16777216;
    /**
     * Opaque white (0xFFFFFFFF); in a non-default style it fills the toolbar, root and container
     * backgrounds.
     */
    private int accentColor = -1;
    /**
     * Applied as the bottom bar's bottom margin by updateBottomMargin, so a positive value lifts
     * the bar.
     */
    private int keyboardHeight = 0;
    private boolean isCropEnabled = false;
    private boolean isHistoryOpen = false;
    /**
     * In the long-side cap of startSaveProcess, a value of zero or less forces a long side of
     * 2048.
     */
    private int maxHistorySize = 3;
    /**
     * Receives both the progress and the final result of each save task.
     */
    private ProcessCallback listener = new ProcessCallback();

    /**
     * Turns off editor scaling while the panel is up; in Single mode it also locks and resets the
     * gesture layout. It then adds the fragment to the panel container and runs the two-stage
     * slide.
     */
    private void showPanelFragment(Fragment fragment) {
        editorView.setCanScale(false);
        if (editMode == EditorHost.EditMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.reset();
        }
        currentFragment2 = fragment;
        // With alpha 0 and VISIBLE, the container stays in layout and gets a height to slide from,
        // yet stays unseen until the tool bar has moved away.
        bottomContainer3.setAlpha(0f);
        bottomContainer3.setVisibility(View.VISIBLE);
        androidx.fragment.app.r transaction = fragmentManager.i();
        transaction.b(IdRes.panelContainer, fragment);
        transaction.j();

        animateToolbar(false);
        // Slide the tool bar out first, then slide the panel in from the bottom
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f * toolContainer.getHeight());
        // The duration in milliseconds equals the tool bar height in pixels, so a 150 px bar
        // slides out in 150 ms.
        animator.setDuration(toolContainer.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                toolContainer.setTranslationY(value);
                // ValueAnimator reports exactly the end value on its last frame, so the second
                // animation starts when the tool bar is fully moved down.
                if (value == 1f * toolContainer.getHeight()) {
                    bottomContainer3.setAlpha(1f);
                    // The panel starts one full height below its place and its offset animates
                    // back to 0 over 400 ms.
                    bottomContainer3.setTranslationY(bottomContainer3.getHeight());
                    ValueAnimator animator2 = ValueAnimator.ofFloat(1f * bottomContainer3.getHeight(), 0);
                    animator2.setDuration(400);
                    animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            bottomContainer3.setTranslationY((Float) animation.getAnimatedValue());
                        }
                    });
                    animator2.start();
                }
            }
        });
        animator.start();
        // The navigation buttons are hidden at once, without waiting for either animation.
        previousButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }

    /**
     * Null fields are skipped by removeFragment, so panels that were never shown are tolerated;
     * clearing the fields afterwards makes repeat calls do nothing for them.
     */
    private void removeAllFragments() {
        removeFragment(currentFragment2);
        removeFragment(cropFragment);
        removeFragment(cropPanel);
        removeFragment(adjustFragment);
        removeFragment(borderFragment);
        removeFragment(contrastFragment);
        currentFragment2 = null;
        cropFragment = null;
        cropPanel = null;
        adjustFragment = null;
        borderFragment = null;
        contrastFragment = null;
    }

    private void removeFragment(Fragment fragment) {
        // The removal is skipped while drawFragment is set or while no fragment manager exists.
        if (fragment != null && fragmentManager != null && drawFragment == null) {
            androidx.fragment.app.r transaction = fragmentManager.i();
            transaction.q(fragment);
            transaction.j();
        }
    }

    /**
     * Shows the progress fragment, works out output size and format, serialises the editor
     * configuration and submits the save task.
     */
    private void startSaveProcess() {
        // Set before submitTask runs, so that call does not reveal the back button for this save.
        hasPendingChange = true;
        bottomContainer.setVisibility(View.VISIBLE);
        completeFragment = SaveProgressFragment.newInstance(0);
        setDataHolder(completeFragment);
        if (fragmentManager != null) {
            androidx.fragment.app.r transaction = fragmentManager.i();
            transaction.b(IdRes.saveContainer, completeFragment);
            transaction.j();
        }
        SaveOptions saveConfig = new SaveOptions(savePath);
        if (editMode != EditorHost.EditMode.Single) {
            // A square preset size is the default for every non-Single mode. The branches below
            // replace it whenever editorView exists, so it remains only when editorView is null.
            applySizeForRatio(saveConfig, AspectRatio.OneToOne);
        }
        updateScaleLimit();
        // An IOException from serialising or closing the writer skips everything below. No save
        // task is then submitted; the progress fragment is removed and a message is shown.
        try {
            saveConfig.setQuality(jpegQuality);
            saveConfig.setFormat(saveConfig.parseFormat(compressFormat));
            if (editMode == EditorHost.EditMode.Single) {
                if (imageUris != null) {
                    // Single mode saves from the first Uri alone and carries the crop flag with
                    // it.
                    if (imageUris.get(0) != null) {
                        saveConfig.setSourceUri(imageUris.get(0));
                        saveConfig.setCropEnabled(isCropEnabled);
                    }
                }
            }
            if (editorView != null) {
                AspectRatio ratio = editorView.getRatio();
                if (editMode == EditorHost.EditMode.Free) {
                    // Free mode uses the TwoToThree preset size whatever the editor's ratio is.
                    applySizeForRatio(saveConfig, AspectRatio.TwoToThree);
                } else {
                    if (editMode != EditorHost.EditMode.Poster &&
                            editMode != EditorHost.EditMode.Splicing) {
                        if (editMode == EditorHost.EditMode.Single) {
                            // Keeps the editor's proportions with longSide as the long side: a
                            // 1200x800 editor gives ratio 1.5 and output 1920x1280, while 800x1200
                            // gives a ratio of about 0.667 and output 1280x1920.
                            float sourceRatio = 1.0f * editorView.getEditorWidth() / editorView.getEditorHeight();
                            int longSide = maxSize;
                            // The long side is capped at 2048 in these cases
                            if (isHistoryOpen && longSide > 2048 || maxHistorySize <= 0) {
                                longSide = 2048;
                            }
                            int maxSize2, maxHeight;
                            if (sourceRatio >= 1.0f) {
                                maxSize2 = longSide;
                                maxHeight = (int) (maxSize2 / sourceRatio);
                            } else {
                                maxHeight = longSide;
                                maxSize2 = (int) (sourceRatio * longSide);
                            }
                            if (singleEditor != null) {
                                // The single layer receives the same size that is written to the
                                // save options.
                                singleEditor.setOutputSize(maxSize2, maxHeight);
                            }
                            saveConfig.setSize(maxSize2, maxHeight);
                        } else {
                            // With no chosen ratio, the output falls back to the OneToOne preset
                            // size.
                            if (ratio == null) {
                                ratio = AspectRatio.OneToOne;
                            }
                            applySizeForRatio(saveConfig, ratio);
                        }
                    } else {
                        // Poster and splicing keep the editor's proportions with maxSize as the
                        // short side: a ratio of 1.5 gives (int)(1920*1.5) = 2880 by 1920, and 0.5
                        // gives 1920 by 3840.
                        float sourceRatio = 1.0f * editorView.getEditorWidth() / editorView.getEditorHeight();
                        if (sourceRatio >= 1.0f) {
                            saveConfig.setSize((int) (maxSize * sourceRatio), maxSize);
                        } else {
                            int size;
                            if (editMode == EditorHost.EditMode.Splicing) {
                                // A tall splicing result may exceed the editor's pixel capacity
                                float capacity = editorView.getMaxWidth() * editorView.getMaxHeight();
                                size = maxSize;
                                // Compares width times the resulting height against the editor's
                                // maximum width times maximum height; at 1920 and ratio 0.5 that
                                // product is 7,372,800.
                                if (size * size / sourceRatio > capacity) {
                                    // When over capacity, fitSize returns a smaller side that
                                    // replaces the maxSize field, the user is told the size was
                                    // limited, and the height below uses the new value.
                                    maxSize = saveConfig.fitSize(size, capacity, sourceRatio);
                                    Toast.makeText(this, getResources().getString(StringRes.splicingSizeLimited), Toast.LENGTH_SHORT).show();
                                }
                            }
                            saveConfig.setSize(maxSize, (int) (maxSize / sourceRatio));
                        }
                    }
                }
            }
            // The JSON carries the editor configuration to the save task; with no editorConfig,
            // nothing is written before the writer is closed.
            StringWriter sw = new StringWriter();
            JsonWriter jWriter = new JsonWriter(sw);
            if (editorConfig != null) {
                editorConfig.serialize(jWriter);
            }
            jWriter.close();
            String json = sw.toString();
            sw.close();
            Log.d("PhotoEditorActivity", "Save : " + json);

            // Each save creates a new renderer and stores it in collageEditorRef. The processor
            // renders through it and, when the view exists, is bounded by the editor's maximum
            // width and height.
            collageEditorRef = new ImageRenderer(getApplication(), this);
            SaveProcessor processor = new SaveProcessor(saveConfig);
            if (editorView != null) {
                processor.setMaxSize(editorView.getMaxWidth(), editorView.getMaxHeight());
            }
            processor.setRenderer(collageEditorRef);
            SaveTask saveTask = new SaveTask(json, collageEditorRef, processor, saveConfig);
            saveTask.setProgressListener(listener);
            saveTask.setResultCallback(listener);
            // Going through submitTask also clears hasPendingChange and firstRun.
            submitTask(saveTask);
        } catch (IOException e) {
            Log.e("PhotoEditorActivity", "Save failed", e);
            // Clearing the flag lets the next submitTask call reveal the back button again.
            hasPendingChange = false;
            if (fragmentManager != null && completeFragment != null) {
                androidx.fragment.app.r transaction = fragmentManager.i();
                transaction.q(completeFragment);
                transaction.j();
            }
            Toast.makeText(this, "Save failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies only when the editor has no fixed ratio and both the background and tool layers
     * exist. Each component of the P1920 OneToOne size is divided by the editor's width and height
     * in turn, and the background gets the larger factor. If both components were 1920, a 960x1280
     * editor gives factors 2.0 and 1.5 and a scale of 2.0.
     */
    private void updateScaleLimit() {
        if (editorView != null && editorView.getRatio() == null && backgroundTask != null && cropHelper != null) {
            d.h.k.d_2<Integer, Integer> size = SaveOptions.SizePreset.P1920.convert(AspectRatio.OneToOne);
            float sourceRatio = 1.0f * size.a / editorView.getEditorWidth();
            float ratio = 1.0f * size.b / editorView.getEditorHeight();
            backgroundTask.setScale(Math.max(sourceRatio, ratio));
        }
    }

    private void setPendingEditor(EditSession editor) {
        this.editorListener = editor;
    }

    /**
     * Adds a white-filled background layer once: the null check on backgroundTask stops a second
     * one, and it needs both editorConfig and imageProcessor. The processor is notified only when
     * addLayer reports success.
     */
    private void createIndicatorBar() {
        if (editorConfig != null && imageProcessor != null && backgroundTask == null) {
            backgroundTask = new BackgroundLayer(this, editorConfig);
            backgroundTask.setFillEnabled(true);
            backgroundTask.setFillColor(Color.WHITE);
            boolean result = imageProcessor.addLayer(backgroundTask);
            if (result) {
                imageProcessor.notifyChanged(1);
            }
        }
    }

    /**
     * Lifts the bottom bar by the keyboard height. When that height is above zero and the text
     * panel is gone, the panel is shown at full opacity; a height of zero only resets the margin.
     */
    private void updateBottomMargin() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bottomBar.getLayoutParams();
        params.bottomMargin = keyboardHeight;
        bottomBar.setLayoutParams(params);
        if (textPanel.getVisibility() == View.GONE && keyboardHeight > 0) {
            textPanel.setAlpha(1f);
            textPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts from a maxSize by maxSize square, which stays when no preset matches maxSize; a
     * matching preset supplies its size converted to the requested ratio instead.
     */
    private void applySizeForRatio(SaveOptions config, AspectRatio ratio) {
        SaveOptions.SizePreset preset = config.findPreset(maxSize);
        config.setSize(maxSize, maxSize);
        if (preset != null) {
            d.h.k.d_2<Integer, Integer> size = preset.convert(ratio);
            config.setSize(size.a, size.b);
        }
    }

    private void setDataHolder(SaveProgressView progressView) {
        this.adjustPanel = progressView;
    }

    private void setPosterInfo(PosterInfo posterInfo) {
        editorResult = posterInfo;
    }

    /**
     * A non-default style sets up the system bars and recolours the screen. accentColor fills the
     * surfaces, backgroundColor tints text and icons, and the editorBackground colour fills the
     * top container and the bottom bar container. The default style only clears colour filters
     * from the navigation and menu icons; other colours set earlier are not reverted here.
     */
    private void applyThemeColors() {
        if (EditorHost.Style.DEFAULT != editMode2) {
            Drawable drawable2;
            setupSystemBars();
            int color = getResources().getColor(ColorRes.editorBackground);
            toolbar.setTitleTextColor(backgroundColor);
            backButton2.setColorFilter(backgroundColor);
            rootLayout.setBackgroundColor(accentColor);
            toolbar.setBackgroundColor(accentColor);
            topContainer.setBackgroundColor(color);
            bottomContainer2.setBackgroundColor(accentColor);
            bottomBarContainer.setBackgroundColor(color);
            bottomContainer4.setBackgroundColor(accentColor);
            toolContainer.setBackgroundColor(accentColor);
            titleText.setTextColor(backgroundColor);
            fragmentContainerMiddle.setBackgroundColor(accentColor);
            curveView.setTypeStyle(editMode2);
            bottomBar.setBackgroundColor(accentColor);
            checkIcon.setColorFilter(backgroundColor);
            confirmButton.setColorFilter(backgroundColor);
            textInput.setHintTextColor(getResources().getColor(ColorRes.hintText));
            textInput.setTextColor(backgroundColor);
            drawable2 = toolbar.getNavigationIcon();
            if (drawable2 != null) {
                drawable2.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (toolbar.getMenu() != null) {
                int i1 = 0;
                // SRC_ATOP keeps each icon's shape and replaces only its colour.
                for (; i1 < toolbar.getMenu().size(); i1++) {
                    Menu menu = toolbar.getMenu();
                    if (menu != null) {
                        Drawable drawable = menu.getItem(i1).getIcon();
                        if (drawable != null) {
                            drawable.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            }

            backButton.setImageResource(ImageRes.backIcon);
            previousButton.setImageResource(DrawableRes.previousIcon);
            nextButton.setImageResource(DrawableRes.nextIcon);
        } else {
            Drawable drawable2 = toolbar.getNavigationIcon();
            if (drawable2 != null) {
                drawable2.clearColorFilter();
            }

            if (toolbar.getMenu() != null) {
                int i1 = 0;
                for (; i1 < toolbar.getMenu().size(); i1++) {
                    Menu menu = toolbar.getMenu();
                    if (menu != null) {
                        Drawable drawable = menu.getItem(i1).getIcon();
                        if (drawable != null) {
                            drawable.clearColorFilter();
                        }
                    }
                }
            }
        }
    }

    /**
     * Works only when the current layer is a ToolSettings. Its selected text element is rewritten
     * only while that element's state is 8: it is cleared first and the text is appended only when
     * non-empty, so empty or null input leaves it blank. The tool-active flag follows whether
     * cropHelper is set.
     */
    private void applyEditableText(Editable editable) {
        ProcessLayer process2 = imageProcessor.getCurrentLayer();
        if ((process2 instanceof ToolSettings)) {
            ToolSettings editorRenderer = (ToolSettings) process2;
            TextElement editable2 = editorRenderer.getSelectedText();
            editorRenderer.setItemListener(itemListener);
            if (editable2 != null && editable2.getState() == 8) {
                editable2.setToolActive(cropHelper != null);
                editable2.clear();
                if (!TextUtils.isEmpty(editable)) {
                    editable2.append(editable);
                }
            }
        }
    }

    /**
     * The view's layout params are cast to FrameLayout.LayoutParams without a check, so the view
     * must sit in a FrameLayout.
     */
    private void setFullSize(View view) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }

    // true hides the navigation buttons, false restores them
    private void setControlsVisible(boolean hide) {
        if (hide) {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        } else {
            // Restoring hands off to updateNavigationButtons rather than making all three buttons
            // visible.
            updateNavigationButtons();
        }
    }

    /**
     * Replaces whatever is in the layout panel container with a new poster layout panel. It needs
     * both the fragment manager and mainFragment. It resets the main menu selection to 0, hides
     * the navigation buttons and makes bottomContainer2 transparent. The panel gets the current
     * layout position and, when imageUris is set, the image count.
     */
    private void showPosterFragment() {
        if (fragmentManager != null) {
            if (mainFragment != null) {
                mainFragment.setSelection(0);
                androidx.fragment.app.r transaction = fragmentManager.i();
                setControlsVisible(true);
                colorPanel = new PosterLayoutFragment();
                currentFragment = colorPanel;
                bottomContainer2.setBackgroundColor(Color.TRANSPARENT);
                Bundle args = new Bundle();
                args.putInt("layoutSelectPosition", selectedIndex2);
                if (imageUris != null) {
                    args.putInt("posterImageSize", imageUris.size());
                }

                colorPanel.setArguments(args);
                transaction.t(AnimRes.enter, AnimRes.exit);
                transaction.r(IdRes.layoutPanelContainer, colorPanel);
                transaction.j();
            }
        }
    }

    /**
     * Mirrors showPosterFragment for the splicing layout panel, whose image count goes under
     * splicingImageSize.
     */
    private void showSplicingFragment() {
        if (fragmentManager != null) {
            if (mainFragment != null) {
                mainFragment.setSelection(0);
                androidx.fragment.app.r transaction = fragmentManager.i();
                setControlsVisible(true);
                cropFragment2 = new SplicingLayoutFragment();
                currentFragment = cropFragment2;
                bottomContainer2.setBackgroundColor(Color.TRANSPARENT);
                Bundle args = new Bundle();
                args.putInt("layoutSelectPosition", selectedIndex2);
                if (imageUris != null) {
                    args.putInt("splicingImageSize", imageUris.size());
                }
                cropFragment2.setArguments(args);
                transaction.t(AnimRes.enter, AnimRes.exit);
                transaction.r(IdRes.layoutPanelContainer, cropFragment2);
                transaction.j();
            }
        }
    }

    /**
     * The splicing panel is resized even when no editor opens. A text editor opens only while
     * isCropping is true and no edit is active, and editingActive then blocks further calls.
     * activeItem must be non-null at that point, because its text is copied into the new fragment.
     */
    private void showTextEditor(TextElement activeItem) {
        if (cropFragment2 != null) {
            cropFragment2.updateHeight(200, true);
        }

        if (!editingActive && isCropping) {
            selectedItem = activeItem;
            resetToolState(true);
            TextEditFragment textItem = new TextEditFragment();
            activeEditLayer = textItem;
            editingActive = true;
            currentFragment = textItem;
            showBottomFragment(textItem);
            activeEditLayer.setTextContent(selectedItem.getTextContent());
        }
    }

    @Override
    public void submitTask(ProcessTask task) {
        if (processingService != null) {
            processingService.submit(task);
        }

        if (!firstRun) {
            ImageView btn = backButton;
            if (btn != null && !hasPendingChange && busy) {
                btn.setVisibility(View.VISIBLE);
            }
        }

        firstRun = false;
        hasPendingChange = false;
    }

    @Override
    public void onSeekBarChanged(IndicatorSeekBar indicatorSeekBar) {
        if (currentStickerItem != null) {
            currentStickerItem.onProgressChanged(indicatorSeekBar.getProgress());
        }
    }

    @Override
    public StateHolder getStateHolder() {
        return stateHolder;
    }

    @Override
    public AdjustmentProvider getAdjustmentProvider() {
        return stickerListener;
    }

    @Override
    public void onTextOverlayEdit(TextElement activeItem) {
        isProcessing = true;
        showTextEditor(activeItem);
    }

    @Override
    public CurveController getCurveView() {
        return curveView;
    }

    @Override
    public void onSaveComplete(Uri uri) {
        clearImageCaches();
        if (uri != null) {
            SaveHandlerProvider historyManager = SaveHandlers.get();
            if (historyManager != null) {
                SaveHandler controller = historyManager.getHandler();
                if (controller != null) {
                    controller.onImageSaved(this, uri, true);
                }
            }

            Intent intent = new Intent();
            intent.putExtra("key_go_home", true);
            intent.putExtra("key_go_home_type", "saveBack");
            intent.setData(uri);
            setResult(-1, intent);
        }

        finish();
    }

    @Override
    public CropController getCropController() {
        return cropController;
    }

    @Override
    public EditorHost.Style getEditMode() {
        return editMode2;
    }

    @Override
    public ImageLoader createImageLoader(Uri imageUri) {
        if (processingService != null) {
            return processingService.getLoaderFactory().create(imageUri);
        } else {
            return null;
        }
    }

    @Override
    public PanelController getPanelController() {
        return wbListener;
    }

    @Override
    public SliderController getSliderController() {
        return toolListener;
    }

    @Override
    public EditListener2 getEditorView() {
        return editorView;
    }

    @Override
    public EditorRenderer getEditorRenderer() {
        return singleEditor;
    }

    public void setCanScaleFor(Fragment fragment, boolean canScale) {
        // Only FreeFragment and EffectFragment change the scale setting; any other fragment leaves
        // it as it is.
        if (fragment instanceof FreeFragment || fragment instanceof EffectFragment) {
            editorView.setScaleEnabled(canScale);
        }
    }

    @Override
    public ToolHandler getToolHandler() {
        return cropHelper;
    }
}
