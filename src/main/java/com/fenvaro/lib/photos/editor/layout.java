package com.fenvaro.lib.photos.editor;

/**
 * The editor's layouts under the names its tool rows use.
 */
public final class layout {
    public static final int fragmentProcess = R.layout.editor_fragment_process;

    private layout() {
    }
}
