/*
 * Builds the camera settings tree from XML and trims it to what the opened camera reports through
 * legacy Camera.Parameters. createPreferenceScreen inflates the tree; initPreferences then fills
 * the picture aspect-ratio and exposure entries, and filters white balance, scene mode, ISO and
 * video quality, removing any of these left with fewer than two choices. Static helpers list
 * supported ISO values and video qualities, pick and apply a default picture size capped by the
 * renderer's maximum size, and read or write the camera id through a PreferenceDataStore.
 */
package cn.quavitia.kxcamera;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.util.Log;

import androidx.core.util.Pair;

import com.fenvaro.cfilters.OffScreenRender;

import cn.quavitia.kxcamera.util.MultiValueMap;

import filter.camera.snap.photo.video.panorama.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Provides utilities for camera settings.
 */
public class CameraSettings2 {
    private static final String TAG = "CameraSettings2";
    
    private final Context context;
    private final Parameters parameters;
    private final int cameraId;

    /**
     * Maps "WxH" strings to CamcorderProfile quality constants; only sizes listed here can ever
     * become video qualities, so a reported "640x480" is never offered.
     */
    public static final HashMap<String, Integer> resolutionProfiles = new HashMap<String, Integer>();

    static {
        resolutionProfiles.put("3840x2160", CamcorderProfile.QUALITY_2160P);
        resolutionProfiles.put("1920x1080", CamcorderProfile.QUALITY_1080P);
        resolutionProfiles.put("1280x720", CamcorderProfile.QUALITY_720P);
        resolutionProfiles.put("720x480", CamcorderProfile.QUALITY_480P);
        resolutionProfiles.put("352x288", CamcorderProfile.QUALITY_CIF);
        resolutionProfiles.put("320x240", CamcorderProfile.QUALITY_QVGA);
        resolutionProfiles.put("176x144", CamcorderProfile.QUALITY_QCIF);
    }

    public CameraSettings2(Activity activity, Parameters parameters,
            int cameraId, CameraInfo[] cameraInfo) {
        this.context = activity;
        this.parameters = parameters;
        this.cameraId = cameraId;
    }

    public PreferenceGroup createPreferenceScreen(int xmlResourceId) {
        PreferenceInflater inflater =
                new PreferenceInflater(context);
        // The cast requires the XML root to be a PreferenceGroup.
        PreferenceGroup group = (PreferenceGroup) inflater.inflate(xmlResourceId);
        // With null parameters the tree is returned unfiltered.
        if (this.parameters != null) {
            initPreferences(group);
        }
        return group;
    }

    private void initPreferences(PreferenceGroup group) {
        IconListPreference pictureRatio = group.findIconPreferenceByKey("pref_camera_picture_ratio_key");
        IconListPreference whiteBalance = (IconListPreference)
                group.findIconPreferenceByKey("pref_camera_whitebalance_key");
        IconListPreference sceneMode = (IconListPreference)
                group.findIconPreferenceByKey("pref_camera_scenemode_key");
        IconListPreference exposurePreference = (IconListPreference)
                group.findIconPreferenceByKey("pref_camera_exposure_key");
        IconListPreference isoPreference = (IconListPreference)
                group.findIconPreferenceByKey("pref_camera_iso_key");
        IconListPreference videoQualityPreference = (IconListPreference)
                group.findIconPreferenceByKey("pref_video_quality_key");
        // Each preference is optional; keys absent from the XML are skipped.
        if (pictureRatio != null){
            initPictureSizePreference(pictureRatio);
        }

        if (whiteBalance != null) {
            filterListPreference(group,
                    whiteBalance,
                    parameters.getSupportedWhiteBalance());
        }

        if (sceneMode != null) {
            filterListPreference(group,
                    sceneMode,
                    parameters.getSupportedSceneModes());
        }

        if (exposurePreference != null) {
            initExposurePreference(group, exposurePreference);
        }

        if (isoPreference != null) {
            filterListPreference(group,
                    isoPreference,
                    getSupportedIsoValues(parameters));
        }
        if (videoQualityPreference != null) {
            filterListPreference(group,
                    videoQualityPreference,
                    getSupportedVideoQualities(cameraId, parameters));
        }
    }

