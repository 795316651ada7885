package unnamed;

import android.content.res.AssetManager;

import it.vascottod.U_BoatSimulator.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SaveManager
{
    public final String savedGameFile = "SavedGame.dat";
    public final String savedGameBackupFile = "SavedGameBkp.dat";
    public final String terrainFileName = "Terrain.dat";
    public boolean saveEnabled;
    public boolean logEnabled;
    public File baseDir;
    public File gameDir;
    public File backupDir;
    public File saveDir;
    public File textDir;
    public File missionsDir;
    public File logFile;
    public File tempDir;
    public boolean logReady;
    public String baseName;
    public String backupExt;
    public String saveExt;
    public String terrainExt;
    public String textExt;

    public SaveManager()
    {
        saveEnabled = false;
        logEnabled = false;
        baseDir = null;
        gameDir = null;
        backupDir = null;
        saveDir = null;
        textDir = null;
        missionsDir = null;
        logFile = null;
        tempDir = null;
        logReady = false;
        baseName = "";
        backupExt = ".datbkp";
        saveExt = ".dat";
        terrainExt = ".trn";
        textExt = ".txt";
    }

    public final String getTerrainFileName()
    {
        return (new StringBuilder()).append(baseName).append(terrainExt).toString();
    }

    public final String getSaveFileName(boolean flag)
    {
        if (flag)
        {
            return (new StringBuilder()).append(baseName).append(backupExt).toString();
        } else
        {
            return (new StringBuilder()).append(baseName).append(saveExt).toString();
        }
    }

    public final void writeLog(String s)
    {
        if (!logEnabled)
            return;
        if (!logReady)
            return;
        try
        {
            FileOutputStream fileoutputstream = new FileOutputStream(logFile, true);
            fileoutputstream.write(s.getBytes());
            fileoutputstream.close();
        }
        catch (FileNotFoundException filenotfoundexception)
        {
            MainActivity.logMessage(true, "e", "Warning : OpenGL Log file not found !");
        }
        catch (IOException ioexception)
        {
            MainActivity.logMessage(true, "e", "Warning : OpenGL Log file IO error !");
        }
    }

    public final void deleteSaveFiles()
    {
        String s = getSaveFileName(false);
        File file = new File(saveDir, s);
        if (file.exists())
        {
            file.delete();
        }
        String s1 = getTerrainFileName();
        File file1 = new File(saveDir, s1);
        if (file1.exists())
        {
            file1.delete();
        }
    }

    public final void deleteTextFile()
    {
        String s = (new StringBuilder()).append(baseName).append(textExt).toString();
        File file = new File(textDir, s);
        if (file.exists())
        {
            file.delete();
        }
    }

    public final void copyMissionsFromAssets()
    {
        AssetManager assetmanager = MainActivity.appContext.getAssets();
        String as[];
        try
        {
            as = assetmanager.list("Missions");
        }
        catch (IOException ioexception)
        {
            return;
        }
        if (as.length == 0)
            return;
        for (int i = 0; i < as.length; i++)
        {
            String s = as[i];
            AssetManager assetmanager1 = MainActivity.appContext.getAssets();
            try
            {
                InputStream inputstream = assetmanager1.open((new StringBuilder()).append("Missions/").append(s).toString());
                String s1 = (new StringBuilder()).append(textDir.getAbsolutePath()).append("/").append(s).toString();
                OutputStream outputstream = new FileOutputStream(s1);
                byte abyte0[] = new byte[1024];
                do
                {
                    int j = inputstream.read(abyte0);
                    if (j == -1)
                        break;
                    outputstream.write(abyte0, 0, j);
                } while (true);
                inputstream.close();
                outputstream.flush();
                outputstream.close();
            }
            // a mission that cannot be copied is skipped
            catch (Exception exception1) { }
        }
    }
}
