/*
 * Looks up one media item by content URI, or one album by name. Each lookup runs a one-shot
 * source, and a consumer writes the source's result into a new holder; the holder is returned as
 * LiveData before the lookup finishes. The constructor prepares a matcher for single image and
 * video URIs on external media storage.
 */
package com.fenvaro.lib.welnenor.viewmodels;

import android.arch.lifecycle.J;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.x;
import android.content.ContentResolver;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvaro.lib.welnenor.datas.bean.AlbumItem;
import com.fenvaro.lib.welnenor.datas.bean.MediaItem;

public class MediaStoreViewModel extends J {

    UriMatcher uriMatcher;

    public MediaStoreViewModel() {
         // NO_MATCH is the code returned for URIs that match neither added pattern. The "#" in
         // each path matches one numeric id segment.
         uriMatcher=new UriMatcher(UriMatcher.NO_MATCH);
         // 1 matches a single image, 2 a single video
         uriMatcher.addURI(MediaStore.AUTHORITY,
                 MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath()+"/#",
                 1);
         uriMatcher.addURI(MediaStore.AUTHORITY,
                 MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPath()+"/#",
                 2);
    }

    public LiveData<MediaItem> queryMediaItem(ContentResolver resolver, Uri uri) {
        // A new holder is made on every call, so separate lookups never overwrite each other's
        // result.
        x<MediaItem> result = new x<>();
        e.a.e_2.a(new MediaItemSource(this, uri,resolver))
                .b(e.a.f.e_2.b())
                .a(e.a.f.e_2.a(a.a.a.a.c_2.d()))
                .a(new MediaItemConsumer(this, result));
        return result;
    }

    public LiveData<AlbumItem> queryAlbumItem(ContentResolver resolver, String albumName) {
        x<AlbumItem> result = new x<>();
        e.a.e_2.a(new AlbumItemSource(this, albumName,resolver))
                .b(e.a.f.e_2.b())
                .a(e.a.f.e_2.a(a.a.a.a.c_2.d()))
                .a(new AlbumItemConsumer(this, result));
        return result;
    }
}
