package com.fenvaro.lib.photos.editor.data;

import android.content.res.AssetManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenvaro.lib.photos.editor.background.ThumbnailItem;
import com.fenvaro.lib.photos.editor.group.GroupItem;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The background images the app ships: the assets' editor_background/groups.json names the
 * groups in order, each with its images in the group's folder.
 */
public class BackgroundRepository {
    static final String ROOT = "editor_background";
    private static final String ASSET_URI = "file:///android_asset/";
    private final AssetManager assets;

    public BackgroundRepository(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * The group index; an unreadable index gives no groups.
     */
    private JSONArray index() {
        try (InputStream in = assets.open(ROOT + "/groups.json")) {
            return new JSONArray(IOUtils.toString(in, "UTF-8"));
        } catch (IOException | JSONException e) {
            return new JSONArray();
        }
    }

    private List<String> images(String groupName) {
        List<String> paths = new ArrayList<>();
        JSONArray groups = index();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            if (group != null && groupName.equals(group.optString("name"))) {
                JSONArray images = group.optJSONArray("images");
                for (int j = 0; images != null && j < images.length(); j++) {
                    paths.add(ASSET_URI + ROOT + "/" + groupName + "/" + images.optString(j));
                }
            }
        }
        return paths;
    }

    /**
     * Each group with its first image as the thumbnail; a group without images is left out.
     */
    public List<ThumbnailItem> getGroups() {
        List<ThumbnailItem> groups = new ArrayList<>();
        JSONArray index = index();
        for (int i = 0; i < index.length(); i++) {
            String name = index.optJSONObject(i).optString("name");
            List<String> images = images(name);
            if (!images.isEmpty()) {
                groups.add(new ThumbnailItem(name, images.get(0)));
            }
        }
        return groups;
    }

    /**
     * Called off the main thread; the list arrives through the LiveData.
     */
    public LiveData<List<GroupItem>> getItemsByGroup(String groupName) {
        List<GroupItem> items = new ArrayList<>();
        List<String> images = images(groupName);
        for (int i = 0; i < images.size(); i++) {
            items.add(new GroupItem(i, images.get(i), null, groupName, null, "asset", images.get(i)));
        }
        MutableLiveData<List<GroupItem>> data = new MutableLiveData<>();
        data.postValue(items);
        return data;
    }
}
