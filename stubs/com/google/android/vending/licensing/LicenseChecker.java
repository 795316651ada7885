// Stand-in for the Google Play licence server, which cannot be reached here:
// every check is refused as not licensed. There is no key and no way to pass it.
package com.google.android.vending.licensing;

import android.content.Context;

import unnamed.LicenseResultListener;

public final class LicenseChecker {
    // the server's answer for a copy that is not licensed
    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context) {
    }

    public void checkAccess(LicenseResultListener listener) {
        listener.onDenied(NOT_LICENSED);
    }
}
