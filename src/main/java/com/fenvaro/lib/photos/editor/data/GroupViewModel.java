/*
 * Holds the background groups for observers, together with the repository that serves each group's
 * images. The constructor starts a thread that reads the asset index and posts the groups.
 * Observers receive them later on the main thread and see no value before that.
 */
package com.fenvaro.lib.photos.editor.data;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenvaro.lib.photos.editor.background.ThumbnailItem;

import java.util.List;

/**
 * The background groups for the background panel's tabs, and the repository a group's page reads
 * its images from.
 */
public class GroupViewModel extends AndroidViewModel {
    private final BackgroundRepository repository;
    private final MutableLiveData<List<ThumbnailItem>> thumbnailItems = new MutableLiveData<>();

    public GroupViewModel(@NonNull Application application) {
        super(application);
        repository = new BackgroundRepository(application.getAssets());
        new Thread(() -> thumbnailItems.postValue(repository.getGroups())).start();
    }

    public LiveData<List<ThumbnailItem>> getThumbnailItems() {
        return thumbnailItems;
    }

    public BackgroundRepository getRepository() {
        return repository;
    }
}
