package com.fenvaro.cfilters;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.TextureView;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL view that draws through a TextureView instead of a SurfaceView. SurfaceRenderer serves it
 * and GLSurfaceView alike through Renderer; the GL thread is the subclass's.
 */
public abstract class GLTextureView extends TextureView {

    public GLTextureView(Context context) {
        super(context);
    }

    /** Runs the event on the GL thread. */
    public abstract void queueEvent(Runnable event);

    /** Asks the GL thread for one more frame. */
    public abstract void requestRender();

    public interface Renderer extends GLSurfaceView.Renderer {
        void onSurfaceDestroyed();

        boolean onDraw(GL10 gl);
    }
}
