package com.fenvaro.cfilters;

/**
 * Listener to get texture id to customer draw surface.
 * this thread on GLSurface GL thread, can not be blocked
 */
public interface GlRenderListener {
    /**
     * When true, the built-in filter drawing is skipped for every frame.
     */
    boolean isEnabled();
    void onTransform(float[] mat);
    void onTextureCreated(int textureId);
    void onSizeChanged(int width, int height);

    void onDestroyed();
}
