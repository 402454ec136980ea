package com.fenvaro.lib.photos.editor.controller;

/**
 * Hears a panel that tries its changes on the picture close: kept or dropped.
 */
public interface ResultCallback {
    void onCancel();

    void onConfirm();
}
