/*
 * Handles a click on the exit-or-rate dialog by choosing one of two actions from a flag fixed at
 * construction.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import it.vascottod.U_BoatSimulator.MainActivity;

// DialogInterface.OnClickListener for the exit/rate dialog.
// exitOnClick=true  → calls MainActivity.runDataFlush().
// exitOnClick=false → opens the app's page on the market.
public final class ExitOrRateListener implements DialogInterface.OnClickListener {
    /**
     * Set only by the constructor; the click ignores which button was pressed and goes by this
     * flag alone.
     */
    boolean exitOnClick;

    final MainActivity activity;

    public ExitOrRateListener(MainActivity mainActivity, boolean exit) {
        activity = mainActivity;
        exitOnClick = exit;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        if (exitOnClick) {
            MainActivity.runDataFlush();
        } else {
            // Builds the market details URL from the running package name, so package a.b gives
            // "...details?id=a.b", and asks the system to view it.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + activity.getPackageName()));
            activity.startActivity(i);
        }
    }
}
