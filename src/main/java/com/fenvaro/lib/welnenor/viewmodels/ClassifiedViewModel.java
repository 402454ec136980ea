/*
 * Builds paged lists of media, albums and media types for a classification, and every list uses
 * the single paging configuration made in the constructor. Each method pairs a data-source factory
 * with that configuration in a new builder. Most methods return the builder's observable directly.
 * loadAlbumData and loadMediaTypes instead subscribe a consumer that writes each emitted list into
 * a holder returned as LiveData. A new builder is made on every call, so no builder or holder is
 * shared between calls.
 */
package com.fenvaro.lib.welnenor.viewmodels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.x;

import a.a.b.q;
import a.a.b.y;
import a.b.h.g.l;
import e.a.c_2;

import app.gallery.lib.core.data.AlbumDataSource;
import app.gallery.lib.core.data.AlbumMediaDataSource;
import app.gallery.lib.core.data.MediaDataSource;
import app.gallery.lib.core.data.MediaTypeDataSource;
import app.gallery.lib.core.data.QueryCondition;

import com.fenvaro.lib.welnenor.datas.bean.AlbumItem;
import com.fenvaro.lib.welnenor.datas.bean.MediaItem;
import com.fenvaro.lib.welnenor.datas.bean.MediaTypeItem;

public class ClassifiedViewModel extends AndroidViewModel {
    // Paging configuration shared by every list built here
    private q.d_2 pagingConfig;
    public ClassifiedViewModel(Application application) {
        super(application);
        // The configuration is built once here and reused by all seven methods, so changing these
        // values changes paging for every list this view model makes.
        q.d_2.a_2 builder=new q.d_2.a_2();
        builder.b(100000);
        builder.c(100000);
        builder.a(100000);
        builder.a(false);
        pagingConfig=builder.a();
    }


    public c_2<q<MediaItem>> loadMediaPage(int classifiedId){
        y builder=new y<>(new MediaDataSource.Factory(),pagingConfig);
        // classifiedId goes to the builder rather than the factory here, while loadAlbums and
        // loadAlbumData give it to the album factory's constructor instead.
        builder.a(classifiedId);
        c_2<q<MediaItem>> pagedListObservable=builder.a(e.a.a_2.LATEST);
        return pagedListObservable;
    }

    public LiveData<q<AlbumItem>> loadAlbumData(int classifiedId){
        // The holder is returned empty and filled later by AlbumPagesConsumer, which gets both
        // this view model and the holder, so callers must observe it rather than read it at once.
        x<q<AlbumItem>> liveData=new x<>();
        y builder=new y<>(new AlbumDataSource.Factory(classifiedId),pagingConfig);
        builder.a(e.a.a_2.LATEST).a(new AlbumPagesConsumer(this,liveData));
        return liveData;
    }
    public LiveData<q<MediaTypeItem>> loadMediaTypes(){
        x<q<MediaTypeItem>> liveData=new x<>();
        y builder=new y<>(new MediaTypeDataSource.Factory<>(),pagingConfig);
        // No classification id is taken here, so a fixed 0 goes where loadMediaPage passes
        // classifiedId.
        builder.a(0);
        builder.a(e.a.a_2.LATEST).a(new MediaTypePagesConsumer(this,liveData));
        return liveData;
    }

    public c_2<q<MediaItem>> searchMediaItems(l<MediaItem, QueryCondition> conditions,int classifiedId){
        // Same steps as loadMediaPage, except the factory is given the query conditions, so only
        // the source differs between plain and searched media.
        y builder=new y<>(new MediaDataSource.Factory(conditions),pagingConfig);
        builder.a(classifiedId);
        c_2<q<MediaItem>> pagedListObservable=builder.a(e.a.a_2.LATEST);
        return pagedListObservable;
    }

    public c_2<q<MediaItem>> loadFilteredMediaItems(int classifiedId, AlbumItem albumItem, l<MediaItem,QueryCondition> condition){
        // The album factory is wrapped with a transform holding this view model before paging, and
        // classifiedId reaches only the factory, never the builder.
        y builder=new y<>(new AlbumMediaDataSource.Factory(albumItem,classifiedId,condition)
                .a(new FilteredAlbumMediaTransform(this)),pagingConfig);
        c_2<q<MediaItem>> pagedListObservable=builder.a(e.a.a_2.LATEST);
        return pagedListObservable;
    }

    public c_2<q<MediaItem>> loadMediaItems(int classifiedId,AlbumItem albumItem){
        // Same as loadFilteredMediaItems, but with no conditions and AlbumMediaTransform in place
        // of the filtered transform.
        y builder=new y<>(new AlbumMediaDataSource.Factory(albumItem,classifiedId)
                .a(new AlbumMediaTransform(this)),pagingConfig);
        c_2<q<MediaItem>> pagedListObservable=builder.a(e.a.a_2.LATEST);
        return pagedListObservable;
    }

    public c_2<q<AlbumItem>> loadAlbums(int classifiedId){
        y builder=new y<>(new AlbumDataSource.Factory(classifiedId),pagingConfig);
        c_2<q<AlbumItem>> pagedListObservable=builder.a(e.a.a_2.LATEST);
        return pagedListObservable;
    }
}
