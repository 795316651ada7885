/*
 * Reacts to the three outcomes of a license check, each only while the activity is not finishing.
 * Every outcome posts work to the activity's main thread and sets the paused flag: true when
 * allowed, false on denial or error. A denial also posts an activity update with a retry flag, and
 * an error sends one or two text messages naming the response code.
 */
package unnamed;

import it.vascottod.U_BoatSimulator.MainActivity;
import it.vascottod.U_BoatSimulator.R;

// Receives the result of the license check.
public final class LicenseCheckHandler implements LicenseResultListener {
    final MainActivity activity;

    private LicenseCheckHandler(MainActivity mainActivity) {
        activity = mainActivity;
    }

    /**
     * The byte argument is ignored; construction goes through the private one-argument
     * constructor.
     */
    public LicenseCheckHandler(MainActivity mainActivity, byte unused) {
        this(mainActivity);
    }

    @Override
    public final void onAllowed() {
        // Once the activity is finishing, nothing is posted and the paused flag is left unchanged.
        if (!activity.isFinishing()) {
            activity.getString(R.string.allow);
            MainActivity.postOnMainThread(activity);
            MainActivity.setPaused(true);
        }
    }

    @Override
    public final void onDenied(int errorCode) {
        if (!activity.isFinishing()) {
            activity.getString(R.string.dont_allow);
            MainActivity.postOnMainThread(activity);
            // Retry is true only for code 21126; every other denial code gives false.
            boolean retry = errorCode == 21126;
            MainActivity.postActivityUpdate(activity, retry);
            MainActivity.setPaused(false);
        }
    }

    @Override
    public final void onError(int errorCode) {
        if (!activity.isFinishing()) {
            // The error code is boxed so it can fill a placeholder in the string resource.
            String.format(activity.getString(R.string.application_error), Integer.valueOf(errorCode));
            MainActivity.postOnMainThread(activity);
            MainActivity.setPaused(false);
            // License response codes
            switch (errorCode) {
                case 1:
                    MainActivity.sendTextMessage("License check not ok : " + "NOT_LICENSED");
                    break;
                case 2:
                    MainActivity.sendTextMessage("License check not ok : " + "LICENSED_OLD_KEY");
                    MainActivity.sendTextMessage("Please check on Google Play Store if a new version of the game is available");
                    break;
                case 3:
                    MainActivity.sendTextMessage("License check not ok : " + "ERROR_NOT_MARKET_MANAGED");
                    MainActivity.sendTextMessage("This game must be downloaded from the Google Play Store");
                    break;
                case 4:
                    MainActivity.sendTextMessage("License check not ok : " + "ERROR_SERVER_FAILURE");
                    break;
                case 5:
                    MainActivity.sendTextMessage("License check not ok : " + "ERROR_OVER_QUOTA");
                    break;
                case 257:
                    MainActivity.sendTextMessage("License check not ok : " + "ERROR_CONTACTING_SERVER");
                    break;
                case 258:
                    MainActivity.sendTextMessage("License check not ok : " + "ERROR_INVALID_PACKAGE_NAME");
                    break;
                case 259:
                    MainActivity.sendTextMessage("License check not ok : " + "ERROR_NON_MATCHING_UID");
                    break;
                default:
                    MainActivity.sendTextMessage("License check not ok : " + "Unknown error");
                    break;
            }
        }
    }
}
