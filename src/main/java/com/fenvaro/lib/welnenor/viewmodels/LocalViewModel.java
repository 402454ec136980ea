/*
 * Keeps three local media lists: images, videos, and images and videos mixed together. Each
 * observe method registers an observer on the repository database for the image and video tables,
 * runs the matching query once, and returns that list's holder. A query zips two sources through a
 * combiner that gets the caller's conditions, and a result consumer writes the outcome into the
 * holder. The holders are fields, so every call for the same kind returns the same LiveData.
 */
package com.fenvaro.lib.welnenor.viewmodels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.x;

import a.b.h.g.l;

import app.gallery.lib.core.data.MediaRepository;
import app.gallery.lib.core.data.QueryCondition;

import com.fenvaro.lib.welnenor.datas.bean.ImageItem;
import com.fenvaro.lib.welnenor.datas.bean.MediaItem;
import com.fenvaro.lib.welnenor.datas.bean.VideoItem;
import com.fenvaro.lib.welnenor.datas.sync.SyncManager;

import java.util.List;

public class LocalViewModel extends AndroidViewModel {

    /**
     * There is one observer per list kind: initialObserver for images, videoObserver for videos
     * and changeObserver for the mixed list. Each observe call overwrites the stored one with a
     * new observer.
     */
    private a.a.c.b.e_2.b_2 initialObserver;
    private a.a.c.b.e_2.b_2 changeObserver;
    private a.a.c.b.e_2.b_2 videoObserver;

    public LocalViewModel(Application application) {
        super(application);
    }

    /**
     * 本地图片数据
     */
    x<List<MediaItem>> imagesData = new x<>();
    /**
     * 图片视频混合数据
     */
    x<List<MediaItem>> mixedData = new x<>();
    /**
     * 本地视频数据
     */
    x<List<MediaItem>> videosData = new x<>();

    /**
     * Fetched from the repository singleton when the view model is created.
     */
    SyncManager syncManager = MediaRepository.getInstance().getSyncManager();

    /**
     * 请求图片数据
     */
    final void queryImages(l<MediaItem, QueryCondition> conditions) {
        // Unlike the video and mixed queries, each image source here also gets .a(e.a.f.e_2.b())
        // before the two are zipped through ImagesCombiner.
        e.a.e_2.a(
                e.a.e_2.a(new ImagesZipFirstSource(this)).a(e.a.f.e_2.b()),
                e.a.e_2.a(new ImagesZipSecondSource(this)).a(e.a.f.e_2.b()),
                new ImagesCombiner(this, conditions))
                .b(e.a.f.e_2.b())
                .a(e.a.f.e_2.a(a.a.a.a.c_2.d()))
                .a(new ImagesResultConsumer(this));
    }

    /**
     * 请求视频数据
     */
    final void queryVideos(l<MediaItem, QueryCondition> conditions) {
        e.a.e_2.a(
                e.a.e_2.a(new VideosZipFirstSource(this)),
                e.a.e_2.a(new VideosZipSecondSource(this)),
                new VideosCombiner(this, conditions))
                .b(e.a.f.e_2.b())
                .a(e.a.f.e_2.a(a.a.a.a.c_2.d()))
                .a(new VideosResultConsumer(this));
    }

    /**
     * 请求混合图片视频数据
     */
    final void queryMixed(l<MediaItem, QueryCondition> conditions) {
        e.a.e_2.a(
                e.a.e_2.a(new MixedZipFirstSource(this)),
                e.a.e_2.a(new MixedZipSecondSource(this)),
                new MixedCombiner(this, conditions))
                .b(e.a.f.e_2.b())
                .a(e.a.f.e_2.a(a.a.a.a.c_2.d()))
                .a(new MixedResultConsumer(this));
    }

    /**
     * 监听本地图片数据
     */
    public LiveData<List<MediaItem>> observeImages(l<MediaItem, QueryCondition> conditions) {
        // Watches both the image and video table names, the same pair used by the video and mixed
        // observe methods.
        initialObserver = new ImagesTableObserver(this, new String[]{ImageItem.class.getSimpleName(), VideoItem.class.getSimpleName()});
        MediaRepository.getInstance().getDatabase().f().b(initialObserver);
        // The query runs right after the observer is registered, so a first load starts without
        // waiting for a table change.
        queryImages(conditions);
        return imagesData;
    }

    /**
     * 监听本地视频数据
     */
    public LiveData<List<MediaItem>> observeVideos(l<MediaItem, QueryCondition> conditions) {
        // Same steps as observeImages, with the video observer, query and holder.
        videoObserver = new VideosTableObserver(this, new String[]{ImageItem.class.getSimpleName(), VideoItem.class.getSimpleName()});
        MediaRepository.getInstance().getDatabase().f().b(videoObserver);
        queryVideos(conditions);
        return videosData;
    }

    /**
     * 监听混合的本地图片视频数据
     */
    public LiveData<List<MediaItem>> observeMixed(l<MediaItem, QueryCondition> conditions) {
        // Same steps again for the mixed list, storing its observer in changeObserver.
        changeObserver = new MixedTableObserver(this, new String[]{ImageItem.class.getSimpleName(), VideoItem.class.getSimpleName()});
        MediaRepository.getInstance().getDatabase().f().b(changeObserver);
        queryMixed(conditions);
        return mixedData;
    }
}
