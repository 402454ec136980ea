/*
 * Runs the photo editor screen: it binds the layout's views, registers itself as the listener for
 * clicks, seek changes and layout changes, and links the editor controller, the editor view and
 * the crop controller to each other. It then builds the image layers on the shared LayerStack. The
 * edit mode and the number of image URIs decide whether one layer is built at once or built later,
 * when a ResultViewModel list arrives. Tool and full-screen panels are shown by sliding the main
 * container away and then revealing the panel. imageUris, editor and imageProcessor must be set
 * before initViews runs, because it dereferences all three without null checks.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.h0;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.collage.ImageItem;
import com.fenvaro.lib.photos.editor.crop.AdjustFragment;
import com.fenvaro.lib.photos.editor.crop.CropFragment;
import com.fenvaro.lib.photos.editor.crop.MainFragment;
import com.fenvaro.lib.photos.editor.crop.ProcessFragment;
import com.fenvaro.lib.photos.editor.crop.ToolListFragment;
import com.fenvaro.lib.photos.editor.data.ResultList;
import com.fenvaro.lib.photos.editor.free.FreeElement;
import com.fenvaro.lib.photos.editor.free.FreeItem;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.indicatorbar.SeekChangeListener;
import com.fenvaro.lib.photos.editor.listener.EditListener2;
import com.fenvaro.lib.photos.editor.listener.EditorCallback;
import com.fenvaro.lib.photos.editor.listener.EditorHost;
import com.fenvaro.lib.photos.editor.listener.ToolStateListener;
import com.fenvaro.lib.photos.editor.poster.PosterItem;
import com.fenvaro.lib.photos.editor.select.GroupAdapter;
import com.fenvaro.lib.photos.editor.select.ImageSelectListener;
import com.fenvaro.lib.photos.editor.splicing.SplicingItem;
import com.fenvaro.lib.photos.editor.viewmodel.ResultViewModel;
import com.fenvaro.lib.photos.editor.vignette.BackgroundLayer;
import com.fenvaro.lib.photos.editor.vignette.BorderLayer;
import com.fenvaro.lib.photos.editor.vignette.CollageLayer;
import com.fenvaro.lib.photos.editor.vignette.CropHandler;
import com.fenvaro.lib.photos.editor.vignette.FreeLayer;
import com.fenvaro.lib.photos.editor.vignette.PosterLayer;
import com.fenvaro.lib.photos.editor.vignette.SingleModeLayer;
import com.fenvaro.lib.photos.editor.vignette.SplicingLayer;
import com.fenvaro.lib.photos.editor.vignette.StickerLayer;
import com.fenvaro.lib.photos.editor.vignette.holder.ItemHolder;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ProcessingService;
import java.util.ArrayList;

/**
 * The activity passes itself wherever a listener or controller is needed (view clicks, the seek
 * bar, the curve view, the tool adapter), so those callbacks all arrive at this one object.
 */