    private void initExposurePreference(PreferenceGroup group, IconListPreference exposurePreference) {
        if (this.parameters == null) return;
        // Compensation range in steps; both limits zero means the camera has no compensation, so
        // the entry is removed.
        int max = parameters.getMaxExposureCompensation();
        int min = parameters.getMinExposureCompensation();
        if (max == 0 && min == 0) {
            removePreference(group, exposurePreference.getKey());
            return;
        }
        float step = parameters.getExposureCompensationStep();

        String explabel = this.context.getResources().getString(R.string.pref_exposure_label);
        // One slot per step from min to max inclusive; example: min -2, max 2 gives 5 slots.
        CharSequence entries[] = new CharSequence[max - min + 1];
        CharSequence entryValues[] =  new CharSequence[max - min + 1];
        CharSequence labels[] =  new CharSequence[max - min + 1];
        int[] iconIds = new int[max - min + 1];
        TypedArray iconIdArr = this.context.getResources().obtainTypedArray(R.array.pref_camera_exposure_icons);
        int[] entriesInt = this.context.getResources().getIntArray(R.array.pref_camera_exposure_entriesValues);
        for (int i = min; i <= max; ++i) {
            // The sum equals i * step, rounded to two decimals; example: step 0.5 and i -2 give
            // -1.0, and step 0.33333334 with i 1 gives 0.33.
            BigDecimal exposureVal = new BigDecimal((i - min) * step + min * step);
            float val = exposureVal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

            // The stored value is the step index, not the EV amount.
            entryValues[i - min] = Integer.toString(i);
            StringBuilder sb = new StringBuilder();
            // With min at or below zero this holds exactly when i >= 1; example: min -2 needs i -
            // min >= 3. Zero shows no sign, and negatives carry their own '-'.
            if ((i - min) >= Math.abs(min) + 1) sb.append('+');
            sb.append(val);
            entries[i - min] = sb.toString();
            labels[i - min] = explabel + " " + sb.toString();
            iconIds[i - min] = 0;
            // An icon is taken from the integer in the resource array that lies within half a step
            // of val; example: with step 0.5 and the array holding 1, val 1.0 matches, while val
            // 0.5 is at least 0.5 from every integer and keeps icon 0.
            for (int j = 0; j < entriesInt.length; j++) {
                if (Math.abs(val - entriesInt[j]) < step / 2f) {
                    iconIds[i - min] = iconIdArr.getResourceId(j, 0);
                    break;
                }
            }
        }
        // A TypedArray must be recycled after use so it can be reused.
        iconIdArr.recycle();
        // update resource id.
        exposurePreference.setEntryResourceIds(iconIds);
        exposurePreference.setEntries(entries);
        exposurePreference.setEntryValues(entryValues);
    }

    /**
     * Depth-first search: nested groups are searched before the child itself is tested, and the
     * true result stops the walk after the first removal.
     */
    private static boolean removePreference(PreferenceGroup group, String key) {
        for (int i = 0, n = group.getChildCount(); i < n; i++) {
            CameraPreference child = group.getChild(i);
            if (child instanceof PreferenceGroup) {
                if (removePreference((PreferenceGroup) child, key)) {
                    return true;
                }
            }
            if (child instanceof IconListPreference &&
                    ((IconListPreference) child).getKey().equals(key)) {
                group.removeChild(i);
                return true;
            }
        }
        return false;
    }


    private static boolean filterListPreference(PreferenceGroup group, IconListPreference pref,
            List<String> supported) {
        // Example: null or a single supported value removes the entry; two or more that leave at
        // most one entry after filtering also remove it; otherwise the entry stays and its current
        // value is checked.
        if (supported != null && supported.size() > 1) {
            pref.filterEntries(supported);
            if (pref.getEntries().length <= 1) {
                removePreference(group, pref.getKey());
                return true;
            } else {
                resetToDefaultValue(pref);
            }
        } else {
            removePreference(group, pref.getKey());
            return true;
        }
        return false;
    }

