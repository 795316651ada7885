/*
 * Holds storage directories and file-name parts, and performs the file work built on them. Save,
 * backup and terrain names join baseName with a fixed extension, and writeLog appends text to
 * logFile. The delete methods remove the current save, terrain and text files, and
 * copyMissionsFromAssets copies the bundled Missions assets into textDir. Every directory field
 * starts null and nothing here assigns one, so they must be set before the file methods run.
 */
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
        return baseName + terrainExt;
    }

    /**
     * With baseName "Mission1" this returns "Mission1.datbkp" for a backup and "Mission1.dat"
     * otherwise.
     */
    public final String getSaveFileName(boolean backup)
    {
        if (backup)
        {
            return baseName + backupExt;
        } else
        {
            return baseName + saveExt;
        }
    }

    public final void writeLog(String s)
    {
        // Logging needs both logEnabled and logReady; otherwise the text is dropped silently.
        if (!logEnabled)
            return;
        if (!logReady)
            return;
        try
        {
            // Opening in append mode on every call keeps earlier entries and closes the file after
            // each message; open and write errors are reported, not thrown.
            FileOutputStream out = new FileOutputStream(logFile, true);
            out.write(s.getBytes());
            out.close();
        }
        catch (FileNotFoundException e)
        {
            MainActivity.logMessage(true, "e", "Warning : OpenGL Log file not found !");
        }
        catch (IOException e)
        {
            MainActivity.logMessage(true, "e", "Warning : OpenGL Log file IO error !");
        }
    }

    public final void deleteSaveFiles()
    {
        // Only the main save and the terrain file are removed; the backup save is kept.
        File file = new File(saveDir, getSaveFileName(false));
        if (file.exists())
        {
            file.delete();
        }
        File terrainFile = new File(saveDir, getTerrainFileName());
        if (terrainFile.exists())
        {
            terrainFile.delete();
        }
    }

    public final void deleteTextFile()
    {
        File file = new File(textDir, baseName + textExt);
        if (file.exists())
        {
            file.delete();
        }
    }

    public final void copyMissionsFromAssets()
    {
        AssetManager assetmanager = MainActivity.appContext.getAssets();
        String names[];
        try
        {
            names = assetmanager.list("Missions");
        }
        catch (IOException e)
        {
            return;
        }
        // An empty Missions listing leaves textDir untouched.
        if (names.length == 0)
            return;
        for (String name : names)
        {
            try
            {
                InputStream inputstream = assetmanager.open("Missions/" + name);
                // Writing without append replaces any existing file of the same name in textDir.
                OutputStream outputstream = new FileOutputStream(textDir.getAbsolutePath() + "/" + name);
                byte buffer[] = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                do
                {
                    int count = inputstream.read(buffer);
                    if (count == -1)
                        break;
                    outputstream.write(buffer, 0, count);
                } while (true);
                inputstream.close();
                outputstream.flush();
                outputstream.close();
            }
            // a mission that cannot be copied is skipped
            catch (Exception e) { }
        }
    }
}