public class PhotoEditorActivity extends androidx.appcompat.app.c_2 implements EditorHost,
        GroupAdapter.GroupItemListener, ImageSelectListener, View.OnClickListener,
        View.OnLayoutChangeListener, EditorCallback, EditListener2, CropHandler.CropParamsListener,
        SeekChangeListener {
    /**
     * Linked to editor in both directions in initViews; the poster and splicing observers also set
     * its aspect ratio.
     */
    EditorView editorView;
    private String cachePath;
    private RecyclerView recyclerView;
    private FrameLayout editorContainer;
    private FrameLayout overlayContainer;
    /**
     * The four ResultList fields keep the whole list delivered by their observer, though only the
     * first item is applied when it arrives.
     */
    private ResultList<ImageItem> collageItems;
    private ResultList<FreeItem> freeItems;
    private ResultList<PosterItem> posterItems;
    private ResultList<SplicingItem> splicingItems;
    /**
     * The splicing item currently applied; it is set to the first item of each non-empty splicing
     * list.
     */
    private SplicingItem splicingItem;
    private FreeLayer freeLayer;
    private BackgroundLayer backgroundLayer;
    EditorGestureFrameLayout gestureLayout;
    private EditorController editor;
    private PosterLayer posterEditor;
    /**
     * Stack that every layer built in initLayers is added to; its addLayer result is checked only
     * for the free-mode background layer.
     */
    private LayerStack imageProcessor;
    private ToolAdapter toolAdapter;
    private SplicingLayer splicingEditor;
    private ImageButton undoButton;
    private BorderLayer borderLayer;
    ImageButton redoButton;
    ImageButton saveButton;
    private CollageLayer collageEditor;
    private AppCompatImageView compareView;
    private SingleModeLayer singleEditor;
    private ProcessingService processingService;
    private CurveView curveView;
    private ToolStateListener toolStateListener;
    private CropControllerView cropController;
    private ImageView previewImage;
    private ImageView cancelButton;
    private EditText textInput;
    private ImageView confirmButton;
    private AppCompatImageView textConfirmButton;
    private AppCompatTextView titleText;
    private LinearLayout textInputBar;
    private IndicatorSeekBar indicatorSeekBar;
    private ConstraintLayout textPanel;
    private AppCompatTextView seekValueText;
    private LinearLayout seekBarLayout;
    private InputMethodManager inputMethodManager;
    EditorScrollView scrollView;
    private MainFragment mainFragment;
    private AdjustFragment adjustFragment;
    private FrameLayout headerContainer;
    private CropFragment cropFragment;
    private FrameLayout footerContainer;
    FrameLayout mainContainer;
    FrameLayout toolContainer;
    private FrameLayout subMenuContainer;
    private FrameLayout fullPanelContainer;
    private ToolListFragment toolListFragment;
    /**
     * The fragment last passed to showToolFragment or showFullPanelFragment, assigned even when
     * showToolFragment then does nothing else.
     */
    private Fragment currentFragment;
    private FrameLayout toolbarContainer;
    private FrameLayout bottomBarContainer;
    private ProcessFragment processFragment;
    /**
     * initViews calls size() on this without a null check, while initLayers skips all layer setup
     * when it is null.
     */
    private ArrayList<Uri> imageUris;
    private StickerLayer stickerLayer;
    private SharedPreferences preferences;
    private ConstraintLayout rootLayout;
    private Toolbar toolbar;
    private String pendingTag;
    private AppCompatImageView backButton;
    private androidx.fragment.app.k_2 fragmentManager;
    private String savedTag;
    private ItemHolder itemHolder;
    /**
     * Read once each by initViews (menu item visibility and the editor view's type) and by
     * initLayers (layer choice), so a mode set after those calls does not change what they did;
     * showToolFragment reads it again on each call.
     */
    EditorHost.EditMode editMode = EditorHost.EditMode.None;
    private EditorHost.ThemeMode themeMode = EditorHost.ThemeMode.DEFAULT;
    private String editorTag = "photoEditor";
    private int selectedIndex = -1;
    private boolean hasSelection = false;
    private boolean hasChanges = false;
    private long lastClickTime = -1L;
    private boolean cropStarted = false;
    private boolean undoPending = false;
    private boolean hasPendingChange = false;
    private boolean comparing = false;
    private int swapCount = 0;
    /**
     * The default of 3 is positive, so a single image is limited to the editor view's maximum size
     * unless this is set to zero or less first.
     */
    private int resolutionLevel = 3;

    /**
     * Looks up each view by id and wires it to this activity. Redo and save start disabled. It
     * also sets up the tool list with a ToolAdapter over imageProcessor and creates the
     * MainFragment for the main container. It needs editMode, imageUris, editor and imageProcessor
     * to be set beforehand.
     */
    private void initViews() {
        rootLayout = (ConstraintLayout) findViewById(R.id.editor_root_layout);
        toolbarContainer = (FrameLayout) findViewById(R.id.editor_toolbar_container);
        this.bottomBarContainer = (FrameLayout) findViewById(R.id.editor_bottom_bar_container);
        toolbar = (Toolbar) findViewById(R.id.editor_toolbar);
        (backButton = (AppCompatImageView) findViewById(R.id.editor_back)).setOnClickListener(this);
        toolbar.setOnClickListener(this);
        toolbar.L(this, R.style.EditorToolbarTitle);
        toolbar.x(R.menu.editor_menu);
        // The option item is shown only in Single mode and hidden in every other mode; a missing
        // menu or item leaves it as inflated.
        if (toolbar.getMenu() != null) {
            MenuItem item = toolbar.getMenu().findItem(R.id.editor_menu_option);
            if (item != null) {
                if (editMode == EditorHost.EditMode.Single) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }
        }
        gestureLayout = (EditorGestureFrameLayout) findViewById(R.id.editor_gesture_layout);
        editorContainer = (FrameLayout) findViewById(R.id.editor_container);
        overlayContainer = (FrameLayout) findViewById(R.id.editor_overlay_container);
        editorView = (EditorView) findViewById(R.id.editor_view);
        curveView = (CurveView) findViewById(R.id.editor_curve_view);
        cropController = (CropControllerView) findViewById(R.id.editor_crop_controller);
        previewImage = (ImageView) findViewById(R.id.editor_preview_image);
        undoButton = (ImageButton) findViewById(R.id.editor_undo);
        (redoButton = (ImageButton) findViewById(R.id.editor_redo)).setEnabled(false);
        (saveButton = (ImageButton) findViewById(R.id.editor_save)).setEnabled(false);
        compareView = (AppCompatImageView) findViewById(R.id.editor_compare);
        // The id is kept in a local because it is used again below as the container for the new
        // MainFragment.
        int mainContainerId = R.id.editor_main_container;
        mainContainer = (FrameLayout) findViewById(mainContainerId);
        toolContainer = (FrameLayout) findViewById(R.id.editor_tool_container);
        subMenuContainer = (FrameLayout) findViewById(R.id.editor_sub_menu_container);
        fullPanelContainer = (FrameLayout) findViewById(R.id.editor_full_panel_container);
        (indicatorSeekBar = (IndicatorSeekBar) findViewById(R.id.editor_seek_bar)).setOnSeekChangeListener(this);
        seekValueText = (AppCompatTextView) findViewById(R.id.editor_seek_value);
        seekBarLayout = (LinearLayout) findViewById(R.id.editor_seek_layout);
        cancelButton = (ImageView) findViewById(R.id.editor_cancel);
        confirmButton = (ImageView) findViewById(R.id.editor_confirm);
        titleText = (AppCompatTextView) findViewById(R.id.editor_title);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        editorView.setTypeOfEditor(editMode);
        editorContainer.addOnLayoutChangeListener(this);
        scrollView = (EditorScrollView) findViewById(R.id.editor_scroll_view);
        // With more than one image the compare view is hidden (GONE); with one image it keeps its
        // layout visibility.
        if (imageUris.size() > 1) {
            compareView.setVisibility(8);
        }
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The curve view reports to this activity, and editor and editorView then get references
        // to each other, with the crop controller set as the layer above the editor.
        curveView.setController(this);
        editor.setEditorView(editorView);
        editorView.setEditor(editor);
        editorView.setLayerOverEditor(cropController);
        recyclerView = (RecyclerView) findViewById(R.id.editor_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.B2(1);
        manager.C2(true);
        recyclerView.setLayoutManager(manager);
        // The same ToolAdapter instance is kept in toolAdapter and set on the list, so later
        // changes through the field reach the visible list.
        ToolAdapter adapter = toolAdapter = new ToolAdapter(this, imageProcessor);
        recyclerView.setAdapter(adapter);
        (fragmentManager = U0()).O0(fragmentLifecycleCallbacks, true);
        androidx.fragment.app.r transaction = fragmentManager.i();
        transaction.r(mainContainerId, mainFragment = new MainFragment());
        transaction.j();
        (textPanel = (ConstraintLayout) findViewById(R.id.editor_text_panel)).setOnClickListener(this);
        textInputBar = (LinearLayout) findViewById(R.id.editor_text_input_bar);
        textInput = (EditText) findViewById(R.id.editor_text_input);
        (textConfirmButton = (AppCompatImageView) findViewById(R.id.editor_text_confirm)).setOnClickListener(this);
        // The service is fetched through the application object under the "input_method" name and
        // cast to InputMethodManager.
        inputMethodManager = (InputMethodManager) getApplication().getSystemService("input_method");
        headerContainer = (FrameLayout) findViewById(R.id.editor_header_container);
        footerContainer = (FrameLayout) findViewById(R.id.editor_footer_container);
    }

    // The keyboard counts as shown when the visible frame ends above two thirds of the window height.
    private boolean isKeyboardShowing() {
        // Before the window is laid out the height is 0, so the threshold is 0 and the method
        // returns false unless the frame bottom is negative.
        int height = getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Multiplying before dividing keeps integer precision: with height 1800 the threshold is
        // 1200, so a bottom of 1000 means showing and 1800 means hidden; 2 / 3 evaluated first
        // would be 0.
        return height * 2 / 3 > rect.bottom;
    }

    /**
     * When the fragment or the fragment manager is null, no transaction is built. mainFragment is
     * refreshed in every case, including when nothing was removed.
     */
    private void removeFragment(Fragment fragment) {
        if (fragment != null) {
            androidx.fragment.app.k_2 manager = fragmentManager;
            if (manager != null) {
                androidx.fragment.app.r transaction = manager.i();
                // The exit animation resource is set before the fragment is passed to the
                // transaction.
                transaction.t(0, R.anim.editor_fragment_exit);
                transaction.q(fragment);
                transaction.j();
            }
        }
        MainFragment fragmentMain = mainFragment;
        if (fragmentMain != null) {
            fragmentMain.refresh();
        }
    }

    /**
     * Disables scaling on the editor view. In Single mode it also stops gestures on the gesture
     * layout and resets its transform. A fragment that is already added or resumed only becomes
     * currentFragment: no transaction, alpha change or animation follows.
     */
    private void showToolFragment(Fragment currentFragment) {
        editorView.setCanScale(false);
        if (editMode == EditorHost.EditMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.resetTransform();
        }
        this.currentFragment = currentFragment;
        // After the assignment above, this.currentFragment is the parameter itself, so both checks
        // test the same fragment.
        if (!currentFragment.isAdded() && !this.currentFragment.isResumed()) {
            // The tool container is made fully transparent before the fragment is added;
            // ToolPanelSlideListener receives the fragment along with each animation update.
            toolContainer.setAlpha(0.0F);
            androidx.fragment.app.r transaction = fragmentManager.i();
            transaction.b(R.id.editor_tool_container, currentFragment);
            transaction.l();
            showEditActions(false);
            // Slide the main container out before the tool panel appears.
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, mainContainer.getHeight() * 1.0F);
            // Duration is 0.8 ms per pixel of main container height: 500 px slides for 400 ms, and
            // a container of height 0 gives a zero-length animation.
            animator.setDuration((int) (mainContainer.getHeight() * 0.8F));
            animator.addUpdateListener(new ToolPanelSlideListener(this, currentFragment));
            animator.start();
        }
    }

    /**
     * Unlike showToolFragment, there is no isAdded check and no gesture reset. The full panel
     * container is made visible (VISIBLE) but transparent, the fragment is added to it, and the
     * main container slides down by its own height.
     */
    private void showFullPanelFragment(Fragment currentFragment) {
        editorView.setCanScale(false);
        this.currentFragment = currentFragment;
        fullPanelContainer.setAlpha(0.0F);
        fullPanelContainer.setVisibility(0);
        androidx.fragment.app.r transaction = fragmentManager.i();
        transaction.b(R.id.editor_full_panel_container, currentFragment);
        transaction.j();
        showEditActions(false);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, mainContainer.getHeight() * 1.0F);
        // One millisecond per pixel: a 500 px main container slides for 500 ms.
        animator.setDuration(mainContainer.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator2) {
                float floatValue = (Float) animator2.getAnimatedValue();
                PhotoEditorActivity.this.mainContainer.setTranslationY(floatValue);
                // Once the main container is fully hidden, slide the panel in from the bottom.
                if (floatValue == PhotoEditorActivity.this.mainContainer.getHeight() * 1.0F) {
                    // The panel becomes opaque but starts shifted down by its own height, then
                    // moves back to 0 over 400 ms. For a 600 px panel that means sliding from 600
                    // to 0.
                    PhotoEditorActivity.this.fullPanelContainer.setAlpha(1.0F);
                    PhotoEditorActivity.this.fullPanelContainer.setTranslationY(PhotoEditorActivity.this.fullPanelContainer.getHeight());
                    ValueAnimator animator3 = ValueAnimator.ofFloat(PhotoEditorActivity.this.fullPanelContainer.getHeight() * 1.0F,
                            0.0F);
                    animator3.setDuration(400L);
                    animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            PhotoEditorActivity.this.fullPanelContainer.setTranslationY((Float) animator.getAnimatedValue());
                        }
                    });
                    animator3.start();
                }
            }
        });
        animator.start();
        // Save, redo and compare are hidden (GONE) while the full panel shows; undo keeps its
        // state.
        saveButton.setVisibility(8);
        redoButton.setVisibility(8);
        compareView.setVisibility(8);
    }

    /**
     * Poster and Splicing modes are chosen first, whatever the image count. Otherwise one URI
     * builds a SingleModeLayer at once, and more than one builds a collage or free layout once its
     * list arrives. Any other combination, such as an empty list or None mode with several images,
     * adds no layer.
     */
    private void initLayers() {
        ArrayList<Uri> uris = imageUris;
        if (uris != null) {
            EditorHost.EditMode mode = editMode;
            if (mode == EditorHost.EditMode.Poster) {
                // The poster list is requested for the current image count, and the anonymous
                // observer receives each delivered list in onChanged.
                h0.b(this).a(ResultViewModel.class).getPosterItems(imageUris.size())
                        .g(this,
                        new androidx.lifecycle.w<ResultList<PosterItem>>() {
                    @Override
                    public void onChanged(ResultList<PosterItem> items) {
                        // A null or empty list is ignored; otherwise the list is kept and only its
                        // first item is applied.
                        if (items != null && items.size() > 0) {
                            PhotoEditorActivity.this.posterItems = items;
                            PosterItem posterItem = items.getItem(0);
                            int width = posterItem.getWidth();
                            int height = posterItem.getHeight();
                            if (PhotoEditorActivity.this.editorView != null) {
                                // Float division keeps the ratio fractional: a 1080x1920 item
                                // gives 0.5625 instead of 0.
                                PhotoEditorActivity.this.editorView.setRadio(width * 1.0F / height);
                            }
                            // The layer is created and added to the stack only on the first
                            // delivery; later lists keep that layer with its first item, while the
                            // frame loading and tool display below run again.
                            if (PhotoEditorActivity.this.posterEditor == null) {
                                PhotoEditorActivity activity = PhotoEditorActivity.this;
                                activity.posterEditor = new PosterLayer(activity, activity.editor);
                                PhotoEditorActivity.this.posterEditor.setPosterItem(posterItem);
                                PhotoEditorActivity.this.posterEditor.setImageUris(PhotoEditorActivity.this.imageUris);
                                PhotoEditorActivity.this.posterEditor.setPosterListener(PhotoEditorActivity.this.posterListener);
                                PhotoEditorActivity.this.imageProcessor.addLayer(PhotoEditorActivity.this.posterEditor);
                            }
                            int size = PhotoEditorActivity.this.imageUris.size();
                            String path = "file:///android_asset/editor_posters/posterCollage" + size + "/highRes/poster_"
                                    + size + "_1.webp";
                            // The built path is passed to loadPosterFrame with the item's size and
                            // the item itself.
                            PhotoEditorActivity.this.loadPosterFrame(path, width, height, posterItem);
                            PhotoEditorActivity.this.showPosterTools();
                        }
                    }
                });
            } else if (mode == EditorHost.EditMode.Splicing) {
                // Same pattern as the poster branch, but the first item is also stored in
                // splicingItem.
                h0.b(this).a(ResultViewModel.class).getSplicingItems(imageUris.size())
                        .g(this,
                        new androidx.lifecycle.w<ResultList<SplicingItem>>() {
                    @Override
                    public void onChanged(ResultList<SplicingItem> items) {
                        if (items != null && items.size() > 0) {
                            PhotoEditorActivity.this.splicingItems = items;
                            SplicingItem item = items.getItem(0);
                            PhotoEditorActivity.this.splicingItem = item;
                            int width = item.getWidth();
                            int height = item.getHeight();
                            if (PhotoEditorActivity.this.editorView != null) {
                                PhotoEditorActivity.this.editorView.setRadio(width * 1.0F / height);
                            }
                            // As with posters, the splicing layer is built and added to the stack
                            // only once, with its listener and the image URIs set before it joins
                            // the stack.
                            if (PhotoEditorActivity.this.splicingEditor == null) {
                                PhotoEditorActivity activity = PhotoEditorActivity.this;
                                activity.splicingEditor = new SplicingLayer(activity, activity.editor);
                                PhotoEditorActivity.this.splicingEditor.setSplicingItem(item, false);
                                PhotoEditorActivity.this.splicingEditor.setImageUris(PhotoEditorActivity.this.imageUris);
                                PhotoEditorActivity.this.splicingEditor.setSplicingListener(PhotoEditorActivity.this.splicingListener);
                                PhotoEditorActivity.this.imageProcessor.addLayer(PhotoEditorActivity.this.splicingEditor);
                            }
                            int size = PhotoEditorActivity.this.imageUris.size();
                            String path = "file:///android_asset/editor_splicings/splicingCollage" + size
                                    + "/highRes/splicing_" + size + "_1.webp";
                            PhotoEditorActivity.this.loadSplicingFrame(path, width, height, item);
                            // The item's border size and color are applied only if a border layer
                            // already exists; none is created here.
                            if (PhotoEditorActivity.this.borderLayer != null) {
                                PhotoEditorActivity.this.borderLayer.setBorderSize(item.getBorderSize());
                                PhotoEditorActivity.this.borderLayer.setBorderColor(item.getBorderColor());
                            }
                            PhotoEditorActivity.this.showSplicingTools();
                        }
                    }
                });
            } else if (uris.size() == 1) {
                // The single layer is built at once, without a view-model list, and stored in
                // singleEditor before its size limit is set.
                Uri uri = imageUris.get(0);
                SingleModeLayer layer = new SingleModeLayer(this, editor);
                singleEditor = layer;
                // A non-positive level loads at a fixed 3000x3000 limit instead of the view's maximum size.
                if (resolutionLevel <= 0) {
                    layer.setMaxSize(3000, 3000);
                } else {
                    layer.setMaxSize(editorView.getMaxWidth(), editorView.getMaxHeight());
                }
                // The curve view and image URI are set before the layer joins the stack.
                singleEditor.setCurveView(curveView);
                singleEditor.setImageUri(uri);
                imageProcessor.addLayer(singleEditor);
                CropControllerView view = cropController;
                // When a crop controller exists, its crop parameter changes go straight to the
                // single layer.
                if (view != null) {
                    view.setOnCropParamsChangeListener(singleEditor);
                }
            } else if (imageUris.size() > 1) {
                EditorHost.EditMode multiMode = editMode;
                if (multiMode == EditorHost.EditMode.Collage) {
                    // Unlike the poster and splicing branches, each non-empty collage list creates
                    // a new CollageLayer and adds it to the stack, and the editor view's ratio is
                    // not changed.
                    h0.b(this).a(ResultViewModel.class).getCollageItems(imageUris.size())
                            .g(this,
                            new androidx.lifecycle.w<ResultList<ImageItem>>() {
                        @Override
                        public void onChanged(ResultList<ImageItem> items) {
                            if (items != null && items.size() > 0) {
                                PhotoEditorActivity.this.collageItems = items;
                                ImageItem collageItem = items.getItem(0);
                                PhotoEditorActivity activity = PhotoEditorActivity.this;
                                activity.collageEditor = new CollageLayer(activity, activity.editor);
                                PhotoEditorActivity.this.collageEditor.setCollageItem(collageItem);
                                PhotoEditorActivity.this.collageEditor.setImageUris(PhotoEditorActivity.this.imageUris);
                                PhotoEditorActivity.this.collageEditor.setCollageListener(PhotoEditorActivity.this.collageListener);
                                PhotoEditorActivity.this.imageProcessor.addLayer(PhotoEditorActivity.this.collageEditor);
                            }
                        }
                    });
                } else if (multiMode == EditorHost.EditMode.Free) {
                    h0.b(this).a(ResultViewModel.class).getFreeItems(imageUris.size())
                            .g(this,
                            new androidx.lifecycle.w<ResultList<FreeItem>>() {
                        @Override
                        public void onChanged(ResultList<FreeItem> items) {
                            if (items != null && items.size() > 0) {
                                FreeItem freeItem = items.getItem(0);
                                PhotoEditorActivity.this.freeItems = items;
                                PhotoEditorActivity activity = PhotoEditorActivity.this;
                                // The free layer is built with the application context rather than
                                // the activity.
                                activity.freeLayer = new FreeLayer(activity.getApplicationContext(),
                                        PhotoEditorActivity.this.editor);
                                PhotoEditorActivity.this.freeLayer.setFreeListener(PhotoEditorActivity.this.freeListener);
                                PhotoEditorActivity.this.freeLayer.setImageUris(PhotoEditorActivity.this.imageUris);
                                PhotoEditorActivity.this.freeLayer.setFreeItem(freeItem);
                                PhotoEditorActivity.this.imageProcessor.addLayer(PhotoEditorActivity.this.freeLayer);
                                FreeElement element;
                                // Both branches give the background the same settings (not
                                // blurred, not colored, the first free asset, type 1) and create
                                // an element from that asset. They differ only in that a new layer
                                // is also added to the stack.
                                if (PhotoEditorActivity.this.backgroundLayer != null) {
                                    PhotoEditorActivity.this.backgroundLayer.setBlurred(false);
                                    PhotoEditorActivity.this.backgroundLayer.setColored(false);
                                    PhotoEditorActivity.this.backgroundLayer.setBackgroundPath("file:///android_asset/editor_frees/freeCollage1/highRes/free_1.png");
                                    PhotoEditorActivity.this.backgroundLayer.setBackgroundType(1);
                                    element = PhotoEditorActivity.this.backgroundLayer.createElement("file:///android_asset/editor_frees/freeCollage1/highRes/free_1.png");
                                } else {
                                    PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                                    activity1.backgroundLayer = new BackgroundLayer(activity1, activity1.editor);
                                    PhotoEditorActivity.this.backgroundLayer.setBlurred(false);
                                    PhotoEditorActivity.this.backgroundLayer.setColored(false);
                                    PhotoEditorActivity.this.backgroundLayer.setBackgroundPath("file:///android_asset/editor_frees/freeCollage1/highRes/free_1.png");
                                    PhotoEditorActivity.this.backgroundLayer.setBackgroundType(1);
                                    element = PhotoEditorActivity.this.backgroundLayer.createElement("file:///android_asset/editor_frees/freeCollage1/highRes/free_1.png");
                                    // The active index is set to 1 only when addLayer reports
                                    // success for the new background layer.
                                    if (PhotoEditorActivity.this.imageProcessor.addLayer(PhotoEditorActivity.this.backgroundLayer)) {
                                        PhotoEditorActivity.this.imageProcessor.setActiveIndex(1);
                                    }
                                }
                                // A null element from createElement is skipped, so addElement only
                                // ever receives a real element.
                                if (element != null) {
                                    PhotoEditorActivity.this.addElement(element);
                                }
                            }
                        }
                    });
                }
            }
        }
    }
}