    private void initPictureSizePreference(IconListPreference sizePreference) {

        // Starts from the resource minimum and is replaced by the smaller side of the renderer's
        // maximum when that is available.
        int sizeLimit = this.context.getResources().getInteger(R.integer.minimum_picture_size);
        Pair<Integer, Integer> pair = null;

        try {
            pair = com.fenvaro.cfilters.OffScreenRender.getMaxSize();
            sizeLimit = Math.min(pair.first,pair.second);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // One retry after 200 ms. If both attempts fail, the minimum_picture_size limit is
            // used.
            try {
                Thread.sleep(200);
                pair = OffScreenRender.getMaxSize();
                sizeLimit = Math.min(pair.first, pair.second);
            } catch (Exception e2){
                e2.printStackTrace();
            }
        }

        List<Size> sizes = parameters.getSupportedPictureSizes();

        List<Size> rawSizes = new ArrayList<>();

        if(null!=sizes){
            for (Size s : sizes) {
                // Both sides must fit the limit and the area must be under 16,000,000 pixels;
                // example: with limit 4096, 4608x3456 is dropped for its width.
                if (s.width <= sizeLimit && s.height <= sizeLimit && s.width * s.height < (4000*4000)) {
                    rawSizes.add(s);
                }
            }
        }

        List<PictureSize> pictureSizes = new ArrayList<>(rawSizes.size());
        for(Size size : rawSizes){
            PictureSize pictureSize = new PictureSize(size);
            // Sizes for which PictureSize gives no aspectRatio are left out of the list.
            if(null!=pictureSize.aspectRatio)
                pictureSizes.add(pictureSize);
        }

        // Size comparator.
        Comparator<PictureSize> SIZE_COMPARATOR = new Comparator<PictureSize>() {
            @Override
            public int compare(PictureSize pictureSize, PictureSize pictureSize2) {
                // Descending by area; areas stay under 16,000,000 after filtering, so the
                // subtraction cannot overflow.
                return (pictureSize2.height * pictureSize2.width) - (pictureSize.height * pictureSize.width);
            }
        };

        // Aspect ratio comparator.
        Comparator<PictureSize> RATIO_COMPARATOR = new Comparator<PictureSize>() {
            @Override
            public int compare(PictureSize pictureSize, PictureSize pictureSize2) {
                // Descending by aspectRatio.min scaled by 1000 and truncated, so values less than
                // 0.001 apart compare equal.
                return (int) ((pictureSize2.aspectRatio.min - pictureSize.aspectRatio.min) * 1000.0);
            }
        };

        Collections.sort(pictureSizes, SIZE_COMPARATOR);
        // Collections.sort is stable, so after this second sort each ratio's sizes keep the
        // larger-area-first order from the first sort.
        Collections.sort(pictureSizes, RATIO_COMPARATOR);

        MultiValueMap<AspectRatio, PictureSize> map = new MultiValueMap<>();
        for(PictureSize size : pictureSizes){
            if(null!=size.aspectRatio){
                map.put(size.aspectRatio, size);
            }
        }

        Set<AspectRatio> aspects = map.keys();
        CharSequence[] entries = new CharSequence[aspects.size()];
        CharSequence[] entryValues = new CharSequence[aspects.size()];
        CharSequence[] labels = new CharSequence[aspects.size()];
        int[] iconIds = new int[aspects.size()];

        int index = 0;
        // Entries follow the order of map.keys(), one entry per ratio, with the ratio's icon and
        // title.
        for(AspectRatio aspectRatio : aspects){
            List<PictureSize> mapSizes = map.get(aspectRatio);
            iconIds[index] = aspectRatio.resIconId;
            entries[index] = aspectRatio.getTitle(context);
            // The entry value is the first size listed for that ratio, so choosing a ratio selects
            // one concrete size; a ratio with no sizes leaves a null value.
            if(mapSizes!=null && mapSizes.size()>0)
                entryValues[index] = mapSizes.get(0).getValue();
            index++;
        }

        sizePreference.setEntries(entries);
        sizePreference.setEntryValues(entryValues);
        sizePreference.setEntryResourceIds(iconIds);
    }
    
