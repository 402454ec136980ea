package cn.quavitia.kxcamera;

import static cn.quavitia.kxcamera.CameraActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.utils.PromotionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cn.quavitia.kxcamera.ui.SeekBarRadioGroup;
import com.fenvaro.cfilters.OffScreenRender;
import filter.camera.snap.photo.video.panorama.R;
import host.CameraStandIns;
import host.ShadowEglProbe;
import host.ShadowGlSurface;
import host.ShadowJpegCamera;

/** The camera's pro parameters, its settings screens and its panorama, from CameraActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJpegCamera.class, ShadowEglProbe.class, ShadowGlSurface.class})
public class CameraScreensTest {
    // Kept so that tearDown can take this same activity through the rest of its lifecycle.
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void setUp() throws Exception {
        CameraActivityTest.startFresh();
        Application app = RuntimeEnvironment.getApplication();
        CameraStandIns.register(app, new byte[0]);
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        // Every test assumes a camera that is already previewing, so setUp polls until the shadow
        // camera reports it.
        waitFor(() -> ShadowJpegCamera.getLastOpened() != null && shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
    }

    @After
    public void tearDown() {
        // The ad-free flag is static and outlives the test, so it is reset here to keep it from
        // reaching later tests.
        PromotionUtils.setAdFree(false);
        controller.pause().stop().destroy();
    }

    /** A touch pressed and released at x on the slider. */
    private static void release(SeekBarRadioGroup slider, float x) {
        // Down and up share one x and one down time, with the up 50 ms later, so the slider sees a
        // tap with no drag and picks its slot from that position.
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void theParametersPanelOffersWhatTheCameraSupportsAndASliderReleaseSetsIt() {
        // The top menu's parameters button.
        activity.findViewById(R.id.menu_main_setting).performClick();
        // Advancing the clock a full second lets delayed posts run before the panel's visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.params_panel).getVisibility());
        SeekBarRadioGroup whiteBalance = activity.findViewById(R.id.white_balance);
        SeekBarRadioGroup exposure = activity.findViewById(R.id.exposure_compensation);
        // Four white balances, the scene modes with the unsupported one greyed, four ISO values,
        // -3..+3 EV, and one picture size for the one picture shape (4:3).
        assertEquals(4, whiteBalance.getCount());
        // The scene slider counts four slots, the greyed-out one included, while the preference
        // tree further down keeps only three.
        assertEquals(4, ((SeekBarRadioGroup) activity.findViewById(R.id.scene_mode)).getCount());
        assertEquals(4, ((SeekBarRadioGroup) activity.findViewById(R.id.iso)).getCount());
        assertEquals(7, exposure.getCount());
        assertEquals(1, ((SeekBarRadioGroup) activity.findViewById(R.id.focus_mode)).getCount());

        // width minus 1 is the slider's last pixel and so its last slot, which the camera gets as
        // cloudy-daylight; x of 0 is the first exposure slot.
        release(whiteBalance, whiteBalance.getWidth() - 1);
        release(exposure, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The parameters are read only after the looper has idled, because the releases reach the
        // camera through posted work.
        Camera.Parameters parameters = ShadowJpegCamera.getLastOpened().getParameters();
        assertEquals("cloudy-daylight", parameters.getWhiteBalance());
        // -3 EV in steps of 0.5.
        assertEquals(-6, parameters.getExposureCompensation());

        activity.findViewById(R.id.menu_main_setting).performClick();
        // A second click on the same button hides the panel again, as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.params_panel).getVisibility());
    }

    @Test
    public void theExposureSliderOpensAtTheCamerasEvNotItsStepCount() {
        // +1 EV: two compensation steps of 0.5.
        CameraPreferences.getInstance(activity).putString("pref_camera_exposure_key", "2");
        shadowOf(Looper.getMainLooper()).idle();
        // Writing the preference alone changes the camera once the looper idles: the stored 2 is a
        // compensation step, 2 × 0.5 = +1 EV.
        assertEquals(2, ShadowJpegCamera.getLastOpened().getParameters().getExposureCompensation());
        // The panel is opened after the preference change, so the slider starts from the camera's
        // current value.
        activity.findViewById(R.id.menu_main_setting).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The slider's slots are -3..+3 EV, so +1 EV is the fifth.
        assertEquals(4, ((SeekBarRadioGroup) activity.findViewById(R.id.exposure_compensation)).getCheckedPos());
    }

    @Test
    public void theSettingsScreenSendsItsChangesToTheCameraAndDropsRemoveAdsOnceAdFree() {
        activity.findViewById(R.id.menu_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = activity.settingsFragment;
        // The fragment's view exists only after the looper has idled following the click.
        assertNotNull(settings.getView());
        // No storage choice above API 29: pictures go to the shared storage.
        assertNull(settings.findPreference("pref_camera_storage_key"));

        // The reference line reaches the camera screen.
        settings.findPreference("pref_camera_reference_line_key").performClick();
        ImageView referenceLine = activity.findViewById(R.id.menu_reference_line);
        // The click changes the activity's icon right away, with no idling; getCreatedFromResId
        // tells which resource the drawable came from.
        assertEquals(R.mipmap.more_button05_on, shadowOf(referenceLine.getDrawable()).getCreatedFromResId());

        // More apps opens the maker's games screen; privacy and rating are the maker's SDK's own pages.
        settings.findPreference("pref_camera_ad_more_app").performClick();
        // getNextStartedActivity returns the intent that the click launched.
        assertEquals(GiftWithGameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Once the purchase has made the app ad-free, the remove-ads entry goes.
        PromotionUtils.setAdFree(true);
        // The flag is set before the click, so the click itself removes the entry from the screen.
        settings.findPreference("pref_camera_ad_key").performClick();
        assertNull(settings.findPreference("pref_camera_ad_key"));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After back and an idle, the activity's field is cleared and the container holds no
        // fragment.
        assertNull(activity.settingsFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.module_root));
    }

    @Test
    public void aPictureSizePickedOnTheSettingsScreenIsTheCamerasNextPictureSize() {
        // The camera keeps its sizes for the settings screen once the preview has its size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.menu_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Preference size = activity.settingsFragment.findPreference("pref_picture_size_back");
        // The back camera's sizes, each with its shape and megapixels; the largest is taken now.
        assertEquals("4:3 0.5MP (800x600)", size.getSummary().toString());

        size.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView sizes = dialog.findViewById(R.id.size_recycle);
        // The dialog's list has no size until it is measured and laid out, and without that
        // findViewHolderForAdapterPosition finds no holder.
        sizes.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        sizes.layout(0, 0, 400, 400);
        assertEquals(3, sizes.getAdapter().getItemCount());
        // Position 1 is the second of the three sizes, which the assertions below expect to be
        // 640x480.
        sizes.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One pick updates both the summary and the camera's picture size.
        assertEquals("4:3 0.3MP (640x480)", size.getSummary().toString());
        Camera.Size picture = ShadowJpegCamera.getLastOpened().getParameters().getPictureSize();
        assertEquals(640, picture.width);
        assertEquals(480, picture.height);
    }

    @Test
    public void theCameraPreferenceTreeKeepsWhatTheCameraSupports() {
        // The tree is built once the preview has its size, half a second after the camera opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // preferenceGroup is a private field of the activity, so it is read by reflection.
        PreferenceGroup group = ReflectionHelpers.getField(activity, "preferenceGroup");
        // Only the three supported scene modes stay in the tree, unlike the panel's four slots.
        assertArrayEquals(new CharSequence[]{"auto", "night", "portrait"},
                group.findIconPreferenceByKey("pref_camera_scenemode_key").getEntryValues());
        assertEquals(4, group.findIconPreferenceByKey("pref_camera_whitebalance_key").getEntryValues().length);
        assertEquals(4, group.findIconPreferenceByKey("pref_camera_iso_key").getEntryValues().length);
        // Compensation steps -6..6 of 0.5 EV each.
        IconListPreference exposure = group.findIconPreferenceByKey("pref_camera_exposure_key");
        // Steps -6 to 6 inclusive make 13 entries; each label is step × 0.5, so index 0 is -3.0
        // and index 12 is +3.0.
        assertEquals(13, exposure.getEntryValues().length);
        assertEquals("-3.0", exposure.getEntries()[0].toString());
        assertEquals("+3.0", exposure.getEntries()[12].toString());
        // One entry per picture shape, the largest size of it.
        assertArrayEquals(new CharSequence[]{"800x600"},
                group.findIconPreferenceByKey("pref_camera_picture_ratio_key").getEntryValues());
    }

    @Test
    public void withTheRenderersLimitNotYetKnownThePictureShapesTakeTheFallbackLimit() {
        // Clearing initialized leaves the renderer's size limit unknown. CameraSettings2 is then
        // built directly from the camera's parameters, camera id 0 and CameraHolder's camera info,
        // and the fallback limit still admits the 800x600 size.
        ReflectionHelpers.setStaticField(OffScreenRender.class, "initialized", false);
        PreferenceGroup group = new CameraSettings2(activity, ShadowJpegCamera.getLastOpened().getParameters(), 0,
                CameraHolder.getInstance().getCameraInfo()).createPreferenceScreen(R.xml.camera_preference2);
        assertArrayEquals(new CharSequence[]{"800x600"},
                group.findIconPreferenceByKey("pref_camera_picture_ratio_key").getEntryValues());
    }
}
