/*
 * Builds the list of effect categories that the picker shows. buildCategories first adds one
 * category for each entry in FilterCatalog (except the one titled filter_origin_art), then adds
 * the three built-in categories described by the parallel arrays below. Each category gets a
 * placeholder item with value 0 at index 0, which the item panel treats as unselectable. It fills
 * the list passed in, or a new one if that is null, and returns it.
 */
package cn.quavitia.kxcamera.effect;

import com.fenvaro.lib.photos.editor.model.FilterItem;
import com.fenvaro.lib.photos.editor.model.FxCategory;
import com.fenvaro.photos.imagefilters.FilterCatalog;
import com.fenvaro.photos.imagefilters.ImageFilterFx;
import com.fenvaro.photos.imagefilters.config.FilterConfig;

import filter.camera.snap.photo.video.panorama.R;

import java.util.ArrayList;
import java.util.List;

public class FxData {
    /**
     * Where each built-in category is inserted in the list. -1 appends it at the end. Every array
     * at the top level here is indexed by built-in category, so all of them need the same length.
     */
    public static final int[] insertPositions = new int[]{-1,-1,-1};
    public static final int[] firstLevelIcons = new int[]{R.drawable.art_original, R.drawable.funny_original, R.drawable.vignette_original};
    public static final int[] nameResIds = new int[]{R.string.filter_art, R.string.roidapp_imagelib_funnyclip_text, R.string.vignette};
    public static final String[] tagPrefixes = new String[]{"A", "F", "V"};
    public static final int[] colors = new int[]{R.color.legacy_filter_art, R.color.legacy_filter_funny, R.color.legacy_filter_vignette};
    /**
     * The effect value given to each built-in item, in the same order as itemIcons. Row lengths
     * must match itemIcons, because the loop reads filterValues[i][j] for each icon.
     */
    public static final int[][] filterValues = new int[][]{{3, 65544, 65545, 65546, 65547, 65548}, {65549, 65550, 65551, 65552, 65553}, {65554, 65555, 65556, 65557, 65558, 65559}};
    public static final int[][] itemIcons = new int[][]{{R.drawable.art_0, R.drawable.art_1, R.drawable.art_2, R.drawable.art_3, R.drawable.art_4, R.drawable.art_5}, {R.drawable.funny_1, R.drawable.funny_2, R.drawable.funny_3, R.drawable.funny_4, R.drawable.funny_5}, {R.drawable.vignette_1, R.drawable.vignette_2, R.drawable.vignette_3, R.drawable.vignette_4, R.drawable.vignette_5, R.drawable.vignette_6}};

    public static List<FxCategory> buildCategories(List<FxCategory> categories) {
        if(categories == null) {
            categories = new ArrayList<>();
        }
        addLibraryCategories(categories);
        addBuiltinCategories(categories);
        return categories;
    }