    /**
     * Returns the largest-area size that PictureSize classes as FourThree; the first such size
     * always replaces a non-4:3 start, and later ones need a strictly larger area, so ties keep
     * the earlier one. With no 4:3 size, the first element is returned.
     */
    private static Size pickBestFourThreeSize(List<Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Size size = sizes.get(0);
        PictureSize bestSize = new PictureSize(size.width, size.height);
        for (Size s : sizes) {
            PictureSize candidate = new PictureSize(s.width, s.height);
            if (candidate.aspectRatio == AspectRatio.FourThree) {
                if(bestSize.aspectRatio != AspectRatio.FourThree || candidate.area > bestSize.area){
                    size = s;
                    bestSize = candidate;
                }
            }
        }
        return size;
    }

    /**
     * The resource array's order sets preference: the first entry the camera supports wins, then
     * the first supported size, then null when nothing is supported.
     */
    public static String getVideoQuality(Context context, int cameraId, Parameters parameters) {
        List<String> supported = getSupportedVideoQualities(cameraId, parameters);

        String[] qualities = context.getResources().getStringArray(
                R.array.pref_video_quality_entryvalues);

        for (String quality : qualities) {
            if (supported.indexOf(quality) >= 0) {
                return quality;
            }
        }

        Log.w(TAG, "No supported video size matches, using the first reported size");
        if (supported.size() > 0) return supported.get(0);

        return null;
    }

    public static List<String> getSupportedIsoValues(Parameters params) {
        if (params == null) return null;
        // Reads the raw "iso-values" parameter; when it is absent, null is returned, which
        // filterListPreference treats as unsupported.
        String str = params.get("iso-values");
        if (str == null) {
            return null;
        }
        Log.d(TAG, "Supported iso values: " + str);
        return splitCommaList(str);
    }

    public static ArrayList<String> getSupportedVideoQualities(int cameraId, Parameters params) {
        ArrayList<String> supported = new ArrayList<String>();
        // getSupportedVideoSizes returns null when the camera has no separate video sizes; then a
        // fixed candidate list is tested instead.
        List<android.hardware.Camera.Size> sizes = params == null ? null : params.getSupportedVideoSizes();

        List<String> supportedSizes;
        if (sizes == null) {
            supportedSizes = new ArrayList<String>();
            supportedSizes.add("4096x2160");
            supportedSizes.add("3840x2160");
            supportedSizes.add("1920x1080");
            supportedSizes.add("1280x720");
            supportedSizes.add("720x480");
            supportedSizes.add("640x480");
            supportedSizes.add("352x288");
            supportedSizes.add("320x240");
            supportedSizes.add("176x144");
        } else {
            supportedSizes = toSizeStrings(sizes);
        }

        // A size is kept only if it has a profile constant and the camera has that profile;
        // "4096x2160" and "640x480" never pass since they are not keys.
        for (String sizeString : supportedSizes) {
            if (resolutionProfiles.containsKey(sizeString)) {
                if (CamcorderProfile.hasProfile(cameraId, resolutionProfiles.get(sizeString))) {
                    supported.add(sizeString);
                }
            }
        }
        return supported;
    }

    public static int getCameraId(androidx.preference.PreferenceDataStore pref) {
        // Falls back to CameraHolder's default id when the key is absent; with CameraPreferences
        // this global key lives in the shared file.
        int id = pref.getInt(
                "pref_camera_id_key",
                CameraHolder.getInstance().getDefaultCameraId());
        return id;
    }

    public static void setCameraId(androidx.preference.PreferenceDataStore pref, int cameraId) {
        if (pref != null)
            pref.putInt("pref_camera_id_key", cameraId);
    }

