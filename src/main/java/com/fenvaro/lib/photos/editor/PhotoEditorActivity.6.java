/*
 * Declares the photo editor screen's state and the two listener objects that send style and item
 * edits to whichever layer of the layer stack is current. The text listener checks that the
 * current layer is a ToolSettings, takes its text item, and pushes each changed property onto that
 * item. The layer listener does the same for an ItemLayer: it updates the selected item, or
 * creates and adds one when none is selected, and it resets every item when editing finishes. Both
 * listeners share the layer stack, the edit mode, the scroll view and the text-editing flags, so
 * the stack and these views must be set before any callback fires.
 */
package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.k_2;
import com.fenvaro.lib.photos.editor.adapter.ImageSelectListener;
import com.fenvaro.lib.photos.editor.adapter.ThumbnailPicker;
import com.fenvaro.lib.photos.editor.crop.CropControl;
import com.fenvaro.lib.photos.editor.crop.ShareFragment;
import com.fenvaro.lib.photos.editor.crop.TextEditorFragment;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.listener.EditListener2;
import com.fenvaro.lib.photos.editor.listener.EditorCallback;
import com.fenvaro.lib.photos.editor.listener.EditorHost;
import com.fenvaro.lib.photos.editor.listener.LayerListener;
import com.fenvaro.lib.photos.editor.listener.StickerItem;
import com.fenvaro.lib.photos.editor.listener.TextEditListener;
import com.fenvaro.lib.photos.editor.model.TextSettings;
import com.fenvaro.lib.photos.editor.vignette.AdjustTool;
import com.fenvaro.lib.photos.editor.vignette.BackgroundTask;
import com.fenvaro.lib.photos.editor.vignette.ItemLayer;
import com.fenvaro.lib.photos.editor.vignette.ToolSettings;
import com.fenvaro.lib.photos.editor.vignette.VignetteLayer;
import com.fenvaro.lib.photos.editor.vignette.item.CropHelper;
import com.fenvaro.lib.photos.editor.vignette.item.ItemHolder;
import com.fenvaro.lib.photos.editor.vignette.item.ShapeLayer;
import com.fenvaro.lib.photos.editor.vignette.item.TextLayer;
import com.fenvaro.lib.photos.editor.vignette.item.TextLayerItem;
import com.fenvaro.lib.photos.editor.vignette.item.sticker.ItemEditor;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.Layer;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;

