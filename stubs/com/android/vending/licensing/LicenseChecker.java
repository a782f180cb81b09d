package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence server's checker, which can't be had here. It always refuses.
 */
public class LicenseChecker {

    public LicenseChecker(Context context) {
    }

    public synchronized void checkAccess(l callback) {
        callback.dontAllow();
    }

    public synchronized void onDestroy() {
    }
}