    static void resetToDefaultValue(IconListPreference pref) {
        // If filtering removed the current value, the first remaining entry is selected.
        if (pref.findEntryValueIndex(pref.getValue()) == -1) {
            pref.setValueIndex(0);
        }
    }

    public static void setDefaultPictureSize(Context context, Parameters parameters) {
        if (parameters == null) return;
        List<Size> supportedSizes = parameters.getSupportedPictureSizes();
        if (supportedSizes == null || supportedSizes.isEmpty()) return;

        int sizeLimit = pictureSizeLimit(context);

        List<Size> sizes = new ArrayList<>();
        // Unlike initPictureSizePreference, only the side limit applies here; there is no area
        // cap.
        for (Size s : supportedSizes) {
            if (s.width <= sizeLimit && s.height <= sizeLimit) {
                sizes.add(s);
            }
        }

        Size defaultSize = pickBestFourThreeSize(sizes);
        if (defaultSize != null) {
            String value = defaultSize.width + "x" + defaultSize.height;
            // That call re-checks the limit and, if the size is over it, calls back into this
            // method.
            if (setPictureSizeIfSupported(context, value, supportedSizes, parameters)) {
                // "pref_picture_size" is not a global key, so with CameraPreferences it is written
                // to the selected camera's file and dropped when none is selected.
                CameraPreferences.getInstance(context).putString("pref_picture_size", value);
                return;
            }
        }
        // Reached only when no supported size fits the limit, since a picked size contains 'x' and
        // comes from supportedSizes, so the call above returns true.
        Log.e(TAG, "No supported picture size found");
    }

    /**
     * The smaller side of the renderer's largest picture, or the minimum_picture_size resource
     * while that is not known (the renderer's probe still running, or failed).
     */
    private static int pictureSizeLimit(Context context) {
        // Only IllegalStateException falls back to the resource value; other exceptions from
        // getMaxSize propagate.
        try {
            Pair<Integer, Integer> pair = OffScreenRender.getMaxSize();
            return Math.min(pair.first, pair.second);
        } catch (IllegalStateException e) {
            return context.getResources().getInteger(R.integer.minimum_picture_size);
        }
    }

    public static boolean setPictureSizeIfSupported(Context context, String value,
            List<Size> supported, Parameters parameters) {
        // Expects "WxH", e.g. "1600x1200" gives 1600 and 1200; without 'x' it returns false, and
        // non-numeric parts throw NumberFormatException.
        int index = value.indexOf('x');
        if (index == -1) {
            return false;
        }
        int width = Integer.parseInt(value.substring(0, index));
        int height = Integer.parseInt(value.substring(index + 1));
        int sizeLimit = pictureSizeLimit(context);
        // An over-limit request is replaced by the default size and reported as true, even though
        // the requested size was not set.
        if (width > sizeLimit || height > sizeLimit) {
            setDefaultPictureSize(context, parameters);
            return true;
        }
        for (Size size : supported) {
            if (size.width == width && size.height == height) {
                // Only this Parameters object changes; the first exact match wins.
                parameters.setPictureSize(width, height);
                return true;
            }
        }
        return false;
    }

    private static List<String> toSizeStrings(List<Size> sizes) {
        List<String> supported = new ArrayList<String>();
        for (android.hardware.Camera.Size size : sizes) {
            if (size != null) {
                // Locale.ENGLISH keeps ASCII digits, so the strings match the resolutionProfiles
                // keys under any default locale.
                String str = String.format(Locale.ENGLISH, "%dx%d", size.width,
                        size.height);
                supported.add(str);
            }
        }
        return supported;
    }

    private static ArrayList<String> splitCommaList(String str) {
        if (str == null) return null;
        // StringTokenizer skips empty tokens, so "100,,200" gives ["100", "200"]; spaces around
        // values are kept.
        StringTokenizer tokenizer = new StringTokenizer(str, ",");
        ArrayList<String> result = new ArrayList<String>();
        while (tokenizer.hasMoreElements()) {
            result.add(tokenizer.nextToken());
        }
        return result;
    }
}
