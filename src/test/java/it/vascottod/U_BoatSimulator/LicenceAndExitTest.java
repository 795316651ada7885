/*
 * Checks how the licence answers reach the player, and how the back-key exit dialog and a
 * parcelled fragment state behave. Each test drives dialogs by clicking their buttons and then
 * idling the main looper, so that work posted by the handlers runs before the asserts. The licence
 * tests rely on the start-up check having been refused, which leaves MainActivity.licensed false.
 * The exit test starts the bundled mission first, through MissionTest.
 */
package it.vascottod.U_BoatSimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LicenseCheckHandler;
import unnamed.SavedStateCreator;

@RunWith(RobolectricTestRunner.class)
public class LicenceAndExitTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * idle() runs whatever the button's handler posted, such as a new dialog, an activity start or
     * finish(). Without it, the asserts that follow would still see the old state.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedLicenceShowsTheNotLicensedDialog() {
        assertFalse(MainActivity.licensed);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dont_allow), shadowOf(dialog).getTitle().toString());
        // The first refusal dialog hides its neutral button. Only the dialog raised by onDenied
        // below offers Retry.
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("http://market.android.com/details?id=it.vascottod.U_BoatSimulator", market.getDataString());

        // Calls the denial callback directly on a new handler. With this code, the dialog it
        // raises carries a Retry button.
        new LicenseCheckHandler(activity, (byte) 0).onDenied(21126);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Retry", retry.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(retry, DialogInterface.BUTTON_NEUTRAL);
        // Retry leaves the flag false and a dialog still showing. That dialog's negative button
        // then finishes the activity.
        assertFalse(MainActivity.licensed);

        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void licenceErrorsAreReportedByCode() {
        LicenseCheckHandler handler = new LicenseCheckHandler(activity, (byte) 0);
        // Each row pairs a code for onError with the exact toast text expected. Code 7 is expected
        // to fall to the generic "Unknown error" text.
        String[][] cases = {
            {"1", "License check not ok : NOT_LICENSED"},
            {"3", "This game must be downloaded from the Google Play Store"},
            {"258", "License check not ok : ERROR_INVALID_PACKAGE_NAME"},
            {"7", "License check not ok : Unknown error"},
        };
        for (String[] c : cases) {
            handler.onError(Integer.parseInt(c[0]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(MainActivity.licensed);
    }

    @Test
    public void exitDialogSavesTheGameAndCloses() {
        MissionTest.startBundledMission();
        // Back during a mission is consumed and opens the exit dialog. Its negative button only
        // dismisses the dialog, and the activity keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button writes SavedGame.dat under baseDir and finishes the activity.
        // loadGame(false) must then succeed and bring back all 12 units of the bundled mission.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(new File(MainActivity.appStorage.baseDir, "SavedGame.dat").isFile());
        assertTrue(MainActivity.loadGame(false));
        assertEquals(12, MainActivity.allUnits.size());
    }

    @Test
    public void savedStateComesBackFromAParcel() {
        Bundle state = new Bundle();
        state.putString("screen", "periscope");
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        // The parcel is rewound to position 0 so that createFromParcel reads the bundle from its
        // start, not from where writing stopped.
        parcel.setDataPosition(0);
        SavedStateCreator creator = new SavedStateCreator();
        Fragment.SavedState saved = (Fragment.SavedState) creator.createFromParcel(parcel);
        assertNotNull(saved);

        Parcel copy = Parcel.obtain();
        saved.writeToParcel(copy, 0);
        copy.setDataPosition(0);
        // Writing the recreated state out again must give back the same bundle, which shows the
        // creator read the parcel's contents. newArray must honour the requested length.
        assertEquals("periscope", copy.readBundle().getString("screen"));
        assertEquals(3, creator.newArray(3).length);
    }
}
