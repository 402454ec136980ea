// Stand-in for EGL where Robolectric lacks it: Robolectric's shadow EGL14, plus the two calls of OffScreenRender's size
// probe that it does not answer. The configs report a largest pbuffer of MAX_PBUFFER_SIZE pixels a side.
package host;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

@Implements(EGL14.class)
public class ShadowEglProbe extends ShadowEGL14 {
    public static final int MAX_PBUFFER_SIZE = 4096;

    @Implementation
    protected static boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value,
                                                int offset) {
        switch (attribute) {
            case EGL14.EGL_MAX_PBUFFER_WIDTH:
            case EGL14.EGL_MAX_PBUFFER_HEIGHT:
                value[offset] = MAX_PBUFFER_SIZE;
                return true;
            default:
                return false;
        }
    }

    @Implementation
    protected static boolean eglTerminate(EGLDisplay display) {
        return true;
    }
}
