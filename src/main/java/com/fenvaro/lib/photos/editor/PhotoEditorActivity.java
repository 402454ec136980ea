package com.fenvaro.lib.photos.editor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.data.ResourceRepository;
import com.fenvaro.lib.photos.editor.effect.EffectItem;
import com.fenvaro.lib.photos.editor.effect.EffectManager;
import com.fenvaro.lib.photos.editor.element.CollageElement;
import com.fenvaro.lib.photos.editor.element.DoodleElement;
import com.fenvaro.lib.photos.editor.element.ElementManager;
import com.fenvaro.lib.photos.editor.element.ElementStore;
import com.fenvaro.lib.photos.editor.element.FreeElement;
import com.fenvaro.lib.photos.editor.element.MosaicElement;
import com.fenvaro.lib.photos.editor.element.PosterElement;
import com.fenvaro.lib.photos.editor.element.ShapeElement;
import com.fenvaro.lib.photos.editor.element.SplicingElement;
import com.fenvaro.lib.photos.editor.element.StickerElement;
import com.fenvaro.lib.photos.editor.element.TextElement;
import com.fenvaro.lib.photos.editor.element.layer.BackgroundLayer;
import com.fenvaro.lib.photos.editor.element.layer.BorderLayer;
import com.fenvaro.lib.photos.editor.element.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.element.layer.FrameLayer;
import com.fenvaro.lib.photos.editor.element.layer.ShadowLayer;
import com.fenvaro.lib.photos.editor.element.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.filter.FilterItem;
import com.fenvaro.lib.photos.editor.filter.FilterManager;
import com.fenvaro.lib.photos.editor.fragment.AdjustFragment;
import com.fenvaro.lib.photos.editor.fragment.BackgroundFragment;
import com.fenvaro.lib.photos.editor.fragment.BlurFragment;
import com.fenvaro.lib.photos.editor.fragment.BorderFragment;
import com.fenvaro.lib.photos.editor.fragment.CollageFragment;
import com.fenvaro.lib.photos.editor.fragment.CropFragment;
import com.fenvaro.lib.photos.editor.fragment.DoodleFragment;
import com.fenvaro.lib.photos.editor.fragment.FilterFragment;
import com.fenvaro.lib.photos.editor.fragment.FrameFragment;
import com.fenvaro.lib.photos.editor.fragment.MosaicFragment;
import com.fenvaro.lib.photos.editor.fragment.PosterFragment;
import com.fenvaro.lib.photos.editor.fragment.ProgressFragment;
import com.fenvaro.lib.photos.editor.fragment.RatioFragment;
import com.fenvaro.lib.photos.editor.fragment.ShapeFragment;
import com.fenvaro.lib.photos.editor.fragment.SplicingFragment;
import com.fenvaro.lib.photos.editor.fragment.StickerFragment;
import com.fenvaro.lib.photos.editor.fragment.TextFragment;
import com.fenvaro.lib.photos.editor.frame.FrameEditorFragment;
import com.fenvaro.lib.photos.editor.frame.ImageSelectListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.indicatorbar.OnSeekChangeListener;
import com.fenvaro.lib.photos.editor.listener.EditStateListener;
import com.fenvaro.lib.photos.editor.listener.EditorCallback;
import com.fenvaro.lib.photos.editor.listener.EditorHost;
import com.fenvaro.lib.photos.editor.listener.SaveListener;
import com.fenvaro.lib.photos.editor.listener.StickerItem;
import com.fenvaro.lib.photos.editor.overlay.OverlayItem;
import com.fenvaro.lib.photos.editor.texture.TextureItem;
import com.fenvaro.lib.photos.editor.tool.EditorTool;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ImagePipeline;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;

