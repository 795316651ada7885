/*
 * Checks how mission text files are listed, parsed and turned into units and a convoy. select()
 * reloads the mission list from disk and points its index at a named entry; startMission() then
 * builds the game from that entry, so select must come first. A successful start fills
 * MainActivity.allUnits, playerBoat, convoys and the clock. A failed parse leaves allUnits empty
 * and reports the bad row in a toast and, when logging is on, in the log file. startBundledMission
 * and assertShipsKeepTheirSlots are shared with the save and exit tests.
 */
package it.vascottod.U_BoatSimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConvoyUnit;
import unnamed.Formation;
import unnamed.ShipUnit;
import unnamed.UnitCatalog;

@RunWith(RobolectricTestRunner.class)
public class MissionTest {

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void select(String name) {
        MainActivity.saveList.loadLogs();
        // There is no break, so if two entries share a name the last one wins. If none matches,
        // the index stays where it was and the assert below fails.
        for (int i = 0; i < MainActivity.saveList.logEntries.size(); i++) {
            if (MainActivity.saveList.logEntries.get(i).name.equals(name)) MainActivity.saveList.logIndex = i;
        }
        assertEquals(name, MainActivity.saveList.getLogName());
    }

    static void startBundledMission() {
        select("Convoy_Attack");
        assertTrue(MainActivity.startMission());
    }

    private static File writeMission(String name, String text) throws IOException {
        // The file goes into the same textDir the list is loaded from, so it shows up at the next
        // select.
        File file = new File(MainActivity.appStorage.textDir, name + ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    // the convoy's ships follow the mission's units, each linked both ways with its slot and standing on it
    static void assertShipsKeepTheirSlots(Formation convoy) {
        // Slot i is expected to hold unit 6 + i, because the bundled mission puts its six other
        // units first in allUnits. The offset holds only for that layout.
        for (int i = 0; i < convoy.slots.size(); i++) {
            ConvoyUnit slot = convoy.slots.get(i);
            ShipUnit ship = MainActivity.allUnits.get(6 + i);
            assertSame(ship, slot.ship);
            assertSame(slot, ship.convoyPosition);
            assertSame(convoy, ship.formation);
            assertTrue(ship.isConvoy);
            // Exact equality: a ship on its slot must sit precisely at the slot's projected point.
            assertEquals(slot.projectedX, ship.posX, 0.0);
            assertEquals(slot.projectedY, ship.posY, 0.0);
        }
    }

    @Test
    public void listsAndStartsTheBundledMission() {
        startBundledMission();
        assertTrue(MainActivity.saveList.logEntries.get(MainActivity.saveList.logIndex).text.startsWith("An enemy convoy"));
        assertTrue(MainActivity.missionParser.validateFile(new File(MainActivity.appStorage.textDir, "Convoy_Attack.txt")));

        // The six independent units come first, then the six convoy ships.
        assertEquals(6 + 6, MainActivity.allUnits.size());
        ShipUnit boat = MainActivity.allUnits.get(0);
        assertSame(MainActivity.playerBoat, boat);
        assertEquals(0, boat.mode);
        assertEquals(0, boat.unitKind);
        assertEquals(0, boat.team);
        assertSame(UnitCatalog.units[0][0], boat.type);
        assertEquals(18, boat.maxSpeed);
        assertEquals(-20.0, boat.posX, 0.0);
        assertEquals(-10.0, boat.posY, 0.0);
        assertEquals(90.0f, boat.heading, 0.0f);
        assertEquals(90, boat.desiredCourse);
        assertEquals(10.0f, boat.depth, 0.0f);
        assertEquals(5.0f, boat.speed, 0.0f);
        assertSame(MainActivity.allUnits.get(1), MainActivity.viifBoat);
        assertEquals(1, MainActivity.allUnits.get(1).subtype);
        assertEquals(1, MainActivity.allUnits.get(2).mode);
        assertEquals(1, MainActivity.allUnits.get(2).team);
        assertEquals(2, MainActivity.allUnits.get(4).team);
        assertEquals(3, MainActivity.allUnits.get(5).unitKind);
        assertEquals(-300.0f, MainActivity.allUnits.get(5).depth, 0.0f);

        assertEquals(1, MainActivity.convoys.size());
        Formation convoy = MainActivity.convoys.get(0);
        assertEquals(6, convoy.slots.size());
        assertEquals(2.5f, convoy.speed, 0.0f);
        assertShipsKeepTheirSlots(convoy);
        for (ConvoyUnit slot : convoy.slots) {
            // findVesselById must resolve a slot's vesselIndex to the very ship object the slot
            // holds.
            assertSame(slot.ship, MainActivity.findVesselById(slot.vesselIndex));
            assertEquals(2, slot.ship.unitKind);
            assertEquals(1, slot.ship.subtype);
            assertEquals(1, slot.ship.team);
            assertEquals(90.0f, slot.ship.heading, 0.0f);
        }
        // two columns one mile apart, the front row ahead (east) of the rear one
        assertEquals(1.0, Math.abs(convoy.slots.get(0).projectedY - convoy.slots.get(1).projectedY), 1e-9);
        // Slot 4 is expected exactly 2.0 miles behind slot 0 along x, while the convoy heads 90.
        assertEquals(2.0, convoy.slots.get(0).projectedX - convoy.slots.get(4).projectedX, 1e-9);
        // The mission's start hour is applied to the shared clock.
        assertEquals(6, MainActivity.clock.get(Calendar.HOUR_OF_DAY));
        assertTrue(MainActivity.currentFlagged);
    }

    @Test
    public void aBadLineStopsTheMissionAndIsReported() throws IOException {
        // Logging is switched on so the error is also appended to appStorage.logFile, which is
        // read at the end.
        MainActivity.appStorage.logEnabled = true;
        // unit_locX sits on the fourth line, and 600 is outside -500 to 500, so parsing stops at
        // row 4. The message quotes both the row number and the line as written.
        writeMission("Bad", "Description=Broken\nSTART_UNIT\nunit_type=Submarine\nunit_locX=600\nEND_UNIT\n");
        select("Bad");
        assertFalse(MainActivity.startMission());
        assertFalse(MainActivity.currentFlagged);
        assertTrue(MainActivity.allUnits.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        String message = "Error in row 4, (unit_locX=600) : The number cannot be < -500 or > 500 !";
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(new String(Files.readAllBytes(MainActivity.appStorage.logFile.toPath())).contains(message));

        // Rewriting Bad.txt is enough to change the next start, since logIndex still points at it
        // and startMission reads the file again. An END_UNIT with no START_UNIT before it is
        // refused at row 1.
        writeMission("Bad", "END_UNIT\n");
        assertFalse(MainActivity.startMission());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error in row 1, (END_UNIT) : START_UNIT not found !", ShadowToast.getTextOfLatestToast());

        // A file holding only this line also fails to start, and no player boat is created.
        writeMission("Bad", "Weather=Storm\n");
        assertFalse(MainActivity.startMission());
        assertNull(MainActivity.playerBoat);
    }

    @Test
    public void deletedMissionLeavesTheList() {
        select("Convoy_Attack");
        // deleteTextFile acts on appStorage.baseName, so the selected mission's name is copied
        // there first. The empty list afterwards shows the bundled mission was the only text file.
        MainActivity.appStorage.baseName = MainActivity.saveList.getLogName();
        MainActivity.appStorage.deleteTextFile();
        MainActivity.saveList.loadLogs();
        assertEquals(0, MainActivity.saveList.logEntries.size());
    }
}
