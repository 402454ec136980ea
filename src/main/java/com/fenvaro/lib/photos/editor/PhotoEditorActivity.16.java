/*
 * Hosts the photo editor screen: background choices and resource items become layers on a shared
 * LayerStack, and the tasks those layers return are passed to submitTask. White-balance mode and
 * newly added elements both reset any gesture zoom or pan and hide the back button. The activity
 * hands out its listener objects through EditorHost getters. ProcessCallback forwards save
 * progress and results to adjustPanel2 only while the activity is alive, and UiHandler runs
 * numbered messages on the main thread through a weak reference to the activity.
 */
package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.crop.MenuFragment;
import com.fenvaro.lib.photos.editor.crop.TextEditorFragment;
import com.fenvaro.lib.photos.editor.crop.ToolFragment;
import com.fenvaro.lib.photos.editor.element.ElementTask;
import com.fenvaro.lib.photos.editor.element.ImageElement;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.indicatorbar.OnSeekChangeListener;
import com.fenvaro.lib.photos.editor.items.BackgroundTask;
import com.fenvaro.lib.photos.editor.items.GroupItem2;
import com.fenvaro.lib.photos.editor.items.ImageSelectListener;
import com.fenvaro.lib.photos.editor.items.ItemAdapter;
import com.fenvaro.lib.photos.editor.listener.EditStateListener;
import com.fenvaro.lib.photos.editor.listener.EditorCallback;
import com.fenvaro.lib.photos.editor.listener.EditorHost;
import com.fenvaro.lib.photos.editor.listener.ImageLoadListener;
import com.fenvaro.lib.photos.editor.listener.ProcessController;
import com.fenvaro.lib.photos.editor.listener.ResultCallback;
import com.fenvaro.lib.photos.editor.listener.SliderListener;
import com.fenvaro.lib.photos.editor.listener.TransformCallback;
import com.fenvaro.lib.photos.editor.vignette.AdjustTool;
import com.fenvaro.lib.photos.editor.vignette.BackgroundLayer;
import com.fenvaro.lib.photos.editor.vignette.ElementLayer;
import com.fenvaro.lib.photos.editor.vignette.LayerController;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ResultListener;
import com.fenvaro.photos.imageprocs.task.ProgressListener;
import com.fenvaro.photos.imageprocs.task.Task;
import common.photos.base.kit.store.model.ResourceItem;
import common.photos.base.kit.ui.panel.PanelExpandListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The activity implements many callback interfaces so it can pass itself as the listener, as it
 * does when constructing BackgroundLayer and ElementLayer.
 */
