package cn.quavitia.kxcamera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.quavitia.kxcamera.app.LocationHelper;
import cn.quavitia.kxcamera.effect.CategoryFxFragment;
import cn.quavitia.kxcamera.effect.FxData;
import cn.quavitia.kxcamera.params.CameraSupportParams;
import cn.quavitia.kxcamera.ui.BottomDrawer;
import cn.quavitia.kxcamera.ui.ParamsPanel;
import cn.quavitia.kxcamera.ui.ShutterButton;
import cn.quavitia.kxcamera.ui.ThumbnailView;
import cn.quavitia.kxcamera.ui.TopMenuContainer;
import cn.quavitia.kxcamera.util.CameraUtil;

import filter.camera.snap.photo.video.panorama.R;

import com.fenvaro.lib.photos.editor.model.FxCategory;
import com.fenvaro.photos.gallery.ui.GalleryHomeActivity;
import com.fenvaro.photos.imagefilters.FilterCatalog;

import net.fenvaro.android.xmlparser.ads.AdHelper;

import java.io.File;
import java.util.List;

import welnenor.WelneNor;

/**
 * The camera screen: hosts the photo module in its module root, with the shutter, the last
 * picture's thumbnail, the top menu and the screen flash around it. It binds the media save
 * service and keeps the location recorder for the pictures.
 */
public class CameraActivity extends AppCompatActivity implements CategoryFxFragment.FxFragmentListener {
    /** Free bytes under which the storage is reported as low. */
    private static final long LOW_STORAGE_BYTES = 50L * 1024 * 1024;
    private static final int MSG_APPLY_EFFECT = 1;
    private static final long EFFECT_DELAY = 100;
    /** The request PhotoModule starts the crop of a capture for another app with. */
    private static final int REQUEST_CROP = 1000;

    /** The settings screen while it is shown, else null. */
    SettingsFragment settingsFragment;

    private CameraModule currentModule;
    private MediaSaveService mediaSaveService;
    private LocationHelper locationRecorder;
    private PreferenceGroup preferenceGroup;
    private Camera.Parameters publishedParameters;
    private Uri lastUri;

    private ShutterButton shutterButton;
    private ThumbnailView thumbnailView;
    private View flashOverlay;
    private View controls;
    private View loadingView;
    private TopMenuContainer topMenu;
    private ImageView referenceLineButton;
    private ImageView settingsButton;
    private ParamsPanel paramsPanel;
    private BottomDrawer bottomDrawer;
    private ViewGroup panoramaRoot;
    /** The panorama capture while it is open, else null. */
    private PanoramaModule panoramaModule;

    /** The filter the preview shows: an asset filter index (0 for none), or a lookup table's resource. */
    private int filterIndex = 0;
    private boolean filterAsset = true;
    private float filterLevel = 1f;

    private OrientationEventListener orientationListener;