    /**
     * Reads the parallel arrays in FilterCatalog, where index i is one category and
     * itemIcons[i][j] and filterClassNames[i][j] describe its items.
     */
    private static void addLibraryCategories(List<FxCategory> categories) {
        int[] filterStandardIcons = FilterCatalog.categoryIcons;
        int[][] filterStandardItemIcons = FilterCatalog.itemIcons;
        int[] filterStandardTitles = FilterCatalog.categoryTitles;
        int[] filterStandardTitlesColor = FilterCatalog.categoryColors;
        String[] filterStandartPrefixes = FilterCatalog.categoryPrefixes;
        String[][] filterClass = FilterCatalog.filterClassNames;
        for (int i = 0; i < filterStandardIcons.length; i++) {
            if (filterStandardTitles[i] == R.string.filter_origin_art) {
                continue;
            }
            //一级分类
            FxCategory firstLevel = new FxCategory();
            firstLevel.setIconRes(filterStandardIcons[i]);
            firstLevel.setTitleRes(filterStandardTitles[i]);
            firstLevel.setColorRes(filterStandardTitlesColor[i]);
            //二级分类
            ArrayList<FilterItem> data = new ArrayList<>();
            for (int j = 0; j < filterStandardItemIcons[i].length; j++) {
                CategoryFxFragment.FxItem item = new CategoryFxFragment.FxItem();
                item.setIconRes(filterStandardItemIcons[i][j]);
                item.setColorRes(filterStandardTitlesColor[i]);
                item.setIntensityEnabled(true);
                // Item names are the prefix, then 100 + (j + 1). For example, prefix "A" gives
                // "A101" for j = 0, "A109" for j = 8 and "A110" for j = 9.
                if (j < 9) {
                    item.setName(filterStandartPrefixes[i] + "10" + (j + 1));
                } else {
                    item.setName(filterStandartPrefixes[i] + "1" + (j + 1));
                }
                item.setFilterClassName(filterClass[i][j]);
                // Items whose catalog config is an FxConfig take its fx value and become
                // non-adjustable. Every other item keeps value 0 and stays adjustable.
                FilterConfig imageFilter = FilterCatalog.getFilterEntry(filterClass[i][j]).getConfig();
                if (imageFilter instanceof ImageFilterFx.FxConfig) {
                    item.setAdjustable(false);
                    ImageFilterFx.FxConfig filterFx = (ImageFilterFx.FxConfig) imageFilter;
                    item.setFilterValue(filterFx.getFxValue());
                }
                data.add(item);
            }
            // Portrait-type categories get an extra "Beauty" item with value 2 and no intensity
            // control. It is inserted at 0 before the placeholder, so it ends up at index 1.
            if (filterStandardIcons[i] == R.mipmap.portrait_original || filterStandardTitles[i] == R.string.fenvaro_emoji_people) {
                CategoryFxFragment.FxItem item = new CategoryFxFragment.FxItem();
                item.setIconRes(R.drawable.portrait_0_beauty);
                item.setName("Beauty");
                item.setColorRes(filterStandardTitlesColor[i]);
                item.setIntensityEnabled(false);
                item.setAdjustable(true);
                item.setFilterValue(2);
                data.add(0, item);
            }
            // The placeholder is added last at index 0 so it comes before every item, including
            // Beauty.
            data.add(0, new CategoryFxFragment.FxItem(R.mipmap.fx_default, " ", filterStandardTitlesColor[i], false, 0, true));
            firstLevel.setItems(data);
            firstLevel.setItemIcons(filterStandardItemIcons[i]);
            categories.add(firstLevel);
        }
    }

    /**
     * Built-in items have intensity disabled, take their value from filterValues and use the same
     * naming rule as the catalog items.
     */
    private static void addBuiltinCategories(List<FxCategory> categories) {
        for (int i = 0; i < firstLevelIcons.length; i++) {
            //一级分类
            FxCategory firstLevel = new FxCategory();
            firstLevel.setIconRes(firstLevelIcons[i]);
            firstLevel.setTitleRes(nameResIds[i]);
            firstLevel.setColorRes(colors[i]);
            //二级分类
            ArrayList<FilterItem> data = new ArrayList<>();
            for (int j = 0; j < itemIcons[i].length; j++) {
                CategoryFxFragment.FxItem item = new CategoryFxFragment.FxItem();
                item.setIconRes(itemIcons[i][j]);
                item.setIntensityEnabled(false);
                if (j < 9) {
                    item.setName(tagPrefixes[i] + "10" + (j + 1));
                } else {
                    item.setName(tagPrefixes[i] + "1" + (j + 1));
                }
                item.setAdjustable(true);
                item.setColorRes(colors[i]);
                item.setFilterValue(filterValues[i][j]);
                data.add(item);
            }
            data.add(0, new CategoryFxFragment.FxItem(R.mipmap.fx_default, " ", colors[i], false, 0, true));
            firstLevel.setItems(data);
            firstLevel.setItemIcons(itemIcons[i]);
            // Inserting at a fixed index shifts the categories that follow it, which changes the
            // positions the fragment stores.
            if(insertPositions[i] != -1){
                categories.add(insertPositions[i], firstLevel);
            } else {
                categories.add(firstLevel);
            }
        }
    }
}
