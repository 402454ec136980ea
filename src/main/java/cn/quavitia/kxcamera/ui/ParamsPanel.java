/*
 * Shows one slider group per camera setting (picture size, ISO, white balance, scene mode,
 * exposure) and turns slider positions into values for a ParamsChangeListener. onFinishInflate
 * binds the five groups. setCameraSupportParams stores the supported values and posts message 1.
 * The handler then rebuilds every item list and calls refreshUi, which loads each group's icons
 * and decides which groups are visible. setParameters maps the camera's current values to slider
 * positions through the same lists. A user's pick arrives in onCheckedPosChanged, where the
 * position is used as an index into the matching list. onSeekStart and onSeekStop hide and restore
 * the other groups while one slider is dragged.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.quavitia.kxcamera.AspectRatio;
import cn.quavitia.kxcamera.CameraPreferences;
import cn.quavitia.kxcamera.PictureSize;
import cn.quavitia.kxcamera.params.CameraSupportParams;
import cn.quavitia.kxcamera.params.ParamItem;
import cn.quavitia.kxcamera.util.MultiValueMap;

import filter.camera.snap.photo.video.panorama.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Panel of slider groups for picture size, ISO, white balance, scene mode and
 * exposure. Choices come from CameraSupportParams, and picks are passed to ParamsChangeListener.
 */
