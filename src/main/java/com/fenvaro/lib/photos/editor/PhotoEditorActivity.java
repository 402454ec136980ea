/*
 * Runs the photo editing screen for one picture or several. onCreate reads the launch extras into
 * the edit mode, theme and save settings, builds the views and tool fragments, and binds
 * ProcessingService. Once the service is bound, a main-thread message loads the pictures and hands
 * them, with their History, to the EditorView. Each tool panel replaces the bottom fragment
 * container and is tracked in currentFragment; panels preview filters on the EditorView and, on
 * confirm, apply them as a history record, and onEditApplied keeps the undo and redo buttons in
 * step with currentPage. Saving builds a SaveConfig, shows ShareFragment and starts
 * FinalProcessor, which reports back through publishProgress and ProcessCallback.
 */
package com.fenvaro.lib.photos.editor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.callback.ImageLoadListener;
import com.fenvaro.lib.photos.editor.callback.ToolActions;
import com.fenvaro.lib.photos.editor.callback.ToolbarListener;
import com.fenvaro.lib.photos.editor.controller.ProcessController;
import com.fenvaro.lib.photos.editor.crop.AdjustFragment;
import com.fenvaro.lib.photos.editor.crop.BorderFragment;
import com.fenvaro.lib.photos.editor.crop.ColorTool;
import com.fenvaro.lib.photos.editor.crop.CropAdjustFragment;
import com.fenvaro.lib.photos.editor.crop.CropFragment;
import com.fenvaro.lib.photos.editor.crop.EffectTool;
import com.fenvaro.lib.photos.editor.crop.LayoutFragment;
import com.fenvaro.lib.photos.editor.crop.LayoutToolFragment;
import com.fenvaro.lib.photos.editor.crop.PosterFragment;
import com.fenvaro.lib.photos.editor.crop.ProcessFragment;
import com.fenvaro.lib.photos.editor.crop.ShapeTool;
import com.fenvaro.lib.photos.editor.crop.TemplateFragment;
import com.fenvaro.lib.photos.editor.crop.EditModeDialog;
import com.fenvaro.lib.photos.editor.crop.ExitDialog;
import com.fenvaro.lib.photos.editor.crop.FilterFragment;
import com.fenvaro.lib.photos.editor.crop.FilterPreviewFragment;
import com.fenvaro.lib.photos.editor.crop.DoubleExposureFragment;
import com.fenvaro.lib.photos.editor.crop.StyleFragment;
import com.fenvaro.lib.photos.editor.crop.LayerEditFragment;
import com.fenvaro.lib.photos.editor.crop.ShareFragment;
import com.fenvaro.lib.photos.editor.crop.ToolListFragment;
import com.fenvaro.lib.photos.editor.util.ImageUtils;
import com.fenvaro.lib.photos.editor.callback.EditListener;
import com.fenvaro.lib.photos.editor.crop.TextEditorFragment;
import com.fenvaro.lib.photos.editor.controller.ResultCallback;
import com.fenvaro.lib.photos.editor.crop.BackgroundFragment;
import com.fenvaro.lib.photos.editor.group.GroupItem;
import com.fenvaro.lib.photos.editor.group.ImageSelectListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.photos.imagefilters.BackgroundFilter;
import com.fenvaro.lib.photos.editor.core.ImageProcessor;
import com.fenvaro.lib.photos.editor.crop.FocusFragment;
import com.fenvaro.lib.photos.editor.crop.SkinBeautyFragment;
import com.fenvaro.lib.photos.editor.crop.VignetteFragment;
import com.fenvaro.photos.imagefilters.FocusFilter;
import com.fenvaro.photos.imagefilters.VignetteFilter;
import com.fenvaro.photos.imageprocs.ImageRequest;
import com.fenvaro.photos.imageprocs.model.ImageSource;
import java.io.InputStream;
import com.fenvaro.lib.photos.editor.vignette.ImageLayer;
import com.fenvaro.lib.photos.editor.vignette.text.editor.TextLayerEditor;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.CollageLayout;
import com.fenvaro.photos.imageprocs.CollageView;
import com.fenvaro.photos.imageprocs.FilterProcessor;
import com.fenvaro.photos.imageprocs.FinalProcessor;
import com.fenvaro.photos.imageprocs.ImagePipeline;
import com.fenvaro.photos.imageprocs.ImageRenderer;
import com.fenvaro.photos.imageprocs.Layer;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.lib.photos.editor.vignette.PictureLayer;
import com.fenvaro.photos.imageprocs.ProcessHost;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.photos.imageprocs.SaveConfig;
import com.fenvaro.photos.imageprocs.SaveListener;
import com.fenvaro.photos.imageprocs.StateSerializer;
import com.fenvaro.photos.imageprocs.history.History;
import com.fenvaro.photos.imageprocs.history.HistoryManager;
import java.lang.ref.WeakReference;
import app.data.model.StickerItem;
import app.sticker.StickerFilter;
import app.sticker.listener.PanelExpandListener;
import app.sticker.listener.StickerActionListener;
import app.sticker.picker.ImagePicker;
import app.sticker.picker.PickerFactory;
import app.sticker.picker.PickerRegistry;
import app.sticker.ui.StickerMainFragment;
import com.fenvaro.lib.photos.download.data.StickerRepositoryViewModel;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ItemFilter;
import android.graphics.BitmapFactory;
import java.io.File;
import java.io.IOException;
import net.fenvaro.android.xmlparser.ads.AdHelper;
import com.google.android.gms.ads.AdView;
import cn.quavitia.kxcamera.CameraActivity;
import android.provider.MediaStore;
import android.content.ContentValues;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the photo editor screen: it reads the launcher's extras, binds the processing service,
 * shows the picture and opens the tool panels, and keeps undo and redo over the history.
 */