/**
 * Implements many listener interfaces, so this one instance receives clicks, layout changes,
 * picker selections and editor callbacks. The fields below mix view references, editor flags and
 * the two listener objects that work on the layer stack's current layer.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorHost, ThumbnailPicker.PickerListener, ImageSelectListener, View.OnClickListener
        , View.OnLayoutChangeListener, EditorCallback, EditListener2,
        ItemLayer.Listener, IndicatorListener {
    /**
     * Read by onItemStyleChanged, which posts message 4 after 100 ms while the preview image is
     * visible; it is null-checked there, so style changes still apply when no handler has been
     * set.
     */
    private Handler handler;
    private Fragment currentFragment = null;
    EditorView editorView;
    // 全局变量
    private LayerStack imageProcessor;
    private k_2 fragmentManager;
    /**
     * Starts as None; the Splicing value makes onEditDone and onEditCancel re-enable scrolling,
     * and makes onItemEditCancel re-center the scroll view.
     */
    EditorMode editMode = EditorMode.None;
    private long lastClickTime = -1;
    FrameLayout bottomContainer3;
    FrameLayout bottomContainer4;

    private FrameLayout fragmentContainerMiddle;
    private ImageView previewImage;
    private AppCompatTextView titleText;
    private AppCompatImageView checkIcon;
    EditorScrollView scrollView;
    private ShareFragment overlayFragment;
    private AdView adView;
    private boolean isDirty = false;
    private boolean hasChange = false;
    private boolean isSaving = false;
    private int maxSize = 1920;
    private String compressFormat = "JPEG";
    private int jpegQuality = 100;
    private boolean hiddenByWhiteBalance = false;
    private boolean hasTouched = false;

    /**
     * Both item-edit finish handlers show backButton once the stack holds more than two layers;
     * backButton2 is not touched in these listeners.
     */
    private AppCompatImageView backButton, backButton2;
    private ConstraintLayout textPanel;
    /**
     * onKeyboardClick fills this field with the current text item's content and places the caret
     * at the end before showing the soft keyboard.
     */
    private EditText textInput;
    private TextEditorFragment activeEditLayer;
    private InputMethodManager inputMethodManager;
    private TextLayer activeTextLayer;
    /**
     * Cleared, together with activeTextLayer, by both onEditDone and onEditCancel; nothing in this
     * file sets it to true.
     */
    private boolean editingActive = false;
    /**
     * Each property callback follows the same guard: act only when the current layer is a
     * ToolSettings whose text item is non-null, and otherwise drop the change silently. A change
     * that arrives while another layer type is current is lost rather than queued.
     */
    private TextEditListener textEditListener = new TextEditListener() {
        @Override
        public void onTextColorChanged(int val) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setTextColor(val);
                }
            }
        }

        @Override
        public void onStrokeColorChanged(int val) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setStrokeColor(val);
                }
            }
        }

        @Override
        public void onFontChanged(String text) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setFont(text);
                }
            }

        }

        @Override
        public void onEditDone() {
            // Editing flags are reset first, so they are cleared even when the current layer has
            // no text item.
            editingActive = false;
            activeTextLayer = null;

            // Scrolling comes back only in Splicing mode and only when the scroll view is not
            // locked, so a lock set elsewhere survives finishing a text edit.
            if (editMode == EditorMode.Splicing && !scrollView.isLocked()) {
                scrollView.setCanScroll(true);
            }

            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setState(16);
                }
            }


        }

        @Override
        public void onShadowChanged(int color, int opacity, int blur) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setShadow(blur, color, opacity);
                }
            }
        }

        @Override
        public void onStrokeWidthChanged(int val) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setStrokeWidth(val);
                }
            }
        }

        @Override
        public void onBackgroundColorChanged(int val) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setTextBackgroundColor(val);
                }
            }
        }

        @Override
        public void onLetterSpacingChanged(int val) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setLetterSpacing(val);
                }
            }
        }

        @Override
        public void onTextApply(TextSettings textSettings) {
            // Sets state 16, reads the text, commits the item, then creates a new text layer from
            // that text and the given settings. The text is read before commit, so the new layer
            // gets the content as it was at apply time. getText must return an Editable, or the
            // cast throws ClassCastException.
            Layer layer = imageProcessor.getCurrentLayer();
            if (layer instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) layer).getTextItem();
                if (editorItem != null) {
                    editorItem.setState(16);
                    Editable text = (Editable) editorItem.getText();
                    editorItem.commit();
                    addTextLayer(text, textSettings);
                }
            }
        }

        @Override
        public void onKeyboardClick(boolean stickerOpen) {
            // The flag is stored before any layer check, so it updates even when no text item
            // exists.
            isEditingSticker = stickerOpen;
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    String text = editorItem.getText().toString();
                    textInput.setText(text);
                    // The caret goes at the end of the copied text; if setSelection throws
                    // IndexOutOfBoundsException, the error is logged and the keyboard is still
                    // shown.
                    try {
                        textInput.setSelection(text.length());
                    } catch (IndexOutOfBoundsException e) {
                        Log.e("PhotoEditorActivity", "onKeyBordClick e=" + e.getMessage());
                    }
                }
            }
            // Runs whether or not a text item was found, so the keyboard opens even over a
            // non-text layer, with the input keeping its previous text.
            textInput.setFocusable(true);
            textInput.setFocusableInTouchMode(true);
            textInput.requestFocus();
            inputMethodManager.showSoftInput(textInput, 0);
        }

        @Override
        public void onTextAlphaChanged(float alpha) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setTextAlpha(alpha);
                }
            }

        }

        @Override
        public void onLineSpacingChanged(int val) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setLineSpacing(val);
                }
            }
        }

        @Override
        public void onTextureChanged(int val) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setTexture(val);
                }
            }
        }

        @Override
        public void onBackgroundAlphaChanged(float alpha) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setTextBackgroundAlpha(alpha);
                }
            }
        }

        @Override
        public void onAlignmentChanged(Layout.Alignment align) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setAlignment(align);
                }
            }
        }

        @Override
        public void onGradientChanged(int val) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setGradient(val);
                }
            }
        }

        @Override
        public void onFontStyleChanged(int val) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setFontStyle(val);
                }
            }
        }

        @Override
        public void onEditCancel() {
            editingActive = false;
            activeTextLayer = null;
            if (editMode == EditorMode.Splicing && !scrollView.isLocked()) {
                scrollView.setCanScroll(true);
            }
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setState(16);
                }
            }
        }

        @Override
        public void onUnderlineChanged(int val) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setUnderline(val);
                }
            }
        }

        @Override
        public void onStrikeThroughChanged(int val) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setStrikeThrough(val);
                }
            }
        }

        @Override
        public void onTextSizeChanged(int val) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setTextSize(val);
                }
            }
        }

        @Override
        public void onStrokeAlphaChanged(int val) {
            if (imageProcessor.getCurrentLayer() instanceof ToolSettings) {
                TextLayerItem editorItem = ((ToolSettings) imageProcessor.getCurrentLayer()).getTextItem();
                if (editorItem != null) {
                    editorItem.setStrokeAlpha(val);
                }
            }
        }
    };
    /**
     * Fields below hold tool and layer helpers; singleEditor and layerCount are read by the layer
     * listener.
     */
    private int currentTool;
    private BackgroundTask backgroundTask;
    /**
     * When non-null, both item-edit finish handlers switch the stack's active layer to index 1
     * after the item layer is hidden.
     */
    private VignetteLayer singleEditor;
    private AdjustTool adjustTool;
    private ItemHolder itemHolder;
    private ShapeLayer activeShapeTool;
    /**
     * Passed as the third argument to createItem whenever an item must be created because none is
     * selected; it starts at 0 and is not changed in this file.
     */
    private int layerCount = 0;
    /**
     * Works on the current layer only when it is an ItemLayer. Most callbacks act on its selected
     * item, and the drawable, style and text callbacks create and add a new item through
     * createItem when none is selected.
     */
    private LayerListener layerEditListener = new LayerListener() {
        @Override
        public void onItemEditDone() {

            // Finishing hides the item layer, stops editing on it, clears the active item and
            // leaves it interactive, then locks and resets each item and applies it, so the items
            // stay drawn but can no longer be edited.
            if (imageProcessor.getCurrentLayer() instanceof ItemLayer) {
                ItemLayer itemLayer = (ItemLayer) imageProcessor.getCurrentLayer();
                itemLayer.setVisibility(View.GONE);
                itemLayer.setEditable(false);
                itemLayer.setActiveItem(null);
                itemLayer.setInteractive(true);
                if (singleEditor != null) {
                    imageProcessor.setActiveLayer(1);
                }
                for (ItemEditor item : itemLayer.getItems()) {
                    item.setState(0x08);
                    item.setLocked(true);
                    item.clearState();
                    item.setHighlighted(false);
                    item.attachLayer(itemLayer);
                    item.setSelectedFlag(false);
                    item.setAnimated(false);
                    item.apply();
                }
            }

            // Uses more than two layers as the threshold for showing the back button; with two or
            // fewer it keeps whatever visibility it had.
            if (imageProcessor.getLayers().size() > 2) {
                backButton.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onItemEditCancel() {
            // Performs the same reset as onItemEditDone, with setAnimated placed before
            // attachLayer instead of after, and then re-centers the scroll view in Splicing mode.
            if (imageProcessor.getCurrentLayer() instanceof ItemLayer) {
                ItemLayer itemLayer = (ItemLayer) imageProcessor.getCurrentLayer();
                itemLayer.setVisibility(View.GONE);
                itemLayer.setEditable(false);
                itemLayer.setActiveItem(null);
                itemLayer.setInteractive(true);
                if (singleEditor != null) {
                    imageProcessor.setActiveLayer(1);
                }
                for (ItemEditor item : itemLayer.getItems()) {
                    item.setState(0x08);
                    item.setLocked(true);
                    item.clearState();
                    item.setHighlighted(false);
                    item.setAnimated(false);
                    item.attachLayer(itemLayer);
                    item.setSelectedFlag(false);
                    item.apply();
                }
            }
            if (imageProcessor.getLayers().size() > 2) {
                backButton.setVisibility(View.VISIBLE);
            }

            if (editMode == EditorMode.Splicing) {
                // Integer division: with an editor height of 3000 and a scroll view height of
                // 1000, scrollY becomes 1500 - 500 = 1000, which puts the editor's middle in the
                // middle of the view.
                if (scrollView != null) {
                    // center the scroll view on the editor
                    scrollView.setScrollY((editorView.getEditorHeight() / 2) - (scrollView.getHeight() / 2));
                }

            }
        }

        @Override
        public void onItemEditToggle(boolean active) {
            // Does nothing when no item is selected; otherwise it sets state 16 and starts or
            // stops editing according to the flag.
            Layer layer = imageProcessor.getCurrentLayer();
            if (layer instanceof ItemLayer) {
                ItemEditor item = ((ItemLayer) layer).getSelectedItem();
                if (item != null) {
                    item.setState(16);
                    if (active) {
                        item.startEdit();
                    } else {
                        item.stopEdit();
                    }
                }
            }
        }

        @Override
        public void onDrawablesSelected(int index, int angle, int x, int y, Drawable[] drawables) {
            Layer layer = imageProcessor.getCurrentLayer();
            if (layer instanceof ItemLayer) {
                ItemLayer itemLayer = (ItemLayer) layer;
                ItemEditor item = itemLayer.getSelectedItem();
                if (item != null) {
                    item.setState(16);
                    item.setX(x);
                    item.setY(y);
                    item.setBitmaps(drawables);
                    item.setFlip(false);
                    item.setDrawOrder(index);
                    item.setAngle(angle);
                } else {
                    item = itemLayer.createItem(x, itemLayer, layerCount);
                    item.setX(x);
                    item.setY(y);
                    item.setBitmaps(drawables);
                    item.setFlip(false);
                    item.setAngle(angle);
                    item.setDrawOrder(index);
                    itemLayer.addItem(item);
                }
                for (ItemEditor stickerItem : itemLayer.getItems()) {
                    stickerItem.setHighlighted(false);
                }
            }
        }

        @Override
        public void onItemFlip() {
            Layer layer = imageProcessor.getCurrentLayer();
            if (layer instanceof ItemLayer) {
                ItemEditor item = ((ItemLayer) layer).getSelectedItem();
                if (item != null) {
                    item.setState(16);
                    item.setFlip(true);
                }
            }
        }

        @Override
        public int getItemAngle() {
            // Returns -1 when the current layer is not an ItemLayer or nothing is selected;
            // reading the angle also sets the selected item's state to 16.
            Layer layer = imageProcessor.getCurrentLayer();
            if (layer instanceof ItemLayer) {
                ItemEditor item = ((ItemLayer) layer).getSelectedItem();
                if (item != null) {
                    item.setState(16);
                    return item.getAngleValue();
                }
            }
            return -1;
        }

        @Override
        public void onApplyToAll(int x, int y) {
            // Moves every item in the layer to the same x and y, highlights it, clears its flip
            // and sets state 32; an empty layer makes this a no-op.
            if (imageProcessor.getCurrentLayer() instanceof ItemLayer) {
                for (ItemEditor item : ((ItemLayer) imageProcessor.getCurrentLayer()).getItems()) {
                    item.setHighlighted(true);
                    item.setFlip(false);
                    item.setX(x);
                    item.setY(y);
                    item.setState(32);
                }
            }

        }

        @Override
        public void onItemStyleChanged(int a, int x, int y) {
            // Sets state 16 on the selected item before highlights are cleared, then applies
            // angle, position and animation to it, or to a newly created item when the layer has
            // none selected.
            Layer layer = imageProcessor.getCurrentLayer();
            if (layer instanceof ItemLayer) {
                ItemLayer itemLayer = (ItemLayer) layer;
                ItemEditor item = itemLayer.getSelectedItem();
                if (item != null) {
                    item.setState(16);
                }
                for (ItemEditor stickerItem : itemLayer.getItems()) {
                    stickerItem.setHighlighted(false);
                }
                if (item != null) {
                    item.setX(x);
                    item.setAngle(a);
                    item.setFlip(false);
                    item.setAnimated(true);
                    item.setY(y);
                } else {
                    item = itemLayer.createItem(x, itemLayer, layerCount);
                    // A null result from createItem is skipped, so the style change is then
                    // dropped without adding anything.
                    if (item != null) {
                        item.setX(x);
                        item.setAngle(a);
                        item.setFlip(false);
                        item.setAnimated(true);
                        item.setY(y);
                        itemLayer.addItem(item);
                    }
                }
            }
            // The delayed message is posted only while the preview image is visible and a handler
            // exists.
            if (previewImage.getVisibility() == View.VISIBLE) {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(4, 100);
                }
            }
        }

        @Override
        public int getItemTextOffset() {
            Layer layer = imageProcessor.getCurrentLayer();
            if (layer instanceof ItemLayer) {
                ItemEditor item = ((ItemLayer) layer).getSelectedItem();
                if (item != null) {
                    item.setState(16);
                    return item.getTextOffset();
                }
            }
            return -1;
        }

        @Override
        public void onItemTextChanged(String text, int angle, int x, int y) {
            Layer layer = imageProcessor.getCurrentLayer();
            if (layer instanceof ItemLayer) {
                ItemLayer itemLayer = (ItemLayer) layer;
                ItemEditor item = itemLayer.getSelectedItem();
                if (item != null) {
                    item.setState(16);
                }
                for (ItemEditor stickerItem : itemLayer.getItems()) {
                    stickerItem.setHighlighted(false);
                }
                if (item != null) {
                    item.setX(x);
                    item.setAngle(angle);
                    item.setFlip(false);
                    item.setY(y);
                    item.setText(text);
                } else {
                    item = itemLayer.createItem(x, itemLayer, layerCount);
                    if (item != null) {
                        item.setX(x);
                        item.setAngle(angle);
                        item.setFlip(false);
                        item.setY(y);
                        item.setText(text);
                        itemLayer.addItem(item);
                    }
                }
            }
        }

        @Override
        public void onPreviewScale(float scale, boolean flag) {
            // When the flag is false, only the preview scale changes. When it is true, the preview
            // is shown and its translation reset to 0, and the scale is left as it was.
            if (!flag) {
                previewImage.setScaleX(scale);
                previewImage.setScaleY(scale);
            } else {
                previewImage.setVisibility(View.VISIBLE);
                previewImage.setTranslationX(0);
                previewImage.setTranslationY(0);
            }
        }
    };
    private CurveView curveView;
    ImageButton actionButton;
    private int currentIndex;
    private boolean isLoading;
    private boolean isRestored = false;
    private CropControl cropControl;
    /**
     * Set from onKeyboardClick's argument each time the keyboard is requested.
     */
    private boolean isEditingSticker = false;
    private String savePath;
    private ShapeView shapeView;
    private boolean containEraser;
    /**
     * Holds image Uris for this screen; nothing in this file reads or assigns it.
     */
    private ArrayList<Uri> imageUris;
    private FrameLayout bottomContainer2;
    private CropHelper cropHelper;
    private StickerItem currentStickerItem;
    private SharedPreferences preferences;


}
