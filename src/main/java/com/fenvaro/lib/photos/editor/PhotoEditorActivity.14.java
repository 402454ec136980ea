/*
 * A photo editor screen that takes results back from picker and settings screens and unwinds its
 * open tool panels when Back is pressed. onActivityResult branches on the request code. Picked
 * image URIs either swap out the matching entry in imageUris and go to the editor that owns the
 * selected item, or load into a background or custom-image layer on the imageProcessor stack. A
 * preset string is parsed from JSON into filter parameters for a preview request, and a settings
 * result updates the save options. onBackPressed closes exactly one level per press, testing the
 * nullable panel fields in a fixed priority order and nulling each one it closes, so those fields
 * act as markers of what is open.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.callback.EditListener2;
import com.fenvaro.lib.photos.editor.callback.EditorCallback;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.crop.AdjustFragment;
import com.fenvaro.lib.photos.editor.crop.BorderFragment;
import com.fenvaro.lib.photos.editor.crop.BorderOptionsFragment;
import com.fenvaro.lib.photos.editor.crop.ColorPanel;
import com.fenvaro.lib.photos.editor.crop.CropFragment;
import com.fenvaro.lib.photos.editor.crop.DrawFragment;
import com.fenvaro.lib.photos.editor.crop.EffectTool;
import com.fenvaro.lib.photos.editor.crop.MainFragment;
import com.fenvaro.lib.photos.editor.crop.PosterFragment;
import com.fenvaro.lib.photos.editor.crop.ProcessFragment;
import com.fenvaro.lib.photos.editor.crop.ShareFragment;
import com.fenvaro.lib.photos.editor.crop.TextEditorFragment;
import com.fenvaro.lib.photos.editor.crop.ToolListFragment;
import com.fenvaro.lib.photos.editor.crop.ToolPanel;
import com.fenvaro.lib.photos.editor.data.ResultList;
import com.fenvaro.lib.photos.editor.font.FontItem;
import com.fenvaro.lib.photos.editor.helper.EditorHelper;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.layer.GroupSelectHost;
import com.fenvaro.lib.photos.editor.layer.ImageLayerItem;
import com.fenvaro.lib.photos.editor.layer.ImageSelectListener;
import com.fenvaro.lib.photos.editor.model.MediaItem;
import com.fenvaro.lib.photos.editor.text.TextSettings;
import com.fenvaro.lib.photos.editor.viewmodel.ImageViewModel;
import com.fenvaro.lib.photos.editor.vignette.AdjustTool;
import com.fenvaro.lib.photos.editor.vignette.BackgroundLayer;
import com.fenvaro.lib.photos.editor.vignette.CropTask;
import com.fenvaro.lib.photos.editor.vignette.MultiImageLayer;
import com.fenvaro.lib.photos.editor.vignette.PosterEditor;
import com.fenvaro.lib.photos.editor.vignette.SeekHost;
import com.fenvaro.lib.photos.editor.vignette.SplicingEditor;
import com.fenvaro.lib.photos.editor.vignette.ToolSettings;
import com.fenvaro.lib.photos.editor.vignette.VignetteLayer;
import com.fenvaro.lib.photos.editor.vignette.item.CropHelper;
import com.fenvaro.lib.photos.editor.vignette.item.CropTool;
import com.fenvaro.lib.photos.editor.vignette.item.ItemHolder;
import com.fenvaro.lib.photos.editor.vignette.item.ShapeEditor;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import app.sticker.ui.StickerMainFragment;
import com.fenvaro.photos.imagefilters.ImageFilterModel;
import com.fenvaro.photos.imageprocs.ImageRequest;
import com.fenvaro.photos.imageprocs.Layer;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.photos.imageprocs.RequestType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoEditorActivity extends AppCompatActivity implements EditorHost, GroupSelectHost.Listener,
        ImageSelectListener, View.OnClickListener, View.OnLayoutChangeListener, EditorCallback, EditListener2, SeekHost.Listener,
        IndicatorListener {

    /**
     * Starts at None; nothing shown here changes it.
     */
    EditorHost.EditMode editMode = EditorHost.EditMode.None;
    private String editorTag = "photoEditor";
    private boolean hasChanges = false;
    private boolean adShown = false;
    private boolean isCropping = false;
    private boolean delayPending = false;
    private boolean editingActive = false;
    private boolean flagA2 = false;
    private boolean isEditingSticker = false;
    private boolean isReplacingImage = false;
    private boolean flagR1 = false;
    EditorScrollView scrollView;
    ImageButton nextButton;
    EditorView editorView;
    private SharedPreferences preferences;
    private AppCompatImageView backButton2;
    private ConstraintLayout rootLayout;
    private RecyclerView recyclerView;
    private FrameLayout fragmentContainerMiddle;
    private FrameLayout fragmentContainer;
    private String savePath;
    /**
     * Save options default to 1920, JPEG and quality 100; a request-code-6 result overwrites them
     * only when it reports a change.
     */
    private int maxSize = 1920;
    private String compressFormat = "JPEG";
    private int jpegQuality = 100;
    private DrawFragment drawFragment;
    private ToolPanel cropPanel;
    private CropFragment cropFragment;
    private AdjustTool adjustTool;
    private BorderFragment borderFragment;
    private EffectTool contrastFragment;
    private LayerStack imageProcessor;
    private AdjustFragment adjustFragment;
    private BorderOptionsFragment borderFragment2;
    private ColorPanel colorPanel;
    private ProcessFragment frameFragment;
    private MainFragment mainFragment;
    private CropControllerView cropController;
    private String editorSaveName;
    private Toolbar toolbar;
    /**
     * Page index passed along with every image replacement so the editor knows which page holds
     * the swapped image.
     */
    private int currentPage = 0;
    private FragmentManager fragmentManager;
    /**
     * The back handler closes this fragment unless it is a MainFragment, which counts as the base
     * screen.
     */
    private Fragment currentFragment2;
    private ToolListFragment adjustFragment3;
    private ItemHolder itemHolder;
    private PosterFragment cropFragment2;
    private LinearLayout bottomToolbar;
    private IndicatorSeekBar indicatorSeekBar;
    private ImageButton undoButton;
    private EditText textInput;
    private ConstraintLayout textPanel;
    private TextEditorFragment activeEditLayer;
    private ShareFragment overlayFragment;
    private InputMethodManager inputMethodManager;
    private MultiImageLayer bottomPanel;
    private SplicingEditor splicingEditor;
    private VignetteLayer singleEditor;
    private PosterEditor posterEditor;
    private CropTask cropTask;
    private BackgroundLayer backgroundTask;
    private CropHelper cropHelper;
    private ShapeEditor activeShapeTool;
    private CropTool cropTool;
    private EditorConfig editorConfig;
    private EditorHelper editorHelper;
    private ProcessingService processingService;
    private String cachePath;
    private Handler handler;
    private String cachePath2;
    /**
     * URIs of the images being edited; replacement branches find the entry to swap by comparing
     * URI paths, not whole URIs.
     */
    private ArrayList<Uri> imageUris;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled results and results without an Intent are ignored
        // entirely and no field below changes, including isReplacingImage.
        if (resultCode == -1 && data != null) {
            if (requestCode == 1) {
                // Only the first picked URI is kept, and imageUris is rebuilt as a one-element
                // list, dropping any earlier selection.
                ArrayList<Uri> mediaList = data.getParcelableArrayListExtra("key-select-uris");
                if (mediaList != null && !mediaList.isEmpty()) {
                    Uri mediaItem = mediaList.get(0);
                    imageUris = new ArrayList<>();
                    imageUris.add(mediaItem);
                    // Further work is handed to the handler as message 1 instead of being done
                    // inside this callback.
                    Message msg = handler.obtainMessage(1);
                    msg.sendToTarget();
                }
            } else if (requestCode == 2) {
                // The multi-pick list replaces imageUris as is, so it may be null or hold a single
                // URI; only the size check below guards later use.
                imageUris = data.getParcelableArrayListExtra("result_multi_pick");

                // Only picks of two or more images trigger the load; a single image or a null list
                // just leaves imageUris assigned.
                if (imageUris != null && imageUris.size() > 1) {
                    // Asks the shared ImageViewModel to load as many items as there are URIs and
                    // observes the result with this activity as lifecycle owner. Each non-empty
                    // emission wraps its first item in a new AdjustTool and adds it to the layer
                    // stack.
                    ViewModelProviders.of(this)
                            .get(ImageViewModel.class)
                            .loadMedia(imageUris.size())
                            .observe(this, new Observer<ResultList<MediaItem>>() {
                                @Override
                                public void onChanged(ResultList<MediaItem> mediaItems) {
                                    if (mediaItems != null && mediaItems.size() > 0) {
                                        MediaItem mediaItem = mediaItems.getItem(0);
                                        AdjustTool editTool = new AdjustTool(PhotoEditorActivity.this, editorConfig);
                                        editTool.setMediaItem(mediaItem);
                                        imageProcessor.addLayer(editTool);
                                    }
                                }
                            });
                }

            } else if (requestCode == 3) {
                // The extra is a JSON preset string; JSON.parseObject turns it into a JSONObject
                // that ImageFilterModel.Parameters.parse reads.
                String cropValue = data.getStringExtra("CropPreset");
                // Builds a Preview request against the single-image editor's own source, so the
                // preset shows on the current image without saving it.
                ImageRequest request = new ImageRequest(RequestType.Preview, 2);
                request.setLayer(singleEditor);
                request.setSource(singleEditor.getSource());

                JSONObject json = JSON.parseObject(cropValue);
                ImageFilterModel.Parameters filterParams = new ImageFilterModel.Parameters();
                filterParams.parse(json);
                // The filter list holds exactly one pair, the filter class with its parsed
                // parameters.
                request.setFilters(Collections.singletonList(new Pair<>(ImageFilterModel.class, filterParams)));

                submitTask(request);

            } else if (requestCode == 4) {
                // Replace mode ends as soon as a result arrives, even if the picked list turns out
                // to be empty.
                isReplacingImage = false;
                List<Uri> mediaList = data.getParcelableArrayListExtra("key-select-uris");
                if (mediaList != null && mediaList.size() > 0) {
                    Uri mediaItem = mediaList.get(0);
                    if (adjustTool != null && itemHolder != null && processingService != null) {
                        // A URI already in the list is rejected with a toast so the same image
                        // can't appear twice; imageUris stays as it was.
                        if (!imageUris.contains(mediaItem)) {
                            // No break, so every entry whose path equals the selected item's path
                            // is swapped. Example: imageUris [a, b, c] with itemHolder pointing at
                            // b becomes [a, new, c].
                            for (int i = 0; i < imageUris.size(); i++) {
                                if (itemHolder.getUri().getPath().equals(imageUris.get(i).getPath())) {
                                    imageUris.set(i, mediaItem);
                                }
                            }
                            // The adjust tool loads the new image through the processing service's
                            // engine into the current page.
                            adjustTool.replaceImage(mediaItem, processingService.getEngine(), currentPage);
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(R.string.image_already_selected), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // If the adjust tool, the selected item or the service is missing, only
                        // this toast appears and neither the list nor any layer changes.
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (requestCode == 10) {
                // Same replace flow as code 4, but for the poster editor, with the selected shape
                // item as the entry to swap.
                isReplacingImage = false;
                List<Uri> mediaList = data.getParcelableArrayListExtra("key-select-uris");
                if (mediaList != null && mediaList.size() > 0) {
                    Uri mediaItem = mediaList.get(0);
                    if (posterEditor != null && activeShapeTool != null) {
                        if (!imageUris.contains(mediaItem)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                if (activeShapeTool.getUri().getPath().equals(imageUris.get(i).getPath())) {
                                    imageUris.set(i, mediaItem);
                                }
                            }
                            posterEditor.replaceImage(mediaItem, this, currentPage);
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(R.string.image_already_selected), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (requestCode == 11) {
                // Same replace flow again, for the splicing editor and its selected crop item.
                isReplacingImage = false;
                List<Uri> mediaList = data.getParcelableArrayListExtra("key-select-uris");
                if (mediaList != null && mediaList.size() > 0) {
                    Uri mediaItem = mediaList.get(0);
                    if (splicingEditor != null && cropTool != null) {
                        if (!imageUris.contains(mediaItem)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                if (cropTool.getUri().getPath().equals(imageUris.get(i).getPath())) {
                                    imageUris.set(i, mediaItem);
                                }
                            }
                            splicingEditor.replaceImage(mediaItem, this, currentPage);
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(R.string.image_already_selected), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (requestCode == 5) {
                // Background-image pick: the first URI becomes the image of the background layer.
                List<Uri> mediaList = data.getParcelableArrayListExtra("key-select-uris");
                if (mediaList != null && mediaList.size() > 0) {
                    Uri mediaItem = mediaList.get(0);
                    if (editorView != null) {
                        ImageLayerItem task;
                        // The layer is created on the first pick and reused afterwards; a layer
                        // update is requested only when addLayer reports that the layer was
                        // actually added.
                        if (backgroundTask == null) {
                            backgroundTask = new BackgroundLayer(this, editorConfig);
                            // Switching off color mode makes the layer draw the picked image
                            // instead of a solid color.
                            backgroundTask.setUseColor(false);
                            task = backgroundTask.loadImage(mediaItem);
                            if (imageProcessor.addLayer(backgroundTask)) {
                                imageProcessor.requestUpdate(1);
                            }
                        } else {
                            backgroundTask.setUseColor(false);
                            task = backgroundTask.loadImage(mediaItem);
                        }

                        // Tells the effect panel that a background image, not a color, is now
                        // selected so it can reflect that.
                        if (contrastFragment != null) {
                            contrastFragment.setBackgroundImageSelected(true);
                        }
                        // loadImage may return no task, in which case nothing is submitted.
                        if (task != null) {
                            submitTask(task);
                        }
                    }

                    // The preference is written even when editorView is null, so the stored
                    // background mode may switch to image before any layer loaded it.
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        if (editor != null) {
                            editor.putBoolean("is_background_color", false);
                            editor.apply();
                        }
                    }
                }

            } else if (requestCode == 6) {
                if (data != null) {
                    // Save settings change only when the settings screen sets isChange; the int
                    // extras fall back to 100 and 1920, the same values as the field defaults.
                    boolean isChange = data.getBooleanExtra("isChange", false);
                    if (isChange) {
                        // getStringExtra returns null for a missing key, so savePath and
                        // compressFormat take whatever the result Intent carries.
                        savePath = data.getStringExtra("save_path");
                        compressFormat = data.getStringExtra("save_image_format");
                        jpegQuality = data.getIntExtra("save_image_quality", 100);
                        maxSize = data.getIntExtra("save_image_size", 1920);
                    }
                }

            } else if (requestCode == 7) {
                // Custom-image pick for the CropTask layer, which, like the background branch, is
                // created once and then reused.
                List<Uri> mediaList = data.getParcelableArrayListExtra("key-select-uris");
                if (mediaList != null && mediaList.size() > 0) {
                    Uri mediaItem = mediaList.get(0);
                    if (editorView != null) {
                        FontItem task;
                        if (cropTask == null) {
                            cropTask = new CropTask(this, editorConfig);
                            cropTask.setUseColor(false);
                            cropTask.setCustomImage(true);
                            // The image path is stored as the URI's string form before loading, on
                            // both the create and the reuse path.
                            cropTask.setImagePath(mediaItem.toString());
                            task = cropTask.loadImage(mediaItem);
                            if (imageProcessor.addLayer(cropTask)) {
                                imageProcessor.requestUpdate(1);
                            }
                        } else {
                            cropTask.setUseColor(false);
                            cropTask.setCustomImage(true);
                            cropTask.setImagePath(mediaItem.toString());
                            task = cropTask.loadImage(mediaItem);
                        }

                        if (contrastFragment != null) {
                            // -1 is a position outside any list, clearing the panel's selected
                            // entry now that a custom image is in use.
                            contrastFragment.setSelectedPosition(-1);
                        }
                        if (task != null) {
                            submitTask(task);
                        }
                    }
                }

            } else if (requestCode == 8 && bottomPanel != null) {
                List<Uri> mediaList = data.getParcelableArrayListExtra("key-select-uris");
                if (mediaList != null && mediaList.size() > 0) {
                    Uri mediaItem = mediaList.get(0);
                    // The list is updated only for a new URI and a selected crop helper; unlike
                    // the other replace branches the loop stops at the first path match.
                    if (!imageUris.contains(mediaItem) && cropHelper != null) {
                        for (int i = 0; i < imageUris.size(); i++) {
                            if (cropHelper.getUri().getPath().equals(imageUris.get(i).getPath())) {
                                imageUris.set(i, mediaItem);
                                break;
                            }
                        }
                    }

                    // The panel receives the new image even when the URI was already in the list
                    // or no crop helper was selected.
                    bottomPanel.replaceImage(mediaItem, this);
                }
            }
        }

    }

    /**
     * Each press closes only the topmost open UI, checked in this order: share overlay, text
     * panel, the three item-edit tool panels, the current sub-fragment, the tool panel fields,
     * then the draw fragment, and exit confirmation only when none are open.
     */
    @Override
    public void onBackPressed() {
        // The share overlay is removed first and its field cleared, so the next press falls
        // through to the next level.
        if (overlayFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(overlayFragment);
            fragmentTransaction.commit();
            overlayFragment = null;
        } else if (textPanel.getVisibility() == 0) {
            if (fragmentContainerMiddle.getVisibility() != 0) {
                fragmentContainerMiddle.setVisibility(0);
            }
            textPanel.setAlpha(0);
            textPanel.setVisibility(8);
            // The soft keyboard is dismissed using the text field's window token.
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }

            // While editing a sticker's text, the text editor fragment is shown again, or created
            // if it doesn't exist yet, and its previous text settings are reapplied so the text
            // isn't lost.
            if (isEditingSticker) {
                TextSettings oldSettings = null;
                if (activeEditLayer != null && isEditingSticker) {
                    oldSettings = activeEditLayer.getTextSettings();
                }

                if (activeEditLayer == null) {
                    activeEditLayer = new TextEditorFragment();
                    showBottomFragment(activeEditLayer);
                }
                if (oldSettings != null) {
                    activeEditLayer.setTextSettings(oldSettings);
                }
                editingActive = true;
                isEditingSticker = false;
            } else {
                // Outside sticker editing the current layer's settings are put back to the state
                // saved earlier and then reset, discarding what was typed.
                if (imageProcessor != null) {
                    Layer item = imageProcessor.getCurrentLayer();
                    if (item instanceof ToolSettings) {
                        ToolSettings tool1 = (ToolSettings) item;
                        tool1.restore(tool1.getSavedState());
                        tool1.reset();
                    }
                }
                setControlsVisible(false);
            }
            // Both flags are cleared whichever path ran above.
            hasChanges = false;
            flagR1 = false;
        } else if (adjustFragment3 != null) {
            // Closes the tool list for the multi-image panel. Clearing itemHolder means a later
            // code-4 result falls to the error toast until an item is selected again.
            removeFragment(adjustFragment3);
            if (bottomPanel != null) {
                bottomPanel.exitEditMode();
            }
            itemHolder = null;
            adjustFragment3 = null;
        } else if (cropFragment2 != null) {
            // Closes the poster item panel and drops the selected shape item that code-10 results
            // depend on.
            removeFragment(cropFragment2);
            if (posterEditor != null) {
                posterEditor.exitEditMode();
            }
            cropFragment2 = null;
            activeShapeTool = null;
        } else if (frameFragment != null) {
            // Closes the splicing item panel and turns scrolling back on, which the item panel had
            // switched off.
            removeFragment(frameFragment);
            if (splicingEditor != null) {
                splicingEditor.exitEditMode();
            }
            frameFragment = null;
            cropTool = null;
            scrollView.setCanScroll(true);
        } else if (currentFragment2 != null && !(currentFragment2 instanceof MainFragment)) {
            editingActive = false;
            if (currentFragment2 instanceof StickerMainFragment) {
                dismissFragment(currentFragment2);
            } else {
                removeFragment(currentFragment2);
                if (adjustTool != null && drawFragment != null) {
                    adjustTool.exitEditMode();
                    drawFragment = null;
                }
            }
        } else if (cropPanel == null && cropFragment == null && adjustFragment == null && borderFragment == null && colorPanel == null && borderFragment2 == null) {
            if (drawFragment != null) {
                removeFragment(drawFragment);
                if (adjustTool != null) {
                    adjustTool.exitEditMode();
                }
                drawFragment = null;
            } else {
                this.confirmExit();
            }
        } else {
            // Each open tool panel is passed to setFragment and then cleared, in this fixed order,
            // so several open panels are all handled by one press. The color and border option
            // panels also hide the controls first.
            if (cropPanel != null) {
                setFragment(cropPanel);
                cropPanel = null;
            }
            if (cropFragment != null) {
                setFragment(cropFragment);
                cropFragment = null;
            }
            if (adjustFragment != null) {
                setFragment(adjustFragment);
                adjustFragment = null;
            }
            if (borderFragment != null) {
                setFragment(borderFragment);
                borderFragment = null;
            }
            if (colorPanel != null) {
                setControlsVisible(false);
                setFragment(colorPanel);
                colorPanel = null;
            }
            if (borderFragment2 != null) {
                setControlsVisible(false);
                setFragment(borderFragment2);
                borderFragment2 = null;
            }
        }
    }

}