public class PhotoEditorActivity extends AppCompatActivity
        implements
        EditorHost,
        ItemAdapter.Callback,
        ImageSelectListener,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        EditorCallback,
        EditStateListener,
        LayerController.Listener,
        OnSeekChangeListener {

    EditorView editorView;
    private RecyclerView recyclerView;
    private FrameLayout topContainer;
    EditorGestureFrameLayout gestureLayout;
    private CropEditor editorConfig;
    private PanelExpandListener wbalanceCallback;
    private LayerStack imageProcessor;
    private AdjustTool adjustTool;
    private AppCompatImageView backButton;
    private ImageLoadListener adjustPanel2;
    private ImageView previewImage;
    private ConstraintLayout rootLayout;
    private TextEditorFragment activeEditLayer;
    EditorScrollView scrollView;
    private ToolFragment toolFragment;
    private boolean busy;
    private FrameLayout subMainContainer;
    private MenuFragment menuFragment;
    private ArrayList<Uri> imageUris;
    /**
     * Created on the first applyBackgroundColor call and reused by later calls, so at most one
     * background layer is created here.
     */
    private BackgroundLayer backgroundTask;
    private int currentIndex;
    private SharedPreferences preferences;
    private ConstraintLayout mainLayout;
    private String albumName;
    private Toolbar toolbar;
    private AppCompatImageView backButton2;
    private String downloadTipTitle;
    private androidx.fragment.app.k_2 mainFragment;
    private String pendingTag;
    private Fragment currentFragment = null;
    /**
     * Starts as None; when it is Splicing, addResourceItem places new elements relative to the
     * scroll position instead of using the renderer's default position.
     */
    EditorHost.EditMode editMode = EditorHost.EditMode.None;
    private EditorHost.ThemeMode editMode2 = EditorHost.ThemeMode.DEFAULT;
    private String editorTag = "photoEditor";
    /**
     * Starts at -1; message 3 measures idle time from this value.
     */
    private long lastClickTime = -1L;
    /**
     * Set to true when message 3 finds the idle period has elapsed.
     */
    private boolean isDirty = false;
    private int maxSize = 1920;
    /**
     * Records that setWhiteBalanceMode hid the back button, so leaving that mode restores it only
     * in that case.
     */
    private boolean hiddenByWhiteBalance = false;
    /**
     * Set to true whenever a resource element is added.
     */
    private boolean hasResult = false;
    private boolean isLoading = false;
    /**
     * Cleared when UiHandler receives message 5.
     */
    private boolean delayPending = false;
    /**
     * Subtracted from the 180000 ms idle window in message 3, so a larger value shortens the wait.
     */
    private int idleOffset = 0;

    /**
     * Does nothing until editorConfig is set. On the first call it builds the background layer and
     * adds it to the stack. Later calls only apply the item to the existing layer. In both cases
     * the returned task, if any, is submitted.
     */
    @Override
    public void applyBackgroundColor(final GroupItem2 item) {
        if (editorConfig != null) {
            BackgroundTask task;
            if (backgroundTask != null) {
                backgroundTask.setEditing(false);
                task = backgroundTask.applyItem(item);
            } else {
                backgroundTask = new BackgroundLayer(this, editorConfig);
                backgroundTask.setEditing(false);
                task = backgroundTask.applyItem(item);
                // updateLayers(1) runs only when addLayer reports that the layer was actually
                // added.
                if (this.imageProcessor.addLayer(backgroundTask)) {
                    this.imageProcessor.updateLayers(1);
                }
            }
            if (task != null) {
                submitTask(task);
            }
            // Saves the layer's current background-colour flag under "is_background_color" after
            // each change; apply() writes it asynchronously.
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null && backgroundTask != null) {
                    editor.putBoolean("is_background_color", backgroundTask.isBackgroundColor());
                    editor.apply();
                }
            }
        }
    }

    @Override
    public SliderListener getSliderListener() {
        return sliderListener;
    }

    @Override
    public EditorHost.EditMode getEditMode() {
        return editMode;
    }

    @Override
    public TransformCallback getTransformCallback() {
        return transformCallback;
    }

    @Override
    public ResultCallback getResultCallback() {
        return toolListener3;
    }

    /**
     * The flag is inverted for clipping: passing true turns off padding and child clipping, so
     * content may draw outside the top container's bounds.
     */
    @Override
    public void setOverflowVisible(final boolean enabled) {
        topContainer.setClipToPadding(!enabled);
        topContainer.setClipChildren(!enabled);
    }

    @Override
    public ProcessController getProcessController() {
        return overlayCallback;
    }

    /**
     * The float offset is truncated to int before it is forwarded, so 12.7 becomes 12. Nothing
     * happens while no text editor fragment is active.
     */
    @Override
    public void updateOffset(final float top) {
        if (activeEditLayer != null) {
            activeEditLayer.resetOffset((int) top);
        }
    }

    /**
     * Entering the mode also undoes any gesture transform and blocks further gestures; the back
     * button is hidden only if it was visible at that moment.
     */
    @Override
    public void setWhiteBalanceMode(final boolean enabled) {
        if (editorView != null) {
            editorView.setWBalanceMode(enabled);
        }
        if (enabled && gestureLayout.isTransformed()) {
            gestureLayout.resetTransform();
            gestureLayout.setCanOperate(false);
        }
        if (enabled && backButton.getVisibility() == View.VISIBLE) {
            backButton.setVisibility(View.GONE);
            hiddenByWhiteBalance = true;
        } else if (!enabled && hiddenByWhiteBalance) {
            backButton.setVisibility(View.VISIBLE);
            hiddenByWhiteBalance = false;
        }
    }

    /**
     * Wraps the resource in an ImageElement on a fresh ElementLayer, adds the layer to the stack,
     * attaches the expand and edit listeners, and submits the element task when one is returned.
     */
    @Override
    public void addResourceItem(final ResourceItem param) {
        ImageElement imageData = new ImageElement(param);
        ElementLayer renderer = new ElementLayer(this, this.editorConfig);
        if (editMode == EditorHost.EditMode.Splicing) {
            // Place the new element a third of the editor width below the current scroll position
            float offset = editorView.getEditorWidth() / 3;
            // Example: with an editor width of 900, offset is 300; if scrollY is 1200, the element
            // goes to (300, 1500).
            float top = scrollView.getScrollY() + offset;
            renderer.setDefaultPosition(false);
            renderer.setPosition(offset, top);
        }
        // The second argument is true only when an adjust tool exists.
        final ElementTask task = renderer.addElement(imageData, adjustTool != null);
        this.imageProcessor.addLayer(renderer);
        renderer.setExpandListener(this.wbalanceCallback);
        renderer.setEditListener(this.itemListener);
        this.hasResult = true;
        if (task != null) {
            submitTask(task);
        }
        // The button is hidden without setting hiddenByWhiteBalance, so leaving white-balance mode
        // later will not bring it back.
        backButton.setVisibility(View.GONE);
        if (gestureLayout.isTransformed()) {
            gestureLayout.resetTransform();
            gestureLayout.setCanOperate(false);
        }
    }

    /**
     * These four callbacks are required by the implemented interfaces and do nothing here.
     */
    @Override
    public void onTrackingTouch(IndicatorSeekBar bar) {}

    @Override
    public void onReset() {}

    @Override
    public void onToggle(boolean enabled) {}

    @Override
    public void onComplete() {}

    /**
     * Relays save events to adjustPanel2, skipping them once the activity is destroyed so no panel
     * is called after teardown.
     */
    private class ProcessCallback implements ProgressListener, ResultListener<Uri> {

        @Override
        public void onSaveFailed() {
            // The toast uses the application context, so it does not hold a reference to the
            // activity itself.
            Toast.makeText(PhotoEditorActivity.this.getApplication(), "Saved Image failed.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSaveProgress(Uri uri) {
            Log.e("PhotoEditorActivity",
                    "onProgress:" + uri + " mSaveProgressListener=" + String.valueOf(PhotoEditorActivity.this.adjustPanel2)
                    + " =" + PhotoEditorActivity.this.isDestroyed());
            if (PhotoEditorActivity.this.adjustPanel2 != null && !PhotoEditorActivity.this.isDestroyed()) {
                PhotoEditorActivity.this.adjustPanel2.onImageSaved(uri);
            }
        }

        @Override
        public void onSaveProgressPercent(Task task, int progress) {
            if (PhotoEditorActivity.this.adjustPanel2 != null && !PhotoEditorActivity.this.isDestroyed()) {
                PhotoEditorActivity.this.adjustPanel2.onProgressChanged(progress);
            }
            Log.e("PhotoEditorActivity", "onProgress:" + progress);
        }
    }

    /**
     * Bound to the main looper, so every message is handled on the UI thread. The weak reference
     * keeps queued messages from holding the activity in memory.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<PhotoEditorActivity> activityRef;

        public UiHandler(PhotoEditorActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            PhotoEditorActivity activity = activityRef.get();
            if (activity == null) {
                // If the activity has been collected, the message is dropped.
                return;
            }
            switch (message.what) {
                case 1: {
                    // Any exception from connecting is logged and swallowed so message handling
                    // continues.
                    try {
                        activity.connectService();
                    } catch (Exception e) {
                        Log.e("PhotoEditorActivity", "handleMessage service conn e=" + e.getMessage());
                    }
                    break;
                }
                case 2: {
                    activity.onUriReceived((Uri) message.obj);
                    break;
                }
                case 3: {
                    // Release the keep-screen-on flag once the idle period has elapsed
                    long now = System.currentTimeMillis();
                    // Example: with idleOffset 0 the wait is 180000 ms, which is three minutes;
                    // with idleOffset 30000 it becomes 150000 ms.
                    if (now - activity.lastClickTime >= 180_000L - activity.idleOffset) {
                        activity.isDirty = true;
                        activity.getWindow().clearFlags(128);
                    } else {
                        // Re-sent with no delay, so message 3 keeps re-queuing itself on the main
                        // thread until the idle check passes.
                        sendEmptyMessage(3);
                    }
                    break;
                }
                case 4: {
                    activity.previewImage.setVisibility(View.GONE);
                    break;
                }
                case 5: {
                    activity.delayPending = false;
                    break;
                }
                case 6: {
                    activity.runPendingTask();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
