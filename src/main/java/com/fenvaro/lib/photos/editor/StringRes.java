package com.fenvaro.lib.photos.editor;

/**
 * The editor's strings under the names its code uses.
 */
public final class StringRes {
    public static final int DEFAULT_DOWNLOAD_TIP = R.string.editor_default_download_tip;

    private StringRes() {
    }
}