public class ParamsPanel extends LinearLayout implements
        SeekBarRadioGroup.OnCheckedPosChangeListener
{
    /**
     * Each callback gets the chosen item's value and its detail text. onPictureSizeChanged receives
     * a picture-size value from the picture size group, the view with id focus_mode.
     */
    public interface ParamsChangeListener
    {
        void onIsoChanged(String mode, String name);

        void onExposureChanged(int index, String name);

        void onWhiteBalanceChanged(String mode, String name);

        void onPictureSizeChanged(String mode, String name);

        void onSceneModeChanged(String mode, String name);
    }

    private Context m_context = null;
    /**
     * Null until setCameraSupportParams runs. While it is null, the handler's rebuild and
     * onCheckedPosChanged both return without doing anything.
     */
    private CameraSupportParams m_cameraParams = null;

    /**
     * Fetched lazily in bindViews. It is only read there, for the saved scene mode.
     */
    private CameraPreferences m_preferences = null;

    /**
     * Only value 2 shows the picture size, ISO, scene and exposure groups. Any other value hides them.
     */
    private int m_moduleIndex = 0;
    /**
     * Gates the ISO group's icons, its visibility, its checked position in setParameters and its
     * callbacks in onCheckedPosChanged.
     */
    private boolean m_isoEnabled = false;
    /**
     * Only read by refreshUi, to decide whether the picture size group gets its icons.
     */
    private boolean m_pictureSizeEnabled = false;

    /**
     * A slider position is the index into the matching list, so list order must equal icon order.
     * Each list is null until the first rebuild. The exposure list stays null when the camera
     * reports a zero bound.
     */
    private List<ParamItem<String>> m_whiteBalanceItems;
    private List<ParamItem<String>> m_sceneModeItems;
    private List<ParamItem<String>> m_isoItems;
    private List<ParamItem<Integer>> m_exposureItems;
    private List<ParamItem<String>> m_pictureSizeItems;

    /**
     * Null until onFinishInflate binds them. refreshUi and setParameters dereference them without
     * a null check.
     */
    private SeekBarRadioGroup m_whiteBalanceGroup;
    private SeekBarRadioGroup m_sceneModeGroup;
    private SeekBarRadioGroup m_isoGroup;
    private SeekBarRadioGroup m_pictureSizeGroup;
    private SeekBarRadioGroup m_exposureGroup;

    /**
     * Filled by bindViews. It stays empty until inflation finishes, and onSeekStart and onSeekStop
     * then skip their loops.
     */
    ArrayList<SeekBarRadioGroup> groups = new ArrayList<SeekBarRadioGroup>();

    /**
     * May be null. Every callback site checks it before calling.
     */
    private ParamsChangeListener m_listener = null;

    /**
     * Message 1 rebuilds every item list from m_cameraParams and then refreshes the UI.
     * setCameraSupportParams and setParameters only post it, so the rebuild runs later on the
     * looper of the thread that created this view.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (1 == msg.what)// 重置UI回调
            {
                if (m_cameraParams == null)
                    return;
                // White balance and scene mode are built first. Their builders throw on a null
                // support list, which aborts the whole rebuild before refreshUi.
                m_whiteBalanceItems = buildWhiteBalanceItems(m_resources,
                        m_cameraParams.getSupportedWhiteBalance());
                m_sceneModeItems = buildSceneModeItems(m_resources,
                        m_cameraParams.getSupportedSceneModes());
                // Null when either compensation bound is 0. refreshUi then skips the exposure
                // icons.
                m_exposureItems = buildExposureItems(
                        m_resources,
                        m_cameraParams.getMaxExposureCompensation(),
                        m_cameraParams.getMinExposureCompensation(),
                        m_cameraParams.getExposureCompensationStep());
                m_isoItems = buildIsoItems(m_resources,
                        m_cameraParams.getSupportISO());
                // ISO needs at least two supported values to get a slider. The flag is
                // recomputed on every rebuild, here.
                m_isoEnabled = m_isoItems != null && m_isoItems.size() > 1;
                // Recomputed on every rebuild, so a setModuleIndex call takes effect on the next
                // message 1.
                m_pictureSizeEnabled = false;
                if (m_moduleIndex == 2)
                {
                    m_pictureSizeEnabled = true;
                }
                // Built even when the group is disabled. The builder throws on a null or empty
                // size list, so such a list fails every rebuild.
                m_pictureSizeItems = buildPictureSizeItems(m_context,
                        m_cameraParams.getSupportedPictureSizes());

                refreshUi();
            }
        }

    };

    /**
     * Set in the constructor and used by the handler's rebuild.
     */
    private Resources m_resources = null;

    public ParamsPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_resources = getResources();
        m_context = context;
    }

    /**
     * Keeps every value in valueArr, so the result always has valueArr.length items. Supported
     * values get the icon at the same index in resIdArr, and unsupported ones the icon at that
     * index in grayResArr. All three arrays must be at least as long as valueArr.
     */
    private <T> List<ParamItem<T>> buildFilteredItems(T[] valueArr,
            TypedArray resIdArr, TypedArray grayResArr, String[] detailsArr,
            List<T> supportList)
    {
        List<ParamItem<T>> dataList = new ArrayList<ParamItem<T>>();
        ParamItem<T> item = null;
        int length = valueArr.length;
        T value = null;
        for (int i = 0; i < length; i++)
        {
            value = valueArr[i];
            if (supportList.contains(value))
            {
                item = new ParamItem<T>();
                item.setValue(value);
                item.setIndicator(resIdArr.getDrawable(i));
                item.setDetail(detailsArr[i]);
                dataList.add(item);
            }
            else
            {// 增加置灰的值
                item = new ParamItem<T>();
                item.setValue(value);
                item.setIndicator(grayResArr.getDrawable(i));
                item.setDetail(detailsArr[i]);
                dataList.add(item);
            }
        }
        return dataList;
    }

    /**
     * 将相机支持的pictureSizes数据，转换成与现在UI相适应的数据。
     */
    private List<ParamItem<String>> buildPictureSizeItems(Context context,
            List<Camera.Size> sizes)
    {
        // An empty list is rejected like null, because the panel needs at least one size.
        if (sizes == null || sizes.isEmpty())
        {
            throw new NullPointerException(
                    "CameraParamsPanel pictureSizeFilter");
        }

        List<ParamItem<String>> dataList = new ArrayList<ParamItem<String>>();
        List<PictureSize> sizeItems = new ArrayList<PictureSize>(
                sizes.size());

        for (Camera.Size s: sizes)// 转换成可排序的数据类
        {
            sizeItems.add(new PictureSize(s));
        }

        // Sorts by PictureSize's natural order. The trimming below removes from the end of this
        // order.
        Collections.sort(sizeItems);

        int mininumPictureSize = context.getResources().getInteger(
                R.integer.minimum_picture_size);
        // Drops items from the end only while more than six remain and the last one is narrower
        // than minimum_picture_size. With 8 sizes whose last two are too narrow, two are removed
        // and 6 remain. With 9 sizes whose last one is wide enough, all 9 stay.
        while (sizeItems.size() > 6)
        {
            int nLastIndex = sizeItems.size() - 1;
            PictureSize size = sizeItems.get(nLastIndex);
            if (size.width >= mininumPictureSize)// 给最小picturesize做限制
            {
                break;
            }
            sizeItems.remove(nLastIndex);// 去除最后多于六个的分辨率
        }
        MultiValueMap<AspectRatio, PictureSize> grouped = new MultiValueMap<AspectRatio, PictureSize>();
        // Sizes without an aspect ratio are dropped. Each ratio yields one item, valued by its
        // first size in sorted order, and item order follows grouped.keys().
        for (PictureSize size: sizeItems)
        {
            if (size.aspectRatio != null)
            {
                grouped.put(size.aspectRatio, size);// 按选项分类
            }
        }

        ParamItem<String> item = null;
        for (AspectRatio mo: grouped.keys())// 遍历分类
        {
            List<PictureSize> list = grouped.get(mo);
            item = new ParamItem<String>();
            item.setValue(list.get(0).getValue());// 选择每个分类的第一个具体值
            // Each item's icon and detail text come from the aspect ratio, not from the chosen
            // size.
            item.setIndicator(mo.getIcon(context));
            item.setDetail(mo.getTitle(context).toString());
            dataList.add(item);
        }
        return dataList;
    }

    private List<ParamItem<String>> buildSceneModeItems(Resources res,
            List<String> support)
    {
        // Throws instead of returning null, so a camera without a scene-mode list aborts the whole
        // rebuild.
        if (res == null || support == null)
            throw new NullPointerException(
                    "CameraParamsPanel sceFilter(Resources res, List<String> support)");

        String[] arr = res.getStringArray(R.array.sce_values);
        String[] detailsArr = res.getStringArray(R.array.sce_details);
        TypedArray resIdArr = res.obtainTypedArray(R.array.sce_indicaters);
        TypedArray grayResArr = res
                .obtainTypedArray(R.array.sce_indicaters_gray);
        // Unlike white balance and ISO, unsupported scene modes stay in the list with gray icons.
        // Positions therefore match sce_values one to one.
        List<ParamItem<String>> dataList = buildFilteredItems(arr, resIdArr,
                grayResArr, detailsArr, support);
        // Recycled only after buildFilteredItems has read every drawable.
        resIdArr.recycle();
        grayResArr.recycle();
        return dataList;
    }

    private List<ParamItem<String>> buildWhiteBalanceItems(Resources res,
            List<String> support)
    {
        // Throws on null support, like the scene-mode builder.
        if (res == null || support == null)
            throw new NullPointerException(
                    "CameraParamsPanel wbFilter(Resources res, List<String> support)");

        String[] arr = res.getStringArray(R.array.white_balance_values);
        String[] detailsArr = res.getStringArray(R.array.white_balance_details);
        TypedArray resIdArr = res
                .obtainTypedArray(R.array.white_balance_indicaters);
        // Only supported values become items, in white_balance_values order.
        List<ParamItem<String>> dataList = buildItemsFromArrays(arr, resIdArr,
                detailsArr, support);
        resIdArr.recycle();
        return dataList;
    }

    private List<ParamItem<Integer>> buildExposureItems(Resources res,
            int max, int min, float compensationStep)
    {
        // A zero bound on either side is treated as no exposure support, and the list is null.
        if (max == 0 || min == 0)
        {
            return null;
        }

        List<ParamItem<Integer>> dataList = new ArrayList<ParamItem<Integer>>();

        final int MAX_SUPPORT_COMPENSATION = 3;
        // Converts steps to whole EV and clamps to ±3. With max=20, min=-20 and step=0.5, this
        // gives 10 and -10, which clamp to 3 and -3.
        int maxCompensation = (int) Math.floor(max * compensationStep);
        int minCompensation = (int) Math.ceil(min * compensationStep);
        maxCompensation = Math.min(MAX_SUPPORT_COMPENSATION, maxCompensation);
        minCompensation = Math.max(-MAX_SUPPORT_COMPENSATION, minCompensation);
        // Also reached for small ranges. For max=1, min=-1 and step=0.5, floor(0.5)=0 and
        // ceil(-0.5)=0, so the range falls back to -2..2.
        if (maxCompensation == 0 && minCompensation == 0)
        {
            minCompensation = -2;
            maxCompensation = 2;
        }

        ParamItem<Integer> item = null;

        String[] detailsArr = res
                .getStringArray(R.array.exposure_compensation_details);
        TypedArray resIdArr = res
                .obtainTypedArray(R.array.exposure_compensation_indicaters);

        // Values -3..3 map to resource indices 0..6, so both resource arrays need at least seven
        // entries. A range of -2..2 uses indices 1 through 5.
        for (int i = minCompensation; i <= maxCompensation; i++)
        {
            item = new ParamItem<Integer>();
            item.setIndicator(resIdArr.getDrawable(i + 3));
            item.setDetail(detailsArr[i + 3]);
            item.setValue(i);
            dataList.add(item);
        }
        resIdArr.recycle();
        return dataList;
    }

    /**
     * Returns the first position whose value equals the given one. Returns 0 for no match, a null
     * list or a null value, so the slider falls to its first item.
     */
    private <T> int indexOfValue(List<ParamItem<T>> items, T value)
    {
        if (items != null)
        {
            for (int i = 0; i < items.size(); i++)
            {
                ParamItem<T> item = items.get(i);
                if (item.getValue().equals(value))
                    return i;
            }
        }
        return 0;
    }

    /**
     * Returns an empty list for a null item list, so the group gets no icons instead of failing.
     */
    private <T> List<Drawable> extractIndicators(List<ParamItem<T>> items)
    {
        List<Drawable> indicators = new ArrayList<Drawable>();
        if (items != null)
        {
            for (ParamItem<T> item: items)
            {
                indicators.add(item.getIndicator());
            }
        }
        return indicators;
    }

    /**
     * Runs once from onFinishInflate. Each id must exist in the inflated layout, or the listener
     * registration below throws.
     */
    private void bindViews()
    {
        // The group with id focus_mode is used as the picture size slider throughout this class.
        m_pictureSizeGroup = findViewById(R.id.focus_mode);
        m_isoGroup = findViewById(R.id.iso);
        m_whiteBalanceGroup = findViewById(R.id.white_balance);
        m_sceneModeGroup = findViewById(R.id.scene_mode);
        m_exposureGroup = findViewById(R.id.exposure_compensation);

        m_pictureSizeGroup.setOnCheckedChangeListener(this);
        m_isoGroup.setOnCheckedChangeListener(this);
        m_whiteBalanceGroup.setOnCheckedChangeListener(this);
        m_sceneModeGroup.setOnCheckedChangeListener(this);
        m_exposureGroup.setOnCheckedChangeListener(this);

        // This order is the order onSeekStart and onSeekStop walk the groups.
        groups = new ArrayList<SeekBarRadioGroup>();
        groups.add(m_pictureSizeGroup);
        groups.add(m_isoGroup);
        groups.add(m_whiteBalanceGroup);
        groups.add(m_sceneModeGroup);
        groups.add(m_exposureGroup);

        if (m_preferences == null)
        {
            // Obtained from the view's own context the first time it is needed.
            m_preferences = CameraPreferences.getInstance(getContext());
        }

        // 动态控制白平衡的显示隐藏
        String currentDefSceneMode = m_preferences.getString(
                "pref_camera_scenemode_key", getContext().getString(
                        R.string.pref_camera_scenemode_default));
        // White balance is shown only under scene mode "auto", the same rule onCheckedPosChanged
        // applies.
        if (currentDefSceneMode.equals("auto"))
        {
            m_whiteBalanceGroup.setVisibility(View.VISIBLE);
        }
        else
        {
            m_whiteBalanceGroup.setVisibility(View.GONE);
        }

    }

    private List<ParamItem<String>> buildIsoItems(Resources res,
            List<String> support)
    {
        // Returns null rather than throwing. A camera without ISO support only disables the ISO
        // group.
        if (res == null || support == null)
            return null;

        String[] arr = res.getStringArray(R.array.iso_values);
        String[] detailsArr = res.getStringArray(R.array.iso_details);

        TypedArray resIdArr = res.obtainTypedArray(R.array.iso_indicaters);
        List<ParamItem<String>> dataList = buildItemsFromArrays(arr, resIdArr,
                detailsArr, support);
        resIdArr.recycle();
        return dataList;
    }

    /**
     * Keeps only supported values, in resource-array order, each with the icon at its resource
     * index. A value listed twice in support yields two items. For arr [a,b,c] and support [c,a],
     * the result is a, c.
     */
    private <T> List<ParamItem<T>> buildItemsFromArrays(T[] arr,
            TypedArray resIdArr, String[] detailsArr, List<T> support)
    {
        List<ParamItem<T>> dataList = new ArrayList<ParamItem<T>>();
        ParamItem<T> item = null;
        T value = null;
        int length = arr.length;
        for (int i = 0; i < length; i++)
        {
            value = arr[i];
            for (T v: support)
            {
                if (v.equals(value))
                {
                    item = new ParamItem<T>();
                    item.setValue(value);
                    item.setIndicator(resIdArr.getDrawable(i));
                    item.setDetail(detailsArr[i]);
                    dataList.add(item);
                }
            }
        }
        return dataList;
    }

    /**
     * 根据不同的参数来更新UI
     */
    public void refreshUi()
    {
        // 设置图标
        if (m_isoEnabled)
        {
            // ISO and picture size get icons only when enabled. White balance and scene mode
            // always get them, and exposure gets them only when its list exists.
            m_isoGroup.setIndicators(extractIndicators(m_isoItems));
        }
        
        else
        {
            m_isoGroup.setVisibility(View.GONE);
        }
            

        if (m_pictureSizeEnabled)
        {
            m_pictureSizeGroup.setIndicators(extractIndicators(m_pictureSizeItems));
        }
        else
        {
            m_pictureSizeGroup.setVisibility(View.GONE);
        }
           

        // White balance visibility is not touched here. It is decided by bindViews and by
        // scene-mode picks.
        m_whiteBalanceGroup
                .setIndicators(extractIndicators(m_whiteBalanceItems));
        m_sceneModeGroup.setIndicators(extractIndicators(m_sceneModeItems));

        if (m_exposureItems != null)
        {
            List<Drawable> exposureIndicators = extractIndicators(m_exposureItems);
            m_exposureGroup.setIndicators(exposureIndicators);
        }
        else
        {
            m_exposureGroup.setVisibility(View.GONE);
        }

        // The visibility set from here on replaces the earlier setVisibility calls for the picture
        // size, ISO, scene and exposure groups.
        boolean showAll = false;
        if (m_moduleIndex == 2)
        {
            showAll = true;
        }
        m_pictureSizeGroup.setVisibility(showAll ? View.VISIBLE : View.GONE);
        m_isoGroup.setVisibility(m_isoEnabled && showAll ? View.VISIBLE : View.GONE);
        m_sceneModeGroup.setVisibility(showAll ? View.VISIBLE : View.GONE);
        m_exposureGroup.setVisibility(showAll ? View.VISIBLE : View.GONE);
        // Scene mode is hidden when the camera lists no scene modes, even when module index 2
        // shows the rest.
        if (m_cameraParams != null)
            if (m_cameraParams.getSupportedSceneModes().size() == 0)
                m_sceneModeGroup.setVisibility(View.GONE);
    }

    /**
     * Maps the group's position to an item in the matching list and passes its value and detail to
     * the listener. Picks are ignored until camera params exist, and positions outside the list
     * are ignored.
     */
    @Override
    public void onCheckedPosChanged(SeekBarRadioGroup group, int checkedId,
            boolean isShow)
    {
        if (this.m_cameraParams == null)
        {
            return;
        }
        // The group is identified by its view id, so each case must match an id bound in
        // bindViews.
        switch (group.getId())
        {
        case R.id.white_balance:
            if (m_whiteBalanceItems != null
                    && m_whiteBalanceItems.size() > 0
                    && checkedId < m_whiteBalanceItems.size() && checkedId >= 0)
            {
                if (checkedId > m_whiteBalanceItems.size() - 1)
                {
                    checkedId = m_whiteBalanceItems.size() - 1;
                }
                ParamItem<String> item = m_whiteBalanceItems.get(checkedId);
                if (m_listener != null)
                    m_listener.onWhiteBalanceChanged(item.getValue(), item.getDetail());
            }
            else
            {
                return;
            }
            break;
        case R.id.scene_mode:
            try
            {
                if (m_sceneModeItems != null && m_sceneModeItems.size() > 0
                        && checkedId < m_sceneModeItems.size() && checkedId >= 0)
                {
                    ParamItem<String> item = m_sceneModeItems.get(checkedId);
                    // Picking any scene other than "auto" hides white balance, matching the rule
                    // used in bindViews.
                    if (!item.getValue().equals("auto"))
                    {
                        m_whiteBalanceGroup.setVisibility(View.GONE);
                    }
                    else
                    {
                        m_whiteBalanceGroup.setVisibility(View.VISIBLE);
                    }
                    if (m_listener != null)
                        m_listener.onSceneModeChanged(item.getValue(), item.getDetail());
                }
                else
                {
                    return;
                }
            }
            catch (Exception e)
            {
            }
            break;
        case R.id.exposure_compensation:
            if (m_exposureItems != null && m_exposureItems.size() > 0
                    && checkedId < m_exposureItems.size() && checkedId >= 0)
            {
                ParamItem<Integer> item = m_exposureItems.get(checkedId);
                if (m_listener != null)
                    m_listener.onExposureChanged(item.getValue(), item.getDetail());
            }
            else
            {
                return;
            }

            break;
        case R.id.iso:
            if (m_isoItems == null || m_isoItems.size() == 0
                    || checkedId >= m_isoItems.size() || checkedId < 0)
            {
                return;
            }

            // A position within range is still ignored while ISO is disabled.
            if (!m_isoEnabled)
                return;
            else
            {
                ParamItem<String> item = m_isoItems.get(checkedId);
                if (m_listener != null)
                    m_listener.onIsoChanged(item.getValue(), item.getDetail());
            }
            break;
        // A null list returns early. A position out of range just falls through to break without a
        // callback.
        case R.id.focus_mode:
            if (m_pictureSizeItems == null)
            {
                return;
            }
            else if (m_pictureSizeItems.size() > 0
                    && checkedId < m_pictureSizeItems.size() && checkedId >= 0)
            {
                ParamItem<String> item = m_pictureSizeItems.get(checkedId);
                if (m_listener != null)
                    m_listener.onPictureSizeChanged(item.getValue(), item.getDetail());
            }
            break;
        }

    }

    public void setParamsChangedListener(ParamsChangeListener l)
    {
        m_listener = l;
    }

    /**
     * Groups are bound here, so refreshUi and setParameters need inflation to have finished first.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Lists are rebuilt asynchronously. A setParameters call made before message 1 runs looks
     * values up in the previous lists, or in none, which gives position 0.
     */
    public void setCameraSupportParams(CameraSupportParams params)
    {
        m_cameraParams = params;
        handler.sendEmptyMessage(1);

    }

    /**
     * Triggers no refresh. The new value applies at the next message 1 or the next slider drag.
     */
    public void setModuleIndex(int moduleIndex)
    {
        m_moduleIndex = moduleIndex;// 设置拍照模式
    }

    /**
     * When a drag ends, every other group is made visible again if module index is 2, and ISO only
     * if it is also enabled. In other modes the groups keep the GONE state they got in
     * onSeekStart.
     */
    @Override
    public void onSeekStop(SeekBarRadioGroup radioGroup)
    {
        int checkedID = radioGroup.getId();// 根据拍照模式决定显示哪几个滑块。
        boolean showAll = false;
        if (m_moduleIndex == 2)
        {
            showAll = true;
        }
        for (int i = 0; i < groups.size(); i++)
        {
            SeekBarRadioGroup group = groups.get(i);
            if (checkedID != group.getId())
            {
                if (group.getId() == R.id.iso)// iso还需要判断是否支持
                {
                    if (m_isoEnabled && showAll)
                    {
                        group.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (showAll)
                    {
                        group.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * While one slider is dragged, the other groups are hidden. In module 2 they become INVISIBLE,
     * which keeps their layout space so the dragged slider does not move. Otherwise they become
     * GONE.
     */
    @Override
    public void onSeekStart(SeekBarRadioGroup radioGroup)
    {
        int checkedID = radioGroup.getId();
        boolean showAll = false;
        if (m_moduleIndex == 2)
        {
            showAll = true;
        }
        for (int i = 0; i < groups.size(); i++)
        {
            SeekBarRadioGroup group = groups.get(i);
            if (checkedID != group.getId())
            {
                if (group.getId() == R.id.iso)// iso还需要判断是否支持
                {
                    if (m_isoEnabled && showAll)
                    {
                        group.setVisibility(View.INVISIBLE);// 这里只做隐藏处理
                    }
                    else
                    {
                        group.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (showAll)
                    {
                        group.setVisibility(View.INVISIBLE);// 这里只做隐藏处理
                    }
                    else
                    {
                        group.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Both branches are empty, so every event goes to the default dispatch unchanged.
        int act = ev.getAction();
        if (act == MotionEvent.ACTION_DOWN)
        {
        }
        else if (act == MotionEvent.ACTION_UP)
        {
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves each slider to the position of the camera's current value, then posts a rebuild.
     * Positions are looked up in the lists as they stand now, before that rebuild.
     */
    public void setParameters(Camera.Parameters params)
    {
        // Returns if inflation has not bound the groups yet or no parameters are given.
        if (m_exposureGroup == null || m_sceneModeGroup == null
                || m_whiteBalanceGroup == null || handler == null
                || params == null)
        {
            return;
        }
        String isoStr = params.get("iso");
        // Converts the step index to whole EV to match exposure item values. An index of 3 with
        // step 0.5 gives round(1.5) = 2.
        int currentExpo = Math.round(params.getExposureCompensation()
                * params.getExposureCompensationStep());
        String currentWb = params.getWhiteBalance();
        String currentScene = params.getSceneMode();
        Camera.Size currentSize = params.getPictureSize();
        // Matches only a picture size item whose value uses this same width-x-height form. Each
        // ratio keeps only its first size, so other current sizes fall to position 0.
        String currentPictureSize = currentSize.width + "x" + currentSize.height;

        // Any value not found maps to position 0 through indexOfValue.
        int isoIndex = indexOfValue(m_isoItems, isoStr);
        int exposIndex = indexOfValue(m_exposureItems, currentExpo);
        int pictureSizeIndex = indexOfValue(m_pictureSizeItems,
                currentPictureSize);
        int scenModeIndex = indexOfValue(m_sceneModeItems, currentScene);
        int whiteBalanceIndex = indexOfValue(m_whiteBalanceItems, currentWb);

        if (m_pictureSizeGroup != null && pictureSizeIndex >= 0)
        {
            m_pictureSizeGroup.setCheckedPos(pictureSizeIndex);
        }
        // The ISO group is positioned only when enabled, since it may have no icons.
        if (m_isoEnabled)
        {
            m_isoGroup.setCheckedPos(isoIndex);
        }

        m_exposureGroup.setCheckedPos(exposIndex);
        m_sceneModeGroup.setCheckedPos(scenModeIndex);
        m_whiteBalanceGroup.setCheckedPos(whiteBalanceIndex);
        // Rebuilds the lists and refreshes icons and visibility after the positions have been set.
        handler.sendEmptyMessage(1);

    }

}
