// Stand-in for the GL device's EGL, which no GL thread reaches on this host: it holds a small
// set of configs and chooses among them by the requested attributes, as a device would.
package unnamed;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class ConfigListEgl implements EGL10 {

    // one config: pairs of attribute and value
    public static final class Config extends EGLConfig {
        final int[] attributes;

        public Config(int... attributes) {
            this.attributes = attributes;
        }

        int get(int attribute) {
            for (int i = 0; i + 1 < attributes.length; i += 2) {
                if (attributes[i] == attribute) return attributes[i + 1];
            }
            return -1;
        }
    }

    private final Config[] configs;

    public ConfigListEgl(Config... configs) {
        this.configs = configs;
    }

    // colour and depth sizes are minimums, the other attributes bit masks the config must hold
    private static boolean matches(Config config, int[] attributes) {
        for (int i = 0; i + 1 < attributes.length && attributes[i] != EGL_NONE; i += 2) {
            int have = config.get(attributes[i]), want = attributes[i + 1];
            // Only red, green, blue and depth sizes count as minimums here, while alpha, stencil
            // and buffer sizes are tested as bit masks; EGL takes every size as a minimum and
            // sorts the matches, whereas this stub keeps them in list order.
            boolean size = attributes[i] >= EGL_BLUE_SIZE && attributes[i] <= EGL_DEPTH_SIZE;
            if (size ? have < want : (have & want) != want) return false;
        }
        return true;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] chosen, int size, int[] count) {
        int n = 0;
        for (Config config : configs) {
            if (!matches(config, attributes)) continue;
            if (chosen != null && n < size) chosen[n] = config;
            n++;
        }
        count[0] = chosen == null ? n : Math.min(n, size);
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        value[0] = ((Config) config).get(attribute);
        return value[0] >= 0;
    }

    // the rest of EGL draws nothing here
    @Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
    @Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
    @Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return EGL_NO_CONTEXT; }
    @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return EGL_NO_SURFACE; }
    @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return EGL_NO_SURFACE; }
    @Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return EGL_NO_SURFACE; }
    @Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
    @Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
    @Override public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
    @Override public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
    @Override public EGLSurface eglGetCurrentSurface(int r) { return EGL_NO_SURFACE; }
    @Override public EGLDisplay eglGetDisplay(Object n) { return EGL_NO_DISPLAY; }
    /**
     * Always reports success, even after a call that returned false, unlike EGL, which reports the
     * last error.
     */
    @Override public int eglGetError() { return EGL_SUCCESS; }
    @Override public boolean eglInitialize(EGLDisplay d, int[] v) { return true; }
    @Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
    @Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
    @Override public String eglQueryString(EGLDisplay d, int n) { return ""; }
    @Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
    @Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
    @Override public boolean eglTerminate(EGLDisplay d) { return true; }
    @Override public boolean eglReleaseThread() { return true; }
    @Override public boolean eglWaitGL() { return true; }
    @Override public boolean eglWaitNative(int e, Object b) { return true; }
}
