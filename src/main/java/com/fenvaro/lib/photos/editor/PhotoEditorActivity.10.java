/*
 * Sets up the photo editor screen once its views exist. It reads the device level and saved export
 * preferences, binds the processing service, and starts the background loader unless a preference
 * marks backgrounds as loaded. It then wires the toolbar menu (save, image info, settings), a
 * press-and-hold compare button, per-mode layout for collage, free, single, poster and splicing
 * editing, drag reordering of layers, a banner ad, keyboard-height tracking, text input limits and
 * scroll-driven hiding of the border panel. Shared fields such as editMode, hasPendingChange,
 * isFilterOn and hasSelection decide which branch each listener takes, so editMode must be set
 * before setupViews runs.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader;
import com.fenvaro.lib.photos.editor.background.ImageSelectListener;
import com.fenvaro.lib.photos.editor.data.EditorItem;
import com.fenvaro.lib.photos.editor.edit.AdjustPanel;
import com.fenvaro.lib.photos.editor.edit.AdjustTool;
import com.fenvaro.lib.photos.editor.edit.BottomPanel;
import com.fenvaro.lib.photos.editor.edit.CollageEditor;
import com.fenvaro.lib.photos.editor.edit.EditorController;
import com.fenvaro.lib.photos.editor.edit.LayerEditor;
import com.fenvaro.lib.photos.editor.edit.PosterEditor;
import com.fenvaro.lib.photos.editor.edit.SingleEditor;
import com.fenvaro.lib.photos.editor.edit.SplicingEditor;
import com.fenvaro.lib.photos.editor.edit.element.ElementItem;
import com.fenvaro.lib.photos.editor.effect.EffectItem;
import com.fenvaro.lib.photos.editor.fragment.AdjustFragment;
import com.fenvaro.lib.photos.editor.fragment.BorderFragment;
import com.fenvaro.lib.photos.editor.fragment.CropFragment;
import com.fenvaro.lib.photos.editor.fragment.ImageInfoPopup;
import com.fenvaro.lib.photos.editor.fragment.MainFragment;
import com.fenvaro.lib.photos.editor.indicatorbar.OnSeekChangeListener;
import com.fenvaro.lib.photos.editor.listener.EditListener2;
import com.fenvaro.lib.photos.editor.listener.EditorCallback;
import com.fenvaro.lib.photos.editor.listener.EditorHost;
import com.fenvaro.lib.photos.editor.model.FreeItem;
import com.fenvaro.lib.photos.editor.model.TextItem;
import com.fenvaro.lib.photos.editor.render.BlendManager;
import com.fenvaro.lib.photos.editor.render.EditorRenderer;
import com.fenvaro.lib.photos.editor.util.ImageUtils;
import com.fenvaro.lib.photos.editor.util.ItemProvider;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.photos.imageprocs.device.DeviceUtils;
import com.fenvaro.photos.imageprocs.loader.ImageLoader;
import com.fenvaro.photos.imageprocs.loader.LoadedImage;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenvaro.android.xmlparser.AdLoadListener;
import net.fenvaro.android.xmlparser.ads.AdHelper;

/**
 * The activity implements many listener and callback interfaces so it can pass itself where one is
 * needed, as with new BackgroundLoader(this, this) in setupViews.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorHost,
        BackgroundLoader.Callback, ImageSelectListener, View.OnClickListener, View.OnLayoutChangeListener,
        EditorCallback, EditListener2, EditorController.Callback, OnSeekChangeListener {

    /**
     * Read from ImageUtils in setupViews and subtracted from the screen height given to
     * editorView.
     */
    private int statusBarHeight;

    private Handler handler;

    /**
     * Starts null and is replaced by the "save_path" preference when one is stored; it is also
     * passed on to the settings screen.
     */
    private String savePath;
    /**
     * Export defaults; setupViews overwrites each from preferences, and all of them are sent to
     * the settings screen as extras.
     */
    private String compressFormat = "JPEG";
    private int jpegQuality = 100;
    /**
     * Chosen per mode in setupViews: Splicing defaults to 1080, Single uses 1080 or 1920 depending
     * on device level, and all other modes default to 1920.
     */
    private int maxSize = 1920;
    private boolean containEraser;
    private ConstraintLayout rootLayout;
    ImageButton nextButton;
    private Toolbar toolbar;
    EditorScrollView scrollView;
    private FrameLayout bottomContainer2;
    FrameLayout bottomContainer3;
    private FrameLayout topContainer;
    EditorView editorView;
    EditorGestureFrameLayout gestureLayout;

    private RecyclerView recyclerView;
    private androidx.fragment.app.k_2 fragmentManager;
    private MainFragment mainFragment;
    AdjustFragment adjustFragment2;
    private BorderFragment borderFragment2;
    private CropFragment cropFragment2;

    private AdjustPanel adjustPanel;
    private PosterEditor posterEditor;
    private CollageEditor collageEditor;
    private SplicingEditor splicingEditor;
    private SingleEditor singleEditor;
    private AdjustTool adjustTool;
    private LayerEditor layerEditor;
    private ElementItem selectedElement;

    private FrameLayout fragmentContainerMiddle;
    private BottomPanel bottomPanel;
    private ArrayList<Uri> imageUris;
    /**
     * setupViews assigns the editor bar height dimension in pixels to this field.
     */
    private int currentIndex;
    private Fragment currentFragment = null;
    private String downloadTipTitle;
    private String extraTitle;

    /**
     * Default None matches none of the mode branches in setupViews, so no mode-specific toolbar
     * title or layout is applied.
     */
    EditMode editMode = EditMode.None;
    /**
     * Sent to the settings screen as a string under "key_style_type".
     */
    private ThemeMode editMode2 = ThemeMode.DEFAULT;
    private boolean isLoading;
    /**
     * When true, save skips the interstitial ad and no banner ad is created.
     */
    private boolean hasPendingChange = false;
    private long startTime = -1L;
    /**
     * Read when the compare button is released: processors end up visible only when this is false.
     */
    private boolean isFilterOn = true;
    /**
     * Target of layer reordering: drag moves call move and the end of a drag calls refresh.
     */
    private LayerStack imageProcessor;
    /**
     * True from a scroll change until the scroll view reports that scrolling stopped.
     */
    private boolean delayPending = false;
    private boolean pendingSave = false;
    private boolean pendingRefresh = false;

    private CurveView curveView;
    private EditText textInput;
    private InputMethodManager inputMethodManager;
    private AppCompatTextView titleText;
    private AppCompatTextView titleText2;
    private AppCompatImageView backButton;
    private AppCompatImageView backButton2;

    private ConstraintLayout textPanel;
    private LinearLayout bottomBar;
    /**
     * Holds the bottom margin dimension in pixels, read in setupViews.
     */
    private int fragmentContainerBottom = 0;

    /**
     * Pixel shift set by the keyboard layout listener before updateBottomMargin runs.
     */
    private int keyboardOffset = 0;
    /**
     * setupViews uses this as the last measured visible window height; 0 means no measurement yet.
     */
    private int currentTool;
    /**
     * Holds the device level from DeviceUtils, not a count; a value of 0 selects the smaller
     * default single-image size.
     */
    private int maxHistorySize = 3;
    private TextItem currentTextItem;
    /**
     * Lets the scroll listener skip hiding the border panel once; every scroll callback resets it
     * to false.
     */
    private boolean hasSelection = false;
    private boolean loadAds = true;
    private AdView adView;

    private boolean isPreviewReady = false;
    private SharedPreferences preferences;
    /**
     * Both are true only while the compare button is held down.
     */
    private boolean editingLocked = false;
    /**
     * True only while singleEditor shows its original bitmap.
     */
    private boolean isShowingOriginal = false;
    private boolean isMultiTouch = false;
    private ImageInfoPopup popupWindow;
    private EditorRenderer editorRenderer2;
    private BlendManager blendManager;
    private ItemProvider<FreeItem> freeItems2;
    private ItemProvider<EditorItem> adapterX2;
    private ItemProvider<EffectItem> effectCache2;
    private boolean extraFlag = false;

    /**
     * Depends on the views, editMode and imageUris already being set, because it dereferences them
     * directly and branches on editMode.
     */
    private void setupViews() {

        maxHistorySize = DeviceUtils.getDeviceLevel(this);
        Log.e("PhotoEditorActivity", "apply mDeviceLevel =" + maxHistorySize);
        // BIND_AUTO_CREATE creates the service if it is not already running, so binding also
        // starts it.
        bindService(new Intent(this, ProcessingService.class), serviceConnection, BIND_AUTO_CREATE);

        currentIndex = getResources().getDimensionPixelSize(R.dimen.editor_bar_height);
        fragmentContainerBottom = getResources().getDimensionPixelSize(R.dimen.editor_bottom_margin);
        handler = new UiHandler(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!preferences.getBoolean
                ("prefs_background_loaded_key", false)) {
            BackgroundLoader loader =
                    new BackgroundLoader(this, this);
            loader.load();
        }

        // Each size preference has its own default, so a missing key still gives a bounded size,
        // e.g. Single on level 2 with nothing stored gives 1920.
        if (preferences != null) {
            savePath = preferences.getString("save_path", savePath);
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

        statusBarHeight = ImageUtils.getStatusBarHeight(this);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any menu click sets isMultiTouch to true, whichever item it is.
                isMultiTouch = true;
                if (item.getItemId() == R.id.editor_menu_save) {
                    // Repeated taps within the 500 ms window that ImageUtils.isClickAllowed checks
                    // are dropped, so one tap starts at most one save.
                    if (ImageUtils.isClickAllowed(500)) {
                        // With pending changes or ads disabled, saving starts at once. Otherwise
                        // the interstitial runs startSaveProcess as its callback, and if
                        // showInterstitialAd returns false the save starts directly, so every
                        // permitted tap reaches startSaveProcess once.
                        if (hasPendingChange || !loadAds) {
                            startSaveProcess();
                        } else if (!AdHelper.getInstance().showInterstitialAd(() -> startSaveProcess())) {
                            startSaveProcess();
                        }
                    }
                    return true;
                } else if (item.getItemId() == R.id.editor_menu_info) {
                    // Image info is only offered for a single image; its first loaded entry
                    // provides the info shown in the popup, placed 10 px beyond the height of
                    // bottomContainer2.
                    if (imageUris != null && imageUris.size() == 1) {
                        ImageLoader imageLoader =
                                createImageLoader(imageUris.get(0));
                        if (imageLoader != null) {
                            LoadedImage item2 =
                                    imageLoader.getImage(0);
                            if (item2 != null) {
                                popupWindow = new ImageInfoPopup(PhotoEditorActivity.this, item2.getInfo(), imageUris.get(0));
                                popupWindow.show(toolbar, bottomContainer2.getHeight() + 10);
                            }
                        }

                    }

                } else if (item.getItemId() == R.id.editor_menu_setting) {
                    Intent intent = new Intent(PhotoEditorActivity.this, EditorSettingActivity.class);
                    intent.putExtra("save_path", savePath);
                    intent.putExtra("save_image_format", compressFormat);
                    intent.putExtra("save_image_size", maxSize);
                    intent.putExtra("save_image_quality", jpegQuality);
                    intent.putExtra("key_style_type", editMode2.toString());
                    intent.putExtra("key_show_style", isLoading);
                    intent.putExtra("key_device_level", maxHistorySize);
                    intent.putExtra("key_is_single_editor", editMode == EditMode.Single);
                    // Request code 6 lets the result handler recognise the settings screen
                    // returning.
                    startActivityForResult(intent, 6);
                }
                // Only the save item reports the click as handled; info and settings fall through
                // to false.
                return false;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        // Pressing shows the unedited image, releasing restores the edited one
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    // Each editor that exists switches to its original image, and the processors
                    // are made visible while the button is held.
                    case MotionEvent.ACTION_DOWN:
                        if (adjustTool != null) {
                            adjustTool.showOriginal();
                        }
                        if (posterEditor != null) {
                            posterEditor.showOriginal();
                        }
                        if (bottomPanel != null) {
                            bottomPanel.showOriginal();
                        }
                        if (splicingEditor != null) {
                            splicingEditor.showOriginal();
                        }
                        if (singleEditor != null) {
                            // The flag is set before showOriginal, so the single editor already
                            // reads true while it draws the original.
                            isShowingOriginal = true;
                            singleEditor.showOriginal();
                        }

                        editingLocked = true;
                        setProcessorsVisible(true);
                        isPreviewReady = true;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (singleEditor != null) {
                            isShowingOriginal = false;
                            singleEditor.refreshBitmap();
                        }
                        if (bottomPanel != null) {
                            bottomPanel.showEdited();
                        }
                        if (adjustTool != null) {
                            adjustTool.showEdited();
                        }
                        if (posterEditor != null) {
                            posterEditor.showEdited();
                        }
                        if (splicingEditor != null) {
                            splicingEditor.showEdited();
                        }
                        editingLocked = false;
                        // Processor visibility returns to what isFilterOn demands: visible when
                        // the filter is off, hidden when it is on.
                        if (!isFilterOn) {
                            setProcessorsVisible(true);
                        } else {
                            setProcessorsVisible(false);
                        }

                        isPreviewReady = false;
                        break;
                }
                // Returning true consumes the whole gesture so the view keeps receiving events and
                // the matching UP or CANCEL restores the edited image.
                return true;
            }
        });

        int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.editor_toolbar_margin);
        // Screen height minus the status bar and three toolbar margins, e.g. 2000 - 60 - 3*16 =
        // 1892 px.
        editorView.setScreenHeight(ImageUtils.getScreenHeight(this) - statusBarHeight - 3 * dimensionPixelOffset);
        // Every mode except Splicing disables scrolling. Only Single lets the gesture layout
        // operate, and Splicing alone resizes editorView instead of making the gesture layout full
        // size.
        if (editMode == EditMode.Collage) {
            createIndicatorBar();
            toolbar.setTitle(R.string.editor_collage);
            gestureLayout.setCanOperate(false);
            scrollView.setCanScroll(false);
            setFullSize(gestureLayout);
            setFullSize(scrollView);
        } else if (editMode == EditMode.Free) {
            startFreeEditing();
            toolbar.setTitle(R.string.editor_free);
            scrollView.setCanScroll(false);
            gestureLayout.setCanOperate(false);
            setFullSize(gestureLayout);
            setFullSize(scrollView);
        } else if (editMode == EditMode.Single) {
            toolbar.setTitle(R.string.editor_single);
            toolbar.setClickable(false);
            backButton2.setVisibility(View.GONE);
            setFullSize(gestureLayout);
            setFullSize(scrollView);
            gestureLayout.setCanOperate(true);
            scrollView.setCanScroll(false);
        } else if (editMode == EditMode.Poster) {
            isMultiTouch = true;
            gestureLayout.setCanOperate(false);
            toolbar.setTitle(R.string.editor_poster);
            // With one image in Poster mode, the second back button is hidden and the toolbar
            // stops taking clicks, as in Single mode.
            if (imageUris != null && imageUris.size() == 1) {
                backButton2.setVisibility(View.GONE);
                toolbar.setClickable(false);
            }
            scrollView.setCanScroll(false);
            setFullSize(scrollView);
            setFullSize(gestureLayout);
        } else if (editMode == EditMode.Splicing) {
            isMultiTouch = true;
            gestureLayout.setCanOperate(false);
            startPosterEditing();
            toolbar.setTitle(R.string.editor_splicing);
            setFullSize(scrollView);
            // Copies the current params, then pins editorView to the top centre and stretches it
            // to the parent in both directions.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(editorView.getLayoutParams());
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            editorView.setLayoutParams(layoutParams);
        }

        // The anonymous callback drives drag reordering for recyclerView, and the call on the last
        // line attaches it.
        new androidx.recyclerview.widget.m(new androidx.recyclerview.widget.m.f_2() {
            @Override
            public int k(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
                // The flags are derived from 3 and 48 through t, and the same result is returned
                // for every holder.
                int dragFlags = androidx.recyclerview.widget.m.f_2.t(3, 48);
                return dragFlags;
            }

            @Override
            public boolean y(RecyclerView recyclerView, RecyclerView.d0 viewHolder, RecyclerView.d0 target) {
                int fromPosition = viewHolder.k();
                int targetPosition = target.k();
                // Each move step is passed to the layer stack, and its boolean result is returned
                // as the callback's answer.
                return imageProcessor.move(fromPosition, targetPosition);
            }

            @Override
            public void u(Canvas c, RecyclerView recyclerView, RecyclerView.d0 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Swipe drawing is suppressed
                if (actionState != 1) {
                    super.u(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public void A(RecyclerView.d0 viewHolder, int actionState) {
                // State 0 means the interaction ended, so the stack refreshes once after all move
                // steps rather than after each one.
                if (actionState == 0) {
                    imageProcessor.refresh();
                }
            }

            @Override
            public void B(RecyclerView.d0 viewHolder, int actionState) {
                // Only tool rows react, toggling their buttons according to the new state.
                if (viewHolder instanceof ToolAdapter.ToolViewHolder) {
                    ((ToolAdapter.ToolViewHolder) viewHolder).toggleButtonVisibility(actionState);
                }
            }
        }).m(recyclerView);

        // The banner is skipped entirely when hasPendingChange is true, matching the ad-free save
        // path.
        if (!hasPendingChange) {
            adView = AdHelper.getInstance()
                    .createBannerAdView(PhotoEditorActivity.this, fragmentContainerMiddle, new AdLoadListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // When the banner loads, topContainer's params are pointed at the
                            // banner layout id and reapplied, and an open info popup is dismissed.
                            ConstraintLayout.b layoutParams = (ConstraintLayout.b) topContainer.getLayoutParams();
                            layoutParams.i = R.id.editor_banner_layout;
                            topContainer.setLayoutParams(layoutParams);
                            // The lifecycle check avoids dismissing a popup on an activity that is
                            // already finishing or destroyed.
                            if (popupWindow != null && !isFinishing() && !isDestroyed()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
        }
        ViewTreeObserver viewObserver = textInput.getViewTreeObserver();
        viewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                int visibleHeight = r.height();
                // The first layout only records the visible height as a baseline.
                if (currentTool == 0) {
                    currentTool = visibleHeight;
                    return;
                }

                if (currentTool == visibleHeight) {
                    return;
                }

                // While adjustFragment2 is set, changes are ignored and the stored height is not
                // updated, so the next difference is measured from the older baseline.
                if (adjustFragment2 != null) {
                    return;
                }

                // A positive difference means the visible area shrank, e.g. 1800 to 1100 gives 700
                // when the keyboard is up.
                int heightDiff = (currentTool - visibleHeight);
                currentTool = visibleHeight;
                boolean keyBoardShow = isKeyboardShowing();

                // A shrink without a keyboard is treated as no offset.
                if (heightDiff > 0 && !keyBoardShow) {
                    heightDiff = 0;
                }
                // If ImageUtils.isKeyboardAdjusted() is false, a showing keyboard gives a fixed 50
                // px offset instead of the measured one, e.g. 700 becomes 50.
                if (!ImageUtils.isKeyboardAdjusted()) {
                    if (keyBoardShow) {
                        heightDiff = 50;
                    }
                }
                keyboardOffset = heightDiff;
                updateBottomMargin();
            }
        });
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (titleText != null && s != null) {
                    // Type 3 accepts letters and digits only
                    if (currentTextItem != null && currentTextItem.getType() == 3) {
                        String regex = "[^a-zA-Z0-9]";
                        Pattern pattern = Pattern.compile(regex);
                        String content = textInput.getText().toString();
                        Matcher matcher = pattern.matcher(content);
                        content = matcher.replaceAll("").trim();
                        if (!textInput.getText().toString().equals(content)) {
                            textInput.setText(content);
                            // Moves the cursor to the end, since setText would otherwise leave it
                            // at the start.
                            textInput.setSelection(content.length());
                        }
                    }
                    // The limit comes from adjustPanel first, then collageEditor, else 0, so the
                    // counter reads e.g. "5/20" or "5/0".
                    int maxCount = 0;
                    if (adjustPanel != null) {
                        maxCount = adjustPanel.getMaxTextLength();
                    } else if (collageEditor != null) {
                        maxCount = collageEditor.getMaxTextLength();
                    }
                    titleText.setText(s.length() + "/" + maxCount);
                }

            }
        });

        textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE in Poster or Splicing mode hides the text panel and keyboard, hands the
                // text to that mode's editor and clears the field. Other modes do nothing.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (editMode == EditMode.Poster) {
                        fragmentContainerMiddle.setVisibility(View.VISIBLE);
                        textPanel.setAlpha(0);
                        textPanel.setVisibility(View.GONE);
                        inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                        Editable editable = textInput.getText();
                        if (adjustPanel != null) {
                            adjustPanel.applyText(editable.toString());
                        }
                        textInput.setText("");
                    } else if (editMode == EditMode.Splicing) {
                        fragmentContainerMiddle.setVisibility(View.VISIBLE);
                        textPanel.setAlpha(0);
                        textPanel.setVisibility(View.GONE);
                        inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                        Editable editable = textInput.getText();
                        if (collageEditor != null) {
                            collageEditor.applyText(editable.toString());
                        }
                        textInput.setText("");
                    }
                }
                // Returning false leaves the action unconsumed, so the default handling for the
                // action also runs.
                return false;
            }
        });
        scrollView.setOnScrollChangedListener(new EditorScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Stays true until onScrollStopped clears it.
                delayPending = true;
                if (borderFragment2 != null && editMode == EditMode.Splicing) {
                    // In Splicing mode the border panel hides 500 ms after a scroll, unless a
                    // selection was just made. hasSelection is cleared after every scroll, so only
                    // the first scroll after a selection skips hiding.
                    if (!hasSelection) {
                        borderFragment2.hideDelayed(500, false);
                    }
                }
                hasSelection = false;
            }

            @Override
            public void onScrollStopped() {
                delayPending = false;
            }
        });
        // Runs last, after all views and listeners are configured.
        applyThemeColors();
    }

}
