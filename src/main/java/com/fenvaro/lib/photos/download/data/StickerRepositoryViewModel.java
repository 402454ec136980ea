package com.fenvaro.lib.photos.download.data;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.data.model.StickerInfo;
import app.data.model.StickerItem;

/**
 * The sticker groups and their stickers, read from the index "stickers.json" under the sticker
 * base URL: an array of groups, each {"name", "icon", "stickers": [paths]}, the paths relative to
 * the base URL. The base URL is the setting "sticker_base_url".
 */
public class StickerRepositoryViewModel extends AndroidViewModel {

    public static final String KEY_BASE_URL = "sticker_base_url";
    /**
     * The sticker server's address, where the setting is not set.
     */
    public static final String DEFAULT_BASE_URL = "https://cdn.example/stickers/";
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public StickerRepositoryViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The base URL that sticker paths of type 1 are relative to, ending in '/'; empty when the
     * setting is empty.
     */
    public static String getBaseUrl(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_BASE_URL, DEFAULT_BASE_URL);
        return url.isEmpty() || url.endsWith("/") ? url : url + "/";
    }

    /**
     * The groups of the panel's tabs; each icon is of type 1.
     */
    public LiveData<List<StickerInfo>> getStickerGroups() {
        MutableLiveData<List<StickerInfo>> data = new MutableLiveData<>();
        executor.execute(() -> {
            List<StickerInfo> groups = new ArrayList<>();
            JSONArray index = readIndex();
            for (int i = 0; i < index.length(); i++) {
                JSONObject group = index.optJSONObject(i);
                if (group != null) {
                    groups.add(new StickerInfo(group.optString("name"), group.optString("icon"), 1));
                }
            }
            data.postValue(groups);
        });
        return data;
    }

    /**
     * The shop's categories: the same groups as the tabs.
     */
    public LiveData<List<StickerInfo>> getCategoryGroups() {
        return getStickerGroups();
    }

    /**
     * The stickers of the named group, each of type 1; empty for an unknown or null name.
     */
    public LiveData<List<StickerItem>> getGroupStickers(String groupName) {
        MutableLiveData<List<StickerItem>> data = new MutableLiveData<>();
        executor.execute(() -> {
            List<StickerItem> items = new ArrayList<>();
            JSONArray index = readIndex();
            for (int i = 0; i < index.length(); i++) {
                JSONObject group = index.optJSONObject(i);
                if (group == null || !group.optString("name").equals(groupName)) {
                    continue;
                }
                JSONArray stickers = group.optJSONArray("stickers");
                for (int j = 0; stickers != null && j < stickers.length(); j++) {
                    StickerItem item = new StickerItem(j, groupName, stickers.optString(j));
                    item.setType(1);
                    items.add(item);
                }
            }
            data.postValue(items);
        });
        return data;
    }

    /**
     * The index, or an empty array when there is no base URL or it cannot be read.
     */
    private JSONArray readIndex() {
        String base = getBaseUrl(getApplication());
        if (base.isEmpty()) {
            return new JSONArray();
        }
        try {
            return new JSONArray(new String(download(base + "stickers.json"), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.w("StickerRepository", "cannot read the sticker index", e);
            return new JSONArray();
        }
    }

    /**
     * The bytes at the URL.
     */
    public static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
