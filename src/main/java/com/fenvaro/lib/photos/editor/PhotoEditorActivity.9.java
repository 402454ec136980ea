/*
 * Photo editor activity logic that turns launch extras into editing state, adds or reuses tool
 * layers on a shared layer stack, and turns touches and selection changes into opening or closing
 * tool fragments. readIntentExtras is the only place that creates the editor engine and assigns
 * imageProcessor, so the layer-adding and layer-counting methods depend on it having run. Filter
 * and shape layers come from one panel each, created lazily and then reused, while text goes into
 * ToolSettings layers. The selection and touch handlers share activeEditLayer, activeTextLayer,
 * editingActive, selectionPinned and consecutiveTouchCount to decide when the text editor fragment
 * is removed.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.callback.EditListener2;
import com.fenvaro.lib.photos.editor.callback.EditorCallback;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.crop.DrawFragment;
import com.fenvaro.lib.photos.editor.crop.ExitDialog;
import com.fenvaro.lib.photos.editor.crop.MainFragment;
import com.fenvaro.lib.photos.editor.crop.TextEditorFragment;
import com.fenvaro.lib.photos.editor.crop.ToolPanel;
import com.fenvaro.lib.photos.editor.filter.FilterLayer;
import com.fenvaro.lib.photos.editor.filter.FilterStyle;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.selection.GroupHost;
import com.fenvaro.lib.photos.editor.selection.ImageSelectListener;
import com.fenvaro.lib.photos.editor.shape.ShapeLayer;
import com.fenvaro.lib.photos.editor.shape.ShapeStyle;
import com.fenvaro.lib.photos.editor.text.TextSettings;
import com.fenvaro.lib.photos.editor.vignette.AdjustTool;
import com.fenvaro.lib.photos.editor.vignette.CollageEditor;
import com.fenvaro.lib.photos.editor.vignette.FilterPanel;
import com.fenvaro.lib.photos.editor.vignette.PosterEditor;
import com.fenvaro.lib.photos.editor.vignette.SplicingEditor;
import com.fenvaro.lib.photos.editor.vignette.ToolSettings;
import com.fenvaro.lib.photos.editor.vignette.VignetteHost;
import com.fenvaro.lib.photos.editor.vignette.layer.EditLayer;
import com.fenvaro.lib.photos.editor.vignette.layer.TextLayer;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.ImageEditor;
import com.fenvaro.photos.imageprocs.Layer;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.photos.imageprocs.data.ImageItem;
import com.fenvaro.photos.imageprocs.data.ImageRepository;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The activity implements the editor's listener interfaces itself, so it can pass this as the
 * listener, for example to the editor engine and to each new TextLayer.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorHost, GroupHost.Listener, ImageSelectListener, View.OnClickListener
        , View.OnLayoutChangeListener, EditorCallback, EditListener2, VignetteHost.Listener, IndicatorListener {
    private ToolPanel cropFragment2;
    private LinearLayout bottomToolbar;
    private MainFragment mainFragment;
    EditorScrollView scrollView;
    private TextEditorFragment activeEditLayer;
    /**
     * Set in readIntentExtras from the editor type extra and the image count; it stays None when
     * neither applies, for example with twelve images and no Poster or Splicing type.
     */
    EditorHost.EditMode editMode = EditorHost.EditMode.None;
    private EditorHost.ThemeMode editMode2 = EditorHost.ThemeMode.DEFAULT;
    private String editorTag = "photoEditor";
    private Toolbar toolbar;
    private AdjustTool adjustTool;
    private DrawFragment drawFragment;
    /**
     * Read from the "key_jump_app_icon" extra, with -1 when that extra is absent.
     */
    private int selectedIndex = -1;
    private boolean containEraser;
    private boolean hasPendingChange = false;
    private boolean isLoading;
    private boolean selectionIconHidden = false;
    /**
     * Used by autoScrollOnDrag as the scroll step in both directions.
     */
    private int fragmentContainerBottom = 0;
    private androidx.fragment.app.k_2 fragmentManager;
    private boolean hasResult = false;
    private FrameLayout topContainer;
    private FrameLayout bottomContainer2;
    FrameLayout bottomContainer4;
    private boolean editingActive = false; // 是否处于编辑状态
    private boolean selectionPinned = false;
    private int consecutiveTouchCount = 1;// 连续点击次数
    private RecyclerView recyclerView;
    private boolean collageReset = false; // 重置拼图状态标识位
    EditorView editorView;
    private ShapeStyle editorRenderer;
    private boolean busy = false;
    private FilterPanel adjustPanel;
    private CollageEditor collageEditor;
    private PosterEditor posterEditor;
    private SplicingEditor splicingEditor;
    private String editorTitle;
    private String savePath;
    /**
     * Both colors are replaced in readIntentExtras by the theme resources, so these initial values
     * only hold before that call.
     */
    private int backgroundColor = Color.BLACK;
    private FrameLayout bottomContainer;
    private int accentColor = Color.WHITE;
    /**
     * After readIntentExtras runs with an intent, this list is never null: it falls back to the
     * intent data URI or to an empty list.
     */
    private ArrayList<Uri> imageUris;
    ImageButton nextButton;
    ImageButton previousButton;
    private AppCompatImageView backButton2;
    private AppCompatImageView backButton;
    private String albumName;
    private boolean loadAds = true;
    private String cachePath2;
    private String downloadTipTitle;
    private String pendingTag;
    private String cachePath;
    private CropEditor editorConfig;
    /**
     * Starting at 0 makes the first tap look like a long pause, so updateLayerSelection resets the
     * tap count on it.
     */
    private long lastTouchTime = 0;
    private LayerStack imageProcessor;
    private ProcessingService processingService;
    private EditLayer activeTextLayer;
    private boolean isCropEnabled = false;
    private SharedPreferences preferences;
    private boolean isExporting = false;
    private boolean isColorPickerVisible = false;
    /**
     * The top edge of the upper auto-scroll zone in autoScrollOnDrag.
     */
    private int topOffset;
    TextLayer currentTextLayer;

    /**
     * One FilterPanel is reused for every filter; only the first call creates it, attaches
     * textInputListener and adds it to the layer stack, while each later call restyles it and asks
     * it for a new layer.
     */
    private void addFilterLayer(String name, int id, int filterColor, FilterStyle filterStyle) {
        FilterLayer filterLayer;
        if (adjustPanel != null) {
            // With no top container the panel keeps the canvas size it already had.
            if (topContainer != null)
                adjustPanel.setCanvasSize(topContainer.getWidth(), topContainer.getHeight());
            adjustPanel.setInteractive(false);
            adjustPanel.setName(name);
            adjustPanel.setMode(1);
            adjustPanel.setStyle(filterStyle);
            filterLayer = adjustPanel.createLayer(name);
        } else {
            adjustPanel = new FilterPanel(this, this.editorConfig);
            if (topContainer != null)
                adjustPanel.setCanvasSize(topContainer.getWidth(), topContainer.getHeight());
            adjustPanel.setInteractive(false);
            adjustPanel.setName(name);
            adjustPanel.setMode(1);
            adjustPanel.setStyle(filterStyle);
            adjustPanel.setListener(textInputListener);
            filterLayer = adjustPanel.createLayer(name);
            // Adding the panel only when it is created keeps a single filter panel on the stack
            // however often filters are added.
            this.imageProcessor.addLayer(adjustPanel);
        }
        // createLayer may return null, and then nothing is submitted.
        if (filterLayer != null) {
            submitTask(filterLayer);
        }
    }

    /**
     * Mirrors addFilterLayer for shapes: the CollageEditor is created once, and its maximum size
     * and listener are set only then, so later calls change only the canvas size, name, mode and
     * style.
     */
    private void addShapeLayer(String name, int id, int shapeColor, ShapeStyle shapeStyle) {
        ShapeLayer layer;
        if (collageEditor != null) {
            if (topContainer != null)
                collageEditor.setCanvasSize(topContainer.getWidth(), topContainer.getHeight());
            collageEditor.setInteractive(false);
            collageEditor.setName(name);
            collageEditor.setMode(1);
            collageEditor.setStyle(shapeStyle);
            layer = collageEditor.createLayer(name);
        } else {
            collageEditor = new CollageEditor(this, this.editorConfig);
            if (topContainer != null)
                collageEditor.setCanvasSize(topContainer.getWidth(), topContainer.getHeight());
            collageEditor.setMaxSize(editorView.getMaxWidth(), editorView.getMaxHeight());
            collageEditor.setInteractive(false);
            collageEditor.setName(name);
            collageEditor.setMode(1);
            collageEditor.setStyle(shapeStyle);
            collageEditor.setListener(textInputListener2);
            layer = collageEditor.createLayer(name);
            this.imageProcessor.addLayer(collageEditor);
        }
        if (layer != null) {
            submitTask(layer);
        }
    }

    /**
     * Edits the active text in place when the active layer is a ToolSettings whose text layer is
     * still in editing state 8; otherwise it builds a new TextLayer on that ToolSettings or on a
     * new one. With no active ToolSettings and empty text, nothing is added.
     */
    private void updateTextLayer(Editable text) {
        Layer layer = imageProcessor.getActiveLayer();
        ToolSettings originalSetting;
        TextLayer textLayer;
        if (layer instanceof ToolSettings) {
            originalSetting = (ToolSettings) layer;
            textLayer = originalSetting.getTextLayer();
            originalSetting.setItemListener(itemListener);
            // state 8: the text layer is still being edited, so reuse it
            if (textLayer != null && textLayer.getState() == 8) {
                // The eraser on a text layer is enabled exactly when an adjust tool exists.
                textLayer.setEraserEnabled(adjustTool != null);
                textLayer.clear();
                // Empty text leaves the reused text layer cleared rather than removed.
                if (!TextUtils.isEmpty(text)) {
                    textLayer.append(text);
                }
                return;
            }
        } else {
            if (TextUtils.isEmpty(text))
                return;
            originalSetting = new ToolSettings(this, this.editorConfig);
            originalSetting.setItemListener(itemListener);
            this.imageProcessor.addLayer(originalSetting);
        }
        textLayer = new TextLayer(originalSetting);
        textLayer.setEraserEnabled(adjustTool != null);
        textLayer.setEditListener(this);
        // A layer created with empty text is not attached and does not show the back button.
        if (!TextUtils.isEmpty(text)) {
            textLayer.append(text);
            originalSetting.setSelected(true);
            originalSetting.attachText(textLayer);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both branches finish with result code -1, which is Activity.RESULT_OK, and key_go_home set
     * to false; when isMultiTouch is true the user must confirm in an ExitDialog first.
     */
    private void confirmExit() {
        if (isMultiTouch) {

            final ExitDialog dialog = new ExitDialog(this);
            dialog.setListener(new ExitDialog.Listener() {
                @Override
                public void onConfirm() {
                    // The dialog is dismissed only while the activity is neither finishing nor
                    // destroyed, but the result is still set and the activity still finishes.
                    if (!isFinishing() && !isDestroyed()) {
                        dialog.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("key_go_home", false);
                    intent.putExtra("key_go_home_type", "onBackPressed");
                    setResult(-1, intent);
                    finish();
                }
            });
            dialog.show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("key_go_home", false);
            intent.putExtra("key_go_home_type", "onBackPressed");
            setResult(-1, intent);
            finish();
        }
    }

    /**
     * Shows the previous and next buttons when at least one image has more than one frame. The
     * scan stops at the first match: with three URIs where the second has a count of 3, the third
     * is never loaded. Images that fail to load are skipped.
     */
    private void updateNavigationButtons() {
        boolean hasMultipleFrames = false;

        Iterator<Uri> iterator = this.imageUris.iterator();
        ImageItem item;
        while (iterator.hasNext()) {
            item = createImageLoader(iterator.next());
            if (item != null && item.getCount() > 1) {
                hasMultipleFrames = true;
                break;
            }
        }

        if (hasMultipleFrames) {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
        // hasResult is set once addTextLayer attaches text, so the back button follows that flag.
        if (hasResult)
            backButton.setVisibility(View.VISIBLE);
        else
            backButton.setVisibility(View.GONE);
    }

    /**
     * Empties the edit history of each listed image in the repository but keeps the items
     * themselves; it does nothing without a processing service, and URIs not in the repository are
     * skipped.
     */
    private void clearImageCaches() {
        if (processingService != null) {
            ImageRepository repository = processingService.getRepository();

            Iterator<Uri> uriIterator = imageUris.iterator();
            ImageItem item;
            while (uriIterator.hasNext()) {
                Uri uri = uriIterator.next();
                item = repository.getImage(uri);
                if (item != null) {
                    if (item.getHistory() != null) {
                        item.getHistory().clear();
                    }
                }
            }
        }
    }

    // Closes the text editor after repeated taps on text layers or after a deselection.
    private void updateLayerSelection(EditLayer selectedItem, boolean downloadTipVisible) {
        // A gap over 50 ms resets the count to 1 for a text layer or 0 otherwise and unpins the
        // selection; a gap under 50 ms on a text layer adds one; a gap of exactly 50 ms changes
        // neither.
        long timeDifference = System.currentTimeMillis() - lastTouchTime;
        lastTouchTime = System.currentTimeMillis();
        if (timeDifference > 50) {
            consecutiveTouchCount = (selectedItem instanceof TextLayer) ? 1 : 0; // 如果间隔，重置连续计数。
            selectionPinned = false;
        } else if (timeDifference < 50 && (selectedItem instanceof TextLayer)) {
            consecutiveTouchCount++; // 增加连续计数
        }
        // The flag pins the selection, which blocks the tap-count rule below from closing the
        // editor.
        if (downloadTipVisible) {
            selectionPinned = true;
        }
        collageReset = false;
        // The editor closes for a non-text selection while the flag is set, or when taps reach the
        // ToolSettings count. With two such layers, a text tap after a pause sets the count to 1
        // and a second within 50 ms makes it 2, which closes the editor if unpinned and no
        // splicing editor exists.
        if ((downloadTipVisible && activeEditLayer != null && selectedItem != null && !(selectedItem instanceof TextLayer)) ||
                (activeEditLayer != null && !selectionPinned && consecutiveTouchCount == countShapeLayers() && this.splicingEditor == null)) {

            editingActive = false;
            removeFragment(activeEditLayer);
            activeEditLayer = null;
            activeTextLayer = null; // 木有选择的图层
            consecutiveTouchCount = 0; // 重置连续计数
            selectionPinned = false;
            // collageReset is raised only in Collage mode and was cleared above, so it reports
            // whether this call closed the editor.
            if (editMode == EditorHost.EditMode.Collage) collageReset = true;

        }
        // The active text layer is dropped when a non-text item is chosen with the flag, or when
        // the same text layer is tapped again while unpinned and without the flag.
        if ((!(selectedItem instanceof TextLayer) && downloadTipVisible) || (!downloadTipVisible && (selectedItem instanceof TextLayer) && !selectionPinned && selectedItem == activeTextLayer)) {
            activeTextLayer = null; // 木有选择的图层
        }
    }

    /**
     * Counts ToolSettings layers, which are the layers text is attached to; updateLayerSelection
     * compares the tap count with this number.
     */
    private int countShapeLayers() {
        int shapeLayers = 0;
        for (Layer layer : this.imageProcessor.getLayers()) {
            if (layer instanceof ToolSettings) {
                shapeLayers++;
            }
        }
        return shapeLayers;
    }

    /**
     * Returns true as soon as any layer in the editor's stack has layer id 8, and false when there
     * is no editor.
     */
    private boolean hasTextEditing() {
        ImageEditor editor = this.editorConfig;
        if (editor != null) {
            Iterator<Layer> iterator = editor.getLayerStack().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getLayerId() == 8) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Works in raw screen Y. With editorView top 200 and bottom 1200, tool height 100, window
     * height 2000 and bottom container height 300, a touch at 1400 (between 1300 and 1700) or at
     * 250 (under 300) clears the tools, while one at 800 does not.
     */
    private void clearLayersOutsideTouch(MotionEvent event) {
        if (bottomContainer2 != null && this.editorView != null) {
            float rawMotionY = event.getRawY();
            int toolHeight = bottomContainer2.getHeight();
            int windowHeight = getWindow().getDecorView().getHeight();
            if ((rawMotionY > this.editorView.getBottom() + toolHeight && rawMotionY < windowHeight - bottomContainer4.getHeight()) || rawMotionY < this.editorView.getTop() + toolHeight) {
                // Poster mode closes only its own tool fragment and deselects poster items; every
                // other mode closes the draw fragment, releases the adjust tool and turns the
                // overlay off.
                if (editMode == EditorHost.EditMode.Poster) {
                    if (cropFragment2 != null) {
                        removeFragment(cropFragment2);
                        cropFragment2 = null;
                    }
                    if (posterEditor != null) posterEditor.deselectAll();
                } else {
                    if (drawFragment != null) {
                        removeFragment(drawFragment);
                        drawFragment = null;
                    }
                    AdjustTool adjustTool = this.adjustTool;
                    if (adjustTool != null) {
                        adjustTool.release();
                    }
                    updateOverlayMode(false);

                    // The text editor fragment is removed only while editing is active; in
                    // Splicing mode the scroll view scrolls again afterwards.
                    if (this.activeEditLayer != null && editingActive) {
                        removeFragment(this.activeEditLayer);
                        this.activeEditLayer = null;
                        editingActive = false; // 重置编辑状态标识
                        activeTextLayer = null;
                        if (editMode == EditorHost.EditMode.Splicing) scrollView.setCanScroll(true);
                    }
                }

            }
        }
    }

    /**
     * Navigation buttons stay hidden while any fragment is shown; passing null recomputes them
     * from the image list.
     */
    private void updateNavigationVisibility(Fragment fragment) {
        if (fragment != null) {
            this.previousButton.setVisibility(View.GONE);
            this.nextButton.setVisibility(View.GONE);
        } else updateNavigationButtons();
    }

    /**
     * The back button is hidden only when an adjust tool exists and the button is visible, and
     * selectionIconHidden records that this happened.
     */
    private void hideSelectionIcon() {
        if (this.adjustTool != null && backButton != null && backButton.getVisibility() == View.VISIBLE) {
            selectionIconHidden = true;
            backButton.setVisibility(View.GONE);
        }
    }

    private void readIntentExtras() {
        // Initialize image processor and get layer stack
        imageProcessor = (editorConfig = new EditorEngine(this, this)).getLayerStack();
        final Intent intent = getIntent();
        if (intent != null) {
            imageUris = intent.getParcelableArrayListExtra("extra-image-uris");
            savePath = intent.getStringExtra("key-save-path");
            editorTag = intent.getStringExtra("key_function_type");
            albumName = intent.getStringExtra("key_intent_uri");
            cachePath2 = intent.getStringExtra("key_intent_from");
            downloadTipTitle = intent.getStringExtra("key_download_tip_title");
            pendingTag = intent.getStringExtra("key_down_load_tip_content");
            cachePath = intent.getStringExtra("key_jump_app_tip_title");
            selectedIndex = intent.getIntExtra("key_jump_app_icon", -1);
            editorTitle = intent.getStringExtra("key_intent_action");
            loadAds = intent.getBooleanExtra("key_load_ads", true);
            isCropEnabled = intent.getBooleanExtra("key_keep_exif", false);
            isColorPickerVisible = intent.getBooleanExtra("key_private_directory", false);

            // An empty or missing tip content falls back to the default string resource.
            if (TextUtils.isEmpty(pendingTag)) {
                pendingTag = getResources().getString(StringRes.DEFAULT_DOWNLOAD_TIP);
            }
            hasPendingChange = intent.getBooleanExtra("key_remove_promotion", false);
            // Without the URI list extra, the list holds just the intent's data URI, or stays
            // empty when there is none.
            if (imageUris == null) {
                imageUris = new ArrayList<>();
                final Uri imageUri = intent.getData();
                if (imageUri != null) imageUris.add(imageUri);
            }
            if (TextUtils.isEmpty(editorTag)) editorTag = "photoEditor";
            if (TextUtils.isEmpty(albumName)) {
                albumName = PhotoEditorLauncher.defaultPackage;
            }

            containEraser = intent.getBooleanExtra("key-contain-eraser", false);
            isLoading = intent.getBooleanExtra("key_is_show_style", false);
            final String editorStyle = intent.getStringExtra("key_editor_style");
            PhotoEditorLauncher.setAppTag(editorStyle);
            // Only the exact value WHITE selects the white theme; any other or missing style uses
            // the default colors.
            if ("WHITE".equals(editorStyle)) {
                editMode2 = ThemeMode.WHITE;
                backgroundColor = getResources().getColor(ColorRes.WHITE_BACKGROUND);
                accentColor = getResources().getColor(ColorRes.WHITE_ACCENT);
            } else {
                editMode2 = ThemeMode.DEFAULT;
                backgroundColor = getResources().getColor(ColorRes.DEFAULT_BACKGROUND);
                accentColor = getResources().getColor(ColorRes.DEFAULT_ACCENT);
            }
            // An explicit Poster or Splicing type wins regardless of image count; otherwise one
            // image gives Single, and two to nine give Free for the type "Free" and Collage for
            // anything else. For example, four images with type Free give Free, and zero images
            // leave the mode unchanged.
            if (imageUris != null) {
                final String editTypeStr = intent.getStringExtra("key_editor_type");
                if ("Poster".equals(editTypeStr)) {
                    editMode = EditMode.Poster;
                } else if ("Splicing".equals(editTypeStr)) {
                    editMode = EditMode.Splicing;
                } else if (imageUris.size() == 1) {
                    editMode = EditMode.Single;
                } else if (imageUris.size() > 1 && imageUris.size() <= 9) {
                    final String editModeStr = intent.getStringExtra("key_editor_type");
                    if ("Free".equals(editModeStr)) {
                        editMode = EditMode.Free;
                    } else {
                        editMode = EditMode.Collage;
                    }
                }

            }
        }
    }

    /**
     * Returns the system screen-off timeout in milliseconds, or 0 when it cannot be read;
     * isExporting is true only for the duration of the read.
     */
    private int readScreenTimeout() {
        int timeout;
        isExporting = true;
        try {
            timeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception ignored) {
            timeout = 0;
        }
        isExporting = false;
        return timeout;
    }

    /**
     * Unlike updateTextLayer, this always adds a new ToolSettings layer to the stack, even for
     * empty text; only non-empty text is styled, attached and put into editing.
     */
    private void addTextLayer(Editable text, TextSettings textSettings) {
        final ToolSettings style = new ToolSettings(this, this.editorConfig);
        style.setItemListener(this.itemListener);
        this.imageProcessor.addLayer(style);
        final TextLayer textLayer = new TextLayer(style);
        textLayer.setEraserEnabled(this.adjustTool != null);
        textLayer.setEditListener(this);
        if (!TextUtils.isEmpty(text)) {
            textLayer.append(text);
            textLayer.applyTextSettings(textSettings);
            // In Splicing mode the new text is placed relative to the visible scroll area: with an
            // editor width of 1080 the first value is 270 and the second is 675 plus the scroll
            // offset, so 1075 at scroll 400.
            if (editMode == EditorHost.EditMode.Splicing) {
                final float getHeight = editorView.getEditorWidth() / 4;
                float getWidth = getHeight * 2.5f + scrollView.getScrollY();
                style.setSelected(false);
                style.setPosition(getHeight, getWidth);
            }
            style.attachText(textLayer);
            this.backButton.setVisibility(View.VISIBLE);
            // Setting hasResult keeps the back button visible whenever updateNavigationButtons
            // runs later.
            this.hasResult = true;
            textLayer.startEditing();

        }
    }

    /**
     * Two independent checks: a touch less than 300 px below topOffset scrolls up by one step when
     * the view is not at the top, and a touch below the top container's bottom scrolls down by one
     * step. With topOffset 100, y 250 and scroll 500, the scroll moves to 500 minus the step.
     */
    private void autoScrollOnDrag(MotionEvent event) {
        final float y = event.getRawY();
        final int scrollY = scrollView.getScrollY();
        if (y < (this.topOffset + 300) && scrollY > 0) {
            scrollView.setScrollY(scrollY - fragmentContainerBottom);
        }
        if (y > topContainer.getBottom()) {
            scrollView.setScrollY(scrollY + fragmentContainerBottom);
        }
    }

    /**
     * When true, confirmExit asks for confirmation before finishing.
     */
    private boolean isMultiTouch = false;

    /**
     * Leaves fullscreen and translucent navigation, then adds layout-stable to the existing flags;
     * on Lollipop and newer the bars get their own background colors.
     */
    private void setupSystemBars() {
        final Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        final View decorView = getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        decorView.setSystemUiVisibility(flags);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The default theme colors both bars from the default accent resource, while the white
            // theme sets the flags to just the light status and navigation bar flags, so the icons
            // are drawn dark, and uses the theme's accent color.
            if (editMode2 == EditorHost.ThemeMode.DEFAULT) {
                window.setNavigationBarColor(ContextCompat.getColor(this, ColorRes.DEFAULT_ACCENT));
                window.setStatusBarColor(ContextCompat.getColor(this, ColorRes.DEFAULT_ACCENT));

            } else {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                window.setNavigationBarColor(accentColor);
                window.setStatusBarColor(accentColor);
            }
        }
    }

}
