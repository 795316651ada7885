/*
 * Runs the app's start-up once under the Robolectric runner and prints the static state it leaves
 * on MainActivity: screen size, one scaled button position, the mission files found, the catalogue
 * size, the terrain size and the licence result. It makes no assertions; the printed report is
 * what it produces.
 */
package it.vascottod.U_BoatSimulator;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.UnitCatalog;

// Starts the app under Robolectric and prints what the start set up (mvn test -Dtest=Launcher).
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        int types = 0;
        // UnitCatalog.units is a two-level array that can hold null places, so only non-null
        // entries count as unit types.
        for (int i = 0; i < UnitCatalog.units.length; i++) {
            for (int j = 0; j < UnitCatalog.units[i].length; j++) {
                if (UnitCatalog.units[i][j] != null) types++;
            }
        }
        System.out.println("screen: " + MainActivity.screen.width + "x" + MainActivity.screen.height
                + ", NEW GAME button at x " + MainActivity.btnGameNewX + " (25 on the 1280x720 grid)");
        System.out.println("missions: " + Arrays.toString(MainActivity.appStorage.textDir.list()));
        System.out.println("unit catalogue: " + types + " unit types");
        System.out.println("terrain: " + MainActivity.terrain.width + "x" + MainActivity.terrain.height
                + " points, " + MainActivity.terrain.data.capacity() + " bytes");
        System.out.println("licensed: " + MainActivity.licensed);
    }
}
