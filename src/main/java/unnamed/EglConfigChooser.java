package unnamed;

import android.opengl.GLSurfaceView;

import it.vascottod.U_BoatSimulator.MainActivity;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	@Override
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay egldisplay)
    {
        attribValue = new int[1];
        MainActivity.appStorage.writeLog("Searching config 8,8,8,24\n");
        int i[] = {
            12324, 8, 12323, 8, 12322, 8, 12325, 24, 12352, 4, 
            12339, 4, 12340, 12344, 12344
        };
        if (!egl.eglChooseConfig(egldisplay, i, null, 0, attribValue))
        {
            logError("Warning : eglChooseConfig failed !");
        }
        int k;
        k = attribValue[0];
        if (k <= 0)
        {
            MainActivity.appStorage.writeLog("Searching config 5,6,5,24\n");
            i = (new int[] {
                12324, 5, 12323, 6, 12322, 5, 12325, 24, 12352, 4, 
                12339, 4, 12340, 12344, 12344
            });
            if (!egl.eglChooseConfig(egldisplay, i, null, 0, attribValue))
            {
                logError("Warning : 2\260 eglChooseConfig failed !");
            }
            k = attribValue[0];
        }
        if (k <= 0)
        {
            MainActivity.appStorage.writeLog("Searching config 8,8,8,16\n");
            i = (new int[] {
                12324, 8, 12323, 8, 12322, 8, 12325, 16, 12352, 4, 
                12339, 4, 12340, 12344, 12344
            });
            if (!egl.eglChooseConfig(egldisplay, i, null, 0, attribValue))
            {
                logError("Warning : 3\260 eglChooseConfig failed !");
            }
            k = attribValue[0];
        }
        if (k <= 0)
        {
            MainActivity.appStorage.writeLog("Searching config 5,6,5,16\n");
            i = (new int[] {
                12324, 5, 12323, 6, 12322, 5, 12325, 16, 12352, 4, 
                12339, 4, 12340, 12344, 12344
            });
            if (!egl.eglChooseConfig(egldisplay, i, null, 0, attribValue))
            {
                logError("Warning : 4\260 eglChooseConfig failed !");
            }
            k = attribValue[0];
        }
        if (k <= 0)
        {
            MainActivity.appStorage.writeLog("Searching standard config\n");
            i = (new int[] {
                12352, 4, 12339, 4, 12340, 12344, 12344
            });
            if (!egl.eglChooseConfig(egldisplay, i, null, 0, attribValue))
            {
                logError("Warning : standard eglChooseConfig failed !");
            }
            k = attribValue[0];
        }
        if (k <= 0)
        {
            logError("Warning : No EGLConfig found !");
        }
        EGLConfig configs[] = new EGLConfig[k];
        if (!egl.eglChooseConfig(egldisplay, i, configs, k, attribValue))
        {
            logError("Warning : data eglChooseConfig failed !");
        }
        // prefer a 24 bit depth buffer, then 16 bit, then the first config
        int l = -1;
        for (int i1 = 0; i1 < configs.length; i1++)
        {
            if (getAttrib(egl, egldisplay, configs[i1]) == 24)
            {
                l = i1;
                break;
            }
        }
        int k1 = l;
        if (l == -1)
        {
            logInfo("Warning : Not found a good eglChooseConfig with 24 bit");
            for (int j1 = 0; j1 < configs.length; j1++)
            {
                if (getAttrib(egl, egldisplay, configs[j1]) == 16)
                {
                    k1 = j1;
                    break;
                }
            }
        }
        if (k1 == -1)
        {
            logInfo("Warning : Not found a good eglChooseConfig with 16 bit, using first !");
            k1 = 0;
        }
        EGLConfig config = null;
        if (configs.length > 0 && k1 >= 0)
        {
            config = configs[k1];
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

    private int getAttrib(EGL10 egl, EGLDisplay egldisplay, EGLConfig eglconfig)
    {
        return egl.eglGetConfigAttrib(egldisplay, eglconfig, 12325, attribValue) ? attribValue[0] : 0;
    }

    private static void logInfo(String s)
    {
        MainActivity.appStorage.writeLog((new StringBuilder()).append(s).append("\n").toString());
        MainActivity.logMessage(true, "e", s);
    }

    private static void logError(String s)
    {
        MainActivity.appStorage.writeLog((new StringBuilder()).append(s).append("\n").toString());
        MainActivity.logMessage(true, "e", s);
        throw new IllegalArgumentException(s);
    }
}
