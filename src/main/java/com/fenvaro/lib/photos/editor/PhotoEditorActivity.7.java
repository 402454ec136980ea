/*
 * Hosts the photo editor screen and routes events from its tool panels, sliders and seek bars into
 * edits on the selected item and on a stack of image layers. The anonymous listener fields are the
 * entry points. Slider actions change the selected item held in itemHolder. Vignette and
 * white-balance events go to the VignetteLayer in singleEditor. Overlay, brush and eraser events
 * act on whichever OverlayLayer is active in the LayerStack held in imageProcessor. Edits that
 * need rendering are turned into tasks and passed to submitTask, and many handlers make backButton
 * visible once something has changed.
 */
package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.adapter.EditTask;
import com.fenvaro.lib.photos.editor.adapter.ImageAdapter;
import com.fenvaro.lib.photos.editor.adapter.ItemCallback;
import com.fenvaro.lib.photos.editor.brush.BrushItem;
import com.fenvaro.lib.photos.editor.contract.EditListener;
import com.fenvaro.lib.photos.editor.contract.EditorCallback;
import com.fenvaro.lib.photos.editor.contract.EditorHost;
import com.fenvaro.lib.photos.editor.contract.EditorListener;
import com.fenvaro.lib.photos.editor.contract.PreviewListener;
import com.fenvaro.lib.photos.editor.contract.ProgressListener;
import com.fenvaro.lib.photos.editor.contract.ResultCallback;
import com.fenvaro.lib.photos.editor.contract.SeekListener;
import com.fenvaro.lib.photos.editor.contract.SliderListener;
import com.fenvaro.lib.photos.editor.contract.TaskFactory;
import com.fenvaro.lib.photos.editor.contract.WhiteBalanceListener;
import com.fenvaro.lib.photos.editor.fragment.AdjustFragment;
import com.fenvaro.lib.photos.editor.fragment.BorderFragment;
import com.fenvaro.lib.photos.editor.fragment.ColorFragment;
import com.fenvaro.lib.photos.editor.fragment.DrawFragment;
import com.fenvaro.lib.photos.editor.fragment.EffectFragment;
import com.fenvaro.lib.photos.editor.fragment.LayoutFragment;
import com.fenvaro.lib.photos.editor.fragment.MainFragment;
import com.fenvaro.lib.photos.editor.fragment.OverlayFragment;
import com.fenvaro.lib.photos.editor.fragment.TextFragment;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.indicatorbar.OnSeekChangeListener;
import com.fenvaro.lib.photos.editor.overlay.OverlaySource;
import com.fenvaro.lib.photos.editor.overlay.OverlayTask;
import com.fenvaro.lib.photos.editor.render.EditorRenderer;
import com.fenvaro.lib.photos.editor.vignette.AdjustLayer;
import com.fenvaro.lib.photos.editor.vignette.BackgroundLayer;
import com.fenvaro.lib.photos.editor.vignette.BlurLayer;
import com.fenvaro.lib.photos.editor.vignette.CollageLayer;
import com.fenvaro.lib.photos.editor.vignette.CropLayer;
import com.fenvaro.lib.photos.editor.vignette.FilterLayer;
import com.fenvaro.lib.photos.editor.vignette.LayerController;
import com.fenvaro.lib.photos.editor.vignette.OverlayLayer;
import com.fenvaro.lib.photos.editor.vignette.PosterLayer;
import com.fenvaro.lib.photos.editor.vignette.SplicingLayer;
import com.fenvaro.lib.photos.editor.vignette.TransformLayer;
import com.fenvaro.lib.photos.editor.vignette.VignetteLayer;
import com.fenvaro.lib.photos.editor.vignette.item.BitmapItem;
import com.fenvaro.lib.photos.editor.vignette.item.EditableItem;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imagefilters.OverlayFilter;
import com.fenvaro.photos.imagefilters.VignetteFilter;
import com.fenvaro.photos.imagefilters.flip.FlipMode;
import com.fenvaro.photos.imageprocs.ImageRequest;
import com.fenvaro.photos.imageprocs.Layer;
import com.fenvaro.photos.imageprocs.LayerStack;
import extension.common.android.base.material.model.MaterialItem;
import extension.common.android.base.media.panel.PanelExpandListener;
import extension.common.android.base.media.picker.ImagePicker;
import extension.common.android.base.media.picker.PickerFactory;
import extension.common.android.base.media.picker.PickerRegistry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity itself is the host, click, layout-change, editor, layer-controller and seek-change
 * callback, while the tool panels talk to the listener objects stored in the fields below.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorHost,
        ImageAdapter.ImageSelectListener, ItemCallback, View.OnClickListener,
        View.OnLayoutChangeListener, EditorCallback, EditorListener, LayerController.Callback,
        OnSeekChangeListener {
    EditorView editorView;
    private String pendingTag;
    private RecyclerView recyclerView;
    private FrameLayout topContainer;
    private float currentItemScale;
    private FrameLayout bottomContainer;
    private EditorRenderer editorRenderer;
    private FilterLayer filterLayer;
    private CropLayer cropLayer;
    EditorGestureFrameLayout gestureLayout;
    private CropEditor editorConfig;
    private AdjustLayer adjustPanel;
    private PanelExpandListener editorResult;
    private CollageController collageController;
    private PosterLayer posterEditor;
    /**
     * Layer stack that receives every new background and overlay layer, and whose active layer is
     * checked by each overlay edit handler; those handlers dereference it without a null check, so
     * it must be set before any panel event arrives.
     */
    private LayerStack imageProcessor;
    private CollageLayer collageEditor;
    private EditorHelper editorHelper;
    private SplicingLayer splicingEditor;
    private ImageButton undoButton;
    private BlurLayer blurTool;
    ImageButton redoButton;
    ImageButton nextButton;
    /**
     * Receives the new flip mode chosen by the flip handlers, which call it without a null check
     * whenever an item is selected.
     */
    private TransformLayer adjustTool;
    private AppCompatImageView backButton;
    /**
     * Vignette layer that seekListener and wbListener drive; every use here is guarded by a null
     * check, so events arriving before it exists are dropped.
     */
    private VignetteLayer singleEditor;
    private CurveView curveView;
    private PreviewListener previewListener;
    private CropControllerView cropController;
    private OverlayFragment overlayFragment;
    private IndicatorSeekBar indicatorSeekBar;
    private AppCompatTextView titleText2;
    private LayoutFragment layoutFragment;
    private LinearLayout bottomToolbar;
    private MainFragment mainFragment;
    private AdjustFragment adjustFragment;
    private ColorFragment colorFragment;
    private DrawFragment drawFragment;
    EffectFragment effectFragment;
    private TextFragment textFragment;
    private BorderFragment borderFragment;
    private ArrayList<Uri> imageUris;
    private BackgroundLayer backgroundTask;
    private SharedPreferences preferences;
    private ConstraintLayout rootLayout;
    private Toolbar toolbar;
    private AppCompatImageView backButton2;
    private androidx.fragment.app.k_2 fragmentManager;
    private String cachePath;
    /**
     * Currently selected editable item; null means nothing is selected, and the slider handlers
     * then return without changing anything.
     */
    private EditableItem itemHolder;
    private boolean editingLocked = false;
    /**
     * Decides the bottom toolbar colour when the seek bar appears: transparent in DEFAULT mode,
     * otherwise the editor_panel_background colour.
     */
    private EditorHost.ThemeMode editMode2 = EditorHost.ThemeMode.DEFAULT;
    private String editorTag = "photoEditor";
    private int selectedIndex = -1;
    private boolean hasPendingChange = false;
    private long lastClickTime = -1L;
    private int maxSize = 1920;
    /**
     * Set to true once a material overlay layer has been added in onMaterialSelected.
     */
    private boolean hasResult = false;
    private boolean isPrepared = false;
    /**
     * Set to true when the image picker is requested, even if no picker is available.
     */
    private boolean adShown = false;
    /**
     * While busy is true, the apply and cancel callbacks of toolListener3 leave backButton
     * visible.
     */
    private boolean busy = false;
    private boolean isFilterOn = true;
    /**
     * Written by the panel and seek-bar state callbacks of progressListener.
     */
    private boolean isHistoryOpen = false;
    private boolean isColorPickerVisible = false;

    /**
     * Slider actions on the selected item: rotate, flip, zoom, colour reset and picking a new
     * image; all except onPickImage do nothing when itemHolder is null.
     */
    private SliderListener sliderListener = new SliderListener() {
        // Increases the current item's rotation by 5
        @Override
        public void onRotateRight() {
            // With no item selected the button has no effect, and backButton keeps whatever
            // visibility it had.
            if (itemHolder != null) {
                // The 5 degree step starts from the item's own rotation, so 30 becomes 35.
                currentItemScale = itemHolder.getRotation();
                currentItemScale = currentItemScale + 5.0f;
                itemHolder.setRotation(currentItemScale);
                itemHolder.refresh();
                backButton.setVisibility(View.VISIBLE);
            }
        }

        // Toggles the horizontal part of the flip mode, keeping the vertical part
        @Override
        public void onFlipHorizontal() {
            if (itemHolder == null) return;
            // The current mode is read from the item and the new one is set through adjustTool, so
            // VERTICAL becomes BOTH, HORIZONTAL becomes NONE, BOTH becomes VERTICAL and NONE
            // becomes HORIZONTAL.
            if (itemHolder.getFlipMode() == FlipMode.VERTICAL) {
                adjustTool.setFlipMode(FlipMode.BOTH);
            } else {
                if (itemHolder.getFlipMode() == FlipMode.HORIZONTAL) {
                    adjustTool.setFlipMode(FlipMode.NONE);
                } else {
                    if (itemHolder.getFlipMode() == FlipMode.BOTH) {
                        adjustTool.setFlipMode(FlipMode.VERTICAL);
                    } else {
                        if (itemHolder.getFlipMode() == FlipMode.NONE) {
                            adjustTool.setFlipMode(FlipMode.HORIZONTAL);
                        }
                    }
                }
            }
            // backButton is shown even when the item's mode matched none of the four cases and no
            // flip mode was set.
            backButton.setVisibility(View.VISIBLE);
        }

        // Toggles the vertical part of the flip mode, keeping the horizontal part
        @Override
        public void onFlipVertical() {
            if (itemHolder == null) return;
            // Mirror of the horizontal toggle: HORIZONTAL becomes BOTH, VERTICAL becomes NONE,
            // BOTH becomes HORIZONTAL and NONE becomes VERTICAL.
            if (itemHolder.getFlipMode() == FlipMode.HORIZONTAL) {
                adjustTool.setFlipMode(FlipMode.BOTH);
            } else {
                if (itemHolder.getFlipMode() == FlipMode.VERTICAL) {
                    adjustTool.setFlipMode(FlipMode.NONE);
                } else {
                    if (itemHolder.getFlipMode() == FlipMode.BOTH) {
                        adjustTool.setFlipMode(FlipMode.HORIZONTAL);
                    } else {
                        if (itemHolder.getFlipMode() == FlipMode.NONE) {
                            adjustTool.setFlipMode(FlipMode.VERTICAL);
                        }
                    }
                }
            }
            backButton.setVisibility(View.VISIBLE);
        }

        // Decreases the current item's rotation by 5
        @Override
        public void onRotateLeft() {
            if (itemHolder != null) {
                // The angle is not wrapped here, so a rotation of 0 becomes -5 and a further press
                // gives -10.
                currentItemScale = itemHolder.getRotation();
                currentItemScale = currentItemScale - 5.0f;
                itemHolder.setRotation(currentItemScale);
                itemHolder.refresh();
                backButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public float onZoomIn() {
            // Returns 0 when no item is selected; otherwise it shows backButton first and returns
            // whatever the item's zoomIn reports.
            float value = 0.0f;
            if (itemHolder != null){
                backButton.setVisibility(View.VISIBLE);
                value = itemHolder.zoomIn();
            }
            return value;
        }

        @Override
        public void onPickImage() {
            // The flag is set before the registry lookup, so it becomes true even when no factory
            // or picker exists.
            adShown = true;
            PickerFactory factory = PickerRegistry.getFactory();
            // If the registry has no factory, or the factory has no picker, the request ends
            // silently and nothing opens.
            if (factory != null) {
                ImagePicker picker = factory.getPicker();
                if (picker != null) {
                    picker.open(PhotoEditorActivity.this,
                            null, 4, 1);
                }
            }
        }

        @Override
        public float onZoomOut() {
            float value = 0.0f;
            if (itemHolder != null){
                backButton.setVisibility(View.VISIBLE);
                value = itemHolder.zoomOut();
            }
            return value;
        }

        @Override
        public void onResetColor() {
            if (itemHolder != null) {
                // Resets the item to the editor_item_color resource and, when adjustTool exists,
                // marks that layer's colour as changed.
                int color = getResources().getColor(R.color.editor_item_color);
                itemHolder.setColor(color);
                if (adjustTool != null) {
                    adjustTool.setColorChanged(true);
                }
            }
        }
    };

    /**
     * Apply and cancel callbacks for the background tool, whose layer is created the first time a
     * change is applied.
     */
    private ResultCallback toolListener3 = new ResultCallback() {
        @Override
        public void onCancel() {
            if (backgroundTask != null) {
                // Cancel reverts the background layer only if one was created earlier; before the
                // first apply there is nothing to restore.
                backgroundTask.restore();
            }
            // backButton is hidden only when no other operation has marked the activity busy.
            if (!busy) {
                backButton.setVisibility(View.GONE);
                busy = false;
            }
        }

        @Override
        public void onApply() {
            if (editorView != null) {
                EditTask item;
                // Reuses the existing background layer if there is one; otherwise it builds one
                // from editorConfig, takes its task, sets its type to 4 and adds it to the stack.
                if (backgroundTask != null) {
                    item = backgroundTask.createTask();
                } else {
                    backgroundTask = new BackgroundLayer(PhotoEditorActivity.this,
                            editorConfig);
                    item = backgroundTask.createTask();
                    backgroundTask.setType(4);
                    // updateLayers runs only when the stack accepts the new layer, that is when
                    // addLayer returns true.
                    if (imageProcessor.addLayer(backgroundTask)) {
                        imageProcessor.updateLayers(1);
                    }
                }
                // A null task means there is nothing to render, so nothing is submitted; if
                // editorView is null the whole apply step is skipped, but the backButton handling
                // below still runs.
                if (item != null) {
                    submitTask(item);
                }
            }
            if (!busy) {
                backButton.setVisibility(View.GONE);
                busy = false;
            }
        }
    };

    /**
     * Forwards vignette seek-bar events to singleEditor, passing the fromUser flag through
     * unchanged.
     */
    private SeekListener seekListener = new SeekListener() {
        @Override
        public void onProgressChanged(int progress, boolean fromUser) {
            if (singleEditor != null) {
                singleEditor.setVignetteProgress(progress, fromUser);
            }
        }

        @Override
        public void onShowVignette() {
            if (singleEditor != null) {
                singleEditor.setVignetteVisible(true);
            }
        }

        @Override
        public void onVignetteVisibilityChanged(boolean touching) {
            // Unlike onShowVignette, which always shows the vignette, this follows the touching
            // flag, so releasing the control hides it again.
            if (singleEditor != null) {
                singleEditor.setVignetteVisible(touching);
            }
        }
    };

    /**
     * White-balance tool callbacks; confirm and cancel do the same thing here, setting isFilterOn
     * back to true and hiding the processors.
     */
    private WhiteBalanceListener wbListener = new WhiteBalanceListener() {
        @Override
        public void onConfirm() {
            isFilterOn = true;
            setProcessorsVisible(false);
        }

        @Override
        public void onWhiteBalanceModeChanged(boolean editing) {
            // Entering or leaving white-balance mode is applied both to the view and to the
            // vignette layer so that the two stay in step.
            if (editorView != null) {
                editorView.setWBalanceMode(editing);
            }
            if (singleEditor != null) {
                singleEditor.setEditing(editing);
            }
        }

        @Override
        public void onParamsChanged(VignetteFilter.VignetteParams params) {
            if (singleEditor != null) {
                // The mirror value from the crop controller is handed to the layer before the new
                // params, and it is skipped when no crop controller exists.
                if (cropController != null) {
                    singleEditor.setFilterParams(cropController.getMirror());
                }
                singleEditor.setFilter(params);
            }
        }

        @Override
        public void onFocusChanged(int value) {
            if (singleEditor != null) {
                singleEditor.setFocusProgress(value);
            }
        }

        @Override
        public void onCancel() {
            isFilterOn = true;
            setProcessorsVisible(false);
        }
    };

    /**
     * Visibility and progress updates for the seek bar, its title, backButton and the bottom
     * toolbar.
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onChanged(boolean show) {
            if (show) {
                // These callbacks can arrive after the activity is destroyed, so view updates are
                // guarded by isDestroyed, and in some callbacks by isFinishing as well.
                if (!isDestroyed())
                    backButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgress(boolean v, int i) {
            if (v) {
                if (!isDestroyed())
                    indicatorSeekBar.setProgress(i);
            }
        }

        @Override
        public void onSeekBarVisibilityChanged(boolean show) {
            if (!isDestroyed() && !isFinishing()) {
                // Showing the seek bar also reveals backButton if it was gone, but hiding the seek
                // bar never hides backButton.
                if (backButton.getVisibility() == View.GONE && show) {
                    backButton.setVisibility(View.VISIBLE);
                }
                indicatorSeekBar.setVisibility(show ? View.VISIBLE : View.GONE);
                titleText2.setVisibility(show ? View.VISIBLE : View.GONE);
                // This callback can show the toolbar but never hides it; only its background goes
                // back to transparent when the seek bar is hidden.
                if (show) {
                    bottomToolbar.setVisibility(View.VISIBLE);
                }
                if (show) {
                    // Example: with editMode2 left at DEFAULT the toolbar stays transparent over
                    // the image; any other mode gives it the editor_panel_background colour.
                    if (editMode2 == ThemeMode.DEFAULT) {
                        bottomToolbar.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        bottomToolbar.setBackgroundColor(getResources
                                ().getColor(R.color.editor_panel_background));
                    }
                } else {
                    bottomToolbar.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        @Override
        public void onPanelVisibilityChanged(boolean showHistory, boolean visible) {
            // The two flags are independent: isHistoryOpen takes visible, while the toolbar
            // visibility follows showHistory.
            isHistoryOpen = visible;
            bottomToolbar.setVisibility(showHistory ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onSeekBarStateChanged(boolean v, boolean show, boolean historyOpen) {
            // isHistoryOpen is recorded before the lifecycle check, so it is updated even for a
            // destroyed activity.
            isHistoryOpen = historyOpen;
            if (!isDestroyed() && !isFinishing()) {
                indicatorSeekBar.setEnabled(v);
                if (bottomToolbar.getVisibility() == View.GONE) {
                    bottomToolbar.setVisibility(View.VISIBLE);
                }
                // A disabled seek bar that the panel still asks to show gets a short toast
                // instead.
                if (!v && show) {
                    Toast.makeText(getApplication(), "no selected", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Overlay, brush and eraser events; every handler except onMaterialSelected acts only when the
     * active layer of imageProcessor is an OverlayLayer and otherwise does nothing.
     */
    private EditListener editListener = new EditListener() {
        @Override
        public void onConfirm(boolean v) {
            // The config is marked modified only when the confirm carries true, but the current
            // item is committed in either case.
            if (editorConfig != null && v) {
                editorConfig.setModified(true);
            }
            Layer layer = imageProcessor.getActiveLayer();
            if (layer instanceof OverlayLayer) {
                OverlayLayer handleLayer = (OverlayLayer) layer;
                handleLayer.setEditing(true);
                BitmapItem item = handleLayer.getCurrentItem();
                // The item is written back to the layer with updateItem before finishEdit closes
                // the edit.
                if (item != null) {
                    handleLayer.updateItem(item);
                    handleLayer.finishEdit();
                }
            }
        }

        @Override
        public void onStateChanged(boolean v) {

        }

        @Override
        public void onEraserSizeChanged(int progress) {
            Layer layer = imageProcessor.getActiveLayer();
            if (layer instanceof OverlayLayer) {
                OverlayLayer handleLayer = (OverlayLayer) layer;
                handleLayer.setEditing(true);
                BitmapItem item = handleLayer.getCurrentItem();
                if (item != null) {
                    // Eraser handlers set flag value 16 on the item before switching it into
                    // eraser mode, and onEraserSizeSelected does exactly the same.
                    item.setFlags(16);
                    item.setEraserMode(true);
                    item.setEraserSize(progress);
                }
            }
        }

        @Override
        public void onBrushSizeChanged(int progress) {
            Layer layer = imageProcessor.getActiveLayer();
            if (layer instanceof OverlayLayer) {
                OverlayLayer handleLayer = (OverlayLayer) layer;
                // Choosing a brush size leaves eraser mode and clears the layer's editing state,
                // the reverse of the eraser handlers.
                handleLayer.setEditing(false);
                BitmapItem item = handleLayer.getCurrentItem();
                if (item != null) {
                    item.setEraserMode(false);
                    item.setBrushSize(progress);
                }
            }
        }

        @Override
        public void onApplyFilter(OverlayFilter.Params params) {
            // Unlike onConfirm, applying a filter always marks the config modified, before any
            // check on the layer or params.
            if (editorConfig != null) {
                editorConfig.setModified(true);
            }
            Layer layer = imageProcessor.getActiveLayer();
            if (layer instanceof OverlayLayer && params != null) {
                OverlayLayer handleLayer = (OverlayLayer) layer;
                handleLayer.setEditing(true);
                BitmapItem bitmapHolder = handleLayer.getCurrentItem();
                // Geometry is copied into params only when the item, the editor view, the crop
                // controller and the item's bitmap are all present; otherwise params goes to the
                // task factory as it was passed in.
                if (bitmapHolder != null && editorView != null && cropController != null) {
                    Bitmap bmp = bitmapHolder.getBitmap();
                    if (bmp != null) {
                        params.setBitmap(bmp);
                        params.setMask(bitmapHolder.getMask());
                        params.setScale(bitmapHolder.getScale());
                        params.setViewWidth(editorView.getWidth());
                        params.setViewHeight(editorView.getHeight());
                        params.setBitmapWidth(bmp.getWidth());
                        params.setBitmapHeight(bmp.getHeight());
                        params.setAngle(bitmapHolder.getAngle());
                        params.setLeft(bitmapHolder.getBounds().left);
                        params.setTop(bitmapHolder.getBounds().top);
                        params.setMirror(cropController.getMirror());
                        params.setStrength(cropController.getStrength());
                        // The preview scale, offsets, angle, value and draw matrix come from the
                        // vignette layer and are left unset when singleEditor is null.
                        if (singleEditor != null) {
                            params.setPreviewScale(singleEditor.getPreviewScale());
                            params.setScaledX(singleEditor.getScaledX());
                            params.setScaledY(singleEditor.getScaledY());
                            params.setFilterAngle(singleEditor.getFilterAngle());
                            params.setFilterValue(singleEditor.getFilterValue());
                            params.setDrawMatrix(singleEditor.getDrawMatrix());
                        }
                        handleLayer.updateItem(bitmapHolder);
                    }
                }
                // The request list is built from a single element pairing the OverlayFilter class
                // with a new OverlayFilter.Params made from params, and the false flag is passed
                // to createTasks unchanged.
                TaskFactory processor = getTaskFactory();
                if (processor != null) {
                    List<ImageRequest> requests = processor.createTasks(
                            Collections.singletonList(new d.h.k.d_2<>(OverlayFilter.class,
                                    new OverlayFilter.Params(params))), false);
                    // createTasks must return at least one request for this single input, because
                    // element 0 is submitted without a check.
                    submitTask(requests.get(0));
                }
            }
        }

        @Override
        public void onEraserSizeSelected(int progress) {
            Layer layer = imageProcessor.getActiveLayer();
            if (layer instanceof OverlayLayer) {
                OverlayLayer handleLayer = (OverlayLayer) layer;
                handleLayer.setEditing(true);
                BitmapItem item = handleLayer.getCurrentItem();
                if (item != null) {
                    item.setFlags(16);
                    item.setEraserMode(true);
                    item.setEraserSize(progress);
                }
            }
        }

        @Override
        public void onResetEraser() {
            Layer layer = imageProcessor.getActiveLayer();
            if (layer instanceof OverlayLayer) {
                OverlayLayer handleLayer = (OverlayLayer) layer;
                handleLayer.setEditing(true);
                BitmapItem item = handleLayer.getCurrentItem();
                if (item != null) {
                    item.setFlags(16);
                    item.setEraserMode(true);
                    // Reset puts the item into eraser mode with the same flags as the other eraser
                    // handlers, then calls reset on the item.
                    item.reset();
                }
            }
        }

        @Override
        public void onMaterialSelected(MaterialItem material) {
            // Each selected material gets its own new OverlayLayer, created with editorConfig and
            // wired to historyListener before its task is built.
            OverlaySource source = new OverlaySource(material);
            OverlayLayer layer =
                    new OverlayLayer(PhotoEditorActivity.this, editorConfig);
            layer.setListener(historyListener);
            // The task is sized from the editor view's editor width and height, so editorView must
            // be non-null here, and adjustTool being set is passed as a flag.
            OverlayTask task = layer.createTask(source, adjustTool != null, editorView.getEditorWidth(), editorView.getEditorHeight());
            // The result of addLayer is ignored here, unlike the background apply, which only
            // calls updateLayers when the add succeeds.
            imageProcessor.addLayer(layer);
            layer.setPanelExpandListener(editorResult);
            layer.setItemListener(itemListener);
            // hasResult becomes true as soon as the layer is added, whether or not a task is
            // returned.
            hasResult = true;
            if (task != null) {
                submitTask(task);
            }
            // backButton is hidden after a material is added, the opposite of most slider edits,
            // which show it.
            backButton.setVisibility(View.GONE);
        }

        @Override
        public void onBrushSelected(BrushItem bitmapProvider, OverlayFilter.Params params) {
            // The brush object is taken from the BrushItem and placed on the current item, with
            // eraser mode and layer editing both turned off.
            Layer layer = imageProcessor.getActiveLayer();
            if (layer instanceof OverlayLayer) {
                OverlayLayer handleLayer = (OverlayLayer) layer;
                handleLayer.setEditing(false);
                BitmapItem bitmapHolder = handleLayer.getCurrentItem();
                if (bitmapHolder != null) {
                    bitmapHolder.setEraserMode(false);
                    bitmapHolder.setBrush(bitmapProvider.getBrush());
                }
            }
        }
    };

    /**
     * Every OverlayLayer created in onMaterialSelected receives this one shared listener instance.
     */
    private OverlayLayer.Listener historyListener = new OverlayLayer.Listener() {

    };
}
