/*
 * Runs a photo editor screen in which touching a collage photo or a poster shape switches the
 * bottom tool panel and starts a floating drag copy of that item. Three anonymous listeners hold
 * the logic: indicatorListener applies a chosen splicing layout to splicingEditor and blurTool,
 * touchListener handles PhotoItem touches, and shapeListener handles ShapeItem touches the same
 * way. They share shapeView (set while a drag copy exists, which blocks starting another), the
 * selected item fields, touchOffsetY and the flags editingLocked, inTransition and collageReset.
 * Panel fields such as drawFragment, toolPanel, borderPanel and colorPanel are set to null once
 * their fragment is removed, so the next request builds a new one.
 */
package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.callback.EditStateListener;
import com.fenvaro.lib.photos.editor.callback.EditorCallback;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.callback.PhotoItemListener;
import com.fenvaro.lib.photos.editor.callback.ShapeItemListener;
import com.fenvaro.lib.photos.editor.callback.SplicingListener;
import com.fenvaro.lib.photos.editor.crop.AdjustFragment;
import com.fenvaro.lib.photos.editor.crop.BorderFragment;
import com.fenvaro.lib.photos.editor.crop.BorderPanel;
import com.fenvaro.lib.photos.editor.crop.ColorPanel;
import com.fenvaro.lib.photos.editor.crop.CropFragment;
import com.fenvaro.lib.photos.editor.crop.DrawFragment;
import com.fenvaro.lib.photos.editor.crop.EffectTool;
import com.fenvaro.lib.photos.editor.crop.FilterFragment;
import com.fenvaro.lib.photos.editor.crop.LayerFragment;
import com.fenvaro.lib.photos.editor.crop.MainToolsFragment;
import com.fenvaro.lib.photos.editor.crop.ProcessFragment;
import com.fenvaro.lib.photos.editor.crop.RotateFragment;
import com.fenvaro.lib.photos.editor.crop.ToolListFragment;
import com.fenvaro.lib.photos.editor.crop.ToolPanel;
import com.fenvaro.lib.photos.editor.data.EntryStore;
import com.fenvaro.lib.photos.editor.frame.FrameEntry;
import com.fenvaro.lib.photos.editor.indicatorbar.SeekChangeListener;
import com.fenvaro.lib.photos.editor.panel.ImageSelectListener;
import com.fenvaro.lib.photos.editor.panel.PanelAdapter;
import com.fenvaro.lib.photos.editor.poster.PosterEntry;
import com.fenvaro.lib.photos.editor.splicing.SplicingEntry;
import com.fenvaro.lib.photos.editor.vignette.AdjustTool;
import com.fenvaro.lib.photos.editor.vignette.BlurTool;
import com.fenvaro.lib.photos.editor.vignette.LayerController;
import com.fenvaro.lib.photos.editor.vignette.PosterEditor;
import com.fenvaro.lib.photos.editor.vignette.SplicingEditor;
import com.fenvaro.lib.photos.editor.vignette.item.PhotoItem;
import com.fenvaro.lib.photos.editor.vignette.item.ShapeItem;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.photos.imageprocs.loader.ImageLoader;
import com.fenvaro.photos.imageprocs.task.ImageTask;
import java.util.ArrayList;

