/*
 * Checks the save files: a full save-and-load round trip, the list of saves with its previews and
 * deletion, the description dialog and its line wrapping, and refusal of a damaged file. Every
 * test starts the bundled convoy mission first, so there is always a game of 12 units to save.
 * saveGame(true) writes a save named by appStorage.baseName under saveDir, while saveGame(false)
 * writes the save the list shows as SavedGame.dat; loadGame takes the same flag.
 */
package it.vascottod.U_BoatSimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.Formation;
import unnamed.ShipUnit;
import unnamed.Target;

@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MissionTest.startBundledMission();
    }

    @Test
    public void roundTripRestoresTheGame() {
        ShipUnit boat = MainActivity.playerBoat;
        // The boat, a target, a fire, an event record, flags, the turn, the terrain and the clock
        // are all moved off their defaults. Each value that comes back after the load therefore
        // proves it went through the file.
        boat.damage = 12.5f;
        boat.tubeTimers[3] = 40;
        Target target = new Target();
        target.unitId = 2;
        target.scaleR = 50f;
        boat.targets.add(target);
        // addWaveRipple is expected to add one entry to the boat's fires, with 0.3 as its
        // spreadOffset.
        MainActivity.effectSystem.addWaveRipple(boat, 0.3f, false);
        MainActivity.eventLog.addRecord((short) 3, 1234L, (short) 1, 10, -20, (short) 2, 0.5f, 270f);
        MainActivity.flagJ = true;
        MainActivity.currentTurn = 2;
        // This terrain byte must survive the save. After loading, getHeight at the same point is
        // expected to return 420.0.
        MainActivity.terrain.setByte(10, 10, (byte) 42);
        long time = MainActivity.clock.getTimeInMillis();
        MainActivity.appStorage.baseName = "Patrol";
        assertTrue(MainActivity.saveGame(true));

        // clearGame and the resets below wipe everything the save should restore, so no assert can
        // pass on leftover values.
        MainActivity.clearGame();
        MainActivity.flagJ = false;
        MainActivity.currentTurn = 0;
        MainActivity.clock.setTimeInMillis(0);
        MainActivity.terrain.setByte(10, 10, (byte) 0);
        assertTrue(MainActivity.loadGame(true));

        assertEquals(12, MainActivity.allUnits.size());
        ShipUnit loaded = MainActivity.playerBoat;
        // Loading builds new ShipUnit objects, while catalogue type entries are still shared by
        // reference.
        assertNotSame(boat, loaded);
        assertSame(MainActivity.allUnits.get(0), loaded);
        assertSame(MainActivity.allUnits.get(1), MainActivity.viifBoat);
        assertSame(boat.type, loaded.type);
        assertEquals(boat.posX, loaded.posX, 0.0);
        assertEquals(boat.posY, loaded.posY, 0.0);
        assertEquals(boat.heading, loaded.heading, 0.0f);
        assertEquals(boat.depth, loaded.depth, 0.0f);
        assertEquals(boat.speed, loaded.speed, 0.0f);
        assertEquals(boat.targetSpeed, loaded.targetSpeed);
        assertEquals(boat.depthLimit, loaded.depthLimit);
        assertEquals(12.5f, loaded.damage, 0.0f);
        assertEquals(40, loaded.tubeTimers[3]);
        assertEquals(1, loaded.targets.size());
        assertEquals(2, loaded.targets.get(0).unitId);
        assertEquals(50f, loaded.targets.get(0).scaleR, 0.0f);
        assertEquals(1, loaded.fires.size());
        assertEquals(0.3f, loaded.fires.get(0).spreadOffset, 0.0f);
        assertEquals(boat.fires.get(0).level, loaded.fires.get(0).level, 0.0f);
        assertTrue(loaded.fires.get(0).active);
        assertEquals(3, MainActivity.allUnits.get(5).unitKind);
        assertEquals(-300.0f, MainActivity.allUnits.get(5).depth, 0.0f);

        assertEquals(1, MainActivity.convoys.size());
        Formation convoy = MainActivity.convoys.get(0);
        assertEquals(6, convoy.slots.size());
        assertEquals(90.0f, convoy.course, 0.0f);
        assertEquals(2.5f, convoy.speed, 0.0f);
        // Loading must rebuild the two-way links between ships and slots, checked with the same
        // helper used after a fresh start.
        MissionTest.assertShipsKeepTheirSlots(convoy);

        assertEquals(1, MainActivity.eventLog.records.size());
        assertEquals(1234L, MainActivity.eventLog.records.get(0).timestamp);
        assertEquals(270f, MainActivity.eventLog.records.get(0).heading, 0.0f);
        // The clock was set to 0 before loading, so getting back the saved time proves the load
        // restored it.
        assertEquals(time, MainActivity.clock.getTimeInMillis());
        assertTrue(MainActivity.flagJ);
        assertEquals(2, MainActivity.currentTurn);
        assertTrue(MainActivity.currentFlagged);
        assertEquals(420.0f, MainActivity.terrain.getHeight(10, 10), 0.0f);
    }

    @Test
    public void saveListShowsEachSaveWithItsPreview() throws Exception {
        MainActivity.appStorage.baseName = "First";
        assertTrue(MainActivity.saveGame(true));
        // First.dat gets an old modification time. The list is expected newest first: the default
        // save, written last, at index 0, then Second, then First.
        new File(MainActivity.appStorage.saveDir, "First.dat").setLastModified(1000000L);
        // The clock moves on one hour before the second save, so entry 1 must carry the clock's
        // current time in timeMillis.
        MainActivity.clock.add(java.util.Calendar.HOUR_OF_DAY, 1);
        MainActivity.appStorage.baseName = "Second";
        assertTrue(MainActivity.saveGame(true));
        assertTrue(MainActivity.saveGame(false));

        MainActivity.saveList.loadSaves(true);
        assertEquals(3, MainActivity.saveList.entries.size());
        assertEquals("SavedGame.dat", MainActivity.saveList.getFileName());
        MainActivity.saveList.selectedIndex = 1;
        assertEquals("Second", MainActivity.saveList.getFileName());
        assertEquals(MainActivity.clock.getTimeInMillis(), MainActivity.saveList.entries.get(1).timeMillis);
        assertTrue(MainActivity.saveList.getFlag());
        MainActivity.saveList.selectedIndex = 2;
        assertEquals("First", MainActivity.saveList.getFileName());

        MainActivity.saveList.loadSaves(false);
        // Listed with false, the selected entry shows [NOW] in place of a saved time.
        assertEquals("[NOW]", MainActivity.saveList.getTimeText());

        MainActivity.appStorage.baseName = "Second";
        // deleteSaveFiles removes the save named in baseName, including its .trn file, so two
        // saves remain in the list.
        MainActivity.appStorage.deleteSaveFiles();
        assertFalse(new File(MainActivity.appStorage.saveDir, "Second.trn").exists());
        MainActivity.saveList.loadSaves(true);
        assertEquals(2, MainActivity.saveList.entries.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void descriptionDialogLabelsTheSaveAndWraps() {
        MainActivity.saveList.loadSaves(false);
        // The dialog's view is an EditText. Confirming it stores the typed text as the description
        // that saveList.getText returns.
        activity.showTextInput();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("Night attack on the eastbound convoy, two merchants sunk and the escort evaded at dawn");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(input.getText().toString(), MainActivity.saveList.getText());

        MainActivity.appStorage.baseName = "Night";
        // Saving now carries that description into the Night save, which is expected at index 1
        // when the saves are listed again.
        assertTrue(MainActivity.saveGame(true));
        MainActivity.saveList.loadSaves(true);
        MainActivity.saveList.selectedIndex = 1;
        assertEquals("Night", MainActivity.saveList.getFileName());
        assertEquals(input.getText().toString(), MainActivity.saveList.getText());

        Paint paint = new Paint();
        paint.setTextSize(MainActivity.saveDescFieldSize);
        // Lines must each fit 15/16 of the field between saveDescX and saveDescEndX at the paint's
        // text size. Joined back with single spaces, they must give the original text exactly, so
        // no word is lost or split.
        MainActivity.saveList.wrapLines(paint);
        assertTrue(MainActivity.saveList.isWrapped());
        assertTrue(MainActivity.saveList.getLine(0).startsWith("Night"));
        assertFalse(MainActivity.saveList.getLine(1).isEmpty());
        float width = (MainActivity.saveDescEndX - MainActivity.saveDescX) * 15 / 16;
        StringBuilder joined = new StringBuilder();
        // At most ten lines are read; the first empty line marks the end of the wrapped text.
        for (int i = 0; i < 10 && !MainActivity.saveList.getLine(i).isEmpty(); i++) {
            assertTrue(paint.measureText(MainActivity.saveList.getLine(i)) <= width);
            joined.append(i == 0 ? "" : " ").append(MainActivity.saveList.getLine(i));
        }
        assertEquals(input.getText().toString(), joined.toString());
    }

    @Test
    public void corruptedSaveIsRefused() throws Exception {
        MainActivity.appStorage.baseName = "Broken";
        assertTrue(MainActivity.saveGame(true));
        try (RandomAccessFile file = new RandomAccessFile(new File(MainActivity.appStorage.saveDir, "Broken.dat"), "rw")) {
            // Flips one bit of the byte at offset 100 in the saved file. loadGame must then refuse
            // the file and leave no units loaded.
            file.seek(100);
            int b = file.read();
            file.seek(100);
            file.write(b ^ 0x10);
        }
        assertFalse(MainActivity.loadGame(true));
        assertTrue(MainActivity.allUnits.isEmpty());
    }
}
