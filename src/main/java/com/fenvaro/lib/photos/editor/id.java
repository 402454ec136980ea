package com.fenvaro.lib.photos.editor;

/**
 * The editor's view ids under the names its tool rows use.
 */
public final class id {
    public static final int processRecycler = R.id.process_recycler;

    private id() {
    }
}