    /** The effect picker's categories, built once. */
    private List<FxCategory> fxCategories;
    /** The effect picker while it is shown, else null. */
    private CategoryFxFragment effectFragment;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_APPLY_EFFECT && currentModule instanceof PhotoModule) {
                ((PhotoModule) currentModule).onFilterChanged(filterAsset, filterIndex, filterLevel);
            }
        }
    };

    private final ServiceConnection saveConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mediaSaveService = ((MediaSaveService.LocalBinder) binder).getService();
            if (currentModule instanceof MediaSaveService.OnQueueStateListener) {
                ((MediaSaveService.OnQueueStateListener) currentModule).onMediaServiceConnected(mediaSaveService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mediaSaveService = null;
        }
    };

    private final Runnable storageListener = new Runnable() {
        @Override
        public void run() {
            checkStorage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);
        shutterButton = findViewById(R.id.shutter_button);
        thumbnailView = findViewById(R.id.thumbnail);
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        flashOverlay = findViewById(R.id.screen_flash_overlay);
        controls = findViewById(R.id.camera_controls_2);
        loadingView = findViewById(R.id.loading);
        topMenu = findViewById(R.id.top_menu);
        referenceLineButton = findViewById(R.id.menu_reference_line);
        settingsButton = findViewById(R.id.menu_settings);
        paramsPanel = findViewById(R.id.params_panel);
        paramsPanel.setParamsChangedListener(paramsListener);
        bottomDrawer = findViewById(R.id.bottom_drawer);
        bottomDrawer.setListener(drawerListener);
        panoramaRoot = findViewById(R.id.panorama_root);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettings();
            }
        });
        findViewById(R.id.menu_effect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEffects();
            }
        });

        bindService(new Intent(this, MediaSaveService.class), saveConnection, Context.BIND_AUTO_CREATE);
        locationRecorder = new LocationHelper(this, null);

        currentModule = new PhotoModule();
        currentModule.initialize(this, findViewById(R.id.module_root));
        shutterButton.setOnShutterButtonListener(currentModule);

        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                currentModule.onOrientationChanged(orientation);
                if (panoramaModule != null) {
                    panoramaModule.onOrientationChanged(orientation);
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        currentModule.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentModule.onResume();
        orientationListener.enable();
        locationRecorder.setActive(CameraPreferences.getInstance(this).getBoolean("pref_camera_recordlocation_key", false));
        showTimerIcon();
    }

    @Override
    protected void onPause() {
        if (panoramaModule != null) {
            closePanorama();
        }
        currentModule.onPauseBeforeSuper();
        super.onPause();
        currentModule.onPause();
        orientationListener.disable();
        locationRecorder.setActive(false);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        currentModule.onStop();
    }

    @Override
    protected void onDestroy() {
        if (settingsFragment != null) {
            CameraPreferences.getInstance(this).removeListener(settingsFragment);
        }
        currentModule.releaseFilter();
        unbindService(saveConnection);
        super.onDestroy();
    }

    /**
     * The crop's answer: the module learns where the cropped picture went, and the app that asked
     * for the picture gets the answer (cancelled when the crop was), as the capture without crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CROP) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null && currentModule instanceof PhotoModule) {
            ((PhotoModule) currentModule).setSavedUri(data.getData());
        }
        setResult(resultCode, data);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return currentModule.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    public MediaSaveService getMediaSaveService() {
        return mediaSaveService;
    }

    public void setLastUri(Uri uri) {
        lastUri = uri;
    }

    public Uri getLastUri() {
        return lastUri;
    }

    public boolean isShutterPressed() {
        return shutterButton.isPressed();
    }

    /** Run each time the camera has opened: the storage is checked again. */
    public Runnable getStorageListener() {
        return storageListener;
    }

    public void setPreferenceGroup(PreferenceGroup group) {
        preferenceGroup = group;
    }

    /** Warns when the picture folder's storage is nearly full. */
    public void checkStorage() {
        String storage = CameraPreferences.getInstance(this).getString("pref_camera_storage_key", StorageSettings.DEFAULT);
        File folder = MediaSaveService.storageFolder(storage);
        while (folder != null && !folder.exists()) {
            folder = folder.getParentFile();
        }
        if (folder != null && folder.getUsableSpace() < LOW_STORAGE_BYTES) {
            Toast.makeText(this, R.string.storage_low, Toast.LENGTH_LONG).show();
        }
    }

    public LocationHelper getLocationRecorder() {
        return locationRecorder;
    }

    /** A touch on the preview closes the settings screen and the parameters panel. */
    public void onPreviewTouched() {
        hideSettingsPanel();
    }

    /** Opens the settings screen over the camera; its changes reach the module. */
    public void showSettings() {
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
            if (currentModule instanceof CameraPreference.CameraSettingListener) {
                settingsFragment.setChangeListener((CameraPreference.CameraSettingListener) currentModule);
            }
            CameraPreferences.getInstance(this).addListener(settingsFragment);
            getSupportFragmentManager().beginTransaction().add(R.id.module_root, settingsFragment).commit();
        }
    }

    /** Back leaves the settings screen or the panorama first. */
    @Override
    public void onBackPressed() {
        if (settingsFragment != null) {
            hideSettingsPanel();
        } else if (panoramaModule != null) {
            closePanorama();
        } else {
            super.onBackPressed();
        }
    }

    /** Shows the pro parameters panel with sliders of what the camera supports, at its current values. */
    public void showParamsPanel(final Camera.Parameters parameters) {
        publishedParameters = parameters;
        paramsPanel.setModuleIndex(2);
        paramsPanel.setCameraSupportParams(new CameraSupportParams(parameters));
        // After the panel has built its sliders from the supported values.
        handler.post(new Runnable() {
            @Override
            public void run() {
                paramsPanel.setParameters(parameters);
            }
        });
        paramsPanel.setVisibility(View.VISIBLE);
    }

    /** The top menu's parameters button: opens the pro parameters panel, or closes it. */
    public void toggleParamsPanel() {
        if (paramsPanel.getVisibility() == View.VISIBLE) {
            hideSettingsPanel();
        } else if (currentModule instanceof PhotoModule) {
            ((PhotoModule) currentModule).publishParameters();
        }
    }

    /** The top menu's drawer button: shows the bottom drawer, or hides it. */
    public void toggleBottomDrawer() {
        bottomDrawer.setVisibility(bottomDrawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        bottomDrawer.bringToFront();
    }

    private final BottomDrawer.DrawerListener drawerListener = new BottomDrawer.DrawerListener() {
        @Override
        public void onSettingClick() {
            bottomDrawer.setVisibility(View.GONE);
            showSettings();
        }

        @Override
        public void onReferLineClick() {
            CameraPreferences settings = CameraPreferences.getInstance(CameraActivity.this);
            settings.putBoolean("pref_camera_reference_line_key", !settings.getBoolean("pref_camera_reference_line_key", false));
        }

        @Override
        public void onPanoramaClick() {
            bottomDrawer.setVisibility(View.GONE);
            openPanorama();
        }
    };

    /** The photo module steps aside: the panorama takes the camera, its preview and the shutter. */
    private void openPanorama() {
        currentModule.onPauseBeforeSuper();
        currentModule.onPause();
        panoramaRoot.setVisibility(View.VISIBLE);
        panoramaRoot.bringToFront();
        controls.bringToFront();
        panoramaModule = new PanoramaModule(this, panoramaRoot);
        shutterButton.setOnShutterButtonListener(panoramaModule);
        panoramaModule.onResume();
    }

    /** Back to the photo module. */
    private void closePanorama() {
        panoramaModule.onPause();
        panoramaModule = null;
        panoramaRoot.removeAllViews();
        panoramaRoot.setVisibility(View.GONE);
        shutterButton.setOnShutterButtonListener(currentModule);
        currentModule.onResume();
    }

    /** A slider's release sets its parameter through the camera settings, which the module applies. */
    private final ParamsPanel.ParamsChangeListener paramsListener = new ParamsPanel.ParamsChangeListener() {
        @Override
        public void onIsoChanged(String mode, String name) {
            CameraPreferences.getInstance(CameraActivity.this).putString("pref_camera_iso_key", mode);
        }

        /** The panel gives whole EV; the camera counts in its compensation steps. */
        @Override
        public void onExposureChanged(int index, String name) {
            int steps = Math.round(index / publishedParameters.getExposureCompensationStep());
            CameraPreferences.getInstance(CameraActivity.this).putString("pref_camera_exposure_key", String.valueOf(steps));
        }

        @Override
        public void onWhiteBalanceChanged(String mode, String name) {
            CameraPreferences.getInstance(CameraActivity.this).putString("pref_camera_whitebalance_key", mode);
        }

        /** The panel's picture size group (the view with id focus_mode). */
        @Override
        public void onPictureSizeChanged(String mode, String name) {
            CameraPreferences.getInstance(CameraActivity.this).putString("pref_picture_size", mode);
        }

        @Override
        public void onSceneModeChanged(String mode, String name) {
            CameraPreferences.getInstance(CameraActivity.this).putString("pref_camera_scenemode_key", mode);
        }
    };

    /** The white screen that lights the subject for a front camera without flash. */
    public void setFlashOverlay(boolean visible) {
        flashOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isFlashOverlayVisible() {
        return flashOverlay.getVisibility() == View.VISIBLE;
    }

    /** The thumbnail opens the last picture in the gallery's detail screen, or the gallery's home before any. */
    private void openGallery() {
        if (lastUri != null) {
            WelneNor.openDetailIfPermitted(this, lastUri, null);
        } else {
            startActivity(new Intent(this, GalleryHomeActivity.class));
        }
    }

    public void loadThumbnail(Bitmap bitmap) {
        thumbnailView.setImageBitmap(bitmap);
    }

    /** Gives the controls below the preview the room the preview leaves (none when negative). */
    public void setControlsHeight(int bottomSpace) {
        ViewGroup.LayoutParams params = controls.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.camera_controls_height) + Math.max(0, bottomSpace);
        controls.setLayoutParams(params);
    }

    public void setFlashEnabled(boolean enabled) {
        topMenu.setFlashEnable(enabled);
    }

    /** Shows the flash mode's icon in the top menu. */
    public void setTopMenuLevel(int iconRes) {
        topMenu.setMainMenuMode(iconRes);
    }

    public void setSettingsEnabled(boolean enabled) {
        settingsButton.setEnabled(enabled);
    }

    public void setControlsVisible(boolean visible) {
        controls.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** Applies the chosen filter to the preview shortly, once the preview is there. */
    public void sendEffectMessage() {
        handler.removeMessages(MSG_APPLY_EFFECT);
        handler.sendEmptyMessageDelayed(MSG_APPLY_EFFECT, EFFECT_DELAY);
    }

    public void cancelTimerMessage() {
        handler.removeMessages(MSG_APPLY_EFFECT);
    }

    public void setReferenceLineImage(int iconRes) {
        referenceLineButton.setImageResource(iconRes);
    }

    // The top menu's buttons (TopMenuContainer, MainMenu, FlashMenu, TimeMenu).

    /**
     * The flash menu opens on a device with a flash, and on the front camera, which lights the
     * subject with the screen.
     */
    public boolean isFlashSupported() {
        return CameraUtil.hasFlashFeature(this) || CameraSettings2.getCameraId(CameraPreferences.getInstance(this)) == 1;
    }

    /** A flash mode was picked: nothing to do before the menu closes; applyFilterView applies it. */
    public void onFlashSelected() {
    }

    /** Applies the picked flash mode (0 auto, 1 on, 2 off) and shows its icon in the flash button. */
    public void applyFilterView(int mode, ImageView flashButton) {
        if (currentModule instanceof PhotoModule) {
            ((PhotoModule) currentModule).onFlashChanged(mode, flashButton);
        }
    }

    /** The timer picked in the timer menu: the seconds the shutter counts down. */
    public void setTime(int seconds) {
        CameraPreferences.getInstance(this).putString("pref_camera_timer_key", String.valueOf(seconds));
    }

    /** The switch camera button: the back and the front camera in turn, each with its own timer. */
    public void switchCamera() {
        currentModule.onSwitchCamera();
        showTimerIcon();
    }

    private void showTimerIcon() {
        topMenu.updateTimeIcon(Integer.parseInt(CameraPreferences.getInstance(this).getString("pref_camera_timer_key",
                getString(R.string.pref_camera_timer_default))));
    }

    /** Closes the settings screen and the parameters panel before a menu opens. */
    public void hideSettingsPanel() {
        if (settingsFragment != null) {
            CameraPreferences.getInstance(this).removeListener(settingsFragment);
            getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();
            settingsFragment = null;
        }
        paramsPanel.setVisibility(View.INVISIBLE);
    }

    /** The top menu's ad button: the ad helper, which shows no ad. */
    public void showAd() {
        AdHelper.getInstance().showInterstitialAd();
    }

    /** Opens the effect picker below the preview, or closes it when it is open. */
    private void toggleEffects() {
        if (effectFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(effectFragment).commit();
            effectFragment = null;
        } else {
            effectFragment = new CategoryFxFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.effect_container, effectFragment).commit();
        }
    }

    @Override
    public List<FxCategory> getCategories() {
        if (fxCategories == null) {
            fxCategories = FxData.buildCategories(null);
        }
        return fxCategories;
    }

    /** The picked item's filter goes to the preview and the pictures: a catalogue filter as its lookup table. */
    @Override
    public void onFxPositionChanged(int firstLevelPosition, int secondLevelPosition) {
        FxCategory category = getCategories().get(firstLevelPosition);
        CategoryFxFragment.FxItem item = (CategoryFxFragment.FxItem) category.getItems().get(secondLevelPosition);
        filterAsset = item.getFilterClassName() == null;
        filterIndex = filterAsset ? item.getFilterValue() : FilterCatalog.getLutResource(item.getFilterClassName());
        sendEffectMessage();
    }

    @Override
    public void onIntensityChanged(float seekValue) {
        filterLevel = seekValue;
        if (currentModule instanceof PhotoModule) {
            ((PhotoModule) currentModule).setFilterStrength(seekValue);
        }
    }
}
