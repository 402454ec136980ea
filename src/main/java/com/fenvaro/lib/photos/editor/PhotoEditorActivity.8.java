/*
 * Runs a photo editor screen. Rotate, flip, zoom, replace-image and reset-color buttons are turned
 * into changes on whichever item is active, through three action objects: one for cropHelper, one
 * for activeShapeTool (flips applied through posterEditor) and one for cropTool (flips applied
 * through splicingEditor). Private helpers walk the imageProcessor layer stack to hide or show the
 * photo, processor-data and overlay layers, or to switch their overlay mode. They also close tool
 * fragments, slide the toolbar in or out, and place a picked image as a PhotoItem on the top
 * PhotoLayer. The action objects share currentItemRotation, the backButton visibility and the
 * pickerLaunched flag.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import com.fenvaro.lib.photos.editor.callback.EditListener;
import com.fenvaro.lib.photos.editor.callback.EditorCallback;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.callback.ProcessController;
import com.fenvaro.lib.photos.editor.callback.ShapeToolActions;
import com.fenvaro.lib.photos.editor.callback.ToolActions;
import com.fenvaro.lib.photos.editor.crop.AdjustFragment;
import com.fenvaro.lib.photos.editor.crop.ColorFragment;
import com.fenvaro.lib.photos.editor.crop.CropFragment;
import com.fenvaro.lib.photos.editor.crop.CropPanelFragment;
import com.fenvaro.lib.photos.editor.crop.DrawFragment;
import com.fenvaro.lib.photos.editor.crop.MainFragment;
import com.fenvaro.lib.photos.editor.crop.TextEditorFragment;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.model.FreeItem;
import com.fenvaro.lib.photos.editor.selection.ImageSelectListener;
import com.fenvaro.lib.photos.editor.selection.SelectionAdapter;
import com.fenvaro.lib.photos.editor.store.ItemStore;
import com.fenvaro.lib.photos.editor.vignette.AdjustLayer;
import com.fenvaro.lib.photos.editor.vignette.EditorLayer;
import com.fenvaro.lib.photos.editor.vignette.ItemListener;
import com.fenvaro.lib.photos.editor.vignette.LayoutLayer;
import com.fenvaro.lib.photos.editor.vignette.OverlayLayer;
import com.fenvaro.lib.photos.editor.vignette.PhotoImageLayer;
import com.fenvaro.lib.photos.editor.vignette.PhotoLayer;
import com.fenvaro.lib.photos.editor.vignette.PosterLayer;
import com.fenvaro.lib.photos.editor.vignette.ProcessorDataLayer;
import com.fenvaro.lib.photos.editor.vignette.SplicingLayer;
import com.fenvaro.lib.photos.editor.vignette.item.CropItem;
import com.fenvaro.lib.photos.editor.vignette.item.ItemOverlay;
import com.fenvaro.lib.photos.editor.vignette.item.PhotoItem;
import com.fenvaro.lib.photos.editor.vignette.item.ShapeItem;
import com.fenvaro.lib.photos.editor.vignette.item.TransformItem;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.photos.imagefilters.flip.FlipMode;
import com.fenvaro.photos.imageprocs.Layer;
import com.fenvaro.photos.imageprocs.LayerStack;
import java.util.ArrayList;
import java.util.ListIterator;
import lib.common.base.core.ui.picker.ImagePicker;
import lib.common.base.core.ui.picker.PickerFactory;
import lib.common.base.core.ui.picker.PickerRegistry;
import app.sticker.ui.StickerMainFragment;

/**
 * Implements the editor, selection, click, layout, overlay and indicator listener interfaces, so
 * one instance can be handed to each of those components as their listener.
 */
