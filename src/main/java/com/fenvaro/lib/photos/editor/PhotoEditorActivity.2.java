/*
 * Holds the photo editor activity's state and the toolbar listener that turns a tool choice into
 * an on-screen panel. Most listener methods build a new fragment, record it in currentFragment,
 * fill a Bundle from the current editor objects (singleEditor, cropTask, adjustTool,
 * cropController), and pass it to showBottomFragment, showPanelFragment or showPreviewFragment.
 * The toggle methods keep their fragment in a field instead, so a non-null field means the panel
 * is open, and the next call closes it and sets the field back to null. The layout and poster
 * toggles check delayPending: while it is set, they reschedule themselves through the handler and
 * leave the fragments alone. Text entry and stickers first ask ImageUtils.canEdit whether editing
 * may start.
 */
package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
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
import com.fenvaro.lib.photos.editor.adapter.ImageSelectListener;
import com.fenvaro.lib.photos.editor.adapter.ThumbnailAdapter;
import com.fenvaro.lib.photos.editor.callback.EditListener2;
import com.fenvaro.lib.photos.editor.callback.EditorCallback;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.callback.ImageLoadListener;
import com.fenvaro.lib.photos.editor.callback.LayerEditPanel;
import com.fenvaro.lib.photos.editor.callback.ToolbarListener;
import com.fenvaro.lib.photos.editor.crop.AdjustFragment;
import com.fenvaro.lib.photos.editor.crop.BackgroundFragment;
import com.fenvaro.lib.photos.editor.crop.BorderFragment;
import com.fenvaro.lib.photos.editor.crop.ColorAdjustFragment;
import com.fenvaro.lib.photos.editor.crop.ColorTool;
import com.fenvaro.lib.photos.editor.crop.CropAdjustFragment;
import com.fenvaro.lib.photos.editor.crop.CropFragment;
import com.fenvaro.lib.photos.editor.crop.EffectTool;
import com.fenvaro.lib.photos.editor.crop.FilterFragment;
import com.fenvaro.lib.photos.editor.crop.FilterPreviewFragment;
import com.fenvaro.lib.photos.editor.crop.FocusFragment;
import com.fenvaro.lib.photos.editor.crop.LayerEditFragment;
import com.fenvaro.lib.photos.editor.crop.LayoutFragment;
import com.fenvaro.lib.photos.editor.crop.PaddingFragment;
import com.fenvaro.lib.photos.editor.crop.PosterFragment;
import com.fenvaro.lib.photos.editor.crop.ProcessFragment;
import com.fenvaro.lib.photos.editor.crop.ShapeTool;
import com.fenvaro.lib.photos.editor.crop.SkinBeautyFragment;
import com.fenvaro.lib.photos.editor.crop.StyleFragment;
import com.fenvaro.lib.photos.editor.crop.TemplateFragment;
import com.fenvaro.lib.photos.editor.crop.TextEditorFragment;
import com.fenvaro.lib.photos.editor.crop.ToolListFragment;
import com.fenvaro.lib.photos.editor.crop.VignetteFragment;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.indicatorbar.SeekBarListener;
import com.fenvaro.lib.photos.editor.model.ItemModel;
import com.fenvaro.lib.photos.editor.util.ImageUtils;
import com.fenvaro.lib.photos.editor.util.ItemAdapter;
import com.fenvaro.lib.photos.editor.vignette.AdjustTool;
import com.fenvaro.lib.photos.editor.vignette.BackgroundTask;
import com.fenvaro.lib.photos.editor.vignette.CollageEditor;
import com.fenvaro.lib.photos.editor.vignette.CropTask;
import com.fenvaro.lib.photos.editor.vignette.FilterController;
import com.fenvaro.lib.photos.editor.vignette.ImageLayer;
import com.fenvaro.lib.photos.editor.vignette.ResultLayer;
import com.fenvaro.lib.photos.editor.vignette.SplicingEditor;
import com.fenvaro.lib.photos.editor.vignette.ToolSettings;
import com.fenvaro.lib.photos.editor.vignette.VignetteLayer;
import com.fenvaro.lib.photos.editor.vignette.text.ItemHolder;
import com.fenvaro.lib.photos.editor.vignette.text.TextSettings;
import com.fenvaro.lib.photos.editor.vignette.text.editor.TextLayerEditor;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.Layer;
import com.fenvaro.photos.imageprocs.LayerStack;
import ext.common.app.lib.addon.panel.PanelExpandListener;
import ext.common.app.lib.addon.picker.ImagePicker;
import ext.common.app.lib.addon.picker.PickerFactory;
import ext.common.app.lib.addon.picker.PickerRegistry;
import app.sticker.ui.StickerMainFragment;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * Acts as host, callback and listener for many editor components at once. Thumbnails, image
 * selection, clicks, layout changes, layer events and seek-bar changes therefore all reach this
 * one instance and share its fields.
 */
