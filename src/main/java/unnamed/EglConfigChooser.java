/*
 * Chooses the EGL configuration for a GLSurfaceView by asking eglChooseConfig for progressively
 * weaker OpenGL ES 2 window configs: 8-8-8 color with 24-bit depth, then 5-6-5 with 24, 8-8-8 with
 * 16, 5-6-5 with 16, and finally no color or depth request. Each attempt first only counts
 * matches. The first list with a positive count is then used to fetch the configs, among which one
 * with exactly 24-bit depth is preferred, then 16-bit, then the first. logError throws
 * IllegalArgumentException, so any failed EGL call or an empty result ends the method with that
 * exception.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import it.vascottod.U_BoatSimulator.MainActivity;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	@Override
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        // attribValue is the one-element output shared by the match counts and getAttrib, so it
        // must exist before any query.
        attribValue = new int[1];
        MainActivity.appStorage.writeLog("Searching config 8,8,8,24\n");
        // Attributes are key/value pairs; EGL_TRANSPARENT_TYPE set to EGL_NONE asks for opaque
        // configs, and the final EGL_NONE ends the list.
        int attributes[] = {
            EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 24,
            EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_NONE, EGL10.EGL_NONE
        };
        // Passing a null config array with size 0 makes eglChooseConfig report only the number of
        // matching configs, in attribValue[0].
        if (!egl.eglChooseConfig(display, attributes, null, 0, attribValue))
        {
            logError("Warning : eglChooseConfig failed !");
        }
        int count = attribValue[0];
        if (count <= 0)
        {
            MainActivity.appStorage.writeLog("Searching config 5,6,5,24\n");
            attributes = (new int[] {
                EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE, 24,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_NONE, EGL10.EGL_NONE
            });
            if (!egl.eglChooseConfig(display, attributes, null, 0, attribValue))
            {
                logError("Warning : 2\260 eglChooseConfig failed !");
            }
            count = attribValue[0];
        }
        if (count <= 0)
        {
            MainActivity.appStorage.writeLog("Searching config 8,8,8,16\n");
            attributes = (new int[] {
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_NONE, EGL10.EGL_NONE
            });
            if (!egl.eglChooseConfig(display, attributes, null, 0, attribValue))
            {
                logError("Warning : 3\260 eglChooseConfig failed !");
            }
            count = attribValue[0];
        }
        if (count <= 0)
        {
            MainActivity.appStorage.writeLog("Searching config 5,6,5,16\n");
            attributes = (new int[] {
                EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_NONE, EGL10.EGL_NONE
            });
            if (!egl.eglChooseConfig(display, attributes, null, 0, attribValue))
            {
                logError("Warning : 4\260 eglChooseConfig failed !");
            }
            count = attribValue[0];
        }
        if (count <= 0)
        {
            MainActivity.appStorage.writeLog("Searching standard config\n");
            attributes = (new int[] {
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_NONE, EGL10.EGL_NONE
            });
            if (!egl.eglChooseConfig(display, attributes, null, 0, attribValue))
            {
                logError("Warning : standard eglChooseConfig failed !");
            }
            count = attribValue[0];
        }
        if (count <= 0)
        {
            // This throws, so the array below is only allocated with a positive count.
            logError("Warning : No EGLConfig found !");
        }
        EGLConfig configs[] = new EGLConfig[count];
        // Reuses the attributes of the last list tried, so the fetched configs correspond to the
        // count just obtained.
        if (!egl.eglChooseConfig(display, attributes, configs, count, attribValue))
        {
            logError("Warning : data eglChooseConfig failed !");
        }
        // prefer a 24 bit depth buffer, then 16 bit, then the first config
        int chosen = -1;
        for (int i = 0; i < configs.length; i++)
        {
            // Depth size must equal 24 exactly; a config reporting 32 is not taken here and can
            // only win as the first-config fallback.
            if (getAttrib(egl, display, configs[i]) == 24)
            {
                chosen = i;
                break;
            }
        }
        if (chosen == -1)
        {
            logInfo("Warning : Not found a good eglChooseConfig with 24 bit");
            for (int i = 0; i < configs.length; i++)
            {
                if (getAttrib(egl, display, configs[i]) == 16)
                {
                    chosen = i;
                    break;
                }
            }
        }
        if (chosen == -1)
        {
            logInfo("Warning : Not found a good eglChooseConfig with 16 bit, using first !");
            // Falls back to index 0 when no config has a depth of exactly 24 or 16.
            chosen = 0;
        }
        EGLConfig config = null;
        if (configs.length > 0 && chosen >= 0)
        {
            config = configs[chosen];
        }
        if (config == null)
        {
            logError("Warning : Not config chosen !");
        }
        return config;
    }

    private int attribValue[];

    public EglConfigChooser()
    {
    	attribValue = null;
    }

    /**
     * Returns the config's depth size, or 0 when the query fails, so such a config never matches
     * 24 or 16.
     */
    private int getAttrib(EGL10 egl, EGLDisplay display, EGLConfig config)
    {
        return egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, attribValue) ? attribValue[0] : 0;
    }

    /**
     * Only logs, unlike logError, so a missing preferred depth does not stop the selection.
     */
    private static void logInfo(String s)
    {
        MainActivity.appStorage.writeLog(s + "\n");
        MainActivity.logMessage(true, "e", s);
    }

    private static void logError(String s)
    {
        MainActivity.appStorage.writeLog(s + "\n");
        MainActivity.logMessage(true, "e", s);
        throw new IllegalArgumentException(s);
    }
}