public class PhotoEditorActivity extends AppCompatActivity implements
        EditorHost,
        SelectionAdapter.Listener,
        ImageSelectListener,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        EditorCallback,
        EditListener,
        OverlayLayer.Listener,
        IndicatorListener {


    EditorGestureFrameLayout gestureLayout;
    private Toolbar toolbar;

    private ImageButton undoButton;


    private LinearLayout bottomToolbar;

    /**
     * Read by resetToolState: when it is non-null, a non-text, non-sticker tool fragment is closed
     * even if not every fragment is being closed.
     */
    private ItemOverlay activeTextLayer;

    /**
     * Passed as both constructor arguments of each PhotoItem made in addImageLayer.
     */
    private int currentIndex;
    private ArrayList<Uri> imageUris;
    /**
     * Whether this is non-null decides whether new photo items are editable; resetToolState also
     * calls exitEditing on it.
     */
    private AdjustLayer adjustTool;


    ImageButton redoButton;


    /**
     * Layer stack walked from bottom to top by the helper methods; it must be set before any of
     * them run.
     */
    private LayerStack imageProcessor;
    private EditorConfig editorConfig;

    private String savePath;

    private String outputName;

    private String outputType;

    private String tempPath;

    private SharedPreferences preferences;

    private androidx.fragment.app.k_2 fragmentManager;

    private AppCompatImageView backButton;

    private AppCompatImageView backButton2;

    private PosterLayer posterEditor;

    /**
     * Target of transformCallback; while it is null every action there does nothing, except
     * replaceImage.
     */
    private ShapeItem activeShapeTool;

    /**
     * Shared by transformCallback and overlayCallback; each rotation reloads it from the item
     * first, so a value left by the other tool is never carried over.
     */
    private float currentItemRotation;

    private CropItem cropTool;

    private SplicingLayer splicingEditor;

    private ItemStore<FreeItem> freeItems;

    private TransformItem cropHelper;

    private CropPanelFragment cropPanel;

    private LayoutLayer bottomPanel;

    private CropFragment cropFragment;

    private ColorFragment colorFragment;

    private MainFragment mainFragment;

    private AdjustFragment adjustFragment;

    private DrawFragment drawFragment;
    private boolean hasChanges = false;
    private Fragment currentFragment = null;

    private boolean editingLocked = false;

    // Cached toolbar height, taken the first time the toolbar is hidden
    private int toolbarHeight = 0;

    private boolean initialized = false;

    /**
     * Set to true by the shape and overlay replaceImage actions, but not by the cropHelper one.
     */
    private boolean pickerLaunched = false;

    /**
     * Acts on cropHelper; every action does nothing while cropHelper is null, and the zoom actions
     * then return 0.
     */
    private ToolActions scaleCallback = new ToolActions() {
        @Override
        public void rotateRight() {
            if (cropHelper != null) {
                // Rotation and zoom call refresh so the change is drawn; the flip actions below do
                // not call it.
                cropHelper.rotateBy(5.0f);
                cropHelper.refresh();
            }
        }

        // Toggles the horizontal part of the flip mode
        @Override
        public void flipHorizontal() {
            // The two flip bits toggle on their own, so VERTICAL with a horizontal flip becomes
            // BOTH, and BOTH becomes VERTICAL.
            if (cropHelper != null) {
                FlipMode mode = cropHelper.getFlipMode();
                if (mode == FlipMode.VERTICAL) {
                    cropHelper.setFlipMode(FlipMode.BOTH);
                } else if (mode == FlipMode.HORIZONTAL) {
                    cropHelper.setFlipMode(FlipMode.NONE);
                } else if (mode == FlipMode.BOTH) {
                    cropHelper.setFlipMode(FlipMode.VERTICAL);
                } else if (mode == FlipMode.NONE) {
                    cropHelper.setFlipMode(FlipMode.HORIZONTAL);
                }
            }
        }

        // Toggles the vertical part of the flip mode
        @Override
        public void flipVertical() {
            if (cropHelper != null) {
                FlipMode mode = cropHelper.getFlipMode();
                if (mode == FlipMode.HORIZONTAL) {
                    cropHelper.setFlipMode(FlipMode.BOTH);
                } else if (mode == FlipMode.VERTICAL) {
                    cropHelper.setFlipMode(FlipMode.NONE);
                } else if (mode == FlipMode.BOTH) {
                    cropHelper.setFlipMode(FlipMode.HORIZONTAL);
                } else if (mode == FlipMode.NONE) {
                    cropHelper.setFlipMode(FlipMode.VERTICAL);
                }
            }
        }

        @Override
        public void rotateLeft() {
            if (cropHelper != null) {
                cropHelper.rotateBy(-5.0f);
                cropHelper.refresh();
            }
        }

        @Override
        public float zoomOut() {
            if (cropHelper != null) {
                // The scale step is reset to 1 before each step, then the scale shrinks by 2
                // percent: a scale of 1.0 becomes 0.98, and that value is returned.
                cropHelper.setScaleStep(1f);
                cropHelper.scaleBy(0.98f, 0.98f, false);
                cropHelper.refresh();
                return cropHelper.getScale();
            }

            return 0f;
        }

        @Override
        public void replaceImage() {
            // Opens the image picker with request code 8 and a count of 1; a missing factory or
            // picker ends the call without any feedback.
            if (cropHelper != null) {
                PickerFactory picker = PickerRegistry.getFactory();
                if (picker != null) {
                    ImagePicker imagePicker = picker.getPicker();
                    if (imagePicker != null) {
                        imagePicker.open(PhotoEditorActivity.this, null, 8, 1);
                    }
                }
            }
        }

        @Override
        public float zoomIn() {
            if (cropHelper != null) {
                cropHelper.setScaleStep(1f);
                // Grows the scale by 2 percent: 1.0 becomes 1.02. A zoomIn after a zoomOut gives
                // 0.98 × 1.02 = 0.9996, not exactly the starting scale.
                cropHelper.scaleBy(1.02f, 1.02f, false);
                cropHelper.refresh();
                return cropHelper.getScale();
            }
            return 0f;
        }


    };

    /**
     * Acts on activeShapeTool. Flips read the item's mode but write the new mode to posterEditor,
     * and every change that goes through makes backButton visible.
     */
    private ShapeToolActions transformCallback = new ShapeToolActions() {


        @Override
        public void rotateRight() {
            if (activeShapeTool != null) {
                // The 5 degree step starts from the item's own rotation, for example 10 to 15.
                currentItemRotation = activeShapeTool.getRotation();
                currentItemRotation = currentItemRotation + 5f;
                activeShapeTool.setRotation(currentItemRotation);
                activeShapeTool.refresh();

                // Making the back button visible after any real change lets the user undo or leave
                // the edit.
                backButton.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public void flipHorizontal() {
            if (activeShapeTool == null) return;
            // The new mode comes from the item's current mode, e.g. item at NONE sets posterEditor
            // to HORIZONTAL. posterEditor is not null-checked, so it must exist whenever
            // activeShapeTool does.
            if (activeShapeTool.getFlipMode() == FlipMode.VERTICAL) {
                posterEditor.setFlipMode(FlipMode.BOTH);
            } else if (activeShapeTool.getFlipMode() == FlipMode.HORIZONTAL) {
                posterEditor.setFlipMode(FlipMode.NONE);
            } else if (activeShapeTool.getFlipMode() == FlipMode.BOTH) {
                posterEditor.setFlipMode(FlipMode.VERTICAL);
            } else if (activeShapeTool.getFlipMode() == FlipMode.NONE) {
                posterEditor.setFlipMode(FlipMode.HORIZONTAL);
            }
            backButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void flipVertical() {
            if (activeShapeTool == null) return;
            if (activeShapeTool.getFlipMode() == FlipMode.HORIZONTAL) {
                posterEditor.setFlipMode(FlipMode.BOTH);
            } else if (activeShapeTool.getFlipMode() == FlipMode.VERTICAL) {
                posterEditor.setFlipMode(FlipMode.NONE);
            } else if (activeShapeTool.getFlipMode() == FlipMode.BOTH) {
                posterEditor.setFlipMode(FlipMode.HORIZONTAL);
            } else if (activeShapeTool.getFlipMode() == FlipMode.NONE) {
                posterEditor.setFlipMode(FlipMode.VERTICAL);
            }
            backButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void rotateLeft() {
            if (activeShapeTool != null) {
                // Rotates in 5 degree steps from the item's own angle, e.g. 10 becomes 5.
                currentItemRotation = activeShapeTool.getRotation();

                currentItemRotation = currentItemRotation - 5f;
                activeShapeTool.setRotation(currentItemRotation);
                activeShapeTool.refresh();
                backButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public float zoomOut() {
            if (activeShapeTool != null) {
                backButton.setVisibility(View.VISIBLE);
                // Zooming is left to the item itself, and its returned value is passed back to the
                // caller.
                return activeShapeTool.zoomOut();
            }

            return 0f;
        }

        @Override
        public void replaceImage() {
            // The flag is set before the factory is checked, so it stays true even when no picker
            // opens.
            pickerLaunched = true;
            PickerFactory picker = PickerRegistry.getFactory();
            if (picker != null) {
                ImagePicker imagePicker = picker.getPicker();
                if (imagePicker != null) {
                    // Uses request code 10, unlike the 8 and 11 used by the other two replace
                    // actions.
                    imagePicker.open(PhotoEditorActivity.this, null, 10, 1);
                }
            }
        }

        @Override
        public float zoomIn() {
            if (activeShapeTool != null) {
                backButton.setVisibility(View.VISIBLE);
                return activeShapeTool.zoomIn();
            }
            return 0f;
        }

        @Override
        public void resetColor() {
            if (activeShapeTool != null) {
                // Sets the color from the ColorRes.resetColor resource on the item. posterEditor
                // is only marked changed when it exists.
                int currentColor = getResources().getColor(ColorRes.resetColor);
                activeShapeTool.setColor(currentColor);
                if (posterEditor != null) {
                    posterEditor.setColorChanged(true);
                }
            }
        }


    };

    /**
     * Works like transformCallback but on cropTool, with flips and color changes applied to
     * splicingEditor.
     */
    private ProcessController overlayCallback = new ProcessController() {

        @Override
        public void rotateRight() {
            if (cropTool != null) {
                // The 5 degree step starts from the crop item's own rotation.
                currentItemRotation = cropTool.getRotation();
                currentItemRotation = currentItemRotation + 5f;
                cropTool.setRotation(currentItemRotation);
                cropTool.refresh();
                backButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void flipHorizontal() {
            if (cropTool == null) return;
            // Reads cropTool's mode and writes the toggled mode to splicingEditor, e.g. BOTH
            // becomes VERTICAL. splicingEditor must be set whenever cropTool is.
            if (cropTool.getFlipMode() == FlipMode.VERTICAL) {
                splicingEditor.setFlipMode(FlipMode.BOTH);
            } else if (cropTool.getFlipMode() == FlipMode.HORIZONTAL) {
                splicingEditor.setFlipMode(FlipMode.NONE);
            } else if (cropTool.getFlipMode() == FlipMode.BOTH) {
                splicingEditor.setFlipMode(FlipMode.VERTICAL);
            } else if (cropTool.getFlipMode() == FlipMode.NONE) {
                splicingEditor.setFlipMode(FlipMode.HORIZONTAL);
            }
            backButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void flipVertical() {
            if (cropTool == null) return;
            if (cropTool.getFlipMode() == FlipMode.HORIZONTAL) {
                splicingEditor.setFlipMode(FlipMode.BOTH);
            } else if (cropTool.getFlipMode() == FlipMode.VERTICAL) {
                splicingEditor.setFlipMode(FlipMode.NONE);
            } else if (cropTool.getFlipMode() == FlipMode.BOTH) {
                splicingEditor.setFlipMode(FlipMode.HORIZONTAL);
            } else if (cropTool.getFlipMode() == FlipMode.NONE) {
                splicingEditor.setFlipMode(FlipMode.VERTICAL);
            }
            backButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void rotateLeft() {
            if (cropTool != null) {
                currentItemRotation = cropTool.getRotation();

                currentItemRotation = currentItemRotation - 5f;
                cropTool.setRotation(currentItemRotation);
                cropTool.refresh();
                backButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public float zoomOut() {
            if (cropTool != null) {
                backButton.setVisibility(View.VISIBLE);
                return cropTool.zoomOut();
            }

            return 0f;
        }

        @Override
        public void replaceImage() {
            // Set before the picker lookup, as in the shape action; this one uses request code 11.
            pickerLaunched = true;
            PickerFactory picker = PickerRegistry.getFactory();
            if (picker != null) {
                ImagePicker imagePicker = picker.getPicker();
                if (imagePicker != null) {
                    imagePicker.open(PhotoEditorActivity.this, null, 11, 1);
                }
            }
        }

        @Override
        public float zoomIn() {
            if (cropTool != null) {
                backButton.setVisibility(View.VISIBLE);
                return cropTool.zoomIn();
            }
            return 0f;

        }

        @Override
        public void resetColor() {
            if (cropTool != null) {
                // Same reset-color rule as the shape tool, with splicingEditor as the editor that
                // is marked changed.
                int currentColor = getResources().getColor(ColorRes.resetColor);
                cropTool.setColor(currentColor);
                if (splicingEditor != null) {
                    splicingEditor.setColorChanged(true);
                }
            }
        }


    };

    private UriCallback uriCallback = new UriCallback();


    /**
     * Hides or shows the image layers and, when showing them, redraws them.
     */
    private void setProcessorsVisible(boolean hide) {
        // Only PhotoImageLayer, ProcessorDataLayer and OverlayLayer layers are touched; other
        // layers keep their visibility. A true argument makes them INVISIBLE.
        for (ListIterator<Layer> iterator = imageProcessor.listIterator(); iterator.hasNext(); ) {
            Layer layer = iterator.next();
            if (layer instanceof PhotoImageLayer || layer instanceof ProcessorDataLayer || layer instanceof OverlayLayer) {
                layer.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
                if (!hide) {
                    // Layers are invalidated only when they are shown, so they redraw in their
                    // current state; hidden layers are not redrawn.
                    layer.invalidate();
                }
            }
        }

    }

    /**
     * Switches the overlay of the same three layer kinds to mode 8 when the argument is true, else
     * to 16. The cast needs those layer kinds to be EditorLayer subclasses.
     */
    private void updateOverlayMode(boolean hide) {
        for (ListIterator<Layer> iterator = imageProcessor.listIterator(); iterator.hasNext(); ) {
            Layer layer = iterator.next();
            if (layer instanceof PhotoImageLayer || layer instanceof ProcessorDataLayer || layer instanceof OverlayLayer) {
                ItemOverlay overlay = ((EditorLayer) layer).getOverlay();
                // Layers without an overlay are skipped.
                if (overlay != null) {
                    overlay.setMode(hide ? 8 : 16);
                }
            }
        }
    }

    /**
     * The draw tool is always closed first, and the adjust layer leaves editing. After that,
     * either every tool fragment is cleared or, when a text layer is active, only a tool that is
     * not a text or sticker editor.
     */
    private void resetToolState(boolean closeAll) {
        if (drawFragment != null) {
            closeFragment(drawFragment);
            if (adjustTool != null) {
                adjustTool.exitEditing();
            }
            drawFragment = null;
        }

        if (closeAll) {
            Fragment fragment = currentFragment;
            // With no current fragment nothing is cleared, so cropPanel, cropFragment and the
            // other panel fields keep their values even when closeAll is true.
            if (fragment != null) {
                removeFragment(fragment);
                currentFragment = null;
                adjustFragment = null;
                cropPanel = null;
                cropFragment = null;
                colorFragment = null;
                // Clears the main menu's selection once the tool fragment has been removed.
                if (mainFragment != null)
                    mainFragment.resetSelection();
            }
        } else if (activeTextLayer != null && currentFragment != null && !(currentFragment instanceof TextEditorFragment) && !(currentFragment instanceof StickerMainFragment)) {
            Fragment fragment = currentFragment;
            removeFragment(fragment);
            currentFragment = null;
            adjustFragment = null;
            cropPanel = null;

            cropFragment = null;
            colorFragment = null;
            if (mainFragment != null)
                mainFragment.resetSelection();
        }
    }


    /**
     * Slides the toolbar up and shrinks it to zero height, or does the reverse. Two 400 ms
     * animators are started together.
     */
    private void animateToolbar(final boolean isShow) {
        // The height is read only on the first hide, because the collapsed toolbar later reports
        // 0. Showing before any hide animates from 0 to 0.
        if (!isShow && toolbarHeight == 0) {
            toolbarHeight = toolbar.getHeight();
        }
        // With a height of 150, hiding moves the translation from 0 to -150, and showing moves it
        // from -150 back to 0.
        ValueAnimator translationAnimator = ValueAnimator.ofFloat(isShow ? toolbarHeight * -1f : 0, !isShow ? toolbarHeight * -1f : 0);
        translationAnimator.setDuration(400);
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                toolbar.setTranslationY(value);
            }
        });


        // With a height of 150, hiding animates the layout height from 150 down to 0, and showing
        // animates it from 0 up to 150.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(isShow ? 0 : toolbarHeight, isShow ? toolbarHeight : 0);
        heightAnimator.setDuration(400);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The changed params are set again so the new height triggers a layout pass on
                // each frame.
                ViewGroup.LayoutParams params = toolbar.getLayoutParams();
                params.height = value;
                toolbar.setLayoutParams(params);
            }
        });


        translationAnimator.start();
        heightAnimator.start();

    }

    // Reuses the top photo layer if there is one, otherwise adds a new one
    private void addImageLayer(Uri uri) {
        // The top layer of the stack decides the path: a PhotoLayer gets the new item, anything
        // else leads to a new PhotoLayer being pushed.
        Layer layer = imageProcessor.getLastLayer();
        if (layer instanceof PhotoLayer) {
            // The item is added to the layer before its uri is set. It is editable only while
            // adjustTool exists.
            PhotoItem selectData = new PhotoItem(currentIndex, currentIndex, (PhotoLayer) layer);
            ((EditorLayer) layer).addItem(selectData);
            selectData.setUri(uri);
            selectData.setEditable(adjustTool != null);
            ((PhotoLayer) layer).setItemListener(itemListener);
        } else {
            // The item listener is set before the layer joins the stack, so the new item is
            // tracked as soon as it is added.
            EditorLayer<PhotoItem, Void> photoLayer = new PhotoLayer(this, editorConfig);
            photoLayer.setItemListener(itemListener);
            imageProcessor.addLayer(photoLayer);
            PhotoItem selectData = new PhotoItem(currentIndex, currentIndex, photoLayer);
            photoLayer.addItem(selectData);
            selectData.setUri(uri);
            selectData.setEditable(adjustTool != null);
        }
    }
}