/**
 * This activity hosts the whole photo editor. It implements the listener and callback interfaces
 * itself, so views, fragments and ElementManager all report back to this one object.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorHost, FrameEditorFragment.Listener, ImageSelectListener, View.OnClickListener, View.OnLayoutChangeListener, EditorCallback, EditStateListener, ElementManager.Callback, OnSeekChangeListener {

    /**
     * This field and the other fields without a modifier are package-private, so code in the same
     * package can read and replace them directly.
     */
    EditorView editorView;
    private String saveFileName;
    private BorderLayer borderLayer;
    private RecyclerView toolRecyclerView;
    private FrameLayer frameLayer;
    private FrameLayout contentContainer;
    private float scaleFactor;
    private FrameLayout previewContainer;
    private ResourceRepository<TextureItem> textureRepository;
    private ShapeView shapeView;
    private ResourceRepository<OverlayItem> overlayRepository;
    private ResourceRepository<FilterItem> filterRepository;
    private ResourceRepository<EffectItem> effectRepository;
    private EffectItem currentEffect;
    private TextElement textElement;
    private StickerElement stickerElement;
    EditorGestureFrameLayout gestureLayout;
    private ShadowLayer shadowLayer;
    private EditorPreferences editorPreferences;
    private MosaicElement mosaicElement;
    private e.c.a.a.d.k.b dialogFragment;
    private EditorController editorController;
    private DoodleElement doodleElement;
    private ImagePipeline imagePipeline;
    private ShapeElement shapeElement;
    private EditorExporter editorExporter;
    private SplicingElement splicingElement;
    private EditorTool currentTool;
    private ImageButton undoButton;
    private PosterElement posterElement;
    private int previewWidth;
    ImageButton nextButton;
    ImageButton prevButton;
    private CollageElement collageElement;
    private CollageFragment collageFragment;
    private AppCompatImageView compareButton;
    private FreeElement freeElement;
    private ProcessingService processingService;
    private CurveView curveView;
    private SaveListener saveListener;
    private CropControllerView cropController;
    private RatioFragment ratioFragment;
    private ImageView cancelButton;
    private Handler handler;
    private ImageView confirmButton;
    private EditText textInput;
    private ImageView resetButton;
    private AppCompatImageView textConfirmButton;
    private BackgroundLayer backgroundLayer;
    private AppCompatTextView titleView;
    private LinearLayout textInputLayout;
    private IndicatorSeekBar indicatorSeekBar;
    private ConstraintLayout textPanel;
    private AppCompatTextView seekValueView;
    private ProgressFragment progressFragment;
    private LinearLayout bottomToolbar;
    private InputMethodManager inputMethodManager;
    EditorScrollView scrollView;
    private boolean isKeyboardShown;
    private AdjustFragment adjustFragment;
    private boolean isTextEditing;
    private FilterFragment filterFragment;
    private FrameLayout adContainer;
    private CropFragment cropFragment;
    private FrameLayout bannerContainer;
    private TextFragment textFragment;
    private AdView adView;
    private StickerFragment stickerFragment;
    private StickerItem currentStickerItem;
    private MosaicFragment mosaicFragment;
    private FilterManager filterManager;
    DoodleFragment doodleFragment;
    FrameLayout fragmentContainer;
    private EffectManager effectManager;
    private BorderFragment borderFragment;
    FrameLayout bottomFragmentContainer;
    CollageLayer collageLayer;
    private BackgroundFragment backgroundFragment;
    private FrameLayout topContainer;
    private FrameLayout bottomContainer;
    private FrameFragment frameFragment;
    private int bottomBarHeight;
    private BlurFragment blurFragment;
    private Fragment currentFragment;
    private ShapeFragment shapeFragment;
    private FrameLayout shapeContainer;
    private SplicingFragment splicingFragment;
    private FrameLayout layerContainer;
    private PosterFragment posterFragment;
    private ArrayList<Uri> imageUris;
    private ElementStore elementStore;
    private String fontName;
    private int editType;
    private String imagePath;
    private SharedPreferences preferences;
    private ConstraintLayout rootLayout;
    private String editorTitle;
    private Toolbar toolbar;
    private String cachePath;
    private AppCompatImageView backButton;
    private String savePath;
    private FragmentManager fragmentManager;
    private String albumName;
    private SplicingLayer splicingLayer;
    private boolean isSaving = false;
    /**
     * pendingFragment holds a fragment that is not shown yet. The lifecycle callbacks reset it to
     * null when that instance is reported.
     */
    private Fragment pendingFragment = null;
    /**
     * The editor starts with no active mode. Screens that switch modes are expected to move it
     * away from None.
     */
    EditorHost.EditMode editMode = EditorHost.EditMode.None;
    private EditorHost.ThemeMode themeMode = EditorHost.ThemeMode.DEFAULT;
    private String editorKey = "photoEditor";
    private int selectedIndex = -1;
    private boolean isImageLoaded = false;
    private boolean isEdited = false;
    private long imageId = -1L;
    private boolean isFromCamera = false;
    private boolean isCollage = false;
    private boolean isSplicing = false;
    private boolean isPoster = false;
    private int maxSize = 1920;
    private String compressFormat = "JPEG";
    private int jpegQuality = 100;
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
    private int currentPage = 0;
    private boolean firstRun = true;
    private boolean hasPendingChange = false;
    private boolean isProcessing = false;
    private boolean isHistoryOpen = false;
    private boolean isDirty = false;
    private long lastClickTime = 0L;
    private boolean isColorPickerVisible = false;
    private int layerCount = 1;
    private boolean isPreviewReady = false;
    private boolean isUndoAvailable = false;
    private boolean adShown = false;
    private boolean fragmentVisible = false;
    private boolean isFirstLayout = true;
    private boolean hasResult = false;
    boolean collageReset = false;
    private boolean inTransition = false;
    /**
     * As an ARGB int, -16777216 is 0xFF000000, which is opaque black.
     */
    private int backgroundColor = -16777216;
    /**
     * -1 is 0xFFFFFFFF as an ARGB int, which is opaque white.
     */
    private int accentColor = -1;
    private int consecutiveTouchCount = 0;
    private boolean isFirstFilterRun = true;
    private boolean editingLocked = false;
    private int selectedTextIndex = 0;
    private boolean isMultiTouch = false;
    private boolean isFreeMode = false;
    private boolean isLongPressed = false;
    private int maxHistorySize = 3;
    private boolean editingActive = false;

    private ServiceConnection processingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast succeeds only when the bound service hands back its
            // ProcessingService.LocalBinder in this process; any other binder makes it throw
            // ClassCastException.
            ProcessingService.LocalBinder binder = (ProcessingService.LocalBinder) service;
            // This field stays null until this callback runs and becomes null again on disconnect,
            // so every caller has to check it before use.
            processingService = binder.getService();


            // Message 1 is queued only while adShown is false. sendToTarget posts it to handler's
            // queue, so its work runs after this callback returns. handler must already be
            // assigned before the bind completes, or this line throws NullPointerException.
            if (!adShown) {
                Message msg = handler.obtainMessage(1);
                msg.sendToTarget();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference keeps later calls from reaching a service that is no longer
            // connected.
            processingService = null;
        }
    };

    /**
     * The fragment manager calls this for every fragment it reports through d. Each branch drops
     * the cached field for that fragment type, so the fields never keep pointing at an instance
     * the manager has let go.
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void d(FragmentManager manager, Fragment fragment) {
            super.d(manager, fragment);
            if (fragment instanceof ProgressFragment) {
                // This removes the stored progressFragment, which may not be the same instance the
                // manager reported. The field is cleared afterwards so a second report does
                // nothing.
                if (progressFragment != null) {
                    removeFragment(progressFragment);
                    progressFragment = null;
                }
            } else if (fragment instanceof FilterFragment) {
                filterFragment = null;
            } else if (fragment instanceof CropFragment) {
                cropFragment = null;
            } else if (fragment instanceof StickerFragment) {
                stickerFragment = null;
            } else if (fragment instanceof DoodleFragment) {
                doodleFragment = null;
                // A DoodleFragment report also clears the pending editor, so no doodle editor
                // stays set once its fragment is gone.
                setPendingEditor(null);
            } else if (fragment instanceof TextFragment) {
                textFragment = null;
            }
            // These three checks run for every fragment, whichever branch above matched. They
            // compare references, so only the exact reported instance is released.
            if (currentFragment == fragment) {
                currentFragment = null;
            }
            if (pendingFragment == fragment) {
                pendingFragment = null;
            }
            // dialogFragment is released the same way when it is the reported fragment.
            if (dialogFragment == fragment) {
                dialogFragment = null;
            }
        }
    };

}