public class PhotoEditorActivity extends AppCompatActivity implements
        EditorHost,
        ProcessHost,
        StickerActionListener,
        ImageLayer.LayerListener,
        ImageSelectListener,
        View.OnClickListener {
    /**
     * The view that draws the picture. Panels preview filters on it and apply them as records of
     * its History; in the multi-picture modes its taps also choose collage cells.
     */
    EditorView editorView;
    private String cachePath;
    /**
     * Built in readIntentExtras together with the layer stack. setActive switches the editor's
     * gestures: showPreviewPanel turns them off, and closeFragment and setGestureEnabled turn them
     * back on.
     */
    private CropEditor editorConfig;
    /**
     * The layer stack taken from editorConfig. In Free mode connectService adds one PictureLayer
     * per loaded picture, and pictureLayers follows its order and its active layer.
     */
    private LayerStack imageProcessor;
    /**
     * Bound to the editor_compare view. Holding it down shows the unedited picture; the crop panel
     * hides it while open and closeFragment shows it again.
     */
    private AppCompatImageView backButton;
    /**
     * A UiHandler on the main looper, created in onCreate before the service is bound, because
     * onServiceConnected sends message 1 through it and publishProgress posts to it.
     */
    private Handler handler;
    private AppCompatTextView titleView;
    private ToolListFragment toolListFragment;
    private CropAdjustFragment colorFragment;
    /**
     * The launched pictures, taken from the extra list or else from the intent data. When there is
     * a launch intent this list is never null afterwards, though it may be empty; a replaced
     * collage picture overwrites its entry.
     */
    private ArrayList<Uri> imageUris;
    private String editorTitle;
    private ConstraintLayout rootLayout;
    private String albumName;
    private String cachePath2;
    private String downloadTipTitle;
    private FragmentManager fragmentManager;
    /**
     * The download tip text passed on to canEdit and the mode dialog; an empty extra falls back to
     * the default tip string.
     */
    private String pendingTag;
    /**
     * The bottom panel that is open, or null when none is. removeFragment and the fragment
     * lifecycle callbacks clear it, and onBackPressed closes it before anything else.
     */
    private Fragment currentFragment = null;
    /**
     * Chosen in readIntentExtras from the editor type extra and the picture count. It stays None
     * when no rule matches, for example with no pictures, or with ten pictures and no type.
     */
    EditorHost.EditMode editMode = EditorHost.EditMode.None;
    private EditorHost.ThemeMode themeMode = EditorHost.ThemeMode.DEFAULT;
    private String editorTag = "photoEditor";
    /**
     * The key_jump_app_icon extra, -1 when absent; it is only passed on to canEdit and the mode
     * dialog.
     */
    private int selectedIndex = -1;
    /**
     * Set only when the crop panel itself hid a visible compare button, so that closing crop shows
     * the button again only in that case.
     */
    private boolean backHiddenByCrop = false;
    private boolean isFilterOn = true;
    /**
     * Cleared when UiHandler receives message 5.
     */
    private boolean delayPending = false;
    /**
     * As an ARGB int, -16777216 is 0xFF000000, opaque black. readIntentExtras replaces it with the
     * theme's background color, and the sticker panel receives it.
     */
    private int backgroundColor = -16777216;
    /**
     * As an ARGB int, -1 is 0xFFFFFFFF, opaque white. readIntentExtras replaces it with the
     * theme's accent color, which also colors the system bars in the white theme.
     */
    private int accentColor = -1;
    /**
     * True while there are edits that have not been saved. Edits, layout changes and opening the
     * mode dialog set it, onSaveComplete clears it, and confirmExit shows ExitDialog only when it
     * is true.
     */
    private boolean isMultiTouch = false;
    private String savePath;
    /**
     * From key_load_ads, true by default. While promotions are not removed, a save first tries to
     * show an interstitial.
     */
    private boolean loadAds;
    /**
     * From key_keep_exif. For Single saves it is passed to setKeepExif.
     */
    private boolean isCropEnabled;
    /**
     * From key_private_directory. It is passed on to canEdit and to the mode dialog.
     */
    private boolean isColorPickerVisible;
    /**
     * From key_remove_promotion. When true, saving starts at once without an interstitial.
     */
    private boolean hasPendingChange;
    private boolean containEraser;
    /**
     * From key_is_show_style, and sent back to the settings screen as key_show_style.
     */
    private boolean isLoading;
    /**
     * Set when the service connects and reset to null when it disconnects. The undo, redo, load,
     * save and replace paths return early while it is null.
     */
    private ProcessingService processingService;
    private final FilterProcessor filterProcessor = new FilterProcessor();
    private ImageButton previousButton;
    private ImageButton nextButton;
    /**
     * Mirrors the history index so the undo and redo buttons can be enabled; connectService,
     * onEditApplied and the undo and redo taps update it.
     */
    private int currentPage;
    /**
     * This field and the two that follow track the compare button: all three are true while it is
     * held, and false after release or cancel.
     */
    private boolean editingLocked = false;
    private boolean isShowingOriginal = false;
    private boolean isPreviewReady = false;
    private ImageButton saveButton;
    /**
     * The ShareFragment shown in the save container while a save runs. Back removes it and clears
     * this field.
     */
    private ShareFragment overlayFragment;
    /**
     * The same ShareFragment seen as a listener. It receives the save progress and the saved URI
     * on the main thread.
     */
    private ImageLoadListener imageLoadListener;
    /**
     * Built anew by each save. getStateJson and getSaveConfig read it, so they expect
     * startSaveProcess to have run first.
     */
    private SaveConfig saveConfig;
    /**
     * The ImageRenderer built for the save in progress, handed to the final processor through
     * getCollageView.
     */
    private CollageView collageView;
    private final StateSerializer serializer = new StateSerializer();
    private ProcessCallback processingCallback = new ProcessCallback();
    private Toolbar toolbar;
    private AppCompatImageView backButton2;
    private SharedPreferences preferences;
    /**
     * Sent to the settings screen as key_device_level. In Single mode a value of 0 makes the save
     * size come from save_image_size instead of save_single_image_size.
     */
    private int maxHistorySize = 3;
    /**
     * The long side limit for the saved picture. It comes from preferences, changes when the
     * settings screen reports a change, and goes to SaveConfig.selectSize.
     */
    private int maxSize = 1920;
    /**
     * The save quality, 100 by default. Preferences or the settings result can replace it.
     */
    private int jpegQuality = 100;
    /**
     * The save format name given to SaveConfig.setFormatByName.
     */
    private String compressFormat = "JPEG";
    /**
     * The long side of the picture the editor shows.
     */
    private static final int PREVIEW_SIDE = 1280;
    /**
     * The multi-picture modes: the pictures as loaded, how they are put together, the cell
     * chosen for the image tool row, and whether the next chosen cell swaps with it.
     */
    private List<Bitmap> pictures = new ArrayList<>();
    /**
     * Null in Single and None modes, and set by connectService in the multi-picture modes.
     * onEditorTap and getProcessController check it before use.
     */
    private CollageLayout collageLayout;
    /**
     * An index into collageLayout's pieces; -1 means no cell is chosen.
     */
    private int selectedCell = -1;
    /**
     * Set by the swap action. The next tap on a cell trades places with selectedCell and clears
     * this flag.
     */
    private boolean swapPending;
    /**
     * The picture whose history holds the edit; a replaced first picture keeps it.
     */
    private Uri historyUri;
    private View textPanel;
    private EditText textInput;
    private InputMethodManager inputMethodManager;
    /**
     * The text layer being typed or styled; it joins the edit when the text panel confirms it.
     */
    private ImageLayer textLayer;
    /**
     * The text layers with textLayer among them, as the edit would hold them.
     */
    private ImageLayer textStack;
    /**
     * Counts the text layers started here. Each new TextLayerEditor receives the count at its
     * creation, and the count then goes up by one.
     */
    private int layerCount;
    /**
     * The background on trial while the background panel is open.
     */
    private BackgroundFilter backgroundPreview;
    /**
     * Built lazily by getImageProcessor.
     */
    private ImageProcessor filterChainProcessor;
    /**
     * The filter chain on trial while the skin beauty, focus or vignette panel is open.
     */
    private List<ImageFilter> chainPreview = new ArrayList<>();

    /**
     * Every show method stores the new panel in currentFragment before showing it.
     */
    private ToolbarListener toolListener = new ToolbarListener() {
        // Filter is the only show method here with no gate and no arguments: it opens a fresh
        // FilterFragment on every call.
        @Override
        public void showFilter() {
            FilterFragment filterFragment = new FilterFragment();
            currentFragment = filterFragment;
            showBottomFragment(filterFragment);
        }

        @Override
        public void showCrop() {
            // One CropAdjustFragment is reused across openings. Each opening hands it the editor's
            // current crop rectangle and ratio, so it starts from what the view shows.
            if (colorFragment == null) {
                colorFragment = new CropAdjustFragment();
            }
            colorFragment.setCropRect(editorView.getCropRectF());
            colorFragment.setCropRatio(editorView.getCropRatio());
            currentFragment = colorFragment;
            showBottomFragment(colorFragment);
            // The compare button is hidden only if it is visible now. The flag records that crop
            // hid it, so closing crop restores only what crop changed.
            if (backButton.getVisibility() == View.VISIBLE) {
                backHiddenByCrop = true;
                backButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void showFilterPreview() {
            showPreviewPanel(new FilterPreviewFragment());
        }

        @Override
        public void showSticker() {
            // When canEdit returns false the sticker panel does not open and currentFragment is
            // left as it was.
            if (!canEdit()) {
                return;
            }
            StickerMainFragment stickerFragment = new StickerMainFragment();
            stickerFragment.setTheme(themeMode.toString(), backgroundColor, accentColor);
            currentFragment = stickerFragment;
            showBottomFragment(stickerFragment);
        }

        @Override
        public void toggleLayoutPanel(boolean isExpand) {
            // A second tap on the layout tool closes the open LayoutFragment, because togglePanel
            // compares panel classes, not instances.
            togglePanel(new LayoutFragment());
        }

        @Override
        public void togglePosterPanel(boolean isExpand) {
            togglePanel(new PosterFragment());
        }

        @Override
        public void toggleCropPanel() {
            togglePanel(new CropFragment());
        }

        @Override
        public void toggleAdjustPanel() {
            togglePanel(new AdjustFragment());
        }

        @Override
        public void toggleColorPanel() {
            togglePanel(new ColorTool());
        }

        @Override
        public void showShape() {
            togglePanel(new ShapeTool());
        }

        @Override
        public void showTemplate() {
            togglePanel(new TemplateFragment());
        }

        @Override
        public void showFreeBackground() {
            togglePanel(new EffectTool());
        }

        @Override
        public void showLayerEdit() {
            togglePanel(new LayerEditFragment());
        }

        @Override
        public void startTextInput() {
            if (!canEdit()) {
                return;
            }
            // The tool row is hidden while the text bar is up; hideTextInput reverses both
            // visibility changes.
            findViewById(R.id.editor_main_container).setVisibility(View.INVISIBLE);
            textPanel.setVisibility(View.VISIBLE);
            // A new text layer over the picture, above the text layers the edit already has.
            textLayer = new ImageLayer(PhotoEditorActivity.this, editorConfig);
            textLayer.setListener(PhotoEditorActivity.this);
            TextLayerEditor editor = new TextLayerEditor(textLayer, layerCount);
            editor.setAutoFit(true);
            textLayer.setEditor(editor);
            // Stacking on the edit's current text layers lets a preview of textStack draw the new
            // text together with the older ones.
            textLayer.stackOn(currentTextLayers());
            textStack = textLayer;
            // The count goes up only after the editor was created with it, so the first text layer
            // gets 0 and the next one gets 1.
            layerCount++;
            textInput.setText("");
            textInput.setFocusable(true);
            textInput.setFocusableInTouchMode(true);
            textInput.requestFocus();
            inputMethodManager.showSoftInput(textInput, 0);
            // The hint text appears on the layer as a placeholder until the user types, in the
            // same way afterTextChanged shows the hint when the field is emptied.
            SpannableStringBuilder hint = new SpannableStringBuilder(getResources().getString(StringRes.inputHint));
            textInput.setHint(hint);
            updateTextLayer(hint);
        }

        @Override
        public void showSkinBeauty() {
            SkinBeautyFragment skinBeautyFragment = new SkinBeautyFragment();
            currentFragment = skinBeautyFragment;
            showBottomFragment(skinBeautyFragment);
        }

        @Override
        public void showFocus() {
            // Focus is the only panel that clears isFilterOn.
            isFilterOn = false;
            // The slider starts at the progress of the focus filter already in the edit, or at 0
            // when there is none.
            FocusFilter focus = committedFilter(FocusFilter.class);
            showProgressPanel(new FocusFragment(), "focusProgress", focus != null ? focus.getProgress() : 0);
        }

        @Override
        public void showVignette() {
            // Works like focus: the slider starts at the committed vignette's progress, or at 0.
            VignetteFilter vignette = committedFilter(VignetteFilter.class);
            showProgressPanel(new VignetteFragment(), "vignetteProgress", vignette != null ? vignette.getProgress() : 0);
        }

        @Override
        public void showBackground() {
            BackgroundFragment backgroundFragment = new BackgroundFragment();
            currentFragment = backgroundFragment;
            showBottomFragment(backgroundFragment);
        }

        /**
         * One picture for the open panel (request code 1).
         */
        @Override
        public void pickImage() {
            // Passing currentFragment makes the picked picture come back to the open panel's own
            // onActivityResult.
            pick(currentFragment, 1);
        }
    };

    /**
     * The background panel keeps the background on trial as a record of the edit, or drops it.
     */
    private final ResultCallback backgroundResult = new ResultCallback() {
        @Override
        public void onCancel() {
            // A cancel with nothing on trial does nothing. Otherwise previewFilter(null) clears
            // the preview, so the committed edit shows again.
            if (backgroundPreview != null) {
                backgroundPreview = null;
                editorView.previewFilter(null);
            }
        }

        @Override
        public void onConfirm() {
            // A confirm with nothing on trial adds no record. Otherwise the background becomes one
            // history record, and onEditApplied enables undo.
            if (backgroundPreview != null) {
                editorView.applyFilter(backgroundPreview);
                backgroundPreview = null;
                onEditApplied();
            }
        }
    };

    /**
     * Shows a panel whose slider starts at the given progress (its argument key).
     */
    private void showProgressPanel(Fragment panel, String key, int progress) {
        // The panel receives the starting progress in its arguments under the given key, for
        // example "focusProgress".
        Bundle bundle = new Bundle();
        bundle.putInt(key, progress);
        panel.setArguments(bundle);
        currentFragment = panel;
        showBottomFragment(panel);
    }

    /**
     * Shows a panel of the picture under each of its filters.
     */
    private void showPreviewPanel(FilterPreviewFragment panel) {
        // editorConfig is deactivated even when no preview follows because there is no
        // bitmap.
        if (editorConfig != null) {
            editorConfig.setActive(false);
        }
        // The preview panel needs the picture it previews on. With no bitmap the panel is not
        // shown and currentFragment keeps its old value.
        Bitmap bitmap = editorView.getBitmap();
        if (bitmap != null) {
            panel.setBitmap(bitmap);
            currentFragment = panel;
            showBottomFragment(panel);
        }
    }

    /**
     * The filter of this kind in the edit's current record, or null.
     */
    private <T extends ImageFilter> T committedFilter(Class<T> kind) {
        // Every filter of the current record is checked and the last match is kept, so with two
        // vignette filters the later one is returned.
        History history = editorView.getHistory();
        T found = null;
        if (history != null) {
            for (ImageFilter filter : history.current()) {
                if (kind.isInstance(filter)) {
                    found = kind.cast(filter);
                }
            }
        }
        return found;
    }

    @Override
    public ImageProcessor getImageProcessor() {
        // Built once, at the first call, from the source URIs of that moment, and then reused.
        if (filterChainProcessor == null) {
            filterChainProcessor = new ImageProcessor(getSourceUris());
        }
        return filterChainProcessor;
    }

    @Override
    public void submitRequests(List<ImageRequest> requests) {
        // Each submit replaces the whole chain on trial rather than adding to it: three requests
        // preview exactly three filters.
        chainPreview = new ArrayList<>();
        for (ImageRequest request : requests) {
            chainPreview.add(request.getFilter());
        }
        editorView.previewFilters(chainPreview);
    }

    /**
     * The chain on trial becomes one record of the edit.
     */
    @Override
    public void confirmEdit(List<ImageSource> sources) {
        // An empty chain confirms nothing and adds no record. The sources argument is not
        // consulted.
        if (!chainPreview.isEmpty()) {
            editorView.applyFilters(chainPreview);
            chainPreview = new ArrayList<>();
            onEditApplied();
        }
    }

    @Override
    public void cancelEdit(List<ImageSource> sources) {
        // Dropping the chain and the preview together leaves the committed edit showing.
        chainPreview = new ArrayList<>();
        editorView.previewFilter(null);
    }

    private void previewBackground(BackgroundFilter background) {
        backgroundPreview = background;
        editorView.previewFilter(background);
    }

    @Override
    public ResultCallback getResultCallback() {
        return backgroundResult;
    }

    @Override
    public void onBackgroundColorSelected(int color) {
        // A plain color background carries no image.
        previewBackground(new BackgroundFilter(color, null));
    }

    @Override
    public void resetBackground() {
        // BackgroundFilter.none() goes on trial like any other background, so resetting also needs
        // a confirm to become a record.
        previewBackground(BackgroundFilter.none());
    }

    /**
     * A background image from a group (an asset) or picked from the gallery (a file).
     */
    @Override
    public void onImageSelected(GroupItem item) {
        String path = item.getPath();
        Bitmap image = null;
        String assetPrefix = "file:///android_asset/";
        if (path.startsWith(assetPrefix)) {
            try (InputStream in = getAssets().open(path.substring(assetPrefix.length()))) {
                image = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.w("PhotoEditorActivity", "cannot read background " + path, e);
            }
        } else {
            image = BitmapFactory.decodeFile(path);
        }
        // A picture that cannot be read or decoded leaves image null, so nothing is previewed and
        // the earlier trial stays.
        if (image != null) {
            previewBackground(new BackgroundFilter(0, image));
        }
    }


    /**
     * A layout panel's tool closes the panel when it is the one open, and opens it otherwise.
     */
    private void togglePanel(Fragment panel) {
        // Classes are compared because each tool tap builds a new fragment instance, which is
        // never the same object as the open one.
        if (currentFragment != null && currentFragment.getClass() == panel.getClass()) {
            closeFragment(currentFragment);
        } else {
            currentFragment = panel;
            showBottomFragment(panel);
        }
    }

    /**
     * The image tool row's actions on the chosen cell's picture; each is drawn at once.
     */
    private final ProcessController processController = new ProcessController() {
        @Override
        public void replaceImage() {
            // The picked picture comes back to onActivityResult with request code 10.
            pick(null, 10);
        }

        @Override
        public void swapImage() {
            // Nothing moves yet; onEditorTap does the swap on the next cell tap.
            swapPending = true;
            Toast.makeText(PhotoEditorActivity.this, R.string.editor_swap_hint, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void flipHorizontal() {
            // getProcessController hands out this controller only when a cell is chosen and a
            // layout exists, so selectedCell is at least 0 here.
            collageLayout.getPiece(selectedCell).flipHorizontal();
            onLayoutChanged();
        }

        @Override
        public void flipVertical() {
            collageLayout.getPiece(selectedCell).flipVertical();
            onLayoutChanged();
        }

        @Override
        public void rotateLeft() {
            // Each tap turns the piece by 5 the other way than rotateRight; the layout is drawn
            // again at once.
            collageLayout.getPiece(selectedCell).rotate(-5f);
            onLayoutChanged();
        }

        @Override
        public void rotateRight() {
            collageLayout.getPiece(selectedCell).rotate(5f);
            onLayoutChanged();
        }

        @Override
        public float zoomIn() {
            // Each tap changes the zoom by 0.1, and the scale the piece reports comes back to the
            // image tool row.
            float scale = collageLayout.getPiece(selectedCell).zoom(0.1f);
            onLayoutChanged();
            return scale;
        }

        @Override
        public float zoomOut() {
            float scale = collageLayout.getPiece(selectedCell).zoom(-0.1f);
            onLayoutChanged();
            return scale;
        }
    };

    /**
     * A tap on a cell of the collage chooses its picture for the image tool row, or, after swap,
     * trades places with the chosen one.
     */
    private void onEditorTap(float x, float y) {
        if (collageLayout == null) {
            return;
        }
        // The touch is mapped into bitmap coordinates because the cells are laid out on the
        // rendered bitmap, not on the view.
        float[] point = editorView.toBitmapPoint(x, y);
        int cell = collageLayout.cellAt(point[0], point[1]);
        // A tap outside every cell changes nothing, not even a pending swap.
        if (cell < 0) {
            return;
        }
        // Swap needs a cell chosen earlier. The choice then moves to the tapped cell, so the row
        // keeps acting on the picture the user just tapped.
        if (swapPending && selectedCell >= 0) {
            swapPending = false;
            collageLayout.swap(selectedCell, cell);
            selectedCell = cell;
            onLayoutChanged();
            return;
        }
        selectedCell = cell;
        // The image tool row is opened only once; while it is open, further taps only change which
        // cell it acts on.
        if (!(currentFragment instanceof ProcessFragment)) {
            ProcessFragment processFragment = new ProcessFragment();
            Bundle args = new Bundle();
            // The row learns how many pictures there are, and whether templates apply, which is
            // true only in Poster and Free modes.
            args.putInt("layoutSize", imageUris.size());
            args.putBoolean("isUseTemplates", editMode == EditMode.Poster || editMode == EditMode.Free);
            processFragment.setArguments(args);
            currentFragment = processFragment;
            showBottomFragment(processFragment);
        }
    }

    @Override
    public ToolbarListener getToolbarListener() {
        return toolListener;
    }

    @Override
    public LayerStack getLayerStack() {
        return imageProcessor;
    }

    /**
     * The free pictures' layers: the active one is the chosen cell, and their order in the stack
     * is the order they are drawn in.
     */
    private final LayerStack.LayerListener pictureLayers = new LayerStack.LayerListener() {
        @Override
        public void onLayerMoved(int startIndex, int endIndex) {
            // The draw order is rebuilt from the PictureLayers in stack order, and other layer
            // kinds are skipped. A stack of text, cell 2 and cell 0 gives the order [2, 0].
            List<Integer> order = new ArrayList<>();
            for (Layer layer : imageProcessor) {
                if (layer instanceof PictureLayer) {
                    order.add(((PictureLayer) layer).getCell());
                }
            }
            collageLayout.setDrawOrder(order);
            onLayoutChanged();
        }

        @Override
        public void onLayerRemoved(int index, int count) {
        }

        @Override
        public void onLayersUpdated(int startIndex, int count) {
            // The active layer becomes the chosen cell only when it is a picture; selecting any
            // other layer keeps the earlier cell.
            if (imageProcessor.getActiveLayer() instanceof PictureLayer) {
                selectedCell = ((PictureLayer) imageProcessor.getActiveLayer()).getCell();
            }
        }

        @Override
        public void onLayerAdded(int index) {
        }
    };

    @Override
    public ProcessController getProcessController() {
        // Returns null until a cell is chosen, and always in Single and None modes, where there is
        // no layout.
        return selectedCell >= 0 && collageLayout != null ? processController : null;
    }

    @Override
    public CollageLayout getCollageLayout() {
        return collageLayout;
    }

    @Override
    public List<Bitmap> getPictures() {
        return pictures;
    }

    /**
     * The pictures are put together again under the same history; leaving now asks first.
     */
    @Override
    public void onLayoutChanged() {
        isMultiTouch = true;
        // The pictures are rendered again at PREVIEW_SIDE under the History already in the view,
        // so the records applied before stay over the new arrangement.
        editorView.setSource(collageLayout.render(pictures, PREVIEW_SIDE), editorView.getHistory());
    }

    /**
     * The gate of the tools that the companion app brings (stickers, text), with this launch's
     * values.
     */
    private boolean canEdit() {
        // The result depends on ImageUtils.canEdit, given every launch value that the mode dialog
        // also receives.
        return ImageUtils.canEdit(PhotoEditorActivity.this, editorTag,
                albumName,
                cachePath2,
                downloadTipTitle,
                pendingTag,
                imageUris,
                cachePath,
                selectedIndex,
                editMode.toString(), editorTitle, isColorPickerVisible);
    }

    /**
     * The text layers the edit holds now (one filter that draws them all), or null.
     */
    private ImageLayer currentTextLayers() {
        // The last ImageLayer of the current record is returned, because one filter holds all the
        // text layers of the edit.
        History history = editorView.getHistory();
        ImageLayer layers = null;
        if (history != null) {
            for (ImageFilter filter : history.current()) {
                if (filter instanceof ImageLayer) {
                    layers = (ImageLayer) filter;
                }
            }
        }
        return layers;
    }

    private void updateTextLayer(CharSequence text) {
        if (textLayer != null) {
            // Does nothing when no text layer is being edited.
            textLayer.getEditor().setText(text);
        }
    }

    /**
     * Closes the text input bar and its keyboard.
     */
    private void hideTextInput() {
        textPanel.setVisibility(View.GONE);
        findViewById(R.id.editor_main_container).setVisibility(View.VISIBLE);
        // The keyboard is dismissed through the input field's window token, since that is the
        // window the keyboard was opened for.
        inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
    }

    @Override
    public void onLayerChanged(ImageLayer layer) {
        // Events from other layers are ignored; only the layer in the text panel updates the
        // preview.
        if (layer == textLayer) {
            editorView.previewFilter(textStack);
        }
    }

    /**
     * The text panel kept the text layer: it becomes a record of the edit.
     */
    @Override
    public void onLayerConfirmed(ImageLayer layer) {
        if (layer == textLayer) {
            // Clearing textLayer before applying makes any later callback for this layer do
            // nothing.
            textLayer = null;
            editorView.applyFilter(textStack);
            onEditApplied();
        }
    }

    @Override
    public void onLayerCancelled(ImageLayer layer) {
        if (layer == textLayer) {
            // The layer never joins the edit; clearing the preview shows the committed text layers
            // again.
            textLayer = null;
            editorView.previewFilter(null);
        }
    }

    /**
     * The texts and stickers over the picture. A tap on a text opens it again in the text panel,
     * on a copy that the panel's confirm puts in its place; a move or a removal is a new record,
     * and a removed text closes its panel.
     */
    private final EditorView.ItemListener itemListener = new EditorView.ItemListener() {
        @Override
        public void onItemSelected(ItemFilter items, int index) {
            // Only text items open the text panel; a tap on a sticker does nothing here.
            if (items instanceof ImageLayer) {
                ImageLayer layers = (ImageLayer) items;
                // Working on a copy keeps the recorded layer unchanged until confirm, while
                // withLayer builds the stack with the copy at the same index for previews.
                textLayer = layers.getLayers().get(index).copy();
                textStack = layers.withLayer(index, textLayer);
                editorView.previewFilter(textStack);
                TextEditorFragment textEditorFragment = new TextEditorFragment();
                currentFragment = textEditorFragment;
                showBottomFragment(textEditorFragment);
            }
        }

        @Override
        public void onItemChanged() {
            // A moved or removed text invalidates the text being edited, so its panel closes
            // without confirming.
            if (currentFragment instanceof TextEditorFragment) {
                textLayer = null;
                closeFragment(currentFragment);
            }
            onEditApplied();
        }
    };

    @Override
    public EditListener getEditListener() {
        // The text panels write into the layer's editor. With no text layer open they receive
        // null.
        return textLayer != null ? textLayer.getEditor() : null;
    }

    /**
     * The registered picker opens for one picture; its result goes to the fragment, or to this
     * activity when the fragment is null.
     */
    private void pick(Fragment fragment, int requestCode) {
        PickerFactory factory = PickerRegistry.getFactory();
        // With no registered factory, or a factory that gives no picker, nothing opens and no
        // result comes back.
        ImagePicker picker = factory != null ? factory.createPicker() : null;
        if (picker != null) {
            picker.pick(this, fragment, requestCode, 1);
        }
    }

    /**
     * The sticker panel's gallery button: the picked picture goes to the panel (request code 1).
     */
    @Override
    public void onGalleryClick() {
        toolListener.pickImage();
    }

    /**
     * The media row the app's camera writes its shot into for the sticker panel.
     */
    private Uri stickerShot;

    /**
     * The sticker panel's camera button: the app's own camera takes one picture into a new media
     * row, as for another app; it comes back with request code 11.
     */
    @Override
    public void onCameraClick() {
        ContentValues values = new ContentValues();
        // The current time in milliseconds is in the name, so each shot gets a new display name.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "sticker_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // When the insert returns null the camera is not started.
        stickerShot = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (stickerShot != null) {
            // The app's CameraActivity opens with the standard capture action and writes its shot
            // into the new media row through EXTRA_OUTPUT.
            Intent intent = new Intent(this, CameraActivity.class).setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, stickerShot);
            startActivityForResult(intent, 11);
        }
    }

    /**
     * The sticker panel that opened the picker or the camera, expanded again when they come back.
     */
    private PanelExpandListener editorResult;

    @Override
    public void setPanelExpandListener(PanelExpandListener listener) {
        // Kept until the next activity result, which expands the panel once and clears this field.
        editorResult = listener;
    }

    /**
     * A picked sticker becomes a layer over the picture: its image is read (from the sticker base
     * URL, or the picked file for type 2) off the main thread, then added on top of the sticker
     * layers already in the edit as a new history record.
     */
    @Override
    public void onStickerSelected(StickerItem item) {
        // Reading and decoding the sticker run on a new thread because type 1 and the other
        // non-file types download their bytes.
        new Thread(() -> {
            Bitmap sticker;
            try {
                if (item.getType() == 2) {
                    sticker = BitmapFactory.decodeFile(item.getPath());
                } else {
                    // Type 1 paths are relative to the sticker base URL; any other type except 2
                    // uses its path as the full URL.
                    String url = item.getType() == 1
                            ? StickerRepositoryViewModel.getBaseUrl(this) + item.getPath() : item.getPath();
                    byte[] bytes = StickerRepositoryViewModel.download(url);
                    sticker = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } catch (IOException e) {
                Log.w("PhotoEditorActivity", "cannot read sticker " + item.getPath(), e);
                return;
            }
            // A sticker that cannot be decoded is dropped quietly, with no record and no message.
            if (sticker == null) {
                return;
            }
            final Bitmap picked = sticker;
            // The history and the views are touched only on the main thread, so the new record is
            // made there.
            runOnUiThread(() -> {
                History history = editorView.getHistory();
                if (history == null) {
                    // If the edit has no history by then, the sticker is dropped.
                    return;
                }
                // Starts from an empty sticker filter when the edit has none yet, otherwise from
                // the last one in the current record; plus puts the new sticker on top.
                StickerFilter layers = new StickerFilter(new ArrayList<>());
                for (ImageFilter filter : history.current()) {
                    if (filter instanceof StickerFilter) {
                        layers = (StickerFilter) filter;
                    }
                }
                editorView.applyFilter(layers.plus(picked));
                onEditApplied();
            });
        }).start();
    }

    /**
     * The tool list's tools; those of the other panels come with their panels.
     */
    private final ToolActions toolActions = new ToolActions() {
        @Override
        public void onAdjust() {
            // Adjust opens the crop panel, with the same compare button handling as a direct crop
            // tap.
            toolListener.showCrop();
        }

        @Override
        public void onBeauty() {
            toolListener.showSkinBeauty();
        }

        @Override
        public void onFilter() {
            // Filter and style both go through showPreviewPanel, which turns off the editor's
            // gestures before the panel opens.
            toolListener.showFilterPreview();
        }

        @Override
        public void onBorderFrames() {
            BorderFragment borderFragment = new BorderFragment();
            currentFragment = borderFragment;
            showBottomFragment(borderFragment);
        }

        @Override
        public void onDoubleExposure() {
            DoubleExposureFragment doubleExposureFragment = new DoubleExposureFragment();
            currentFragment = doubleExposureFragment;
            showBottomFragment(doubleExposureFragment);
        }

        @Override
        public void onStyle() {
            showPreviewPanel(new StyleFragment());
        }

        @Override
        public void onBackground() {
            toolListener.showBackground();
        }
    };

    private String saveFileName;
    private RecyclerView toolRecyclerView;
    private FrameLayout contentContainer;
    private float scaleFactor;
    private FrameLayout previewContainer;
    private ImagePipeline imagePipeline;
    private ImageButton undoButton;
    private int previewWidth;
    ImageButton prevButton;
    private AppCompatImageView compareButton;
    private SaveListener saveListener;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private ImageView resetButton;
    private AppCompatImageView textConfirmButton;
    private LinearLayout textInputLayout;
    private IndicatorSeekBar indicatorSeekBar;
    private AppCompatTextView seekValueView;
    private LinearLayout bottomToolbar;
    private boolean isKeyboardShown;
    private AdjustFragment adjustFragment;
    private boolean isTextEditing;
    private FilterFragment filterFragment;
    private FrameLayout adContainer;
    private CropFragment cropFragment;
    private FrameLayout bannerContainer;
    private AdView adView;
    private StickerItem currentStickerItem;
    FrameLayout fragmentContainer;
    private BorderFragment borderFragment;
    FrameLayout bottomFragmentContainer;
    private BackgroundFragment backgroundFragment;
    private FrameLayout topContainer;
    private FrameLayout bottomContainer;
    private int bottomBarHeight;
    private FrameLayout shapeContainer;
    private FrameLayout layerContainer;
    private PosterFragment posterFragment;
    private String fontName;
    private int editType;
    private String imagePath;
    private boolean isSaving = false;
    private Fragment pendingFragment = null;
    private String editorKey = "photoEditor";
    private boolean isImageLoaded = false;
    private boolean isEdited = false;
    private long imageId = -1L;
    private boolean isFromCamera = false;
    private boolean isCollage = false;
    private boolean isSplicing = false;
    private boolean isPoster = false;
    private boolean isShareMode = false;
    private boolean isCropping = false;
    private float rotationAngle = 0.0F;
    private int rotationCount = 0;
    private boolean isFlippedHorizontal = false;
    private boolean isFlippedVertical = false;
    private int cropRatioIndex = 0;
    boolean isLayoutReady = false;
    private int keyboardHeight = 0;
    private int screenHeight = 0;
    private int previewHeight = 0;
    private boolean firstRun = true;
    private boolean isProcessing = false;
    private boolean isHistoryOpen = false;
    private boolean isDirty = false;
    private long lastClickTime = 0L;
    private boolean isUndoAvailable = false;
    private boolean adShown = false;
    private boolean fragmentVisible = false;
    private boolean isFirstLayout = true;
    private boolean hasResult = false;
    boolean collageReset = false;
    private boolean inTransition = false;
    private int consecutiveTouchCount = 0;
    private boolean isFirstFilterRun = true;
    private int selectedTextIndex = 0;
    private boolean isFreeMode = false;
    private boolean isLongPressed = false;
    private boolean editingActive = false;

    private ServiceConnection processingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for a binder from ProcessingService in this process, which is
            // the service bound in onCreate.
            ProcessingService.LocalBinder binder = (ProcessingService.LocalBinder) service;
            processingService = binder.getService();


            if (!adShown) {
                // Loading goes through message 1, so UiHandler calls connectService on the main
                // thread.
                Message msg = handler.obtainMessage(1);
                msg.sendToTarget();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; the views keep showing what was loaded.
            processingService = null;
        }
    };

    /**
     * The fragment manager calls this for every fragment it reports through onFragmentDestroyed.
     * Each branch drops the cached field for that fragment type, so the fields never keep
     * pointing at an instance the manager has let go.
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentDestroyed(FragmentManager manager, Fragment fragment) {
            super.onFragmentDestroyed(manager, fragment);
            // Only the filter and crop fields are cached by type here; the other panel fields are
            // left as they are.
            if (fragment instanceof FilterFragment) {
                filterFragment = null;
            } else if (fragment instanceof CropFragment) {
                cropFragment = null;
            }
            // A destroyed panel that was still current or pending is forgotten, so back and
            // toggling never act on it.
            if (currentFragment == fragment) {
                currentFragment = null;
            }
            if (pendingFragment == fragment) {
                pendingFragment = null;
            }
        }
    };

    /**
     * Dispatches on view id. Undo and redo apply to the history of every picture, and
     * currentPage mirrors the history position so the undo and redo buttons can be enabled.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.editor_save) {
            // Taps rejected by isClickAllowed(500) do nothing.
            if (ImageUtils.isClickAllowed(500)) {
                if (hasPendingChange || !loadAds) {
                    startSaveProcess();
                } else if (!AdHelper.getInstance().showInterstitialAd(() -> startSaveProcess())) {
                    startSaveProcess();
                }
            }
        } else if (view.getId() == R.id.editor_redo) {
            if (processingService == null) {
                return;
            }
            // Redo is applied to every source's history. The count and index read afterwards are
            // those of the last history in the loop.
            HistoryManager cache = processingService.getHistoryManager();
            int tmp = 0;
            int size = 0;
            for (Uri uri : getSourceUris()) {
                History data = cache.getHistory(uri);
                data.redo();
                tmp = data.getCount();
                size = data.getIndex();
            }
            // Example: with four records and currentPage 1, a redo moves it to 2. Redo stays
            // enabled unless the index has reached the last record, 3.
            if (currentPage < tmp - 1) {
                currentPage++;
            }
            if (currentPage > tmp) {
                currentPage = tmp;
            }
            previousButton.setEnabled(true);
            if (size >= tmp - 1) {
                nextButton.setEnabled(false);
            }
            // The view draws again from the history's new position.
            editorView.refresh();
        } else if (view.getId() == R.id.text_clear) {
            textInput.setText("");
        } else if (view.getId() == R.id.text_confirm) {
            hideTextInput();
            // The typed text goes to the layer, and the style panel opens for it; the layer joins
            // the edit only when that panel confirms.
            Editable inputText = textInput.getText();
            // Empty or whitespace-only input is replaced by the default text, so a layer never
            // gets blank text.
            if (TextUtils.isEmpty(inputText.toString().trim())) {
                inputText = new SpannableStringBuilder(getResources().getString(R.string.editor_text_default));
            }
            updateTextLayer(inputText);
            TextEditorFragment textEditorFragment = new TextEditorFragment();
            currentFragment = textEditorFragment;
            showBottomFragment(textEditorFragment);
        } else if (view.getId() == R.id.text_cancel) {
            hideTextInput();
            // Cancel takes the same path as a panel cancel, so the unconfirmed layer leaves the
            // preview.
            if (textLayer != null) {
                onLayerCancelled(textLayer);
            }
        } else if (view.getId() == R.id.mode_title || view.getId() == R.id.mode_arrow) {
            // Opening the mode dialog alone makes leaving ask first.
            isMultiTouch = true;
            final EditModeDialog dialog = new EditModeDialog(this, this.imageUris,
                    editMode, backButton2, themeMode, editorTag, albumName, cachePath2, downloadTipTitle, pendingTag, cachePath, selectedIndex, savePath, isColorPickerVisible);
            dialog.show();
            dialog.setListener(new EditModeDialog.OnEditListener() {
                @Override
                public void onAction() {
                    // When the dialog acts, the undo, redo and compare buttons are hidden.
                    previousButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    if (processingService == null) {
                        return;
                    }
                    HistoryManager cache = processingService.getHistoryManager();
                    // The records of each launched picture's history are cleared where that
                    // history exists; the loop uses imageUris, not getSourceUris.
                    for (Uri uri : imageUris) {
                        History data = cache.getHistory(uri);
                        if (data != null && data.getRecords() != null) {
                            data.getRecords().clear();
                        }
                    }

                }
            });
            // The arrow turns over to show that the mode dialog is open.
            backButton2.setRotation(180);
        } else if (view.getId() == R.id.editor_undo) {
            if (processingService == null) {
                return;
            }
            HistoryManager cache = processingService.getHistoryManager();
            // Undo is applied to every source's history, and the view draws again afterwards.
            for (Uri uri : getSourceUris()) {
                History data = cache.getHistory(uri);
                data.undo();
            }
            // currentPage falls by one but not below 0. From 1 it goes to 0, and undo is then
            // disabled, while redo is always enabled after an undo.
            currentPage--;
            if (currentPage < 0) {
                currentPage = 0;
            }
            previousButton.setEnabled(currentPage != 0);
            nextButton.setEnabled(true);
            editorView.refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Dropping the saved fragment state under the support library's key keeps old panels
            // from being restored; initViews adds the tool fragments anew.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        // Order matters: the layout, then the intent extras, then the system bars, which read the
        // theme from the extras, since initViews reads views and extras set up by the steps before it.
        setContentView(R.layout.activity_photo_editor);
        readIntentExtras();
        setupSystemBars();
        readSaveSettings();
        initViews();
        // The handler exists before bindService, because onServiceConnected sends its load message
        // through it.
        handler = new UiHandler(this);
        bindService(new Intent(this, ProcessingService.class), processingConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every path through onCreate has bound this connection, otherwise unbindService
        // throws IllegalArgumentException.
        unbindService(processingConnection);
        if (fragmentManager != null) {
            fragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks);
        }
        if (handler != null) {
            // Messages and posted progress still queued are dropped, so none of them runs after
            // the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initViews() {
        rootLayout = (ConstraintLayout) findViewById(R.id.editor_root_layout);
        backButton = (AppCompatImageView) findViewById(R.id.editor_compare);
        editorView = (EditorView) findViewById(R.id.editor_view);
        editorView.setItemListener(itemListener);
        previousButton = (ImageButton) findViewById(R.id.editor_undo);
        (nextButton = (ImageButton) findViewById(R.id.editor_redo)).setEnabled(false);
        previousButton.setEnabled(false);
        titleView = (AppCompatTextView) findViewById(R.id.mode_title);
        // The title shows the name of the edit mode; a tap on it or on the arrow opens the mode
        // dialog.
        titleView.setText(editMode.toString());
        titleView.setOnClickListener(this);
        (backButton2 = (AppCompatImageView) findViewById(R.id.mode_arrow)).setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        (saveButton = (ImageButton) findViewById(R.id.editor_save)).setOnClickListener(this);
        textPanel = findViewById(R.id.editor_text_panel);
        textInput = (EditText) findViewById(R.id.editor_text_input);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        findViewById(R.id.text_clear).setOnClickListener(this);
        findViewById(R.id.text_confirm).setOnClickListener(this);
        findViewById(R.id.text_cancel).setOnClickListener(this);
        // Typing shows on the text layer at once; an empty field shows the hint there.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field puts the hint back on the layer, so the layer never shows blank
                // text while typing.
                updateTextLayer(s.length() == 0 ? textInput.getHint() : s);
            }
        });
        // Pressing shows the unedited image, releasing restores the edited one
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event keeps the button receiving the release after the
                // press.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isShowingOriginal = true;
                        editorView.showOriginal(true);
                        editingLocked = true;
                        isPreviewReady = true;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isShowingOriginal = false;
                        editorView.showOriginal(false);
                        editingLocked = false;
                        isPreviewReady = false;
                        break;
                }
                return true;
            }
        });
        toolbar = (Toolbar) findViewById(R.id.editor_toolbar);
        toolbar.inflateMenu(R.menu.editor_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.editor_menu_setting) {
                    Intent intent = new Intent(PhotoEditorActivity.this, EditorSettingActivity.class);
                    intent.putExtra("save_path", savePath);
                    intent.putExtra("save_image_format", compressFormat);
                    intent.putExtra("save_image_size", maxSize);
                    intent.putExtra("save_image_quality", jpegQuality);
                    intent.putExtra("key_style_type", themeMode.toString());
                    intent.putExtra("key_show_style", isLoading);
                    intent.putExtra("key_device_level", maxHistorySize);
                    intent.putExtra("key_is_single_editor", editMode == EditMode.Single);
                    // The settings screen's answer comes back to onActivityResult with request
                    // code 6.
                    startActivityForResult(intent, 6);
                }
                // Returns false for every item, including the settings item it handled.
                return false;
            }
        });
        (fragmentManager = getSupportFragmentManager()).registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, true);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Single and None get the tool list and the layout tools added in the same container; the
        // other modes replace the container's content with the layout tools only.
        if (editMode == EditMode.Single || editMode == EditMode.None) {
            toolListFragment = new ToolListFragment();
            transaction.add(R.id.editor_main_container, toolListFragment);
            transaction.add(R.id.editor_main_container, new LayoutToolFragment());
        } else {
            // The multi-picture modes have their layout tools, and a tap on a picture opens
            // the image tool row for it.
            transaction.replace(R.id.editor_main_container, new LayoutToolFragment());
            editorView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the release counts as a tap. Returning true consumes every event, so
                    // the view's own touch handling does not receive them.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        onEditorTap(event.getX(), event.getY());
                    }
                    return true;
                }
            });
        }
        transaction.commit();
    }

    /**
     * The shown picture is one image source made of all the pictures; its history is kept under
     * the first one.
     */
    private List<Uri> getSourceUris() {
        // Before connectService sets historyUri, undo, redo and the processor use every launched
        // URI.
        return historyUri == null ? imageUris : java.util.Collections.singletonList(historyUri);
    }

    /**
     * Runs once the processing service is bound: the pictures are loaded and shown with their
     * history, one picture alone, several stacked in Splicing and in a grid in the other modes.
     */
    private void connectService() {
        // Nothing loads without the service or without pictures; the buttons stay disabled.
        if (processingService == null || imageUris.isEmpty()) {
            return;
        }
        Bitmap bitmap;
        if (editMode == EditMode.Single || editMode == EditMode.None) {
            // One picture: the service builds the shown bitmap directly.
            bitmap = processingService.loadPictures(imageUris, null, PREVIEW_SIDE);
        } else {
            pictures = processingService.loadEach(imageUris, PREVIEW_SIDE);
            // Splicing stacks the pictures, Free places them freely, and Collage and Poster use a
            // grid.
            collageLayout = new CollageLayout(editMode == EditMode.Splicing ? CollageLayout.MODE_STACK
                    : editMode == EditMode.Free ? CollageLayout.MODE_FREE : CollageLayout.MODE_GRID, pictures.size());
            bitmap = pictures.isEmpty() ? null : collageLayout.render(pictures, PREVIEW_SIDE);
            if (editMode == EditMode.Free) {
                for (int i = 0; i < pictures.size(); i++) {
                    // Each PictureLayer holds the index of its picture, so layer moves can be
                    // turned back into a draw order.
                    imageProcessor.addLayer(new PictureLayer(i));
                }
                imageProcessor.addListener(pictureLayers);
            }
        }
        // A picture that fails to load leaves the screen empty and only logs.
        if (bitmap == null) {
            Log.e("PhotoEditorActivity", "cannot read " + imageUris);
            return;
        }
        // The history is kept under the first picture, even after that picture is replaced in the
        // layout.
        historyUri = imageUris.get(0);
        History history = processingService.getHistoryManager().getHistory(historyUri);
        // Example: a new history with index 0 and one record disables both buttons; index 2 of
        // four records enables both.
        currentPage = history.getIndex();
        editorView.setSource(bitmap, history);
        previousButton.setEnabled(currentPage != 0);
        nextButton.setEnabled(currentPage < history.getCount() - 1);
    }

    /**
     * A panel applied an edit: the history gained a record, so undo is possible and redo is not,
     * and leaving now asks first.
     */
    public void onEditApplied() {
        isMultiTouch = true;
        History history = editorView.getHistory();
        if (history != null) {
            // currentPage follows the new index, so closeFragment does not count this record a
            // second time.
            currentPage = history.getIndex();
        }
        previousButton.setEnabled(true);
        nextButton.setEnabled(false);
    }

    private void showBottomFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The panel slides in and the old panel slides out.
        transaction.setCustomAnimations(AnimRes.slideIn, AnimRes.slideOut);
        transaction.replace(IdRes.fragmentContainer, fragment);
        transaction.commit();
        // The panel container is shown and the tool row is hidden; removeFragment reverses both.
        findViewById(IdRes.fragmentContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.editor_main_container).setVisibility(View.GONE);
    }

    @Override
    public void removeFragment(Fragment fragment) {
        // With a null fragment or no fragment manager nothing is removed, but the containers are
        // still switched back.
        if (fragment != null && fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The removed panel slides out without an enter animation.
            transaction.setCustomAnimations(0, AnimRes.slideOut);
            transaction.remove(fragment);
            transaction.commit();
        }
        if (fragment == currentFragment) {
            currentFragment = null;
        }
        findViewById(IdRes.fragmentContainer).setVisibility(View.GONE);
        findViewById(R.id.editor_main_container).setVisibility(View.VISIBLE);
    }

    /**
     * Closes a panel and puts back what it hid: the compare button hidden by crop, the editor's
     * gestures turned off by a filter preview.
     */
    @Override
    public void closeFragment(Fragment fragment) {
        removeFragment(fragment);
        // The compare button comes back only when crop closes and crop had hidden it.
        if (fragment == colorFragment && backHiddenByCrop) {
            backHiddenByCrop = false;
            backButton.setVisibility(View.VISIBLE);
        }
        if (editorConfig != null) {
            editorConfig.setActive(true);
        }
        History history = editorView.getHistory();
        // A panel that added a record without going through onEditApplied leaves the index ahead
        // of currentPage, so the buttons are brought in step here.
        if (history != null && history.getIndex() != currentPage) {
            onEditApplied();
        }
    }

    /**
     * Back closes the open panel first; with none open it leaves, asking when there are edits.
     */
    @Override
    public void onBackPressed() {
        if (textPanel.getVisibility() == View.VISIBLE) {
            // performClick runs the cancel branch of onClick, exactly as a tap would.
            findViewById(R.id.text_cancel).performClick();
        } else if (overlayFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(overlayFragment);
            fragmentTransaction.commit();
            findViewById(IdRes.saveContainer).setVisibility(View.GONE);
            overlayFragment = null;
        } else if (currentFragment != null) {
            Fragment fragment = currentFragment;
            // The preview and crop state are dropped before closing, so an unconfirmed change does
            // not stay on screen.
            editorView.previewFilter(null);
            editorView.exitCrop();
            closeFragment(fragment);
        } else {
            this.confirmExit();
        }
    }

    /**
     * The save settings as the settings screen stored them.
     */
    private void readSaveSettings() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences != null) {
            savePath = preferences.getString("save_path", savePath);
            // Save size defaults: Splicing 1080, Single 1920 from its own key unless
            // maxHistorySize is 0 (then 1080 from the shared key), and every other mode 1920.
            if (editMode == EditMode.Splicing) {
                maxSize = preferences.getInt("save_image_size", 1080);
            } else if (editMode == EditMode.Single) {
                if (maxHistorySize == 0) {
                    maxSize = preferences.getInt("save_image_size", 1080);
                } else {
                    maxSize = preferences.getInt("save_single_image_size", 1920);
                }
            } else {
                maxSize = preferences.getInt("save_image_size", 1920);
            }
            jpegQuality = preferences.getInt("save_image_quality", 100);
            compressFormat = preferences.getString("save_image_format", "JPEG");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A replace result counts only when it succeeded, carries data, and a layout with a chosen
        // cell exists.
        if (requestCode == 10 && resultCode == RESULT_OK && data != null && collageLayout != null && selectedCell >= 0) {
            // The chosen cell's picture is replaced by the picked one, which starts without a
            // transform.
            ArrayList<String> paths = data.getStringArrayListExtra("key-select-paths");
            if (paths != null && !paths.isEmpty() && processingService != null) {
                Uri uri = Uri.fromFile(new File(paths.get(0)));
                int picture = collageLayout.getPiece(selectedCell).getPicture();
                Bitmap old = pictures.get(picture);
                // The new picture is loaded at the old one's long side; a 1280 by 960 picture
                // gives 1280, so the layout keeps its scale.
                Bitmap bitmap = processingService.loadBitmap(uri, Math.max(old.getWidth(), old.getHeight()));
                if (bitmap != null) {
                    pictures.set(picture, bitmap);
                    // The URI list is updated too, so the saved state names the new file.
                    imageUris.set(picture, uri);
                    collageLayout.resetPiece(selectedCell);
                    onLayoutChanged();
                }
            }
        }
        if (requestCode == 11 && stickerShot != null) {
            // The shot becomes a sticker as a picked picture does; without one its row goes.
            ArrayList<String> paths = new ArrayList<>();
            // The shot's file path is read from the media row's DATA column, and only when the
            // camera reported success.
            try (Cursor row = getContentResolver().query(stickerShot, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (resultCode == RESULT_OK && row != null && row.moveToFirst()) {
                    paths.add(row.getString(0));
                }
            }
            // With no file, or no panel to receive it, the media row that was made for the shot is
            // deleted.
            if (paths.isEmpty() || currentFragment == null) {
                getContentResolver().delete(stickerShot, null, null);
            } else {
                // The panel receives the shot as request code 1 with key-select-paths, the same
                // shape as a gallery pick.
                currentFragment.onActivityResult(1, RESULT_OK, new Intent().putStringArrayListExtra("key-select-paths", paths));
            }
        }
        // After any result, the sticker panel that launched something is expanded again once.
        if (editorResult != null) {
            editorResult.expandPanel();
            editorResult = null;
        }
        if (requestCode == 6) {
            if (data != null) {
                boolean isChange = data.getBooleanExtra("isChange", false);
                // Values change only when the settings screen reports a change. A missing quality
                // gives 100 and a missing size gives 1920.
                if (isChange) {
                    savePath = data.getStringExtra("save_path");
                    compressFormat = data.getStringExtra("save_image_format");
                    jpegQuality = data.getIntExtra("save_image_quality", 100);
                    maxSize = data.getIntExtra("save_image_size", 1920);
                }
            }
        }
    }

    /**
     * Saves the edit of the picture with the settings of the settings screen, on the final
     * processor's thread, while the share screen shows the progress and then the saved picture.
     */
    private void startSaveProcess() {
        if (processingService == null || editorView.getHistory() == null || imageUris.isEmpty()) {
            return;
        }
        // The save settings are read fresh at each save from the current fields.
        saveConfig = new SaveConfig(savePath);
        saveConfig.setQuality(jpegQuality);
        saveConfig.setFormatByName(compressFormat);
        saveConfig.selectSize(maxSize);
        // In Single mode the output goes to the launched picture's URI.
        if (editMode == EditorHost.EditMode.Single) {
            if (imageUris.get(0) != null) {
                saveConfig.setOutputUri(imageUris.get(0));
                saveConfig.setKeepExif(isCropEnabled);
            }
        }
        overlayFragment = ShareFragment.newInstance(0);
        imageLoadListener = overlayFragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(IdRes.saveContainer, overlayFragment);
        // commitNow attaches the share screen at once, before the processor can report progress to
        // it.
        transaction.commitNow();
        findViewById(IdRes.saveContainer).setVisibility(View.VISIBLE);
        collageView = new ImageRenderer(saveConfig);
        new FinalProcessor(this, processingService).requestStart();
    }

    @Override
    public String getStateJson() {
        SaveConfig.PhotoSize size = saveConfig.getSize();
        // The state holds the URIs, the layout (null in Single mode), the current record's
        // filters, and the chosen size's long side, for example 1920 for 1920 by 1080.
        return serializer.serialize(imageUris, collageLayout, editorView.getHistory().current(),
                Math.max(size.getWidth(), size.getHeight()));
    }

    @Override
    public StateSerializer getSerializer() {
        return serializer;
    }

    @Override
    public CollageView getCollageView() {
        return collageView;
    }

    @Override
    public SaveConfig getSaveConfig() {
        return saveConfig;
    }

    @Override
    public SaveListener getSaveListener() {
        return processingCallback;
    }

    /**
     * Called on the final processor's thread; the share screen hears it on the main thread.
     */
    @Override
    public void publishProgress(final int progress) {
        // Progress reaches the share screen only while it is set and the activity is alive.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imageLoadListener != null && !isDestroyed()) {
                    imageLoadListener.updateProgress(progress);
                }
            }
        });
    }

    /**
     * The result names the saved picture; -1 is RESULT_OK. The edits are in it, so leaving no
     * longer asks.
     */
    private void onSaveComplete(Uri uri) {
        isMultiTouch = false;
        Intent intent = new Intent();
        intent.putExtra("key_go_home", true);
        intent.putExtra("key_go_home_type", "saveBack");
        intent.setData(uri);
        // The result is set without finishing; the activity stays open on the share screen.
        setResult(-1, intent);
    }

    private void confirmExit() {
        // Without unsaved edits the activity finishes at once with the same result the dialog
        // gives.
        if (isMultiTouch) {

            final ExitDialog dialog = new ExitDialog(this);
            dialog.setListener(new ExitDialog.Listener() {
                @Override
                public void onConfirm() {
                    // The dialog is dismissed only while the activity can still show it.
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

    private void readIntentExtras() {
        // Initialize image processor and get layer stack
        imageProcessor = (editorConfig = new EditorEngine(this, this)).getLayerStack();
        final Intent intent = getIntent();
        if (intent != null) {
            // An absent extra list leaves imageUris null here; it is filled from the intent data
            // below.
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

            // An empty download tip falls back to the default string resource.
            if (TextUtils.isEmpty(pendingTag)) {
                pendingTag = getResources().getString(StringRes.DEFAULT_DOWNLOAD_TIP);
            }
            hasPendingChange = intent.getBooleanExtra("key_remove_promotion", false);
            if (imageUris == null) {
                imageUris = new ArrayList<>();
                // Without the list, the intent's data URI becomes the single picture, or the list
                // stays empty.
                final Uri imageUri = intent.getData();
                if (imageUri != null) imageUris.add(imageUri);
            }
            if (TextUtils.isEmpty(editorTag)) editorTag = "photoEditor";
            // An empty album name falls back to the launcher's default package.
            if (TextUtils.isEmpty(albumName)) {
                albumName = PhotoEditorLauncher.defaultPackage;
            }

            containEraser = intent.getBooleanExtra("key-contain-eraser", false);
            isLoading = intent.getBooleanExtra("key_is_show_style", false);
            final String editorStyle = intent.getStringExtra("key_editor_style");
            PhotoEditorLauncher.setAppTag(editorStyle);
            // Only "WHITE" selects the white theme; any other value, including none, gives the
            // default colors.
            if ("WHITE".equals(editorStyle)) {
                themeMode = ThemeMode.WHITE;
                backgroundColor = getResources().getColor(ColorRes.WHITE_BACKGROUND);
                accentColor = getResources().getColor(ColorRes.WHITE_ACCENT);
            } else {
                themeMode = ThemeMode.DEFAULT;
                backgroundColor = getResources().getColor(ColorRes.DEFAULT_BACKGROUND);
                accentColor = getResources().getColor(ColorRes.DEFAULT_ACCENT);
            }
            if (imageUris != null) {
                final String editTypeStr = intent.getStringExtra("key_editor_type");
                // A Poster or Splicing type wins over any count. Otherwise one picture gives
                // Single, two to nine give Free when the type is "Free" and Collage otherwise, and
                // more than nine stay None.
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

    private void setupSystemBars() {
        final Window window = getWindow();
        // Full screen and a translucent navigation bar are turned off so the bars can take the
        // theme colors.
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
            // The default theme paints both bars in its accent color.
            if (themeMode == EditorHost.ThemeMode.DEFAULT) {
                window.setNavigationBarColor(ContextCompat.getColor(this, ColorRes.DEFAULT_ACCENT));
                window.setStatusBarColor(ContextCompat.getColor(this, ColorRes.DEFAULT_ACCENT));

            } else {
                // The white theme asks for dark icons on both bars over its light accent color.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                window.setNavigationBarColor(accentColor);
                window.setStatusBarColor(accentColor);
            }
        }
    }

    @Override
    public EditorHost.EditMode getEditMode() {
        return editMode;
    }

    @Override
    public EditorHost.ThemeMode getThemeMode() {
        return themeMode;
    }

    @Override
    public EditorView getEditorView() {
        return editorView;
    }

    @Override
    public FilterProcessor getFilterProcessor() {
        return filterProcessor;
    }

    @Override
    public ToolActions getToolActions() {
        return toolActions;
    }

    @Override
    public void setGestureEnabled(boolean enabled) {
        // Without an editor config the request is ignored.
        if (editorConfig != null) {
            editorConfig.setActive(enabled);
        }
    }

    @Override
    public void editImage(Uri uri) {
        // A new editor opens on the given URI with the same function type, and this one finishes.
        PhotoEditorLauncher.PhotoEditorBuilder builder = new PhotoEditorLauncher.PhotoEditorBuilder(this);
        builder.setImageUri(uri);
        builder.setFunctionType(editorTag);
        builder.build().start();
        finish();
    }

    /**
     * Save results go to the share screen only while it is set and the activity is not
     * destroyed.
     */
    private class ProcessCallback implements SaveListener {

        @Override
        public void onSaveFailed() {
            // The application context is used, so the message can show even while the activity is
            // finishing.
            Toast.makeText(PhotoEditorActivity.this.getApplication(), "Saved Image failed.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSaved(Uri uri) {
            Log.e("PhotoEditorActivity",
                    "onProgress:" + uri + " mSaveProgressListener=" + String.valueOf(PhotoEditorActivity.this.imageLoadListener)
                    + " =" + PhotoEditorActivity.this.isDestroyed());
            // The share screen hears the saved URI only while it is set and the activity is alive.
            if (PhotoEditorActivity.this.imageLoadListener != null && !PhotoEditorActivity.this.isDestroyed()) {
                PhotoEditorActivity.this.imageLoadListener.onImageLoaded(uri);
            }
            // The result is set whether or not the share screen heard the URI.
            onSaveComplete(uri);
        }
    }

    private static class UiHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding a destroyed activity; after it is
         * collected, messages are dropped.
         */
        private final WeakReference<PhotoEditorActivity> activityRef;

        public UiHandler(PhotoEditorActivity activity) {
            // Bound to the main looper, so connectService and progress updates run on the UI
            // thread.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            PhotoEditorActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (message.what) {
                case 1: {
                    try {
                        // A load that throws is only logged, and the screen stays without a
                        // picture.
                        activity.connectService();
                    } catch (Exception e) {
                        Log.e("PhotoEditorActivity", "handleMessage service conn e=" + e.getMessage());
                    }
                    break;
                }
                case 5: {
                    activity.delayPending = false;
                    break;
                }
                default:
                    break;
            }
        }
    }
}
