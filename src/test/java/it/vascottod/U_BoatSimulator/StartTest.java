package it.vascottod.U_BoatSimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.UnitCatalog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startSetsUpStorageLayoutCatalogueAndTerrain() {
        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(new File(MainActivity.appStorage.textDir, "Convoy_Attack.txt").isFile());
        assertEquals(Math.round(25 / MainActivity.screen.scaleX), MainActivity.btnGameNewX);
        assertEquals(MainActivity.screen.width - 1, MainActivity.mapView.right);
        assertEquals("U-Boat VII-C", UnitCatalog.units[0][0].displayName);
        assertNotNull(UnitCatalog.units[5][0]);
        assertEquals(1001 * 1001, MainActivity.terrain.data.capacity());
        assertNotNull(MainActivity.renderer);
    }
}