public class PhotoEditorActivity extends AppCompatActivity implements
        EditorHost,
        ThumbnailAdapter.ThumbnailListener,
        ImageSelectListener,
        View.OnClickListener, View.OnLayoutChangeListener, EditorCallback, EditListener2, ImageLayer.LayerListener, SeekBarListener {
    EditorView editorView;
    private String cachePath;
    private ItemAdapter<ItemModel> itemAdapter;
    private CollageEditor collageEditor;
    private CropTask cropTask;
    /**
     * Passed into each ImageLayer that addTextLayer builds. showFilterPreview switches it off with
     * setActive(false) before the filter preview opens.
     */
    private CropEditor editorConfig;
    /**
     * showSticker installs this as the result listener on each ResultLayer in the stack when the
     * sticker panel opens.
     */
    private PanelExpandListener editorResult;
    /**
     * Layer stack the editor works on. addTextLayer appends to it, startTextInput reads its active
     * layer, and showSticker walks through all of its layers by index.
     */
    private LayerStack imageProcessor;
    private SplicingEditor splicingEditor;
    private FilterController filterController;
    ImageButton confirmButton;
    private AdjustTool adjustTool;
    private AppCompatImageView backButton;
    /**
     * Supplies the focus progress, the vignette progress and the bitmap for the filter preview.
     * When it is null, the focus and vignette panels still open without their progress argument,
     * but the filter preview is skipped.
     */
    private VignetteLayer singleEditor;
    private CurveView curveView;
    private ImageLoadListener imageLoadListener;
    /**
     * When present, its crop rect and ratio are copied into colorFragment each time showCrop runs.
     */
    private CropControllerView cropController;
    /**
     * Receives the delayed retry message queued by the layout and poster toggles while
     * delayPending is set. When it is null, those toggles go ahead at once even if a delay is
     * pending.
     */
    private Handler handler;
    /**
     * startTextInput empties this field, makes it focusable and brings up the soft keyboard for
     * it.
     */
    private EditText textInput;
    private AppCompatTextView titleView;
    private LinearLayout bottomBar;
    private IndicatorSeekBar indicatorSeekBar;
    private ToolListFragment toolListFragment;
    private LinearLayout bottomToolbar;
    private InputMethodManager inputMethodManager;
    EditorScrollView scrollView;
    /**
     * Passed to ColorAdjustFragment.newInstance each time addTextLayer creates an adjustment
     * panel.
     */
    private boolean containEraser;
    private ProcessFragment processFragment;
    /**
     * Non-null only while the adjust panel is open. toggleAdjustPanel uses it as its open/closed
     * flag and sets it back to null when closing.
     */
    private AdjustFragment adjustFragment;
    /**
     * Open/closed flag for toggleCropPanel. It is non-null only between an opening call and the
     * next closing call.
     */
    private CropFragment cropFragment;
    private FrameLayout fragmentContainerMiddle;
    /**
     * Open/closed flag for toggleColorPanel. showBackground also removes this panel and sets the
     * field to null, so the next toggle opens a fresh one.
     */
    private ColorTool cropPanel;
    /**
     * Created on the first showCrop call and reused afterwards. Its crop rect and ratio are
     * refreshed on each reuse when cropController exists.
     */
    private CropAdjustFragment colorFragment;
    private LayerEditPanel layerEditPanel;
    /**
     * Replaced by a new instance on every addTextLayer call, so it always refers to the panel for
     * the most recently added text layer.
     */
    ColorAdjustFragment adjustFragment2;
    /**
     * Open/closed flag for toggleBorderPanel.
     */
    private BorderFragment borderFragment;
    FrameLayout bottomContainer4;
    private EffectTool contrastFragment;
    private StyleFragment styleFragment;
    /**
     * Poster panel. It is created on the first togglePosterPanel call; later calls expand or hide
     * this same instance instead of replacing it.
     */
    private PosterFragment colorPanel;
    /**
     * Set only in Poster mode, by showLayerEdit and showTemplate, alongside currentFragment.
     */
    private Fragment currentFragment2;
    private PaddingFragment paddingFragment;
    private FrameLayout fragmentContainer2;
    /**
     * Layout panel. It is created on the first toggleLayoutPanel call and then expanded or hidden
     * in place; startTextInput hides it before text entry.
     */
    private LayoutFragment borderFragment2;
    private TextEditorFragment textEditorFragment;
    /**
     * When non-null, its size is passed to the layout panel as splicingImageSize and to the poster
     * panel as posterImageSize. It is also handed to canEdit.
     */
    private ArrayList<Uri> imageUris;
    private BackgroundTask backgroundTask;
    private String editorTitle;
    private int currentIndex;
    private SharedPreferences preferences;
    private ConstraintLayout rootLayout;
    private String albumName;
    private Toolbar toolbar;
    private String cachePath2;
    private AppCompatImageView cancelButton;
    private String downloadTipTitle;
    /**
     * The toggle and background methods call i() on this to get the transaction object they
     * configure.
     */
    private androidx.fragment.app.k_2 fragmentManager;
    private String pendingTag;
    private ItemHolder itemHolder;
    private boolean editingLocked = false;
    /**
     * Most recently opened panel. After a toggle closes its panel, this still refers to the closed
     * fragment, because the close branches never reassign it.
     */
    private Fragment currentFragment = null;
    /**
     * Splicing mode makes startTextInput re-center the scroll view. Poster mode makes
     * showLayerEdit and showTemplate also fill currentFragment2.
     */
    EditorHost.EditMode editMode = EditorHost.EditMode.None;
    private EditorHost.ThemeMode themeMode = EditorHost.ThemeMode.DEFAULT;
    private String editorTag = "photoEditor";
    /**
     * Starts at -1 and is passed unchanged to canEdit by the text and sticker entry points.
     */
    private int selectedIndex = -1;
    private boolean isCropping = false;
    private long lastClickTime = -1L;
    private boolean isEdited = false;
    /**
     * Set by showCrop only when that call hid a back button that was visible.
     */
    private boolean backHiddenByCrop = false;
    private boolean backVisibleBeforeEdit = false;
    /**
     * Used to fill the layout, poster, border and color panels with the current layout position.
     */
    private int layoutSelectPosition = 0;
    /**
     * Used to fill the adjust panel when toggleAdjustPanel opens it.
     */
    private int radioSelectPosition = 0;
    /**
     * Count of text layers added. Each new TextLayerEditor receives its value before it is
     * incremented.
     */
    private int layerCount = 0;
    private boolean isSaved = false;
    /**
     * Records, before showBackground hides the back button, whether that button was visible.
     */
    private boolean backVisibleBeforeBackground = false;
    /**
     * showFocus clears this flag, and nothing in this listener sets it back to true.
     */
    private boolean isFilterOn = true;
    /**
     * Written through setPanelDelayed and read through isPanelDelayed. While it is true, the
     * layout and poster toggles only reschedule themselves.
     */
    private boolean delayPending = false;
    private int backgroundColor = -16777216;
    private int accentColor = -1;
    private boolean isLimitedMode = false;
    /**
     * Written only through the listener's setMultiTouch.
     */
    private boolean isMultiTouch = false;
    private ToolbarListener toolListener = new ToolbarListener() {
        @Override
        public void showFilter() {
            // A new FilterFragment is built on every call, so no panel state carries over from an
            // earlier opening.
            FilterFragment filterFragment = new FilterFragment();
            currentFragment = filterFragment;
            showBottomFragment(filterFragment);
        }

        @Override
        public void showFocus() {
            // Opening focus clears isFilterOn before the panel is shown.
            isFilterOn = false;
            Fragment focusFragment = new FocusFragment();
            currentFragment = focusFragment;
            // Without singleEditor, the focus panel opens with no focusProgress argument.
            if (singleEditor != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("focusProgress", singleEditor.getFocusProgress());
                focusFragment.setArguments(bundle);
            }
            showBottomFragment(focusFragment);
        }

        @Override
        public void startTextInput() {
            // canEdit receives the whole editor context: tag, album, cache paths, tip title,
            // pending tag, image list, selected index, mode name, title and limited flag. When it
            // returns false, the method returns before any text state changes.
            if (!ImageUtils.canEdit(PhotoEditorActivity.this, editorTag,
                    albumName,
                    cachePath2,
                    downloadTipTitle,
                    pendingTag,
                    imageUris,
                    cachePath,
                    selectedIndex,
                    editMode.toString(), editorTitle, isLimitedMode)) {
                return;
            }
            // An open layout panel is hidden before text entry begins.
            if (borderFragment2 != null) {
                borderFragment2.hidePanel(200, true);
            }
            // Sets isCropping and makes the middle container invisible before the input field
            // takes focus.
            isCropping = true;
            fragmentContainerMiddle.setVisibility(View.INVISIBLE);
            // Text settings are touched only when the active layer is a ToolSettings and has
            // settings. Option 16 is applied, and refresh is called after it.
            Layer layer = imageProcessor.getActiveLayer();
            if (layer instanceof ToolSettings) {
                TextSettings settings = ((ToolSettings) layer).getTextSettings();
                if (settings != null) {
                    settings.applyOption(16);
                    settings.refresh();
                }
            }
            // The field is emptied and made focusable in both touch and non-touch modes before
            // focus is requested. A view that is not focusable cannot take focus, so the keyboard
            // would then have no target.
            textInput.setText("");
            textInput.setFocusable(true);
            textInput.setFocusableInTouchMode(true);
            textInput.requestFocus();
            inputMethodManager.showSoftInput(textInput, 0);
            // The localized hint goes to the field and, through updateTextLayer, to the text
            // layer, so both show the same placeholder text.
            SpannableStringBuilder hint = new SpannableStringBuilder(getResources().getString(StringRes.inputHint));
            textInput.setHint(hint);
            updateTextLayer(hint);
            // Example: an editor height of 3000 and a scroll view height of 1000 give scrollY 1500
            // - 500 = 1000, which lines the content midpoint up with the view midpoint.
            if (editMode == EditorHost.EditMode.Splicing) {
                // center the editor content in the scroll view
                scrollView.setScrollY(editorView.getEditorHeight() / 2 - scrollView.getHeight() / 2);
            }
        }

        @Override
        public void toggleLayoutPanel(boolean isExpand) {
            // while a panel animation is pending, retry later through the handler
            if (delayPending && handler != null) {
                // Removing message 5 before sending it keeps at most one retry queued, so rapid
                // toggles collapse into a single retry 500 ms later. The retry carries no isExpand
                // value.
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(5, 500L);
                return;
            }
            // From here on, the method runs only when no delay is pending or there is no handler.
            androidx.fragment.app.r trans = fragmentManager.i();
            // An existing layout panel is changed in place. Controls are made visible before the
            // panel expands, and hidden before it hides, with 200 passed to both calls.
            if (borderFragment2 != null) {
                if (isExpand) {
                    borderFragment2.expandPanel(200);
                    setControlsVisible(true);
                } else {
                    setControlsVisible(false);
                    borderFragment2.hidePanel(200, true);
                }
            } else {
                // On first use, the layout panel is created with the current layout position and,
                // when imageUris exists, the number of images to splice. It then becomes
                // currentFragment.
                setControlsVisible(true);
                borderFragment2 = new LayoutFragment();
                currentFragment = borderFragment2;
                fragmentContainer2.setBackgroundColor(0);
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", layoutSelectPosition);
                if (imageUris != null) {
                    bundle.putInt("splicingImageSize", imageUris.size());
                }
                borderFragment2.setArguments(bundle);
                trans.t(AnimRes.slideIn, AnimRes.slideOut);
                trans.r(IdRes.fragmentContainer, borderFragment2);
            }
            trans.j();
        }

        @Override
        public void showShape() {
            ShapeTool shapeFragment = new ShapeTool();
            currentFragment = shapeFragment;
            showBottomFragment(shapeFragment);
        }

        @Override
        public void pickImage() {
            // Picker lookup does nothing when no factory is registered or the factory returns no
            // picker. Otherwise the pick request carries this activity, null, 1 and 1.
            PickerFactory factory = PickerRegistry.getFactory();
            if (factory != null) {
                ImagePicker picker = factory.getPicker();
                if (picker != null) {
                    picker.pick(PhotoEditorActivity.this, null, 1, 1);
                }
            }
        }

        @Override
        public void showSkinBeauty() {
            SkinBeautyFragment skinBeautyFragment = new SkinBeautyFragment();
            currentFragment = skinBeautyFragment;
            showBottomFragment(skinBeautyFragment);
        }

        @Override
        public void showSticker() {
            // Same canEdit check as startTextInput. When it refuses, no sticker panel is created.
            if (!ImageUtils.canEdit(PhotoEditorActivity.this, editorTag,
                    albumName,
                    cachePath2,
                    downloadTipTitle,
                    pendingTag,
                    imageUris,
                    cachePath,
                    selectedIndex,
                    editMode.toString(), editorTitle, isLimitedMode)) {
                return;
            }
            StickerMainFragment stickerFragment = new StickerMainFragment();
            // The theme name and both colors are set on the sticker fragment before it is shown.
            stickerFragment.setTheme(themeMode.toString(), backgroundColor, accentColor);
            currentFragment = stickerFragment;
            // The data holder is attached before showPanelFragment, so the fragment already has it
            // when it is displayed.
            setDataHolder(stickerFragment);
            showPanelFragment(stickerFragment);
            // Each ResultLayer in the stack at this moment gets editorResult as its listener.
            // Layers added afterwards are not covered by this loop.
            int size = imageProcessor.size();
            for (int index = 0; index < size; index++) {
                Layer layer = imageProcessor.getLayer(index);
                if (layer instanceof ResultLayer) {
                    ((ResultLayer) layer).setResultListener(editorResult);
                }
            }
        }

        @Override
        public boolean isPanelDelayed() {
            return delayPending;
        }

        @Override
        public void addTextLayer() {
            // The whole sequence runs inside a try that swallows ConcurrentModificationException.
            // If that exception occurs, the steps already done stay in effect and the later ones
            // are skipped.
            try {
                // The new layer is not draggable but is touchable, sends gestures to itemListener,
                // and has adjustment enabled only when an adjustTool exists.
                ImageLayer stickerLayer = new ImageLayer(PhotoEditorActivity.this, editorConfig);
                stickerLayer.setListener(PhotoEditorActivity.this);
                stickerLayer.setDraggable(false);
                stickerLayer.setTouchable(true);
                stickerLayer.setGestureListener(itemListener);
                stickerLayer.setAdjustEnabled(adjustTool != null);
                // layerCount is handed to the editor before it is incremented, so the first text
                // layer gets 0, the second gets 1, and so on.
                TextLayerEditor editor = new TextLayerEditor(stickerLayer, layerCount);
                editor.setAutoFit(true);
                editor.setCropListener(cropListener);
                stickerLayer.setEditor(editor);
                stickerLayer.setVisibility(0);
                imageProcessor.addLayer(stickerLayer);
                // updateLayers receives the index of the layer just added. With three layers
                // before the add, size becomes 4 and the index is 3.
                int size = imageProcessor.size();
                imageProcessor.updateLayers(size - 1);
                layerCount++;
                // A new ColorAdjustFragment is registered through setPendingEditor before it is
                // shown as the bottom panel.
                adjustFragment2 = ColorAdjustFragment.newInstance(containEraser);
                setPendingEditor(adjustFragment2);
                currentFragment = adjustFragment2;
                showBottomFragment(adjustFragment2);
                // The back button is hidden here without recording its earlier visibility, unlike
                // in showCrop and showBackground.
                if (backButton.getVisibility() == View.VISIBLE) {
                    backButton.setVisibility(View.GONE);
                }
            } catch (ConcurrentModificationException ignored) {
            }
        }

        @Override
        public void showCrop() {
            // The crop adjustment panel is kept between calls; only the first call creates it.
            if (colorFragment == null) {
                colorFragment = new CropAdjustFragment();
            }
            if (cropController != null) {
                colorFragment.setCropRect(cropController.getCropRectF());
                colorFragment.setCropRatio(cropController.getCropRatio());
            }
            currentFragment = colorFragment;
            showBottomFragment(colorFragment);
            // backHiddenByCrop is set only when this call actually hid a visible back button, so
            // the flag shows that the crop panel is what hid it.
            if (backButton.getVisibility() == View.VISIBLE) {
                backHiddenByCrop = true;
                backButton.setVisibility(View.GONE);
            }
            setProcessorsVisible(true);
        }

        @Override
        public void showLayerEdit() {
            LayerEditFragment layerEditFragment = new LayerEditFragment();
            layerEditPanel = layerEditFragment;
            currentFragment = layerEditFragment;
            // In Poster mode, the layer edit panel is also remembered in currentFragment2.
            if (editMode == EditorHost.EditMode.Poster) {
                currentFragment2 = layerEditFragment;
            }
            showBottomFragment(layerEditFragment);
        }

        @Override
        public void showFreeBackground() {
            contrastFragment = new EffectTool();
            currentFragment = contrastFragment;
            // When cropTask exists, the free background settings are copied from it: the
            // background and color positions, the path, and the show-color and custom-image flags.
            // Without cropTask, the panel opens with no arguments.
            if (cropTask != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("freeBgPosition", cropTask.getFreeBgPosition());
                bundle.putInt("freeColorPosition", cropTask.getFreeColorPosition());
                bundle.putString("freePath", cropTask.getFreePath());
                bundle.putBoolean("isShowColor", cropTask.isShowColor());
                bundle.putBoolean("isCustomImage", cropTask.isCustomImage());
                contrastFragment.setArguments(bundle);
            }
            // Unlike most panels here, this one goes to showPreviewFragment rather than the bottom
            // slot.
            showPreviewFragment(contrastFragment);
        }

        @Override
        public void showVignette() {
            Fragment vignetteFragment = new VignetteFragment();
            currentFragment = vignetteFragment;
            if (singleEditor != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("vignetteProgress", singleEditor.getVignetteProgress());
                vignetteFragment.setArguments(bundle);
            }
            showBottomFragment(vignetteFragment);
        }

        @Override
        public void toggleCropPanel() {
            // Toggle keyed on cropFragment. The close branch uses only the slideOut resource and
            // sets the field to null. The open branch fills the border widths and the regular flag
            // from adjustTool when one exists.
            androidx.fragment.app.r trans = fragmentManager.i();
            if (cropFragment != null) {
                trans.t(0, AnimRes.slideOut);
                trans.q(cropFragment);
                cropFragment = null;
            } else {
                cropFragment = new CropFragment();
                currentFragment = cropFragment;
                if (adjustTool != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("outerBorderWidth", adjustTool.getOuterBorderWidth());
                    bundle.putInt("innerBorderWidth", adjustTool.getInnerBorderWidth());
                    bundle.putInt("filletBorderWidth", adjustTool.getFilletBorderWidth());
                    bundle.putBoolean("isRegular", adjustTool.isRegular());
                    cropFragment.setArguments(bundle);
                }
                trans.t(AnimRes.slideIn, AnimRes.slideOut);
                trans.r(IdRes.fragmentContainer, cropFragment);
            }
            trans.j();
            // After a close, currentFragment still refers to the crop fragment just removed, so
            // that is what updateNavigationVisibility receives.
            updateNavigationVisibility(currentFragment);
        }

        @Override
        public void toggleBorderPanel() {
            // Same toggle pattern keyed on borderFragment, filled only with layoutSelectPosition.
            // Unlike the crop, adjust and color toggles, it does not call
            // updateNavigationVisibility.
            androidx.fragment.app.r trans = fragmentManager.i();
            if (borderFragment != null) {
                trans.t(0, AnimRes.slideOut);
                trans.q(borderFragment);
                borderFragment = null;
            } else {
                borderFragment = new BorderFragment();
                currentFragment = borderFragment;
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", layoutSelectPosition);
                borderFragment.setArguments(bundle);
                trans.t(AnimRes.slideIn, AnimRes.slideOut);
                trans.r(IdRes.fragmentContainer, borderFragment);
            }
            trans.j();
        }

        @Override
        public void toggleAdjustPanel() {
            // Toggle keyed on adjustFragment. Opening fills radioSelectPosition, and the
            // navigation update follows in both branches.
            androidx.fragment.app.r trans = fragmentManager.i();
            if (adjustFragment != null) {
                trans.t(0, AnimRes.slideOut);
                trans.q(adjustFragment);
                adjustFragment = null;
            } else {
                adjustFragment = new AdjustFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("radioSelectPosition", radioSelectPosition);
                adjustFragment.setArguments(bundle);
                currentFragment = adjustFragment;
                trans.t(AnimRes.slideIn, AnimRes.slideOut);
                trans.r(IdRes.fragmentContainer, adjustFragment);
            }
            trans.j();
            updateNavigationVisibility(currentFragment);
        }

        @Override
        public void showFilterPreview() {
            // editorConfig is switched off before the bitmap is checked, so it stays inactive even
            // when no preview opens.
            if (editorConfig != null) {
                editorConfig.setActive(false);
            }
            if (singleEditor != null) {
                Bitmap bitmap = singleEditor.getBitmap();
                if (bitmap != null) {
                    FilterPreviewFragment filterPreviewFragment = new FilterPreviewFragment();
                    if (singleEditor != null) {
                        filterPreviewFragment.setBitmap(bitmap);
                    }
                    currentFragment = filterPreviewFragment;
                    showBottomFragment(filterPreviewFragment);
                }
            }
        }

        @Override
        public void showBackground() {
            // An open color panel is removed first, so a later toggleColorPanel call starts from
            // the closed state.
            if (cropPanel != null) {
                androidx.fragment.app.r trans = fragmentManager.i();
                trans.q(cropPanel);
                trans.j();
                cropPanel = null;
            }
            // The back button's visibility is recorded before this method hides it.
            backVisibleBeforeBackground = backButton.getVisibility() == View.VISIBLE;
            BackgroundFragment backgroundFragment = new BackgroundFragment();
            currentFragment = backgroundFragment;
            showBottomFragment(backgroundFragment);
            backButton.setVisibility(View.GONE);
        }

        @Override
        public void togglePosterPanel(boolean isExpand) {
            // while a panel animation is pending, retry later through the handler
            if (delayPending && handler != null) {
                // Same single-retry rescheduling as the layout toggle. The isExpand argument is
                // not kept for the retry.
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(5, 500L);
                return;
            }
            androidx.fragment.app.r trans = fragmentManager.i();
            // An existing poster panel is expanded or hidden in place. The first call creates it
            // with the layout position and, when imageUris exists, posterImageSize.
            if (colorPanel != null) {
                if (isExpand) {
                    colorPanel.expandPanel(200);
                    setControlsVisible(true);
                } else {
                    setControlsVisible(false);
                    colorPanel.hidePanel(200, true);
                }
            } else {
                setControlsVisible(true);
                colorPanel = new PosterFragment();
                currentFragment = colorPanel;
                fragmentContainer2.setBackgroundColor(0);
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", layoutSelectPosition);
                if (null != imageUris) {
                    bundle.putInt("posterImageSize", imageUris.size());
                }
                colorPanel.setArguments(bundle);
                trans.t(AnimRes.slideIn, AnimRes.slideOut);
                trans.r(IdRes.fragmentContainer, colorPanel);
            }
            trans.j();
        }

        @Override
        public void setMultiTouch(boolean multiTouch) {
            isMultiTouch = multiTouch;
        }

        @Override
        public void setPanelDelayed(boolean delayed) {
            delayPending = delayed;
        }

        @Override
        public void showTemplate() {
            // In Poster mode, the template panel is also remembered in currentFragment2.
            TemplateFragment templateFragment = new TemplateFragment();
            currentFragment = templateFragment;
            if (editMode == EditorHost.EditMode.Poster) {
                currentFragment2 = templateFragment;
            }
            showBottomFragment(templateFragment);
            // The selection icon is hidden only after the template panel has been handed to
            // showBottomFragment.
            hideSelectionIcon();
        }

        @Override
        public void toggleColorPanel() {
            // Toggle keyed on cropPanel, a ColorTool. Opening fills layoutSelectPosition, and
            // closing sets the field to null so the next call reopens a fresh panel.
            androidx.fragment.app.r trans = fragmentManager.i();
            if (cropPanel != null) {
                trans.t(0, AnimRes.slideOut);
                trans.q(cropPanel);
                cropPanel = null;
            } else {
                cropPanel = new ColorTool();
                currentFragment = cropPanel;
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", layoutSelectPosition);
                cropPanel.setArguments(bundle);
                trans.t(AnimRes.slideIn, AnimRes.slideOut);
                trans.r(IdRes.fragmentContainer, cropPanel);
            }
            trans.j();
            updateNavigationVisibility(currentFragment);
        }
    };
}
