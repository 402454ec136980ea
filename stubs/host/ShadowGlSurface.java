// Stand-in for GL where Robolectric lacks it: GLSurfaceView's render thread never gets a surface under Robolectric,
// so this shadow drives the renderer itself. On resume it gives the renderer a surface of the view's size
// (onSurfaceCreated, onSurfaceChanged); events and frames run at once on the calling thread; a pause loses the
// surface (and the GL context), so the next resume creates it again, as on a device.
package host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGlSurface extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private boolean hasSurface;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void setEGLContextClientVersion(int version) {
    }

    @Implementation
    @Override
    protected synchronized void onResume() {
        if (renderer != null && !hasSurface) {
            hasSurface = true;
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        }
    }

    @Implementation
    @Override
    protected synchronized void onPause() {
        hasSurface = false;
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        event.run();
    }

    @Implementation
    protected synchronized void requestRender() {
        if (renderer != null && hasSurface) {
            renderer.onDrawFrame(null);
        }
    }
}