public class PhotoEditorActivity extends AppCompatActivity
        implements EditorHost, PanelAdapter.Callback, ImageSelectListener, View.OnClickListener, View.OnLayoutChangeListener,
        EditorCallback, EditStateListener, LayerController.Callback,
        SeekChangeListener {

    private MainToolsFragment mainFragment;
    private AdjustFragment adjustFragment;
    private CropFragment cropFragment;
    private DrawFragment drawFragment;
    private BorderFragment borderFragment;
    private EffectTool contrastFragment;
    private ToolListFragment toolListFragment;
    private ColorPanel colorPanel;
    private ToolPanel toolPanel;
    private BorderPanel borderPanel;
    private LayerFragment layerFragment;
    private ConstraintLayout rootLayout;
    private RecyclerView recyclerView;
    private FrameLayout topContainer;
    private FrameLayout bottomContainer;
    /**
     * Vertical offset added to editorView.getTop() when computing touchOffsetY, and handed to each
     * ShapeView drag copy.
     */
    private int topOffset;
    private FrameLayout overlayContainer;
    private Toolbar toolbar;
    private LinearLayout bottomToolbar;
    private Handler handler;
    private CurveView curveView;
    private AppCompatTextView titleText;
    private AppCompatImageView closeButton;
    private AppCompatImageView backButton;

    private SharedPreferences preferences;
    private ArrayList<Uri> imageUris;
    private ShapeView shapeView;
    private FragmentManager fragmentManager;
    private String pendingTag;
    private AdjustTool adjustTool;
    private PosterEditor posterEditor;
    private SplicingEditor splicingEditor;
    private BlurTool blurTool;
    private CollageController collageController;
    private ProcessingService processingService;
    private EntryStore<FrameEntry> frameStore;
    private EntryStore<PosterEntry> posterStore;
    /**
     * Returned as-is by indicatorListener.currentCollageIdicator().
     */
    private EntryStore<SplicingEntry> indicatorCache;
    EditorScrollView scrollView;
    EditorView editorView;
    /**
     * Last PhotoItem passed to touchListener.setEditMode; its bounds and bitmap feed the drag copy
     * on touch down.
     */
    private PhotoItem itemHolder;
    /**
     * Same role as itemHolder, but for shapeListener.
     */
    private ShapeItem activeShapeTool;
    private float currentItemScale;
    /**
     * While true, neither listener's onActionDown creates a drag copy.
     */
    private boolean editingLocked = false;
    private Fragment currentFragment = null;
    private EditorHost.EditMode editMode = EditorHost.EditMode.DEFAULT;
    private boolean hasPendingChange = false;
    private ProcessFragment frameFragment;
    private long lastClickTime = -1;
    private boolean pendingRefresh = false;
    private boolean pendingSave = false;
    private boolean hasTouched = false;

    /**
     * Screen offset from the drag anchor to the item bottom, recomputed on every accepted touch
     * down.
     */
    private float touchOffsetY = 0f;
    private boolean hasSelection = false;
    private int selectedSplicingIndex = 0;
    /**
     * While true, both setEditMode handlers only tear panels down and never open one.
     */
    boolean inTransition = false;

    private Fragment activeToolFragment;
    private SplicingEntry currentIndicator;
    private int currentPage = 0;
    private boolean editingActive = false;
    /**
     * Makes touchListener.setEditMode take the teardown branch, just as inTransition does;
     * shapeListener ignores it.
     */
    private boolean collageReset = false;
    private boolean busy = false;
    /**
     * Selects whether scheduleBorderRefresh posts a handler message or asks borderPanel directly.
     */
    private boolean delayPending = false;
    private int pendingCount = 0;

    /**
     * Handles collage layout events: it exposes indicatorCache, removes the border panel,
     * schedules border refreshes and applies a picked splicing entry.
     */
    private SplicingListener indicatorListener = new SplicingListener() {

        @Override
        public EntryStore<SplicingEntry> currentCollageIdicator() {
            return indicatorCache;
        }

        @Override
        public void removeBoder(boolean showImage) {
            // A transaction is committed only when a border panel exists; clearing borderPanel
            // lets the next request create a fresh one.
            FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
            if (fragmentTransaction2 != null) {
                if (borderPanel != null) {
                    // Enter animation 0 means none; only the exit animation plays when the panel
                    // is removed.
                    fragmentTransaction2.setCustomAnimations(0, AnimRes.exitAnim);
                    fragmentTransaction2.remove(borderPanel);
                    borderPanel = null;
                    fragmentTransaction2.commit();
                }
            }
        }

        @Override
        public void scheduleBorderRefresh() {
            // With delayPending set, the refresh goes through handler message 5; otherwise
            // borderPanel gets its own 500 ms delayed refresh, and nothing happens when the panel
            // is absent.
            if (delayPending) {
                if (handler != null) {
                    // coalesce repeated requests into a single message handled after 500 ms
                    handler.removeMessages(5);
                    handler.sendEmptyMessageDelayed(5, 500L);
                }
            } else if (borderPanel != null) {
                if (!delayPending)
                    borderPanel.refreshDelayed(500);
            }
        }

        @Override
        public void createIndicatorByPuzzle(SplicingEntry indicator, String bitmapPath, int index, boolean resetScroll) {
            // Ignored entirely, with no state changed, when splicingEditor is absent or still
            // busy.
            if (splicingEditor != null && !splicingEditor.isBusy()) {
                hasSelection = true;
                if (resetScroll) {
                    scrollView.setScrollY(0);
                }
                selectedSplicingIndex = index;
                currentIndicator = indicator;
                int collageWidth = indicator.getWidth();
                int collageHeight = indicator.getHeight();
                if (editorView != null)
                    editorView.setRadio(collageWidth * 1.0f / collageHeight);
                splicingEditor.applyEntry(indicator, true);
                if (blurTool != null) {
                    // blurTool is set up after applyEntry and reads the border width and corner
                    // radius from splicingEditor at that point.
                    String tempBlurPath = currentIndicator.getBackgroundPath();
                    blurTool.setStyle(currentIndicator.getStyle());
                    blurTool.setBorderWidth(splicingEditor.getBorderWidth());
                    blurTool.setCornerRadius(splicingEditor.getCornerRadius());
                    // An empty or null background path selects solid colour mode; any other path
                    // switches blurTool to the entry's background image.
                    if (TextUtils.isEmpty(tempBlurPath)) {
                        blurTool.setUseColor(true);
                        blurTool.setBackgroundColor(currentIndicator.getBackgroundColor());
                    } else {
                        blurTool.setUseColor(false);
                        blurTool.setBackgroundImage(currentIndicator.getBackgroundImage());
                    }
                }

                addShapeLayer(bitmapPath, collageWidth, collageHeight, indicator);
            }
        }

    };


    /**
     * Handles touches and selection changes for collage photos, and forwards image work to the
     * activity.
     */
    private PhotoItemListener touchListener = new PhotoItemListener() {

        @Override
        public void onActionDown(MotionEvent me) {
            float currX = me.getRawX();
            float currY = me.getRawY();
            hasTouched = true;
            // hasTouched is recorded even when the touch is ignored because no photo is selected,
            // a drag copy already exists, or editing is locked.
            if (itemHolder == null || shapeView != null || editingLocked)
                return;

            RectF rectf = itemHolder.getBounds();
            if (editorView != null) {
                // Example: a rect from 100 to 500 (height 400), a touch at y 150, getTop 50 and
                // topOffset 20 give offsetY 350, which exceeds 200, so touchOffsetY is
                // 50+20+350-200 = 220; a touch at y 400 gives offsetY 100, so it is 170.
                float offsetY = rectf.bottom - me.getY();
                if (offsetY > rectf.height() / 2) {
                    touchOffsetY = editorView.getTop() + topOffset + offsetY - rectf.height() / 2;
                } else {
                    touchOffsetY = editorView.getTop() + topOffset + offsetY;
                }

                // floating copy of the touched item, centred on the item's position on screen
                float dstY = currY - me.getY() + rectf.top + rectf.height() / 2;
                // Raw minus local coordinate gives the view origin on screen. Example: rawX 300,
                // getX 120, left 100 and width 200 give 180+100+100 = 380.
                float dstX = currX - me.getX() + rectf.left + rectf.width() / 2;
                shapeView = new ShapeView(PhotoEditorActivity.this, rectf, dstX, dstY, topOffset, 1.0f);
                shapeView.setBitmap(itemHolder.getImage().getBitmap());
                shapeView.show();
                shapeView.startDrag();
            }
        }

        @Override
        public void setEditMode(PhotoItem item, boolean positionPhoto) {
            itemHolder = item;
            item.setBorderColor(getResources().getColor(ColorRes.itemBorder));
            currentItemScale = item.getScale();
            if (inTransition || collageReset) {
                if (!positionPhoto && drawFragment != null) {
                    closeFragment(drawFragment);
                    if (adjustTool != null)
                        adjustTool.clearSelection();
                    drawFragment = null;
                }
                // During a collage reset, a positioned photo clears the adjust selection instead
                // of opening a panel.
                if (collageReset) {
                    if (positionPhoto && adjustTool != null) {
                        adjustTool.clearSelection();
                    }
                }
            } else {
                if (positionPhoto) {
                    if (mainFragment != null) {
                        mainFragment.hidePanel();
                    }
                    // Other fragments are cleared before DrawFragment is shown, so only one tool
                    // panel stays visible.
                    removeAllFragments();
                    // An existing DrawFragment is reused and only marked active, not shown again.
                    if (drawFragment == null) {
                        drawFragment = new DrawFragment();
                        showBottomFragment(drawFragment);
                    } else {
                        activeToolFragment = drawFragment;
                    }
                    // The back button is hidden by default and shown only when adjustTool is
                    // modified and differs from the processing service's source.
                    backButton.setVisibility(View.GONE);
                    if (adjustTool != null && adjustTool.isModified()) {
                        if (processingService != null && adjustTool.differsFrom(processingService.getSource()))
                            backButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (drawFragment != null) {
                        closeFragment(drawFragment);
                        if (adjustTool != null)
                            adjustTool.clearSelection();
                        drawFragment = null;
                    }
                }
            }
        }

        @Override
        public void createDialog(Uri imageuri) {
            ImageLoader pageLoader = createImageLoader(imageuri);
            // The loader is advanced once per page before the current one, e.g. three times when
            // currentPage is 3 and not at all on page 0.
            for (int i = 0; i < currentPage; i++)
                pageLoader.advance();
        }

        @Override
        public void submitTask(ImageTask task) {
            // The qualified receiver is required; an unqualified call would resolve to this
            // listener's own submitTask and recurse without end.
            PhotoEditorActivity.this.submitTask(task);
        }
    };


    /**
     * Mirrors touchListener for poster shapes, using toolPanel and posterEditor in place of
     * drawFragment and adjustTool.
     */
    private ShapeItemListener shapeListener = new ShapeItemListener() {

        @Override
        public void saveBoder() {
            // Closes the tool panel and drops the poster selection; does nothing if no panel is
            // open.
            if (toolPanel != null) {
                closeFragment(toolPanel);
                if (posterEditor != null)
                    posterEditor.clearSelection();
                toolPanel = null;
            }
        }

        @Override
        public void onActionDown(MotionEvent me) {
            float currX = me.getRawX();
            float currY = me.getRawY();
            hasTouched = true;
            if (activeShapeTool == null || shapeView != null || editingLocked)
                return;

            // Same anchor and offset arithmetic as touchListener, applied to the selected shape's
            // bounds.
            RectF rectf = activeShapeTool.getBounds();
            if (editorView != null) {
                float offsetY = rectf.bottom - me.getY();
                if (offsetY > rectf.height() / 2) {
                    touchOffsetY = editorView.getTop() + topOffset + offsetY - rectf.height() / 2;
                } else {
                    touchOffsetY = editorView.getTop() + topOffset + offsetY;
                }

                float dstY = currY - me.getY() + rectf.top + rectf.height() / 2;
                float dstX = currX - me.getX() + rectf.left + rectf.width() / 2;
                shapeView = new ShapeView(PhotoEditorActivity.this, rectf, dstX, dstY, topOffset, 1.0f);
                shapeView.setBitmap(activeShapeTool.getImage().getBitmap());
                shapeView.show();
                shapeView.startDrag();
            }
        }

        @Override
        public void setEditMode(ShapeItem shapeTool, boolean positionPhoto) {
            // An open colour panel is removed and the controls hidden before any other handling,
            // whatever the mode.
            if (colorPanel != null) {
                setControlsVisible(false);
                removeFragment(colorPanel);
                colorPanel = null;
            }

            activeShapeTool = shapeTool;
            shapeTool.setBorderColor(getResources().getColor(ColorRes.itemBorder));
            currentItemScale = shapeTool.getScale();
            // Only inTransition triggers the teardown path here; collageReset has no effect on
            // shapes.
            if (inTransition) {
                if (!positionPhoto && toolPanel != null) {
                    closeFragment(toolPanel);
                    if (posterEditor != null)
                        posterEditor.clearSelection();
                    toolPanel = null;
                }
                if (positionPhoto && posterEditor != null) {
                    posterEditor.clearSelection();
                }

            } else {
                // Unlike the photo path, the main panel is hidden for deselection too, not only
                // for positioning.
                if (mainFragment != null) {
                    mainFragment.hidePanel();
                }
                if (positionPhoto) {
                    // Only a filter or rotate fragment is removed before the tool panel opens;
                    // other active tool fragments stay.
                    if (activeToolFragment instanceof FilterFragment
                            || activeToolFragment instanceof RotateFragment) {
                        removeFragment(activeToolFragment);
                        activeToolFragment = null;
                    }
                    if (toolPanel == null) {
                        toolPanel = new ToolPanel();
                        // The panel receives the image count as "layoutSize"; with no image list,
                        // no arguments are set.
                        if (imageUris != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("layoutSize", imageUris.size());
                            toolPanel.setArguments(bundle);
                        }

                        // editingActive is reset only when a new panel is built, not when an
                        // existing one is reused.
                        editingActive = false;
                        showBottomFragment(toolPanel);
                    } else {
                        activeToolFragment = toolPanel;
                    }
                    backButton.setVisibility(View.GONE);
                    // The back button appears only when the poster is modified and posterEditor
                    // reports that it can restore.
                    if (posterEditor != null && posterEditor.isModified() && posterEditor.canRestore(PhotoEditorActivity.this))
                        backButton.setVisibility(View.VISIBLE);
                } else {
                    if (toolPanel != null) {
                        closeFragment(toolPanel);
                        if (posterEditor != null)
                            posterEditor.clearSelection();
                        toolPanel = null;
                    }
                }
            }
        }
    };

}
