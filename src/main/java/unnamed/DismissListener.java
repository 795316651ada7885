/*
 * Dialog button listener whose click handler is empty; it keeps a MainActivity reference that the
 * click never uses.
 */
package unnamed;

import android.content.DialogInterface;

import it.vascottod.U_BoatSimulator.MainActivity;

public final class DismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public DismissListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
    }

}
